/*
 * Shows one purchased virtual phone number while it waits for the activation SMS, then displays
 * the code or cancels the order for a refund. onCreate reads the order from intent extras, formats
 * the number, starts a local countdown and polls the API every three seconds. The first successful
 * poll resets the countdown from the server's order age, and each successful poll moves the moment
 * when cancelling becomes allowed. The flags isCodeReceived and isCancelledOrRefunded are shared
 * by the timer, the polling loop and the cancel path, and they stop all three once a code arrives
 * or a cancel is under way. Each outcome also writes an order record to local preferences.
 */
package ir.zalsalix.app.ui

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.media.RingtoneManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Html
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.adivery.sdk.AdiveryAdListener
import com.adivery.sdk.AdiveryBannerAdView
import com.adivery.sdk.BannerSize
import ir.zalsalix.app.R
import ir.zalsalix.app.data.api.ZalsaLixApiClient
import ir.zalsalix.app.data.local.PreferencesManager
import ir.zalsalix.app.data.model.OrderHistoryItem
import ir.zalsalix.app.databinding.ActivityActivationBinding
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ActivationActivity : AppCompatActivity() {

    /**
     * Split form of the phone number: dialCode holds the "+" prefix (or is empty), nationalNumber
     * holds digits only, and the two formatted fields are spaced for display.
     */
    data class ParsedPhoneInfo(
        val dialCode: String,
        val nationalNumber: String,
        val formattedFull: String,
        val formattedNational: String
    )

    private lateinit var binding: ActivityActivationBinding
    private lateinit var prefs: PreferencesManager
    private lateinit var apiClient: ZalsaLixApiClient
    /**
     * The current polling coroutine; startSmsPolling cancels it before launching a new one, so at
     * most one loop runs.
     */
    private var pollingJob: Job? = null
    private var countDownTimer: CountDownTimer? = null

    private var orderId: String = ""
    private var phoneNumber: String = ""
    private var serverTier: String = "server_eco"
    private var serviceName: String = ""
    private var countryName: String = ""
    /**
     * The default is used only when the intent carries no EXTRA_TIMEOUT_SEC; syncWithServerTime
     * later shortens it by the order's age.
     */
    private var timeoutSeconds: Int = 900 // 15 minutes
    private var priceToman: Long = 0L

    private var isCodeReceived = false
    private var isCancelledOrRefunded = false
    /**
     * Wall-clock time in ms after which cancelling is allowed; 0 until the first successful poll,
     * so the cancel button is enabled at first.
     */
    private var cancelAllowedAtMs = 0L
    /**
     * Set once, so only the first successful poll restarts the countdown; later polls update only
     * the cancel wait.
     */
    private var timerSynced = false
    /**
     * Starts empty so the copy-national-number listener has a value before setupUI runs.
     */
    private var parsedPhone = ParsedPhoneInfo("", "", "", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityActivationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PreferencesManager(this)
        apiClient = ZalsaLixApiClient(this)

        // The order matters: extras must be read before the UI is filled in and before the timer
        // uses timeoutSeconds.
        extractExtras()
        setupUI()
        setupListeners()
        startTimer()
        startSmsPolling()
        loadStandardBanner()
    }

    private fun extractExtras() {
        // The server tier falls back to EXTRA_PROVIDER when EXTRA_SERVER_TIER is absent
        orderId = apiClient.cleanOrderId(intent.getStringExtra("EXTRA_ORDER_ID") ?: "")
        phoneNumber = intent.getStringExtra("EXTRA_PHONE_NUMBER") ?: ""
        serverTier = intent.getStringExtra("EXTRA_SERVER_TIER") ?: intent.getStringExtra("EXTRA_PROVIDER") ?: "server_eco"
        serviceName = intent.getStringExtra("EXTRA_SERVICE_NAME") ?: "سرویس"
        countryName = intent.getStringExtra("EXTRA_COUNTRY_NAME") ?: "روسیه"
        timeoutSeconds = intent.getIntExtra("EXTRA_TIMEOUT_SEC", 900)
        priceToman = intent.getLongExtra("EXTRA_PRICE_TOMAN", 0L)

        val receivedCode = intent.getStringExtra("EXTRA_SMS_CODE")
        if (!receivedCode.isNullOrEmpty()) {
            // A code passed in the intent marks the order as received here, so startSmsPolling
            // then returns at once and the timer's onFinish does nothing.
            onSmsCodeArrived(receivedCode, "کد فعال‌سازی: $receivedCode")
        }
    }

    private fun setupUI() {
        binding.tvServiceHeader.text = "$serviceName ($countryName)"
        
        parsedPhone = parsePhoneNumber(phoneNumber, countryName)
        
        binding.tvPhoneNumber.text = parsedPhone.formattedFull

        // Setup messengers guidance and custom button
        if (parsedPhone.dialCode.isNotEmpty() && parsedPhone.nationalNumber.isNotEmpty()) {
            // U+200E left-to-right marks keep the "+" and the digits in order inside the
            // right-to-left guide text.
            val ltrCountryCode = "\u200E${parsedPhone.dialCode}\u200E"
            val ltrNationalNum = "\u200E${parsedPhone.nationalNumber}\u200E"
            
            binding.tvNumberGuide.text = "💡 در پیام‌رسان: کد کشور ($ltrCountryCode) در کادر اول و ادامه شماره ($ltrNationalNum) در کادر دوم وارد شود."
            binding.btnCopyNationalNumber.visibility = View.VISIBLE
        } else {
            binding.tvNumberGuide.visibility = View.GONE
            binding.btnCopyNationalNumber.visibility = View.GONE
        }
    }

    /**
     * Works by country name first, then by digit prefix. Example: "+7 (912) 345-67-89" with
     * country "روسیه" becomes digits "79123456789" and dial code "7", so the national number is
     * "9123456789" and the full form is "+7 912 345 67 89".
     */
    private fun parsePhoneNumber(rawPhone: String, country: String): ParsedPhoneInfo {
        val cleanPhone = rawPhone.replace(Regex("\\D"), "")
        if (cleanPhone.isEmpty()) {
            // With no digits at all, the raw text is returned unchanged in every field, and
            // setupUI hides the guide because dialCode is empty.
            return ParsedPhoneInfo("", rawPhone, rawPhone, rawPhone)
        }
        
        val countryLower = country.lowercase()
        // The two-letter keys must stand as whole words, so "russia" does not match "us".
        val countryWords = countryLower.split(Regex("[^a-z]+"))
        
        // Map country names to codes
        var dialCode = when {
            // Names use substring matching on the lowercased name and the first match wins, so
            // the order of branches decides the result for names that contain several keys.
            // Lowercasing changes only the Latin keys.
            countryLower.contains("انگلستان") || countryLower.contains("انگلیس") || countryLower.contains("england") || "uk" in countryWords || "gb" in countryWords -> "44"
            countryLower.contains("آمریکا") || countryLower.contains("usa") || "us" in countryWords -> "1"
            countryLower.contains("آلمان") || countryLower.contains("germany") || "de" in countryWords -> "49"
            countryLower.contains("فرانسه") || countryLower.contains("france") || "fr" in countryWords -> "33"
            countryLower.contains("هلند") || countryLower.contains("netherlands") || "nl" in countryWords -> "31"
            countryLower.contains("برزیل") || countryLower.contains("brazil") || "br" in countryWords -> "55"
            countryLower.contains("ترکیه") || countryLower.contains("turkey") || "tr" in countryWords -> "90"
            countryLower.contains("قزاقستان") || countryLower.contains("kazakhstan") || "kz" in countryWords || countryLower.contains("روسیه") || countryLower.contains("russia") || "ru" in countryWords -> "7"
            countryLower.contains("اندونزی") || countryLower.contains("indonesia") || "id" in countryWords -> "62"
            countryLower.contains("هند") || countryLower.contains("india") || "in" in countryWords -> "91"
            countryLower.contains("اوکراین") || countryLower.contains("ukraine") -> "380"
            else -> ""
        }
        
        // If country code was not found, try to detect from common prefix numbers
        if (dialCode.isEmpty()) {
             // Codes are tried in list order and the first prefix match wins. Example: an unknown
             // country with digits "84901234567" gets "84". "1" and "7" come last, so any number
             // starting with another listed code is never claimed by them.
             val commonCodes = listOf("380", "44", "49", "33", "31", "55", "90", "62", "91", "84", "60", "63", "86", "1", "7")
             for (code in commonCodes) {
                 if (cleanPhone.startsWith(code)) {
                     dialCode = code
                     break
                 }
             }
        }

        val dialPrefix = if (dialCode.isNotEmpty()) "+$dialCode" else ""
        
        // The prefix is removed only when the digits really start with it; a name match whose
        // number lacks that prefix keeps all the digits as the national number.
        val nationalNumber = if (dialCode.isNotEmpty() && cleanPhone.startsWith(dialCode)) {
            cleanPhone.substring(dialCode.length)
        } else {
            cleanPhone
        }
        
        val fullFormatted = if (dialCode.isNotEmpty()) {
            "+$dialCode ${formatNationalChunks(dialCode, nationalNumber)}"
        } else {
            formatNationalChunks("", nationalNumber)
        }

        val formattedNational = formatNationalChunks(dialCode, nationalNumber)

        return ParsedPhoneInfo(dialPrefix, nationalNumber, fullFormatted, formattedNational)
    }

    /**
     * Fixed patterns apply only to 10-digit numbers under "44", "1" or "7". Example: "44" with
     * "7911123456" gives "7911 123 456".
     */
    private fun formatNationalChunks(dialCode: String, nationalNumber: String): String {
        if (dialCode == "44" && nationalNumber.length == 10) {
            // Format: XXXX XXX XXX
            return "${nationalNumber.substring(0, 4)} ${nationalNumber.substring(4, 7)} ${nationalNumber.substring(7)}"
        } else if (dialCode == "1" && nationalNumber.length == 10) {
            // Format: XXX XXX XXXX
            return "${nationalNumber.substring(0, 3)} ${nationalNumber.substring(3, 6)} ${nationalNumber.substring(6)}"
        } else if (dialCode == "7" && nationalNumber.length == 10) {
            // Format: XXX XXX XX XX
            return "${nationalNumber.substring(0, 3)} ${nationalNumber.substring(3, 6)} ${nationalNumber.substring(6, 8)} ${nationalNumber.substring(8)}"
        }
        
        // General chunks for other lengths
        return if (nationalNumber.length in 9..11) {
            // Other numbers of 9 to 11 digits are split into groups of three from the left.
            // Example: "12345678901" gives "123 456 789 01". Numbers of other lengths are left
            // unspaced.
            nationalNumber.chunked(3).joinToString(" ")
        } else {
            nationalNumber
        }
    }

    private fun setupListeners() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.btnCopyNumber.setOnClickListener {
            // A number stored without "+" is reduced to digits and given one. Example: "7 912 345"
            // becomes "+7912345". An empty number copies just "+".
            val copyValue = if (phoneNumber.startsWith("+")) {
                phoneNumber
            } else {
                "+" + phoneNumber.replace(Regex("\\D"), "")
            }
            copyToClipboard("شماره مجازی کامل", copyValue)
            Toast.makeText(this, "شماره کامل کپی شد: $copyValue", Toast.LENGTH_SHORT).show()
        }

        binding.btnCopyNationalNumber.setOnClickListener {
            // Falls back to all the digits of the raw number when parsing found no national part.
            val natNum = parsedPhone.nationalNumber.ifEmpty {
                phoneNumber.replace(Regex("\\D"), "")
            }
            copyToClipboard("شماره بدون پیش‌شماره", natNum)
            Toast.makeText(this, "شماره بدون پیش‌شماره کپی شد: $natNum", Toast.LENGTH_SHORT).show()
        }

        binding.btnCopyCode.setOnClickListener {
            val code = binding.tvSmsCode.text.toString()
            // The placeholder text is shown until a code arrives, so this check stops it from
            // being copied as if it were a code.
            if (code.isNotEmpty() && code != getString(R.string.sms_code_placeholder)) {
                copyToClipboard("کد فعال‌سازی", code)
                Toast.makeText(this, "کد فعال‌سازی با موفقیت کپی شد", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnCancelOrder.setOnClickListener {
            showCancelConfirmationDialog()
        }

        // Clicking the status message restarts polling while no code has arrived
        binding.tvStatusMessage.setOnClickListener {
            if (!isCodeReceived) {
                Toast.makeText(this, "در حال استعلام پیامک...", Toast.LENGTH_SHORT).show()
                startSmsPolling()
            }
        }
    }

    /**
     * Restarting cancels the old timer first, so only one countdown ever runs. Negative input is
     * clamped to 0, which makes the timer finish at once and trigger the cancel path.
     */
    private fun startTimer(remainingSec: Int = timeoutSeconds) {
        countDownTimer?.cancel()
        val millisInFuture = remainingSec.coerceAtLeast(0) * 1000L
        countDownTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value. Example: 124990 ms left shows "02:04".
                val totalSecs = millisUntilFinished / 1000
                val minutes = totalSecs / 60
                val seconds = totalSecs % 60
                binding.tvCountdown.text = String.format(Locale.US, "%02d:%02d", minutes, seconds)
                // The cancel button's wait label is refreshed on every one-second tick rather than
                // on its own timer.
                updateCancelButton()
            }

            override fun onFinish() {
                binding.tvCountdown.text = "00:00"
                // The guard keeps a finished countdown from cancelling an order that already has a
                // code or a cancel in progress.
                if (!isCodeReceived && !isCancelledOrRefunded) {
                    binding.tvStatusMessage.text = "مهلت استعلام به پایان رسید. در حال بازگشت وجه..."
                    binding.pbPolling.visibility = View.GONE
                    executeCancel()
                }
            }
        }.start()
    }

    private fun startSmsPolling() {
        if (isCodeReceived) return
        pollingJob?.cancel()
        pollingJob = lifecycleScope.launch {
            // lifecycleScope cancels this loop when the activity is destroyed. A failed response
            // only waits and tries again, and it never ends the loop by itself.
            while (isActive && !isCodeReceived && !isCancelledOrRefunded) {
                val response = apiClient.checkSms(orderId)
                
                if (response.success) {
                    // Every successful response refreshes the cancel wait, even when it carries
                    // the code.
                    syncWithServerTime(response.ageSeconds, response.cancelWaitSeconds)
                }

                // The code is accepted only with success, hasSms and a non-empty code together;
                // any one missing keeps polling.
                if (response.success && response.hasSms && !response.code.isNullOrEmpty()) {
                    onSmsCodeArrived(response.code, response.smsText)
                    break
                }

                // Handle backend status changes
                if (response.status == "REFUNDED") {
                    // A refund made elsewhere needs no cancel request; the flag alone stops the
                    // loop and the timer's onFinish.
                    isCancelledOrRefunded = true
                    countDownTimer?.cancel()
                    binding.pbPolling.visibility = View.GONE
                    binding.tvStatusMessage.text = getString(R.string.toast_cancelled)
                    break
                } else if (response.status == "CANCELED" || response.status == "TIMEOUT" || response.status == "BANNED") {
                    if (!isCodeReceived && !isCancelledOrRefunded) {
                        binding.tvStatusMessage.text = "سفارش منقضی گردید. در حال بازگشت وجه..."
                        binding.pbPolling.visibility = View.GONE
                        // These expired states still call executeCancel so the refund is requested
                        // from this screen; if a cancel is already in progress, the loop simply
                        // ends.
                        executeCancel()
                    }
                    break
                }

                // Wait 3 seconds before polling again
                delay(3000)
            }
        }
    }

    private fun updateCancelButton() {
        // The original button text is captured the first time this runs, so it can be restored
        // once the wait is over.
        if (cancelButtonText.isEmpty()) {
            cancelButtonText = binding.btnCancelOrder.text
        }
        
        val remainingCancelMs = cancelAllowedAtMs - System.currentTimeMillis()
        // Rounds up to whole seconds. Example: 61001 ms left gives 62, shown as "1:02". Any wait
        // of 1 to 999 ms still counts as 1 second.
        val secondsLeft = ((remainingCancelMs + 999) / 1000).toInt()
        
        if (secondsLeft > 0 && !isCancelledOrRefunded) {
            val mins = secondsLeft / 60
            val secs = secondsLeft % 60
            binding.btnCancelOrder.text = String.format(Locale.US, "لغو سفارش (%d:%02d دیگر فعال می‌شود)", mins, secs)
            binding.btnCancelOrder.alpha = 0.6f
        } else {
            binding.btnCancelOrder.text = cancelButtonText
            binding.btnCancelOrder.alpha = 1.0f
        }
    }

    private var cancelButtonText: CharSequence = ""

    private fun syncWithServerTime(ageSeconds: Int, cancelWaitSeconds: Int) {
        // The server's wait is measured from now on this device's clock. Example: 90 gives now +
        // 90000 ms.
        cancelAllowedAtMs = System.currentTimeMillis() + (cancelWaitSeconds * 1000L)
        updateCancelButton()
        
        if (!timerSynced && ageSeconds >= 0 && !isCodeReceived && !isCancelledOrRefunded) {
            timerSynced = true
            // Example: a 900 s timeout and an order age of 120 s restart the countdown at 780 s.
            // An age above the timeout gives a negative value, which startTimer clamps to 0.
            val remainingTimeoutSec = timeoutSeconds - ageSeconds
            startTimer(remainingTimeoutSec)
        }
    }

    private fun onSmsCodeArrived(code: String, fullText: String?) {
        // Set first, so the polling loop, the timer's onFinish and executeCancel all stop acting
        // on this order.
        isCodeReceived = true
        countDownTimer?.cancel()

        // Show the code
        binding.tvSmsCode.text = code
        binding.tvStatusMessage.text = getString(R.string.sms_code_received)
        binding.tvStatusMessage.setTextColor(getColor(R.color.success))
        binding.pbPolling.visibility = View.GONE
        binding.btnCopyCode.isEnabled = true
        binding.btnCancelOrder.visibility = View.GONE

        if (!fullText.isNullOrEmpty()) {
            val displayHtmlText = try {
                // The SMS text may carry HTML entities. If parsing throws, only newline,
                // apostrophe and ampersand entities are replaced by hand.
                Html.fromHtml(fullText, Html.FROM_HTML_MODE_LEGACY).toString().trim()
            } catch (e: Exception) {
                fullText.replace("&#10;", "\n").replace("&#39;", "'").replace("&amp;", "&")
            }
            binding.tvSmsFullText.text = displayHtmlText
            binding.tvSmsFullText.visibility = View.VISIBLE
        }

        // Update order in local history
        val localOrder = OrderHistoryItem(orderId, serverTier, serviceName, countryName, phoneNumber, "RECEIVED", code, priceToman, System.currentTimeMillis())
        // The record reuses orderId with status "RECEIVED" and the current time; it is saved even
        // when the code came from the intent.
        prefs.saveOrder(localOrder)

        // Let the rate prompt know a code was received
        RatePrompt.onCodeReceived(prefs, orderId)

        // Alert sounds/vibrations
        if (prefs.isVibrationEnabled) {
            try {
                // Vibration and sound are best effort; any exception is swallowed so the code
                // still shows.
                val vibrator = getSystemService(VIBRATOR_SERVICE) as? Vibrator
                vibrator?.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } catch (e: Exception) {}
        }

        if (prefs.isSoundEnabled) {
            try {
                val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val ringtone = RingtoneManager.getRingtone(applicationContext, uri)
                ringtone?.play()
            } catch (e: Exception) {}
        }

        Toast.makeText(this, "پیامک فعال‌سازی دریافت شد!", Toast.LENGTH_LONG).show()
    }

    private fun showCancelConfirmationDialog() {
        // This repeats the rounding in updateCancelButton, so the toast and the button label agree
        // on the seconds left.
        val remainingCancelMs = cancelAllowedAtMs - System.currentTimeMillis()
        val secondsLeft = ((remainingCancelMs + 999) / 1000).toInt()
        
        if (secondsLeft > 0) {
            Toast.makeText(this, "لغو شماره از ۲ دقیقه بعد از خرید ممکن است. لطفاً $secondsLeft ثانیه دیگر دوباره بزنید.", Toast.LENGTH_LONG).show()
            return
        }

        AlertDialog.Builder(this)
            .setTitle("لغو سفارش و بازگشت وجه")
            .setMessage("در صورت انصراف، شماره فوراً باطل شده و ۱۰۰٪ مبلغ پرداختی به کیف پول شما بازمی‌گردد. آیا تایید می‌کنید؟")
            .setPositiveButton("بله، لغو و استرداد وجه") { _, _ ->
                executeCancel()
            }
            .setNegativeButton("ادامه انتظار", null)
            .show()
    }

    private fun executeCancel() {
        // Returns early if a cancel is already in progress or a code has arrived, so the timer,
        // the polling loop and the dialog can never send two cancel requests.
        if (isCancelledOrRefunded || isCodeReceived) return

        // The flag is set before the request so other triggers are ignored while it is in flight.
        // It is cleared on failure so the user can retry. Polling stops on the flag, so it starts
        // again unless the timer or an expired status has already ended it.
        isCancelledOrRefunded = true
        lifecycleScope.launch {
            // The button is disabled for the whole request and enabled again only on failure; on
            // success the activity finishes.
            binding.btnCancelOrder.isEnabled = false
            val response = apiClient.cancelOrder(orderId)
            if (response.success) {
                countDownTimer?.cancel()
                pollingJob?.cancel()

                // The refund is recorded locally with no code and a fresh time, replacing the
                // pending record for this orderId.
                val localOrder = OrderHistoryItem(orderId, serverTier, serviceName, countryName, phoneNumber, "REFUNDED", null, priceToman, System.currentTimeMillis())
                prefs.saveOrder(localOrder)

                // Refresh the profile after the refund
                apiClient.refreshProfile()

                Toast.makeText(this@ActivationActivity, response.message ?: getString(R.string.toast_cancelled), Toast.LENGTH_LONG).show()
                finish()
            } else {
                // Clearing the flag lets the timer or the button try again. Polling restarts only
                // if the progress bar is still showing, because the timer and the expired-status
                // paths hide it before calling here.
                isCancelledOrRefunded = false
                binding.btnCancelOrder.isEnabled = true
                if (binding.pbPolling.visibility == View.VISIBLE) startSmsPolling()
                Toast.makeText(this@ActivationActivity, response.error ?: "خطا در لغو شماره", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun copyToClipboard(label: String, text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
    }

    private fun loadStandardBanner() {
        try {
            // The whole banner setup is in try/catch, so an ad failure leaves the container hidden
            // and does not affect the order screen.
            val banner = AdiveryBannerAdView(this)
            banner.setPlacementId(prefs.adiveryBannerPlacementId)
            banner.setBannerSize(BannerSize.BANNER)
            banner.setRetryOnError(true)
            banner.setBannerAdListener(object : AdiveryAdListener() {
                override fun onAdLoaded() {
                    // The load callback can arrive after the activity has ended, so the container
                    // is shown only while the activity is still alive.
                    if (!isFinishing && !isDestroyed) {
                        binding.standardBannerContainer.visibility = View.VISIBLE
                    }
                }
            })
            // Clearing the container first ensures it never holds more than one banner view.
            binding.standardBannerContainer.removeAllViews()
            binding.standardBannerContainer.addView(banner)
            banner.loadAd()
        } catch (e: Exception) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        // CountDownTimer is not tied to the lifecycle, so without this its ticks and onFinish
        // would keep running and could still send a cancel after the screen is gone.
        countDownTimer?.cancel()
        pollingJob?.cancel()
    }
}
