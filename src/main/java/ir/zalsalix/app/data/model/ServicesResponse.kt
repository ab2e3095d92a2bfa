/*
 * Gson fills this from a JSON reply holding a success flag and a list of service items.
 */
package ir.zalsalix.app.data.model

import com.google.gson.annotations.SerializedName

data class ServicesResponse(
    @SerializedName("success")  val success: Boolean,
    @SerializedName("services") val services: List<ServiceItem>
)
