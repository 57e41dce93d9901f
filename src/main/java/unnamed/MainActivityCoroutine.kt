package unnamed

import android.view.View
import androidx.lifecycle.Lifecycle
import com.norroro.android.phone.AlertDialogHelper
import com.norroro.android.phone.BaseActivity
import com.norroro.android.tv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

/**
 * The TV home screen's work for its lifetime: the notice and error followers of both TV screens.
 */
class MainActivityCoroutine(
    private val activity: MainActivity,
    completion: Continuation<*>?,
    which: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scope.followNoticesAndErrors(activity, { activity.alertDialogHelper }, { activity.noticeUnreadBadge })
    }
}

/**
 * For a TV screen's lifetime: the badge and the hot notice follow the notices that a sync or fetch
 * stores, and an ErrorEvent on the app's event bus shows as its message.
 */
internal fun CoroutineScope.followNoticesAndErrors(activity: BaseActivity, dialogs: () -> AlertDialogHelper, badge: () -> View) {
    launch {
        activity.myApplication.noticeManager.changes.collect {
            // A screen beneath another one catches up in its onResume.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                NoticeHelper.showUnreadNotice(activity, dialogs(), badge())
            }
        }
    }
    launch {
        activity.myApplication.appEventBus.events.flow.collect { event ->
            if (event is ErrorEvent) {
                dialogs().showMessageDialogWithStringId(activity.getStringId(event.key))
            }
        }
    }
}
