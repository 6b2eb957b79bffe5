// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what admobx calls.
// What the interstitial, rewarded and app open ads share: a show that opens and closes at once,
// and fails when the ad has been shown before.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    /** Posts the show, then the reward (if any), then the dismissal; or, shown before, the failure. */
    protected void present(final Runnable reward) {
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (again) {
                    if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
                    return;
                }
                // onAdClicked is never called here; the real SDK calls it when the user taps the
                // ad.
                if (callback != null) callback.onAdShowedFullScreenContent();
                if (reward != null) reward.run();
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
