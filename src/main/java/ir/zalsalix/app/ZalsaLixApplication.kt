package ir.zalsalix.app

import android.app.Application
import com.adivery.sdk.Adivery
import ir.zalsalix.app.data.local.PreferencesManager

/**
 * Custom Application class for ZalsaLix.
 *
 * Initializes the Adivery SDK on the main thread right after the PreferencesManager
 * is ready, before any Activity is created.
 */
class ZalsaLixApplication : Application() {

    /** PreferencesManager instance shared app-wide. */
    lateinit var prefs: PreferencesManager
        private set

    override fun onCreate() {
        super.onCreate()
        // Assigned first in onCreate; reading instance before this point throws
        // UninitializedPropertyAccessException.
        instance = this
        // prefs must exist before initAdiverySdk, which reads adiveryAppId from it.
        prefs = PreferencesManager(this)
        initAdiverySdk()
    }

    fun initAdiverySdk() {
        // Exceptions are swallowed so an SDK error never stops app startup.
        try {
            Adivery.setLoggingEnabled(false) // disable SDK logs
            Adivery.configure(this, prefs.adiveryAppId)
        } catch (e: Exception) {
            // Ignore SDK init failures.
        }
    }

    companion object {
        lateinit var instance: ZalsaLixApplication
            private set
    }
}
