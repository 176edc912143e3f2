/*
 * Drives playback end to end under Robolectric. Helpers open the album's detail screen and start
 * playback from it. The test plays the YouTube page's part by calling the player view's bridge,
 * then reads the docked mini player and the listen-music fragment. Everything runs on the main
 * looper, so each wait idles it in 20 ms steps. Between steps it passes every service start the
 * screens made to the one VideoFloatService built in setUp, because Robolectric only records those
 * starts. MusicPlayer and PlaylistManager are process-wide singletons, so setUp resets both and
 * tearDown clears the player again.
 */
package com.zalrivo.youtube.mp3.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.ypyproductions.youtubeapi.view.DBYoutubeView;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.FragmentTabAdapter;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentCurrentQueue;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentLyrics;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentRecommendation;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;
import com.zalrivo.youtube.mp3.music.player.model.PlaylistModel;
import com.zalrivo.youtube.mp3.music.player.view.DBViewPager;
import com.zalrivo.youtube.mp3.music.player.view.SliderView;
import com.zalrivo.youtube.mp3.music.player.youtubeplayer.playerservice.VideoFloatService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;
import unnamed.MusicPlayer;
import unnamed.PlaybackSettings;
import unnamed.PlaylistManager;
import unnamed.PreferencesHelper;

/**
 * Playback through the app: the screens start the service, whose intents the test hands
 * to a VideoFloatService built by Robolectric; the test plays the YouTube page's part through the
 * player view's JavaScript interface.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    // "Amber Harbor - Lighthouse Letters (Full Album)" in stubs/data/youtube.json: four videos, the
    // first with lyrics in stubs/data/lyrics.json, the second without.
    private static final String ALBUM = "PLE9F075A63818D711A739F6BDC8152D1B";

    private Application app;
    private MusicPlayer player;
    /**
     * Built once per test with create() only; waitFor calling its onStartCommand is the only way
     * the screens' service intents take effect here.
     */
    private VideoFloatService service;
    /**
     * Opened in setUp before every test; the favourites test reaches My Music through its pager,
     * and the save-mode test sends it a network change directly.
     */
    private MainActivity main;

    /** The app starts as the launcher starts it (storage mounted, help already seen); the main screen loads the saved lists. */
    @Before
    public void setUp() throws Exception {
        // Comes first so that every screen built below, in every test, finds the server running.
        StandInServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        PreferencesHelper.setFirstTime(app, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Resets the process-wide PlaylistManager so the playlists, favourites and current
        // category the previous test left in it don't carry over.
        PlaylistManager.getInstance().release();
        player = MusicPlayer.getInstance();
        // Cleared before the service and screens are built, so they start with no current track.
        player.clear();
        // Robolectric never runs this service by itself; waitFor hands it each started intent
        // instead.
        service = Robolectric.buildService(VideoFloatService.class).create().get();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pager's adapter appears once the main screen has loaded; the favourites test
        // switches tabs through it.
        waitFor(() -> ((DBViewPager) main.findViewById(R.id.view_pager)).getAdapter() != null);
    }

    /** The session is process-wide: none is left to the next test. */
    @After
    public void tearDown() {
        player.clear();
    }

    /** Runs the main looper and hands the service what the screens started, until cond holds. */
    private void waitFor(ScreensTest.Cond cond) throws Exception {
        // 300 rounds of 20 ms looper time give about six seconds of simulated time, each round
        // also sleeping 20 ms of real time, before the test fails.
        for (int i = 0; i < 300; i++) {
            Intent intent;
            // Drains every queued start, in the order the screens made them, before idling; flags
            // and startId are passed as 0.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service.onStartCommand(intent, 0, 0);
            }
            // Idling runs the runnables that come due in the next 20 ms, delayed ones included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.ok()) {
                return;
            }
            // Real time for work on other threads, such as server responses, to post back to the
            // main looper.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The page reports a YouTube state (1 playing, 2 paused, 0 ended). */
    private void page(int state) throws Exception {
        DBYoutubeView view = player.getPlayerView();
        // A page must report ready before any state; the first call on a fresh view does so, and
        // later calls skip it.
        if (!view.isPrepared()) {
            view.getBridge().onReady();
        }
        view.getBridge().onStateChange(state);
        // One round of waitFor, so the state's effects and any service start it causes are handled
        // before the caller asserts.
        waitFor(() -> true);
    }

    private ActivityController<DetailTracksActivity> detail(int type) throws Exception {
        CategoryModel category = new CategoryModel();
        category.setName("Album");
        category.setPlaylistId(ALBUM);
        // Set before the activity is built, so the screen is created with the album as the current
        // category.
        PlaylistManager.getInstance().setCurrentCategory(category);
        // The caller's type goes in the "type" extra; setup() takes the activity through create,
        // start and resume.
        ActivityController<DetailTracksActivity> controller = Robolectric.buildActivity(DetailTracksActivity.class,
                new Intent(app, DetailTracksActivity.class).putExtra("type", type)).setup();
        View progress = controller.get().findViewById(R.id.progressBar1);
        // The progress bar going away marks the end of loading; callers then read the track list.
        waitFor(() -> progress.getVisibility() == View.GONE);
        return controller;
    }

    /** Plays all of the album from its detail screen, up to the page reporting "playing". */
    private DetailTracksActivity playing() throws Exception {
        DetailTracksActivity activity = detail(16).get();
        activity.findViewById(R.id.fab).performClick();
        // Waits for state 1 so that getPlayerView() exists and has loaded the first track before
        // the page reports playing.
        waitFor(() -> player.getState() == 1);
        page(1);
        return activity;
    }

    private static View fvp(DBFragmentActivity activity, int id) {
        // Looks inside the fragment at fragment_listen_music, which both DetailTracksActivity and
        // VideoPlayerActivity hold here; if that fragment or its view is absent this throws a
        // NullPointerException.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_listen_music).getView().findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String id(int index) {
        // Reads the live queue, so after a queue change the index refers to the new order.
        return player.getPlayList().get(index).getId();
    }

    /** Row row of a list, bound by its adapter. */
    private static View row(RecyclerView list, int row) {
        // A fresh holder is created and bound, so the view shows the adapter's data at this moment
        // even for rows never laid out; clicks on it run the handlers the holder got when bound.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(row));
        list.getAdapter().bindViewHolder(holder, row);
        return holder.itemView;
    }

    private Dialog menu(RecyclerView list, int row) throws Exception {
        // The latest dialog is noted first; waiting for a different one keeps a menu shown
        // earlier, even on the same row, from being returned.
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, row).findViewById(R.id.img_menu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog sheet, int itemId) {
        // The BottomSheet lists its items in a GridView; they are matched by id, not position,
        // because an item the sheet leaves out (item 1 once a track is queued) shifts the others.
        GridView grid = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                // A null view is passed; only the position and id reach the listener.
                grid.performItemClick(null, i, 0);
                return;
            }
        }
        fail("no menu item " + itemId);
    }

    /**
     * Overload of page(int): returns the first child fragment of the given type under the
     * listen-music fragment, that is, a page behind its tabs; when none is found the
     * AssertionError names the class.
     */
    private <T extends Fragment> T page(DBFragmentActivity activity, Class<T> type) {
        // getFragments() lists only fragments already added, so a tab's page must have been
        // created before it is looked up.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.fragment_listen_music).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void playAllLoadsTheFirstTrackAndShowsItPlaying() throws Exception {
        DetailTracksActivity activity = detail(16).get();
        activity.findViewById(R.id.fab).performClick();
        // PLAY: the window is up, the first track loads, the screen docks it at its mini player
        waitFor(() -> player.getState() == 1);
        assertEquals(4, player.getPlayList().size());
        YTItemObject first = player.getCurrentTrack();
        assertEquals(id(0), first.getId());
        // Still loading because no state has come from the page yet; page(1) below turns it off.
        assertTrue(player.isLoading());
        // The HTML loaded into the view names the first video's id, which is how the track reaches
        // the page.
        assertTrue(shadowOf(player.getPlayerView()).getLastLoadDataWithBaseURL().data.contains("videoId:'" + first.getId() + "'"));
        View mini = activity.findViewById(R.id.layout_control_music);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_listen_music).getVisibility());
        page(1);
        assertFalse(player.isLoading());
        assertEquals(first.getTitle(), text(mini.findViewById(R.id.tv_song)));
        assertEquals(first.getAuthor(), text(mini.findViewById(R.id.tv_singer)));
        assertEquals(app.getString(R.string.icon_pause), text(activity.findViewById(R.id.btn_play_small)));
    }

    @Test
    public void controlsMoveThroughTheQueueAndTheEndStops() throws Exception {
        DetailTracksActivity activity = playing();
        activity.findViewById(R.id.btn_play_small).performClick();
        // The pause button doesn't change state itself; it sends pauseVideo to the page, and the
        // icons change only after the page reports 2.
        waitFor(() -> "player.pauseVideo()".equals(shadowOf(player.getPlayerView()).getLastEvaluatedJavascript()));
        page(2);
        assertEquals(app.getString(R.string.icon_play), text(activity.findViewById(R.id.btn_play_small)));
        assertEquals(app.getString(R.string.icon_play), text(fvp(activity, R.id.btn_play)));

        fvp(activity, R.id.btn_next).performClick();
        // Next waits for both the new id and loading, because the track changes before the page
        // has reported on it.
        waitFor(() -> player.getCurrentTrack().getId().equals(id(1)) && player.isLoading());
        page(1);
        // the seek bar follows the page's time, and a drag seeks
        player.getPlayerView().getBridge().onTime(30.4f, 120f);
        // One second of looper time lets the views apply the reported time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:30", text(fvp(activity, R.id.tv_current_time)));
        assertEquals("02:00", text(fvp(activity, R.id.tv_duration)));
        SliderView slider = (SliderView) fvp(activity, R.id.seekBar1);
        assertEquals(25, slider.getProgress());
        slider.setProgress(50);
        slider.onStopTrackingTouch(slider);
        assertEquals("player.seekTo(60,true)", shadowOf(player.getPlayerView()).getLastEvaluatedJavascript());

        fvp(activity, R.id.btn_prev).performClick();
        waitFor(() -> player.getCurrentTrack().getId().equals(id(0)));

        // repeat and shuffle are kept: a player screen opened later shows them on, and turns them off
        fvp(activity, R.id.cb_repeat).performClick();
        fvp(activity, R.id.cb_shuffle).performClick();
        // A new VideoPlayerActivity shows repeat and shuffle from PlaybackSettings, which is how
        // the test shows they persist; the accent colour marks an option that is on.
        VideoPlayerActivity later = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        int accent = app.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((TextView) fvp(later, R.id.cb_repeat)).getCurrentTextColor());
        assertEquals(accent, ((TextView) fvp(later, R.id.cb_shuffle)).getCurrentTextColor());
        fvp(later, R.id.cb_repeat).performClick();
        fvp(later, R.id.cb_shuffle).performClick();
        // Turned off through the later screen, so the walk to the end below runs with neither on.
        assertFalse(PlaybackSettings.isRepeat(app) || PlaybackSettings.isShuffle(app));

        // Three next presses from id(0) walk to id(3), the last of four.
        for (int i = 1; i <= 3; i++) {
            fvp(activity, R.id.btn_next).performClick();
            String next = id(i);
            waitFor(() -> player.getCurrentTrack().getId().equals(next));
        }
        page(1);
        // The page reports ended on the last track with repeat and shuffle off, so playback stops
        // rather than wrapping: the docked player hides, the player drops its track and view, and
        // the open player screen finishes.
        page(0);
        waitFor(() -> activity.findViewById(R.id.layout_listen_music).getVisibility() == View.GONE);
        assertNull(player.getCurrentTrack());
        assertNull(player.getPlayerView());
        assertTrue(later.isFinishing());
    }

    @Test
    public void repeatWrapsShuffleJumpsAndErrorsSkip() throws Exception {
        DetailTracksActivity activity = playing();
        fvp(activity, R.id.cb_repeat).performClick();
        fvp(activity, R.id.btn_prev).performClick();
        // With repeat on, prev from the first track wraps to the last, id(3).
        waitFor(() -> player.getCurrentTrack().getId().equals(id(3)));
        page(1);
        page(0);
        // The page ending the last track with repeat on loads id(0) again, shown by the id
        // together with loading.
        waitFor(() -> player.getCurrentTrack().getId().equals(id(0)) && player.isLoading());
        page(1);
        fvp(activity, R.id.btn_prev).performClick();
        // Prev wraps the same way a second time.
        waitFor(() -> player.getCurrentTrack().getId().equals(id(3)));
        page(1);
        // at the end without repeat, shuffle still finds another track
        fvp(activity, R.id.cb_repeat).performClick();
        fvp(activity, R.id.cb_shuffle).performClick();
        fvp(activity, R.id.btn_next).performClick();
        waitFor(() -> player.isLoading());
        // Only "not the last track" is checked, since shuffle picks the track.
        assertFalse(player.getCurrentTrack().getId().equals(id(3)));
        // Shuffle is turned back off before the error case.
        fvp(activity, R.id.cb_shuffle).performClick();

        // a video the page can't play: the error is told and the next track loads
        page(1);
        String failed = player.getCurrentTrack().getId();
        // The code is passed to the bridge as the page would send it; the player shows
        // info_youtube_error and moves to another track.
        player.getPlayerView().getBridge().onError(150);
        waitFor(() -> app.getString(R.string.info_youtube_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player.getCurrentTrack().getId().equals(failed));

        page(1);
        // 3725 s = 1 h 2 min 5 s, so the duration takes the h:mm:ss form "1:02:05", unlike "02:00"
        // under an hour.
        player.getPlayerView().getBridge().onTime(5f, 3725f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1:02:05", text(fvp(activity, R.id.tv_duration)));
    }

    @Test
    public void trackMenuQueuesAddsToPlaylistsAndShares() throws Exception {
        DetailTracksActivity activity = detail(16).get();
        RecyclerView list = activity.findViewById(R.id.list_datas);
        // two menus opened on one row before either is used: the second add finds it queued
        Dialog first = menu(list, 0);
        Dialog second = menu(list, 0);
        // Both sheets were built while the track was not queued, so both offer item 1; using it on
        // the first starts playback.
        pick(first, 1);
        waitFor(() -> player.getState() == 1);
        String title = player.getCurrentTrack().getTitle();
        // The stale second sheet still offers item 1, and using it only shows the already-queued
        // toast.
        pick(second, 1);
        String already = String.format(app.getString(R.string.format_add_song_to_current_play), title);
        waitFor(() -> already.equals(ShadowToast.getTextOfLatestToast()));
        // A sheet opened now leaves item 1 out for the queued track.
        assertNull(((BottomSheet) menu(list, 0)).getMenu().findItem(1));

        // Traced queue sizes: item 2 on row 2 makes 2, item 1 on row 1 makes 3, and item 2 on row
        // 1 then leaves row 1's track at queue index 1.
        pick(menu(list, 2), 2);
        waitFor(() -> player.getPlayList().size() == 2);
        pick(menu(list, 1), 1);
        waitFor(() -> player.getPlayList().size() == 3);
        pick(menu(list, 1), 2);
        waitFor(() -> player.getPlayList().get(1).getTitle().equals(text(row(list, 1).findViewById(R.id.tv_song))));

        // a new playlist from the picker, then the same track into it again
        pick(menu(list, 0), 3);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        picker.onItemSelected(picker, new View(app), 0, "", false);
        MaterialDialog editor = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.getCustomView().findViewById(R.id.ed_name)).setText("Road trip");
        editor.getActionButton(DialogAction.POSITIVE).performClick();
        ArrayList<PlaylistModel> playlists = PlaylistManager.getInstance().getPlaylists();
        // The new playlist is taken as the last one in PlaylistManager's list.
        PlaylistModel mine = playlists.get(playlists.size() - 1);
        waitFor(() -> mine.getListTrackObjects().size() == 1);
        assertEquals("Road trip", mine.getName());
        pick(menu(list, 0), 3);
        picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The entry at 0 shifts the picker's positions by one, so the last of n playlists sits at
        // position n; with only Road trip, n = 1.
        picker.onItemSelected(picker, new View(app), playlists.size(), "", false);
        waitFor(() -> app.getString(R.string.info_song_already_playlist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, mine.getListTrackObjects().size());

        // Item 5 starts a chooser from the activity; its wrapped intent carries the watch link as
        // its text.
        pick(menu(list, 0), 5);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String url = "watch?v=" + mine.getListTrackObjects().get(0).getId();
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(url));

        // the playlist's own screen removes it
        PlaylistManager.getInstance().setCurrentPlaylist(mine);
        // detail(12) opens the screen for the current playlist, set just above; item 4 there
        // removes the row's track.
        RecyclerView tracks = detail(12).get().findViewById(R.id.list_datas);
        pick(menu(tracks, 0), 4);
        waitFor(() -> mine.getListTrackObjects().isEmpty());
    }

    @Test
    public void favouriteHeartTogglesAndShowsInFavourites() throws Exception {
        DetailTracksActivity activity = playing();
        YTItemObject track = player.getCurrentTrack();
        TextView heart = (TextView) fvp(activity, R.id.img_favorite);
        // The heart's glyph flips, and getTrackById(1, id) then finds the track.
        heart.performClick();
        waitFor(() -> app.getString(R.string.icon_heart).equals(text(heart)));
        assertNotNull(PlaylistManager.getInstance().getTrackById(1, track.getId()));
        // My Music's favourites
        DBViewPager tabs = main.findViewById(R.id.view_pager);
        tabs.setCurrentItem(2);
        Fragment music = ((FragmentTabAdapter) tabs.getAdapter()).getItem(2);
        // The tab's fragment view may not exist right after setCurrentItem, hence the wait.
        waitFor(() -> music.getView() != null && music.getView().findViewById(R.id.btn_favorite) != null);
        music.getView().findViewById(R.id.btn_favorite).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The started intent is built into a real DetailTracksActivity so its list can be read.
        View progress = Robolectric.buildActivity(DetailTracksActivity.class, open).setup().get().findViewById(R.id.progressBar1);
        waitFor(() -> progress.getVisibility() == View.GONE);
        RecyclerView favourites = progress.getRootView().findViewById(R.id.list_datas);
        // Row 0 is the track just favoured, the only favourite.
        assertEquals(track.getTitle(), text(row(favourites, 0).findViewById(R.id.tv_song)));

        heart.performClick();
        waitFor(() -> app.getString(R.string.icon_heart_outline).equals(text(heart)));
        // The favourites screen that is already open empties without being reopened.
        waitFor(() -> favourites.getAdapter().getItemCount() == 0);
        // A further second of looper time lets late updates arrive before the final checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // every screen heard "unfavourite" last: the track and its row stay unfavoured
        assertFalse(track.isFavorites());
        RecyclerView list = activity.findViewById(R.id.list_datas);
        // Row 0 of the album list is the same track, because playing() started from index 0.
        assertEquals(app.getString(R.string.icon_heart_outline), text(row(list, 0).findViewById(R.id.img_favorite)));
        assertNull(PlaylistManager.getInstance().getTrackById(1, track.getId()));
    }

    @Test
    public void playerPagesShowQueueSuggestionsAndLyrics() throws Exception {
        DetailTracksActivity activity = playing();
        // A tap on the mini player opens the full player; state 2 and a visible play_container
        // mark it open.
        activity.findViewById(R.id.layout_control_music).performClick();
        waitFor(() -> player.getState() == 2 && activity.findViewById(R.id.play_container).getVisibility() == View.VISIBLE);
        RecyclerView queue = page(activity, FragmentCurrentQueue.class).getView().findViewById(R.id.list_datas);
        assertEquals(4, queue.getAdapter().getItemCount());
        int accent = app.getResources().getColor(R.color.colorAccent);
        // The current track's row is drawn in the accent colour, and the others are not.
        assertEquals(accent, ((TextView) row(queue, 0).findViewById(R.id.tv_song)).getCurrentTextColor());
        assertFalse(accent == ((TextView) row(queue, 1).findViewById(R.id.tv_song)).getCurrentTextColor());
        TabLayout tabs = (TabLayout) fvp(activity, R.id.tab_layout);
        // Tab 2 holds the FragmentLyrics page.
        tabs.getTabAt(2).select();
        TextView lyricsText = page(activity, FragmentLyrics.class).getView().findViewById(R.id.tv_lyrics);
        waitFor(() -> text(lyricsText).contains("lighthouse"));

        // offline the suggestions say so; back online a new look at the page fetches them
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the app sees being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tabs.getTabAt(1).select();
        View suggestionsPage = page(activity, FragmentRecommendation.class).getView();
        assertEquals(app.getString(R.string.info_lose_internet), text(suggestionsPage.findViewById(R.id.tv_no_result)));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        RecyclerView suggestions = suggestionsPage.findViewById(R.id.list_datas);
        // The adapter is checked for null, since it is set only once the suggestions arrive.
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() > 0);
        // The first suggestion is a different video from the one playing.
        assertFalse(text(row(suggestions, 0).findViewById(R.id.tv_song)).equals(player.getCurrentTrack().getTitle()));

        // a tapped queue row plays; the second track has no lyrics
        row(queue, 1).findViewById(R.id.layout_root).performClick();
        waitFor(() -> player.getCurrentTrack().getId().equals(id(1)) && player.isLoading());
        page(1);
        // The accent moves to the tapped row.
        assertEquals(accent, ((TextView) row(queue, 1).findViewById(R.id.tv_song)).getCurrentTextColor());
        tabs.getTabAt(2).select();
        // The same lyrics view is reused and now shows title_no_datas.
        waitFor(() -> text(lyricsText).equals(app.getString(R.string.title_no_datas)));
    }

    @Test
    public void thumbOpensThePlayerAndScreenOffOpensSaveMode() throws Exception {
        ActivityController<DetailTracksActivity> detail = detail(16);
        detail.get().findViewById(R.id.fab).performClick();
        waitFor(() -> player.getState() == 1);
        page(1);
        // On the user-leave callback the detail screen finishes and the state goes to 0, while
        // playback carries on.
        detail.userLeaving();
        waitFor(() -> player.getState() == 0);
        assertTrue(detail.get().isFinishing());
        assertTrue(player.isPlaying());

        DBYoutubeView thumb = player.getPlayerView();
        // An ACTION_UP on the floating player view acts as a tap.
        thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Started from the application, not an activity, hence FLAG_ACTIVITY_NEW_TASK.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        assertEquals(app.getString(R.string.icon_pause), text(fvp(screen.get(), R.id.btn_play)));
        assertEquals(View.VISIBLE, fvp(screen.get(), R.id.layout_bottom_control).getVisibility());

        // Known brightness and mode before save mode, so their restoration can be checked.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Pausing the player screen while playing starts SaveModeActivity; waitFor only peeks,
        // which leaves the intent queued for getNextStartedActivity.
        screen.pause();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent save = shadowOf(app).getNextStartedActivity();
        assertEquals(SaveModeActivity.class.getName(), save.getComponent().getClassName());
        assertTrue((save.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SaveModeActivity saveMode = Robolectric.buildActivity(SaveModeActivity.class, save).setup().get();
        // While save mode is open, brightness reads 76 and the player mode reads 5; after the
        // touch they read 200, automatic and mode 1 again.
        assertEquals(76, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(5, player.getPlayerMode());
        // A touch down on img_touch leaves save mode.
        saveMode.findViewById(R.id.img_touch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertBrightnessRestored();
        assertTrue(saveMode.isFinishing());
        assertEquals(1, player.getPlayerMode());
        assertTrue(player.isPlaying());

        // a stop (here: the network is lost) ends save mode too, and gives the brightness back
        SaveModeActivity stopped = Robolectric.buildActivity(SaveModeActivity.class, save).setup().get();
        assertEquals(76, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Called directly on the main screen; false reports the network as lost.
        main.onNetworkChanged(false);
        waitFor(stopped::isFinishing);
        assertBrightnessRestored();
    }

    private void assertBrightnessRestored() throws Exception {
        // Expects what this test wrote before pausing: 200 and automatic mode.
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }
}
