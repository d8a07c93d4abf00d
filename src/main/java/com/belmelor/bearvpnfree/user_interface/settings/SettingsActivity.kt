/*
 * Settings screen that titles itself, wires the back arrow to onBackPressed and routes the
 * layout's click handlers to invite, rating, a support email and the privacy screen. A native ad
 * comes in through the NativeCallBack path: adHelper.initNative in onCreate later leads to
 * onNativeLoaded, which fills rlAd and keeps the ad. onDestroy releases that kept ad, then the
 * helper.
 */
package com.belmelor.bearvpnfree.user_interface.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.user_interface.BaseActivity
import com.belmelor.bearvpnfree.user_interface.politics.PoliticsActivity
import com.belmelor.bearvpnfree.utils.MainUtils
import com.belmelor.bearvpnfree.utils.ad.AdHelper
import com.belmelor.bearvpnfree.utils.ad.NativeCallBack
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Screen reached from the main screen; the public View-taking methods are click handlers, bound
 * by android:onClick in the layout.
 */
class SettingsActivity : BaseActivity(R.layout.activity_settings), NativeCallBack{

    /**
     * Set only by onNativeLoaded; stays null when no ad arrives, and the safe call in onDestroy
     * then skips it.
     */
    private var nativeAd: NativeAd? = null
    private var adHelper: AdHelper = AdHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvTitle).setText(R.string.settings)
        adHelper.initNative(this, this)
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        this.nativeAd = nativeAd
        AdHelper.populateAd(findViewById(R.id.rlAd), nativeAd)
    }

    fun invite(view: View) {
        MainUtils.invite(this)
    }

    fun openToRate(view: View) {
        MainUtils.rate(this)
    }

    fun openSupport(view : View) {
        val intent = Intent(Intent.ACTION_SENDTO)
        // Address and subject are both percent-encoded, so spaces or symbols in the string
        // resources cannot break the mailto URI; ACTION_SENDTO with a mailto URI is answered only
        // by email apps.
        intent.data = Uri.parse("mailto:" + Uri.encode(getString(R.string.settings_email_send_to)) +
                "?subject=" + Uri.encode(getString(R.string.app_name)))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.settings_email_app_not_found),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun openPrivacy(view: View) {
        val intent = Intent(this, PoliticsActivity::class.java)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the ad kept by onNativeLoaded before the helper that loaded it is destroyed.
        nativeAd?.destroy()
        adHelper.destroy()
    }
}
