package unnamed

import androidx.lifecycle.Lifecycle
import com.norroro.android.tv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

/**
 * The TV home screen's work for its lifetime: the badge and the hot notice follow the notices
 * that a sync or fetch stores, and an ErrorEvent on the app's event bus shows as its message.
 */
class mw(
    private val activity: MainActivity,
    completion: Continuation<*>?,
    which: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch {
            activity.myApplication.noticeManager.changes.collect {
                // A screen beneath another one catches up in its onResume.
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    NoticeHelper.showUnreadNotice(activity, activity.alertDialogHelper, activity.noticeUnreadBadge)
                }
            }
        }
        activity.myApplication.appEventBus.events.flow.collect { event ->
            if (event is ErrorEvent) {
                activity.alertDialogHelper.showMessageDialogWithStringId(activity.getStringId(event.key))
            }
        }
    }
}
