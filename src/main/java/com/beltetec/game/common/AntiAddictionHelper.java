/*
 * Gates play on authentication when the anti-addiction flag is on; setup stores the activity, the
 * flag and the saved user id, subclasses implement authenticate and call authenticateSucceed when
 * it passes.
 */
package com.beltetec.game.common;

import android.app.Activity;

public abstract class AntiAddictionHelper {
    protected Activity mActivity;
    protected boolean antiAddictionEnabled = false;
    protected boolean hasAuthenticated = false;
    protected String userId = "";

    public void setup(Activity act, boolean enabled) {
        mActivity = act;
        antiAddictionEnabled = enabled;
        userId = ROFLUtils.getUserId(act);
    }

    public abstract void authenticate();

    public boolean hasAuthenticated() {
        // When the feature is disabled every player counts as authenticated.
        return antiAddictionEnabled ? hasAuthenticated : true;
    }
    protected void authenticateSucceed() { hasAuthenticated = true; }
}
