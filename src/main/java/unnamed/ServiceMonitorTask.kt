package unnamed

import android.net.TrafficStats
import com.norroro.android.shared.vpn.BlattVpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

/**
 * BlattVpnService's two monitors, each running while the tunnel runs. With a uid: the traffic
 * counters, this connection's bytes since the service's baseline, refreshed every second. Without
 * (selector 1): the activity check, which stops the VPN when the leaf has ended on its own.
 */
class ServiceMonitorTask private constructor(
    private val service: BlattVpnService,
    private val uid: Int?
) : suspend (CoroutineScope) -> Unit {

    constructor(service: BlattVpnService, uid: Int, completion: Continuation<*>?) : this(service, uid)

    constructor(service: BlattVpnService, completion: Continuation<*>?, selector: Int) : this(service, null)

    override suspend fun invoke(scope: CoroutineScope) {
        while (service.running.get()) {
            if (uid != null) {
                service.currentRxBytes = TrafficStats.getUidRxBytes(uid) - service.startRxBytes
                service.currentTxBytes = TrafficStats.getUidTxBytes(uid) - service.startTxBytes
                delay(1_000L)
            } else {
                delay(BlattVpnService.CHECK_INTERVAL)
                if (service.running.get() && service.tunnelInstance?.isLeafRunning() != true) {
                    service.stopVpn()
                }
            }
        }
    }
}
