package com.belmelor.bearvpnfree

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Tracks the app going to the background
 */
class AppObserver (): LifecycleObserver {

    /**
     * The flag is only ever set to true here; resetting it is left to whoever consumes it.
     */
    companion object {
        // Whether an interstitial should be shown; set once the app has gone to background
        var IS_NEED_SHOW_INTERSTITIAL: Boolean = false
    }

    /**
     * ON_STOP of ProcessLifecycleOwner fires once the whole app leaves the foreground, not per
     * activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        // App in background
        IS_NEED_SHOW_INTERSTITIAL = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        // App in foreground
    }

}
