/*
 * Models one server entry parsed by Gson, where SerializedName maps snake_case JSON keys, and is
 * Serializable so it can be passed whole. It derives display values from its fields: a flag
 * drawable from the country code, an area image from the city or else the country, and a host from
 * the public IP or domain.
 */
package com.norroro.android.shared.model

import com.goodsrv.android.norroro.R
import com.google.gson.annotations.SerializedName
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
    @SerializedName("vpn_type") val vpnType: String,
    @SerializedName("public_ip") val publicIp: String,
    @SerializedName("country_code") val countryCode: String,
    @SerializedName("is_dynamic") val isDynamic: Boolean
) : Serializable {

    /**
     * Getter with no backing field, recomputed on each access. Codes are lowercased first, so "US"
     * and "us" both give flag_us. Any unlisted or blank code gives flag_unknown.
     */
    val flagDrawableId: Int get() = when (countryCode.lowercase()) {
        "us" -> R.drawable.flag_us
        "sg" -> R.drawable.flag_sg
        "ca" -> R.drawable.flag_ca
        "fr" -> R.drawable.flag_fr
        "it" -> R.drawable.flag_it
        "jp" -> R.drawable.flag_jp
        "gb" -> R.drawable.flag_gb
        "de" -> R.drawable.flag_de
        "kr" -> R.drawable.flag_kr
        "hk" -> R.drawable.flag_hk
        "au" -> R.drawable.flag_au
        "cn" -> R.drawable.flag_cn
        "vn" -> R.drawable.flag_vn
        "tw" -> R.drawable.flag_tw
        "mo" -> R.drawable.flag_mo
        "se" -> R.drawable.flag_se
        "th" -> R.drawable.flag_th
        "il" -> R.drawable.flag_il
        "ru" -> R.drawable.flag_ru
        "vg" -> R.drawable.flag_vg
        "nz" -> R.drawable.flag_nz
        "eu" -> R.drawable.flag_eu
        else -> R.drawable.flag_unknown
    }

    // Falls back to the domain when no public IP is set
    fun getHost(): String = publicIp.ifBlank { domain }

    /**
     * City checks come before country checks. A "jp" server in "osaka" gets area_osaka, and other
     * jp cities get area_tokyo.
     */
    fun getImageId(): Int {
        // These locals shadow the properties and lowercase with the default locale, unlike
        // flagDrawableId.
        val city = city.lowercase(Locale.getDefault())
        val countryCode = countryCode.lowercase(Locale.getDefault())
        return when {
            "osaka" == city -> R.drawable.area_osaka
            "tokyo" == city -> R.drawable.area_tokyo
            "ishikari" == city -> R.drawable.area_hokkaido
            "jp" == countryCode -> R.drawable.area_tokyo
            "us" == countryCode -> R.drawable.area_usa
            "sg" == countryCode -> R.drawable.area_singapore
            "hk" == countryCode -> R.drawable.area_hongkong
            else -> R.drawable.area_global
        }
    }
}
