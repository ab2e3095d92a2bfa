package ir.zalsalix.app.data.local

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ir.zalsalix.app.data.model.OrderHistoryItem
import org.json.JSONObject
import java.util.UUID

/**
 * PreferencesManager encapsulates SharedPreferences access for ZalsaLix.
 *
 * Stores user wallet balance, preferences, and keys, and serializes the
 * order history as JSON.
 */
class PreferencesManager(context: Context) {

    /**
     * All values live in one private preferences file. Every setter uses apply(), which updates
     * memory at once and writes to disk asynchronously.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("zalsalix_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * These strings are the stored keys. Renaming one orphans any value already saved under the
     * old name.
     */
    companion object {
        private const val KEY_USER_ID = "key_user_id"
        private const val KEY_USDT_RATE = "key_usdt_rate"
        private const val KEY_PROFIT_MARGIN = "key_profit_margin"
        private const val KEY_MARGIN_OVERRIDES = "key_margin_overrides"
        private const val KEY_PRICE_MATRIX_VERSION = "key_price_matrix_version"
        private const val KEY_NOTIF_ENABLED = "key_notif_enabled"
        private const val KEY_VIBRATION_ENABLED = "key_vibration_enabled"
        private const val KEY_SOUND_ENABLED = "key_sound_enabled"
        private const val KEY_LOCAL_BALANCE = "key_local_balance"
        private const val KEY_ORDERS_JSON = "key_orders_json"

        /** Adivery App ID. */
        const val ADIVERY_APP_ID = "ADIVERY_APP_ID_PLACEHOLDER"

        /** Adivery banner placement ID. */
        const val ADIVERY_BANNER_PLACEMENT_ID = "ADIVERY_BANNER_PLACEMENT_ID_PLACEHOLDER"

        private const val KEY_LAST_APP_OPEN_TIME = "key_last_app_open_time"
        private const val KEY_NOTIFICATION_LAST_SENT_TIME = "key_notification_last_sent_time"

        /** Default USDT rate (Toman) when no rate has been stored. */
        const val DEFAULT_USDT_RATE = 360_000L

        /** Default profit margin (Toman). */
        const val DEFAULT_PROFIT_MARGIN = 52_025L

        /**
         * Default per-country margin overrides: an empty JSON object, so every
         * country falls back to [profitMarginToman].
         */
        const val DEFAULT_MARGIN_OVERRIDES = "{}"

        // ── Server identity + saved state ───────────────────────────────────────
        private const val KEY_SERVER_USER_ID = "key_server_user_id"
        private const val KEY_AUTH_TOKEN = "key_auth_token"
        private const val KEY_LEGACY_MIGRATED = "key_legacy_migrated"
        private const val KEY_SRV_FIRST_DISCOUNT = "key_srv_first_discount"
        private const val KEY_RECOVERY_CODE = "key_recovery_code"
        private const val KEY_RECOVERY_PROMPTED = "key_recovery_prompted"
        private const val KEY_BAZAAR_SAVED_CODE = "key_bazaar_saved_code"
        private const val KEY_BAZAAR_DECLINED_CODE = "key_bazaar_declined_code"

        // ── Rating prompt state ─────────────────────────────────────────────────
        private const val KEY_RATE_STATE = "key_rate_state"
        private const val KEY_RATE_NEXT_ASK = "key_rate_next_ask"
        private const val KEY_RATE_PENDING = "key_rate_pending"
        private const val KEY_RATE_LAST_ORDER = "key_rate_last_order"
    }

    // ── Adivery AdSDK ────────────────────────────────────────────────────────

    /** Adivery App ID. */
    val adiveryAppId: String get() = ADIVERY_APP_ID

    /** Adivery placement ID for the banner. */
    val adiveryBannerPlacementId: String get() = ADIVERY_BANNER_PLACEMENT_ID

    /**
     * Epoch milliseconds; 0 means never recorded.
     */
    var lastAppOpenTime: Long
        get() = prefs.getLong(KEY_LAST_APP_OPEN_TIME, 0L)
        set(value) = prefs.edit().putLong(KEY_LAST_APP_OPEN_TIME, value).apply()

    /**
     * Epoch milliseconds; 0 means never sent.
     */
    var notificationLastSentTime: Long
        get() = prefs.getLong(KEY_NOTIFICATION_LAST_SENT_TIME, 0L)
        set(value) = prefs.edit().putLong(KEY_NOTIFICATION_LAST_SENT_TIME, value).apply()

    fun recordAppOpen() {
        lastAppOpenTime = System.currentTimeMillis()
    }

    fun recordNotificationSent() {
        notificationLastSentTime = System.currentTimeMillis()
    }

    // ── User ID (auto-generated once) ─────────────────────────────────────

    /**
     * A stable random user ID, generated and stored on first access.
     */
    var userId: String
        get() {
            // On first read, generates "usr_" plus the first 8 hex characters of a random UUID,
            // e.g. "usr_3f2a9c1b", and stores it. Later reads return the stored value.
            return prefs.getString(KEY_USER_ID, null)
                ?: "usr_${UUID.randomUUID().toString().substring(0, 8)}".also {
                    prefs.edit().putString(KEY_USER_ID, it).apply()
                }
        }
        set(value) = prefs.edit().putString(KEY_USER_ID, value).apply()

    /**
     * Falls back to DEFAULT_USDT_RATE until a rate has been stored.
     */
    var usdtRateToman: Long
        get() = prefs.getLong(KEY_USDT_RATE, DEFAULT_USDT_RATE)
        set(value) = prefs.edit().putLong(KEY_USDT_RATE, value).apply()

    var profitMarginToman: Long
        get() = prefs.getLong(KEY_PROFIT_MARGIN, DEFAULT_PROFIT_MARGIN)
        set(value) = prefs.edit().putLong(KEY_PROFIT_MARGIN, value).apply()

    /**
     * JSON object mapping a country to a flat Toman margin.
     * An entry overrides [profitMarginToman] for that country; missing entries
     * fall back to the global [profitMarginToman].
     */
    var profitMarginOverrides: String
        get() = prefs.getString(KEY_MARGIN_OVERRIDES, DEFAULT_MARGIN_OVERRIDES) ?: DEFAULT_MARGIN_OVERRIDES
        set(value) = prefs.edit().putString(KEY_MARGIN_OVERRIDES, value).apply()

    /**
     * Effective profit margin for a country: its override if present, else the
     * global margin.
     */
    fun profitMarginFor(country: String): Long {
        // Example: with overrides {"DE":60000}, "DE" gives 60000 and "FR" gives profitMarginToman.
        // Malformed JSON, or a value getLong cannot convert, also falls back to profitMarginToman.
        return try {
            val json = JSONObject(profitMarginOverrides)
            if (json.has(country)) json.getLong(country) else profitMarginToman
        } catch (e: Exception) {
            profitMarginToman
        }
    }

    /**
     * Version string of the last price matrix applied.
     * Empty string means no matrix has been applied yet.
     */
    var priceMatrixVersion: String
        get() = prefs.getString(KEY_PRICE_MATRIX_VERSION, "") ?: ""
        set(value) = prefs.edit().putString(KEY_PRICE_MATRIX_VERSION, value).apply()

    // ── Notification Preferences ──────────────────────────────────────────

    var isNotificationEnabled: Boolean
        get() = prefs.getBoolean(KEY_NOTIF_ENABLED, true)
        set(value) = prefs.edit().putBoolean(KEY_NOTIF_ENABLED, value).apply()

    var isVibrationEnabled: Boolean
        get() = prefs.getBoolean(KEY_VIBRATION_ENABLED, true)
        set(value) = prefs.edit().putBoolean(KEY_VIBRATION_ENABLED, value).apply()

    var isSoundEnabled: Boolean
        get() = prefs.getBoolean(KEY_SOUND_ENABLED, true)
        set(value) = prefs.edit().putBoolean(KEY_SOUND_ENABLED, value).apply()

    // ── Server-synced account state ────────────────────────────────────────

    /** Locally-cached balance. */
    var localBalance: Long
        get() = prefs.getLong(KEY_LOCAL_BALANCE, 0L)
        set(value) = prefs.edit().putLong(KEY_LOCAL_BALANCE, value).apply()

    /** Session token. Empty when unauthenticated. */
    var authToken: String
        get() = prefs.getString(KEY_AUTH_TOKEN, "") ?: ""
        set(value) = prefs.edit().putString(KEY_AUTH_TOKEN, value).apply()

    /** Server-assigned account id. */
    var serverUserId: String
        get() = prefs.getString(KEY_SERVER_USER_ID, "") ?: ""
        set(value) = prefs.edit().putString(KEY_SERVER_USER_ID, value).apply()

    /** True once the legacy account state has been migrated. */
    var legacyMigrated: Boolean
        get() = prefs.getBoolean(KEY_LEGACY_MIGRATED, false)
        set(value) = prefs.edit().putBoolean(KEY_LEGACY_MIGRATED, value).apply()

    /** Cached server flag: is this user still eligible for the first-purchase discount? */
    var firstPurchaseDiscountEligible: Boolean
        get() = prefs.getBoolean(KEY_SRV_FIRST_DISCOUNT, false)
        set(value) = prefs.edit().putBoolean(KEY_SRV_FIRST_DISCOUNT, value).apply()

    /** The user's saved recovery code. */
    var recoveryCode: String
        get() = prefs.getString(KEY_RECOVERY_CODE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_RECOVERY_CODE, value).apply()

    /** True once the user has seen/acknowledged the recovery-code prompt. */
    var recoveryPrompted: Boolean
        get() = prefs.getBoolean(KEY_RECOVERY_PROMPTED, false)
        set(value) = prefs.edit().putBoolean(KEY_RECOVERY_PROMPTED, value).apply()

    /** Bazaar nudge: the recovery code that was saved. */
    var bazaarSavedCode: String
        get() = prefs.getString(KEY_BAZAAR_SAVED_CODE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_BAZAAR_SAVED_CODE, value).apply()

    /** Bazaar nudge: the recovery code the user declined. */
    var bazaarDeclinedCode: String
        get() = prefs.getString(KEY_BAZAAR_DECLINED_CODE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_BAZAAR_DECLINED_CODE, value).apply()

    // ── Rating prompt state ────────────────────────────────────────────────

    /**
     * Position in the rating prompt cycle.
     */
    var rateState: Int
        get() = prefs.getInt(KEY_RATE_STATE, 0)
        set(value) = prefs.edit().putInt(KEY_RATE_STATE, value).apply()

    /** Epoch ms before which no rating prompt may be asked. */
    var rateNextAskTime: Long
        get() = prefs.getLong(KEY_RATE_NEXT_ASK, 0L)
        set(value) = prefs.edit().putLong(KEY_RATE_NEXT_ASK, value).apply()

    /** A rating prompt is pending. */
    var ratePending: Boolean
        get() = prefs.getBoolean(KEY_RATE_PENDING, false)
        set(value) = prefs.edit().putBoolean(KEY_RATE_PENDING, value).apply()

    /** Order id attached to the pending rating prompt. */
    var rateLastOrderId: String
        get() = prefs.getString(KEY_RATE_LAST_ORDER, "") ?: ""
        set(value) = prefs.edit().putString(KEY_RATE_LAST_ORDER, value).apply()

    /**
     * Persist an [OrderHistoryItem] to local storage as a JSON array.
     * New orders are prepended to the list.
     */
    fun saveOrder(order: OrderHistoryItem) {
        // Normalize an orderId written in scientific or decimal notation before saving
        val cleanOrder = order.copy(orderId = cleanOrderId(order.orderId))

        // Each save re-reads and rewrites the whole JSON array, not a single entry.
        val currentOrders = getOrders().toMutableList()
        // Check if order already exists by ID, and replace it, or add to beginning
        val existingIdx = currentOrders.indexOfFirst { it.orderId == cleanOrder.orderId }
        // An existing id keeps its position in the list; only new ids are added at the front.
        if (existingIdx >= 0) {
            currentOrders[existingIdx] = cleanOrder
        } else {
            currentOrders.add(0, cleanOrder) // prepend (newest first)
        }
        // The ids were normalized by getOrders and cleanOrderId, so the stored array always holds
        // cleaned ids.
        val jsonString = gson.toJson(currentOrders)
        prefs.edit().putString(KEY_ORDERS_JSON, jsonString).apply()
    }

    /**
     * Retrieve all local order history items. Safe-parses using Gson; if parsing
     * fails (e.g. corrupted data), returns an empty list.
     */
    fun getOrders(): List<OrderHistoryItem> {
        // Nothing has been saved yet.
        val jsonString = prefs.getString(KEY_ORDERS_JSON, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<OrderHistoryItem>>() {}.type
            // Gson returns null for empty or "null" JSON text; this is treated as an empty list.
            val orders: List<OrderHistoryItem>? = gson.fromJson(jsonString, type)

            // Normalize every stored orderId (older data may hold E notation)
            (orders ?: emptyList()).map { order ->
                order.copy(orderId = cleanOrderId(order.orderId))
            }
        } catch (e: Exception) {
            // After a parse failure the next saveOrder stores a list containing only the new
            // order, replacing the unreadable data.
            emptyList() // Safely fall back on parsing errors
        }
    }

    /**
     * Universal helper to clean and convert any Gson or String representations
     * of order IDs from Scientific Notation (E) to pure readable numbers.
     */
    fun cleanOrderId(raw: Any?): String {
        // Null and blank input both produce an empty id.
        if (raw == null) return ""
        val str = raw.toString().trim()
        if (str.isEmpty()) return ""

        // If it contains Scientific Notation (E) or Decimal Point (.)
        if (str.contains("E", ignoreCase = true) || str.contains(".")) {
            // Example: "1.234567E9" -> "1234567000" and "42.9" -> "42". toLong truncates toward
            // zero and clamps to the Long range. Digits beyond about 2^53 are lost to double
            // precision.
            val db = str.toDoubleOrNull()
            // Text that fails to parse, such as "ORD-E12", or that overflows to infinity, such as
            // "1e400", is returned unchanged after trimming.
            if (db != null && !db.isInfinite() && !db.isNaN()) {
                return db.toLong().toString() // Truncates the fractional part
            }
        }
        return str
    }
}
