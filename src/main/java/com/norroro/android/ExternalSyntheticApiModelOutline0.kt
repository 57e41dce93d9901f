/*
 * Static helpers that pass their arguments straight to platform calls: building a notification
 * channel, registering a broadcast receiver with flags on the main activity or on the VPN service,
 * and starting that service in the foreground with a service type. Each returns the platform's
 * result unchanged, and the no-argument m does nothing.
 */
package com.norroro.android

import android.app.Notification
import android.app.NotificationChannel
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import com.norroro.android.phone.MainActivity
import com.norroro.android.shared.vpn.BlattVpnService

object `MyApplication$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    /**
     * Returns what registerReceiver returns: the sticky intent that matches the filter, or null.
     */
    @JvmStatic
    fun m(mainActivity: MainActivity, broadcastReceiver: BroadcastReceiver, intentFilter: IntentFilter, flags: Int): Intent? {
        return mainActivity.registerReceiver(broadcastReceiver, intentFilter, flags)
    }

    @JvmStatic
    fun m(simpleVpnService: BlattVpnService, broadcastReceiver: BroadcastReceiver, intentFilter: IntentFilter, flags: Int): Intent? {
        return simpleVpnService.registerReceiver(broadcastReceiver, intentFilter, flags)
    }

    @JvmStatic
    fun m() {}

    @JvmStatic
    fun m(simpleVpnService: BlattVpnService, id: Int, notification: Notification, foregroundServiceType: Int) {
        simpleVpnService.startForeground(id, notification, foregroundServiceType)
    }
}
