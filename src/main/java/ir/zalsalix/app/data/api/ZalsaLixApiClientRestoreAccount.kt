/*
 * Restores an account from a recovery code: it normalizes the code, posts it to the recovery
 * endpoint and, once a token comes back, stores the session state under sessionMutex before
 * reporting the balance.
 */
package ir.zalsalix.app.data.api

import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.text.NumberFormat
import java.util.Locale

suspend fun ZalsaLixApiClient.restoreAccount(code: String): Pair<Boolean, String> {
    val clean = code.trim().uppercase()
    // Codes shorter than 16 characters after trimming are rejected without a network call.
    if (clean.length < 16) return false to "کد بازیابی کامل وارد نشده است."
    val result = rawCall(
        "POST",
        "/api/v2/recovery/restore",
        JSONObject().put("code", clean),
        null
    )
    val json = result.json
    val token = json?.optString("token").orEmpty()
    if (!result.ok || token.isEmpty()) return false to result.errorMessage
    sessionMutex.withLock {
        prefs.authToken = token
        prefs.legacyMigrated = true
        prefs.recoveryCode = clean
        // Non-null here, because the non-empty token was read from json.
        applyProfile(json!!)
    }
    val bal = NumberFormat.getNumberInstance(Locale.US).format(prefs.localBalance)
    return true to "حساب شما بازیابی شد. موجودی: $bal تومان"
}
