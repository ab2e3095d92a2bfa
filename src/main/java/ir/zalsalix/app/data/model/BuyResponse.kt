/*
 * Result of a purchase call, read from snake_case JSON; success is required and every other field
 * is nullable or has a default, so a reply may leave them out.
 */
package ir.zalsalix.app.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable, so a whole instance can be put into an Intent or Bundle extra.
 */
data class BuyResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("server_tier") val serverTier: String? = null,
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("phone_number") val phoneNumber: String? = null,
    @SerializedName("service") val service: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("price_toman") val priceToman: Long? = null,
    @SerializedName("timeout_seconds") val timeoutSeconds: Int = 900,
    @SerializedName("new_wallet_balance") val newWalletBalance: Long? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("detail") val detail: String? = null
) : Serializable
