/*
 * Covers charging the wallet through the store billing classes. StoreLedger.paid decides whether a
 * purchase completes, and the server credits a purchase only when the ledger records that token
 * for the same pack. Tests follow the balance text on WalletActivity, the latest toast, and the
 * dialog after the first charge. They also check that every paid purchase ends up consumed,
 * including one that reaches the server only on a later visit.
 */
package ir.zalsalix.app

import android.app.AlertDialog
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import ir.cafebazaar.poolakey.StoreLedger
import ir.zalsalix.app.ui.MainActivity
import ir.zalsalix.app.ui.WalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class WalletTest : AppTest() {
    private fun wallet() = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
    private fun balance(a: Activity) = a.v<TextView>(R.id.tvCurrentBalance).text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun chargeOpensWalletWithBalance() {
        app.prefs.localBalance = 70_000
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.v<View>(R.id.btnCharge).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WalletActivity::class.java.name, intent.component!!.className)
        val w = Robolectric.buildActivity(WalletActivity::class.java, intent).setup().get()
        waitFor { balance(w) == "70,000 تومان" }
    }

    @Test
    fun unpaidOrNotConnectedPurchaseChargesNothing() {
        app.prefs.localBalance = 70_000
        wallet().v<View>(R.id.btnPack50k).performClick()
        // No store app is installed, so the billing connection fails and the pack click only shows
        // a toast.
        assertEquals("ارتباط با کافه بازار برقرار نیست. لطفاً از نصب و به‌روز بودن بازار مطمئن شوید.", toast())
        installStore()
        val w = wallet()
        w.v<View>(R.id.btnPack200k).performClick()
        // With the store present but paid left false, the purchase is canceled, leaving the
        // balance and the ledger unchanged.
        waitFor { toast() == "خرید از کافه بازار لغو گردید." && balance(w).isNotEmpty() }
        assertEquals("70,000 تومان", balance(w))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(StoreLedger.unconsumed().isEmpty())
    }

    @Test
    fun paidPurchaseChargedOnceConsumedAndFirstShowsCode() {
        installStore()
        app.prefs.localBalance = 20_000
        StoreLedger.paid = true
        val w = wallet()
        waitFor { balance(w) == "20,000 تومان" }
        w.v<View>(R.id.btnPack100k).performClick()
        // 20,000 + 100,000; the first charge is credited, consumed and followed by a dialog.
        waitFor { balance(w) == "120,000 تومان" && StoreLedger.unconsumed().isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("کیف پول شما با موفقیت شارژ شد.", toast())
        // The neutral button of the post-charge dialog opens a second dialog showing the recovery
        // code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val code = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(app.prefs.recoveryCode.isNotEmpty() && shadowOf(code).message.contains(app.prefs.recoveryCode))
        w.v<View>(R.id.btnPack50k).performClick()
        waitFor { balance(w) == "170,000 تومان" && StoreLedger.unconsumed().isEmpty() }
        // A second charge opens no new dialog; the code dialog is still the latest.
        assertSame(code, ShadowAlertDialog.getLatestAlertDialog())
        val again = wallet()
        waitFor { balance(again) == "170,000 تومان" }
    }

    @Test
    fun unconsumedPurchaseChargedAgainOnConnect() {
        installStore()
        StoreLedger.paid = true
        val w = wallet()
        waitFor { balance(w) == "0 تومان" }
        // With the server down, the purchase completes in the store but cannot be credited, so it
        // must remain unconsumed.
        server.stop()
        w.v<View>(R.id.btnPack50k).performClick()
        waitFor { toast()?.endsWith("دوباره ثبت می‌شود.") == true }
        assertEquals("ارتباط با سرور برقرار نشد. لطفاً اتصال اینترنت را بررسی کنید.\nخرید شما محفوظ است و دفعه بعد که این صفحه را باز کنید دوباره ثبت می‌شود.", toast())
        assertEquals(1, StoreLedger.unconsumed().size)
        // Restarts the server on a new port and points the app at it through this property before
        // the wallet is reopened.
        System.setProperty("zalsalix.api.url", server.start())
        val again = wallet()
        // Reopening finds the unconsumed purchase, credits its 50,000 and consumes it.
        waitFor { balance(again) == "50,000 تومان" && StoreLedger.unconsumed().isEmpty() }
        assertEquals("کیف پول شما با موفقیت شارژ شد.", toast())
    }
}
