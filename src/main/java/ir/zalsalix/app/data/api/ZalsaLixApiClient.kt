/*
 * Wraps the app's JSON HTTP API. rawCall performs one request and folds the status, the body and
 * any exception into a CallResult. call adds a bearer token on top, first opening a session under
 * a process-wide mutex when prefs holds no token. The endpoint methods build paths or JSON bodies,
 * go through call, map the answer with Gson or JSONObject getters, and copy balance, profile,
 * recovery and pricing fields into the shared PreferencesManager. Pricing is split: syncPricing
 * stores the rate and margins in prefs and the cost matrix in a companion field, and
 * getServicesForTierAndCountry later combines them with the bundled catalogue.
 */
package ir.zalsalix.app.data.api

import android.content.Context
import com.google.gson.Gson
import ir.zalsalix.app.data.local.PreferencesManager
import ir.zalsalix.app.data.model.BuyRequest
import ir.zalsalix.app.data.model.BuyResponse
import ir.zalsalix.app.data.model.CancelResponse
import ir.zalsalix.app.data.model.ChargeRequest
import ir.zalsalix.app.data.model.CountriesResponse
import ir.zalsalix.app.data.model.CountryItem
import ir.zalsalix.app.data.model.ServiceItem
import ir.zalsalix.app.data.model.ServicesResponse
import ir.zalsalix.app.data.model.SmsCheckResponse
import ir.zalsalix.app.data.model.WalletResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Talks to the ZalsaLix server (base URL from the system property `zalsalix.api.url`).
 * Every suspend call runs on Dispatchers.IO and never throws: a failure gives a fallback value.
 */
class ZalsaLixApiClient(private val context: Context) {

    /**
     * The shared store. The token, balance, profile and pricing values written here are read back
     * by later calls and by call's session check.
     */
    val prefs = PreferencesManager(context)

    /** One lock for all instances, so only one session is ever opened at a time. */
    val sessionMutex: Mutex get() = SESSION_MUTEX

    private val gson = Gson()
    /**
     * Read on every access, so setting the system property later redirects the calls that follow;
     * without it the local default applies.
     */
    private val baseUrl: String get() = System.getProperty("zalsalix.api.url", "http://127.0.0.1:8080")

    data class RemoteConfigData(
        val minVersionCode: Int,
        val forceUpdate: Boolean,
        val updateTitle: String,
        val updateMessage: String
    )

    /** Outcome of one HTTP call; json is the answer body when it was JSON. */
    class CallResult(val ok: Boolean, val json: JSONObject?, val errorMessage: String)

    companion object {
        private val SESSION_MUTEX = Mutex()
        private const val NETWORK_ERROR = "ارتباط با سرور برقرار نشد. لطفاً اتصال اینترنت را بررسی کنید."

        /** Pricing matrix from the last sync: "tier:countryId:serviceId" -> cost in USDT. */
        @Volatile
        private var matrix: Map<String, Double> = emptyMap()
    }

    /** One HTTP call. A network failure or a refusal gives ok = false with a message. */
    suspend fun rawCall(method: String, path: String, body: JSONObject?, token: String?): CallResult =
        withContext(Dispatchers.IO) {
            // Every exception inside, such as a malformed URL, a timeout or an I/O error, becomes
            // a failed result with the network message, so callers never see a throw.
            try {
                val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
                conn.requestMethod = method
                // Timeouts are in milliseconds: 15 s to connect and 20 s between reads.
                conn.connectTimeout = 15_000
                conn.readTimeout = 20_000
                conn.setRequestProperty("Accept", "application/json")
                // A null or empty token sends no Authorization header; call uses this to open a
                // session.
                if (!token.isNullOrEmpty()) conn.setRequestProperty("Authorization", "Bearer $token")
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                }
                val code = conn.responseCode
                // HttpURLConnection throws from inputStream for codes of 400 and above, so the
                // error stream is read instead; that stream may be null, which yields empty text.
                val stream = if (code < 400) conn.inputStream else conn.errorStream
                val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
                conn.disconnect()
                val json = try { JSONObject(text) } catch (e: Exception) { null }
                // Success needs a 2xx code, a JSON body, and no success:false in it; a missing
                // flag counts as true. For example, 200 with {"success":false,"error":"E"} gives
                // ok false with message E, and 502 with an HTML body gives json null and the
                // fallback server-error text with 502.
                val ok = code in 200..299 && json != null && json.optBoolean("success", true)
                val error = if (ok) "" else json?.optString("error").orEmpty().ifEmpty { "خطای سرور ($code)" }
                CallResult(ok, json, error)
            } catch (e: Exception) {
                CallResult(false, null, NETWORK_ERROR)
            }
        }

    /** Stores the profile fields of a session, profile or restore answer. */
    fun applyProfile(json: JSONObject) {
        // A blank or missing user_id or recovery_code leaves the stored value as it is, and
        // balance is written only when the key exists. A missing first_purchase_discount resets
        // eligibility to false.
        json.optString("user_id").takeIf { it.isNotEmpty() }?.let { prefs.serverUserId = it }
        if (json.has("balance")) prefs.localBalance = json.optLong("balance")
        prefs.firstPurchaseDiscountEligible = json.optBoolean("first_purchase_discount", false)
        json.optString("recovery_code").takeIf { it.isNotEmpty() }?.let { prefs.recoveryCode = it }
    }

    /** An authenticated call; opens the session first when there is no token yet. */
    private suspend fun call(method: String, path: String, body: JSONObject? = null): CallResult {
        // The check and the session opening run inside the lock. When two calls start without a
        // token, the second waits, then sees the token the first one stored and skips opening its
        // own session.
        sessionMutex.withLock {
            if (prefs.authToken.isEmpty()) {
                // The local balance is sent as legacy_balance only until one session has
                // succeeded; after that 0 is sent.
                val legacy = if (prefs.legacyMigrated) 0L else prefs.localBalance
                val req = JSONObject().put("legacy_user_id", prefs.userId).put("legacy_balance", legacy)
                val r = rawCall("POST", "/api/v2/session", req, null)
                val token = r.json?.optString("token").orEmpty()
                // Returning from inside withLock releases the mutex. A failed open leaves the
                // token empty, so the next call tries again.
                if (!r.ok || token.isEmpty()) return CallResult(false, null, r.errorMessage.ifEmpty { NETWORK_ERROR })
                // The token and the migrated flag are stored before applyProfile. r.json is
                // non-null here, because an ok result always carries JSON.
                prefs.authToken = token
                prefs.legacyMigrated = true
                applyProfile(r.json!!)
            }
        }
        // The real request runs outside the lock, so once a token exists, calls proceed in
        // parallel.
        return rawCall(method, path, body, prefs.authToken)
    }

    /**
     * A null body and a Gson mismatch both give null, so callers cannot tell a missing body from a
     * malformed one.
     */
    private fun <T> parse(r: CallResult, cls: Class<T>): T? =
        try { r.json?.let { gson.fromJson(it.toString(), cls) } } catch (e: Exception) { null }

    /**
     * Form encoding, so a space becomes + rather than %20.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /** Stores the new_wallet_balance of a buy, cancel or charge answer. */
    private fun storeBalance(r: CallResult) {
        // Only successful answers update the balance. A refused answer that still reports a wallet
        // figure leaves the stored balance unchanged.
        if (r.ok && r.json?.has("new_wallet_balance") == true) prefs.localBalance = r.json.optLong("new_wallet_balance")
    }

    suspend fun fetchRemoteConfig(): RemoteConfigData {
        // Any failure yields a config that demands nothing: min version 0 and force_update false.
        val j = call("GET", "/api/v2/config").takeIf { it.ok }?.json ?: return RemoteConfigData(0, false, "", "")
        return RemoteConfigData(
            j.optInt("min_version_code"), j.optBoolean("force_update"),
            j.optString("update_title"), j.optString("update_message")
        )
    }

    /** Stores rate, margin, overrides and version in prefs and keeps the matrix in memory. */
    suspend fun syncPricing() {
        val j = call("GET", "/api/v2/pricing").takeIf { it.ok }?.json ?: return
        try {
            // The matrix is parsed before any pref is written. A malformed matrix throws here,
            // leaving both the old matrix and every stored pricing value unchanged. A missing
            // matrix object is parsed as {}.
            matrix = gson.fromJson(j.optJSONObject("matrix")?.toString() ?: "{}", PricingMatrixType().type)
            // A missing rate or margin keeps the stored value. Missing overrides reset to {}, and
            // a missing version stores an empty string.
            prefs.usdtRateToman = j.optLong("usdt_rate", prefs.usdtRateToman)
            prefs.profitMarginToman = j.optLong("profit_margin", prefs.profitMarginToman)
            prefs.profitMarginOverrides = j.optJSONObject("margin_overrides")?.toString() ?: "{}"
            prefs.priceMatrixVersion = j.optString("version")
        } catch (e: Exception) {
        }
    }

    /** The bundled catalogue, priced from the stored rate, margin and matrix. */
    fun getServicesForTierAndCountry(tier: String, countryId: String): List<ServiceItem> = try {
        // The catalogue is read from assets on every call. Any read or parse error gives an empty
        // list, not a throw.
        val text = context.assets.open("services.json").use { it.readBytes().toString(Charsets.UTF_8) }
        val rate = prefs.usdtRateToman
        val margin = prefs.profitMarginFor(countryId)
        val prices = matrix
        gson.fromJson(text, ServicesResponse::class.java).services.map {
            // A matrix cost for the tier, country and service wins over the item's own costUsdt.
            // The cost times the rate is rounded to whole Toman before the margin is added: cost
            // 0.5, rate 60,000 and margin 5,000 give round(30,000.0) + 5,000 = 35,000. Until
            // syncPricing succeeds in this process, the matrix is empty and every item uses its
            // own cost.
            it.copy(priceToman = Math.round((prices["$tier:$countryId:${it.id}"] ?: it.costUsdt) * rate) + margin)
        }
    } catch (e: Exception) {
        emptyList()
    }

    suspend fun getCountries(tier: String): List<CountryItem> {
        val r = call("GET", "/api/v2/countries?tier=${enc(tier)}")
        // A null from parse is turned into an exception by !! and caught, so a failed call and an
        // unreadable body both yield an empty list.
        return try { parse(r, CountriesResponse::class.java)!!.countries.toList() } catch (e: Exception) { emptyList() }
    }

    /** The live price in Toman, or null when the server can't give one. */
    suspend fun getQuote(tier: String, service: String, country: String): Long? {
        val r = call("GET", "/api/v2/quote?tier=${enc(tier)}&service=${enc(service)}&country=${enc(country)}")
        // An ok answer without price_toman also gives null, so null means only that no usable
        // quote came back.
        return if (r.ok && r.json?.has("price_toman") == true) r.json.optLong("price_toman") else null
    }

    suspend fun buyNumber(tier: String, service: String, country: String, price: Long): BuyResponse {
        // The Gson-serialized request fields are sent with expected_price added as an extra
        // top-level field.
        val body = JSONObject(gson.toJson(BuyRequest(prefs.serverUserId, tier, service, country)))
            .put("expected_price", price)
        val r = call("POST", "/api/v2/orders", body)
        storeBalance(r)
        val res = parse(r, BuyResponse::class.java)
        // On failure, a parsed body is kept but forced to success false with the call's message;
        // without a body, a bare failure object is built. checkSms and cancelOrder follow the same
        // pattern.
        return if (r.ok && res != null) res
        else res?.copy(success = false, error = r.errorMessage) ?: BuyResponse(false, error = r.errorMessage)
    }

    suspend fun checkSms(orderId: String): SmsCheckResponse {
        val r = call("GET", "/api/v2/orders/${enc(orderId)}/sms")
        val res = parse(r, SmsCheckResponse::class.java)
        return if (r.ok && res != null) res
        else res?.copy(success = false, error = r.errorMessage) ?: SmsCheckResponse(false, error = r.errorMessage)
    }

    suspend fun cancelOrder(orderId: String): CancelResponse {
        val r = call("POST", "/api/v2/orders/${enc(orderId)}/cancel")
        storeBalance(r)
        val res = parse(r, CancelResponse::class.java)
        return if (r.ok && res != null) res
        else res?.copy(success = false, error = r.errorMessage) ?: CancelResponse(false, error = r.errorMessage)
    }

    /** The server's balance (also stored), or the stored one when the server can't be reached. */
    suspend fun getWalletBalance(): Long {
        val r = call("GET", "/api/v2/wallet")
        if (r.ok) parse(r, WalletResponse::class.java)?.let { prefs.localBalance = it.walletBalance }
        return prefs.localBalance
    }

    suspend fun refreshProfile() {
        val r = call("GET", "/api/v2/profile")
        if (r.ok) r.json?.let { applyProfile(it) }
    }

    /** (true, code) with the code stored, or (false, message). */
    suspend fun createRecoveryCode(): Pair<Boolean, String> {
        val r = call("POST", "/api/v2/recovery/create")
        val code = r.json?.optString("code").orEmpty()
        // An ok answer without a code still fails. In that case the call's message is empty, so
        // the fixed fallback text is returned.
        if (!r.ok || code.isEmpty()) return false to r.errorMessage.ifEmpty { "ساخت کد بازیابی ممکن نشد." }
        prefs.recoveryCode = code
        return true to code
    }

    /** Credits a store purchase on the server: (ok, message). */
    suspend fun chargeWallet(sku: String, token: String): Pair<Boolean, String> {
        val r = call("POST", "/api/v2/wallet/charge", JSONObject(gson.toJson(ChargeRequest(prefs.serverUserId, sku, token))))
        storeBalance(r)
        // storeBalance runs before this check, but it writes only on success.
        if (!r.ok) return false to r.errorMessage
        // A successful answer without a message gets a fixed success text.
        return true to r.json?.optString("message").orEmpty().ifEmpty { "کیف پول شما با موفقیت شارژ شد." }
    }

    fun cleanOrderId(raw: Any?): String = prefs.cleanOrderId(raw)
}
