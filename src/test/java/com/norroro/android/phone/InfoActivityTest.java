/*
 * Checks the info screen of a signed-in user. Its second list shows label and value pairs for
 * username, plan and expiration date at positions 1 to 3, taken from the account the API server
 * returned. Sign-out is checked in both VPN states: while connected, the button only shows a
 * message and the user stays signed in. While disconnected, it asks for confirmation, and
 * accepting signs out, finishes the screen and starts LoginActivity.
 */
package com.norroro.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.norroro.android.R;
import com.norroro.android.vpn.VpnState;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest extends SignedInTest {

    @Test
    public void showsTheUserAndSignsOutOnlyWhileTheVpnIsOff() throws Exception {
        signIn();
        InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
        ListView user = info.findViewById(R.id.list_view2);
        assertEquals(new Pair<>(info.getString(R.string.username), "alice"), user.getAdapter().getItem(1));
        assertEquals(new Pair<>(info.getString(R.string.plan), "Premium"), user.getAdapter().getItem(2));
        assertEquals(new Pair<>(info.getString(R.string.expiration), "2099-12-31"), user.getAdapter().getItem(3));

        // The state is set straight in the store with no tunnel running; the button's check
        // depends only on it.
        app().getSsVpnManager().getVpnStateStore().setState(VpnState.CONNECTED);
        info.findViewById(R.id.sign_out_button).performClick();
        assertEquals(info.getString(R.string.msg_disconnect_before_sign_out), dialogMessage());
        assertTrue(app().getMyData().isLoggedIn());

        app().getSsVpnManager().getVpnStateStore().setState(VpnState.DISCONNECTED);
        info.findViewById(R.id.sign_out_button).performClick();
        assertEquals(info.getString(R.string.sign_out_confirm), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the positive button run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app().getMyData().isLoggedIn());
        assertTrue(info.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
