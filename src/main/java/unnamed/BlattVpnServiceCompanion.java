package unnamed;

import com.norroro.android.shared.vpn.BlattVpnService;

/** BlattVpnService's companion: whether a service instance exists, without binding. */
public final class BlattVpnServiceCompanion {
    public boolean isServiceRunning() {
        return BlattVpnService.getServiceRunning().get();
    }
}
