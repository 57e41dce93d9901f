// Stand-in for the device's tun interface: Robolectric's VpnService.Builder reaches no VPN system
// service, so establish() gives no interface there, and its String overloads parse addresses with
// an Android-only call. This shadow (registered in src/test/resources/robolectric.properties) parses
// them with the JVM's InetAddress and, once the app holds VPN consent (VpnService.prepare answers
// null), establish() opens a new file as the tun interface and returns it as a real descriptor;
// before that it returns null. getFd()/detachFd() give the descriptor's number, read from
// /proc/self/fd (the JVM hides it); the descriptor stays open until the ParcelFileDescriptor closes.
package norroro.stubs;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws IOException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        ParcelFileDescriptor opened = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        opened.getFileDescriptor();
        Path path = tun.toPath().toRealPath();
        return new ParcelFileDescriptor(opened) {
            @Override
            public int getFd() {
                File[] links = new File("/proc/self/fd").listFiles();
                for (File link : links != null ? links : new File[0]) {
                    try {
                        if (Files.readSymbolicLink(link.toPath()).equals(path)) {
                            return Integer.parseInt(link.getName());
                        }
                    } catch (IOException | NumberFormatException gone) {
                        // a descriptor closed while listing, or not a number
                    }
                }
                throw new IllegalStateException("tun descriptor not open: " + path);
            }

            @Override
            public int detachFd() {
                return getFd();
            }
        };
    }
}
