/*
 * Drives the launched app through the stub SDK and a paused-frame clock. It checks the splash with
 * its logo, cheer sound and China-only advise image, and the banner's hide and show. It also
 * checks interstitial and rewarded shows with their dismissal messages, and the app open ad on
 * return to the foreground, including its four-hour expiry.
 */
package com.beltetec.robotdino.triceratops.and;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beltetec.game.admobx.Entry;
import com.beltetec.game.common.AdsHelper;
import com.beltetec.game.common.R;
import com.beltetec.game.common.ROFLSlash;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppTest extends AppTestBase {
    private ViewGroup content() { return activity.findViewById(android.R.id.content); }

    @Test
    public void startShowsSplashThenBanner() {
        assertTrue(logs().contains("com.beltetec.game.admobx.onActivityCreated..."));
        // The splash's two views: a background at index 0 and the logo at index 1.
        assertEquals(2, content().getChildCount());
        idle(100);
        assertTrue(ads().isInterstitialAdReady("admob", 0));
        // The splash timer is 3000 ms: at 2900 ms both views remain, at 3100 ms they are gone and
        // the banner, added by onSlashRemoved, is the only child.
        idle(2800);
        assertEquals(2, content().getChildCount());
        idle(200);
        assertEquals(1, content().getChildCount());
        assertTrue(content().getChildAt(0) instanceof AdView);
        assertTrue(ads().isBannerAdShown());
    }

    @Test
    public void splashFadesInLogoAndCheersAfterOneSecond() {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects every MediaPlayer created from here on, so the test sees when the cheer starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ImageView logo = (ImageView) content().getChildAt(1);
        assertEquals(R.drawable.rofl_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("rofl_logo", activity.getResources().getResourceEntryName(0x7f050026));
        assertNotNull(logo.getAnimation());
        // The cheer is due at about one second: no player at 900 ms, one playing by 1050 ms.
        idle(900);
        assertTrue(players.isEmpty());
        idle(150);
        // Must equal the source AppTestBase registered with a 300 ms duration.
        assertEquals(DataSource.toDataSource(CHEER), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void splashWaitsForTheSecondMessage() {
        final int[] removed = {0};
        // A second 500 ms splash over the launch splash; its two views take the count from 2 to 4.
        ROFLSlash slash = new ROFLSlash(activity, 500, () -> removed[0]++);
        assertEquals(4, content().getChildCount());
        // Past its 500 ms timer it still stays, as removal also needs a message; sendEmptyMessage
        // gives it, and the callback runs once.
        idle(600);
        assertEquals(4, content().getChildCount());
        assertEquals(0, removed[0]);
        slash.sendEmptyMessage(0);
        idle(10);
        assertEquals(2, content().getChildCount());
        assertEquals(1, removed[0]);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void splashAddsAdviseImageForChina() {
        // Under zh-rCN the splash adds a third view, the advise image, after the background and
        // logo.
        assertEquals(3, content().getChildCount());
        ImageView advise = (ImageView) content().getChildAt(2);
        assertEquals(R.drawable.rofl_advise, shadowOf(advise.getDrawable()).getCreatedFromResId());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) advise.getLayoutParams();
        assertEquals(params.width, 2 * params.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
    }

    @Test
    public void bannerSlidesOutDetachesAndShowsAgain() {
        // 3100 ms passes the 3000 ms splash, so the banner is child 0.
        idle(3100);
        AdView banner = (AdView) content().getChildAt(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        ads().sendIntMessage(AdsHelper.HIDE_BANNER, null, 0);
        // Frames advance only through idle, as the choreographer is paused, so 1000 ms must cover
        // the slide-out.
        idle(1000);
        // Hiding detaches the AdView from the content rather than only making it invisible.
        assertNull(banner.getParent());
        assertFalse(ads().isBannerAdShown());
        ads().sendIntMessage(AdsHelper.SHOW_BANNER, "admob", 0);
        idle(600);
        // The same AdView instance is re-attached, not a new one.
        assertSame(content(), banner.getParent());
        assertTrue(ads().isBannerAdShown());
    }

    @Test
    public void interstitialShowsTellsTheListenerAndReloads() throws Exception {
        idle(100);
        assertTrue(ads().isInterstitialAdReady("admob", 0));
        assertTrue(ads().isInterstitialAdReady("admob", 5));
        ads().sendIntMessage(AdsHelper.SHOW_INTERSTITIAL, "admob", 0);
        idle(100);
        JSONObject dismissed = dismissals().get(0);
        assertEquals("admob-interstitial-main", dismissed.getString("adid"));
        assertFalse(dismissed.getBoolean("isRewarded"));
        // Ready again after the show, as a new ad loads on dismissal.
        assertTrue(ads().isInterstitialAdReady("admob", 0));
        // A second show of the same ad fails: the listener still hears of it, and a new ad loads.
        ads().sendIntMessage(AdsHelper.SHOW_INTERSTITIAL, "admob", 0);
        ads().sendIntMessage(AdsHelper.SHOW_INTERSTITIAL, "admob", 0);
        idle(100);
        // Three dismissals: the first show, the fresh ad's show, and a failed repeat of that same
        // ad, which the stub reports because the reload has not yet replaced it.
        assertEquals(3, dismissals().size());
        assertTrue(ads().isInterstitialAdReady("admob", 0));
    }

    @Test
    public void rewardedVideoTellsTheListenerOfTheReward() throws Exception {
        idle(100);
        assertTrue(ads().isRewardedVideoAdReady("admob", 0));
        ads().sendIntMessage(AdsHelper.SHOW_REWARDEDVIDEO, "admob", 0);
        idle(100);
        JSONObject dismissed = dismissals().get(0);
        assertEquals("admob-rewarded-main", dismissed.getString("adid"));
        assertTrue(dismissed.getBoolean("isRewarded"));
        assertTrue(ads().isRewardedVideoAdReady("admob", 0));
        // A second show of the same ad fails: the listener hears of it, with no reward.
        ads().sendIntMessage(AdsHelper.SHOW_REWARDEDVIDEO, "admob", 0);
        ads().sendIntMessage(AdsHelper.SHOW_REWARDEDVIDEO, "admob", 0);
        idle(100);
        // Index 2 is the failed repeat: the stub grants rewards only on a show that opens.
        assertFalse(dismissals().get(2).getBoolean("isRewarded"));
        assertTrue(ads().isRewardedVideoAdReady("admob", 0));
    }

    @Test
    public void appOpenAdShowsOnReturnToForeground() {
        idle(100);
        // Stopping the only activity sends the process lifecycle to the background; 1000 ms covers
        // ProcessLifecycleOwner's delayed ON_STOP.
        controller.pause().stop();
        idle(1000);
        // Clearing the log leaves only what the return to the foreground logs.
        ShadowLog.clear();
        controller.restart().resume();
        // Already logged before any idle, so the show decision is made while the activity restarts
        // and resumes.
        assertTrue(logs().contains("AppOpenAdManager.loadAd.Will show ad."));
        // The stub posts the show, so the dismissal needs a looper turn.
        idle(100);
        assertTrue(logs().contains("AppOpenAdManager.loadAd.onAdDismissedFullScreenContent."));
    }

    @Test
    public void appOpenAdOlderThanFourHoursIsReloadedNotShown() throws Exception {
        idle(100);
        // Reaches the private appOpenAdManager and its loadTime by reflection; renaming either
        // field makes getDeclaredField throw NoSuchFieldException.
        Entry entry = (Entry) ((MainApplication) activity.getApplication()).entry;
        Field managerField = Entry.class.getDeclaredField("appOpenAdManager");
        managerField.setAccessible(true);
        Object manager = managerField.get(entry);
        Field loadTime = manager.getClass().getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // One millisecond past four hours: now minus 14,400,000 minus 1.
        loadTime.setLong(manager, new Date().getTime() - 4 * 3600_000L - 1);

        final int[] completed = {0};
        entry.showAdIfAvailable(activity, () -> completed[0]++);
        // The expired ad is not shown: the completion runs at once, inside the call, and a reload
        // starts.
        assertEquals(1, completed[0]);
        idle(100);
        entry.showAdIfAvailable(activity, () -> completed[0]++);
        // After the reload a fresh ad shows, so the completion waits for the stub's posted
        // dismissal.
        assertEquals(1, completed[0]);
        idle(100);
        assertEquals(2, completed[0]);
    }
}
