// Stand-in for Google Mobile Ads' MobileAds (no ad service here). Ads "load" on the main looper's next
// turn; a test may set fill to false to have them fail to load, as with no ad to serve.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    public static boolean fill = true;

    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // New each call; the SDK returns a singleton.
        return new RewardedVideoAd();
    }
}
