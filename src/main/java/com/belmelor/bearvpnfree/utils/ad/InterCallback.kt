/*
 * Interstitial events from AdHelper; every method defaults to no-op.
 */
package com.belmelor.bearvpnfree.utils.ad

interface InterCallback {
    fun onInterLoaded() {}
    fun onInterShowed() {}
    fun onInterClosed() {}
    fun onInterFailed() {}
    fun onInterClicked() {}
}
