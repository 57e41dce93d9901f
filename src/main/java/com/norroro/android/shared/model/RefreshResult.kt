/*
 * RefreshResult holds a token-refresh response from Gson, with the new tokens, their lifetimes,
 * the plan and a server list.
 */
package com.norroro.android.shared.model

import java.io.Serializable
import java.util.ArrayList

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these
 * defaults for absent keys. A missing token stays "", while an explicit JSON null gives null. The
 * token can come from any of the keys access_token, token or jwt.
 */
data class RefreshResult(
    @SerializedName(value = "access_token", alternate = ["token", "jwt"])
    val token: String? = "",
    @SerializedName(value = "refresh_token", alternate = ["refreshToken"])
    val refreshToken: String? = null,
    @SerializedName("refresh_expires_in")
    val refreshExpiresInSeconds: Long? = null,
    @SerializedName("access_expires_in")
    val accessExpiresInSeconds: Long? = null,
    @SerializedName("replayed")
    val replayed: Boolean? = null,
    @SerializedName("servers_ver")
    val serversVer: Long = 0,
    val plan: String? = null,
    @SerializedName("ss_method")
    val ssMethod: String? = null,
    @SerializedName("expired_at")
    val expiredAt: String? = null,
    val servers: ArrayList<Server> = arrayListOf(),
    @SerializedName("device_allowed")
    val deviceAllowed: Boolean? = null
) : Serializable
