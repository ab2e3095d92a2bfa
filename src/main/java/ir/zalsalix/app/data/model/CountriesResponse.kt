/*
 * Response listing the countries for one tier, each entry read as a CountryItem.
 */
package ir.zalsalix.app.data.model

import com.google.gson.annotations.SerializedName

data class CountriesResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("tier") val tier: String,
    @SerializedName("countries") val countries: List<CountryItem>
)
