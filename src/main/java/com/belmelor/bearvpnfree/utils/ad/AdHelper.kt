/*
 * Loads interstitial and native ads, trying the ad unit ids from a resource array from the last
 * entry down to the first until one loads. Interstitial state is kept in interStatus, the held ad,
 * isResume and isAdNeedShow. When canShowInterAfterLoading is set, a loaded ad is shown at once
 * while the screen is resumed. If the screen is paused, the outcome is kept and replayed by
 * setResume(true). Native ads go to nativeCallback, and populateAd binds one into a prepared
 * layout.
 */
package com.belmelor.bearvpnfree.utils.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.belmelor.bearvpnfree.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * When true, a loaded interstitial is shown immediately, or deferred while paused. When false,
 * loading only reports onInterLoaded. A shown ad resets it to false.
 */
class AdHelper(var canShowInterAfterLoading: Boolean = false) {

    private var interstitial: InterstitialAd? = null
    private val adRequest = AdRequest.Builder().build()
    /**
     * Holds one cached loader per position in the natives array; initLoader indexes it directly by
     * that position, so it holds positions 0 to 2.
     */
    private val adLoaders = arrayListOf<AdLoader?>(null, null, null)
    private var interStatus = FAIL
    private var isResume = true
    /**
     * Set when a load or failure outcome arrives while paused with auto-show on, so setResume can
     * replay it.
     */
    private var isAdNeedShow = false
    var interCallback: InterCallback? = null
    var nativeCallback: NativeCallBack? = null

    /**
     * Inter list ad
     * */
    fun initInterAds(activity: Activity, callback: InterCallback? = null) {
        Log.d(TAG, "initInterAd")
        interCallback = callback
        val list = activity.resources.getStringArray(R.array.inters)
        // With three ids the attempts run at index 2, then 1, then 0, and only a failure at 0 ends
        // in interFailed.
        initInterAd(activity, list.size - 1, list)
    }

    private fun initInterAd(activity: Activity, index: Int, list: Array<String>) {
        Log.d(TAG, "initInterAd $index")
        val interId: String = list[index]
        // Set again on every fallback attempt, so getInterStatus reads LOADING for the whole
        // chain.
        interStatus = LOADING
        InterstitialAd.load(activity, interId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                Log.d("adhelper", "onInterFailed")
                if (index > 0) {
                    initInterAd(activity, index - 1, list)
                } else {
                    interstitial = null
                    interStatus = FAIL
                    interFailed()
                }
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                super.onAdLoaded(interstitialAd)
                Log.d("adhelper", "onInterLoaded")
                interstitial = interstitialAd
                // Attached before status becomes LOADED and interLoaded runs, so a show started
                // from interLoaded reports through these callbacks.
                interstitial!!.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "onAdDismissedFullScreenContent")
                            // A dismissed or failed show both drop the ad and report
                            // onInterClosed; another initInterAds call is needed for a new ad.
                            interstitial = null
                            interStatus = FAIL
                            interCallback?.onInterClosed()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(TAG, "onAdFailedToShowFullScreenContent")
                            interstitial = null
                            interStatus = FAIL
                            interCallback?.onInterClosed()
                        }

                        override fun onAdShowedFullScreenContent() {
                            // interStatus is left at LOADED here, but clearing the ad makes
                            // isInterLoaded false. Clearing the flag keeps later loads from
                            // auto-showing.
                            interstitial = null
                            canShowInterAfterLoading = false
                            interCallback?.onInterShowed()
                        }
                    }
                interStatus = LOADED
                interLoaded(activity)
            }
        })
    }

    /**
     * Checks the ad object rather than interStatus, so it turns false as soon as the ad starts
     * showing.
     */
    fun isInterLoaded(): Boolean {
        return interstitial != null
    }

    fun getInterStatus(): Int {
        return interStatus
    }

    /**
     * Goes through interLoaded, so it shows the ad only with auto-show on and the screen resumed;
     * otherwise it reports onInterLoaded or defers.
     */
    fun showLoadedAd(activity: Activity) {
        interLoaded(activity)
    }

    fun setResume(isResume: Boolean, activity: Activity) {
        this.isResume = isResume
        // Replays only an outcome recorded while paused; a FAIL here reruns interFailed so
        // listeners still get onInterClosed.
        if (isResume && canShowInterAfterLoading && isAdNeedShow) {
            if (interStatus == LOADED) {
                interLoaded(activity)
            } else if (interStatus == FAIL) {
                interFailed()
            }
        }
    }

    /**
     * Callbacks and native loaders are kept; only the interstitial state is reset.
     */
    fun destroy() {
        interstitial = null
        interStatus = FAIL
    }

    private fun interLoaded(activity: Activity) {
        // Auto-show and resumed: clear the pending flag, report onInterLoaded, then show.
        // Auto-show and paused: mark pending. Otherwise: only report onInterLoaded.
        if (canShowInterAfterLoading) {
            if (isResume) {
                isAdNeedShow = false
                interCallback?.onInterLoaded()
                interstitial?.show(activity)
            } else {
                isAdNeedShow = true
            }
        } else {
            interCallback?.onInterLoaded()
        }
    }

    private fun interFailed() {
        Log.d(TAG, "interFailed")
        // With auto-show on, a resumed screen gets onInterClosed and then onInterFailed; a paused
        // one gets only onInterFailed now. With auto-show off, a failure is reported as
        // onInterLoaded while isInterLoaded stays false.
        if (canShowInterAfterLoading) {
            if (isResume) {
                isAdNeedShow = false
                interCallback?.onInterClosed()
            } else {
                isAdNeedShow = true
            }
            interCallback?.onInterFailed()
        } else {
            interCallback?.onInterLoaded()
        }
    }

    /**
     * Native list ad
     * */
    fun initNative(activity: Activity, nativeCallBack: NativeCallBack?) {
        nativeCallback = nativeCallBack
        val list = activity.resources.getStringArray(R.array.natives)
        // Walks the natives array from its last index down on each failure, like the interstitial
        // chain.
        initLoader(activity, list.size - 1, list)
    }

    private fun initLoader(context: Context, i: Int, list: Array<String>) {
        Log.d(TAG, "initLoader $i")
        val adUnitId: String = list[i]
        // Each loader is built once per index and reused by later initNative calls.
        if (adLoaders[i] == null) {
            adLoaders[i] = AdLoader.Builder(context, adUnitId)
                .forNativeAd { nativeAd ->
                    Log.d("adhelper", "onNativeLoaded")
                    // Reads the field when the ad arrives, so a loader built earlier delivers to
                    // the callback from the latest initNative call.
                    nativeCallback?.onNativeLoaded(nativeAd)
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.d("adhelper", "onNativeFailed")
                        if (i > 0) {
                            initLoader(context, i - 1, list)
                        } else {
                            nativeCallback?.onNativeFailed()
                        }
                    }
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .setVideoOptions(
                            VideoOptions
                                .Builder()
                                .setStartMuted(true)
                                .build())
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .build()
                )
                .build()
        }
        // A new request is made on every call, even when the loader is reused.
        adLoaders[i]!!.loadAd(adRequest)
    }

    companion object {
        val TAG: String = AdHelper::class.java.simpleName
        /**
         * Values of interStatus.
         */
        const val LOADING = 0
        const val LOADED = 1
        const val FAIL = 2
        /**
         * A null ad hides the whole parent. Otherwise the parent must contain ad_view with the
         * media, title, text, btn and icon children.
         */
        fun populateAd(parent: RelativeLayout, nativeAd: NativeAd?, isNeedShowMedia: Boolean = true) {
            if (nativeAd == null) {
                parent.visibility = View.GONE
                return
            }
            val adView = parent.findViewById<NativeAdView>(R.id.ad_view)
            adView.mediaView = adView.findViewById(R.id.ad_media)
            adView.headlineView = adView.findViewById(R.id.title)
            adView.bodyView = adView.findViewById(R.id.text)
            adView.callToActionView = adView.findViewById(R.id.btn)
            adView.iconView = adView.findViewById(R.id.icon)
            (adView.headlineView as TextView).text = nativeAd.headline
            adView.mediaView!!.mediaContent = nativeAd.mediaContent
            // A missing body or call to action is made INVISIBLE rather than GONE, so the layout
            // keeps its space.
            if (nativeAd.body == null) {
                adView.bodyView!!.visibility = View.INVISIBLE
            } else {
                adView.bodyView!!.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }

            // For example, with isNeedShowMedia false the media view is hidden even when the ad
            // has media content.
            if (nativeAd.mediaContent != null && isNeedShowMedia) {
                adView.mediaView!!.visibility = View.VISIBLE
            } else {
                adView.mediaView!!.visibility = View.GONE
            }
            if (nativeAd.callToAction == null) {
                adView.callToActionView!!.visibility = View.INVISIBLE
            } else {
                adView.callToActionView!!.visibility = View.VISIBLE
                (adView.callToActionView as TextView).text = nativeAd.callToAction
            }
            // The icon view is registered but always hidden.
            adView.iconView!!.visibility = View.GONE
            // Called after every asset view is registered and filled, so the SDK binds the ad to
            // them.
            adView.setNativeAd(nativeAd)
            parent.visibility = View.VISIBLE
        }
    }
}
