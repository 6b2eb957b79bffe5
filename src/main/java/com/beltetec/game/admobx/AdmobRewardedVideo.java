/*
 * Loads and shows one AdMob rewarded ad at a time, using the same load, retry and show flow as the
 * interstitial, and also records whether the user earned the reward. loadAds clears isReady and
 * isRewarded, the load callback sets isReady, and the show callbacks set isClicked and isRewarded.
 * A failed load is logged at debug level and retried every ten seconds. After the ad is dismissed
 * or fails to show, sendMessage runs and then a new load starts.
 */
package com.beltetec.game.admobx;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.beltetec.game.common.AdsBase;
import com.beltetec.game.common.ISchedulerCallback;
import com.beltetec.game.common.ROFLUtils;
import com.beltetec.game.common.Scheduler;

public class AdmobRewardedVideo extends AdsBase {
    private RewardedAd mRewardedAd;

    @Override
    protected void initAds() {
        loadAds();
    }

    @Override
    protected void loadAds() {
        // Resetting before the request keeps isReady false until onAdLoaded. It also clears
        // isRewarded, so a reward from the previous ad is not reported again. isClicked is not
        // reset here.
        mRewardedAd = null;
        isReady = false;
        isRewarded = false;

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mActivity, mAdid, adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        ROFLUtils.debugLog("com.beltetec.game.admob.AdmobRewardedVideo.RewardedAdLoadCallback.onAdLoaded...");
                        mRewardedAd = rewardedAd;
                        isReady = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        ROFLUtils.debugLog("com.beltetec.game.admob.AdmobRewardedVideo.RewardedAdLoadCallback.onAdFailedToLoad..."+loadAdError.getMessage());

                        // Waits 10,000 ms, then calls loadAds again; each new failure schedules
                        // another retry.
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
        // With no loaded ad, this does nothing at all. Unlike AdmobInterstitial, it does not start
        // a reload here.
        if (mRewardedAd != null) {
            // The callback is attached before show so that dismissal and failure events reach it.
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // sendMessage runs before loadAds clears isRewarded, so a reward earned during
                    // this showing is still recorded at that point.
                    sendMessage();
                    loadAds();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
            // The reward listener is separate from the content callback; isRewarded becomes true
            // only when the SDK reports an earned reward.
            mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    isRewarded = true;
                }
            });
        }
    }

    @Override
    protected void destroyAds() {
        // Dropping the reference makes showAds do nothing until a new ad is loaded.
        if (mRewardedAd != null) {
            mRewardedAd = null;
        }
    }

    @Override
    protected void hideAds() {
    }
}
