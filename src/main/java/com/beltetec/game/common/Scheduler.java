/*
 * Posts one delayed Runnable per schedule call to a Handler on the creating thread's looper, so
 * several calls run independently.
 */
package com.beltetec.game.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback once after a delay, on the thread that created the Scheduler.
 */
public class Scheduler {
    /**
     * On a thread with no Looper, myLooper() is null and this Handler constructor throws.
     */
    private final Handler handler = new Handler(Looper.myLooper());

    public void schedule(int ms, final ISchedulerCallback callback) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onTimeout();
            }
        }, ms);
    }
}
