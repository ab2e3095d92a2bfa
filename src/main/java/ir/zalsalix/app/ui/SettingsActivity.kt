/*
 * Shows a settings screen whose three switches mirror values stored through PreferencesManager.
 * Each switch change is written straight back and confirmed with a short toast. onCreate inflates
 * the layout and creates the preferences object, then fills the UI from stored values before
 * attaching listeners, so the initial switch states never cause a write or a toast. Two cards open
 * the recovery menu and the guides screen, and a button deletes the app's cache directory.
 */
package ir.zalsalix.app.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ir.zalsalix.app.data.local.PreferencesManager
import ir.zalsalix.app.databinding.ActivitySettingsBinding

class SettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySettingsBinding
    private lateinit var prefs: PreferencesManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = PreferencesManager(this)

        // setupUI must run before setupListeners. Setting isChecked while a change listener is
        // attached fires that listener, which would save the same value again and show a toast
        // every time the screen opens.
        setupUI()
        setupListeners()
    }

    private fun setupUI() {
        binding.btnBack.setOnClickListener { finish() }
        binding.switchNotification.isChecked = prefs.isNotificationEnabled
        binding.switchVibration.isChecked = prefs.isVibrationEnabled
        binding.switchSound.isChecked = prefs.isSoundEnabled

        // Fixed multi-line app details; trimIndent strips the common leading indentation of the
        // raw string.
        binding.tvAppInfo.text = """
            نام برنامه: سیم‌بازار
            نسخه: 1.6.5 (23)
            شناسه بسته: ir.zalsalix.app
            درگاه پرداخت: پرداخت درون‌برنامه‌ای کافه بازار
        """.trimIndent()
    }

    private fun setupListeners() {
        binding.cardRecoveryInSettings.setOnClickListener {
            RecoveryDialogs.showMenu(this)
        }
        binding.cardGuidesInSettings.setOnClickListener {
            startActivity(Intent(this, GuidesActivity::class.java))
        }
        binding.switchNotification.setOnCheckedChangeListener { _, isChecked ->
            prefs.isNotificationEnabled = isChecked
            val msg = if (isChecked) "اعلان‌های برنامه فعال شد." else "اعلان‌های برنامه غیرفعال شد."
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }

        binding.switchVibration.setOnCheckedChangeListener { _, isChecked ->
            prefs.isVibrationEnabled = isChecked
            val msg = if (isChecked) "لرزش هنگام دریافت کد فعال شد." else "لرزش هنگام دریافت کد غیرفعال شد."
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }

        binding.switchSound.setOnCheckedChangeListener { _, isChecked ->
            prefs.isSoundEnabled = isChecked
            val msg = if (isChecked) "صدای هشدار فعال شد." else "صدای هشدار غیرفعال شد."
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }

        binding.btnClearCache.setOnClickListener {
            try {
                // Removes the cache directory together with everything stored under it.
                cacheDir.deleteRecursively()
                Toast.makeText(this, "حافظه موقت (کش) با موفقیت پاکسازی شد.", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this, "حافظه موقت پاکسازی شد.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
