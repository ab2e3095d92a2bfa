// Stand-in for the store client SDK's proxy: checks the installed store app and opens its page.
package com.jaldatia.bazaar

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.jaldatia.bazaar.util.getPackageInfo
import com.jaldatia.bazaar.util.versionCodeSDKAware

/** Whether the installed store app is too old for sign-in or storage. */
class UpdateInfo(val needToUpdateForAuth: Boolean, val needToUpdateForStorage: Boolean)

object BazaarClientProxy {
    const val STORE_PACKAGE = "com.jaldatia.bazaar"
    const val MIN_VERSION_FOR_AUTH = 1400L
    const val MIN_VERSION_FOR_STORAGE = 1500L

    fun isBazaarInstalledOnDevice(context: Context): Boolean = getPackageInfo(context, STORE_PACKAGE) != null

    /** A missing store app counts as version 0. */
    fun isNeededToUpdateBazaar(context: Context): UpdateInfo {
        val version = getPackageInfo(context, STORE_PACKAGE)?.versionCodeSDKAware ?: 0L
        return UpdateInfo(version < MIN_VERSION_FOR_AUTH, version < MIN_VERSION_FOR_STORAGE)
    }

    fun showInstallBazaarView(context: Context) = openStorePage(context)

    fun showUpdateBazaarView(context: Context) = openStorePage(context)

    private fun openStorePage(context: Context) = try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=$STORE_PACKAGE")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
    }
}
