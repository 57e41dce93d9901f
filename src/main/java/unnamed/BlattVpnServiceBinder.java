package unnamed;

import android.os.Binder;

/** What BlattVpnService returns from onBind. */
public final class BlattVpnServiceBinder extends Binder {
}
