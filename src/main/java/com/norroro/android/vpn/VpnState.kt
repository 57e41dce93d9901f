package com.norroro.android.vpn

/**
 * The VPN's state. Declaration order fixes the ordinals that the TV server screen reads.
 */
enum class VpnState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
