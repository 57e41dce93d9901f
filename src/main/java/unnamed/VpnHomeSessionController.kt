package unnamed

import android.content.Intent
import com.norroro.android.MyApplication
import com.norroro.android.MyLogger
import com.norroro.android.api.MyApi
import com.norroro.android.tv.NotSupportActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The TV home session. While the home or server screen is resumed with network it syncs the
 * account (plan, expiry, servers, deviceAllowed, notices) and then reports the stored error logs;
 * the screen's onPause cancels the job and clears the field. A device that the sync marks not
 * allowed goes to the not-supported screen.
 */
class VpnHomeSessionController {

    @JvmField
    var job: Job? = null

    fun start(scope: CoroutineScope) {
        job?.cancel()
        job = scope.launch {
            val app = MyApplication.instance
            val synced = suspendCancellableCoroutine<Boolean> { cont ->
                MyApi.syncAccount({ cont.resume(true) }, { error ->
                    MyLogger.e(TAG, "syncAccount => " + error.getStringName())
                    cont.resume(false)
                })
            }
            if (synced && !app.myData.deviceAllowed) {
                app.startActivity(Intent(app, NotSupportActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                return@launch
            }
            if (app.myData.errorLogs.isNotEmpty()) {
                suspendCancellableCoroutine<Unit> { cont ->
                    MyApi.callApiReportError({ cont.resume(Unit) }, { error ->
                        MyLogger.e(TAG, "callApiReportError => " + error.getStringName())
                        cont.resume(Unit)
                    })
                }
            }
        }
    }

    companion object {
        private const val TAG = "VpnHomeSessionController"
    }
}
