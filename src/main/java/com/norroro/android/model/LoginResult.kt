/*
 * Gson fills this login response from JSON; expired_at and ss_method map to the camel-case fields.
 */
package com.norroro.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LoginResult(
    val token: String,
    val plan: String,
    @SerializedName("expired_at")
    val expiredAt: String,
    val peer: String,
    val servers: ArrayList<Server>,
    @SerializedName("ss_method")
    val ssMethod: String
) : Serializable
