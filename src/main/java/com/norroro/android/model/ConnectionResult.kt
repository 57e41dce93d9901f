/*
 * Holds a connection result read by Gson, which maps snake_case JSON keys to camelCase fields.
 */
package com.norroro.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ConnectionResult(
    val uid: String,
    val port: Int,
    @SerializedName("public_key")
    val publicKey: String,
    @SerializedName("user_country_code")
    val userCountryCode: String
) : Serializable
