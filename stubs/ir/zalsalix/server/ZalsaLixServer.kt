// Stands in for the app's own backend (accounts, wallet, orders, recovery codes, pricing), which can't
// be had here: a small in-memory HTTP server on 127.0.0.1 that follows /work/shared/API.md.
package ir.zalsalix.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import ir.cafebazaar.poolakey.StoreLedger
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ZalsaLixServer(private val cancelWaitSeconds: Int = 120) {

    // ── Pricing and config, changeable like an operator would ──────────────
    @Volatile var usdtRate = 400_000L
    @Volatile var profitMargin = 50_000L
    val marginOverrides: MutableMap<String, Long> = ConcurrentHashMap(mapOf("usa" to 90_000L))
    val matrix: MutableMap<String, Double> = ConcurrentHashMap(mapOf(
        "server_eco:england:telegram" to 0.05, "server_fast:england:telegram" to 0.09,
        "server_fast:england:whatsapp" to 0.11, "server_vip:usa:whatsapp" to 0.25, "server_vip:usa:openai" to 0.3
    ))
    @Volatile var version = "1"
    @Volatile var minVersionCode = 0
    @Volatile var forceUpdate = false
    @Volatile var updateTitle = ""
    @Volatile var updateMessage = ""

    private class Account(val id: String, var balance: Long) {
        var firstDiscount = true
        var recovery = ""
    }

    private class Order(
        val id: String, val acc: Account, val tier: String, val service: String, val country: String,
        val phone: String, val price: Long, val created: Long
    ) {
        var status = "PENDING"
        var smsText: String? = null
        var code: String? = null
    }

    private val gson = Gson()
    private val random = SecureRandom()
    private val accounts = HashMap<String, Account>()      // token -> account
    private val byLegacy = HashMap<String, Account>()      // legacy_user_id -> account
    private val orders = HashMap<String, Order>()
    private val creditedTokens = HashSet<String>()
    private var nextOrderId = 700_001L
    private var nextUserId = 10_001
    private var server: HttpServer? = null

    private fun country(id: String, name: String, code: String, dial: String, flag: String) =
        mapOf("id" to id, "name" to name, "code" to code, "dial" to dial, "flag" to flag)

    private val england = country("england", "انگلستان", "GB", "+44", "🇬🇧")
    private val countries = mapOf(
        "server_eco" to listOf(england, country("russia", "روسیه", "RU", "+7", "🇷🇺"),
            country("indonesia", "اندونزی", "ID", "+62", "🇮🇩")),
        "server_fast" to listOf(england, country("germany", "آلمان", "DE", "+49", "🇩🇪"),
            country("netherlands", "هلند", "NL", "+31", "🇳🇱")),
        "server_vip" to listOf(country("usa", "آمریکا (سیم‌کارت حقیقی)", "US", "+1", "🇺🇸"))
    )
    private val packs = mapOf("wallet_50k" to 50_000L, "wallet_100k" to 100_000L, "wallet_200k" to 200_000L)

    /** Catalogue costs (service id -> cost_usdt) from the app's bundled asset. */
    private val catalogue: Map<String, Double> by lazy {
        val root = JsonParser.parseString(File("src/main/assets/services.json").readText()).asJsonObject
        root.getAsJsonArray("services").associate { val o = it.asJsonObject; o["id"].asString to o["cost_usdt"].asDouble }
    }

    /** Starts on an ephemeral port and returns the base URL. */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val (status, answer) = try {
            val text = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val token = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").trim()
            synchronized(this) { route(ex.requestMethod, ex.requestURI.path, query, body, token) }
        } catch (e: Exception) {
            fail(400, "درخواست نامعتبر است.")
        }
        val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun fail(status: Int, error: String, vararg extra: Pair<String, Any?>): Pair<Int, Map<String, Any?>> =
        status to mapOf("success" to false, "error" to error, *extra)

    private fun ok(vararg fields: Pair<String, Any?>): Pair<Int, Map<String, Any?>> = 200 to mapOf("success" to true, *fields)

    private fun profile(a: Account) = arrayOf(
        "user_id" to a.id, "balance" to a.balance,
        "first_purchase_discount" to a.firstDiscount, "recovery_code" to a.recovery
    )

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    private fun newToken(a: Account): String = UUID.randomUUID().toString().also { accounts[it] = a }

    /** Same formula as the client: round(cost * rate) + margin; null when not offered. */
    private fun price(tier: String, service: String, country: String): Long? {
        if (countries[tier]?.any { it["id"] == country } != true) return null
        val cost = matrix["$tier:$country:$service"] ?: catalogue[service] ?: return null
        return Math.round(cost * usdtRate) + (marginOverrides[country] ?: profitMargin)
    }

    private fun route(
        method: String, path: String, q: Map<String, String>, body: JsonObject, token: String
    ): Pair<Int, Map<String, Any?>> {
        when ("$method $path") {
            "POST /api/v2/session" -> {
                val legacyId = body.str("legacy_user_id")
                val create = { Account("u${nextUserId++}", maxOf(0L, body["legacy_balance"]?.asLong ?: 0L)) }
                val a = if (legacyId.isEmpty()) create() else byLegacy.getOrPut(legacyId, create)
                return ok("token" to newToken(a), *profile(a))
            }
            "POST /api/v2/recovery/restore" -> {
                val clean = body.str("code").filter { it.isLetterOrDigit() }.uppercase()
                val a = accounts.values.firstOrNull { it.recovery.isNotEmpty() && it.recovery.filter { c -> c.isLetterOrDigit() } == clean }
                    ?: return fail(404, "کد بازیابی نامعتبر است.")
                return ok("token" to newToken(a), *profile(a))
            }
            "POST /stub/sms" -> {
                val o = orders[body.str("order_id")] ?: return fail(404, "سفارش پیدا نشد.")
                if (o.status != "PENDING") return fail(409, "این سفارش دیگر در انتظار پیامک نیست.")
                val text = body.str("text")
                o.smsText = text
                o.code = Regex("(?<!\\d)\\d{4,8}(?!\\d)").find(text)?.value
                o.status = "RECEIVED"
                return ok("order_id" to o.id, "code" to o.code)
            }
            "GET /api/v2/config" -> return ok(
                "min_version_code" to minVersionCode, "force_update" to forceUpdate,
                "update_title" to updateTitle, "update_message" to updateMessage
            )
            "GET /api/v2/pricing" -> return ok(
                "version" to version, "usdt_rate" to usdtRate, "profit_margin" to profitMargin,
                "margin_overrides" to HashMap(marginOverrides), "matrix" to HashMap(matrix)
            )
            "GET /api/v2/countries" -> {
                val tier = q["tier"].orEmpty()
                val list = countries[tier] ?: return fail(404, "سطح سرور نامعتبر است.")
                return ok("tier" to tier, "countries" to list)
            }
            "GET /api/v2/quote" -> {
                val p = price(q["tier"].orEmpty(), q["service"].orEmpty(), q["country"].orEmpty())
                    ?: return fail(404, "این سرویس برای کشور انتخاب‌شده موجود نیست.")
                return ok("price_toman" to p)
            }
        }
        val a = accounts[token] ?: return fail(401, "نشست نامعتبر است. لطفاً دوباره وارد شوید.")
        when ("$method $path") {
            "GET /api/v2/profile" -> return ok(*profile(a))
            "GET /api/v2/wallet" -> return ok("user_id" to a.id, "wallet_balance" to a.balance)
            "POST /api/v2/recovery/create" -> {
                if (a.recovery.isEmpty()) {
                    val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
                    do {
                        a.recovery = (1..4).joinToString("-") { (1..4).map { letters[random.nextInt(letters.length)] }.joinToString("") }
                    } while (accounts.values.any { it !== a && it.recovery == a.recovery })
                }
                return ok("code" to a.recovery)
            }
            "POST /api/v2/wallet/charge" -> {
                val sku = body.str("sku")
                val purchase = body.str("purchase_token")
                if (purchase in creditedTokens) return ok("message" to "این خرید قبلاً ثبت شده است.", "new_wallet_balance" to a.balance)
                val amount = packs[sku] ?: return fail(400, "بسته شارژ نامعتبر است.")
                if (StoreLedger.productOf(purchase) != sku) return fail(402, "پرداخت این خرید در بازار تأیید نشد.")
                creditedTokens += purchase
                a.balance += amount
                return ok("message" to "کیف پول شما با موفقیت شارژ شد.", "new_wallet_balance" to a.balance)
            }
            "POST /api/v2/orders" -> {
                val tier = body.str("server_tier")
                val service = body.str("service")
                val country = body.str("country")
                val p = price(tier, service, country) ?: return fail(404, "این سرویس برای کشور انتخاب‌شده موجود نیست.")
                if (body["expected_price"]?.asLong != p) {
                    return fail(409, "قیمت این شماره تغییر کرده است.", "detail" to "price_changed", "price_toman" to p)
                }
                if (a.balance < p) return fail(402, "موجودی کیف پول شما کافی نیست.")
                val dial = countries.getValue(tier).first { it["id"] == country }.getValue("dial")
                val phone = dial + (1 + random.nextInt(9)) + (1..9).joinToString("") { random.nextInt(10).toString() }
                val o = Order((nextOrderId++).toString(), a, tier, service, country, phone, p, System.currentTimeMillis())
                orders[o.id] = o
                a.balance -= p
                a.firstDiscount = false
                return ok(
                    "server_tier" to tier, "order_id" to o.id, "phone_number" to phone, "service" to service,
                    "country" to country, "price_toman" to p, "timeout_seconds" to TIMEOUT_SECONDS,
                    "new_wallet_balance" to a.balance
                )
            }
        }
        val m = Regex("/api/v2/orders/([^/]+)/(sms|cancel)").matchEntire(path)
            ?: return fail(404, "مسیر درخواست پیدا نشد.")
        val o = orders[m.groupValues[1]]?.takeIf { it.acc === a } ?: return fail(404, "سفارش پیدا نشد.")
        val age = ((System.currentTimeMillis() - o.created) / 1000).toInt()
        if (o.status == "PENDING" && age >= TIMEOUT_SECONDS) o.status = "TIMEOUT"
        if (method == "GET" && m.groupValues[2] == "sms") return ok(
            "order_id" to o.id, "phone_number" to o.phone, "status" to o.status, "has_sms" to (o.smsText != null),
            "code" to o.code, "sms_text" to o.smsText, "age_seconds" to age,
            "cancel_wait_seconds" to maxOf(0, cancelWaitSeconds - age)
        )
        if (method != "POST" || m.groupValues[2] != "cancel") return fail(405, "روش درخواست پشتیبانی نمی‌شود.")
        if (o.code != null || o.status == "RECEIVED") return fail(409, "کد این شماره دریافت شده و لغو آن ممکن نیست.")
        if (o.status == "REFUNDED") return fail(409, "این سفارش قبلاً لغو شده است.")
        if (o.status != "TIMEOUT" && age < cancelWaitSeconds) {
            return fail(409, "لغو شماره تا ${cancelWaitSeconds - age} ثانیه دیگر ممکن نیست.")
        }
        o.status = "REFUNDED"
        a.balance += o.price
        return ok("message" to "سفارش لغو شد و مبلغ به کیف پول شما بازگشت.", "new_wallet_balance" to a.balance)
    }

    private companion object {
        const val TIMEOUT_SECONDS = 900
    }
}
