package ir.zalsalix.app.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jaldatia.bazaar.BazaarClientProxy
import com.jaldatia.bazaar.core.BazaarSignIn
import com.jaldatia.bazaar.core.model.BazaarSignInAccount
import com.jaldatia.bazaar.core.model.BazaarSignInOptions
import com.jaldatia.bazaar.core.model.SignInOption
import com.jaldatia.bazaar.storage.BazaarStorage
import ir.zalsalix.app.data.api.ZalsaLixApiClient
import ir.zalsalix.app.data.api.restoreAccount
import ir.zalsalix.app.data.local.PreferencesManager
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * صفحهٔ واسط برای بکاپ/ریستور حساب سیم‌بازار در حساب **کافه بازار**
 * (ذخیره‌سازی داده‌های کاربر در حساب بازار).
 *
 *  فراخوانی‌های SDK کافه بازار داخل try/catch هستند تا خطای SDK باعث کرَش
 *  این صفحه نشود.
 *
 *  داده روی حساب بازار به‌صورت JSON کوچک با کلید `recovery_code` نگهداری می‌شود.
 */
class BazaarLinkActivity : AppCompatActivity() {

    private lateinit var prefs: PreferencesManager
    private lateinit var api: ZalsaLixApiClient
    private var mode: String = MODE_BACKUP
    private var signInPending = false

    /**
     * Registered as a property initializer so it exists before the activity reaches STARTED, which
     * registerForActivityResult requires.
     */
    private val signInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            signInPending = false
            val account = try {
                BazaarSignIn.getSignedInAccountFromIntent(result.data)
            } catch (e: Throwable) {
                null
            }
            if (account != null) {
                proceed()
            } else {
                finishWith("ورود با بازار انجام نشد.")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PreferencesManager(this)
        api = ZalsaLixApiClient(this)
        // A missing extra defaults to backup.
        mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_BACKUP
        // On recreation, such as rotation, the flow starts again, since the old dialog and
        // callbacks are gone. A pending sign-in is the exception: the Activity Result API
        // redelivers its result to signInLauncher, so starting again would open a second sign-in.
        signInPending = savedInstanceState?.getBoolean(KEY_SIGN_IN_PENDING) == true
        if (signInPending) return
        // محافظ کلی: هر خطای غیرمنتظرهٔ SDK اینجا گرفته می‌شود تا صفحه باز شود و
        // حداقل پیام راهنما نمایش داده شود، نه اینکه کل برنامه کرش کند.
        try {
            startFlow()
        } catch (e: Throwable) {
            finishWith("ارتباط با برنامه بازار برقرار نشد. لطفاً بعداً تلاش کنید یا از کد بازیابی استفاده کنید.")
        }
    }

    private fun startFlow() {
        if (!BazaarClientProxy.isBazaarInstalledOnDevice(this)) {
            Toast.makeText(this, "برای این کار برنامه کافه بازار باید نصب باشد.", Toast.LENGTH_LONG).show()
            BazaarClientProxy.showInstallBazaarView(this)
            finish()
            return
        }
        val update = BazaarClientProxy.isNeededToUpdateBazaar(this)
        // The flow needs both sign-in and storage, so an outdated Bazaar for either blocks it.
        if (update.needToUpdateForAuth || update.needToUpdateForStorage) {
            Toast.makeText(this, "لطفاً اول برنامه کافه بازار را به‌روزرسانی کنید.", Toast.LENGTH_LONG).show()
            BazaarClientProxy.showUpdateBazaarView(this)
            finish()
            return
        }
        BazaarSignIn.getLastSignedInAccount(this, this) { response ->
            runOnUiThread {
                // SDK callbacks can arrive after the activity has finished. Showing a dialog on a
                // dead window would throw.
                if (isFinishing || isDestroyed) return@runOnUiThread
                val account = response?.data as? BazaarSignInAccount
                if (account != null) proceed() else launchSignIn()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_SIGN_IN_PENDING, signInPending)
    }

    private fun launchSignIn() {
        try {
            val options = BazaarSignInOptions.Builder(SignInOption.DEFAULT_SIGN_IN).build()
            val intent = BazaarSignIn.getClient(this, options).signInIntent
            signInLauncher.launch(intent)
            signInPending = true
        } catch (e: Throwable) {
            finishWith("صفحه ورود بازار باز نشد. لطفاً برنامه بازار را به‌روزرسانی کنید.")
        }
    }

    private fun proceed() {
        // Any mode other than MODE_RESTORE runs a backup.
        if (mode == MODE_RESTORE) readAndRestore() else backup()
    }

    /** ذخیرهٔ کد بازیابی روی حساب بازار؛ اگر کد دیگری از قبل ذخیره شده باشد، قبل از جایگزینی پرسیده می‌شود. */
    private fun backup() {
        readSaved { existing ->
            // Only a code that matches neither the current code nor the last code this device
            // saved counts as another account. An older code from this device is overwritten
            // without asking.
            if (existing.isNotEmpty() &&
                !sameCode(existing, prefs.recoveryCode) &&
                !sameCode(existing, prefs.bazaarSavedCode)
            ) {
                AlertDialog.Builder(this)
                    .setTitle("⚠️ حساب دیگری ذخیره شده")
                    .setMessage(
                        "در حساب کافه بازار شما قبلاً یک حساب سیم‌بازار دیگر ذخیره شده است. " +
                            "اگر ادامه دهید، آن حساب با حساب همین گوشی جایگزین می‌شود و دیگر از راه بازار برنمی‌گردد (فقط با کد بازیابی‌اش).\n\n" +
                            "اگر می‌خواهید آن حساب را برگردانید، «بازگرداندن آن حساب» را بزنید."
                    )
                    .setPositiveButton("جایگزین کن") { _, _ -> saveCurrent() }
                    .setNeutralButton("بازگرداندن آن حساب") { _, _ -> confirmRestore(existing) }
                    .setNegativeButton("انصراف") { _, _ -> finish() }
                    .setOnCancelListener { finish() }
                    .show()
            } else {
                saveCurrent()
            }
        }
    }

    /**
     * Reads the code saved on the Bazaar account and hands it to onCode on the UI thread. A failed
     * read ends the screen instead, so a backup never overwrites another account's code unwarned.
     */
    private fun readSaved(onCode: (String) -> Unit) {
        BazaarStorage.getSavedData(this, this) { response ->
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                if (response?.isSuccessful != true) {
                    finishWith("اطلاعات از حساب بازار خوانده نشد. لطفاً دوباره تلاش کنید.")
                    return@runOnUiThread
                }
                onCode(decode(response.data))
            }
        }
    }

    private fun saveCurrent() {
        lifecycleScope.launch {
            var code = prefs.recoveryCode
            if (code.isEmpty()) {
                val (ok, created) = api.createRecoveryCode()
                if (!ok) {
                    // When creation fails, the second value is the message to show rather than a
                    // code.
                    finishWith(created)
                    return@launch
                }
                code = created
            }
            val bytes = encode(code)
            BazaarStorage.saveData(this@BazaarLinkActivity, this@BazaarLinkActivity, bytes) { resp ->
                runOnUiThread {
                    if (resp?.isSuccessful == true) {
                        // Recording the saved code lets backup() and autoCheck recognise this
                        // device's own copy later.
                        prefs.bazaarSavedCode = code
                        finishWith("✅ حساب شما به حساب کافه بازار وصل شد. اگر برنامه را حذف کنید یا گوشی را عوض کنید، با «ورود با بازار» موجودی‌تان برمی‌گردد.")
                    } else {
                        finishWith("ذخیره در حساب بازار انجام نشد. لطفاً دوباره تلاش کنید یا کد بازیابی را یادداشت کنید.")
                    }
                }
            }
        }
    }

    private fun readAndRestore() {
        readSaved { code ->
            if (code.isEmpty()) {
                finishWith("در این حساب کافه بازار، حساب سیم‌بازاری ذخیره نشده است. اگر کد بازیابی دارید، از «بازگرداندن با کد» استفاده کنید.")
                return@readSaved
            }
            // The normalised comparison means formatting differences do not trigger a needless
            // restore.
            if (sameCode(code, prefs.recoveryCode)) {
                finishWith("حساب فعلی همین گوشی، همان حساب ذخیره‌شده در بازار است.")
                return@readSaved
            }
            confirmRestore(code)
        }
    }

    private fun confirmRestore(code: String) {
        // The current balance is shown only when there is something to lose. With Locale.US
        // grouping, 150000 displays as "150,000".
        val msg = if (prefs.localBalance > 0) {
            "حساب سیم‌بازار ذخیره‌شده در حساب کافه بازار شما پیدا شد. روی این گوشی بازگردانده شود؟\n\n" +
                "⚠️ حساب فعلی این گوشی (${NumberFormat.getNumberInstance(Locale.US).format(prefs.localBalance)} تومان موجودی) جایگزین می‌شود."
        } else {
            "حساب سیم‌بازار ذخیره‌شده در حساب کافه بازار شما پیدا شد. روی این گوشی بازگردانده شود؟"
        }
        AlertDialog.Builder(this)
            .setTitle("♻️ بازگرداندن حساب")
            .setMessage(msg)
            .setPositiveButton("بازگرداندن") { _, _ ->
                lifecycleScope.launch {
                    val (ok, m) = api.restoreAccount(code)
                    // recoveryCode is read after restoreAccount returns, so whatever the restore
                    // left there is recorded as stored. autoCheck then treats the Bazaar copy as
                    // this device's own.
                    if (ok) prefs.bazaarSavedCode = prefs.recoveryCode
                    finishWith(m)
                }
            }
            .setNegativeButton("انصراف") { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }

    /**
     * Example: sameCode("ab-12 cd", "AB12CD") is true.
     */
    private fun sameCode(a: String, b: String): Boolean =
        a.filter { it.isLetterOrDigit() }.equals(b.filter { it.isLetterOrDigit() }, ignoreCase = true)

    private fun finishWith(message: String) {
        // applicationContext keeps the toast visible after finish() destroys this activity.
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
        finish()
    }

    companion object {
        const val MODE_BACKUP = "backup"
        const val MODE_RESTORE = "restore"
        private const val EXTRA_MODE = "mode"
        private const val KEY_SIGN_IN_PENDING = "sign_in_pending"

        fun start(context: Context, mode: String) {
            context.startActivity(Intent(context, BazaarLinkActivity::class.java).putExtra(EXTRA_MODE, mode))
        }

        /**
         * کد بازیابی داخل یک JSON کوچک ذخیره می‌شود:
         *   {"v":1,"recovery_code":"CODE"}
         */
        internal fun encode(code: String): ByteArray =
            JSONObject().put("v", 1).put("recovery_code", code).toString().toByteArray(Charsets.UTF_8)

        internal fun decode(data: ByteArray?): String {
            // Null, empty, malformed JSON or a missing key all give "". Every caller reads that as
            // "nothing stored".
            if (data == null || data.isEmpty()) return ""
            return try {
                JSONObject(String(data, Charsets.UTF_8)).optString("recovery_code").trim()
            } catch (_: Exception) {
                ""
            }
        }

        /**
         * چک خودکار داده‌های ذخیره‌شده در حساب بازار (کدها بدون توجه به فاصله و
         * خط تیره و حروف کوچک/بزرگ مقایسه می‌شوند):
         *
         *  • حساب بازار خالی است → کد این گوشی بی‌صدا ذخیره می‌شود.
         *
         *  • کد ذخیره‌شده همان کد این گوشی است → فقط ذخیره بودن آن ثبت می‌شود.
         *
         *  • کد ذخیره‌شده همان کدی است که قبلاً از این گوشی ذخیره شده بود → بی‌صدا
         *    با کد فعلی این گوشی جایگزین می‌شود.
         *
         *  • کد ذخیره‌شده قبلاً رد شده است → کاری انجام نمی‌شود.
         *
         *  • در غیر این صورت حساب دیگری در بازار ذخیره شده → با پاپ‌آپ برای
         *    بازگرداندن آن حساب اجازه گرفته می‌شود.
         */
        fun autoCheck(activity: AppCompatActivity) {
            // Every SDK call below is skipped when Bazaar is missing or outdated.
            if (!isSupported(activity)) return
            val prefs = PreferencesManager(activity)
            try {
                BazaarSignIn.getLastSignedInAccount(activity, activity) { response ->
                    if (response?.data as? BazaarSignInAccount == null) return@getLastSignedInAccount
                    BazaarStorage.getSavedData(activity, activity) { getResp ->
                        activity.runOnUiThread {
                            if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                            if (getResp?.isSuccessful != true) return@runOnUiThread
                            handleStored(activity, prefs, decode(getResp.data))
                        }
                    }
                }
            } catch (_: Throwable) {
                // بی‌سروصدا رد می‌شود؛ کاربر همیشه از دکمهٔ دستی بازیابی با بازار می‌تواند استفاده کند.
            }
        }

        private fun handleStored(activity: AppCompatActivity, prefs: PreferencesManager, stored: String) {
            val myCode = prefs.recoveryCode
            val storedKey = stored.filter { it.isLetterOrDigit() }.uppercase()

            // Codes are compared after removing non-letters/digits and uppercasing, so "ab-12 cd"
            // and "AB12CD" are the same key.
            when {
                // ۱) حساب بازار خالی است یا همان کد این گوشی را دارد
                stored.isEmpty() || storedKey == myCode.filter { it.isLetterOrDigit() }.uppercase() -> {
                    // Inside this branch the keys differ only when stored is empty. An empty
                    // Bazaar slot gets this device's code, and a match just records it. With no
                    // local code nothing happens.
                    if (myCode.isNotEmpty() && storedKey != myCode.filter { it.isLetterOrDigit() }.uppercase()) {
                        silentSave(activity, prefs, myCode)
                    } else if (myCode.isNotEmpty()) {
                        prefs.bazaarSavedCode = myCode
                    }
                }

                // ۲) کد قبلاً ذخیره‌شده از همین گوشی → بی‌صدا با کد فعلی جایگزین می‌شود
                myCode.isNotEmpty() && storedKey == prefs.bazaarSavedCode.filter { it.isLetterOrDigit() }.uppercase() -> {
                    silentSave(activity, prefs, myCode)
                }

                // قبلاً «نه» گفته شده → تکرار سؤال برای همین حساب ارزش ندارد
                storedKey == prefs.bazaarDeclinedCode.filter { it.isLetterOrDigit() }.uppercase() -> {}

                // ۳) حساب دیگری در حساب بازار ذخیره شده
                else -> offerRestore(activity, prefs, stored)
            }
        }

        private fun silentSave(activity: AppCompatActivity, prefs: PreferencesManager, code: String) {
            try {
                BazaarStorage.saveData(activity, activity, encode(code)) { resp ->
                    if (resp?.isSuccessful == true) prefs.bazaarSavedCode = code
                }
            } catch (_: Throwable) {
            }
        }

        /** فقط وقتی فراخوانی می‌شود که حساب ذخیره‌شده در بازار با حساب این گوشی فرق دارد و قبلاً رد نشده است. */
        private fun offerRestore(activity: AppCompatActivity, prefs: PreferencesManager, stored: String) {
            val msg = if (prefs.localBalance > 0) {
                "یک حساب سیم‌بازار در حساب کافه بازار شما ذخیره شده است (مثلاً از نصب قبلی یا گوشی دیگر). آن حساب و موجودی‌اش روی این گوشی بازگردانده شود؟\n\n" +
                    "⚠️ حساب فعلی این گوشی (${NumberFormat.getNumberInstance(Locale.US).format(prefs.localBalance)} تومان موجودی) جایگزین می‌شود."
            } else {
                "یک حساب سیم‌بازار در حساب کافه بازار شما ذخیره شده است (مثلاً از نصب قبلی یا گوشی دیگر). آن حساب و موجودی‌اش روی این گوشی بازگردانده شود؟"
            }
            AlertDialog.Builder(activity)
                .setTitle("♻️ حساب قبلی پیدا شد")
                .setMessage(msg)
                .setPositiveButton("بازگرداندن") { _, _ ->
                    val api = ZalsaLixApiClient(activity)
                    activity.lifecycleScope.launch {
                        val (ok, m) = api.restoreAccount(stored)
                        if (ok) prefs.bazaarSavedCode = prefs.recoveryCode
                        Toast.makeText(activity.applicationContext, m, Toast.LENGTH_LONG).show()
                        // Reloads the screen so it shows the restored account. On failure only the
                        // message is shown.
                        if (ok && !activity.isFinishing) activity.recreate()
                    }
                }
                .setNegativeButton("نه، حساب جدید") { _, _ ->
                    // این حساب رد شد؛ برای همین کد دوباره پرسیده نمی‌شود
                    prefs.bazaarDeclinedCode = stored
                }
                .show()
        }

        /** آیا SDK روی این دستگاه عملاً کار می‌کند؟ (بازار نصب باشد و نیاز به آپدیت نداشته باشد) */
        fun isSupported(context: Context): Boolean = try {
            // Any SDK exception counts as unsupported.
            if (!BazaarClientProxy.isBazaarInstalledOnDevice(context)) {
                false
            } else {
                val u = BazaarClientProxy.isNeededToUpdateBazaar(context)
                !u.needToUpdateForAuth && !u.needToUpdateForStorage
            }
        } catch (_: Throwable) {
            false
        }
    }
}
