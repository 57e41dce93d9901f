package com.norroro.android.phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.norroro.android.MyApplication;
import com.norroro.android.api.MyApi;

import java.util.function.BooleanSupplier;

import kotlin.Unit;
import norroro.stubs.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stand-in API server, set as the app's API before the app is created, and a signed-in user. */
public abstract class SignedInTest {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(0);
        System.setProperty("norroro.api.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("norroro.api.url");
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where the API answers arrive, until done holds (at most 5 s). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs alice in through the app's login call, from one device for all tests (alice may have two). */
    protected static MyApplication signIn() throws InterruptedException {
        app().getSharedPreferences(".appdata", 0).edit().putString("appUid", "test-device").commit();
        MyApi.Companion.callApiLogin("alice", "alice-pass", () -> Unit.INSTANCE, m -> Unit.INSTANCE);
        await(() -> app().getMyData().isLoggedIn());
        return app();
    }

    protected static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }
}
