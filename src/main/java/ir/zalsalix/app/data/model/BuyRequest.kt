/*
 * Request body for a purchase, sent as JSON with the snake_case keys named in each SerializedName.
 */
package ir.zalsalix.app.data.model

import com.google.gson.annotations.SerializedName

data class BuyRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("server_tier") val serverTier: String,
    @SerializedName("service") val service: String,
    @SerializedName("country") val country: String
)
