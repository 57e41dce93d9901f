/*
 * Tests BlattVpnService through a Robolectric ServiceController. setUp makes the VPN prepare step
 * succeed and creates the service, and tearDown destroys it. Each test sends start intents with
 * send, which also idles the main looper so posted work is done before the checks. Results are
 * read from the service's running flag, the app's VPN state store, the ryo_vpn_state_changed
 * broadcasts and the config.conf file in the files directory.
 */
package com.norroro.android.shared.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;

import com.goodsrv.android.norroro.R;
import com.norroro.android.MyApplication;
import com.norroro.android.vpn.VpnState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.BlattVpnServiceBinder;
import unnamed.ErrorEvent;

@RunWith(RobolectricTestRunner.class)
public class BlattVpnServiceTest {
    /**
     * A minimal leaf config with three markers that the service fills in, as the check after a
     * start expects. tun-fd gets a descriptor number, and site and geo get the paths of site.dat
     * and geo.mmdb in the files directory.
     */
    private static final String CONFIG = "[General]\ntun-fd = REPLACE-ME-WITH-THE-FD\nsite = SITE-DATA-FILE-PATH\ngeo = GEO-MMDB-FILE-PATH\n";
    private MyApplication app;
    private ServiceController<BlattVpnService> controller;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // A null prepare result makes VpnService.prepare report the VPN as already allowed, so no
        // consent screen is needed.
        ShadowVpnService.setPrepareResult(null);
        controller = Robolectric.buildService(BlattVpnService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private BlattVpnService send(Intent intent) {
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private BlattVpnService start(String config) {
        return send(new Intent(app, BlattVpnService.class).putExtra(BlattVpnService.LEAF_CONFIG, config));
    }

    /**
     * Counts every state broadcast this app has sent so far, so tests compare counts before and
     * after an action.
     */
    private int stateBroadcasts() {
        return (int) shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ryo_vpn_state_changed".equals(i.getAction())).count();
    }

    /** Asks the tunnel's protect server to protect descriptor fd: 0 done, 1 refused. */
    private static int protect(int fd) throws IOException {
        try (Socket protect = new Socket("127.0.0.1", 1085)) {
            new DataOutputStream(protect.getOutputStream()).writeInt(fd);
            return new DataInputStream(protect.getInputStream()).readInt();
        }
    }

    private static int aSocketFd() throws IOException {
        // Returns the number of an open descriptor of this process whose link points to a socket,
        // read from the Linux /proc/self/fd directory.
        for (File link : new File("/proc/self/fd").listFiles()) {
            if (Files.readSymbolicLink(link.toPath()).toString().startsWith("socket:")) return Integer.parseInt(link.getName());
        }
        throw new AssertionError("no socket open");
    }

    @Test
    public void blankConfigIsRefusedWithAnErrorEvent() {
        List<Object> events = new ArrayList<>();
        // Started undispatched on the unconfined dispatcher, the collector is subscribed before
        // start runs, so an event sent during the start is caught.
        Job collector = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.UNDISPATCHED,
                (scope, c) -> app.getAppEventBus().events.getFlow().collect((event, c2) -> {
                    events.add(event);
                    return Unit.INSTANCE;
                }, c));
        // Starting from CONNECTING shows that the refusal itself moves the state back to
        // DISCONNECTED.
        app.getVpnStateStore().setState(VpnState.CONNECTING);

        // A config of only whitespace counts as blank.
        BlattVpnService service = start(" \n");

        // The collector lives in GlobalScope, so it is cancelled here rather than left running
        // past the test.
        collector.cancel(null);
        assertFalse(service.running.get());
        assertEquals(VpnState.DISCONNECTED, app.getVpnStateStore().getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("error_vpn_connection_failed", ((ErrorEvent) events.get(0)).key);
        assertFalse(new File(app.getFilesDir(), "config.conf").exists());
    }

    @Test
    public void startRunsTheTunnelAndStopIsOnceOnly() throws Exception {
        BlattVpnService service = start(CONFIG);
        assertTrue(service.running.get());
        assertEquals(VpnState.CONNECTED, app.getVpnStateStore().getState());
        File config = new File(app.getFilesDir(), "config.conf");
        String written = new String(Files.readAllBytes(config.toPath()));
        // (?s) lets the leading .* span the [General] line; the descriptor number varies, so it is
        // matched as digits.
        assertTrue(written, written.matches("(?s).*tun-fd = \\d+\nsite = " + app.getFilesDir() + "/site.dat\ngeo = "
                + app.getFilesDir() + "/geo.mmdb\n"));
        // Protecting a real socket of this process must be answered with 0.
        assertEquals(0, protect(aSocketFd()));
        assertEquals(0, service.tunnelInstance.reload());
        // Started again while it runs, the tunnel stops its leaf first, then runs it again.
        // On the JVM, unlike Android, a server socket closed while its thread waits in accept()
        // frees the port only once that thread wakes, so the first try may find it still taken.
        boolean restarted = service.tunnelInstance.start(config);
        if (!restarted) {
            Thread.sleep(100);
            restarted = service.tunnelInstance.start(config);
        }
        assertTrue(restarted);
        // Polls reload up to 100 times, 10 ms apart (about a second in all), until the restarted
        // tunnel answers 0.
        for (int i = 0; i < 100 && service.tunnelInstance.reload() != 0; i++) Thread.sleep(10);
        assertEquals(0, service.tunnelInstance.reload());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(2131165332, shown.icon);
        assertEquals(app.getString(R.string.vpn_notification_connected), shown.extras.getString(Notification.EXTRA_TEXT));

        service.stopVpn();
        // The second stopVpn must publish no broadcast, so a stop takes effect only once per run.
        int published = stateBroadcasts();
        service.stopVpn();
        assertEquals(published, stateBroadcasts());
        assertEquals(VpnState.DISCONNECTED, app.getVpnStateStore().getState());
        assertFalse(service.running.get());
        assertFalse(config.exists());
    }

    @Test
    public void pingRepublishesOnlyWhileRunning() {
        Intent ping = new Intent(app, BlattVpnService.class).setAction(BlattVpnService.ACTION_PING);
        send(ping);
        assertEquals(0, stateBroadcasts());

        start(CONFIG);
        int published = stateBroadcasts();
        send(ping);
        // Each ping while running republishes exactly one state broadcast and leaves the state
        // unchanged.
        assertEquals(published + 1, stateBroadcasts());
        assertEquals(VpnState.CONNECTED, app.getVpnStateStore().getState());
    }

    @Test
    public void theSystemBindGetsTheVpnServiceBinder() {
        // A bind with the system VPN interface action gets a binder other than the app's own; an
        // explicit intent for the service gets BlattVpnServiceBinder.
        assertFalse(controller.get().onBind(new Intent(VpnService.SERVICE_INTERFACE)) instanceof BlattVpnServiceBinder);
        assertTrue(controller.get().onBind(new Intent(app, BlattVpnService.class)) instanceof BlattVpnServiceBinder);
    }

    @Test
    public void expiryNeedsMillisecondsAndZone() {
        BlattVpnService service = controller.get();
        app.getMyData().setExpiredAtString("2030-01-02T03:04:05.678+0000");
        // 1893553445678 is 1893553445 whole seconds since the epoch plus the 678 ms fraction, with
        // +0000 making the time UTC.
        assertEquals(1893553445678L, service.parseExpiryMillis());
        // Blank text, and text lacking the fraction or the zone, both give 0.
        app.getMyData().setExpiredAtString(" ");
        assertEquals(0L, service.parseExpiryMillis());
        app.getMyData().setExpiredAtString("2030-01-02T03:04:05");
        assertEquals(0L, service.parseExpiryMillis());
    }
}
