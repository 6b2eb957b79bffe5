/*
 * Turns a JSON ad configuration into per-key groups of ad objects and runs ad commands posted to
 * it as handler messages. Each config entry becomes an AdsWrapper that holds five Ads lists
 * (banner, interstitial, rewarded video, native, splash), whose classes are named in manifest
 * metadata and created by reflection. Callers post commands with sendStringMessage or
 * sendIntMessage, and handleMessage runs them on this handler's thread. setActivity has to come
 * first: it stores the weak activity reference and the listener that every created ad receives,
 * and caches the screen size in dp. Show commands pick one ad by key and index; hide commands act
 * on every key.
 */
package com.beltetec.game.common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsHelper extends Handler {

    /**
     * Static so getWidthDp and getHeightDp work without an instance; they stay 0 until setActivity
     * runs.
     */
    protected static int widthDp;
    protected static int heightDp;

    /**
     * Held weakly; once the activity is collected, get() returns null and handleMessage drops each
     * message.
     */
    protected WeakReference<Activity> mActivity;
    protected AdsHelperListener mListener;

    /**
     * Keyed by each config entry's "key"; an entry with a key already present replaces the earlier
     * wrapper.
     */
    protected Map<String, AdsWrapper> adsWrappers = new HashMap<String, AdsWrapper>();

    public interface AdsHelperListener {
        public void onAdsDismissed(String type);
    }

    public final static String ROFL_ADS_CLASS = "beltetec.ads-helper";
    public final static String ROFL_ADS_BANER = "beltetec.ads-banner";
    public final static String ROFL_ADS_INTERSTITIAL = "beltetec.ads-interstitial";
    public final static String ROFL_ADS_REWARDEDVIDEO = "beltetec.ads-rewardedVideo";
    public final static String ROFL_ADS_NATIVE = "beltetec.ads-native";
    public final static String ROFL_ADS_SPLASH = "beltetec.ads-splash";
    public final static String ROFL_REQUEST_PERMISSION = "beltetec.request-permission";


    public static int getWidthDp() { return widthDp; }
    public static int getHeightDp() { return heightDp; }

    public void setActivity(Activity act, AdsHelperListener listener) {
        mActivity = new WeakReference<Activity>(act);
        mListener = listener;

        // px2dip divides by density and rounds, e.g. 1080 px wide at density 3.0 gives 360.5 + 0.5
        // truncated to 360 dp.
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        heightDp = px2dip(dm.heightPixels);
        widthDp = px2dip(dm.widthPixels);
    }

    /**
     * Bundle keys: the provider key, a JSON body used by INIT and REFRESH, and the ad index used
     * by the show commands.
     */
    static final String ADS_MESSAGE_KEY = "KEY";
    static final String STRING_MESSAGE_KEY = "BODY";
    static final String INT_MESSAGE_KEY = "INDEX";

    public static final int INIT = 100;
    public static final int INIT_BANNER = 200;
    public static final int SHOW_BANNER = 201;
    public static final int HIDE_BANNER = 202;
    public static final int INIT_INTERSTITIAL = 300;
    public static final int SHOW_INTERSTITIAL = 301;
    public static final int SHOW_REWARDEDVIDEO = 400;
    public static final int SHOW_NATIVE = 500;
    public static final int HIDE_NATIVE = 501;
    public static final int REFRESH = 600;
    public static final int DESTROY = 999999;

    @Override
    public void handleMessage(Message msg) {
        // Commands that arrive after the activity is gone are logged and dropped, not queued for
        // later.
        Activity act = mActivity.get();
        if (act == null) {
            ROFLUtils.errorLog("AdsHelper.handleMessage, activity is null.");
            return;
        }

        switch (msg.what) {
            case INIT:
                initAds(msg.getData().getString(STRING_MESSAGE_KEY));
                break;

            case REFRESH:
                refresh(msg.getData().getString(STRING_MESSAGE_KEY));
                break;

            case DESTROY:
                destroy();
                break;

            case SHOW_BANNER:
                // Index is read with getInt, so a message built by sendStringMessage yields index
                // 0.
                showBannerAd(msg.getData().getString(ADS_MESSAGE_KEY), msg.getData().getInt(INT_MESSAGE_KEY));
                break;
            case HIDE_BANNER:
                hideBannerAd();
                break;

            case SHOW_INTERSTITIAL:
                showInterstitialAd(msg.getData().getString(ADS_MESSAGE_KEY), msg.getData().getInt(INT_MESSAGE_KEY));
                break;
            case SHOW_REWARDEDVIDEO:
                showRewardedVideoAd(msg.getData().getString(ADS_MESSAGE_KEY), msg.getData().getInt(INT_MESSAGE_KEY));
                break;
            case SHOW_NATIVE:
                showNativeAd(msg.getData().getString(ADS_MESSAGE_KEY), msg.getData().getInt(INT_MESSAGE_KEY));
                break;
            case HIDE_NATIVE:
                hideNativeAd();
                break;
            default:
                break;
        }
    }

    /**
     * Each element of "adsDatas" becomes one wrapper; any exception (bad JSON, missing array,
     * missing section) ends the loop and is only logged, so wrappers added before the failing
     * element stay in the map.
     */
    protected void initAds(String json) {
        if (mActivity == null) {
            ROFLUtils.errorLog("initAds in AdsHelper, mActivity is null.");
            return;
        }
        ROFLUtils.debugLog("AdsHelper.initAds, json is " + json);
        try {
            // The metadata bundle supplies the ad class name for every key and ad type.
            ApplicationInfo appInfo = mActivity.get().getPackageManager().getApplicationInfo(mActivity.get().getPackageName(), PackageManager.GET_META_DATA);

            JSONObject rootJSON = new JSONObject(json);

            JSONArray adsData = rootJSON.optJSONArray("adsDatas");
            for(int i = 0; i < adsData.length(); ++i) {
                AdsWrapper adsWrapper = new AdsWrapper(appInfo, adsData.getJSONObject(i));
                ROFLUtils.debugLog("adsWrapper.getKey() is " + adsWrapper.getKey());
                adsWrappers.put(adsWrapper.getKey(), adsWrapper);
            }
        } catch (Exception e) {
            ROFLUtils.errorLog("error initAds in AdsHelper, message is " + e.toString());
        }
    }

    /**
     * Old ad objects are destroyed and the map cleared before rebuilding, so a key absent from the
     * new JSON no longer exists afterwards.
     */
    private void refresh(String json) {
        destroy();
        initAds(json);
    }

    /**
     * After this, show and readiness calls find no wrapper and do nothing until the next INIT or
     * REFRESH.
     */
    private void destroy() {
        for (AdsWrapper adsWrapper : adsWrappers.values()) {
            adsWrapper.destroy();
        }
        adsWrappers.clear();
    }

    /**
     * An unknown key is ignored without logging.
     */
    private void showBannerAd(String key, int index) {
        AdsWrapper adsWrapper = adsWrappers.get(key);
        if (adsWrapper != null) showAds(adsWrapper.getBannerAds().getList(), index);
    }

    /**
     * Hides the banners of every key, not only the one last shown.
     */
    private void hideBannerAd() {
        for (AdsWrapper adsWrapper : adsWrappers.values()) {
            for (AdsBase ads : adsWrapper.getBannerAds().getList()) {
                ads.hideAds();
            }
        }
    }

    /**
     * True as soon as any banner of any key reports itself shown.
     */
    public boolean isBannerAdShown() {
        for (AdsWrapper adsWrapper : adsWrappers.values()) {
            for (AdsBase ads : adsWrapper.getBannerAds().getList()) {
                if (ads.isShown()) return true;
            }
        }
        return false;
    }

    private void showNativeAd(String key, int index) {
        AdsWrapper adsWrapper = adsWrappers.get(key);
        if (adsWrapper != null) showAds(adsWrapper.getNativeAds().getList(), index);
    }

    private void hideNativeAd() {
        for (AdsWrapper adsWrapper : adsWrappers.values()) {
            for (AdsBase ads : adsWrapper.getNativeAds().getList()) {
                ads.hideAds();
            }
        }
    }

    /**
     * False for an unknown key or an empty list; an index past the end checks the first ad.
     */
    public boolean isInterstitialAdReady(String key, int index) {
        AdsWrapper adsWrapper = adsWrappers.get(key);
        return adsWrapper != null && isReady(adsWrapper.getInterstitialAds().getList(), index);
    }

    private void showInterstitialAd(String key, int index) {
        AdsWrapper adsWrapper = adsWrappers.get(key);
        if (adsWrapper != null) showAds(adsWrapper.getInterstitialAds().getList(), index);
    }

    public boolean isRewardedVideoAdReady(String key, int index) {
        AdsWrapper adsWrapper = adsWrappers.get(key);
        return adsWrapper != null && isReady(adsWrapper.getRewardedVideoAds().getList(), index);
    }

    private void showRewardedVideoAd(String key, int index) {
        AdsWrapper adsWrapper = adsWrappers.get(key);
        if (adsWrapper != null) showAds(adsWrapper.getRewardedVideoAds().getList(), index);
    }

    /**
     * Weighted random choice among splash groups that have at least one ad and a positive weight;
     * the first ad of the chosen group is shown. With no such group totalWeight is 0, the loop has
     * nothing to visit and nothing is shown.
     */
    public void showSplashAd() {
        ROFLUtils.debugLog("showSplashAd is called...");
        List<Ads> splashAds = new ArrayList<Ads>();
        int totalWeight = 0;
        for (String key : adsWrappers.keySet()) {
            AdsWrapper adsWrapper = adsWrappers.get(key);
            if (adsWrapper != null) {
                Ads splash = adsWrapper.getSplashAds();
                if (splash.getList() != null && splash.getList().size() > 0) {
                    if (splash.getWeight() <= 0) continue;

                    totalWeight += splash.getWeight();
                    splashAds.add(splash);
                }
            }
        }

        // Example: weights 3 and 1 give total 4; a hit of 3.5 exceeds 3, drops to 0.5 and selects
        // the second group, so each group wins in proportion to its weight.
        double hitWeight = Math.random() * totalWeight;
        ROFLUtils.debugLog("total weight is " + totalWeight + ", random weight is " + hitWeight);
        for (int index = 0; index < splashAds.size(); ++index) {
            Ads splash = splashAds.get(index);
            if (hitWeight <= splash.getWeight()) {
                splash.getList().get(0).showAds();
                return;
            }
            // weighted pick: move past this entry's share of the total
            hitWeight -= splash.getWeight();
        }
    }

    // an out-of-range index falls back to the first ad
    private boolean isReady(List<AdsBase> list, int index) {
        // A null or empty list counts as not ready.
        if (list != null && !list.isEmpty()) {
            return list.get(index >= list.size() ? 0 : index).isReady();
        }
        return false;
    }

    /**
     * Same index fallback as isReady; a null or empty list does nothing.
     */
    private void showAds(List<AdsBase> list, int index) {
        if (list != null && !list.isEmpty()) {
            list.get(index >= list.size() ? 0 : index).showAds();
        }
    }

    private void hideAds(List<AdsBase> list, int index) {
        if (list != null && !list.isEmpty()) {
            list.get(index >= list.size() ? 0 : index).hideAds();
        }
    }

    /**
     * One key's ads of one type, in config order; the weight is only read for splash ads.
     */
    class Ads {
        private final List<AdsBase> list;

        private int weight;

        /**
         * A null id array or null class name leaves the list empty; otherwise one ad object is
         * created per id.
         */
        public Ads(JSONArray array, String appID, String className) throws Exception {
            list = new ArrayList<AdsBase>();
            if (array != null && className != null) {
                for(int i = 0; i < array.length(); ++i) {
                    try {
                        // A missing class only skips that id; any other reflection or initAds
                        // failure leaves the constructor and aborts the whole wrapper.
                        Class adsCls = Class.forName(className);
                        if (adsCls != null) {
                            AdsBase ads = (AdsBase)adsCls.newInstance();
                            // Each ad gets the helper's current activity and listener, so
                            // setActivity must already have run.
                            ads.initAds(mActivity.get(), mListener, appID, array.getString(i));
                            list.add(ads);
                        }
                    } catch (ClassNotFoundException e) {
                    }
                }
            }
        }

        public List<AdsBase> getList() { return list; }
        public void setWeight(int weight) { this.weight = weight; }
        public int getWeight() { return weight; }
        public void destroy() {
            for (AdsBase ads : list) ads.destroyAds();
            list.clear();
        }
    }

    /**
     * Groups the five ad types for one key; all are built in the constructor and never replaced.
     */
    class AdsWrapper {

        private final String key;

        private final Ads bannerAds;
        private final Ads interstitialAds;
        private final Ads rewardedVideoAds;
        private final Ads nativeAds;
        private final Ads splashAds;

        public AdsWrapper(ApplicationInfo appInfo, JSONObject json) throws Exception {
            // optString yields an empty string when "key" is absent, so such entries share one map
            // slot.
            key = json.optString("key");

            String appID = json.optString("appid");
            {
                // optJSONObject returns null for a missing section, and the next line then throws,
                // so each of the five sections must be present for the entry to load.
                JSONObject bannerJSON = json.optJSONObject("bannerAds");
                JSONArray adsIds = bannerJSON.optJSONArray("adsIds");
                // The class name is the banner metadata prefix, a dot and the key; a missing name
                // gives an empty list.
                String className = appInfo.metaData.getString(ROFL_ADS_BANER + '.' + key);
                bannerAds = new Ads(adsIds, appID, className);
            }
            {
                JSONObject interstitialJSON = json.optJSONObject("interstitialAds");
                JSONArray adsIds = interstitialJSON.optJSONArray("adsIds");
                String className = appInfo.metaData.getString(ROFL_ADS_INTERSTITIAL + '.' + key);
                interstitialAds = new Ads(adsIds, appID, className);
            }
            {
                JSONObject rewardedVideoJSON = json.optJSONObject("rewardedVideoAds");
                JSONArray adsIds = rewardedVideoJSON.optJSONArray("adsIds");
                String className = appInfo.metaData.getString(ROFL_ADS_REWARDEDVIDEO + '.' + key);
                rewardedVideoAds = new Ads(adsIds, appID, className);
            }
            {
                JSONObject nativeJSON = json.optJSONObject("nativeAds");
                JSONArray adsIds = nativeJSON.optJSONArray("adsIds");
                String className = appInfo.metaData.getString(ROFL_ADS_NATIVE + '.' + key);
                nativeAds = new Ads(adsIds, appID, className);
            }
            {
                JSONObject splashJSON = json.optJSONObject("splashAds");
                JSONArray adsIds = splashJSON.optJSONArray("adsIds");
                String className = appInfo.metaData.getString(ROFL_ADS_SPLASH + '.' +key);
                splashAds = new Ads(adsIds, appID, className);
                // optInt yields 0 when "weight" is missing, which keeps this group out of
                // showSplashAd.
                splashAds.setWeight(splashJSON.optInt("weight"));
            }
        }

        public String getKey() { return key; }

        public Ads getBannerAds() { return bannerAds; }
        public Ads getInterstitialAds() { return interstitialAds; }
        public Ads getRewardedVideoAds() { return rewardedVideoAds; }
        public Ads getNativeAds() { return nativeAds; }
        public Ads getSplashAds() { return splashAds; }

        /**
         * Calls destroyAds on every ad and empties each list, so the wrapper holds no ad objects
         * afterwards.
         */
        public void destroy() {
            bannerAds.destroy();
            interstitialAds.destroy();
            rewardedVideoAds.destroy();
            nativeAds.destroy();
            splashAds.destroy();
        }
    }

    protected int dip2px(float dpValue) {
        final float scale = mActivity.get().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest, e.g. 33 dp at density 1.5 gives 49.5 +
        // 0.5 = 50 px.
        return (int) (dpValue * scale + 0.5f);
    }

    protected int px2dip(float pxValue) {
        final float scale = mActivity.get().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Posts the command to this handler's queue; handleMessage runs it later on the handler's
     * thread.
     */
    public void sendStringMessage(int msgKey, String adsKey, String body) {
        Bundle bundle = new Bundle();
        bundle.putString(ADS_MESSAGE_KEY, adsKey);
        bundle.putString(STRING_MESSAGE_KEY, body);
        Message msg = new Message();
        msg.what = msgKey;
        msg.setData(bundle);
        sendMessage(msg);
    }

    /**
     * Used for show commands; the index picks the ad inside the key's list.
     */
    public void sendIntMessage(int msgKey, String adsKey, int index) {
        Bundle bundle = new Bundle();
        bundle.putString(ADS_MESSAGE_KEY, adsKey);
        bundle.putInt(INT_MESSAGE_KEY, index);
        Message msg = new Message();
        msg.what = msgKey;
        msg.setData(bundle);
        sendMessage(msg);
    }
}
