/*
 * Passes lifecycle events to Entry, calling onMoveToForeground only for ON_START and ignoring
 * onAny dispatches and all other events.
 */
package com.beltetec.game.admobx;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class Entry_LifecycleAdapter implements GeneratedAdapter {

    final Entry mReceiver;

    Entry_LifecycleAdapter(Entry receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is present, the call runs only if the logger approves it; without a
            // logger, the call always runs.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
    }
}
