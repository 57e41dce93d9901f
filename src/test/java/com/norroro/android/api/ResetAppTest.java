/*
 * Signs in, opens a remote connection through the prepare call with no-op callbacks, marks the VPN
 * connected and writes leaf.conf into the files directory, then calls resetApp once. The reset is
 * judged by its effects: the server's connection list empties, the user is signed out, leaf.conf
 * is gone and a ryo_stop_vpn broadcast was sent.
 */
package com.norroro.android.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norroro.android.MyApplication;
import com.norroro.android.phone.SignedInTest;
import com.norroro.android.vpn.VpnState;

import java.io.File;
import java.nio.file.Files;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetAppTest extends SignedInTest {

    @Test
    public void removesTheRemoteConnectionStopsTheVpnAndClearsData() throws Exception {
        signIn();
        MyApplication app = app();
        app.getMyData().getSelectedServer();
        MyApi.Companion.callApiPrepareConnection(() -> Unit.INSTANCE, m -> Unit.INSTANCE);
        await(() -> app.getMyData().getHasConnection());
        app.getSsVpnManager().getVpnStateStore().setState(VpnState.CONNECTED);
        File file = Files.writeString(new File(app.getFilesDir(), "leaf.conf").toPath(), "x").toFile();

        app.resetApp();
        // Both conditions are awaited, since the remote removal and the sign-out complete only
        // after resetApp has returned.
        await(() -> server.connections().isEmpty() && !app.getMyData().isLoggedIn());
        assertFalse(file.exists());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ryo_stop_vpn".equals(i.getAction())));
    }
}
