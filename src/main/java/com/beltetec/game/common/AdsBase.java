/*
 * Holds what every ad needs: initAds(activity, listener, appid, adid) stores the four values and
 * then calls the no-argument initAds hook, so a subclass's hook can already read them. The three
 * flags start false and are only read here. isReady() returns one of them, and sendMessage packs
 * isClicked, isRewarded and the ad id into a JSON string for the listener.
 */
package com.beltetec.game.common;

import android.app.Activity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad unit of one format. AdsHelper creates the subclasses by reflection and calls initAds with
 * the ad unit id.
 */
public abstract class AdsBase {
    protected Activity mActivity;
    protected AdsHelper.AdsHelperListener mListener;
    protected String mAppid;
    protected String mAdid;

    protected boolean isReady = false;
    protected boolean isClicked = false;
    protected boolean isRewarded = false;

    public void initAds(Activity activity, AdsHelper.AdsHelperListener listener, String appid, String adid) {
        mActivity = activity;
        mListener = listener;
        mAppid = appid;
        mAdid = adid;
        initAds();
    }

    /**
     * Empty by default; called only after all four fields are set.
     */
    protected void initAds() {}
    protected abstract void loadAds();
    protected abstract void showAds();
    protected abstract void hideAds();
    protected abstract void destroyAds();

    protected boolean isReady() { return isReady; }
    /**
     * Always false unless a subclass overrides it.
     */
    protected boolean isShown() { return false; }

    /**
     * Tells the listener that a show has ended, with the flags of that show as a JSON object:
     * {"adid", "isClicked", "isRewarded"}.
     */
    protected void sendMessage() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("adid", mAdid);
        data.put("isClicked", isClicked);
        data.put("isRewarded", isRewarded);
        // mListener is null until initAds has run, so a call before that throws
        // NullPointerException.
        mListener.onAdsDismissed(new JSONObject(data).toString());
    }
}
