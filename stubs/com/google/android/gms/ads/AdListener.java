// Stand-in for Google Mobile Ads' AdListener (no ad service here): only the callback the game overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
