// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what admobx calls.
// What the interstitial, rewarded and app open ads share: a show that opens and closes at once.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    /** Posts the show, then the reward (if any), then the dismissal. */
    protected void present(final Runnable reward) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdShowedFullScreenContent();
                if (reward != null) reward.run();
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
