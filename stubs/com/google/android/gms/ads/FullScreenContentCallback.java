// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what admobx calls.
package com.google.android.gms.ads;

/**
 * Has no onAdImpression, unlike the real callback.
 */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {}
    public void onAdDismissedFullScreenContent() {}
    public void onAdFailedToShowFullScreenContent(AdError adError) {}
    public void onAdShowedFullScreenContent() {}
}
