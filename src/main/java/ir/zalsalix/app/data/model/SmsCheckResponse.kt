package ir.zalsalix.app.data.model

import com.google.gson.annotations.SerializedName

// ─── SMS Check ───────────────────────────────────────────────────────────────
data class SmsCheckResponse(
    @SerializedName("success")           val success: Boolean,
    @SerializedName("order_id")          val orderId: String? = null,
    @SerializedName("phone_number")      val phoneNumber: String? = null,
    @SerializedName("status")            val status: String? = null,
    @SerializedName("has_sms")           val hasSms: Boolean = false,
    @SerializedName("code")              val code: String? = null,
    @SerializedName("sms_text")          val smsText: String? = null,
    @SerializedName("error")             val error: String? = null,
    @SerializedName("age_seconds")       val ageSeconds: Int = -1,
    @SerializedName("cancel_wait_seconds") val cancelWaitSeconds: Int = 0
)
