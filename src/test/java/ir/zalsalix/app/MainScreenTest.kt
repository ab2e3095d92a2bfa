/*
 * Checks the main screen's start-up and its controls. Tier cards, category chips, the search box
 * and the country dialog each reshape the service list, whose rows are read back as English name
 * to price text. A selected tier is told apart by comparing the card background's constant state
 * with that of the selected drawable. Each test first waits for the synced eco and England prices,
 * so later changes are measured against a loaded list.
 */
package ir.zalsalix.app

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.AlarmManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalsalix.app.receiver.RetentionNotificationReceiver
import ir.zalsalix.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MainScreenTest : AppTest() {
    private lateinit var main: MainActivity

    /** Opens the main screen and waits for the synced eco / England prices. */
    private fun open() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Telegram shows 70,000 only once eco prices for England have synced.
        waitFor { rows()["Telegram"] == "70,000 تومان" }
    }

    /** Shown rows: English name -> price text. */
    private fun rows(): Map<String, String> {
        val rv = main.v<RecyclerView>(R.id.rvServices)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .associate { it.v<TextView>(R.id.tvNameEn).text.toString() to it.v<TextView>(R.id.tvPrice).text.toString() }
    }

    private fun click(id: Int) {
        main.v<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Drawables from the same resource share a constant state, so equality here means the card
     * carries the selected background.
     */
    private fun selected(id: Int) =
        main.v<View>(id).background.constantState == main.getDrawable(R.drawable.bg_tier_card_selected)!!.constantState

    private fun country() = main.v<TextView>(R.id.tvSelectedCountryName).text.toString()

    /** Opens the country dialog and gives its list. */
    private fun countries(): RecyclerView {
        click(R.id.btnSelectCountry)
        return ShadowAlertDialog.getLatestAlertDialog().findViewById<RecyclerView>(R.id.rvCountries)!!
    }

    private fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).v<TextView>(R.id.tvCountryName).text.toString() }

    @Test
    fun start() {
        val t0 = System.currentTimeMillis()
        open()
        waitFor { main.v<TextView>(R.id.tvWalletBalance).text == "0 تومان" }
        assertTrue(selected(R.id.cardTierEco) && !selected(R.id.cardTierFast) && !selected(R.id.cardTierVip))
        assertEquals("انگلستان", country())
        assertEquals(12, rows().size)
        // The open time is stamped during start-up, between t0 and now.
        assertTrue(app.prefs.lastAppOpenTime in t0..System.currentTimeMillis())
        val alarm = shadowOf(main.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(RetentionNotificationReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // The retention alarm is set at least 12 hours (43,200,000 ms) after start.
        assertTrue(alarm.triggerAtTime >= t0 + 12 * 3600_000L)
        assertEquals(listOf(POST_NOTIFICATIONS), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        val banner = main.v<ViewGroup>(R.id.standardBannerContainer)
        assertTrue(banner.visibility == View.VISIBLE && banner.childCount == 1)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // The permission request is the only started activity, and the second read finds nothing.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun tiers() {
        open()
        click(R.id.cardTierVip)
        // VIP moves the country to the USA real-SIM entry, where WhatsApp costs 190,000.
        waitFor { rows()["WhatsApp"] == "190,000 تومان" }
        assertTrue(selected(R.id.cardTierVip) && !selected(R.id.cardTierEco))
        assertEquals("آمریکا (سیم‌کارت حقیقی)", country())
        click(R.id.cardTierFast)
        waitFor { rows()["Telegram"] == "86,000 تومان" }
        assertTrue(selected(R.id.cardTierFast) && !selected(R.id.cardTierVip))
        // The country list depends on the tier: fast offers three, and neither of eco's Russia or
        // Indonesia is among them.
        assertEquals(listOf("انگلستان", "آلمان", "هلند"), countries().names())
    }

    @Test
    fun filters() {
        open()
        click(R.id.chipAI)
        assertEquals(listOf("OpenAI", "Claude", "Gemini"), rows().keys.toList())
        click(R.id.chipAll)
        // Search ignores case and surrounding spaces, so " GRAM " matches Telegram and Instagram.
        main.v<EditText>(R.id.etSearch).setText(" GRAM ")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Telegram", "Instagram"), rows().keys.toList())
        // The chip and the search text combine, so only Instagram, a social app containing "gram",
        // stays.
        click(R.id.chipSocial)
        assertEquals(listOf("Instagram"), rows().keys.toList())
    }

    @Test
    fun countryDialog() {
        open()
        val rv = countries()
        assertEquals(listOf("انگلستان", "روسیه", "اندونزی"), rv.names())
        // Only the current country, England, is marked selected.
        assertEquals(listOf(true, false, false), (0 until 3).map { rv.getChildAt(it).isSelected })
        rv.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("روسیه", country())
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // Picking Russia closes the dialog and reprices the list, taking Telegram from 70,000 to
        // 74,000.
        assertEquals("74,000 تومان", rows()["Telegram"])
    }
}
