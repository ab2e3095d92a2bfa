/*
 * Carries the generic type Map<String, Double> for Gson deserialization.
 */
package ir.zalsalix.app.data.api

import com.google.gson.reflect.TypeToken

internal class PricingMatrixType : TypeToken<Map<String, Double>>()
