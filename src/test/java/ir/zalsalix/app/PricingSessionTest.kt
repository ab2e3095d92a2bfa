/*
 * Checks that the main screen takes its pricing from the server and stores it in prefs: the USDT
 * rate, a general margin, per-country margin overrides and the matrix version. It also checks that
 * opening the screen starts a server session, which credits an existing local balance to the
 * account only once.
 */
package ir.zalsalix.app

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalsalix.app.ui.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PricingSessionTest : AppTest() {
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.price(name: String): String? {
        val rv = v<RecyclerView>(R.id.rvServices)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .firstOrNull { it.v<TextView>(R.id.tvNameEn).text == name }?.v<TextView>(R.id.tvPrice)?.text?.toString()
    }

    private fun MainActivity.balance() = v<TextView>(R.id.tvWalletBalance).text.toString()

    @Test
    fun pricingSync() {
        server.usdtRate = 500_000
        server.profitMargin = 60_000
        server.version = "9"
        val m = open()
        // With rate 500,000 and margin 60,000, Telegram's 85,000 leaves a base of 25,000 and
        // WhatsApp's 100,000 a base of 40,000.
        waitFor { m.price("Telegram") == "85,000 تومان" }
        assertEquals("100,000 تومان", m.price("WhatsApp"))
        val p = app.prefs
        // The server also sends a usa override of 90,000, though none was set here.
        assertEquals(listOf(500_000L, 60_000L, 90_000L), listOf(p.usdtRateToman, p.profitMarginToman, JSONObject(p.profitMarginOverrides).getLong("usa")))
        assertEquals("9", p.priceMatrixVersion)
    }

    @Test
    fun marginOverride() {
        server.profitMargin = 60_000
        server.marginOverrides["england"] = 70_000
        val m = open()
        // England's override replaces the margin: 20,000 + 70,000 = 90,000 for Telegram.
        waitFor { m.price("Telegram") == "90,000 تومان" }
        assertEquals("102,000 تومان", m.price("WhatsApp"))
        assertEquals(70_000L, app.prefs.profitMarginFor("england"))
        // Countries without an override fall back to the general 60,000.
        assertEquals(60_000L, app.prefs.profitMarginFor("russia"))
    }

    @Test
    fun session() {
        app.prefs.localBalance = 120_000
        val m = open()
        waitFor { app.prefs.serverUserId.isNotEmpty() && m.balance() == "120,000 تومان" }
        assertEquals("u10001", app.prefs.serverUserId)
        assertTrue(app.prefs.authToken.isNotEmpty() && app.prefs.legacyMigrated)
    }

    @Test
    fun legacyBalanceCreditedOnce() {
        val p = app.prefs
        p.localBalance = 120_000
        open()
        waitFor { p.serverUserId == "u10001" }
        // Dropping only the token makes the next open log in as u10001 again. The new 5,000 is not
        // credited, so the balance stays 120,000.
        p.authToken = ""
        p.localBalance = 5_000
        var m = open()
        waitFor { m.balance().isNotEmpty() }
        assertEquals("120,000 تومان", m.balance())
        assertEquals("u10001", p.serverUserId)
        // A different userId gets a new server account, u10002, which starts at 0.
        p.userId = "usr_other"
        p.authToken = ""
        p.localBalance = 5_000
        m = open()
        waitFor { m.balance().isNotEmpty() }
        assertEquals("0 تومان", m.balance())
        assertEquals("u10002", p.serverUserId)
    }
}
