package unnamed

import com.norroro.android.shared.vpn.BlattVpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

/**
 * BlattVpnService's startup check (selector 2): the leaf must still run after the tunnel started.
 * It is checked every HEALTH_CHECK_RETRY_INTERVAL; after MAX_HEALTH_CHECK_FAILURES failed checks
 * the start fails; one passed check ends the task.
 */
class StartupCheckTask(
    private val service: BlattVpnService,
    completion: Continuation<*>?,
    selector: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var failures = 0
        while (service.running.get()) {
            delay(BlattVpnService.HEALTH_CHECK_RETRY_INTERVAL)
            if (!service.running.get() || service.tunnelInstance?.isLeafRunning() == true) {
                return
            }
            failures++
            if (failures >= BlattVpnService.MAX_HEALTH_CHECK_FAILURES) {
                service.failStartup("error_vpn_connection_failed")
                return
            }
        }
    }
}
