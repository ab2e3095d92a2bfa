/*
 * Drives the retention reminder through Robolectric's shadow AlarmManager and NotificationManager.
 * Each test sets the last-open time in prefs, arms the alarm with RetentionNotificationScheduler,
 * fires it, and then checks three things: the posted notification, the recorded send time, and
 * that exactly one alarm stays scheduled. The 60-hour rule is checked from both sides, and a boot
 * broadcast is shown to re-arm the alarm without notifying.
 */
package ir.zalsalix.app

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import ir.zalsalix.app.receiver.RetentionNotificationReceiver
import ir.zalsalix.app.util.RetentionNotificationScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RetentionTest : AppTest() {
    /**
     * Re-read on each access, so every check sees the shadow's current alarm list.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * One hour in milliseconds; 61 * h and 59 * h fall on either side of the 60-hour rule.
     */
    private val h = 3_600_000L

    private fun fire() {
        // single() also asserts that exactly one alarm is armed before firing; idling the main
        // looper then lets work posted there finish before the asserts.
        shadowOf(app.getSystemService(AlarmManager::class.java)).fireAlarm(alarms.single())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun alarmRemindsAfter60hAway() {
        app.prefs.lastAppOpenTime = System.currentTimeMillis() - 61 * h
        RetentionNotificationScheduler.schedule(app)
        // Scheduling twice must still leave one alarm, as alarms.single() below requires.
        RetentionNotificationScheduler.schedule(app)
        assertEquals(RetentionNotificationReceiver::class.java.name,
            shadowOf(alarms.single().operation).savedIntent.component!!.className)
        val t0 = System.currentTimeMillis()
        fire()
        assertEquals(R.drawable.ic_gift, posted.single().smallIcon.resId)
        assertTrue(app.prefs.notificationLastSentTime >= t0)
        // After firing, one alarm is still scheduled for the next check.
        assertEquals(1, alarms.size)
    }

    @Test
    fun bootOnlyReArms() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, alarms.size)
        assertEquals(0, posted.size)
        assertEquals(0L, app.prefs.notificationLastSentTime)
    }

    @Test
    fun noReminderWithin60hOrSwitchedOff() {
        app.prefs.lastAppOpenTime = System.currentTimeMillis() - 59 * h
        RetentionNotificationScheduler.schedule(app)
        fire()
        // Below 60 hours nothing is posted, yet an alarm stays armed, so the second fire() below
        // still finds one.
        assertEquals(1, alarms.size)
        app.prefs.lastAppOpenTime = System.currentTimeMillis() - 61 * h
        app.prefs.isNotificationEnabled = false
        fire()
        assertEquals(0, posted.size)
        assertEquals(0L, app.prefs.notificationLastSentTime)
    }
}
