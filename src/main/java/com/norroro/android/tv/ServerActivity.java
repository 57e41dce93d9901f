/*
 * Renders a TV screen for one VPN server and its connect button, and keeps the widgets in step
 * with the connection state held by VpnConnectionViewModel. onCreate looks up every view and takes
 * a Server from the launching intent or, through bindSelectedServer, from the stored selection in
 * MyData. It then wires the click and back handlers, launches a lifecycle-scoped coroutine and
 * paints the current state. onResume repeats the device, server, notice and state refresh and
 * starts the application's VpnHomeSessionController once internet is reported, while onPause
 * cancels that controller's job. Several methods throw UninitializedPropertyAccessException naming
 * a view field that is still null, so they depend on onCreate having run first.
 */
package com.norroro.android.tv;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;

import com.norroro.android.MyData;
import com.norroro.android.model.Server;
import com.norroro.android.phone.AlertDialogHelper;
import com.norroro.android.phone.BaseActivity;
import com.norroro.android.vpn.VpnState;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import unnamed.ActivityObserver;
import unnamed.ActivityResultHandler;
import unnamed.ConnectionInfo;
import unnamed.NoticeHelper;
import unnamed.ServerActivityAction;
import unnamed.ServerActivityCoroutine;
import unnamed.ServerClickListener;
import unnamed.ThreadLauncher;
import unnamed.VpnConnectionViewModel;
import unnamed.VpnHomeSessionController;

public final class ServerActivity extends BaseActivity {
    /**
     * The view fields from here to authDebugPanelText are null until onCreate assigns them from
     * the tv_activity_server layout, and most methods that read them treat a null as an error
     * rather than skipping the step.
     */
    public Button connectionButton;
    public ProgressBar progressBar;
    public ImageView serverImage;
    public TextView serverName;
    public TextView serverStatusText;
    public LinearLayout layoutConnectionInfo;
    public TextView tvConnectionElapsedTime;
    public TextView tvConnectionTraffic;
    public Button btnServers;
    public Button btnAbout;
    public Button btnNotice;
    public View noticeUnreadBadge;
    /**
     * Once non-null, this is the server bindSelectedServer displays. It is set from the intent
     * extra in onCreate, or from the selected uid in MyData on the first bind that finds a server.
     * MyData is not consulted for it again after that.
     */
    public Server selectedServer;
    /**
     * Created in onCreate and used by onResume for the notice dialogs and the no-internet message.
     */
    public AlertDialogHelper alertDialogHelper;
    public View authDebugPanelRoot;
    public TextView authDebugPanelText;
    /**
     * Assigned once in the constructor, before onCreate, so every launch through it reports to the
     * single handler registered there.
     */
    public final ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Registers the result launcher. This happens in the constructor because registration must
     * finish before the lifecycle reaches STARTED.
     */
    public ServerActivity() {
        super();
        ActivityResultHandler callback = new ActivityResultHandler(3, this);
        this.activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
    }

    /**
     * Makes the connection-info row visible and fills it with two formatted strings, each built
     * from a label resource and one field of connectionInfo: the elapsed_time label with
     * elapsedTime, and the traffic label with traffic. The row is made visible before the text
     * views are checked, so a missing text view throws after the row is already shown.
     * connectionInfo must be non-null because its fields are read directly.
     */
    public final void updateConnectionInfo(ConnectionInfo connectionInfo) {
        LinearLayout linearLayout = this.layoutConnectionInfo;
        if (linearLayout != null) {
            // 0 is View.VISIBLE; onCreate and the other branches of applyConnectionState hide this
            // row with 8, View.GONE.
            linearLayout.setVisibility(0);
            String string = getString(com.goodsrv.android.norroro.R.string.elapsed_time);
            String string2 = getString(com.goodsrv.android.norroro.R.string.traffic);
            TextView textView = this.tvConnectionElapsedTime;
            if (textView != null) {
                textView.setText(getString(com.goodsrv.android.norroro.R.string.connection_elapsed_time_format, string, connectionInfo.elapsedTime));
                TextView textView2 = this.tvConnectionTraffic;
                if (textView2 != null) {
                    textView2.setText(getString(com.goodsrv.android.norroro.R.string.connection_traffic_format, string2, connectionInfo.traffic));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("tvConnectionTraffic");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvConnectionElapsedTime");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("layoutConnectionInfo");
            throw null;
        }
    }

    /**
     * Passing false sets FLAG_NOT_TOUCHABLE on the window so it receives no touch events, and
     * passing true clears it. The flag concerns touch only, so key input is not blocked.
     * applyConnectionState turns touch off in the connecting and disconnecting states and back on
     * in the others.
     */
    public final void setTouchInputEnabled(boolean z) {
        if (!z) {
            // Calling setFlags with the same value as the mask sets just that bit and leaves every
            // other window flag unchanged.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * The view model is created on the first call and kept in the activity's ViewModelStore.
     * Every later call returns that same instance.
     */
    public final VpnConnectionViewModel getViewModel() {
        return new ViewModelProvider(this).get(VpnConnectionViewModel.class);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findViewById below. Each lookup returns null if its id
        // is absent from the layout, and each cast throws ClassCastException if the view has
        // another type.
        setContentView(com.goodsrv.android.norroro.R.layout.tv_activity_server);
        this.alertDialogHelper = new AlertDialogHelper(this);
        View findViewById = findViewById(com.goodsrv.android.norroro.R.id.progress_bar);
        this.progressBar = (ProgressBar) findViewById;
        View findViewById2 = findViewById(com.goodsrv.android.norroro.R.id.btn_connect);
        this.connectionButton = (Button) findViewById2;
        View findViewById3 = findViewById(com.goodsrv.android.norroro.R.id.server_image);
        this.serverImage = (ImageView) findViewById3;
        View findViewById4 = findViewById(com.goodsrv.android.norroro.R.id.server_name);
        this.serverName = (TextView) findViewById4;
        View findViewById5 = findViewById(com.goodsrv.android.norroro.R.id.server_status);
        this.serverStatusText = (TextView) findViewById5;
        View findViewById6 = findViewById(com.goodsrv.android.norroro.R.id.connection_Info);
        this.layoutConnectionInfo = (LinearLayout) findViewById6;
        View findViewById7 = findViewById(com.goodsrv.android.norroro.R.id.tv_connection_elapsed_time);
        this.tvConnectionElapsedTime = (TextView) findViewById7;
        View findViewById8 = findViewById(com.goodsrv.android.norroro.R.id.tv_connection_traffic);
        this.tvConnectionTraffic = (TextView) findViewById8;
        // This null check fails only when the layout has no connection_Info view. Every later
        // check in this method works the same way for its own field.
        LinearLayout linearLayout = this.layoutConnectionInfo;
        if (linearLayout != null) {
            // The row starts hidden (8 is View.GONE); only the connected state shows it again,
            // through updateConnectionInfo.
            linearLayout.setVisibility(8);
            // btn_server is only disabled here and is not kept in a field, so nothing else in this
            // class changes it.
            View findViewById9 = findViewById(com.goodsrv.android.norroro.R.id.btn_server);
            ((Button) findViewById9).setEnabled(false);
            View findViewById10 = findViewById(com.goodsrv.android.norroro.R.id.btn_servers);
            this.btnServers = (Button) findViewById10;
            View findViewById11 = findViewById(com.goodsrv.android.norroro.R.id.btn_about);
            this.btnAbout = (Button) findViewById11;
            View findViewById12 = findViewById(com.goodsrv.android.norroro.R.id.btn_notice);
            this.btnNotice = (Button) findViewById12;
            View findViewById13 = findViewById(com.goodsrv.android.norroro.R.id.notice_unread_badge);
            this.noticeUnreadBadge = findViewById13;
            ((TextView) findViewById(com.goodsrv.android.norroro.R.id.tv_app_info)).setText(getString(com.goodsrv.android.norroro.R.string.app_version_format, getMyApplication().getAppVersionName()));
            // refreshAuthDebugPanel reads both panel fields, so these two lookups must come before
            // its call just below.
            View findViewById14 = findViewById(com.goodsrv.android.norroro.R.id.auth_debug_panel_root);
            this.authDebugPanelRoot = findViewById14;
            View findViewById15 = findViewById(com.goodsrv.android.norroro.R.id.auth_debug_panel_text);
            this.authDebugPanelText = (TextView) findViewById15;
            refreshAuthDebugPanel();
            Button button = this.btnServers;
            if (button != null) {
                // The four buttons share ServerClickListener and are told apart by the index
                // passed with this activity: 0 for servers, 1 for about, 2 for notice and 3 for
                // connect.
                button.setOnClickListener(new ServerClickListener(this, 0));
                Button button2 = this.btnAbout;
                if (button2 != null) {
                    button2.setOnClickListener(new ServerClickListener(this, 1));
                    Button button3 = this.btnNotice;
                    if (button3 != null) {
                        button3.setOnClickListener(new ServerClickListener(this, 2));
                        View view = this.noticeUnreadBadge;
                        if (view != null) {
                            // The badge is updated once here and again on every onResume.
                            NoticeHelper.updateUnreadBadge(this, view);
                            Object obj = null;
                            // From API 33 the server is read by its class. Older versions read the
                            // "my_server" serializable extra, and the instanceof check ignores an
                            // extra of any other type.
                            if (Build.VERSION.SDK_INT >= 33) {
                                Intent intent = getIntent();
                                if (intent != null) {
                                    obj = intent.getSerializableExtra("my_server", Server.class);
                                }
                            } else {
                                Intent intent2 = getIntent();
                                Object serializableExtra = intent2 != null ? intent2.getSerializableExtra("my_server") : null;
                                if (serializableExtra instanceof Server) {
                                    obj = serializableExtra;
                                }
                            }
                            // obj stays null when there is no intent, no extra, or an extra of
                            // another type. In that case selectedServer keeps its value and
                            // bindSelectedServer falls back to MyData.
                            Server server = (Server) obj;
                            if (server != null) {
                                this.selectedServer = server;
                                // The uid is passed to MyData.selectServer. The server it returns
                                // is ignored here because the intent already supplied one.
                                getMyData().selectServer(server.getUid());
                            }
                            // Needs serverImage and serverName, which are assigned above.
                            bindSelectedServer();
                            Button button4 = this.connectionButton;
                            if (button4 != null) {
                                // Giving the connect button focus makes it the starting point for
                                // D-pad navigation.
                                button4.requestFocus();
                                Button button5 = this.connectionButton;
                                if (button5 != null) {
                                    button5.setOnClickListener(new ServerClickListener(this, 3));
                                    // The coroutine runs in lifecycleScope, so it is cancelled
                                    // when this activity is destroyed.
                                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ServerActivityCoroutine(this, null, 3));
                                    // Because it is registered with this activity as lifecycle
                                    // owner, the back callback is active only while the activity
                                    // is at least STARTED and is removed when the activity is
                                    // destroyed.
                                    getOnBackPressedDispatcher().addCallback(this, new ActivityObserver(this, 5));
                                    // Paints the state that is current at this moment, so the
                                    // screen is correct before any later update arrives.
                                    applyConnectionState(getViewModel().connectionState.getValue());
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("connectionButton");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("connectionButton");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("noticeUnreadBadge");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("btnNotice");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("btnAbout");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("btnServers");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("layoutConnectionInfo");
        throw null;
    }

    @Override
    public final void onPause() {
        // The controller is obtained from the application rather than from this activity, so its
        // job is cancelled here by hand. onResume starts the controller again.
        VpnHomeSessionController vpnHomeSessionController = getMyApplication().getVpnHomeSessionController();
        Job job = vpnHomeSessionController.job;
        if (job != null) {
            job.cancel(null);
        }
        // Clearing the field leaves the controller holding no job reference after a pause.
        vpnHomeSessionController.job = null;
        // A null progressBar is skipped here instead of throwing.
        View view = this.progressBar;
        if (view != null) {
            view.setVisibility(8);
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A disallowed device stops the method here, before any view refresh, dialog or session
        // start; what happens next is left to onDeviceNotAllowed.
        if (!getMyData().getDeviceAllowed()) {
            onDeviceNotAllowed();
            return;
        }
        refreshAuthDebugPanel();
        // Uses the cached selectedServer if there is one. Once a server has been bound, a
        // selection changed in MyData while the activity was away is not picked up.
        bindSelectedServer();
        View view = this.noticeUnreadBadge;
        if (view != null) {
            NoticeHelper.updateUnreadBadge(this, view);
            AlertDialogHelper alertDialogHelper1 = this.alertDialogHelper;
            if (alertDialogHelper1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("alertDialogHelper");
                throw null;
            }
            View view2 = this.noticeUnreadBadge;
            if (view2 != null) {
                // showUnreadNotice receives the dialog helper and the badge, both checked for null
                // just above.
                NoticeHelper.showUnreadNotice(this, alertDialogHelper1, view2);
                // Repainting here makes the screen match connectionState each time the activity
                // comes back, whatever changed while it was paused.
                applyConnectionState(getViewModel().connectionState.getValue());
                // Without internet the controller is not started and notices are not checked; only
                // the no-internet dialog is shown.
                if (!getMyApplication().checkForInternet()) {
                    AlertDialogHelper alertDialogHelper2 = this.alertDialogHelper;
                    if (alertDialogHelper2 != null) {
                        alertDialogHelper2.showMessageDialogWithStringId(com.goodsrv.android.norroro.R.string.error_no_internet);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("alertDialogHelper");
                        throw null;
                    }
                } else {
                    // The controller is started on this activity's lifecycleScope, which ties its
                    // work to this activity in addition to the cancel in onPause.
                    getMyApplication().getVpnHomeSessionController().start(LifecycleOwnerKt.getLifecycleScope(this));
                    // Connectivity is read a second time after start. A drop between the two reads
                    // shows the no-internet dialog and refreshes the debug panel instead of
                    // checking notices.
                    if (!getMyApplication().checkForInternet()) {
                        AlertDialogHelper alertDialogHelper3 = this.alertDialogHelper;
                        if (alertDialogHelper3 != null) {
                            alertDialogHelper3.showMessageDialogWithStringId(com.goodsrv.android.norroro.R.string.error_no_internet);
                            refreshAuthDebugPanel();
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("alertDialogHelper");
                            throw null;
                        }
                    } else {
                        AlertDialogHelper alertDialogHelper4 = this.alertDialogHelper;
                        if (alertDialogHelper4 != null) {
                            View view3 = this.noticeUnreadBadge;
                            if (view3 != null) {
                                // checkNotices is the last step and is reached only when both
                                // internet checks pass. It receives the dialog helper, this
                                // activity, a ServerActivityAction callback and the badge.
                                NoticeHelper.checkNotices(alertDialogHelper4, this, new ServerActivityAction(this, 1), view3);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("noticeUnreadBadge");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("alertDialogHelper");
                            throw null;
                        }
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noticeUnreadBadge");
                throw null;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("noticeUnreadBadge");
        throw null;
    }

    /**
     * Hands both panel views and MyData to ThreadLauncher.showAuthDebugPanel. It runs in onCreate
     * after the panel lookups, on each resume, and after the second no-internet dialog. It throws
     * if either panel field is still null.
     */
    public final void refreshAuthDebugPanel() {
        View view = this.authDebugPanelRoot;
        if (view != null) {
            TextView textView = this.authDebugPanelText;
            if (textView != null) {
                ThreadLauncher.showAuthDebugPanel(view, textView, getMyData());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("authDebugPanelText");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("authDebugPanelRoot");
            throw null;
        }
    }

    /**
     * Resolves the server to show, caches it and draws its image and name. A cached selectedServer
     * wins; otherwise MyData is asked for the server matching its stored selected uid. If that
     * gives null, the method returns without touching the views, so they keep whatever the layout
     * or an earlier bind left there.
     */
    public final void bindSelectedServer() {
        Server server = this.selectedServer;
        if (server == null) {
            MyData repository = getMyData();
            server = repository.selectServer(repository.getSelectedServerUid());
            if (server == null) {
                return;
            }
        }
        // With the server cached, later calls skip the MyData lookup.
        this.selectedServer = server;
        ImageView imageView = this.serverImage;
        if (imageView != null) {
            imageView.setImageResource(server.getImageId());
            TextView textView = this.serverName;
            if (textView != null) {
                textView.setText(server.getName());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("serverName");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("serverImage");
            throw null;
        }
    }

    /**
     * The state is chosen by ordinal: 0 is connecting, 1 is connected, 2 is disconnecting, and any
     * other value is the idle look. Reordering the VpnState constants changes which branch
     * runs. Touch is blocked only in the two transitional branches.
     */
    public final void applyConnectionState(VpnState connectionState) {
        int ordinal = connectionState.ordinal();
        // Connecting: the button shows the connecting text, the spinner appears, the info row is
        // hidden and touch is blocked. serverStatusText is left as it was, both here and in the
        // disconnecting branch.
        if (ordinal == 0) {
            Button button = this.connectionButton;
            if (button != null) {
                button.setText(com.goodsrv.android.norroro.R.string.state_connecting);
                View view = this.progressBar;
                if (view != null) {
                    view.setVisibility(0);
                    LinearLayout linearLayout = this.layoutConnectionInfo;
                    if (linearLayout != null) {
                        linearLayout.setVisibility(8);
                        setTouchInputEnabled(false);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("layoutConnectionInfo");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("connectionButton");
            throw null;
        } else if (ordinal != 1) {
            if (ordinal != 2) {
                // Idle: the status text is emptied, the button offers connect, the spinner and
                // info row are hidden, and touch is allowed again. For example, an ordinal of 3 or
                // higher ends up here.
                TextView textView = this.serverStatusText;
                if (textView != null) {
                    textView.setText("");
                    Button button2 = this.connectionButton;
                    if (button2 != null) {
                        button2.setText(com.goodsrv.android.norroro.R.string.action_connect);
                        View view2 = this.progressBar;
                        if (view2 != null) {
                            view2.setVisibility(8);
                            LinearLayout linearLayout2 = this.layoutConnectionInfo;
                            if (linearLayout2 != null) {
                                linearLayout2.setVisibility(8);
                                setTouchInputEnabled(true);
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("layoutConnectionInfo");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("connectionButton");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("serverStatusText");
                throw null;
            }
            // Ordinal 2, disconnecting: the same steps as connecting, but with the disconnecting
            // text.
            Button button3 = this.connectionButton;
            if (button3 != null) {
                button3.setText(com.goodsrv.android.norroro.R.string.state_disconnecting);
                View view3 = this.progressBar;
                if (view3 != null) {
                    view3.setVisibility(0);
                    LinearLayout linearLayout3 = this.layoutConnectionInfo;
                    if (linearLayout3 != null) {
                        linearLayout3.setVisibility(8);
                        setTouchInputEnabled(false);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("layoutConnectionInfo");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("connectionButton");
            throw null;
        } else {
            // Ordinal 1, connected: the status shows connected, the button offers disconnect, the
            // spinner hides, touch is restored, and the info row is filled from the view model's
            // connectionInfo and shown. This is the only branch that makes the row visible.
            TextView textView2 = this.serverStatusText;
            if (textView2 != null) {
                textView2.setText(com.goodsrv.android.norroro.R.string.state_connected);
                Button button4 = this.connectionButton;
                if (button4 != null) {
                    button4.setText(com.goodsrv.android.norroro.R.string.action_disconnect);
                    View view4 = this.progressBar;
                    if (view4 != null) {
                        view4.setVisibility(8);
                        // Touch is re-enabled before updateConnectionInfo runs, so it stays
                        // enabled even if that call throws.
                        setTouchInputEnabled(true);
                        updateConnectionInfo(getViewModel().connectionInfo.getValue());
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("connectionButton");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("serverStatusText");
            throw null;
        }
    }
}
