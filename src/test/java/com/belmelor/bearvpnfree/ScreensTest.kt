/*
 * Drives the app through its screens from the launcher and checks what the user gets. The tests
 * cover the hour added by each +1 hour path, choosing a server and the reconnection through it,
 * the server list's expandable groups and its ads, the settings actions, the rate screen, the
 * welcome-back screen, and the transparent screen after an interstitial. Stored values are read
 * back from the default shared preferences under DataRepository's keys. Intents meant for other
 * apps are read from host.outside.
 */
package com.belmelor.bearvpnfree

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmelor.bearvpnfree.model.Server
import com.belmelor.bearvpnfree.repository.DataRepository
import com.belmelor.bearvpnfree.user_interface.glad_to_see.GladToSeeActivity
import com.belmelor.bearvpnfree.user_interface.rate.RateActivity
import com.belmelor.bearvpnfree.user_interface.servers.ServerAdapter
import com.belmelor.bearvpnfree.user_interface.servers.ServersActivity
import com.belmelor.bearvpnfree.user_interface.settings.SettingsActivity
import com.belmelor.bearvpnfree.user_interface.time.TimeDialog
import com.belmelor.bearvpnfree.user_interface.transparent.TransparentActivity
import com.belmelor.bearvpnfree.user_interface.vpn.VPNActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tun2socks.Tun2Socks

class ScreensTest : AppTest() {

    /**
     * 3600 is the value read when nothing is stored yet.
     */
    private fun seconds() = prefs.getInt(DataRepository.KEY_AMOUNT_SECONDS, 3600)

    @Test
    fun plusOneHourShowsAnInterstitialAndAddsAnHour() {
        host.launch().run(6000)
        val before = seconds()
        host.click(R.id.rlAddTime).run(100)
        // A tolerance of one second allows for the countdown during the wait.
        assertEquals(before + 3600.0, seconds().toDouble(), 1.0)
        assertEquals(host.app.getString(R.string.vpn_congrat), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutInterstitialsTheHourIsAddedDirectly() {
        remoteConfig("inter_status=0\nnative_status=1")
        host.launch().run(6000)
        val before = seconds()
        host.click(R.id.rlAddTime).run(1500)
        // Two seconds of tolerance, because the run lasts 1500 ms.
        assertEquals(before + 3600.0, seconds().toDouble(), 2.0)
    }

    @Test
    fun timeDialogButtonAddsAnHourAndCloses() {
        host.launch().run(6000)
        val before = seconds()
        host.click(R.id.btnLoad2).run(1100)
        assertEquals(before + 3600.0, seconds().toDouble(), 2.0)
        // No fragments remain, so the time dialog has been dismissed.
        assertTrue((host.top as VPNActivity).supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun pickingAServerStoresItAndReconnectsThroughIt() {
        host.launch().run(6000)
        host.click(R.id.llProxy).run(500)
        assertTrue(host.top is ServersActivity)
        val rv = host.top.findViewById<RecyclerView>(R.id.rv)
        val refreshed = ArrayList<Int>()
        rv.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { refreshed += positionStart }
        })
        // Scrolling to the last position binds the rows at the end of the list.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        host.run(3000)
        val rows = (0 until rv.childCount).map { rv.getChildAt(it) }
        // the second native ad, two seconds after the list, fills the row above Switzerland
        val switzerland = rows.first { it.findViewById<TextView>(R.id.tvName)?.text == "Switzerland" }
        // At least one bound row holds a native ad.
        assertTrue(rows.any { it.findViewById<View>(R.id.nativeAdView) != null })
        // Exactly one change notification, at the row just above Switzerland: the ad fills that
        // row and no other.
        assertEquals(listOf(rv.getChildAdapterPosition(switzerland) - 1), refreshed)
        switzerland.findViewById<View>(R.id.ivBg).performClick()
        host.run(4000)
        assertTrue(host.top is VPNActivity)
        assertEquals("Switzerland", text(R.id.tvServerName))
        // The proxy handed to Tun2Socks carries the chosen server's user, host and port.
        assertEquals("bear@ch-1.socks.example:1080", Tun2Socks.proxy)
        assertTrue(visible(R.id.ivShield))
    }

    @Test
    fun aCountryArrowTogglesItsOwnCountryAfterTheRowsAboveMoved() {
        host.launch().run(6000)
        host.click(R.id.llProxy).run(500)
        val rv = host.top.findViewById<RecyclerView>(R.id.rv)
        fun arrow(country: String) {
            (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvName)?.text == country }
                .findViewById<View>(R.id.ivArrow).performClick()
            host.run(1000)
        }
        val adapter = rv.adapter as ServerAdapter
        (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(10, 0)
        host.run()
        // Canada closes, then the United Kingdom above it: Canada's row moves up, not bound again
        arrow("Canada")
        arrow("United Kingdom")
        arrow("Canada")
        // Only the United Kingdom, toggled once, is closed. Canada, toggled twice, is open again,
        // which shows its second arrow reached Canada and not a row that moved into its place.
        assertEquals(listOf(true, true, false, true, true), adapter.groups.filter { it is Server }.map { adapter.isGroupExpanded(it) })
    }

    @Test
    fun timeDialogTakesAnAdBeforeItsViewAndOutlivesItsScreenDuringTheWait() {
        remoteConfig("inter_status=0\nnative_status=1")
        host.launch().run(6000)
        val dialog = TimeDialog()
        // The ad is handed over before show(), while the dialog has no view yet.
        dialog.fillNative(NativeAd("early"))
        dialog.show((host.top as VPNActivity).supportFragmentManager, "early")
        host.run()
        // The early ad's body appears once the view exists.
        assertEquals("Ad unit early", dialog.requireView().findViewById<TextView>(R.id.text).text)
        // the system ends the screen within the second before the hour is added
        host.click(R.id.btnLoad).stack.removeLast().first.pause().stop().destroy()
        // No assertion follows: the test passes if the delayed hour is added without failing after
        // the activity was destroyed.
        host.run(1100)
    }

    @Test
    fun settingsOpenShareStoreMailAndPrivacy() {
        host.launch().run(6000)
        host.click(R.id.ivSettings)
        assertTrue(host.top is SettingsActivity)
        tap(host.app.getString(R.string.settings_invite))
        tap(host.app.getString(R.string.settings_rate))
        tap(host.app.getString(R.string.settings_support))
        // The last three outside intents, in the order of the taps.
        val (invite, rate, mail) = host.outside.takeLast(3)
        assertEquals(Intent.ACTION_CHOOSER, invite.action)
        assertEquals("market://details?id=${host.app.packageName}", rate.dataString)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // With checkActivities(true), Robolectric throws for an intent no activity resolves, so
        // the second mail tap ends in the app's toast.
        shadowOf(host.app).checkActivities(true)
        tap(host.app.getString(R.string.settings_support))
        assertEquals(host.app.getString(R.string.settings_email_app_not_found), ShadowToast.getTextOfLatestToast())
        tap(host.app.getString(R.string.privacy))
        val webView = host.top.findViewById<WebView>(R.id.webView)
        assertEquals("https://privacy.example/policy", shadowOf(webView).lastLoadedUrl)
        // no network: the page reports its error, then its end
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://privacy.example/policy")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(webView).webViewClient.onReceivedError(webView, request, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        })
        // Both callbacks are called by hand, because the WebView loads nothing here.
        shadowOf(webView).webViewClient.onPageFinished(webView, request.url.toString())
        assertTrue(visible(R.id.llRetry))
        assertFalse(visible(R.id.webView))
    }

    @Test
    fun rateScreenShowsOnceWhenConnectedAfterTheFirstLaunch() {
        // A stored launch count of 1 makes this run a later launch, not the first.
        prefs.edit().putInt(DataRepository.KEY_AMOUNT_LAUNCH, 1).commit()
        host.launch().run(6000)
        // Going back from settings returns to the VPN screen, which then opens the rate screen.
        host.click(R.id.ivSettings).top.onBackPressed()
        host.run()
        assertTrue(host.top is RateActivity)
        tap(host.app.getString(R.string.rate))
        assertEquals("market://details?id=${host.app.packageName}", host.outside.last().dataString)
        assertTrue(host.top is VPNActivity)
        host.click(R.id.ivSettings).top.onBackPressed()
        // The second time back from settings, the rate screen does not open again.
        assertTrue(host.run().top is VPNActivity)
    }

    @Test
    fun backFromTheBackgroundShowsWelcomeBackWithAnAd() {
        host.launch().run(6000)
        // The app is paused and stopped for one second, then resumed.
        host.home(1000).run(100)
        assertTrue(host.top is GladToSeeActivity)
        assertTrue(visible(R.id.sv))
        tap(host.app.getString(R.string.continue_text))
        assertTrue(host.top is VPNActivity)
        // With ad loads failing, coming back leaves the user on the VPN screen.
        MobileAds.failures = 100
        host.home(1000).run(100)
        assertTrue(host.top is VPNActivity)
    }

    @Test
    fun interTypeTwoFollowsTheInterstitialWithTheTransparentScreen() {
        remoteConfig("inter_status=2\nnative_status=1")
        host.launch().run(6000)
        assertTrue(host.top is TransparentActivity)
        tap(host.app.getString(R.string.close))
        assertTrue(host.top is VPNActivity)
        // Closing removes the transparent screen, leaving only the VPN screen on the stack.
        assertEquals(1, host.stack.size)
    }
}
