package ir.zalsalix.app.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import ir.zalsalix.app.data.local.PreferencesManager

/**
 * In-app rating prompt, queued at most once per order ID. Flow: code received -> ratePending set.
 * The dialog is shown once, on the next call to maybeShow. The user can rate on Bazaar,
 * postpone for a week, or opt out.
 */
object RatePrompt {
    /**
     * A rateState of 0 means undecided. Either constant below stops all future prompts.
     */
    private const val STATE_RATED = 1
    private const val STATE_NEVER = 2
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private const val LATER_DELAY_MS = 7L * 24 * 60 * 60 * 1000 // 7 days

    /**
     * Called when a code is successfully received. Marks this active order if it hasn't been seen
     * before and hasn't been prompted for yet.
     */
    fun onCodeReceived(prefs: PreferencesManager, orderId: String) {
        // Ignore if the user has already rated or opted out
        if (prefs.rateState != 0) return
        
        // An empty ID is ignored so it can never become rateLastOrderId.
        if (orderId.isEmpty()) return

        // If this order ID is new (not yet prompted), queue it for prompting
        if (orderId != prefs.rateLastOrderId) {
            // The ID is recorded even during the delay. An order received before rateNextAskTime
            // is therefore never queued later.
            prefs.rateLastOrderId = orderId
            
            // Queue only if enough time has passed since previous interactions
            if (System.currentTimeMillis() >= prefs.rateNextAskTime) {
                prefs.ratePending = true
            }
        }
    }

    /** Shows the rating dialog if one is pending. */
    fun maybeShow(activity: Activity) {
        val prefs = PreferencesManager(activity)
        // Skipping a finishing activity avoids attaching a dialog to a window that is going away.
        if (!prefs.ratePending || prefs.rateState != 0 || activity.isFinishing) return
        
        // Clear pending state so the dialog is shown only once
        prefs.ratePending = false

        // ratePending is already cleared, so a second maybeShow call cannot open another dialog.
        AlertDialog.Builder(activity)
            .setTitle("از سیم‌بازار راضی بودید؟ ⭐")
            .setMessage("کد شما با موفقیت دریافت شد. اگر از برنامه راضی هستید، با ثبت امتیاز و نظر در کافه بازار به ما کمک کنید. نظر شما به بهتر شدن برنامه کمک می‌کند.")
            .setPositiveButton("ثبت امتیاز") { _, _ ->
                prefs.rateState = STATE_RATED
                // The rated state is saved before launching, so prompting stops even if no store
                // page opens.
                openBazaarRating(activity)
            }
            .setNeutralButton("بعداً") { _, _ ->
                // Later: add a 7-day delay to asking next time
                prefs.rateNextAskTime = System.currentTimeMillis() + LATER_DELAY_MS
            }
            .setNegativeButton("نه، ممنون") { _, _ ->
                prefs.rateState = STATE_NEVER
            }
            .setOnCancelListener {
                // Dismissing the dialog also queues for next week
                prefs.rateNextAskTime = System.currentTimeMillis() + LATER_DELAY_MS
            }
            .show()
    }

    fun openBazaarRating(activity: Activity) {
        val pkg = activity.packageName
        // setPackage limits the edit intent to the Bazaar app. Without that app it throws
        // ActivityNotFoundException, and the web page is tried instead.
        val deep = Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=$pkg"))
            .setPackage("com.jaldatia.bazaar")
        // Any other launch failure is swallowed, with no web fallback.
        try {
            activity.startActivity(deep)
        } catch (e: ActivityNotFoundException) {
            val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/$pkg"))
            try {
                activity.startActivity(web)
            } catch (_: Exception) {
                // Nothing to open; ignore.
            }
        } catch (_: Exception) {
        }
    }
}
