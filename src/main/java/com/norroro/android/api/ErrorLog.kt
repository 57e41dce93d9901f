/*
 * Records one failed API attempt; only the message is set at construction, and RetryInterceptor
 * fills the rest before Gson serializes it, using the snake_case names given by SerializedName.
 */
package com.norroro.android.api

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ErrorLog(val message: String) {
    var kicker: String = ""
    @SerializedName("api_domain") var apiDomain: String = ""
    @SerializedName("doh_url") var dohUrl: String = ""
    @SerializedName("kicked_at") var kickedAt: String = ""
    @SerializedName("is_cn") var isCN: Boolean = false
    @SerializedName("service_id") var serviceId: String = ""
    @SerializedName("app_uid") var appUid: String = ""

    /**
     * Return the JSON style string of ErrorLog Object.
     */
    fun toJsonString(): String {
        return Gson().toJson(this)
    }
}
