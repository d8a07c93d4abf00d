// Stand-in for Google Mobile Ads (not served here with this API): an ad service is not rebuilt.
// Loads answer on the main looper with a blank ad of plain text; failures counts the next loads
// that fail, for a test to reach the app's fallback and failure paths.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static int failures = 0;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** Runs the answer on a later turn of the main looper, as the ad service would. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Whether the next load fails; counts the failure. */
    public static boolean nextLoadFails() {
        if (failures <= 0) return false;
        failures--;
        return true;
    }
}
