package unnamed

import androidx.lifecycle.Lifecycle
import com.norroro.android.tv.ServerActivity
import com.norroro.android.vpn.VpnState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

/**
 * The TV server screen's work for its lifetime: the connection state drawn as it changes, the
 * badge and the hot notice following the notices that a sync or fetch stores, an ErrorEvent on
 * the app's event bus shown as its message, and, while the screen is started, the elapsed time
 * and traffic refreshed every second while connected.
 */
class ServerActivityCoroutine(
    private val activity: ServerActivity,
    completion: Continuation<*>?,
    which: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = activity.viewModel
        scope.launch {
            viewModel.connectionState.collect { activity.applyConnectionState(it) }
        }
        scope.followNoticesAndErrors(activity, { activity.alertDialogHelper }, { activity.noticeUnreadBadge })
        while (true) {
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                && viewModel.connectionState.value == VpnState.CONNECTED) {
                viewModel.refreshConnectionInfo()
                activity.updateConnectionInfo(viewModel.connectionInfo.value)
            }
            delay(1_000L)
        }
    }
}
