/*
 * Tests the launch route, the not-supported screen and start-up logging, all without signing in.
 * The splash route depends on the Play services stub flag and the reported manufacturer. Without
 * Play services, one manufacturer value goes to NotSupportActivity while the other still reaches
 * LoginActivity. With Play services present the screen goes to LoginActivity.
 */
package com.norroro.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norroro.android.MyApplication;
import com.norroro.android.MyData;
import com.norroro.android.R;

import norroro.stubs.ShadowPlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Class name of the activity the given one started next; throws a NullPointerException if none
     * was started.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesBySignInAndDevice() {
        ShadowPlayServices.present = false;
        ShadowBuild.setManufacturer("Google");
        assertEquals(NotSupportActivity.class.getName(), next(Robolectric.setupActivity(SplashActivity.class)));

        ShadowBuild.setManufacturer("Amazon");
        assertEquals(LoginActivity.class.getName(), next(Robolectric.setupActivity(SplashActivity.class)));

        ShadowBuild.setManufacturer("Google");
        ShadowPlayServices.present = true;
        assertEquals(LoginActivity.class.getName(), next(Robolectric.setupActivity(SplashActivity.class)));
    }

    @Test
    public void notSupportedScreenClearsDataAndDismissGoesHome() {
        MyData data = ((MyApplication) RuntimeEnvironment.getApplication()).getMyData();
        // A token and peer uid are stored first, so opening the screen must be what clears them.
        data.setApiToken("token");
        data.setPeerUid("peer");
        NotSupportActivity screen = Robolectric.setupActivity(NotSupportActivity.class);
        assertFalse(data.isLoggedIn());
        screen.findViewById(R.id.button_dismiss).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void startLogsNeitherTheTokenNorTheAppUid() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getMyData().setApiToken("secret-token");
        // onCreate runs again by hand so start-up happens with a token already stored; every
        // captured log line is then searched for the token and the app uid.
        app.onCreate();
        String uid = app.getMyData().getAppUid();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log text is the failure message, so a failing run shows the offending line.
            assertFalse(item.msg, item.msg.contains("secret-token") || item.msg.contains(uid));
        }
    }
}
