// Stand-in for the device's Google Play services, which Robolectric's device lacks: answers
// GoogleApiAvailability's presence check from the host driver's device option.
package norroro.stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {
    public static boolean present;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return present ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    @Resetter
    public static void reset() {
        present = false;
    }
}
