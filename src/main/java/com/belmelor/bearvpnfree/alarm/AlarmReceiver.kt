/*
 * Posts one push when the repeating alarm fires, chosen by the current local hour: 9, 14, 19 and
 * 21 each map to their own item, and every other hour returns without posting.
 */
package com.belmelor.bearvpnfree.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belmelor.bearvpnfree.model.NotificationItem
import com.belmelor.bearvpnfree.service.NotificationHelper
import java.util.Calendar

/**
 * Takes AlarmHelper's hourly alarm and posts the push whose hour of the day has come.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The hour is read when the broadcast arrives, so an alarm delivered at 10 posts nothing.
        val item = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            9 -> NotificationItem.MORNING
            14 -> NotificationItem.DAY
            19 -> NotificationItem.EVENING
            21 -> NotificationItem.MISS_YOU
            else -> return
        }
        NotificationHelper.sendNotification(context, item)
    }
}
