package com.belmelor.bearvpnfree.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Sets the hourly alarm again after a reboot; enabled by AlarmHelper.enableBootReceiver.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // This receiver ignores any other broadcast; only a finished boot schedules the alarm
        // again.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            AlarmHelper.scheduleRepeatingElapsedNotification(context)
        }
    }
}
