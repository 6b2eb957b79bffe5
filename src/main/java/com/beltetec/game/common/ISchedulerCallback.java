/*
 * Scheduler calls onTimeout on the looper thread that created it.
 */
package com.beltetec.game.common;

/**
 * Called once when a Scheduler's delay has passed.
 */
public interface ISchedulerCallback {
    public abstract void onTimeout();
}
