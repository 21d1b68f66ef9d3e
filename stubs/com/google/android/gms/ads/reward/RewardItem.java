// Stand-in for Google Mobile Ads' RewardItem (no ad service here).
package com.google.android.gms.ads.reward;

/**
 * Unlike the SDK's, it declares no getType or getAmount.
 */
public interface RewardItem {
}
