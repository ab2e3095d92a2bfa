// Stand-in for the store's cloud storage SDK: one byte array per signed-in account, kept Base64
// encoded in the app's SharedPreferences. Fails when no account is signed in.
package com.jaldatia.bazaar.storage

import android.content.Context
import android.util.Base64
import androidx.lifecycle.LifecycleOwner
import com.jaldatia.bazaar.core.BazaarSignIn
import com.jaldatia.bazaar.core.model.BazaarResponse

object BazaarStorage {
    fun getSavedData(context: Context, owner: LifecycleOwner, callback: (BazaarResponse<ByteArray>?) -> Unit) {
        val id = BazaarSignIn.accountId(context)
        val saved = id?.let { BazaarSignIn.prefs(context).getString("data_$it", null) }
        BazaarSignIn.deliver(owner, callback, BazaarResponse(id != null, saved?.let { Base64.decode(it, Base64.NO_WRAP) }))
    }

    fun saveData(context: Context, owner: LifecycleOwner, data: ByteArray, callback: (BazaarResponse<ByteArray>?) -> Unit) {
        val id = BazaarSignIn.accountId(context)
        id?.let { BazaarSignIn.prefs(context).edit().putString("data_$it", Base64.encodeToString(data, Base64.NO_WRAP)).apply() }
        BazaarSignIn.deliver(owner, callback, BazaarResponse(id != null, data.takeIf { id != null }))
    }
}
