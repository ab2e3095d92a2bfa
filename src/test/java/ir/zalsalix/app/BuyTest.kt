/*
 * Drives the purchase flow from the main screen. Tapping the first service opens a confirm dialog,
 * and confirming asks the server for a number. The result is a saved pending order plus a jump to
 * the activation screen, a second dialog when the server's price has moved, or a balance refusal.
 * The helpers tell dialogs apart by identity, because ShadowAlertDialog only reports the latest
 * one.
 */
package ir.zalsalix.app

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalsalix.app.ui.ActivationActivity
import ir.zalsalix.app.ui.MainActivity
import ir.zalsalix.app.ui.WalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class BuyTest : AppTest() {
    /** Main screen once priced from the server (eco, England, Telegram first at 70,000). */
    private fun main(): MainActivity {
        // Granting notifications up front keeps the permission request from being the next started
        // activity, so the activation intent can be read directly.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val m = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = m.v<RecyclerView>(R.id.rvServices)
        // Waiting on the price text, not just on rows existing, makes sure the server's pricing is
        // applied before any tap.
        waitFor { rows.childCount > 0 && rows.getChildAt(0).v<TextView>(R.id.tvPrice).text.startsWith("70,000") }
        return m
    }

    /** Taps the first service row and returns the confirm dialog. */
    private fun tap(m: MainActivity): AlertDialog {
        m.v<RecyclerView>(R.id.rvServices).getChildAt(0).performClick()
        return next(null)
    }

    private fun next(prev: AlertDialog?): AlertDialog {
        // A dialog counts only if it differs from prev and is showing, so a stale confirm dialog
        // is never returned twice.
        waitFor { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== prev && it.isShowing } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun msg(d: AlertDialog) = shadowOf(d).message.toString()

    @Test
    fun buySavesPendingAndOpensActivation() {
        app.prefs.localBalance = 100_000
        val m = main()
        val d = tap(m)
        assertEquals("سرویس: تلگرام\nکشور: انگلستان\nکیفیت: خطوط اقتصادی\nمبلغ: 70,000 تومان\n\nآیا مایل به دریافت شماره هستید؟", msg(d))
        d.getButton(BUTTON_POSITIVE).performClick()
        waitFor { app.prefs.getOrders().isNotEmpty() }
        val o = app.prefs.getOrders().single()
        assertEquals(listOf("700001", "server_eco", "تلگرام", "انگلستان", "PENDING", null, 70_000L),
            listOf(o.orderId, o.serverTier, o.service, o.country, o.status, o.smsCode, o.priceToman))
        // The number must be +44 followed by ten digits, the first of them not zero.
        assertTrue(o.phoneNumber.matches(Regex("\\+44[1-9]\\d{9}")))
        val i = shadowOf(m).nextStartedActivity
        assertEquals(ActivationActivity::class.java.name, i.component!!.className)
        assertEquals(listOf("700001", o.phoneNumber, "server_eco", "تلگرام", "انگلستان"),
            listOf("ORDER_ID", "PHONE_NUMBER", "SERVER_TIER", "SERVICE_NAME", "COUNTRY_NAME").map { i.getStringExtra("EXTRA_$it") })
        assertEquals(900, i.getIntExtra("EXTRA_TIMEOUT_SEC", 0))
        assertEquals(70_000L, i.getLongExtra("EXTRA_PRICE_TOMAN", 0))
        // 100,000 minus the 70,000 price leaves 30,000.
        waitFor { m.v<TextView>(R.id.tvWalletBalance).text == "30,000 تومان" }
    }

    @Test
    fun priceChangedAsksAgainWithNewPrice() {
        app.prefs.localBalance = 100_000
        val m = main()
        val d = tap(m)
        // Raising the margin after the dialog is shown makes the server's price 20,000 + 60,000 =
        // 80,000, so confirming the quoted 70,000 brings back a fresh quote instead of an order.
        server.profitMargin = 60_000
        d.getButton(BUTTON_POSITIVE).performClick()
        val d2 = next(d)
        assertTrue(msg(d2).startsWith("⚠️ قیمت این شماره به‌روز شده است.\n\n"))
        assertTrue(msg(d2).contains("مبلغ: 80,000 تومان"))
        assertTrue(app.prefs.getOrders().isEmpty())
        d2.getButton(BUTTON_POSITIVE).performClick()
        waitFor { app.prefs.getOrders().isNotEmpty() }
        assertEquals(80_000L, app.prefs.getOrders().single().priceToman)
        assertEquals(80_000L, shadowOf(m).nextStartedActivity.getLongExtra("EXTRA_PRICE_TOMAN", 0))
    }

    @Test
    fun insufficientBalanceLocallyAndAtServer() {
        app.prefs.localBalance = 50_000
        val m = main()
        // 50,000 is below the 70,000 price, so the app refuses locally and sends the user to the
        // wallet.
        tap(m).getButton(BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("موجودی کیف پول شما کافی نیست. لطفاً حساب خود را شارژ فرمایید.", ShadowToast.getTextOfLatestToast())
        assertEquals(WalletActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
        ShadowToast.reset()
        // With 100,000 the local check passes, so the shorter toast and the missing wallet jump
        // mark a refusal that came from the server.
        app.prefs.localBalance = 100_000
        tap(m).getButton(BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("موجودی کیف پول شما کافی نیست.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(m).nextStartedActivity)
        assertTrue(app.prefs.getOrders().isEmpty())
    }
}
