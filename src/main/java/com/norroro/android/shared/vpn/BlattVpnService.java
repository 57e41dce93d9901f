/*
 * Runs the app's VPN: it builds a tun interface that routes all IPv4 traffic, writes a config file
 * with the tun fd and data file paths filled in, and hands that file to a TunnelInstance.
 * onStartCommand handles the STOP, PING and RELOAD_GEO actions; any other request takes the start
 * path. After a successful start, coroutine tasks are launched on three IO scopes for traffic
 * counting, startup verification, an activity check and an expiry watchdog. The running and
 * stopping flags, tunnelInstance, vpnInterface and the application's VpnStateStore make up the
 * shared state. Failures are reported through the application's VPN manager, after which the
 * service stops itself.
 */
package com.norroro.android.shared.vpn;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.goodsrv.android.norroro.R;
import com.norroro.android.MyApplication;
import com.norroro.android.api.MyApi;
import com.norroro.android.vpn.VpnState;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import steins.matrix.blatt.TunnelInstance;

import unnamed.ExpiryWatchdogTask;
import unnamed.ServiceMonitorTask;
import unnamed.SyncFailureHandler;
import unnamed.CoroutineSupport;
import unnamed.SyncSuccessHandler;
import unnamed.VpnStateStore;
import unnamed.AppEventBus;
import unnamed.ErrorEvent;
import unnamed.ThreadLauncher;
import unnamed.StartupCheckTask;
import unnamed.TunnelStartupHelper;
import unnamed.BlattVpnServiceCompanion;
import unnamed.BlattVpnServiceBinder;

public final class BlattVpnService extends VpnService {
    public static final String ACTION_PING    = "com.norroro.android.shared.vpn.action.PING";
    public static final String ACTION_RELOAD_GEO = "com.norroro.android.shared.vpn.action.RELOAD_GEO";
    public static final String ACTION_STOP    = "com.norroro.android.shared.vpn.action.STOP";
    /**
     * 5 * 60 * 1000 = 300,000 ms, which is five minutes. The product is computed as an int and
     * widened, and it sits far below int's limit.
     */
    public static final long CHECK_INTERVAL = 5 * 60 * 1000;

    /**
     * 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
     */
    public static final long EXPIRY_MAX_SLEEP_MS = 10L * 60 * 1000;
    /**
     * 300,000 ms, which is five minutes.
     */
    public static final long EXPIRY_SYNC_WINDOW_MS = 5L * 60 * 1000;
    /**
     * 5,000 ms, which is five seconds.
     */
    public static final long EXPIRY_WATCH_START_DELAY_MS = 5_000L;

    private static final String DB_FILE_GEO = "geo.mmdb";
    private static final String DB_FILE_SITE = "site.dat";
    private static final String FOREGROUND_CHANNEL_ID = "norroro_vpn_service";

    /**
     * 15,000 ms, which is fifteen seconds.
     */
    public static final long HEALTH_CHECK_RETRY_INTERVAL = 15_000L;

    /**
     * Intent extra key for the config text. onStartCommand refuses to start when this extra is
     * missing or blank.
     */
    public static final String LEAF_CONFIG = "leafConfig";
    public static final int MAX_HEALTH_CHECK_FAILURES = 2;
    private static final int NOTIFICATION_ID = 1;
    /**
     * Given to the tun interface with a /30 prefix in onStartCommand.
     */
    private static final String PRIVATE_VLAN4_CLIENT = "10.255.0.1";
    /**
     * Registered as the tun interface's only DNS server.
     */
    private static final String PRIVATE_VLAN4_ROUTER = "1.1.1.1";
    /**
     * Intent extra key whose value becomes the session name and the notification title.
     */
    public static final String SERVER_TITLE   = "serverTitle";
    private static final String TAG           = "BlattVpnService";
    private static final int VPN_MTU = 1500;
    public static final BlattVpnServiceCompanion Companion = new BlattVpnServiceCompanion();

    /**
     * Shared by every caller, so parseExpiryMillis synchronizes on it. Locale.US keeps parsing
     * independent of the device locale.
     */
    private static final SimpleDateFormat EXPIRY_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    /**
     * Static across instances: set true in onCreate and false at the end of onDestroy, and exposed
     * through getServiceRunning.
     */
    private static volatile AtomicBoolean serviceRunning = new AtomicBoolean(false);
    /**
     * Returned to the app's own binds. The system's VPN bind gets the base class binder instead.
     */
    private final BlattVpnServiceBinder binder = new BlattVpnServiceBinder();

    public long currentRxBytes;

    public long currentTxBytes;

    private String serviceName = "NorroRo";

    /**
     * True only after the tunnel has started successfully. failStartup, stopVpn and
     * cleanupVpnResources clear it.
     */
    public AtomicBoolean running = new AtomicBoolean();

    /**
     * Baselines taken from the per-uid TrafficStats counters when the traffic monitor starts.
     * Those counters are cumulative, so usage is measured against these values.
     */
    public long startRxBytes;

    public long startTxBytes;
    /**
     * Gate that lets only one stopVpn run. It is reset to false only after a successful start.
     */
    private final AtomicBoolean stopping = new AtomicBoolean(false);
    public TunnelInstance tunnelInstance;
    /**
     * Cancelled and replaced whenever the traffic monitor restarts, and cancelled on every stop
     * path.
     */
    private Job trafficMonitorJob;
    /**
     * Separate scopes let onDestroy cancel each group of tasks. verifyLeafStartup also runs on
     * trafficMonitorScope.
     */
    private final CoroutineScope vpnCheckScope;
    private final CoroutineScope trafficMonitorScope;
    private final CoroutineScope expiryWatchScope;
    private ParcelFileDescriptor vpnInterface;
    /**
     * Zero until startTrafficMonitor runs. While it is zero, getElapsedTime reports 0.
     */
    private long vpnStartTime;

    public BlattVpnService() {
        CoroutineDispatcher unusedContext = Dispatchers.getDefault();
        CoroutineDispatcher dispatcher = Dispatchers.getIO();

        // All three scopes run on the IO dispatcher.
        this.vpnCheckScope = ThreadLauncher.createScope(dispatcher);
        this.trafficMonitorScope = ThreadLauncher.createScope(dispatcher);
        this.expiryWatchScope = ThreadLauncher.createScope(dispatcher);
    }

    /**
     * Removes the notification and reports the error, but unlike failStartup it does not clear
     * running, cancel the traffic job or release the tunnel and interface.
     */
    private final void abortStartup(String errorCode) {
        stopForegroundCompat();
        reportStartupFailure(errorCode);
    }

    public static final AtomicBoolean getServiceRunning() {
        return serviceRunning;
    }

    /**
     * Releases the tunnel and then the tun descriptor. activeService is cleared only if it still
     * points at this instance, so a newer instance's registration survives. If a step throws, the
     * later steps are skipped and the exception is dropped.
     */
    private final void cleanupVpnResources() {
        try {
            if (CoroutineSupport.activeService == this) {
                CoroutineSupport.activeService = null;
            }

            TunnelInstance tunnelInstance = this.tunnelInstance;
            if (tunnelInstance != null) {
                tunnelInstance.shutdown();
            }
            this.tunnelInstance = null;

            ParcelFileDescriptor vpnInterface = this.vpnInterface;
            if (vpnInterface != null) {
                vpnInterface.close();
            }
            this.vpnInterface = null;

            running.set(false);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Returns null when the package has no launch intent, and the notification is then built
     * without a tap action. SINGLE_TOP together with CLEAR_TOP brings an existing instance of the
     * launch activity to the front. Request code 0 with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent, and FLAG_IMMUTABLE states its mutability, which API 31 and later require.
     */
    private final PendingIntent createNotificationContentIntent() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent == null) {
            return null;
        }

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(
                this,
                0,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Notification channels exist only on API 26 and later. Creating a channel that already exists
     * does not duplicate it. IMPORTANCE_LOW shows the notification without sound.
     */
    private final void ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.vpn_notification_channel);
            NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            Object systemService = getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationManager notificationManager = (NotificationManager) systemService;
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Full teardown for a start that fails after the interface exists: it clears the flag, cancels
     * the traffic job, releases the tunnel and descriptor, removes the notification, reports the
     * error and stops the service.
     */
    public final void failStartup(String reasonKey) {
        running.set(false);

        Job trafficMonitorJob = this.trafficMonitorJob;
        if (trafficMonitorJob != null) {
            trafficMonitorJob.cancel(null);
        }
        this.trafficMonitorJob = null;

        cleanupVpnResources();
        stopForegroundCompat();
        reportStartupFailure(reasonKey);
    }

    /**
     * Wall-clock time since startTrafficMonitor. For example, a start at 1,000,000 ms read at
     * 1,060,000 ms gives 60,000.
     */
    public final long getElapsedTime() {
        if (vpnStartTime > 0) {
            return System.currentTimeMillis() - vpnStartTime;
        }
        return 0L;
    }

    /**
     * Casts the application to MyApplication, so the app must be running as that class.
     */
    public final VpnStateStore getVpnStateStore() {
        Application application = getApplication();
        MyApplication myApp = (MyApplication) application;
        return myApp.getVpnStateStore();
    }

    private final boolean isRunning() {
        return running.get();
    }

    /**
     * Posts the account-expired error key on the app event bus, then tears the VPN down through
     * the same guarded path as ACTION_STOP.
     */
    public final void onAccountExpired() {
        AppEventBus appEventBus;
        Application application = getApplication();
        MyApplication myApp = (MyApplication) application;
        appEventBus = myApp.getAppEventBus();
        ErrorEvent event = new ErrorEvent("error_api_account_has_expired");
        appEventBus.events.post(event);
        stopVpn();
    }

    /**
     * Returns the expiry as epoch milliseconds. A blank value, a parse failure or a null date all
     * give 0, so callers cannot tell a missing expiry from an unreadable one.
     */
    public final long parseExpiryMillis() {
        Application application = getApplication();
        MyApplication myApp = (MyApplication) application;
        String expiryValue = myApp.getMyData().getExpiredAtString();
        if (StringsKt.isBlank(expiryValue)) {
            return 0L;
        }
        try {
            long result;
            SimpleDateFormat dateFormat = EXPIRY_DATE_FORMAT;
            // SimpleDateFormat is not thread-safe
            synchronized (dateFormat) {
                Date parsedDate = dateFormat.parse(expiryValue);
                result = parsedDate != null ? parsedDate.getTime() : 0L;
            }
            return result;
        } catch (Exception exception) {
            return 0L;
        }
    }

    /**
     * Makes sure the channel exists first, because on API 26 and later a notification must name an
     * existing channel. The title is the server name and the text is the "connected" string, and
     * this runs before the tunnel has started.
     */
    private final void promoteToForeground(String contentText) {
        String channelName;
        ensureNotificationChannel();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "norroro_vpn_service");
        builder.setContentTitle(contentText);

        channelName = getString(R.string.vpn_notification_connected);
        builder.setContentText(channelName);
        builder.setSmallIcon(2131165332);
        builder.setOngoing(true);
        builder.setCategory("service");

        PendingIntent contentIntent = createNotificationContentIntent();
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        Notification notif = builder.build();

        // API 34 and later need a foreground service type passed here, and that type must also be
        // declared for the service in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
        } else {
            startForeground(NOTIFICATION_ID, notif);
        }
    }

    /**
     * Reports the failure key to the application's VPN manager, then asks the system to stop this
     * service.
     */
    private final void reportStartupFailure(String errorCode) {
        Application application = getApplication();
        MyApplication myApp = (MyApplication) application;
        myApp.getSsVpnManager().reportFailure(errorCode);
        stopSelf();
    }

    /**
     * Runs on its own scope, so onDestroy cancels it separately from the traffic and check tasks.
     */
    private final void startExpiryWatchdog() {
        CoroutineScope watchScope = expiryWatchScope;
        CoroutineSupport.launchTask(watchScope, null, new ExpiryWatchdogTask(this, null), 3);
    }

    /**
     * Cancels any earlier monitor, then records the start time and the uid byte counters before
     * launching the new task, so the task starts from fresh baselines. Any exception is dropped
     * and leaves no monitor running.
     */
    private final void startTrafficMonitor() {
        try {
            Job job = this.trafficMonitorJob;
            if (job != null) {
                job.cancel(null);
            }

            this.vpnStartTime = System.currentTimeMillis();

            int myUid = getApplicationInfo().uid;
            // TrafficStats returns UNSUPPORTED (-1) on devices that do not track per-uid counters.
            this.startRxBytes = TrafficStats.getUidRxBytes(myUid);
            this.startTxBytes = TrafficStats.getUidTxBytes(myUid);

            this.trafficMonitorJob = CoroutineSupport.launchTask(this.trafficMonitorScope, null, new ServiceMonitorTask(this, myUid, null), 3);
        } catch (Exception e) {
        }
    }

    /**
     * Launches the same task class as the traffic monitor, with different arguments, on the check
     * scope. Its job is not kept, so only a scope cancel in onDestroy stops it.
     */
    private final void startVpnActivityCheck() {
        CoroutineScope checkScope = vpnCheckScope;
        CoroutineSupport.launchTask(checkScope, null, new ServiceMonitorTask(this, null, 1), 3);
    }

    /**
     * On API 33 and later the flag form is used, since the boolean form is deprecated there. Both
     * forms remove the notification.
     */
    private final void stopForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
    }

    /**
     * compareAndSet lets only the first caller tear down. A second STOP, or an expiry arriving
     * during a stop, returns at once without touching state. The state moves to DISCONNECTING, and
     * the finally block always sets DISCONNECTED, even if teardown throws.
     */
    public final void stopVpn() {
        VpnState disconnectingState = VpnState.DISCONNECTING;
        VpnState disconnectedState = VpnState.DISCONNECTED;

        if (!stopping.compareAndSet(false, true)) {
            return;
        }

        try {
            getVpnStateStore().setState(disconnectingState);

            running.set(false);

            Job trafficJob = this.trafficMonitorJob;
            if (trafficJob != null) {
                trafficJob.cancel(null);
            }
            this.trafficMonitorJob = null;

            cleanupVpnResources();

            stopForegroundCompat();
            stopSelf();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            getVpnStateStore().setState(disconnectedState);
        }
    }

    /**
     * Bridges the callback-based account sync into a suspend call. The success and failure
     * handlers resume safeContinuation, and getResult returns either the value, if one is already
     * there, or the suspended marker.
     */
    public final Object syncAccount(Continuation<? super Boolean> continuation) {
        CancellableContinuationImpl<Boolean> safeContinuation = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted((Continuation<Boolean>) continuation), 1);

        safeContinuation.initCancellability();

        try {
            Application application = getApplication();
            MyApplication myApp = (MyApplication) application;

            SyncSuccessHandler successListener = new SyncSuccessHandler(2, safeContinuation);
            SyncFailureHandler errorListener = new SyncFailureHandler(3, safeContinuation);
            MyApi.Companion.syncAccount(successListener, errorListener);
        } catch (Exception e) {
            e.getMessage();
            // Resumes with false only if no handler has resumed it yet, since resuming a
            // continuation twice is not allowed.
            int resultState = safeContinuation.isActive() ? 1 : 0;
            if (resultState != 0) {
                safeContinuation.resumeWith(Boolean.FALSE);
            }
        }

        return safeContinuation.getResult();
    }

    /**
     * Shares the traffic monitor's scope, so it is cancelled together with that scope in
     * onDestroy.
     */
    private final void verifyLeafStartup() {
        CoroutineSupport.launchTask(trafficMonitorScope, null, new StartupCheckTask(this, null, 2), 3);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Dereferences intent so that a null intent fails here with NullPointerException.
        intent.getClass();

        // The system binds with SERVICE_INTERFACE and needs the base class's binder to deliver
        // onRevoke; the app's own binds get the service binder.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceRunning.set(true);
        // The channel is created early so that the later startForeground call has a channel to
        // post to.
        ensureNotificationChannel();
    }

    /**
     * Cancels the job and all three scopes. Resources are released only if something is still
     * held. DISCONNECTED is written only when the state differs, so a stop that already finished
     * is not repeated. Exceptions are dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            Job job = this.trafficMonitorJob;
            if (job != null) {
                job.cancel(null);
            }
            this.trafficMonitorJob = null;

            ThreadLauncher.cancelScope(this.trafficMonitorScope);
            ThreadLauncher.cancelScope(this.vpnCheckScope);
            ThreadLauncher.cancelScope(this.expiryWatchScope);

            if (running.get() || tunnelInstance != null || vpnInterface != null) {
                cleanupVpnResources();

                VpnState currentState = getVpnStateStore().getState();
                if (currentState != VpnState.DISCONNECTED) {
                    getVpnStateStore().setState(VpnState.DISCONNECTED);
                }
            }

            serviceRunning.set(false);
        } catch (Exception e) {
        }
    }

    /**
     * Every path returns START_NOT_STICKY, so the system does not recreate the service with a null
     * intent after killing it. Example: PING while not running returns without changing any state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            VpnState connectedState = VpnState.CONNECTED;

            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }

            if (action != null) {
                // Actions are matched by hash first, then confirmed with equals. An unrecognised
                // action falls through to the start path below.
                int hashCode = action.hashCode();
                if (hashCode != ACTION_RELOAD_GEO.hashCode()) {
                    if (hashCode != ACTION_PING.hashCode()) {
                        if (hashCode == ACTION_STOP.hashCode() && action.equals(ACTION_STOP)) {
                            stopVpn();
                            return Service.START_NOT_STICKY;
                        }
                    } else if (action.equals(ACTION_PING)) {
                        if (running.get()) {
                            getVpnStateStore().setState(connectedState);
                        }
                        return Service.START_NOT_STICKY;
                    }
                } else if (action.equals(ACTION_RELOAD_GEO)) {
                    reloadGeoData();
                    return Service.START_NOT_STICKY;
                }
            }

            // Without a title extra, the previous name is kept, starting as NorroRo.
            if (intent != null) {
                String extractedTitle = intent.getStringExtra(SERVER_TITLE);
                if (extractedTitle != null) {
                    serviceName = extractedTitle;
                }
            }

            // Runs on every start request, so a request that arrives while already running only
            // refreshes the notification title.
            promoteToForeground(serviceName);

            if (!running.get()) {
                // prepare returns a consent intent when the user has not approved this app as the
                // VPN. A service cannot show that intent, so startup is aborted.
                Intent prepareIntent = prepare(this);
                if (prepareIntent != null) {
                    abortStartup("error_vpn_connection_failed");
                    return Service.START_NOT_STICKY;
                }

                String configStr;
                // A missing intent, missing extras or a missing key all become "", which the blank
                // check below rejects.
                if (intent == null) {
                    configStr = "";
                } else {
                    BaseBundle extras = intent.getExtras();
                    if (extras == null) {
                        configStr = "";
                    } else {
                        configStr = extras.getString(LEAF_CONFIG);
                        if (configStr == null) {
                            configStr = "";
                        }
                    }
                }

                if (StringsKt.isBlank(configStr)) {
                    abortStartup("error_vpn_connection_failed");
                    return Service.START_NOT_STICKY;
                }

                this.tunnelInstance = new TunnelInstance(this);

                Builder builder = new Builder();
                builder.setSession(serviceName);
                builder.setMtu(VPN_MTU);
                builder.addAddress(PRIVATE_VLAN4_CLIENT, 30);
                builder.addDnsServer(PRIVATE_VLAN4_ROUTER);
                builder.addRoute("0.0.0.0", 0);

                // establish returns null if the app is not prepared or has lost its VPN
                // permission.
                ParcelFileDescriptor vpnInterface = builder.establish();
                if (vpnInterface == null) {
                    abortStartup("error_vpn_connection_failed");
                    return Service.START_NOT_STICKY;
                }
                this.vpnInterface = vpnInterface;

                // Registered before the tunnel starts. cleanupVpnResources later clears it only if
                // it still points here.
                CoroutineSupport.activeService = this;

                try {
                    // A failure to protect is dropped and startup continues.
                    protect(vpnInterface.getFd());
                } catch (Exception e) {
                    e.getMessage();
                }

                // One fixed file under the app's files directory, overwritten on each start.
                File configFile = new File(getFilesDir(), "config.conf");

                // The raw fd number is passed through the config. vpnInterface keeps owning the
                // descriptor until the tunnel has started, so a failed start closes it with
                // vpnInterface; after detachFd, closing vpnInterface no longer closes it.
                int tunFd = vpnInterface.getFd();

                // Fill the config placeholders with the tun fd and the data file paths
                String finalConfig = configStr;
                // replace swaps every occurrence of the literal placeholder. For example, with
                // tunFd 42 each placeholder becomes "42".
                finalConfig = finalConfig.replace("REPLACE-ME-WITH-THE-FD", String.valueOf(tunFd));

                File siteFile = new File(getFilesDir(), DB_FILE_SITE);
                String absoluteSitePath = siteFile.toString();
                finalConfig = finalConfig.replace("SITE-DATA-FILE-PATH", absoluteSitePath);

                File geoFile = new File(getFilesDir(), DB_FILE_GEO);
                String absoluteGeoPath = geoFile.toString();
                finalConfig = finalConfig.replace("GEO-MMDB-FILE-PATH", absoluteGeoPath);

                // If the write throws, closeFinally closes the stream while keeping the original
                // error, and that error is rethrown up to the outer catch.
                FileOutputStream writer = new FileOutputStream(configFile);
                try {
                    byte[] byteArray = finalConfig.getBytes(Charsets.UTF_8);
                    writer.write(byteArray);
                    ThreadLauncher.closeFinally(writer, null);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Throwable th2) {
                        ThreadLauncher.closeFinally(writer, th);
                        throw th2;
                    }
                }

                new TunnelStartupHelper(this).run();

                TunnelInstance tunnel = tunnelInstance;
                // A null tunnel counts as a failed start and leads to the full teardown in
                // failStartup.
                boolean startSuccessful = tunnel != null && tunnel.start(configFile);
                if (startSuccessful) {
                    vpnInterface.detachFd();
                    // stopping is cleared here so that the next stopVpn proceeds instead of
                    // returning early. The flags and state are set before the monitoring tasks
                    // launch.
                    stopping.set(false);
                    running.set(true);
                    getVpnStateStore().setState(connectedState);

                    startTrafficMonitor();
                    verifyLeafStartup();
                    startVpnActivityCheck();
                    startExpiryWatchdog();
                } else {
                    failStartup("error_vpn_connection_failed");
                    return Service.START_NOT_STICKY;
                }
            }

            return Service.START_NOT_STICKY;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing unless the tunnel is running and present. It is reached through the RELOAD_GEO
     * action or by direct call.
     */
    public final void reloadGeoData() {
        if (!running.get()) {
            return;
        }

        TunnelInstance tunnel = tunnelInstance;
        if (tunnel != null) {
            tunnel.reload();
        }
    }

    // Rethrows any throwable, including checked ones, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
