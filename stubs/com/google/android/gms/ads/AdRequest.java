// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what admobx calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }

    /** Answers later on the main looper: an ad unit id loads the ad, a null or empty one fails. */
    public <AdT> void load(final String adUnitId, final AdT ad, final AdLoadCallback<AdT> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty id loads here; the real SDK can fail with no fill.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onAdFailedToLoad(new LoadAdError("No ad unit id was given."));
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }
}
