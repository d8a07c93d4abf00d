/*
 * Builds the persistent VPN status notification and posts one-off push notifications with a custom
 * layout. On Android O and later both go through getNotificationBuilder, which registers the
 * channel first; older versions build directly and ignore the channel id. The status notification
 * is returned for the caller to post, while push notifications are posted here under a fixed id.
 */
package com.belmelor.bearvpnfree.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.model.NotificationItem
import com.belmelor.bearvpnfree.user_interface.start.StartActivity
import com.belmelor.bearvpnfree.user_interface.vpn.VPNActivity

object NotificationHelper {

    const val CHANNEL_GENERAL = "general_channel"

    /**
     * NotificationChannel needs API 26, so callers use this only on O and later; creating an
     * existing channel again does not change its importance.
     */
    fun getNotificationBuilder(
        context: Context,
        importance: Int,
        channelId: String,
        name: String
    ): NotificationCompat.Builder {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(channelId, name, importance)
        notificationManager.createNotificationChannel(channel)

        return NotificationCompat.Builder(context, channelId)
    }

    fun getGeneralNotification(context: Context, up: String, down: String): Notification {
        // The flags bring an existing VPNActivity to the top instead of stacking a new instance.
        val intent: Intent = VPNActivity.newIntent(context, true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Request code 5 keeps this PendingIntent apart from the push one with code 0;
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
        val pendingIntent: PendingIntent =
            PendingIntent.getActivities(context, 5, arrayOf(intent), PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.notification_ch_general_name)
            getNotificationBuilder(context, NotificationManager.IMPORTANCE_LOW, CHANNEL_GENERAL, name)
        } else {
            NotificationCompat.Builder(context, CHANNEL_GENERAL)
        }
        builder.setContentTitle(context.getString(R.string.notification_title))
        // For example, up "1 KB" and down "3 KB" give "1 KB↑3 KB↓".
        builder.setContentText(String.format("%s↑%s↓", up, down))
        builder.setSmallIcon(R.drawable.ic_vpn)
        builder.setContentIntent(pendingIntent)
        // Ongoing and not auto-cancelled, so swiping or tapping does not dismiss it.
        builder.setAutoCancel(false)
        builder.setOngoing(true)
        return builder.build()
    }

    fun sendNotification(context: Context, notification: NotificationItem) {
        val intent = Intent(context, StartActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivities(context, 0, arrayOf(intent),
            PendingIntent.FLAG_UPDATE_CURRENT)

        // The whole custom view is clickable and opens StartActivity; the item supplies a string
        // resource id for the title and a drawable id for the icon.
        val remoteViews = RemoteViews(context.packageName, R.layout.notification)
        remoteViews.setOnClickPendingIntent(R.id.notification, pendingIntent)
        remoteViews.setTextViewText(R.id.tvTitle, context.getString(notification.title))
        remoteViews.setImageViewResource(R.id.ivIcon, notification.icon)
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.notif_ch_push_name)
            getNotificationBuilder(context, NotificationManager.IMPORTANCE_HIGH, "channel_push", name)
        } else {
            NotificationCompat.Builder(context, "channel_push")
        }
        builder.setSmallIcon(R.drawable.ic_notif)
        builder.setContent(remoteViews)
        builder.setContentIntent(pendingIntent)
        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setVibrate(longArrayOf(0L))
        builder.setAutoCancel(true)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 4 means each new push replaces the previous one if it is still shown.
        notificationManager.notify(4, builder.build())
    }
}
