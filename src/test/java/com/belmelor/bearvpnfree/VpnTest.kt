/*
 * Robolectric tests of the VPN connection from the main screen, built on AppTest's host: a launch
 * run for 6000 connects through the service and the tunnel engine stub. The tests then read the
 * tunnel's proxy, the status text, the switch, the service's notification and the remaining
 * seconds in prefs. Once the service has stopped, they expect host.service and Tun2Socks.proxy to
 * be null. Two tests store a Server with Hawk before the launch to set which server the app starts
 * with.
 */
package com.belmelor.bearvpnfree

import com.belmelor.bearvpnfree.model.Server
import com.belmelor.bearvpnfree.repository.DataRepository
import com.belmelor.bearvpnfree.user_interface.vpn.VPNActivity
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tun2socks.Tun2Socks

class VpnTest : AppTest() {

    /**
     * Launches and runs long enough to connect; the tests that start from a running service call
     * this first.
     */
    private fun connected() {
        host.launch().run(6000)
        assertNotNull(host.service)
    }

    @Test
    fun freshLaunchConnectsThroughTheApiAndShowsTheTimer() {
        connected()
        // The stub engine keeps "username@server:port", so this checks that the service started it
        // with a username, a server of two letters, a dash and a digit, and port 1080.
        assertTrue(Tun2Socks.proxy!!.matches(Regex("bear@[a-z]{2}-\\d\\.socks\\.example:1080")))
        assertTrue(visible(R.id.ivShield))
        // Right after connecting, the timer reads 00:59:ss, just under one hour.
        assertTrue(text(R.id.tvStatus).matches(Regex("00:59:\\d\\d")))
        assertTrue(host.top.findViewById<com.belmelor.bearvpnfree.view.CustomSwitch>(R.id.cSwitch).isChecked)
        // the service's ongoing notification with the traffic, which opens the main screen
        val notification = shadowOf(host.service!!.get()).lastForegroundNotification
        assertTrue(shadowOf(notification).contentText.toString().matches(Regex(".+↑.+↓")))
        assertEquals(VPNActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntents.single().component!!.className)
    }

    @Test
    fun switchingOffStopsTheService() {
        connected()
        host.click(R.id.cSwitch)
        assertNull(host.service)
        assertNull(Tun2Socks.proxy)
        assertEquals(host.app.getString(R.string.vpn_swipe), text(R.id.tvStatus))
        assertFalse(visible(R.id.ivShield))
    }

    @Test
    fun remainingTimeCountsDownInStorageAndStopsAtZero() {
        connected()
        val left = prefs.getInt(DataRepository.KEY_AMOUNT_SECONDS, 0)
        host.run(3000)
        // Three seconds later the stored count is lower by 3, give or take 1 for where the ticks
        // fall.
        assertEquals(left - 3.0, prefs.getInt(DataRepository.KEY_AMOUNT_SECONDS, 0).toDouble(), 1.0)
        // back on the screen with 3 s left: the screen's countdown and the service's end together
        prefs.edit().putInt(DataRepository.KEY_AMOUNT_SECONDS, 3).commit()
        // With 3 s stored, 4000 of running outlasts them, so the count must end at 0 and not
        // below.
        host.home(0).run(4000)
        assertNull(host.service)
        assertEquals(0, prefs.getInt(DataRepository.KEY_AMOUNT_SECONDS, -1))
        assertEquals(host.app.getString(R.string.vpn_time), text(R.id.tvStatus))
    }

    @Test
    fun noTimeLeftShowsTimeOverInsteadOfConnecting() {
        host.launch().run(6000)
        host.click(R.id.cSwitch).run(1000)
        prefs.edit().putInt(DataRepository.KEY_AMOUNT_SECONDS, 0).commit()
        // The second click tries to connect with 0 seconds stored.
        host.click(R.id.cSwitch).run(1000)
        assertEquals(host.app.getString(R.string.vpn_time), text(R.id.tvStatus))
        assertNull(host.service)
    }

    @Test
    fun noAnswerFromTheApiShowsAnErrorAndTurnsTheSwitchOff() {
        Hawk.init(host.app).build()
        // Hawk must be initialised before put. This server has locale "xx" and an empty city, and
        // the test expects the connect to end with the internet error toast.
        Hawk.put(DataRepository.KEY_SERVER, Server("Nowhere", "xx", "", 3, R.drawable.ic_ca, R.drawable.ic_latency_4, ArrayList(), true))
        host.launch().run(6000)
        assertEquals(host.app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast())
        assertFalse(host.top.findViewById<com.belmelor.bearvpnfree.view.CustomSwitch>(R.id.cSwitch).isChecked)
        assertNull(host.service)
    }

    @Test
    fun aStoredCityServerIsResetToSmartConnectOnTheNextStart() {
        Hawk.init(host.app).build()
        // A server with a city is stored before the start, and after the start the screen shows
        // the smart-connect name instead.
        Hawk.put(DataRepository.KEY_SERVER, Server("Canada", "ca", "Surrey", 3123, R.drawable.ic_ca, R.drawable.ic_latency_3, ArrayList(), true))
        host.launch().run(2500)
        assertEquals("Smart Connect fastest server", text(R.id.tvServerName))
    }
}
