// Stand-in for Google Mobile Ads' InterstitialAd (no ad service here): it loads on the main looper's
// next turn when MobileAds.fill is set, and show() acts as if the ad were seen and closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Unlike the SDK, no listener callback reports the load; only the flag is set.
        new Handler(Looper.getMainLooper()).post(() -> loaded = MobileAds.fill);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        adListener.onAdClosed();
    }
}
