/*
 * Notice is a notice record read from JSON by Gson, which maps the snake_case keys through
 * SerializedName, and it is Serializable so it can be passed whole. Its computed properties choose
 * the text to render and report whether an expiry is set, and normalized() swaps null strings for
 * empty ones. That matters because Gson fills fields by reflection, so a String declared non-null
 * can still be null.
 */
package com.norroro.android.shared.model

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class Notice(
    val uid: String = "",
    val category: String = "",
    val title: String = "",
    val desc: String = "",
    val content: String = "",
    @SerializedName("content_html") val contentHtml: String = "",
    val link: String = "",
    @SerializedName("featured_image") val featuredImage: String = "",
    @SerializedName("release_date") val releaseDate: String = "",
    @SerializedName("expired_at") val expiredAt: String = "",
    @SerializedName("is_hot") val isHot: Boolean = false,
    val audience: String = "authenticated",
    val cachedAt: Long = 0,
    val historyAt: Long = 0
) : Serializable {
    /**
     * The first non-blank of three fields wins, and text of only spaces counts as blank. For
     * example, contentHtml "" and content "  " fall through to title.
     */
    val displayHtml: String
        get() = contentHtml.ifBlank { content }.ifBlank { title }

    val hasExpiration: Boolean
        get() = expiredAt.isNotBlank()

    fun isValid(): Boolean = uid.isNotBlank()

    /**
     * Any non-blank expiredAt passes; the date is never parsed or compared with the current time.
     */
    fun isAcceptable(): Boolean = isValid() && hasExpiration

    /**
     * A blank or missing audience becomes "authenticated", the same as the constructor default.
     */
    fun normalized(): Notice = copy(
        uid = uid.orEmpty(),
        category = category.orEmpty(),
        title = title.orEmpty(),
        desc = desc.orEmpty(),
        content = content.orEmpty(),
        contentHtml = contentHtml.orEmpty(),
        link = link.orEmpty(),
        featuredImage = featuredImage.orEmpty(),
        releaseDate = releaseDate.orEmpty(),
        expiredAt = expiredAt.orEmpty(),
        audience = audience.orEmpty().ifBlank { "authenticated" }
    )
}
