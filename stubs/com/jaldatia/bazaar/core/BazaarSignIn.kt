// Stand-in for the store sign-in SDK. The store app answers signInIntent with a result carrying
// EXTRA_ACCOUNT_ID; that account then stays signed in (kept in the app's SharedPreferences).
package com.jaldatia.bazaar.core

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.jaldatia.bazaar.BazaarClientProxy
import com.jaldatia.bazaar.core.model.BazaarResponse
import com.jaldatia.bazaar.core.model.BazaarSignInAccount
import com.jaldatia.bazaar.core.model.BazaarSignInOptions

class BazaarSignInClient(val options: BazaarSignInOptions) {
    val signInIntent: Intent
        get() = Intent(BazaarSignIn.ACTION_SIGN_IN).setPackage(BazaarClientProxy.STORE_PACKAGE)
}

object BazaarSignIn {
    const val ACTION_SIGN_IN = "com.jaldatia.bazaar.action.SIGN_IN"
    const val EXTRA_ACCOUNT_ID = "account_id"

    /** Application context of the last getClient call; a sign-in result is recorded there. */
    private var appContext: Context? = null

    internal fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("bazaar_stand_in", Context.MODE_PRIVATE)

    internal fun accountId(context: Context): String? = prefs(context).getString("account", null)

    /** Posts the callback on the main looper; dropped if owner is destroyed by then. */
    internal fun <T> deliver(owner: LifecycleOwner, callback: (T) -> Unit, value: T) {
        Handler(Looper.getMainLooper()).post {
            if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) callback(value)
        }
    }

    fun getLastSignedInAccount(context: Context, owner: LifecycleOwner, callback: (BazaarResponse<BazaarSignInAccount>?) -> Unit) =
        deliver(owner, callback, BazaarResponse(true, accountId(context)?.let { BazaarSignInAccount(it) }))

    fun getClient(context: Context, options: BazaarSignInOptions): BazaarSignInClient {
        appContext = context.applicationContext
        return BazaarSignInClient(options)
    }

    /** Signs in the account named by the result's EXTRA_ACCOUNT_ID; null without it. */
    fun getSignedInAccountFromIntent(intent: Intent?): BazaarSignInAccount? {
        val id = intent?.getStringExtra(EXTRA_ACCOUNT_ID) ?: return null
        appContext?.let { prefs(it).edit().putString("account", id).apply() }
        return BazaarSignInAccount(id)
    }
}
