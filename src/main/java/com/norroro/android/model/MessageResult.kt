/*
 * Pairs a numeric result code with its message and maps the code to an error name key.
 */
package com.norroro.android.model

import java.io.Serializable

data class MessageResult (
    val code: Int,
    val message: String
) : Serializable {

    fun getStringName(): String {
        // Codes outside 4001–4006 and 4101–4103 yield error_unknown; message is ignored here.
        return when (code) {
            // auth error
            4001 -> "error_api_auth_failed"
            4002 -> "error_api_account_has_expired"
            4003 -> "error_api_account_has_been_terminated"
            4004 -> "error_api_account_has_been_suspended"
            4005 -> "error_api_reached_simultaneous_limit"
            4006 -> "error_api_reached_bandwidth_limit"

            // server error
            4101 -> "error_api_service_is_unavailable_right_now"
            // 4102 and 4103 share one name.
            4102, 4103 -> "error_api_this_server_is_unavailable"

            else -> "error_unknown"
        }
    }

}
