package com.norroro.android.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import norroro.stubs.ShadowPlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesBySignInAndDevice() {
        ShadowBuild.setManufacturer("Google");
        assertEquals(NotSupportActivity.class.getName(), next(Robolectric.setupActivity(SplashActivity.class)));

        ShadowBuild.setManufacturer("Amazon");
        assertEquals(LoginActivity.class.getName(), next(Robolectric.setupActivity(SplashActivity.class)));

        ShadowBuild.setManufacturer("Google");
        ShadowPlayServices.present = true;
        assertEquals(LoginActivity.class.getName(), next(Robolectric.setupActivity(SplashActivity.class)));
    }
}
