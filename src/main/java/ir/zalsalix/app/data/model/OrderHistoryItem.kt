package ir.zalsalix.app.data.model

import java.io.Serializable

// ─── Order History ───────────────────────────────────────────────────────────
data class OrderHistoryItem(
    val orderId:      String,
    val serverTier:   String,
    val service:      String,
    val country:      String,
    val phoneNumber:  String,
    val status:       String,
    val smsCode:      String?,
    val priceToman:   Long,
    val createdAt:    Long
) : Serializable
