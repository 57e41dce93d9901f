/*
 * Holds a connection response; Gson reads userCountryCode from the user_country_code JSON key.
 */
package com.norroro.android.shared.model

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class ConnectionResult(
    val uid: String,
    val port: Int,
    @SerializedName("user_country_code") val userCountryCode: String,
) : Serializable
