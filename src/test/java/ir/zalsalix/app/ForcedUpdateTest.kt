/*
 * Checks the remote update config read at start-up. A forced minimum above the installed version
 * shows a dialog that cannot be dismissed and sends the user to the store page. A non-forced
 * minimum, or one already met, shows nothing.
 */
package ir.zalsalix.app

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalsalix.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.NumberFormat
import java.util.Locale

class ForcedUpdateTest : AppTest() {
    /** Opens main with the given remote config and waits until its start-up load (config last) is done. */
    private fun main(min: Int, force: Boolean): MainActivity {
        server.minVersionCode = min
        server.forceUpdate = force
        val m = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The expected price is recomputed from the server's current values as cost times rate
        // plus margin, so each call waits for a screen loaded after the latest change.
        val price = NumberFormat.getNumberInstance(Locale.US)
            .format(Math.round(server.matrix.getValue("server_eco:england:telegram") * server.usdtRate) + server.profitMargin)
        val rows = m.v<RecyclerView>(R.id.rvServices)
        waitFor { rows.childCount > 0 && rows.getChildAt(0).v<TextView>(R.id.tvPrice).text.startsWith(price) }
        return m
    }

    @Test
    fun forceUpdateShowsBlockingDialog() {
        server.updateMessage = "نسخه ۲۴ لازم است"
        val m = main(24, true)
        val d = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(d.isShowing)
        assertFalse(shadowOf(d).isCancelable)
        assertEquals("به‌روزرسانی سیم‌بازار" to "نسخه ۲۴ لازم است", shadowOf(d).title to shadowOf(d).message)
        // Idling afterwards lets the click's handler run before the started intent and the
        // finishing state are read.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val i = shadowOf(m).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "bazaar://details?id=ir.zalsalix.app", i.action to i.dataString)
        assertTrue(m.isFinishing)
    }

    @Test
    fun noDialogWithoutForceOrHigherMin() {
        main(24, false)
        server.profitMargin = 51_000 // the second screen's load is done when this new price shows
        // Forced min 24 shows the dialog but forced min 23 does not, so the installed version code
        // is at least 23 and below 24.
        main(23, true)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
