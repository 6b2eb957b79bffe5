/*
 * Checks ROFLUtils' user id and debug switch and AntiAddictionHelper's gate inside the launched
 * app.
 */
package com.beltetec.robotdino.triceratops.and;

import static org.junit.Assert.*;

import com.beltetec.game.common.AntiAddictionHelper;
import com.beltetec.game.common.ROFLUtils;

import org.junit.Test;

public class CommonTest extends AppTestBase {
    /** A game's gate: authenticate passes at once. */
    static class Gate extends AntiAddictionHelper {
        @Override
        public void authenticate() { authenticateSucceed(); }
        /**
         * Reads the helper's userId field so the test can compare it with ROFLUtils' id.
         */
        String userId() { return userId; }
    }

    @Test
    public void userIdIsMadeOnceAndKept() {
        String userId = ROFLUtils.getUserId(activity);
        // Five two-digit groups, a three-digit group and a five-digit group starting with 1,
        // joined by underscores; the id is the failure message.
        assertTrue(userId, userId.matches("\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d{3}_1\\d{4}"));
        // Stored under USER_ID in the DATA preferences, and a second call returns it unchanged.
        assertEquals(userId, activity.getSharedPreferences("DATA", 0).getString("USER_ID", null));
        assertEquals(userId, ROFLUtils.getUserId(activity));
    }

    @Test
    public void antiAddictionGatePassesWhenDisabledOrAuthenticated() {
        Gate gate = new Gate();
        // With false the gate passes at once and takes the user id; with true it waits for
        // authenticate.
        gate.setup(activity, false);
        assertTrue(gate.hasAuthenticated());
        assertEquals(ROFLUtils.getUserId(activity), gate.userId());
        gate.setup(activity, true);
        assertFalse(gate.hasAuthenticated());
        gate.authenticate();
        assertTrue(gate.hasAuthenticated());
    }

    @Test
    public void debugLogFollowsTheSwitchAndErrorLogAlwaysWrites() {
        try {
            ROFLUtils.setDebug(false);
            ROFLUtils.debugLog("quiet");
            ROFLUtils.errorLog("broken");
            ROFLUtils.setDebug(true);
            ROFLUtils.debugLog("loud");
            assertFalse(logs().contains("quiet"));
            assertTrue(logs().contains("***ERROR*** broken"));
            assertTrue(logs().contains("loud"));
        } finally {
            // The debug switch is static, so this restores true for later tests that read debug
            // logs.
            ROFLUtils.setDebug(true);
        }
    }
}
