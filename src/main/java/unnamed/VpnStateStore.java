package unnamed;

import android.content.Context;
import android.content.Intent;

import com.norroro.android.vpn.VpnState;

/**
 * The VPN's state: BlattVpnService and the VPN manager write it, the screens read it. Every write
 * is broadcast within the app as "ryo_vpn_state_changed", also when the state stays the same, so a
 * republished state reaches the screens too.
 */
public final class VpnStateStore {
    private final Context context;
    private volatile VpnState state = VpnState.DISCONNECTED;

    public VpnStateStore(Context context) {
        this.context = context;
    }

    public VpnState getState() {
        return state;
    }

    public void setState(VpnState newState) {
        state = newState;
        context.sendBroadcast(new Intent("ryo_vpn_state_changed").setPackage(context.getPackageName()));
    }
}
