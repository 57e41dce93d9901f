/*
 * Holds one sync response, deserialized by Gson, carrying the plan, expiry, server list with
 * version, and notices.
 */
package com.norroro.android.shared.model

import com.norroro.android.model.Server
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so keys missing from the JSON keep these values. A null
 * deviceAllowed means the response did not report it.
 */
data class SyncResult(
    val plan: String = "",
    @SerializedName("ss_method") val ssMethod: String = "",
    @SerializedName("expired_at") val expiredAt: String = "",
    @SerializedName("servers_ver") val serversVer: Long = 0,
    val servers: ArrayList<Server> = ArrayList(),
    @SerializedName("hot_notice") val hotNotice: Notice? = null,
    val notices: ArrayList<Notice> = ArrayList(),
    @SerializedName("device_allowed") val deviceAllowed: Boolean? = null
) : Serializable
