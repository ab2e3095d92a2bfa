package ir.zalsalix.app.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import ir.zalsalix.app.receiver.RetentionNotificationReceiver

/**
 * Arms the one alarm that wakes RetentionNotificationReceiver, which applies the 60-hour rule.
 */
object RetentionNotificationScheduler {

    /** Checks run twice a day, so a reminder follows 60 hours of inactivity by at most 12 hours. */
    private const val CHECK_INTERVAL_MS = 12 * 60 * 60 * 1000L

    /** The fixed request code makes each call replace the pending alarm instead of adding one. */
    private const val REQUEST_CODE = 2001

    fun schedule(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val intent = Intent(context, RetentionNotificationReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Inexact, so no exact-alarm permission is needed; set() with the same PendingIntent
        // replaces the pending alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + CHECK_INTERVAL_MS, pendingIntent)
    }
}
