package unnamed;

import android.app.Service;
import android.system.Os;

/**
 * Run by BlattVpnService right before the tunnel starts: points the leaf's asset location at the
 * files directory, where the service names its data files (geo.mmdb, site.dat) in the config.
 */
public final class TunnelStartupHelper implements Runnable {
    private final Service service;

    public TunnelStartupHelper(Service service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            Os.setenv("ASSET_LOCATION", service.getFilesDir().getAbsolutePath(), true);
        } catch (Exception ignored) {
        }
    }
}
