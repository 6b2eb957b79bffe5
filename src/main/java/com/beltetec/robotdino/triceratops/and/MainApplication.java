/*
 * Creates the admobx Entry with the application object and forwards the application's create and
 * terminate events to it. MainActivity reaches the same instance through the package-private entry
 * field.
 */
package com.beltetec.robotdino.triceratops.and;

import android.app.Application;

import com.beltetec.game.admobx.Entry;
import com.beltetec.game.common.IEntry;

/**
 * Hands the application to the ad plug-in's entry.
 */
public class MainApplication extends Application {
    final IEntry entry = new Entry();

    @Override
    public void onCreate() {
        super.onCreate();
        entry.onApplicationCreate(this, BuildConfig.DEBUG);
    }

    @Override
    public void onTerminate() {
        entry.onApplicationTerminate(this);
        super.onTerminate();
    }
}
