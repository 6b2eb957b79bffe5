package com.beltetec.game.admobx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.beltetec.game.common.IEntry;
import com.beltetec.game.common.ROFLUtils;

import java.util.Date;

/**
 * Hooks into the application to track the current activity. It shows an app open ad each time the
 * process returns to the foreground.
 */
public class Entry implements IEntry, Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;

    @Override
    public void onApplicationCreate(Context context, boolean appDebuggable) {
        Application application = (Application) context;
        // The activity callbacks keep currentActivity up to date, and onMoveToForeground passes it
        // to the ad manager.
        application.registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(context, initializationStatus -> {
            ROFLUtils.debugLog("com.beltetec.game.admobx.onApplicationCreate.onInitializationComplete...");
        });
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        ApplicationInfo ai = null;
        try {
            // The ad unit id comes from the manifest meta-data key "beltetec-admob-appopenid". If
            // the package lookup throws, appOpenAdManager is left unset.
            ai = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            String admob_appopen_id = aBundle.getString("beltetec-admob-appopenid");
            appOpenAdManager = new AppOpenAdManager(admob_appopen_id);
        } catch (PackageManager.NameNotFoundException e) {
        }

    }

    @Override
    public void onActivityCreate(Activity activity, boolean appDebuggable) {
    }

    @Override
    public void onApplicationTerminate(Context context) {
    }

    //onStart
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        ROFLUtils.debugLog("com.beltetec.game.admob.AdmobAppOpen.LifecycleObserver.onStart...");
        // This is the process-wide ON_START, so it fires when the app comes back from the
        // background, not on every switch between activities.
        appOpenAdManager.showAdIfAvailable(currentActivity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
        ROFLUtils.debugLog("com.beltetec.game.admobx.onActivityCreated...");
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        ROFLUtils.debugLog("com.beltetec.game.admobx.onActivityStarted...");
        // Updating the currentActivity only when an ad is not showing.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        ROFLUtils.debugLog("com.beltetec.game.admobx.onActivityResumed...");

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        ROFLUtils.debugLog("com.beltetec.game.admobx.onActivityPaused...");
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        ROFLUtils.debugLog("com.beltetec.game.admobx.onActivityStopped...");
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        ROFLUtils.debugLog("com.beltetec.game.admobx.onActivitySaveInstanceState...");
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        ROFLUtils.debugLog("com.beltetec.game.admobx.onActivityDestroyed...");
        // Cleared whenever any activity is destroyed, even one that is not currentActivity.
        currentActivity = null;
    }

    /** Show the app open ad if available, notifying the listener when done. */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    /** Interface definition for a callback to be invoked when an app open ad is complete. */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    //Inner class to manage app open ads.
    private class AppOpenAdManager {

        /**
         * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
         */
        private long loadTime = 0;
        /** Keep track of the app open ad being loaded. */
        private boolean isLoadingAd = false;

        /** Keep track of the app open ad being shown. */
        private boolean isShowingAd = false;

        /** The loaded app open ad. */
        private AppOpenAd appOpenAd = null;

        /** The app open ad unit id. */
        private String adid = "ca-app-pub-3940256099942544/3419835294";

        /** Create the AppOpenAdManager. */
        public AppOpenAdManager(String aId) {
            // Replaces the default id. If the meta-data key is missing, getString returns null and
            // that null is stored.
            adid = aId;
        }

        /**
         * At most one request is in flight, and no reload happens while a fresh ad is held.
         */
        private void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }

            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();

            AppOpenAd.load(
                    context, adid, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingAd = false;
                            // This timestamp is what the 4-hour freshness check measures against.
                            loadTime = (new Date()).getTime();
                            ROFLUtils.debugLog("AppOpenAdManager.loadAd.onAdLoaded.");
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Only the loading flag is cleared; there is no retry here. The next
                            // load is attempted on the next show call that finds no ad.
                            isLoadingAd = false;
                            ROFLUtils.debugLog("AppOpenAdManager.loadAd.onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }

        /** Check if ad was loaded less than n hours ago. */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            // Example: numHours 4 gives 14,400,000 ms. An ad loaded 4 h 1 min ago counts as
            // expired. loadTime is 0 before any load, but appOpenAd is null then anyway.
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /** Check if ad exists and is fresh. */
        private boolean isAdAvailable() {
            // An expired ad is treated like no ad: it is not shown, and loadAd may replace it.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        /** Show the ad if one isn't already showing. */
        private void showAdIfAvailable(@NonNull Activity activity) {
            showAdIfAvailable(
                    activity,
                    new OnShowAdCompleteListener() {
                            @Override
                            public void onShowAdComplete() {
                        // Empty because the user will go back to the activity that shows the ad.
                        }
                    }
            );
        }
        private void showAdIfAvailable(
                @NonNull final Activity activity,
                @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                ROFLUtils.debugLog("AppOpenAdManager.loadAd.The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                ROFLUtils.debugLog("AppOpenAdManager.loadAd.The app open ad is not ready yet.");
                // The listener is told right away when there is nothing to show, so callers never
                // wait. A load is then started for the next foreground.
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }

            ROFLUtils.debugLog("AppOpenAdManager.loadAd.Will show ad.");
            // The callback is attached before show(), so both dismissal and a failed show reset
            // the state and start a reload.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the reference to null so isAdAvailable() returns false.
                                appOpenAd = null;
                                // Cleared before the listener runs and before the reload, so a
                                // show attempted from either of them is not blocked.
                                isShowingAd = false;
                                ROFLUtils.debugLog("AppOpenAdManager.loadAd.onAdDismissedFullScreenContent.");
                                onShowAdCompleteListener.onShowAdComplete();
                                loadAd(activity);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Set the reference to null so isAdAvailable() returns false.
                                appOpenAd = null;
                                isShowingAd = false;
                                ROFLUtils.debugLog("AppOpenAdManager.loadAd.onAdFailedToShowFullScreenContent: " + adError.getMessage());
                                onShowAdCompleteListener.onShowAdComplete();
                                loadAd(activity);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                ROFLUtils.debugLog("AppOpenAdManager.loadAd.onAdShowedFullScreenContent.");
                            }
                    });
            // Set before show(), so another ON_START during display returns early and
            // onActivityStarted keeps currentActivity unchanged.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }
}
