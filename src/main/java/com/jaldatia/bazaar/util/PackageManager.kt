/*
 * Reads package metadata for display: appName looks up an app label in a chosen locale through a
 * configuration context built for that package, falling back to the default label, and getAppName
 * applies it to the running app's own package with the Persian locale.
 */
package com.jaldatia.bazaar.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

fun PackageInfo.appName(context: Context, locale: Locale): String? {
    try {
        val pm = context.packageManager
        val packageInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val configuration = Configuration()
        configuration.setLocale(locale)
        val localizedContext =
            context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).createConfigurationContext(configuration)

        // A labelRes of 0 means there is no label resource, so the localized context cannot be
        // used.
        return if (packageInfo.labelRes != 0) {
            localizedContext.resources.getString(packageInfo.labelRes)
        } else {
            packageInfo.loadLabel(context.packageManager).toString()
        }
    } catch (e: Exception) {
    }
    // Reached after any failure above; gives the default-locale label, or null when
    // applicationInfo is null.
    return applicationInfo?.loadLabel(context.packageManager)?.toString()
}

val PackageInfo.versionCodeSDKAware: Long
    get() = if (Build.VERSION.SDK_INT >= 28) longVersionCode else versionCode.toLong()

fun getPackageInfo(context: Context, packageName: String): PackageInfo? = try {
    context.packageManager.getPackageInfo(packageName, 0)
} catch (e: Exception) {
    null
}

fun getAppName(context: Context): String? {
    val packageName: String = context.packageName
    return getPackageInfo(context, packageName)?.appName(context, Locale("fa"))
}
