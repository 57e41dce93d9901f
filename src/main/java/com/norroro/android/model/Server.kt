/*
 * Describes one server read by Gson and derives display values from its fields: a flag name, a
 * host, country checks and a drawable picked by city first, then country.
 */
package com.norroro.android.model

import com.google.gson.annotations.SerializedName
import com.norroro.android.R
import java.io.Serializable
import java.util.Locale

data class Server(
    val uid: String,
    val name: String,
    val desc: String,
    val pubkey: String,
    val port: String,
    val ip: String,
    val domain: String,
    val city: String,
    @SerializedName("vpn_type")
    val vpnType: String,
    @SerializedName("public_ip")
    val publicIp: String,
    @SerializedName("country_code")
    val countryCode: String,
    @SerializedName("is_dynamic")
    val isDynamic: Boolean
) : Serializable {

    /**
     * Lowercases the country code into a name, so countryCode US gives flag_us.
     */
    fun getFlagName(): String {
        var cc = "ww"
        if (countryCode != null) {
            cc = countryCode.lowercase()
        }
        return "flag_$cc"
    }

    /**
     * Prefers publicIp, falling back to domain when publicIp is blank or empty.
     */
    val host: String
        get() = if (publicIp.isNullOrBlank()) domain else publicIp

    /**
     * Lowercasing with the default locale makes CN and cn both match.
     */
    val isCN: Boolean
        get() {
            val cc = countryCode.lowercase(Locale.getDefault())
            return "cn" == cc
        }

    val isJP: Boolean
        get() {
            val cc = countryCode.lowercase(Locale.getDefault())
            return "jp" == cc
        }

    val imageId: Int
        get() {
            var city = "image_osaka"
            if (this.city != null) {
                city = this.city.lowercase(Locale.getDefault())
            }
            var cc = "jp"
            if (countryCode != null) {
                cc = countryCode.lowercase(Locale.getDefault())
            }
            // City is checked before country, so city Ishikari gives image_hokkaido whatever the
            // country, city Paris with country US gives image_usa, and anything unmatched gives
            // image_global.
            return when {
                "osaka" == city -> R.drawable.image_osaka
                "tokyo" == city -> R.drawable.image_tokyo
                "ishikari" == city -> R.drawable.image_hokkaido
                "jp" == cc -> R.drawable.image_tokyo
                "us" == cc -> R.drawable.image_usa
                "sg" == cc -> R.drawable.image_singapore
                "hk" == cc -> R.drawable.image_hongkong
                else -> R.drawable.image_global
            }
        }
}
