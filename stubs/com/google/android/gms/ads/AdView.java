// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what admobx calls.
// The banner shows as a plain solid block of its AdSize's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xff, 0x8f, 0x00));
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    /**
     * A missing ad size or unit id is not checked here; the real AdView throws if either is unset
     * before loadAd.
     */
    public void loadAd(AdRequest request) {
        request.load(adUnitId, this, new AdLoadCallback<AdView>() {
            @Override
            public void onAdLoaded(AdView ad) { adListener.onAdLoaded(); }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) { adListener.onAdFailedToLoad(loadAdError); }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
    }
}
