/*
 * Holds an API error reply and turns its numeric code into a string resource name for the caller
 * to look up.
 */
package com.norroro.android.shared.model

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * reason, action and retryable are optional keys that stay null when absent, while code and
 * message have no defaults.
 */
data class MessageResult(
    val code: Int,
    val message: String,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("action") val action: String? = null,
    @SerializedName("retryable") val retryable: Boolean? = null,
) : Serializable {

    // Maps the API error code to the name of a string resource.
    fun getStringName(): String {
        return when (code) {
            4001 -> "error_api_auth_failed"
            // Codes 4011 through 4016 share the 4001 name, so these distinct failures look the
            // same to the user.
            4011, 4012, 4013, 4014, 4015, 4016 -> "error_api_auth_failed"
            4002 -> "error_api_account_has_expired"
            4003 -> "error_api_account_has_been_terminated"
            4004 -> "error_api_account_has_been_suspended"
            4005 -> "error_api_reached_simultaneous_limit"
            4006 -> "error_api_reached_bandwidth_limit"
            4101 -> "error_api_service_is_unavailable_right_now"
            4105 -> "error_device_not_supported"
            4102, 4103 -> "error_api_this_server_is_unavailable"
            4500 -> "error_api_return_failure"
            else -> "error_unknown"
        }
    }
}
