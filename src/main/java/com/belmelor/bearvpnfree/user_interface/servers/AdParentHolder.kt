/*
 * Binds a native ad into a group row of the expandable server list. The init block registers the
 * row's child views with the NativeAdView once per holder. bind() then fills the headline, body,
 * media and call-to-action from the ad, hides the parts the ad lacks, and attaches the ad to the
 * view last.
 */
package com.belmelor.bearvpnfree.user_interface.servers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belmelor.bearvpnfree.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class AdParentHolder(itemView: View) : GroupViewHolder(itemView) {

    private val adView: NativeAdView = itemView.findViewById(R.id.nativeAdView)
    private val icon: ImageView = itemView.findViewById(R.id.icon)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val text: TextView = itemView.findViewById(R.id.text)
    private val cta: TextView = itemView.findViewById(R.id.cta)
    private val media: MediaView = itemView.findViewById(R.id.media)

    /**
     * Registration happens once per holder, so bind() only has to fill the views that are already
     * linked.
     */
    init {
        adView.mediaView = media
        adView.headlineView = title
        adView.bodyView = text
        adView.callToActionView = cta
        adView.iconView = icon
    }

    fun bind(nativeAd: NativeAd) {
        (adView.headlineView as TextView).text = nativeAd.headline

        // A missing body uses INVISIBLE, so its space stays and the row keeps its height. A
        // missing media view uses GONE, which gives up its space.
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            // Both branches set visibility because a recycled holder may still carry the state of
            // a previous ad.
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.mediaContent == null) {
            adView.mediaView.visibility = View.GONE
        } else {
            adView.mediaView.visibility = View.VISIBLE
            adView.mediaView.mediaContent = nativeAd.mediaContent
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }

        // The icon is always hidden, even when the ad has one. It is registered in init but never
        // filled.
        adView.iconView.visibility = View.GONE
        // Called after all asset views are set, so the ad is attached to a view that is already
        // filled in.
        adView.setNativeAd(nativeAd)
    }

    companion object {
        val TAG = AdParentHolder::class.java.simpleName
    }
}
