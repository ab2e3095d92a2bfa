/*
 * Robolectric tests for the activation screen. Each starts from a real buy made through
 * ZalsaLixApiClient and then drives the screen's copy, cancel, polling and timeout behaviour.
 * ActivationBase supplies open, which funds the wallet, buys, and launches the activity with the
 * buy's order id, number and timeout, plus helpers for the clipboard, main-looper time and the
 * saved order. ActivationTest runs with the inherited cancel wait. CancelRefundTest sets that wait
 * to zero and checks refunds, a cancel that loses to a delivered code, the automatic timeout and a
 * refund made outside the screen.
 */
package ir.zalsalix.app

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import ir.zalsalix.app.data.api.ZalsaLixApiClient
import ir.zalsalix.app.ui.ActivationActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Buys Telegram in England (70,000) and opens the activation screen with the extras a buy gives. */
abstract class ActivationBase : AppTest() {
    /**
     * Set by open from the buy answer; the tests compare the displayed and copied numbers against
     * it.
     */
    protected lateinit var phone: String

    protected fun open(): ActivationActivity {
        // 100,000 covers the 70,000 price, and the refund tests expect exactly this figure back.
        app.prefs.localBalance = 100_000
        val r = runBlocking { ZalsaLixApiClient(app).buyNumber("server_eco", "telegram", "england", 70_000) }
        // !! fails the test at once if the buy returned no number.
        phone = r.phoneNumber!!
        val i = Intent(app, ActivationActivity::class.java).putExtra("EXTRA_ORDER_ID", r.orderId)
            .putExtra("EXTRA_PHONE_NUMBER", phone).putExtra("EXTRA_SERVER_TIER", "server_eco")
            .putExtra("EXTRA_SERVICE_NAME", "تلگرام").putExtra("EXTRA_COUNTRY_NAME", "انگلستان")
            .putExtra("EXTRA_TIMEOUT_SEC", r.timeoutSeconds).putExtra("EXTRA_PRICE_TOMAN", 70_000L)
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ActivationActivity::class.java, i).setup().get()
    }

    /**
     * !! fails when nothing has been copied yet.
     */
    protected fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
    /**
     * Advances the paused main looper's clock, running every task that falls due within those
     * seconds.
     */
    protected fun idle(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
    protected fun ActivationActivity.text(id: Int) = v<TextView>(id).text.toString()

    /** The order as the screen last saved it: status, code, price. */
    protected fun saved() = app.prefs.getOrders().single().let { listOf(it.orderId, it.status, it.smsCode, it.priceToman) }
}

class ActivationTest : ActivationBase() {
    @Test
    fun showsNumberCopiesAndReceivesCode() {
        val a = open()
        val n = phone.removePrefix("+44")
        // The national part is shown in groups of 4, 3 and the rest, so a national part of
        // 7123456789 displays as +44 7123 456 789.
        assertEquals("+44 ${n.take(4)} ${n.substring(4, 7)} ${n.substring(7)}", a.text(R.id.tvPhoneNumber))
        a.v<View>(R.id.btnCopyNumber).performClick()
        assertEquals(phone, clip())
        a.v<View>(R.id.btnCopyNationalNumber).performClick()
        assertEquals(n, clip())
        // Waits for the cancel button to show at 0.6 alpha before any code is delivered.
        waitFor { a.v<View>(R.id.btnCancelOrder).alpha == 0.6f }
        deliverSms("700001", "Telegram code: 48213")
        // Two seconds after delivery the placeholder still shows, and one second later the code
        // appears, which fits the 3 s gap between polls described in CancelRefundTest.
        idle(2)
        assertEquals(a.getString(R.string.sms_code_placeholder), a.text(R.id.tvSmsCode))
        idle(1)
        waitFor { a.text(R.id.tvSmsCode) == "48213" }
        assertEquals(a.getString(R.string.sms_code_received), a.text(R.id.tvStatusMessage))
        assertEquals("Telegram code: 48213", a.text(R.id.tvSmsFullText))
        a.v<View>(R.id.btnCopyCode).performClick()
        assertEquals("48213", clip())
        // The saved order carries the code and keeps the 70,000 price.
        assertEquals(listOf("700001", "RECEIVED", "48213", 70_000L), saved())
        // A received code vibrates for 500 ms.
        assertEquals(500L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun cancelRefusedDuringServerWait() {
        val a = open()
        waitFor { a.v<View>(R.id.btnCancelOrder).alpha == 0.6f }
        a.v<View>(R.id.btnCancelOrder).performClick()
        // The number captured from the toast is the seconds left before cancelling is allowed.
        val s = Regex("لغو شماره از ۲ دقیقه بعد از خرید ممکن است. لطفاً (\\d+) ثانیه دیگر دوباره بزنید.")
            .matchEntire(ShadowToast.getTextOfLatestToast())!!.groupValues[1].toInt()
        val w = runBlocking { ZalsaLixApiClient(app).checkSms("700001") }.cancelWaitSeconds
        // The screen asked before this later query, so its wait can only be equal or larger. It
        // therefore lies between the server's current figure and the 120 s limit.
        assertTrue("$s vs $w", w > 0 && s in w..120)
        // A refused cancel shows no confirmation dialog and keeps the screen open.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(a.isFinishing)
    }

    @Test
    fun latinCountryNamesGetTheirOwnDialCode() {
        // Russia is found by its name, China (not listed) by the number's prefix.
        for ((country, number, national) in listOf(Triple("Russia", "+79161234567", "9161234567"), Triple("China", "+8613812345678", "13812345678"))) {
            val i = Intent(app, ActivationActivity::class.java).putExtra("EXTRA_PHONE_NUMBER", number).putExtra("EXTRA_COUNTRY_NAME", country)
            Robolectric.buildActivity(ActivationActivity::class.java, i).setup().get().v<View>(R.id.btnCopyNationalNumber).performClick()
            assertEquals(national, clip())
        }
    }
}

class CancelRefundTest : ActivationBase() {
    /**
     * With zero, the cancel button opens its confirmation dialog at once in these tests.
     */
    override val cancelWaitSeconds = 0

    @Test
    fun confirmedCancelRefunds() {
        val a = open()
        a.v<View>(R.id.btnCancelOrder).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        waitFor { a.isFinishing }
        assertEquals("سفارش لغو شد و مبلغ به کیف پول شما بازگشت.", ShadowToast.getTextOfLatestToast())
        // The refunded order keeps its price and has no code, and the balance goes from 30,000
        // back to 100,000.
        assertEquals(listOf("700001", "REFUNDED", null, 70_000L), saved())
        assertEquals(100_000L, app.prefs.localBalance)
    }

    @Test
    fun failedCancelKeepsPolling() {
        val a = open()
        // The poll loop has had its first answer and waits 3 s before the next.
        waitFor { shadowOf(Looper.getMainLooper()).lastScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() + 2000 }
        deliverSms("700001", "Telegram code: 48213")
        // The server, which refuses the cancel once a code is there, answers it only after that wait.
        synchronized(server) {
            a.v<View>(R.id.btnCancelOrder).performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
            // Idling 3 s while the monitor is held lets the queued poll run before the block ends.
            idle(3)
        }
        waitFor { a.text(R.id.tvSmsCode) == "48213" }
        // The failed cancel leaves the order RECEIVED with its code, not REFUNDED.
        assertEquals(listOf("700001", "RECEIVED", "48213", 70_000L), saved())
    }

    @Test
    fun timeOutCancelsByItself() {
        val a = open()
        val t0 = SystemClock.uptimeMillis()
        // Five-second steps keep the clock moving until the screen closes by itself.
        waitFor { idle(5); a.isFinishing }
        // At least 900,000 ms, that is 15 minutes, must pass before the timeout closes the screen.
        assertTrue(SystemClock.uptimeMillis() - t0 >= 900_000)
        assertEquals("00:00", a.text(R.id.tvCountdown))
        assertEquals("مهلت استعلام به پایان رسید. در حال بازگشت وجه...", a.text(R.id.tvStatusMessage))
        assertEquals(listOf("700001", "REFUNDED", null, 70_000L), saved())
        assertEquals(100_000L, app.prefs.localBalance)
    }

    @Test
    fun refundedStatusStopsScreen() {
        val a = open()
        // The cancel goes through a separate client, not the screen, so only the screen's polling
        // can notice the refund.
        assertTrue(runBlocking { ZalsaLixApiClient(app).cancelOrder("700001") }.success)
        // The clock moves on while waiting, as the first poll may still be in flight.
        waitFor { idle(1); a.text(R.id.tvStatusMessage) == a.getString(R.string.toast_cancelled) }
        assertEquals(View.GONE, a.v<View>(R.id.pbPolling).visibility)
        // 901 s is past the 900 s timeout, yet the countdown does not read 00:00, so it stopped
        // once the refund was seen.
        idle(901)
        assertTrue(a.text(R.id.tvCountdown) != "00:00")
        // No order is saved for a refund the screen only observed.
        assertTrue(app.prefs.getOrders().isEmpty())
        assertFalse(a.isFinishing)
    }
}
