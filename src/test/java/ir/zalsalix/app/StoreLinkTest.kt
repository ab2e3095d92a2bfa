/*
 * Exercises linking the account's recovery code to the store account, both through
 * BazaarLinkActivity and through the check MainActivity runs on start. The store's per-account
 * data lives in the "bazaar_stand_in" SharedPreferences that BazaarSignIn and BazaarStorage read.
 * Tests therefore plant and read it directly, using BazaarLinkActivity's encode and decode plus
 * Base64. Codes of other accounts come from earlierCode. Backup, restore, a missing or outdated
 * store app, and the offer of another saved account are covered.
 */
package ir.zalsalix.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import com.jaldatia.bazaar.core.BazaarSignIn
import ir.zalsalix.app.data.api.ZalsaLixApiClient
import ir.zalsalix.app.ui.BazaarLinkActivity
import ir.zalsalix.app.ui.MainActivity
import ir.zalsalix.app.ui.SettingsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class StoreLinkTest : AppTest() {
    private val standIn get() = app.getSharedPreferences("bazaar_stand_in", 0)

    /** Account a1 signed in to the store, its storage holding [code] (or nothing). */
    private fun storeHolds(code: String?) = standIn.edit().putString("account", "a1")
        .putString("data_a1", code?.let { Base64.encodeToString(BazaarLinkActivity.encode(it), Base64.NO_WRAP) }).commit()
    private fun saved() = BazaarLinkActivity.decode(standIn.getString("data_a1", null)?.let { Base64.decode(it, Base64.NO_WRAP) })
    /**
     * The second item of the returned pair is the code; the server hands back the same code once
     * an account has one.
     */
    private fun ownCode() = runBlocking { ZalsaLixApiClient(app).createRecoveryCode() }.second

    /** The code of an earlier install's account holding [balance]; the app then starts afresh. */
    private fun earlierCode(balance: Long): String {
        app.prefs.localBalance = balance
        // Clearing "zalsalix_prefs" after the code is made makes the app act as a new install. The
        // earlier account and its balance stay on the server, reachable through the returned code.
        return ownCode().also { app.getSharedPreferences("zalsalix_prefs", 0).edit().clear().commit() }
    }
    private fun link(mode: String) = Robolectric.buildActivity(BazaarLinkActivity::class.java,
        Intent(app, BazaarLinkActivity::class.java).putExtra("mode", mode)).setup().get()
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun backupFromRecoveryMenuSignsInAndSaves() {
        installStore()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.v<View>(R.id.cardRecoveryInSettings).performClick()
        shadowOf(dialog()).clickOnItem(0)
        val l = Robolectric.buildActivity(BazaarLinkActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val signIn = shadowOf(l).nextStartedActivity
        assertEquals(BazaarSignIn.ACTION_SIGN_IN to "com.jaldatia.bazaar", signIn.action to signIn.`package`)
        // Answers the sign-in intent as the store app would; getSignedInAccountFromIntent records
        // this account id as signed in.
        shadowOf(l).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra(BazaarSignIn.EXTRA_ACCOUNT_ID, "a1"))
        waitFor { l.isFinishing }
        assertEquals("✅ حساب شما به حساب کافه بازار وصل شد. اگر برنامه را حذف کنید یا گوشی را عوض کنید، با «ورود با بازار» موجودی‌تان برمی‌گردد.", toast())
        assertEquals(19, app.prefs.recoveryCode.length)
        assertEquals(app.prefs.recoveryCode to app.prefs.recoveryCode, saved() to app.prefs.bazaarSavedCode)
    }

    @Test
    fun backupWarnsBeforeReplacingOtherAccount() {
        installStore()
        // The store account already holds another account's code, so backup must ask before
        // replacing it.
        storeHolds(earlierCode(0))
        link("backup")
        assertEquals("⚠️ حساب دیگری ذخیره شده", shadowOf(dialog()).title)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { app.prefs.bazaarSavedCode.isNotEmpty() }
        assertEquals(app.prefs.recoveryCode to app.prefs.recoveryCode, saved() to app.prefs.bazaarSavedCode)
    }

    @Test
    fun restoreSameOrOtherAccount() {
        installStore()
        val old = earlierCode(90_000)
        app.prefs.localBalance = 5_000
        // This is the current account's own code, written in lowercase with spaces for dashes. It
        // must still count as the same account, so codes are compared without case or separators.
        storeHolds(ownCode().lowercase().replace("-", " "))
        assertTrue(link("restore").isFinishing)
        assertEquals("حساب فعلی همین گوشی، همان حساب ذخیره‌شده در بازار است.", toast())
        storeHolds(old)
        val l = link("restore")
        assertTrue(shadowOf(dialog()).message.endsWith("⚠️ حساب فعلی این گوشی (5,000 تومان موجودی) جایگزین می‌شود."))
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { l.isFinishing }
        assertEquals("حساب شما بازیابی شد. موجودی: 90,000 تومان", toast())
        // After restoring, the earlier code is both the app's own and the saved one, and that
        // account's 90,000 balance replaces the local 5,000.
        assertEquals(listOf(old, old, 90_000L), listOf(app.prefs.recoveryCode, app.prefs.bazaarSavedCode, app.prefs.localBalance))
    }

    @Test
    fun missingOrOutdatedStoreOpensItsPage() {
        // No store app, versus version 1499, one below the 1500 BazaarClientProxy needs for
        // storage; both cases must open the store page and finish.
        for ((version, text) in listOf(null to "برای این کار برنامه کافه بازار باید نصب باشد.", 1499L to "لطفاً اول برنامه کافه بازار را به‌روزرسانی کنید.")) {
            version?.let { installStore(it) }
            val l = link("backup")
            assertEquals("bazaar://details?id=com.jaldatia.bazaar", shadowOf(l).nextStartedActivity.dataString)
            assertTrue(l.isFinishing)
            assertEquals(text, toast())
        }
    }

    @Test
    fun autoCheckSavesOrKeepsOwnCode() {
        installStore()
        val own = ownCode()
        storeHolds(null)
        main()
        assertEquals(own to own, saved() to app.prefs.bazaarSavedCode)
        app.prefs.bazaarSavedCode = ""
        main()
        assertEquals(own, app.prefs.bazaarSavedCode)
        // The store holds a code that the app remembers, in spaced lowercase form, as the one it
        // saved. The check therefore overwrites it with the own code without asking, and no dialog
        // appears.
        storeHolds("OLDC-ODE0-OLDC-ODE0")
        app.prefs.bazaarSavedCode = "oldc ode0 oldc ode0"
        main()
        assertEquals(own to own, saved() to app.prefs.bazaarSavedCode)
        assertNull(dialog())
    }

    @Test
    fun autoCheckOffersOtherAccountUntilDeclined() {
        installStore()
        val other = earlierCode(90_000)
        // Gives the fresh account a code of its own, so the one in the store belongs to another
        // account.
        ownCode()
        storeHolds(other)
        main()
        val offer = dialog()
        assertEquals("♻️ حساب قبلی پیدا شد", shadowOf(offer).title)
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(other, app.prefs.bazaarDeclinedCode)
        main()
        // A declined code is not offered again: the second launch shows no new dialog, the store
        // keeps the other code, and nothing is saved locally.
        assertSame(offer, dialog())
        assertEquals(other to "", saved() to app.prefs.bazaarSavedCode)
    }
}
