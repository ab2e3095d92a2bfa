/*
 * Checks the rate prompt that an arrived SMS code queues. The activation screen is opened with a
 * code while main is paused, and the prompt shows when main resumes. Rating opens the store's edit
 * intent, or the web page when no store handles it. Later holds the next ask back by a week, and
 * never stops asking for good.
 */
package ir.zalsalix.app

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import ir.zalsalix.app.ui.ActivationActivity
import ir.zalsalix.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class RatePromptTest : AppTest() {
    /**
     * One week is 604,800,000 ms.
     */
    private val week = 7L * 24 * 3_600_000
    /**
     * One main controller is kept for the whole test, so every pause and resume reaches the same
     * activity.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }

    /** A code arrives for [id] (the activation screen opened with it, as history does); main comes back. */
    private fun codeThenResume(id: String): AlertDialog? {
        main.pause()
        Robolectric.buildActivity(ActivationActivity::class.java, Intent(app, ActivationActivity::class.java)
            .putExtra("EXTRA_ORDER_ID", id).putExtra("EXTRA_SMS_CODE", "12345")).setup()
        main.resume()
        idle()
        return ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
    }

    private fun AlertDialog.click(which: Int) = getButton(which).performClick().also { idle() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun codeQueuesPromptOnceAndRateOpensStore() {
        val d = codeThenResume("700001")!!
        assertEquals("از سیم‌بازار راضی بودید؟ ⭐", shadowOf(d).title)
        // Another pause and resume creates no second prompt.
        main.pause().resume()
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog())
        d.click(AlertDialog.BUTTON_POSITIVE)
        val i = shadowOf(main.get()).nextStartedActivity
        assertEquals(Intent.ACTION_EDIT, i.action)
        assertEquals("bazaar://details?id=ir.zalsalix.app" to "com.jaldatia.bazaar", i.dataString to i.`package`)
        // After rating, a further code brings no prompt.
        assertNull(codeThenResume("700002"))
    }

    @Test
    fun rateFallsBackToWebWithoutStore() {
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/ir.zalsalix.app"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "web"; name = "web.B" } })
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // checkActivities makes starting an intent with no resolving activity throw, so the store
        // intent fails and only the registered web page can open. Granting notifications keeps the
        // permission request out of the started intents.
        shadowOf(app).checkActivities(true)
        codeThenResume("700001")!!.click(AlertDialog.BUTTON_POSITIVE)
        assertTrue(web.filterEquals(shadowOf(main.get()).nextStartedActivity))
    }

    @Test
    fun laterWaitsSevenDaysNeverStops() {
        val t0 = System.currentTimeMillis()
        codeThenResume("700001")!!.click(AlertDialog.BUTTON_NEUTRAL)
        // Later sets the next ask a week after the click, so a code within that week shows
        // nothing.
        assertTrue(app.prefs.rateNextAskTime in t0 + week..System.currentTimeMillis() + week)
        assertNull(codeThenResume("700002"))
        // Moving the time back to t0 lets the next code prompt again.
        app.prefs.rateNextAskTime = t0
        codeThenResume("700003")!!.click(AlertDialog.BUTTON_NEGATIVE)
        assertNull(codeThenResume("700004"))
    }
}
