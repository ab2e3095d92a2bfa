/*
 * Request body that pairs a user with a SKU and its purchase token.
 */
package ir.zalsalix.app.data.model

import com.google.gson.annotations.SerializedName

data class ChargeRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("sku") val sku: String,
    @SerializedName("purchase_token") val purchaseToken: String
)
