package ir.zalsalix.app.ui

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import ir.zalsalix.app.data.api.ZalsaLixApiClient
import ir.zalsalix.app.data.api.restoreAccount
import ir.zalsalix.app.data.local.PreferencesManager
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Dialogs for backing up, showing and restoring the user's account.
 */
object RecoveryDialogs {

    /**
     * Builds a four-item menu where `which` is the item's index in `options`. Items 0 and 1 open
     * BazaarLinkActivity in "backup" or "restore" mode, 2 shows this device's code, and every
     * other index (only 3 exists) opens the manual restore prompt. Reordering the array means
     * reordering the `when` branches too.
     */
    fun showMenu(activity: AppCompatActivity) {
        val options = arrayOf(
            "☁️ وصل کردن حساب به کافه بازار",
            "♻️ بازگرداندن حساب قبلی با ورود با بازار",
            "🔑 نمایش کد بازیابی حساب من",
            "⌨️ بازگرداندن حساب قبلی با کد"
        )
        AlertDialog.Builder(activity)
            .setTitle("بازیابی حساب")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> BazaarLinkActivity.start(activity, "backup")
                    1 -> BazaarLinkActivity.start(activity, "restore")
                    2 -> showMyCode(activity)
                    else -> askRestore(activity)
                }
            }
            .setNegativeButton("بستن", null)
            .show()
    }

    /**
     * A non-empty code already stored in PreferencesManager is shown at once. Otherwise one is
     * requested from the server on the activity's lifecycle scope. `afterFirstCharge` passes
     * through to displayCode unchanged in both paths.
     */
    fun showMyCode(activity: AppCompatActivity, afterFirstCharge: Boolean = false) {
        val localCode = PreferencesManager(activity).recoveryCode
        if (localCode.isNotEmpty()) {
            displayCode(activity, localCode, afterFirstCharge)
            return
        }
        val api = ZalsaLixApiClient(activity)
        activity.lifecycleScope.launch {
            // The pair's second value is either the code, when the flag is true, or a message,
            // which is then shown as a toast.
            val (ok, code) = api.createRecoveryCode()
            // The request may finish after the activity has closed, and a dialog needs a live
            // window, so the result is dropped in that case.
            if (activity.isFinishing || activity.isDestroyed) return@launch
            if (ok) displayCode(activity, code, afterFirstCharge)
            else Toast.makeText(activity, code, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The Bazaar prompt appears only when all three checks hold: it is the first charge, no
     * Bazaar-saved code is stored, and linking is supported. Its neutral button calls displayCode
     * again with `afterFirstCharge` false, which skips this branch and falls through to the plain
     * code dialog.
     */
    private fun displayCode(activity: AppCompatActivity, code: String, afterFirstCharge: Boolean) {
        if (afterFirstCharge &&
            PreferencesManager(activity).bazaarSavedCode.isEmpty() &&
            BazaarLinkActivity.isSupported(activity)
        ) {
            AlertDialog.Builder(activity)
                .setTitle("☁️ موجودی\u200cتان را امن کنید")
                .setMessage("کیف پول شما شارژ شد. حسابتان را به حساب کافه بازار وصل کنید تا اگر برنامه را حذف کردید یا گوشی را عوض کردید، فقط با «ورود با بازار» موجودی\u200cتان برگردد.")
                .setPositiveButton("وصل به حساب بازار") { _, _ ->
                    BazaarLinkActivity.start(activity, "backup")
                }
                .setNeutralButton("کد دستی") { _, _ -> displayCode(activity, code, false) }
                .setCancelable(false)
                .show()
            // Returning here keeps the code dialog from stacking on top of the Bazaar prompt.
            return
        }

        // Only the intro text differs between the first-charge and regular cases; the code and the
        // warning follow it in both.
        val intro = if (afterFirstCharge) {
            "کیف پول شما شارژ شد. برای اینکه با حذف برنامه یا تعویض گوشی موجودی\u200cتان از دست نرود، این کد را جایی امن یادداشت کنید:\n\n"
        } else {
            "با این کد می\u200cتوانید بعد از نصب مجدد برنامه یا روی گوشی دیگر، به همین حساب و موجودی برگردید:\n\n"
        }
        AlertDialog.Builder(activity)
            .setTitle("🔑 کد بازیابی حساب")
            .setMessage(intro + code + "\n\n⚠️ این کد را به هیچ\u200cکس ندهید؛ هر کسی آن را داشته باشد به موجودی شما دسترسی دارد.")
            .setPositiveButton("کپی کد") { _, _ ->
                val clip = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip holds just the code, under a fixed label, so pasting it yields the bare
                // code.
                clip.setPrimaryClip(ClipData.newPlainText("ZalsaLix recovery code", code))
                Toast.makeText(activity, "کد بازیابی کپی شد. آن را جایی امن ذخیره کنید.", Toast.LENGTH_LONG).show()
            }
            .setNegativeButton("یادداشت کردم", null)
            .setCancelable(false)
            .show()
    }

    fun askRestore(activity: AppCompatActivity) {
        // The stored `localBalance` picks the message below. When it is above zero, the user is
        // warned that this account will be replaced, with the amount grouped in US format, so
        // 150000 reads 150,000.
        val prefs = PreferencesManager(activity)
        val input = EditText(activity).apply {
            hint = "XXXX-XXXX-XXXX-XXXX"
            // The caps flag only asks the keyboard for capitals to match the hint's shape. The
            // text is still sent as typed.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            gravity = Gravity.CENTER
            setPadding(48, 32, 48, 32)
        }
        val message = if (prefs.localBalance > 0) {
            "کد بازیابی حساب قبلی خود را وارد کنید.\n\n" +
                "⚠️ حساب فعلی این گوشی (" +
                NumberFormat.getNumberInstance(Locale.US).format(prefs.localBalance) +
                " تومان موجودی) جایگزین می\u200cشود. اگر بعداً به آن نیاز دارید، اول کد بازیابی همین حساب را یادداشت کنید."
        } else {
            "کد بازیابی حساب قبلی خود را وارد کنید."
        }

        AlertDialog.Builder(activity)
            .setTitle("♻️ بازگرداندن حساب")
            .setMessage(message)
            .setView(input)
            .setPositiveButton("بازگرداندن") { _, _ ->
                val code = input.text?.toString() ?: ""
                val api = ZalsaLixApiClient(activity)
                activity.lifecycleScope.launch {
                    // The success flag is ignored, so whatever message comes back is shown as a
                    // toast either way.
                    val (_, result) = api.restoreAccount(code)
                    // Same guard as in showMyCode: nothing is shown on a closed activity.
                    if (activity.isFinishing || activity.isDestroyed) return@launch
                    Toast.makeText(activity, result, Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton("انصراف", null)
            .show()
    }
}
