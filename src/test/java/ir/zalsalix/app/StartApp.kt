/*
 * Builds MainActivity and waits until the wallet balance and service list are filled and the first
 * row's price matches the server's current pricing values. It then prints the balance, the tier
 * whose card has the selected background, the chosen country, and each row's names and price.
 */
package ir.zalsalix.app

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalsalix.app.ui.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import java.text.NumberFormat
import java.util.Locale

/**
 * The start (README): launches the manifest's launcher activity under its application against the
 * server stand-in and prints what the main screen shows. Not named *Test, so `mvn test` skips it.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Same formula as the server's price(). With the 0.05 matrix entry, rate 400,000 and
        // margin 50,000 that ZalsaLixServer starts with, this gives 20,000 + 50,000 = 70,000, so
        // the first row must start with "70,000".
        val telegram = Math.round(server.matrix.getValue("server_eco:england:telegram") * server.usdtRate) + server.profitMargin
        val rows = main.v<RecyclerView>(R.id.rvServices)
        waitFor {
            main.v<TextView>(R.id.tvWalletBalance).text.isNotEmpty() && rows.childCount > 0 &&
                rows.getChildAt(0).v<TextView>(R.id.tvPrice).text.startsWith(NumberFormat.getNumberInstance(Locale.US).format(telegram))
        }
        val tier = listOf(R.id.cardTierEco to "eco", R.id.cardTierFast to "fast", R.id.cardTierVip to "vip")
        println("Balance: " + main.v<TextView>(R.id.tvWalletBalance).text)
        println("Tier: " + tier.first { main.v<android.view.View>(it.first).background.constantState ==
            main.getDrawable(R.drawable.bg_tier_card_selected)!!.constantState }.second)
        println("Country: " + main.v<TextView>(R.id.tvSelectedCountryFlag).text + " " + main.v<TextView>(R.id.tvSelectedCountryName).text)
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            println("  " + row.v<TextView>(R.id.tvName).text + " (" + row.v<TextView>(R.id.tvNameEn).text + "): " + row.v<TextView>(R.id.tvPrice).text)
        }
    }
}
