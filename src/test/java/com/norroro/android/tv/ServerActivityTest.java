/*
 * Drives the TV server screen for one selected server against a signed-in session. The first test
 * runs a full connect: the button asks for VPN consent, and the granted result starts the VPN
 * service, which the test creates and starts by hand as the system would. The screen should then
 * show the connected state, elapsed time and traffic; a second click stops the service, and the
 * about button hands over to the main screen. The second test sets the VPN state store directly to
 * check how the button, spinner and info panel follow each state, and that an error event posted
 * on the app bus appears as a dialog.
 */
package com.norroro.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.goodsrv.android.norroro.R;
import com.norroro.android.phone.SignedInTest;
import com.norroro.android.MyApplication;
import com.norroro.android.model.Server;
import com.norroro.android.shared.vpn.BlattVpnService;
import com.norroro.android.vpn.VpnState;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.ErrorEvent;

/** The TV server screen and its view model. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class ServerActivityTest extends SignedInTest {

  /**
   * Selects the jp-tokyo-1 server in the stored data and passes the returned Server to the screen
   * in the my_server extra, which the server name check relies on.
   */
  private static ServerActivity open(MyApplication app) {
    Server tokyo = app.getMyData().selectServer("jp-tokyo-1");
    return Robolectric.buildActivity(ServerActivity.class, new Intent().putExtra("my_server", tokyo)).setup().get();
  }

  @Test
  public void connectsShowsElapsedTimeAndTrafficAndDisconnects() throws Exception {
    MyApplication app = signIn();
    ServerActivity screen = open(app);
    assertEquals("Japan Tokyo", screen.serverName.getText().toString());

    screen.connectionButton.performClick();
    // The first click starts the consent activity for a result; clearing the prepare result before
    // replying makes later VpnService.prepare calls return null, meaning consent is already
    // granted, so the screen goes on to start the service.
    Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
    ShadowVpnService.setPrepareResult(null);
    shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, null);
    // The service is started asynchronously, so the test waits for it; by then one connection
    // should have been prepared on the API server.
    await(() -> shadowOf(app).peekNextStartedService() != null);
    assertEquals(1, server.connections().size());
    // Robolectric only records started services, so the recorded intent is fed into a controller
    // built here, and the finally block destroys it so it does not outlive the test.
    ServiceController<BlattVpnService> service =
        Robolectric.buildService(BlattVpnService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    try {
      // Two seconds of main-looper time let the elapsed time and traffic text update; the patterns
      // accept any second under ten and any byte count.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      assertEquals(screen.getString(R.string.state_connected), screen.serverStatusText.getText().toString());
      assertEquals(View.VISIBLE, screen.layoutConnectionInfo.getVisibility());
      assertTrue(screen.tvConnectionElapsedTime.getText().toString().matches("Elapsed time: 00:00:0\\d"));
      assertTrue(screen.tvConnectionTraffic.getText().toString().matches("Traffic: \\d.*B"));

      screen.connectionButton.performClick();
      // The stop click sends a new intent to the same service, delivered here as start id 2, and
      // the test waits until the server's connection list is empty before checking the state
      // store.
      service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
      await(() -> server.connections().isEmpty());
      assertEquals(VpnState.DISCONNECTED, app.getVpnStateStore().getState());
      assertEquals(screen.getString(R.string.action_connect), screen.connectionButton.getText().toString());
    } finally {
      service.destroy();
    }

    screen.btnAbout.performClick();
    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("fragment_about", next.getStringExtra("fragment_name"));
    // The about button opens the main screen on its about fragment and finishes this one.
    assertTrue(screen.isFinishing());
  }

  /**
   * Sets one VPN state on the store and idles the main looper so the screen's observer runs, then
   * checks the button text and the visibility of the progress bar and the connection info panel.
   */
  private static void assertLook(ServerActivity screen, VpnState state, int button, int progress, int info) {
    screen.getMyApplication().getVpnStateStore().setState(state);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(screen.getString(button), screen.connectionButton.getText().toString());
    assertEquals(progress, screen.progressBar.getVisibility());
    assertEquals(info, screen.layoutConnectionInfo.getVisibility());
  }

  @Test
  public void followsTheVpnStateStoreAndShowsErrorEvents() throws Exception {
    ServerActivity screen = open(signIn());
    // In the transitional states the button shows the state name and the spinner is visible; only
    // CONNECTED shows the info panel and the connected status text, which DISCONNECTED clears to
    // empty.
    assertLook(screen, VpnState.CONNECTING, R.string.state_connecting, View.VISIBLE, View.GONE);
    assertLook(screen, VpnState.CONNECTED, R.string.action_disconnect, View.GONE, View.VISIBLE);
    assertEquals(screen.getString(R.string.state_connected), screen.serverStatusText.getText().toString());
    assertLook(screen, VpnState.DISCONNECTING, R.string.state_disconnecting, View.VISIBLE, View.GONE);
    assertLook(screen, VpnState.DISCONNECTED, R.string.action_connect, View.GONE, View.GONE);
    assertEquals("", screen.serverStatusText.getText().toString());

    // The error event carries a string resource name, and the dialog is expected to show the text
    // of the resource with that name.
    screen.getMyApplication().getAppEventBus().events.post(new ErrorEvent("error_api_account_has_expired"));
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(screen.getString(R.string.error_api_account_has_expired), shadowOf(dialog).getMessage().toString());
  }
}
