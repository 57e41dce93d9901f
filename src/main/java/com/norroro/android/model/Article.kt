/*
 * Holds one article read by Gson, which maps snake_case JSON keys through SerializedName;
 * Serializable lets it be passed whole.
 */
package com.norroro.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Article(
    val uid: String,
    val category: String,
    val title: String,
    val desc: String,
    val content: String,
    val link: String,
    @SerializedName("featured_image")
    val featuredImage: String,
    @SerializedName("release_date")
    val releaseDate: String,
    @SerializedName("is_hot")
    val isHot: Boolean
) : Serializable {

    /**
     * Blank content falls back to the title.
     */
    fun getHtmlContent() = if (content.isNullOrBlank()) title else content
}
