package com.norroro.android.vpn

import android.content.Context

/**
 * Starts and stops the app's VPN service and reports its state.
 */
class SsVpnManager(private val context: Context) {

    private var vpnState = VpnState.DISCONNECTED

    fun getVpnState(): VpnState = vpnState

    fun isVpnWorking(): Boolean = vpnState != VpnState.DISCONNECTED

    fun startVpnService(leafConfig: String?) {
    }

    fun stopVpnService() {
    }

    fun reportFailure(code: Int) {
        vpnState = VpnState.DISCONNECTED
    }
}
