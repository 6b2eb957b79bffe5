/*
 * Wires the launcher to the plug-in and the ad layer. onCreate hands the activity to the
 * application's entry and starts a 3000 ms splash. It then builds an AdsHelper with this activity
 * as both host and listener and sends it INIT with the assets/ads.json text. When the splash is
 * removed its callback asks for the admob banner. Dismissals are only logged, and onDestroy sends
 * DESTROY before the activity goes.
 */
package com.beltetec.robotdino.triceratops.and;

import android.app.Activity;
import android.os.Bundle;

import com.beltetec.game.common.AdsHelper;
import com.beltetec.game.common.ISlashCallback;
import com.beltetec.game.common.ROFLSlash;
import com.beltetec.game.common.ROFLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Launcher: shows the splash, sets up the ads from assets/ads.json and shows the banner once the
 * splash is gone. The game sends its other ad messages through adsHelper.
 */
public class MainActivity extends Activity implements ISlashCallback, AdsHelper.AdsHelperListener {
    public AdsHelper adsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainApplication) getApplication()).entry.onActivityCreate(this, BuildConfig.DEBUG);
        ROFLSlash slash = new ROFLSlash(this, 3000, this);

        adsHelper = new AdsHelper();
        adsHelper.setActivity(this, this);
        adsHelper.sendStringMessage(AdsHelper.INIT, null, readAdsConfig());
        // The app is ready: with the timer's message this removes the splash.
        slash.sendEmptyMessage(0);
    }

    private String readAdsConfig() {
        try (InputStream in = getAssets().open("ads.json")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            ROFLUtils.errorLog("MainActivity.readAdsConfig, " + e);
            // A missing or unreadable file gives null, which INIT then receives as its config.
            return null;
        }
    }

    @Override
    public void onSlashRemoved() {
        adsHelper.sendIntMessage(AdsHelper.SHOW_BANNER, "admob", 0);
    }

    @Override
    public void onAdsDismissed(String type) {
        ROFLUtils.debugLog("MainActivity.onAdsDismissed, " + type);
    }

    @Override
    protected void onDestroy() {
        adsHelper.sendIntMessage(AdsHelper.DESTROY, null, 0);
        super.onDestroy();
    }
}
