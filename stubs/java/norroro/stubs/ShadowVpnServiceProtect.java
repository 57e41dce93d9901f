// Stand-in for the device's VPN socket protection: Robolectric's VpnService.protect(int) reaches no
// VPN system service and answers false. As on a device, protecting succeeds once the app holds VPN
// consent (VpnService.prepare answers null) and only for an open socket descriptor of this process;
// a file such as the tun interface, or a number not open, is refused. It reads the descriptor's
// kind from /proc/self/fd. Registered in src/test/resources/robolectric.properties; the rest stays
// Robolectric's ShadowVpnService.
package norroro.stubs;

import android.net.VpnService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(VpnService.class)
public class ShadowVpnServiceProtect extends ShadowVpnService {
    @Implementation
    protected boolean protect(int socket) {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return false;
        }
        try {
            return Files.readSymbolicLink(Paths.get("/proc/self/fd", String.valueOf(socket))).toString().startsWith("socket:");
        } catch (IOException notOpen) {
            return false;
        }
    }
}
