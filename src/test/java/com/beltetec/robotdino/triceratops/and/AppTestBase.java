/*
 * Shared fixture for the Robolectric tests. Before each test it pauses frames, installs the
 * process-lifecycle provider, registers the cheer sound and builds MainActivity through setup.
 * After each test it tears the activity down and unhooks Entry. Tests move time only through idle
 * and read the app's behaviour back from the ROFL_LOG tag.
 */
package com.beltetec.robotdino.triceratops.and;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.beltetec.game.admobx.Entry;
import com.beltetec.game.common.AdsHelper;
import com.beltetec.game.common.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as its host does: the manifest's provider, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Prefix of the lifecycle provider's authority, host of the cheer URI and the package whose
     * meta-data AdsHelperTest edits.
     */
    static final String PACKAGE = "com.beltetec.robotdino.plesiosaurus";
    static final String CHEER = "android.resource://" + PACKAGE + "/" + R.raw.cheer;

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void launch() {
        // Frames (and so view animations) take their time only as the tests move the clock.
        ShadowChoreographer.setPaused(true);
        // Installed before the activity so ProcessLifecycleOwner is running and can pass
        // foreground and background changes to Entry, which observes it.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, PACKAGE + ".lifecycle-process");
        // Gives the cheer source a 300 ms MediaInfo for ShadowMediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CHEER), new ShadowMediaPlayer.MediaInfo(300, 0));
        // setup runs create, start, postCreate, resume and visible, so INIT and the splash are in
        // place when a test starts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Ends the activity, lets the process lifecycle reach ON_STOP and drops this app's Entry from it. */
    @After
    public void finish() {
        controller.pause().stop().destroy();
        // Lets ProcessLifecycleOwner's delayed ON_STOP arrive before the next test.
        idle(1000);
        // ProcessLifecycleOwner is a process-wide singleton that outlives the test; without this
        // an earlier test's Entry would keep receiving lifecycle events.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((Entry) ((MainApplication) activity.getApplication()).entry);
    }

    AdsHelper ads() { return activity.adsHelper; }

    /** Moves the clock frame by frame, as a device would, so that no message waits behind a layout pass. */
    static void idle(long ms) {
        // Steps of 10 ms, the last one shorter: idle(25) moves 10, 10, then 5 ms; idle(0) moves
        // nothing.
        for (long step = 0; step < ms; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - step)));
        }
    }

    static List<String> logs() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ROFL_LOG")) messages.add(item.msg);
        return messages;
    }

    /** What the activity, as the ads listener, heard of each dismissed ad. */
    static List<JSONObject> dismissals() throws Exception {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (String log : logs()) {
            // 29 is the length of "MainActivity.onAdsDismissed, ", so the rest is the JSON the
            // listener received.
            if (log.startsWith("MainActivity.onAdsDismissed, ")) messages.add(new JSONObject(log.substring(29)));
        }
        return messages;
    }
}
