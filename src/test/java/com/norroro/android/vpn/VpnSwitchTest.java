/*
 * Tests the phone main screen's VPN switch end to end: a tap asks for VPN consent if needed, and
 * the app starts BlattVpnService, which the test runs itself. The API server should then hold a
 * connection that a second tap removes again. A broadcast receiver copies the status text at each
 * VPN state change broadcast, so the tests can check the order of status texts. The service
 * controller is kept in a field so the second start reaches the same service, and the After method
 * destroys it.
 */
package com.norroro.android.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Switch;
import android.widget.TextView;

import com.norroro.android.R;
import com.norroro.android.phone.MainActivity;
import com.norroro.android.phone.SignedInTest;
import com.norroro.android.shared.vpn.BlattVpnService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

/** Phone MainActivity's switch, the stand-in API server and BlattVpnService. */
@RunWith(RobolectricTestRunner.class)
public class VpnSwitchTest extends SignedInTest {
    /**
     * Status texts seen at each ryo_vpn_state_changed broadcast, oldest first.
     */
    private final List<String> statuses = new ArrayList<>();
    private MainActivity screen;
    private ServiceController<BlattVpnService> service;

    @After
    public void stopService() {
        // Null when no service was started during the test.
        if (service != null) service.destroy();
    }

    /**
     * Wraps the click in a pressed state, as a real touch leaves the switch pressed while it is
     * clicked.
     */
    private static void tap(Switch view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private Switch openMainScreen() throws InterruptedException {
        signIn();
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = screen.findViewById(R.id.vpnStatus);
        // The receiver reads the status view when the broadcast arrives, so it records the text
        // the screen shows at that state change; RECEIVER_NOT_EXPORTED keeps out broadcasts from
        // other apps.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(status.getText().toString());
            }
        }, new IntentFilter("ryo_vpn_state_changed"), Context.RECEIVER_NOT_EXPORTED);
        return screen.findViewById(R.id.vpnSwitch);
    }

    /** Runs the service the app asked for, as the system would. */
    private Intent runStartedService() throws InterruptedException {
        await(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent intent = shadowOf(app()).getNextStartedService();
        // The first call creates the service; later calls hand the new intent to the same
        // instance, as the system delivers further starts to a running service.
        service = service == null ? Robolectric.buildService(BlattVpnService.class, intent).create() : service.withIntent(intent);
        service.startCommand(0, 1);
        await(() -> true);
        return intent;
    }

    @Test
    public void switchOnAsksConsentPreparesAndConnects() throws Exception {
        // A non-null prepare result makes VpnService.prepare report that consent is needed, so the
        // tap starts that consent intent; it is reset to null before the result comes back, so the
        // next prepare finds consent granted.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        Switch vpnSwitch = openMainScreen();
        tap(vpnSwitch);
        Intent consent = shadowOf(screen).getNextStartedActivity();
        assertEquals("consent", consent.getAction());
        ShadowVpnService.setPrepareResult(null);
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, null);

        Intent started = runStartedService();
        // The service must be started with the leaf config stored in MyData, and the connection
        // uid stored there must be one the API server holds.
        assertEquals(app().getMyData().getLeafConfig(), started.getStringExtra(BlattVpnService.LEAF_CONFIG));
        assertTrue(server.connections().contains(app().getMyData().getConnectionUid()));
        // The last two status texts must be connecting and then connected, in that order.
        assertEquals(screen.getString(R.string.status_connected), statuses.get(statuses.size() - 1));
        assertEquals(screen.getString(R.string.status_connecting), statuses.get(statuses.size() - 2));
        assertTrue(vpnSwitch.isChecked());
    }

    @Test
    public void switchOffStopsServiceAndRemovesConnection() throws Exception {
        // A null prepare result means consent is already granted, so the first tap starts the
        // service directly.
        ShadowVpnService.setPrepareResult(null);
        Switch vpnSwitch = openMainScreen();
        tap(vpnSwitch);
        runStartedService();
        String connection = app().getMyData().getConnectionUid();
        assertEquals(VpnState.CONNECTED, app().getSsVpnManager().getVpnState());

        tap(vpnSwitch);
        // The off tap starts the service again with ACTION_STOP; the test then waits for the API
        // server to drop the connection recorded after connecting.
        assertEquals(BlattVpnService.ACTION_STOP, runStartedService().getAction());
        await(() -> !server.connections().contains(connection));
        assertEquals(VpnState.DISCONNECTED, app().getSsVpnManager().getVpnState());
        assertEquals(screen.getString(R.string.status_disconnected), statuses.get(statuses.size() - 1));
        assertFalse(vpnSwitch.isChecked());
    }
}
