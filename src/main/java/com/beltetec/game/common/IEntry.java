/*
 * Lifecycle hooks that MainApplication and MainActivity forward to a plug-in, each with
 * BuildConfig.DEBUG as the debug flag.
 */
package com.beltetec.game.common;

import android.app.Activity;
import android.content.Context;

/**
 * A plug-in's hooks into the application and its activity.
 */
public interface IEntry {
    public abstract void onApplicationCreate(Context context, boolean appDebuggable);
    public abstract void onActivityCreate(Activity activity, boolean appDebuggable);
    public abstract void onApplicationTerminate(Context context);
}
