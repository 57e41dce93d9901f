/*
 * Holds a login response that Gson fills from JSON: tokens, plus the same plan, server and device
 * fields as CheckResult, each nullable or defaulted.
 */
package com.norroro.android.shared.model

import com.norroro.android.model.Server
import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * Gson accepts either refresh_token or refreshToken for refreshToken, and stores
 * refresh_expires_in without conversion.
 */
data class LoginResult(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName(value = "refresh_token", alternate = ["refreshToken"]) val refreshToken: String? = null,
    @SerializedName(value = "refresh_expires_in") val refreshExpiresInSeconds: Long? = null,
    val plan: String? = null,
    @SerializedName("ss_method") val ssMethod: String? = null,
    @SerializedName("expired_at") val expiredAt: String? = null,
    @SerializedName("servers_ver") val serversVer: Long = 0,
    val servers: ArrayList<Server> = ArrayList(),
    @SerializedName("device_allowed") val deviceAllowed: Boolean? = null,
) : Serializable
