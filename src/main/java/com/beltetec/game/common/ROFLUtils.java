/*
 * Shared logging and user-id helpers: debug messages go out only while DEBUG is true, error
 * messages always go out with an error prefix, and getUserId creates one id per install and keeps
 * it in private preferences.
 */
package com.beltetec.game.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ROFLUtils {

    /**
     * Public and mutable, so any caller can switch debug logging on or off at run time, as
     * setDebug does.
     */
    public static boolean DEBUG = true;

    private static final String TAG = "ROFL_LOG";
    private static final String PREF_DATA_KEY = "DATA";
    private static final String PREF_USER_ID_KEY = "USER_ID";


    public static void setDebug(boolean val) { DEBUG = val; }
    public static void debugLog(String msg) { if (DEBUG) Log.d(TAG, msg); }
    public static void errorLog(String msg) {
        Log.e(TAG, String.format(Locale.CHINA, "***ERROR*** %s", msg));
    }

    public static String getUserId(Activity act) {
        // User ID
        SharedPreferences pref = act.getSharedPreferences(PREF_DATA_KEY, Context.MODE_PRIVATE);
        // An empty string means no id was saved yet, which triggers creating one.
        String userId = pref.getString(PREF_USER_ID_KEY, "");
        if (userId.equals("")) {
            // The id is month, day, hour, minute, second and millisecond joined by underscores,
            // then 10000 plus the clock's millisecond count modulo 10000, a number from 10000 to
            // 19999; e.g. a count ending in 4321 adds 14321.
            SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_HH_mm_ss_SSS_");
            userId = sdf.format(new Date());
            userId = userId + (10000 + (System.currentTimeMillis() % 10000));
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREF_USER_ID_KEY, userId);
            // apply writes asynchronously; the new id is returned at once without waiting for the
            // write.
            editor.apply();
        }
        return userId;
    }
}
