package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.format.Formatter
import androidx.lifecycle.ViewModel
import com.norroro.android.MyApplication
import com.norroro.android.MyLogger
import com.norroro.android.api.MyApi
import com.norroro.android.vpn.VpnState
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Locale

/**
 * The TV server screen's connection. Its state follows the VPN state store; connect makes the
 * prepare-connection call and starts the VPN with MyData.leafConfig, disconnect stops it and
 * removes the remote connection, as the phone does. Failures go to the app's event bus as an
 * ErrorEvent. While connected, elapsed time and traffic come from the running BlattVpnService.
 */
class VpnConnectionViewModel : ViewModel() {

    private val app = MyApplication.instance

    @JvmField
    val connectionState = MutableStateFlow(app.vpnStateStore.state)

    @JvmField
    val connectionInfo = MutableStateFlow(connectionInfoOf(0L, 0L))

    // One connect call at a time, as the phone's apiCallingLock.
    private var apiCallingLock = false

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            connectionState.value = app.vpnStateStore.state
        }
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            app.registerReceiver(stateReceiver, IntentFilter("ryo_vpn_state_changed"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            app.registerReceiver(stateReceiver, IntentFilter("ryo_vpn_state_changed"))
        }
    }

    override fun onCleared() {
        app.unregisterReceiver(stateReceiver)
    }

    fun connect() {
        if (!app.checkForInternet()) {
            app.appEventBus.events.post(ErrorEvent("error_no_internet"))
            return
        }
        if (apiCallingLock) {
            return
        }
        apiCallingLock = true
        MyApi.callApiPrepareConnection({
            app.ssVpnManager.startVpnService(app.myData.leafConfig)
            apiCallingLock = false
        }, { error ->
            apiCallingLock = false
            app.appEventBus.events.post(ErrorEvent(error.getStringName()))
        })
    }

    fun disconnect() {
        app.ssVpnManager.stopVpnService()
        MyApi.callApiRemoveConnection({
            app.myData.connectionUid = ""
        }, { error ->
            MyLogger.e(TAG, "Error => " + error.getStringName())
            app.myData.connectionUid = ""
        })
    }

    /** Reads the running service's counters; without a running service the last values stay. */
    fun refreshConnectionInfo() {
        val service = CoroutineSupport.activeService ?: return
        connectionInfo.value = connectionInfoOf(service.elapsedTime, service.currentRxBytes + service.currentTxBytes)
    }

    private fun connectionInfoOf(elapsedMillis: Long, bytes: Long): ConnectionInfo {
        val seconds = elapsedMillis / 1000
        return ConnectionInfo(
            String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
            Formatter.formatShortFileSize(app, bytes)
        )
    }

    companion object {
        private const val TAG = "VpnConnectionViewModel"
    }
}
