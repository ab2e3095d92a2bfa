// Stand-in for the Adivery ad SDK: configuration and a banner showing a plain placeholder ad.
package com.adivery.sdk

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

object Adivery {
    /** Set by configure (each Application.onCreate); banners load only after it. */
    internal var configured = false

    /** The stand-in writes no logs. */
    fun setLoggingEnabled(enabled: Boolean) {}

    fun configure(application: Application, appId: String) {
        configured = true
    }
}

abstract class AdiveryAdListener {
    open fun onAdLoaded() {}
}

enum class BannerSize(val heightDp: Int) { BANNER(50) }

class AdiveryBannerAdView(context: Context) : FrameLayout(context) {
    private var placementId = ""
    private var size = BannerSize.BANNER
    private var listener: AdiveryAdListener? = null

    fun setPlacementId(id: String) { placementId = id }

    fun setBannerSize(size: BannerSize) { this.size = size }

    /** A placeholder load cannot fail, so there is nothing to retry. */
    fun setRetryOnError(retry: Boolean) {}

    fun setBannerAdListener(listener: AdiveryAdListener) { this.listener = listener }

    /** Shows the placeholder ad and reports onAdLoaded on the main looper; nothing before configure. */
    fun loadAd() {
        if (!Adivery.configured) return
        Handler(Looper.getMainLooper()).post {
            val ad = TextView(context).apply {
                text = "تبلیغ"
                gravity = Gravity.CENTER
                setBackgroundColor(Color.DKGRAY)
            }
            removeAllViews()
            addView(ad, LayoutParams(LayoutParams.MATCH_PARENT, (size.heightDp * resources.displayMetrics.density).toInt()))
            listener?.onAdLoaded()
        }
    }
}
