/*
 * Native ad results from AdHelper; both methods default to no-op.
 */
package com.belmelor.bearvpnfree.utils.ad

import com.google.android.gms.ads.nativead.NativeAd

interface NativeCallBack {
    fun onNativeLoaded(nativeAd: NativeAd) {}
    fun onNativeFailed() {}
}
