/*
 * Holds a check response whose fields Gson reads from snake_case JSON keys; plan, ssMethod and
 * expiredAt have no defaults, and the rest may be omitted.
 */
package com.norroro.android.shared.model

import com.norroro.android.model.Server
import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class CheckResult(
    val plan: String,
    @SerializedName("ss_method") val ssMethod: String,
    @SerializedName("expired_at") val expiredAt: String,
    @SerializedName("servers_ver") val serversVer: Long = 0,
    val servers: ArrayList<Server> = ArrayList(),
    @SerializedName("device_allowed") val deviceAllowed: Boolean? = null,
) : Serializable
