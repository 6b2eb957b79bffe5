// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what admobx calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
    public void onAdOpened() {}
    public void onAdLoaded() {}
    public void onAdClicked() {}
    public void onAdImpression() {}
}
