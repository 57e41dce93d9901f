package unnamed

import com.norroro.android.shared.vpn.BlattVpnService
import com.norroro.android.shared.vpn.BlattVpnService.EXPIRY_MAX_SLEEP_MS
import com.norroro.android.shared.vpn.BlattVpnService.EXPIRY_SYNC_WINDOW_MS
import com.norroro.android.shared.vpn.BlattVpnService.EXPIRY_WATCH_START_DELAY_MS
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

/**
 * BlattVpnService's expiry watchdog, running while the tunnel runs. It starts after
 * EXPIRY_WATCH_START_DELAY_MS; once the stored expiry is within EXPIRY_SYNC_WINDOW_MS it syncs the
 * account (a renewal moves the date) and, when the expiry has then passed, ends the VPN through
 * onAccountExpired. It sleeps at most EXPIRY_MAX_SLEEP_MS; an unknown expiry (0) is not acted on.
 */
class ExpiryWatchdogTask(
    private val service: BlattVpnService,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(EXPIRY_WATCH_START_DELAY_MS)
        while (service.running.get()) {
            var expiry = service.parseExpiryMillis()
            if (expiry > 0 && expiry - System.currentTimeMillis() <= EXPIRY_SYNC_WINDOW_MS) {
                service.syncAccount()
                expiry = service.parseExpiryMillis()
                if (expiry > 0 && expiry <= System.currentTimeMillis()) {
                    if (service.running.get()) {
                        service.onAccountExpired()
                    }
                    return
                }
            }
            val remaining = expiry - System.currentTimeMillis()
            delay(
                when {
                    expiry <= 0 -> EXPIRY_MAX_SLEEP_MS
                    remaining > EXPIRY_SYNC_WINDOW_MS -> minOf(remaining - EXPIRY_SYNC_WINDOW_MS, EXPIRY_MAX_SLEEP_MS)
                    else -> minOf(remaining, EXPIRY_MAX_SLEEP_MS)
                }
            )
        }
    }
}
