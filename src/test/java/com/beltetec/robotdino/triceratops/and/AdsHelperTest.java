/*
 * Tests AdsHelper's config handling against the stub SDK. A REFRESH message replaces the whole ad
 * set, and app meta-data names the class for each format and key. The splash picks only keys with
 * positive weight, and failed full-screen loads retry. Each test starts from the app AppTestBase
 * launched, whose INIT already set up the admob key. Results are read back from the ROFL_LOG log
 * and the dismissals the activity logs.
 */
package com.beltetec.robotdino.triceratops.and;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.beltetec.game.common.AdsHelper;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;

public class AdsHelperTest extends AppTestBase {
    /** One adsDatas entry with every format object; interstitial and rewarded share their ids. */
    private static String wrapper(String key, String fullScreenIds, String nativeIds, String splashIds, int splashWeight) {
        // bannerAds is always empty, so no banner is built for the key.
        return "{\"key\":\"" + key + "\",\"appid\":\"app\",\"bannerAds\":{\"adsIds\":[]},"
                + "\"interstitialAds\":{\"adsIds\":" + fullScreenIds + "},"
                + "\"rewardedVideoAds\":{\"adsIds\":" + fullScreenIds + "},"
                + "\"nativeAds\":{\"adsIds\":" + nativeIds + "},"
                + "\"splashAds\":{\"adsIds\":" + splashIds + ",\"weight\":" + splashWeight + "}}";
    }

    private void refresh(String json) {
        ads().sendStringMessage(AdsHelper.REFRESH, null, json);
        // 100 ms lets the stub SDK's posted load callbacks run before the assertions.
        idle(100);
    }

    /** Names the ad class of a format and key, as an app's manifest would. */
    private void metaData(String name, String className) {
        // Edits the meta-data held by the shadow package manager for PACKAGE; names follow
        // beltetec.ads-<format>.<key>.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).applicationInfo.metaData
                .putString(name, className);
    }

    private int adViews() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // isShown also needs every ancestor visible and attached, so a hidden or detached
            // banner drops out of the count.
            if (content.getChildAt(i) instanceof AdView && content.getChildAt(i).isShown()) count++;
        }
        return count;
    }

    @Test
    public void configurationIsReadRefreshedAndDestroyed() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Width and height in dp are pixels over density, rounded: 1080 px at density 2.625 gives
        // 411.43, so 411.
        assertEquals(Math.round(dm.widthPixels / dm.density), AdsHelper.getWidthDp());
        assertEquals(Math.round(dm.heightPixels / dm.density), AdsHelper.getHeightDp());
        idle(100);
        // The admob key from assets/ads.json has loaded within these 100 ms.
        assertTrue(ads().isInterstitialAdReady("admob", 0));

        // A config with no adsDatas array leaves no ad ready and makes AdsHelper log an init
        // error.
        refresh("{\"ads\":[]}");
        assertFalse(ads().isInterstitialAdReady("admob", 0));
        assertTrue(logs().stream().anyMatch(log -> log.startsWith("***ERROR*** error initAds in AdsHelper")));

        metaData("beltetec.ads-interstitial.second", "com.beltetec.game.admobx.AdmobInterstitial");
        // Key second exists only through the meta-data added just above; after this refresh the
        // admob ads are gone and only second is loaded.
        refresh("{\"adsDatas\":[" + wrapper("second", "[\"second-1\"]", "[]", "[]", 0) + "]}");
        assertFalse(ads().isInterstitialAdReady("admob", 0));
        assertTrue(ads().isInterstitialAdReady("second", 0));

        // DESTROY removes every ad, so even the last refreshed key stops being ready.
        ads().sendIntMessage(AdsHelper.DESTROY, null, 0);
        idle(10);
        assertFalse(ads().isInterstitialAdReady("second", 0));
    }

    @Test
    public void nativeAdShowsAndHidesTheClassItsMetaDataNames() {
        // AdmobBanner serves native ads here, so the native view is an AdView that adViews() can
        // count.
        metaData("beltetec.ads-native.admob", "com.beltetec.game.admobx.AdmobBanner");
        refresh("{\"adsDatas\":[" + wrapper("admob", "[]", "[\"native-1\"]", "[]", 0) + "]}");
        ads().sendIntMessage(AdsHelper.SHOW_NATIVE, "admob", 0);
        idle(100);
        assertEquals(1, adViews());
        ads().sendIntMessage(AdsHelper.HIDE_NATIVE, null, 0);
        // 1000 ms gives the hide the same time the banner's slide-out gets in AppTest before the
        // view stops counting.
        idle(1000);
        assertEquals(0, adViews());
    }

    @Test
    public void splashAdPicksOnlyWeightedKeysAndShowsTheirFirstAd() throws Exception {
        metaData("beltetec.ads-splash.admob", "com.beltetec.game.admobx.AdmobInterstitial");
        metaData("beltetec.ads-splash.zero", "com.beltetec.game.admobx.AdmobInterstitial");
        // admob weighs 2 and zero weighs 0, so every pick must land on admob; five shows guard
        // against a lucky pick.
        refresh("{\"adsDatas\":[" + wrapper("admob", "[]", "[]", "[\"splash-a\",\"splash-b\"]", 2) + ","
                + wrapper("zero", "[]", "[]", "[\"splash-z\"]", 0) + "]}");
        for (int i = 0; i < 5; i++) {
            ads().showSplashAd();
            idle(100);
        }
        assertEquals(5, dismissals().size());
        // Each show uses the key's first id, splash-a, never splash-b; the stub ends every show at
        // once, so each gives one dismissal.
        for (JSONObject dismissed : dismissals()) assertEquals("splash-a", dismissed.getString("adid"));
    }

    @Test
    public void failedFullScreenLoadsRetryAfterTenSeconds() {
        // An empty id makes the stub fail both loads on the next looper turn, inside refresh's 100
        // ms.
        refresh("{\"adsDatas\":[" + wrapper("admob", "[\"\"]", "[]", "[]", 0) + "]}");
        assertEquals(1, failures());
        // Failure lands near 0 ms and the retry is due 10 s later: at 9900 ms the count is still
        // 1, at 10100 ms it is 2.
        idle(9800);
        assertEquals(1, failures());
        idle(200);
        assertEquals(2, failures());
        // The retry uses the same empty id, so it fails again and the ad never becomes ready.
        assertFalse(ads().isInterstitialAdReady("admob", 0));
    }

    /** Failed loads of the interstitial and of the rewarded video, counted together in pairs. */
    private static int failures() {
        long interstitial = logs().stream().filter(log -> log.contains("AdmobInterstitial.InterstitialAdLoadCallback.onAdFailedToLoad")).count();
        long rewarded = logs().stream().filter(log -> log.contains("AdmobRewardedVideo.RewardedAdLoadCallback.onAdFailedToLoad")).count();
        // Holds only while both formats fail in step; the shared ids in wrapper make them do so.
        assertEquals(interstitial, rewarded);
        return (int) interstitial;
    }
}
