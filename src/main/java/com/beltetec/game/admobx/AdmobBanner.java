/*
 * Builds an AdMob adaptive banner sized to about 95% of the screen width, attaches a listener that
 * logs each ad event, and requests an ad. initAds must run before loadAds, because loadAds uses
 * the adView that initAds creates. The view is handed to the inherited mBannerView only from
 * onAdLoaded, so a failed load leaves that field as it was.
 */
package com.beltetec.game.admobx;

import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.beltetec.game.common.AdsBanner;
import com.beltetec.game.common.ROFLUtils;

public class AdmobBanner extends AdsBanner {
    private AdView adView;

    @Override
    public void initAds() {
        adView = new AdView(mActivity);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(mAdid);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                ROFLUtils.debugLog("com.beltetec.game.admob.AdmobBanner.AdListener.onAdClosed...");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                ROFLUtils.errorLog("com.beltetec.game.admob.AdmobBanner.AdListener.onAdFailedToLoad..."+loadAdError.getMessage());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                ROFLUtils.debugLog("com.beltetec.game.admob.AdmobBanner.AdListener.onAdOpened...");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Publishing the view only here means mBannerView is set only once the view
                // actually holds a loaded ad.
                mBannerView = adView;
                ROFLUtils.debugLog("com.beltetec.game.admob.AdmobBanner.AdListener.onAdLoaded...");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                ROFLUtils.debugLog("com.beltetec.game.admob.AdmobBanner.AdListener.onAdClicked...");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                ROFLUtils.debugLog("com.beltetec.game.admob.AdmobBanner.AdListener.onAdImpression...");
            }
        });
        // The request goes out only after the size, unit id and listener are set, so the load
        // result is delivered to this listener.
        loadAds();
    }

    @Override
    protected void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent units and keeps 95% of the width, truncated
        // toward zero: 1080 px at density 2.75 gives 1080 * 0.95 / 2.75 ≈ 373.09, so the width is
        // 373.
        int adWidth = (int) (widthPixels * 0.95 / density);

        // Get adaptive ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }
}
