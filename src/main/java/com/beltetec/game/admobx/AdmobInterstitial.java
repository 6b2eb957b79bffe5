/*
 * Keeps at most one loaded AdMob interstitial, requested at start and again after each show.
 * Shared inherited state ties the steps together: loadAds clears isReady and isClicked, the load
 * callback sets isReady, and the show callbacks set isClicked. A failed load is retried every ten
 * seconds for as long as loads keep failing. When the ad is dismissed or fails to show,
 * sendMessage runs first and then a new load begins.
 */
package com.beltetec.game.admobx;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.beltetec.game.common.AdsBase;
import com.beltetec.game.common.ISchedulerCallback;
import com.beltetec.game.common.ROFLUtils;
import com.beltetec.game.common.Scheduler;

public class AdmobInterstitial extends AdsBase {
    private InterstitialAd mInterstitialAd;

    @Override
    protected void initAds() {
        loadAds();
    }

    @Override
    protected void loadAds() {
        // Clearing the ad and flags before the request keeps isReady false until onAdLoaded fires,
        // and stops a click on the previous ad from carrying over.
        mInterstitialAd = null;
        isReady = false;
        isClicked = false;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, mAdid, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        ROFLUtils.debugLog("com.beltetec.game.admob.AdmobInterstitial.InterstitialAdLoadCallback.onAdLoaded...");
                        mInterstitialAd = interstitialAd;
                        isReady = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        ROFLUtils.errorLog("com.beltetec.game.admob.AdmobInterstitial.InterstitialAdLoadCallback.onAdFailedToLoad..."+loadAdError.getMessage());

                        // Waits 10,000 ms, then calls loadAds again, which resets the flags and
                        // sends a new request.
                        new Scheduler().schedule(10_000, new ISchedulerCallback() {
                            @Override
                            public void onTimeout() {
                                loadAds();
                            }
                        });
                    }
                })
        ;
    }

    @Override
    protected boolean isReady() {
        // Returns the inherited flag unchanged; it is true only between onAdLoaded and the next
        // call to loadAds.
        if (super.isReady()) {
            return true;
        }
        return false;
    }
    @Override
    protected void showAds() {
        if (mInterstitialAd != null) {
            // The callback is attached before show so that dismissal and failure events reach it.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // sendMessage runs before loadAds resets isReady and isClicked, so at that
                    // point the flags still describe the ad that was just shown.
                    sendMessage();
                    loadAds();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    sendMessage();
                    loadAds();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    isClicked = true;
                }
            });
            mInterstitialAd.show(mActivity);
        } else {
            // If there is no loaded ad, nothing is shown and sendMessage is not called; a new load
            // is started instead.
            loadAds();
        }
    }

    @Override
    protected void destroyAds() {
        // Dropping the reference means showAds takes its reload branch until a new ad arrives.
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
    }

    @Override
    protected void hideAds() {
    }

}
