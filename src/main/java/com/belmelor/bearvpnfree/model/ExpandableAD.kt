package com.belmelor.bearvpnfree.model

import com.google.android.gms.ads.nativead.NativeAd
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * ExpandableGroupModel for Ads in list
 */
data class ExpandableAD(
    val titl : String,
    var nativeAd: NativeAd? = null,
    var items : ArrayList<Server> = ArrayList()
): ExpandableGroup<Server>(titl, items)
