/*
 * Shows a periodic reminder notification when a broadcast arrives, unless reminders are turned off
 * or the app was opened recently. onReceive reads PreferencesManager and picks one of four fixed
 * Persian messages at random. It passes the message to showNotification, records the send time,
 * then asks RetentionNotificationScheduler to schedule the next check. On boot it only
 * reschedules. Every path past the enabled check ends by rescheduling, so the checks keep
 * recurring; turning reminders off returns without rescheduling.
 */
package ir.zalsalix.app.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import ir.zalsalix.app.R
import ir.zalsalix.app.data.local.PreferencesManager
import ir.zalsalix.app.ui.MainActivity
import ir.zalsalix.app.util.RetentionNotificationScheduler

class RetentionNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val prefs = PreferencesManager(context)

        // 1. If receiver was triggered by system boot, reschedule alarm and quit
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED) {
            // On boot no notification is shown. Only the next check is scheduled, whatever the
            // enabled setting is.
            RetentionNotificationScheduler.schedule(context)
            return
        }

        // 2. If user has disabled notifications, skip
        if (!prefs.isNotificationEnabled) return

        // 3. If the user has opened the app within the last 60 hours, skip
        val currentTime = System.currentTimeMillis()
        // A value of 0 or less counts as never opened, so the recency test is skipped and a
        // reminder is sent.
        val lastOpen = prefs.lastAppOpenTime
        // 60 × 60 × 60 × 1000 = 216,000,000 ms, which is 60 hours × 3,600 s × 1,000 ms.
        val sixtyHoursInMillis = 60 * 60 * 60 * 1000L // 60 hours
        // Example: an app opened 10 hours ago gives a gap of 36,000,000 ms, which is under
        // 216,000,000, so no notification is sent.
        if (lastOpen > 0 && (currentTime - lastOpen < sixtyHoursInMillis)) {
            // User is active; no reminder, just schedule the next check
            RetentionNotificationScheduler.schedule(context)
            return
        }

        // 4. Select a localized message
        val offers = listOf(
            Pair(
                "📱 شماره مجازی تلگرام و واتساپ",
                "شماره‌های خطوط اقتصادی و پرسرعت با قیمت به‌روز آماده دریافت کد هستند."
            ),
            Pair(
                "🤖 شماره برای سرویس‌های هوش مصنوعی",
                "برای ثبت‌نام در ChatGPT، Claude و Gemini شماره آمریکا و انگلیس در سیم‌بازار موجود است."
            ),
            Pair(
                "🔑 کد بازیابی حساب را ذخیره کرده‌اید؟",
                "از بخش تنظیمات، کد بازیابی حساب را یادداشت کنید تا با تعویض گوشی موجودی‌تان حفظ شود."
            ),
            Pair(
                "📚 آموزش‌های کاربردی سیم‌بازار",
                "راهنمای ساخت اکانت و حفظ امنیت حساب‌ها در بخش آموزش‌ها در دسترس است."
            )
        )

        // Randomly select a message
        val randomOffer = offers.random()
        // If the notification service is unavailable, showNotification returns silently and the
        // send time below is still recorded.
        showNotification(context, randomOffer.first, randomOffer.second)

        // 5. Track sending time
        prefs.recordNotificationSent()

        // 6. Reschedule next check alarm!
        RetentionNotificationScheduler.schedule(context)
    }

    private fun showNotification(context: Context, title: String, message: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val channelId = "zalsalix_retention_channel"

        // Channels exist only from Android O. The channel is created on each call, and recreating
        // an existing id keeps its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "اطلاع‌رسانی سیم‌بازار",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "یادآوری‌های دوره‌ای سیم‌بازار"
                enableVibration(true)
            }
            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("EXTRA_FROM_RETENTION_NOTIFICATION", true)
        }

        // The fixed request code 2002 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // replaces its extras, while FLAG_IMMUTABLE stops the receiving side from changing it.
        val pendingIntent = PendingIntent.getActivity(
            context,
            2002,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_gift)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setColor(ContextCompat.getColor(context, R.color.accent_gold))

        // The fixed id 101 makes a new reminder replace any that is still shown, rather than
        // stacking.
        notificationManager.notify(101, builder.build())
    }
}
