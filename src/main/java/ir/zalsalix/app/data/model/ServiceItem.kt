package ir.zalsalix.app.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// ─── Services ────────────────────────────────────────────────────────────────
data class ServiceItem(
    @SerializedName("id")           val id: String,
    @SerializedName("name")         val name: String,
    @SerializedName("name_en")      val nameEn: String = "",
    @SerializedName("category")     val category: String = "all",
    @SerializedName("emoji")        val emoji: String,
    @SerializedName("description")  val description: String,
    @SerializedName("popular")      val popular: Boolean = false,
    @SerializedName("cost_usdt")    val costUsdt: Double = 0.035,
    @SerializedName("price_toman")  var priceToman: Long = 29500L
) : Serializable
