package com.zalrivo.youtube.mp3.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
