/*
 * Checks the first-run path and the teardown of screens whose background loads are still queued.
 * The first test drives activities through StartApp's launch and settle. The second holds the
 * shared background pool so the screens' loads wait until both screens have been built.
 */
package com.zalrivo.youtube.mp3.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.PreferencesHelper;
import unnamed.ThreadManager;

/** The start: the launcher opens the help on the first run, its Start button leads to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunShowsHelpThenMainScreen() throws Exception {
        Activity help = StartApp.launch();
        assertTrue(help instanceof HelpActivity);
        help.findViewById(R.id.btn_start).performClick();
        Activity main = StartApp.settle(help);
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        assertEquals(4, ((MainActivity) main).viewPager.getAdapter().getCount());
        // The help counts as seen: the next launch goes straight to the main screen.
        assertTrue(StartApp.launch() instanceof MainActivity);
    }

    /**
     * The help and main screens are destroyed while their background loads wait, and the loads end after: nothing
     * touches the destroyed screens, and the main screen's end shuts the pools down.
     */
    @Test
    public void screensDestroyedBeforeTheirLoadsEndStayQuiet() throws Exception {
        // Sets the first-run flag before either screen is built, so both are created in the
        // first-run state.
        PreferencesHelper.setFirstTime(RuntimeEnvironment.getApplication(), true);
        ThreadPoolExecutor pool = ThreadManager.getInstance().getBackgroundExecutor();
        // every thread of the pool waits first, so the screens' loads queue up behind
        CountDownLatch hold = ScreensTest.hold(pool);
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        hold.countDown();
        // Waits up to 500 × 10 ms = 5 seconds for the completed count to reach the task count;
        // ThreadPoolExecutor gives both only approximately, so this bounds the wait without
        // proving every load ended.
        for (int i = 0; i < 500 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(10);
        }
        // Both are destroyed before the main looper runs, so anything the loads posted reaches
        // only destroyed screens.
        help.destroy();
        main.destroy();
        // Checked right after main.destroy, so the shutdown has to happen inside destroy itself,
        // not in a task posted for later.
        assertTrue(pool.isShutdown());
        // the loads' results, and any auto-scroll they would start, run now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A null adapter shows the posted results never filled the destroyed main screen's pager.
        assertNull(main.get().viewPager.getAdapter());
    }
}
