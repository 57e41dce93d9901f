package com.norroro.android.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.norroro.android.MyApplication
import com.norroro.android.shared.vpn.BlattVpnService
import unnamed.ErrorEvent
import unnamed.VpnStateStore

/**
 * Starts and stops the app's VPN service (BlattVpnService) and reports its state from the state
 * store the service writes. It receives the broadcasts the app sends about the VPN:
 * ryo_vpn_connecting and ryo_vpn_disconnected set the state, ryo_stop_vpn stops the service,
 * ryo_vpn_ping pings it.
 */
class SsVpnManager(private val context: Context) {

    val vpnStateStore = VpnStateStore(context)

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "ryo_vpn_connecting" -> vpnStateStore.setState(VpnState.CONNECTING)
                "ryo_vpn_disconnected" -> vpnStateStore.setState(VpnState.DISCONNECTED)
                "ryo_stop_vpn" -> stopVpnService()
                "ryo_vpn_ping" -> ping()
            }
        }
    }

    init {
        val filter = IntentFilter()
        filter.addAction("ryo_vpn_connecting")
        filter.addAction("ryo_vpn_disconnected")
        filter.addAction("ryo_stop_vpn")
        filter.addAction("ryo_vpn_ping")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    fun getVpnState(): VpnState = vpnStateStore.getState()

    fun isVpnWorking(): Boolean = getVpnState() != VpnState.DISCONNECTED

    /** The service is titled with the selected server's name. */
    fun startVpnService(leafConfig: String?) {
        val intent = Intent(context, BlattVpnService::class.java)
            .putExtra(BlattVpnService.LEAF_CONFIG, leafConfig)
            .putExtra(BlattVpnService.SERVER_TITLE, MyApplication.instance.myData.selectedServer?.name)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    fun stopVpnService() {
        context.startService(Intent(context, BlattVpnService::class.java).setAction(BlattVpnService.ACTION_STOP))
    }

    /**
     * A running service republishes its state; without one, the stored state is republished, so
     * a screen that pings learns the state either way.
     */
    private fun ping() {
        if (BlattVpnService.Companion.isServiceRunning()) {
            context.startService(Intent(context, BlattVpnService::class.java).setAction(BlattVpnService.ACTION_PING))
        } else {
            vpnStateStore.setState(vpnStateStore.getState())
        }
    }

    /** A start that failed ends DISCONNECTED; the error key goes to the app's event bus. */
    fun reportFailure(code: String) {
        vpnStateStore.setState(VpnState.DISCONNECTED)
        MyApplication.instance.appEventBus.events.post(ErrorEvent(code))
    }
}
