package com.belmelor.bearvpnfree.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.util.Calendar

/**
 * Holds the last PendingIntent and AlarmManager in memory only; cancelAlarmElapsed gets them again
 * from the context, so it also cancels an alarm scheduled before the process was restarted.
 */
object AlarmHelper {
    var ALARM_TYPE_ELAPSED = 101
    private var alarmIntentElapsed: PendingIntent? = null
    private var alarmManagerElapsed: AlarmManager? = null

    // Start of hourly notifications by alarm manager
    fun scheduleRepeatingElapsedNotification(context: Context) {
        val calendar = Calendar.getInstance()
        //counting start of the next hour
        calendar.timeInMillis =
            (System.currentTimeMillis() / AlarmManager.INTERVAL_HOUR + 1) * AlarmManager.INTERVAL_HOUR
        //set alarm
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        // Same request code and intent as earlier calls, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and rescheduling replaces the alarm.
        alarmIntentElapsed = PendingIntent.getBroadcast(
            context, ALARM_TYPE_ELAPSED, alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManagerElapsed = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP fires on wall-clock time and wakes the device, repeating every hour from the
        // next full hour.
        alarmManagerElapsed!!.setRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_HOUR,
            alarmIntentElapsed
        )
    }

    //Turn off alarm manager
    fun cancelAlarmElapsed(context: Context) {
        // The same request code and intent as scheduling give back the same PendingIntent.
        alarmIntentElapsed = PendingIntent.getBroadcast(
            context, ALARM_TYPE_ELAPSED, Intent(context, AlarmReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManagerElapsed = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManagerElapsed!!.cancel(alarmIntentElapsed)
    }

    //Enabled alarms after phone boot.
    fun enableBootReceiver(context: Context) {
        // Toggling the component state keeps BootReceiver from receiving broadcasts while
        // disabled; DONT_KILL_APP avoids restarting the app.
        val receiver = ComponentName(context, BootReceiver::class.java)
        val pm = context.packageManager
        pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    //Disable alarms after phone boot
    fun disableBootReceiver(context: Context) {
        val receiver = ComponentName(context, BootReceiver::class.java)
        val pm = context.packageManager
        pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
