// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what admobx calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    public interface OnInitializationCompleteListener {
        /**
         * Gets the context here; the real listener gets an InitializationStatus.
         */
        void onInitializationComplete(Context initializedContext);
    }

    public static void initialize(final Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { listener.onInitializationComplete(context); }
        });
    }
}
