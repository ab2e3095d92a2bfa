/*
 * Checks two app-wide pieces: that one ad set-up in the application's onCreate lets the Adivery
 * banner load on three screens, and that the package helpers report the store app's install state,
 * its long version code and this app's label.
 */
package ir.zalsalix.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.adivery.sdk.Adivery
import com.jaldatia.bazaar.util.getAppName
import com.jaldatia.bazaar.util.getPackageInfo
import com.jaldatia.bazaar.util.versionCodeSDKAware
import ir.zalsalix.app.ui.ActivationActivity
import ir.zalsalix.app.ui.BazaarLinkActivity
import ir.zalsalix.app.ui.MainActivity
import ir.zalsalix.app.ui.WalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdsAndPackageTest : AppTest() {
    @Test
    fun adsConfiguredAtStartLoadOnMainActivationWallet() {
        // Clearing the flag first makes the check depend on onCreate configuring the ad library
        // again, not on set-up left over from another test.
        Adivery.configured = false
        app.onCreate()
        for (screen in listOf(MainActivity::class.java, ActivationActivity::class.java, WalletActivity::class.java)) {
            val box = Robolectric.buildActivity(screen).setup().get().v<ViewGroup>(R.id.standardBannerContainer)
            // Idling runs the posted banner load, after which the container's first child holds
            // exactly one view.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.VISIBLE, box.visibility)
            assertEquals(1, (box.getChildAt(0) as ViewGroup).childCount)
        }
    }

    @Test
    fun packageUtilsServeStoreCheckAndAppName() {
        val store = "com.jaldatia.bazaar"
        assertNull(getPackageInfo(app, store))
        assertFalse(BazaarLinkActivity.isSupported(app))
        // 2^32 + 1000 = 4,294,968,296 needs more than 32 bits, so the assert below shows the
        // helper returns the full long code, not a cut-down int.
        installStore((1L shl 32) + 1000)
        assertEquals((1L shl 32) + 1000, getPackageInfo(app, store)!!.versionCodeSDKAware)
        assertTrue(BazaarLinkActivity.isSupported(app))
        assertEquals("ZalsaLix", getAppName(app))
    }
}
