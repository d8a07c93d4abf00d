/*
 * Four notification kinds, each pairing a drawable and a string resource id; callers must resolve
 * these through Resources before showing them.
 */
package com.belmelor.bearvpnfree.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.belmelor.bearvpnfree.R

/**
 * Notification items: icon resource id, title string resource id
 */
enum class NotificationItem (@DrawableRes val icon : Int, @StringRes val title : Int){
    MORNING(R.drawable.morning, R.string.notification_morning),
    DAY(R.drawable.day, R.string.notification_day),
    EVENING(R.drawable.evening, R.string.notification_evening),
    MISS_YOU(R.drawable.miss_you, R.string.notification_miss_you),
}
