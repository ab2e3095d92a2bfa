/*
 * Covers the order history screen and account recovery from settings. History is seeded through
 * prefs. It must list orders newest first with one status text per state, and a tapped row must
 * reopen the activation screen with its stored data. Recovery is reached through a settings card
 * whose list dialog opens a further dialog per item. One item shows and copies this device's code,
 * and another takes a code and switches to the account behind it.
 */
package ir.zalsalix.app

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalsalix.app.data.api.ZalsaLixApiClient
import ir.zalsalix.app.data.model.OrderHistoryItem
import ir.zalsalix.app.ui.ActivationActivity
import ir.zalsalix.app.ui.HistoryActivity
import ir.zalsalix.app.ui.SettingsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class HistoryRecoveryTest : AppTest() {
    /**
     * The tall h1000dp screen gives the RecyclerView room to lay out all three rows, since it only
     * creates children for rows that fit.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun historyListsNewestFirstAndReopens() {
        val empty = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, empty.v<View>(R.id.tvEmpty).visibility)
        assertEquals(View.GONE, empty.v<View>(R.id.rvHistory).visibility)
        // k = 0..2 gives ids 700000 to 700002, prices 90,000 to 90,002 and times 0, 1,000 and
        // 2,000, so the RECEIVED order with code 5521 is the newest.
        listOf("PENDING" to null, "REFUNDED" to null, "RECEIVED" to "5521").forEachIndexed { k, (s, c) ->
            app.prefs.saveOrder(OrderHistoryItem("70000$k", "server_fast", "واتس‌اپ", "آلمان", "+49151234567$k", s, c, 90_000L + k, 1_000L * k))
        }
        val h = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val rows = h.v<RecyclerView>(R.id.rvHistory)
        waitFor { rows.childCount == 3 }
        // Newest first puts 700002 with its code at the top and the PENDING 700000 at the bottom.
        assertEquals(listOf("کد: 5521", "لغو شده (مسترد)", "در انتظار پیامک"),
            (0..2).map { rows.getChildAt(it).v<TextView>(R.id.tvStatus).text.toString() })
        rows.getChildAt(0).performClick()
        val i = shadowOf(h).nextStartedActivity
        assertEquals(ActivationActivity::class.java.name, i.component!!.className)
        assertEquals(listOf("700002", "+491512345672", "server_fast", "واتس‌اپ", "آلمان", "5521"),
            listOf("ORDER_ID", "PHONE_NUMBER", "SERVER_TIER", "SERVICE_NAME", "COUNTRY_NAME", "SMS_CODE").map { i.getStringExtra("EXTRA_$it") })
        assertEquals(900, i.getIntExtra("EXTRA_TIMEOUT_SEC", 0))
        // The price extra is the stored 90,000 + 2 of order 700002.
        assertEquals(90_002L, i.getLongExtra("EXTRA_PRICE_TOMAN", 0))
    }

    /** Settings -> recovery card -> menu item [item]; returns the dialog that item opens. */
    private fun menu(item: Int): android.app.AlertDialog {
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        s.v<View>(R.id.cardRecoveryInSettings).performClick()
        val m = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(m).clickOnItem(item)
        // The item's dialog may show only after the client call, so this waits until the latest
        // dialog is no longer the menu.
        waitFor { ShadowAlertDialog.getLatestAlertDialog() !== m }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun showMyCodeCreatesAndCopies() {
        val d = menu(2)
        val code = app.prefs.recoveryCode
        // Four dash-joined groups of four characters, each from A-Z or 2-9.
        assertTrue(code.matches(Regex("([A-Z2-9]{4}-){3}[A-Z2-9]{4}")))
        assertTrue(shadowOf(d).message.contains("\n\n$code\n\n"))
        d.getButton(BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(code, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("کد بازیابی کپی شد. آن را جایی امن ذخیره کنید.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun restoreRefusesShortCodeAndRestoresOtherAccount() {
        app.prefs.localBalance = 250_000
        // The API client makes a code for the current account. Its id and token are then kept and
        // the prefs file wiped, so the screens act on a fresh install.
        val code = runBlocking { ZalsaLixApiClient(app).createRecoveryCode() }.second
        val other = app.prefs.serverUserId
        val otherToken = app.prefs.authToken
        app.getSharedPreferences("zalsalix_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        val restore = { c: String ->
            val d = menu(3)
            (shadowOf(d).view as EditText).setText(c)
            d.getButton(BUTTON_POSITIVE).performClick()
        }
        // Three groups is one short of a full code, so it is refused and the token stays empty.
        restore("ABCD-EFGH-JKLM")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("کد بازیابی کامل وارد نشده است.", ShadowToast.getTextOfLatestToast())
        assertEquals("", app.prefs.authToken)
        ShadowToast.reset()
        // The lowercased code is still accepted, bringing back the other account's id, its 250,000
        // balance and the code itself under a newly issued token.
        restore(code.lowercase())
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("حساب شما بازیابی شد. موجودی: 250,000 تومان", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(other, 250_000L, code), listOf(app.prefs.serverUserId, app.prefs.localBalance, app.prefs.recoveryCode))
        assertTrue(app.prefs.authToken.isNotEmpty() && app.prefs.authToken != otherToken)
    }
}
