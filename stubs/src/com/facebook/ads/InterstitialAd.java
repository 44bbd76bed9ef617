/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not served here.
 * No ad is ever filled: a load reports "no fill" to its listener on the main thread.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NoFillAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        setListener(listener);
    }

    public boolean show() {
        return false;
    }
}
