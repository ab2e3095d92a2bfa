/*
 * Checks the settings and guides screens in Robolectric. Each screen is reached from MainActivity
 * by clicking its button and building the activity from the intent the click recorded. The tests
 * then exercise the switches, the info text, cache clearing, the recovery menu and the back
 * button. Each switch check compares the view with the stored pref before and after a click and
 * reads the latest toast.
 */
package ir.zalsalix.app

import android.app.Activity
import android.view.View
import android.widget.Switch
import android.widget.TextView
import ir.zalsalix.app.ui.GuidesActivity
import ir.zalsalix.app.ui.MainActivity
import ir.zalsalix.app.ui.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class SettingsGuidesTest : AppTest() {
    /** Taps [button] on the main screen and opens the screen it starts, which must be [T]. */
    private inline fun <reified T : Activity> fromMain(button: Int): T {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.v<View>(button).performClick()
        // The intent the click recorded is reused to build the target, so any extras it carries
        // reach that activity.
        val i = shadowOf(main).nextStartedActivity
        assertEquals(T::class.java.name, i.component!!.className)
        return Robolectric.buildActivity(T::class.java, i).setup().get()
    }

    @Test
    fun settingsSwitchesShowStoredPersistAndToast() {
        // Notification and sound start off, while vibration keeps its stored value, which its
        // "disabled" toast expects to be on; so the loop covers both directions.
        app.prefs.isNotificationEnabled = false
        app.prefs.isSoundEnabled = false
        val s = fromMain<SettingsActivity>(R.id.btnSettings)
        for ((id, msg, stored) in listOf(
            Triple(R.id.switchNotification, "اعلان‌های برنامه فعال شد.") { app.prefs.isNotificationEnabled },
            Triple(R.id.switchVibration, "لرزش هنگام دریافت کد غیرفعال شد.") { app.prefs.isVibrationEnabled },
            Triple(R.id.switchSound, "صدای هشدار فعال شد.") { app.prefs.isSoundEnabled })) {
            val sw = s.v<Switch>(id)
            // Read before the click: the switch must show this value, and the click must flip it.
            val was = stored()
            assertEquals(was, sw.isChecked)
            sw.performClick()
            assertEquals(!was, stored())
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun settingsInfoClearCacheGuidesAndRecovery() {
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("نام برنامه: سیم‌بازار\nنسخه: 1.6.5 (23)\nشناسه بسته: ir.zalsalix.app\n" +
            "درگاه پرداخت: پرداخت درون‌برنامه‌ای کافه بازار", s.v<TextView>(R.id.tvAppInfo).text.toString())
        // A file inside a subfolder shows that clearing removes nested contents, not only
        // top-level files.
        val f = File(s.cacheDir, "d/x").apply { parentFile!!.mkdirs(); writeText("x") }
        s.v<View>(R.id.btnClearCache).performClick()
        assertFalse(f.exists())
        assertEquals("حافظه موقت (کش) با موفقیت پاکسازی شد.", ShadowToast.getTextOfLatestToast())
        s.v<View>(R.id.cardGuidesInSettings).performClick()
        assertEquals(GuidesActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        s.v<View>(R.id.cardRecoveryInSettings).performClick()
        val d = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("بازیابی حساب", d.title)
        // The recovery dialog offers four items; StoreLinkTest clicks the first to start the store
        // backup.
        assertEquals(4, d.items.size)
    }

    @Test
    fun guidesShowTextAndBackCloses() {
        val g = fromMain<GuidesActivity>(R.id.cardGuidesBanner)
        val found = ArrayList<View>()
        g.window.decorView.findViewsWithText(found, "ساخت اکانت با شماره مجازی", View.FIND_VIEWS_WITH_TEXT)
        assertTrue((found.single() as TextView).text.contains("حفظ امنیت حساب‌ها"))
        g.v<View>(R.id.btnBack).performClick()
        assertTrue(g.isFinishing)
    }
}
