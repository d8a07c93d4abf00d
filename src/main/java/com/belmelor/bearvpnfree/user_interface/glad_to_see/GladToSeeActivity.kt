/*
 * Runs an ad screen that requests a native ad and an interstitial ad when it is created, then
 * waits until both requests have ended, whether they succeed or fail. Each ad callback sets its
 * flag and calls checkCanShowAd. Once both flags are set, the scroll view is shown if a native ad
 * arrived; otherwise the screen finishes. close() shows the interstitial if it is loaded and then
 * finishes. Resume and pause state goes to AdHelper, and the native ad and the helper are released
 * in onDestroy.
 */
package com.belmelor.bearvpnfree.user_interface.glad_to_see

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import com.belmelor.bearvpnfree.AppObserver
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.user_interface.BaseActivity
import com.belmelor.bearvpnfree.utils.ad.AdHelper
import com.belmelor.bearvpnfree.utils.ad.InterCallback
import com.belmelor.bearvpnfree.utils.ad.NativeCallBack
import com.google.android.gms.ads.nativead.NativeAd

class GladToSeeActivity : BaseActivity(R.layout.activity_reopen), InterCallback, NativeCallBack {

    private var adHelper: AdHelper = AdHelper()
    private var nativeAd: NativeAd? = null
    /**
     * Set on both load and failure of the interstitial, so it means the request has ended, not
     * that an ad is ready.
     */
    private var interLoaded: Boolean = false
    private var nativeLoaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adHelper.initNative(this, this)
        adHelper.initInterAds(this, this)
    }

    override fun onInterLoaded() {
        interLoaded = true
        checkCanShowAd()
    }

    override fun onInterFailed() {
        // A failure counts as finished so that the screen never waits forever for an interstitial
        // that will not arrive.
        interLoaded = true
        checkCanShowAd()
    }

    fun close(v: View) {
        adHelper.canShowInterAfterLoading = true
        if (adHelper.isInterLoaded()) {
            adHelper.showLoadedAd(this)
        }

        finish()
    }

    private fun checkCanShowAd() {
        if (interLoaded && nativeLoaded) {
            // Example: the interstitial failed and the native ad loaded, so nativeAd is non-null
            // and the page is shown. If both failed, nativeAd stays null, the flag is cleared and
            // the screen closes.
            if (nativeAd != null) {
                val sv = findViewById<ScrollView>(R.id.sv)
                sv.visibility = View.VISIBLE
            } else {
                AppObserver.IS_NEED_SHOW_INTERSTITIAL = false
                finish()
            }
        }
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)

        AdHelper.populateAd(findViewById(R.id.rlAd), nativeAd)
        // Stored so that checkCanShowAd can tell success from failure and onDestroy can destroy
        // the ad.
        this.nativeAd = nativeAd
        nativeLoaded = true
        checkCanShowAd()
    }

    override fun onNativeFailed() {
        super.onNativeFailed()
        nativeLoaded = true
        checkCanShowAd()
    }

    override fun onResume() {
        // Cleared on every resume before super.onResume(), so BaseActivity's check there does not
        // reopen this screen on top of itself.
        AppObserver.IS_NEED_SHOW_INTERSTITIAL = false
        super.onResume()
        adHelper.setResume(true, this)
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
        adHelper.destroy()
    }

    // Back is disabled; the screen is left through close()
    override fun onBackPressed() {

    }
}
