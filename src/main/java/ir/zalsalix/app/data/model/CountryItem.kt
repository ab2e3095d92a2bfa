/*
 * One country entry as sent in the JSON, Serializable so a whole entry can travel in an Intent or
 * Bundle extra.
 */
package ir.zalsalix.app.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CountryItem(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("code") val code: String,
    @SerializedName("dial") val dial: String,
    @SerializedName("flag") val flag: String
) : Serializable
