// Stand-in for the Android runtime's identity as Retrofit sees it: Retrofit picks Android's
// behaviour (callbacks delivered on the main looper) only on a VM named Dalvik, so on the JVM host
// this shadow runs Retrofit's platform setup as it runs on a device.
package norroro.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected static void __staticInitializer__() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Shadow.directInitialize(Class.forName("retrofit2.Platform"));
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
