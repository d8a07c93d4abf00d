/*
 * Fires the app's hourly alarm after shifting the default time zone so the local hour is the one
 * wanted, then checks which push is posted under notification id 4. A second test checks that a
 * boot broadcast schedules the hourly alarm again. The default zone is restored after each test.
 */
package com.belmelor.bearvpnfree

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.belmelor.bearvpnfree.alarm.AlarmHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone

class NotificationTest : AppTest() {
    private val zone = TimeZone.getDefault()
    private val alarms get() = shadowOf(host.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @After
    fun zone() = TimeZone.setDefault(zone)

    /** Fires the hourly alarm that the start scheduled, with the local clock at [hour]. */
    private fun alarmAt(hour: Int) {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // The offset stays within -12..+11: for hour 9 at 22 UTC, (9-22+36)%24-12 = 11, and 22+11
        // = 33, which is 9 on the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format((hour - utc + 36) % 24 - 12)))
        // single() fails if the start scheduled no alarm or more than one.
        alarms.scheduledAlarms.single().operation!!.send()
        host.run()
    }

    @Test
    fun hourlyAlarmPostsThePushOfItsHourOnly() {
        host.launch().run(2500)
        alarmAt(10)
        // 10 is not a push hour, so nothing is posted.
        assertNull(notifications.getNotification(4))
        alarmAt(9)
        val view = notifications.getNotification(4).contentView.apply(host.app, null)
        assertEquals(host.app.getString(R.string.notification_morning), view.findViewById<TextView>(R.id.tvTitle).text)
    }

    @Test
    fun bootSetsTheAlarmAgain() {
        host.launch().run(2500)
        // notifications are turned off in a later process, which holds nothing of the scheduling
        listOf("alarmIntentElapsed", "alarmManagerElapsed").forEach {
            // Clears AlarmHelper's static references by reflection before the cancel.
            AlarmHelper::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        AlarmHelper.cancelAlarmElapsed(host.app)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // setPackage limits the broadcast to this app, where BootReceiver schedules the alarm
        // again.
        host.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(host.app.packageName))
        host.run()
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.scheduledAlarms.single().interval)
    }
}
