/*
 * Tests the TV sign-in screen under the television resource qualifier. The signIn helper fills
 * both fields and clicks, checks that the progress bar shows at once, and waits until it hides,
 * which marks the API answer as handled. The tests cover an upgrade notice and version text on
 * opening, and a disabled button when only a username is given. They also cover a successful
 * sign-in that opens SplashActivity and finishes, an account the server rejects as expired, and a
 * device with no active network.
 */
package com.norroro.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.goodsrv.android.norroro.R;
import com.norroro.android.phone.SignedInTest;
import com.norroro.android.MyApplication;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The TV sign-in against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class LoginActivityTest extends SignedInTest {
    private static LoginActivity signIn(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.usernameView.setText(username);
        login.passwordView.setText(password);
        login.buttonView.performClick();
        assertEquals(View.VISIBLE, login.progressBar.getVisibility());
        // Polls the main looper until the bar leaves VISIBLE, for up to about 5 s.
        await(() -> login.progressBar.getVisibility() != View.VISIBLE);
        return login;
    }

    @Test
    public void signsInWithBothFieldsAndRoutesOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // apply updates the in-memory preferences at once, so the activity created next sees the
        // pending relogin flag.
        app.getSharedPreferences("app_storage_meta", 0).edit().putBoolean("upgradeReloginPending", true).apply();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(app.getString(R.string.upgrade_relogin_notice_message), dialogMessage());
        assertEquals("Version 1.3.0", ((android.widget.TextView) login.findViewById(R.id.tv_app_version)).getText().toString());

        login.usernameView.setText("alice");
        login.buttonView.performClick();
        // With the password empty the button is disabled, so the click starts nothing and the
        // progress bar stays GONE.
        assertFalse(login.buttonView.isEnabled());
        assertEquals(View.GONE, login.progressBar.getVisibility());

        login = signIn("alice", "alice-pass");
        assertTrue(((MyApplication) RuntimeEnvironment.getApplication()).getMyData().isLoggedIn());
        assertEquals(SplashActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void apiErrorShowsItsMessage() throws Exception {
        LoginActivity login = signIn("bob", "bob-pass");
        assertEquals(login.getString(R.string.error_api_account_has_expired), dialogMessage());
        // After the error no activity starts and the button is enabled again for another try.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.buttonView.isEnabled());
    }

    @Test
    public void noNetworkShowsMessage() {
        Context app = RuntimeEnvironment.getApplication();
        // Marks the default network inactive in the shadow connectivity service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.usernameView.setText("alice");
        login.passwordView.setText("alice-pass");
        login.buttonView.performClick();
        assertEquals(app.getString(R.string.error_no_internet), dialogMessage());
        assertEquals(View.GONE, login.progressBar.getVisibility());
    }
}
