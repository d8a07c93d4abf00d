// Stand-in for Google Mobile Ads (see MobileAds): a blank ad's media.
package com.google.android.gms.ads;

public class MediaContent {
}
