/*
 * Checks each screen the TV splash screen can send the user to, by reading the class name of the
 * first activity it starts. The tv helper adds the television qualifier, sets
 * ShadowPlayServices.present and can store a sign-in. Each test then changes one condition so the
 * route differs: an unreadable preference store, no television qualifier, no Play services, a
 * disallowed device, a selected server, or no sign-in.
 */
package com.norroro.android.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.norroro.android.MyApplication;
import com.norroro.android.MyData;
import com.norroro.android.shared.ui.StorageUnavailableActivity;

import java.lang.reflect.Proxy;

import norroro.stubs.ShadowPlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each route of the TV start. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** A TV with Play services, signed in or not. */
    private static MyData tv(boolean signedIn) {
        // The + prefix adds the television qualifier to the current configuration instead of
        // replacing it.
        RuntimeEnvironment.setQualifiers("+television");
        ShadowPlayServices.present = true;
        MyData data = app().getMyData();
        if (signedIn) {
            data.setPeerUid("peer-1");
            data.setApiToken("token-1");
        }
        return data;
    }

    /**
     * Runs a splash screen through setup and returns the class of the activity it started; a
     * splash that starts nothing makes this throw a NullPointerException.
     */
    private static String route() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void unreadableStoreGoesToStorageUnavailable() {
        tv(false);
        // Replaces the app's data with one whose preference store is a dynamic proxy that throws
        // on every method call, so any read of the store fails.
        app().setMyData(new MyData(new ContextWrapper(app()) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return (SharedPreferences) Proxy.newProxyInstance(getClassLoader(), new Class<?>[] {SharedPreferences.class},
                        (proxy, method, args) -> { throw new IllegalStateException("store locked"); });
            }
        }));
        assertEquals(StorageUnavailableActivity.class.getName(), route());
    }

    @Test
    public void notTvGoesToNotSupport() {
        ShadowPlayServices.present = true;
        assertEquals(NotSupportActivity.class.getName(), route());
    }

    @Test
    public void noPlayServicesGoesToNotSupport() {
        tv(true);
        ShadowPlayServices.present = false;
        assertEquals(NotSupportActivity.class.getName(), route());
    }

    @Test
    public void signedInDeviceNotAllowedGoesToNotSupport() {
        tv(true).setDeviceAllowed(false);
        assertEquals(NotSupportActivity.class.getName(), route());
    }

    @Test
    public void signedInGoesToServerOrMain() {
        MyData data = tv(true);
        // Without a selected server a signed-in TV goes to the main screen; once a server uid is
        // stored, the same start goes straight to the server screen.
        assertEquals(MainActivity.class.getName(), route());
        data.setSelectedServerUid("srv-1");
        assertEquals(ServerActivity.class.getName(), route());
    }

    @Test
    public void notSignedInGoesToLogin() {
        tv(false);
        assertEquals(LoginActivity.class.getName(), route());
    }
}
