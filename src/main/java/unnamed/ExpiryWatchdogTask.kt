package unnamed

import com.norroro.android.shared.vpn.BlattVpnService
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
        delay(START_DELAY_MS)
        while (service.running.get()) {
            var expiry = service.parseExpiryMillis()
            if (expiry > 0 && expiry - System.currentTimeMillis() <= SYNC_WINDOW_MS) {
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
                    expiry <= 0 -> MAX_SLEEP_MS
                    remaining > SYNC_WINDOW_MS -> minOf(remaining - SYNC_WINDOW_MS, MAX_SLEEP_MS)
                    else -> minOf(remaining, MAX_SLEEP_MS)
                }
            )
        }
    }

    private companion object {
        // BlattVpnService's EXPIRY_* values
        const val MAX_SLEEP_MS = 10L * 60 * 1000
        const val SYNC_WINDOW_MS = 5L * 60 * 1000
        const val START_DELAY_MS = 5_000L
    }
}
