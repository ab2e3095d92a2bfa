package ir.zalsalix.app.data.model

import com.google.gson.annotations.SerializedName

// ─── Wallet ──────────────────────────────────────────────────────────────────
data class WalletResponse(
    @SerializedName("success")        val success: Boolean,
    @SerializedName("user_id")        val userId: String,
    @SerializedName("wallet_balance") val walletBalance: Long
)
