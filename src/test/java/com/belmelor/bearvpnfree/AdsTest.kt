/*
 * Checks AdHelper's native and interstitial loads through the callbacks it calls, with
 * MobileAds.failures set before each load, and checks the main screen's ad block under different
 * native_status values written to the remote config. Each callback appends one string to events,
 * so a single assertion checks the whole order of results.
 */
package com.belmelor.bearvpnfree

import android.view.View
import android.view.ViewGroup
import com.belmelor.bearvpnfree.utils.ad.AdHelper
import com.belmelor.bearvpnfree.utils.ad.InterCallback
import com.belmelor.bearvpnfree.utils.ad.NativeCallBack
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AdsTest : AppTest() {
    private val events = ArrayList<String>()
    private val callback = object : InterCallback, NativeCallBack {
        override fun onInterLoaded() { events += "loaded" }
        override fun onInterClosed() { events += "closed" }
        override fun onInterFailed() { events += "failed" }
        // A loaded native ad is recorded by its body, which names the ad unit that served it.
        override fun onNativeLoaded(nativeAd: NativeAd) { events += nativeAd.body }
        override fun onNativeFailed() { events += "native failed" }
    }

    @Test
    fun nativeAdsFallBackOverTheUnitIdsLastFirstThenFail() {
        host.launch().run(6000)
        MobileAds.failures = 1
        AdHelper().initNative(host.top, callback)
        host.run()
        MobileAds.failures = 3
        AdHelper().initNative(host.top, callback)
        host.run()
        // With one failure an ad still loads, from the unit shown in the expected body; with three
        // failures the only result is a native failure.
        assertEquals(listOf("Ad unit ca-app-pub-0000000000000000/2000000002", "native failed"), events)
    }

    @Test
    fun failedInterstitialReadsAsLoadedWithoutAutoShowAndAsClosedWithIt() {
        host.launch().run(6000)
        MobileAds.failures = 6
        AdHelper(false).initInterAds(host.top, callback)
        host.run()
        AdHelper(true).initInterAds(host.top, callback)
        host.run()
        // The same failing loads read as "loaded" when the helper does not auto-show, and as
        // "closed" then "failed" when it does.
        assertEquals(listOf("loaded", "closed", "failed"), events)
    }

    private fun mainScreenAd(nativeStatus: Int): ViewGroup {
        // inter_status stays at 1, so only native_status varies between the tests.
        remoteConfig("inter_status=1\nnative_status=$nativeStatus")
        host.launch().run(6000)
        return host.top.findViewById(R.id.rlAd)
    }

    @Test
    fun nativeTypeTwoShowsTheAdDisabled() {
        val ad = mainScreenAd(2)
        assertEquals(View.VISIBLE, ad.visibility)
        // With type 2 the ad is shown, but its button is disabled.
        assertFalse(ad.findViewById<View>(R.id.btn).isEnabled)
    }

    @Test
    fun nativeTypeZeroLoadsNone() {
        assertEquals(View.GONE, mainScreenAd(0).visibility)
    }
}
