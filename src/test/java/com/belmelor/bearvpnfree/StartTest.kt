/*
 * Robolectric tests of the app's start, built on AppTest's host and prefs: each test sets the
 * remote config, launches, runs the host for 2500 and then reads the stored preferences. The first
 * test checks the whole start path, from the launch counter and ad settings to the hourly alarm,
 * the enabled BootReceiver and VPNActivity on top. The second checks that stored ad settings
 * survive when the remote config is given as null.
 */
package com.belmelor.bearvpnfree

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.belmelor.bearvpnfree.alarm.BootReceiver
import com.belmelor.bearvpnfree.repository.DataRepository
import com.belmelor.bearvpnfree.user_interface.vpn.VPNActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun startCountsLaunchAppliesAdSettingsSchedulesAlarmAndOpensMainScreen() {
        remoteConfig("inter_status=2\nnative_status=0")
        host.launch().run(2500)
        assertTrue(host.top is VPNActivity)
        assertEquals(1, prefs.getInt(DataRepository.KEY_AMOUNT_LAUNCH, 0))
        // The 2 here is inter_status=2 from the config above, and the default -1 keeps a key that
        // was never written from passing.
        assertEquals(2, prefs.getInt(DataRepository.KEY_INTER_TYPE, -1))
        assertEquals(0, prefs.getInt(DataRepository.KEY_NATIVE_TYPE, -1))
        val alarms = shadowOf(host.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        // single() also fails unless exactly one alarm is scheduled.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.single().interval)
        assertEquals(
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            host.app.packageManager.getComponentEnabledSetting(ComponentName(host.app, BootReceiver::class.java))
        )
    }

    @Test
    fun failedFetchKeepsStoredAdSettings() {
        remoteConfig(null)
        // commit() writes at once, so these values are in place before the launch reads them.
        prefs.edit().putInt(DataRepository.KEY_INTER_TYPE, 0).putInt(DataRepository.KEY_NATIVE_TYPE, 2).commit()
        host.launch().run(2500)
        assertTrue(host.top is VPNActivity)
        assertEquals(0, prefs.getInt(DataRepository.KEY_INTER_TYPE, -1))
        assertEquals(2, prefs.getInt(DataRepository.KEY_NATIVE_TYPE, -1))
    }
}
