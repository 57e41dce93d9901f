/*
 * Walks the phone sign-in from a signed-out start through its checks in order. An empty username
 * and then an empty password each get a hint dialog, and a wrong password is rejected by the API
 * server. The right password finishes the screen, opens MainActivity and stores the plan. A
 * SplashActivity opened afterwards with the Play services stub present goes straight to
 * MainActivity, so the sign-in persisted.
 */
package com.norroro.android.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norroro.android.R;

import norroro.stubs.ShadowPlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends SignedInTest {

    @Test
    public void signsInAndStaysSignedInAfterARestart() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(login.getString(R.string.hint_input_username), dialogMessage());
        ((EditText) login.findViewById(R.id.username)).setText("alice");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(login.getString(R.string.hint_input_password), dialogMessage());

        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        // The rejection comes back asynchronously, so the dialog is awaited rather than asserted
        // right after the click.
        await(() -> login.getString(R.string.error_api_auth_failed).equals(dialogMessage()));
        // The next click waits until the activity reports no API call in progress.
        await(() -> !login.getApiCallingLock());

        ((EditText) login.findViewById(R.id.password)).setText("alice-pass");
        login.findViewById(R.id.sign_in_button).performClick();
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Premium", app().getMyData().getPlan());

        ShadowPlayServices.present = true;
        Intent next = shadowOf(Robolectric.setupActivity(SplashActivity.class)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
