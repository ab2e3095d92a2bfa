/*
 * Result of a cancel call: a required success flag, plus an optional message, new wallet balance
 * and error.
 */
package ir.zalsalix.app.data.model

import com.google.gson.annotations.SerializedName

data class CancelResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("new_wallet_balance") val newWalletBalance: Long? = null,
    @SerializedName("error") val error: String? = null
)
