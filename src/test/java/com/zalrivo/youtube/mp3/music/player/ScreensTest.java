/*
 * Walks the main screens under Robolectric against StandInServer: the four tabs, the see-more and
 * about pages, My Music playlists, themes, search and the bottom bar's scroll behaviour. Cond,
 * waitFor and startMain are package-level so PlayerTest can share them; this waitFor only idles
 * the main looper and sleeps, and doesn't drive services. Views are found by their visible text,
 * with up climbing to the row that owns it, so assertions depend on the titles in the test data.
 * setUp resets PlaylistManager for each test, while tests that touch MusicPlayer clear it
 * themselves before and after.
 */
package com.zalrivo.youtube.mp3.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.FragmentTabAdapter;
import com.zalrivo.youtube.mp3.music.player.behavior.BottomBehavior;
import com.zalrivo.youtube.mp3.music.player.view.DBViewPager;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;
import unnamed.MusicPlayer;
import unnamed.PagerFragmentAdapter;
import unnamed.PlaylistManager;
import unnamed.PreferencesHelper;

/**
 * The screens through the app itself, with the stand-in server for the network.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Polled by both test classes' waitFor; ok may throw, so lambdas can call view code that does.
     */
    interface Cond {
        boolean ok() throws Exception;
    }

    private Context context;

    @Before
    public void setUp() {
        StandInServer.startOnce();
        context = RuntimeEnvironment.getApplication();
        PreferencesHelper.setFirstTime(context, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Releasing the singleton keeps one test's playlists and keywords out of the next;
        // myMusicPlaylists expects none left at its end, and the search test expects exactly one
        // keyword.
        PlaylistManager.getInstance().release();
    }

    /**
     * Fails after 300 rounds of 20 ms looper time plus 20 ms of real sleep; unlike PlayerTest's
     * version, it passes no service starts on.
     */
    static void waitFor(Cond cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.ok()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Makes every thread of the pool wait until the returned latch is counted down, so that what comes next queues up. */
    static CountDownLatch hold(ThreadPoolExecutor pool) {
        CountDownLatch hold = new CountDownLatch(1);
        // Submits as many blocking tasks as the pool's maximum size, so every thread the pool runs
        // is held and tasks executed later wait in its queue until countDown.
        for (int i = 0; i < pool.getMaximumPoolSize(); i++) {
            pool.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the pool thread still sees it.
                    Thread.currentThread().interrupt();
                }
            });
        }
        return hold;
    }

    /** The visible TextView under root whose text is text, or null. */
    static TextView find(View root, String text) {
        // An invisible or gone view hides its whole subtree, so nothing under it can match.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Depth-first over children in order; the first match wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest ancestor of v (or v) with the given id. */
    static View up(View v, int id) {
        // Walks up the parents until the id matches; if none does, the walk leaves the view tree
        // and ends in an exception instead of returning null.
        while (v.getId() != id) {
            v = (View) v.getParent();
        }
        return v;
    }

    static MainActivity startMain() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the pager's adapter, which tab() casts and reads.
        waitFor(() -> ((DBViewPager) activity.findViewById(R.id.view_pager)).getAdapter() != null);
        return activity;
    }

    private View tab(MainActivity activity, int index) throws Exception {
        DBViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        // setCurrentItem doesn't create the fragment's view at once; this waits for it.
        waitFor(() -> ((FragmentTabAdapter) pager.getAdapter()).getItem(index).getView() != null);
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private void back(DBFragmentActivity activity) throws Exception {
        // The key goes straight to the activity's onKeyDown; one waitFor round then lets any
        // fragment transaction run.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> true);
    }

    @Test
    public void fourTabsFillFromStandIn() throws Exception {
        MainActivity activity = startMain();
        View home = tab(activity, 0);
        RecyclerView grid = home.findViewById(R.id.list_datas);
        // Waits for a section title from the test data, which shows the home grid has loaded.
        waitFor(() -> find(home, "Weekly Top 30") != null);
        // header: the first top video's title and one dot per top video
        TextView headerTitle = home.findViewById(R.id.tv_title);
        assertEquals(PlaylistManager.getInstance().getListHeaderTracks().get(0).getTitle(), headerTitle.getText().toString());
        assertEquals(PlaylistManager.getInstance().getListHeaderTracks().size(),
                ((ViewGroup) home.findViewById(R.id.layout_page)).getChildCount());
        // a tap on the second header page plays it, with the header tracks as the queue
        ArrayList<YTItemObject> top = PlaylistManager.getInstance().getListHeaderTracks();
        MusicPlayer player = MusicPlayer.getInstance();
        // Cleared before and after, since setUp doesn't reset MusicPlayer.
        player.clear();
        ViewPager headerPager = home.findViewById(R.id.view_pager);
        Fragment second = ((PagerFragmentAdapter) headerPager.getAdapter()).getItem(1);
        // The header page's view is awaited before its image can be clicked.
        waitFor(() -> second.getView() != null);
        second.getView().findViewById(R.id.img_track).performClick();
        waitFor(() -> player.getCurrentTrack() != null);
        assertEquals(top.get(1).getId(), player.getCurrentTrack().getId());
        assertEquals(top.size(), player.getPlayList().size());
        // The queue holds every header track in header order.
        for (int i = 0; i < top.size(); i++) {
            assertEquals(top.get(i).getId(), player.getPlayList().get(i).getId());
        }
        player.clear();
        // parents take the full width and are followed by at most four children
        GridLayoutManager manager = (GridLayoutManager) grid.getLayoutManager();
        int children = 0;
        // Traced: a row of view type 1 spans 2 columns and any other spans 1, while children
        // counts rows since the last type-1 row; parent, four children, parent passes, but a fifth
        // child makes 5 and fails.
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            boolean parent = grid.getAdapter().getItemViewType(i) == 1;
            assertEquals(parent ? 2 : 1, manager.getSpanSizeLookup().getSpanSize(i));
            children = parent ? 0 : children + 1;
            assertTrue(children <= 4);
        }
        View mix = tab(activity, 1);
        waitFor(() -> find(mix, "Brazil Mix") != null);
        View music = tab(activity, 2);
        // With no playlists after release, the count text is format_number_video filled with "0".
        waitFor(() -> find(music, String.format(activity.getString(R.string.format_number_video), "0")) != null);
        View themes = tab(activity, 3);
        RecyclerView themeGrid = themes.findViewById(R.id.grid_datas);
        waitFor(() -> themeGrid.getAdapter() != null && themeGrid.getAdapter().getItemCount() >= 4);
    }

    @Test
    public void seeMoreAndAboutCloseWithBack() throws Exception {
        MainActivity activity = startMain();
        View home = tab(activity, 0);
        waitFor(() -> find(home, "Top Charts") != null);
        // The section's header row is the parent of its title text, and holds its see-more link.
        View header = (View) find(home, "Top Charts").getParent();
        header.findViewById(R.id.tv_see_more).performClick();
        View container = activity.findViewById(R.id.container);
        waitFor(() -> find(container, "Fresh Finds 25") != null);
        // The see-more page replaces the pager, which is hidden until back.
        assertEquals(View.GONE, activity.findViewById(R.id.view_pager).getVisibility());
        back(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_pager).getVisibility());
        assertEquals(View.GONE, container.getVisibility());
        // Back removes the fragment and doesn't merely hide it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_YOUTUBE_SEE_MORE"));

        // Clicked through the activity's shadow; the about page is recognised by the app name.
        shadowOf(activity).clickMenuItem(R.id.action_about_us);
        waitFor(() -> find(container, activity.getString(R.string.app_name)) != null);
        back(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_ABOUT_US"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_pager).getVisibility());
    }

    private MaterialDialog nameDialog(View button, String name) {
        // Returns the dialog after its positive button is pressed; an empty or taken name leaves a
        // toast instead of a playlist.
        button.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.getCustomView().findViewById(R.id.ed_name);
        input.setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    private void sheetItem(View row, int position) {
        row.findViewById(R.id.img_menu).performClick();
        // Uses the first AbsListView under the dialog's decor view; unlike PlayerTest.pick, this
        // chooses items by position.
        AbsListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Depth-first search for the first AbsListView; unlike find(View, String), it ignores
     * visibility.
     */
    private static AbsListView find(View v) {
        if (v instanceof AbsListView) {
            return (AbsListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void myMusicPlaylists() throws Exception {
        MainActivity activity = startMain();
        View music = tab(activity, 2);
        waitFor(() -> music.findViewById(R.id.btn_add_playlist) != null);
        nameDialog(music.findViewById(R.id.btn_add_playlist), "");
        assertEquals(activity.getString(R.string.info_playlistname_error), ShadowToast.getTextOfLatestToast());
        nameDialog(music.findViewById(R.id.btn_add_playlist), "Road Trip");
        waitFor(() -> find(music, "Road Trip") != null);
        nameDialog(music.findViewById(R.id.btn_add_playlist), "Road Trip");
        assertEquals(activity.getString(R.string.info_playlist_name_existed), ShadowToast.getTextOfLatestToast());

        // In the row's sheet, position 1 opens the rename dialog and position 2 a delete
        // confirmation.
        sheetItem(up(find(music, "Road Trip"), R.id.layout_root), 1);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.getCustomView().findViewById(R.id.ed_name)).setText("Night Drive");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> find(music, "Night Drive") != null);

        sheetItem(up(find(music, "Night Drive"), R.id.layout_root), 2);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deletion must show both in the tab and in PlaylistManager.
        waitFor(() -> find(music, "Night Drive") == null && PlaylistManager.getInstance().getPlaylists().isEmpty());

        music.findViewById(R.id.btn_favorite).performClick();
        // The buttons start DetailTracksActivity with "type" 14 and 22; only the extras are
        // checked, and nothing is built from them.
        assertEquals(14, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
        music.findViewById(R.id.btn_history).performClick();
        assertEquals(22, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void themesSaveBackground() throws Exception {
        MainActivity activity = startMain();
        View themes = tab(activity, 3);
        RecyclerView grid = themes.findViewById(R.id.grid_datas);
        // Waits until at least two themes are laid out as children.
        waitFor(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).findViewById(R.id.layout_root).performClick();
        waitFor(() -> grid.getChildAt(1).findViewById(R.id.icon_check).getVisibility() == View.VISIBLE);
        // Choosing the second theme saves its background path and moves the check mark off the
        // first.
        assertTrue(PreferencesHelper.getBackground(activity).endsWith("bg_2.jpg"));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.icon_check).getVisibility());
        // offline, the Themes tab shows the lose-internet text: DataTest.offlineTabsShowLoseInternetWithoutRequests
    }

    @Test
    public void searchSavesKeywordShowsResultsAndRemovesHistory() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View home = activity.findViewById(R.id.container);
        waitFor(() -> find(home, "lighthouse letters") != null);
        // Expanded before the query; setQuery's true submits it.
        activity.searchView.setIconified(false);
        activity.searchView.setQuery("amber harbor", true);
        // Submitting saves the keyword, which is awaited before the results are read.
        waitFor(() -> PlaylistManager.getInstance().getKeywords().size() == 1);
        View results = activity.findViewById(R.id.layout_results);
        assertEquals(View.VISIBLE, results.getVisibility());
        waitFor(() -> find(results, "Amber Harbor - Best Of") != null);
        up(find(results, "Amber Harbor - Best Of"), R.id.layout_root).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The tapped result starts the detail screen with "type" 16 and sets a current category
        // with a playlist id.
        assertEquals(16, detail.getIntExtra("type", -1));
        assertNotNull(PlaylistManager.getInstance().getCurrentCategory().getPlaylistId());

        back(activity);
        // Back hides the results with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, results.getVisibility());
        waitFor(() -> find(home, "amber harbor") != null);
        // The keyword's row holds its own icon_close.
        up(find(home, "amber harbor"), R.id.layout_root).findViewById(R.id.icon_close).performClick();
        waitFor(() -> find(home, "amber harbor") == null);
        assertTrue(PlaylistManager.getInstance().getKeywords().isEmpty());
    }

    @Test
    public void bottomBarHidesOnScrollDownAndReturnsOnScrollUp() throws Exception {
        MainActivity activity = startMain();
        View home = tab(activity, 0);
        waitFor(() -> find(home, "Weekly Top 30") != null);
        RecyclerView grid = home.findViewById(R.id.list_datas);
        View bar = activity.findViewById(R.id.layout_bottom_navigation);
        // The bar must already be laid out; its height is the distance it hides by.
        assertTrue(bar.getHeight() > 0);
        grid.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        // A nested pre-scroll of 200 px downward reaches the bar's behaviour, which moves the bar
        // down by its full height.
        grid.dispatchNestedPreScroll(0, 200, new int[2], null);
        // One second lets the move finish; 0.5 px of tolerance is allowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.5f);
        // Scrolling 200 px back up brings it to 0.
        grid.dispatchNestedPreScroll(0, -200, new int[2], null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, bar.getTranslationY(), 0.5f);
        grid.stopNestedScroll();
        // a behavior made without a layout (no context) hides the bar the same way
        BottomBehavior plain = new BottomBehavior();
        // Offsets of 0 and the bar's height give the same end position as the layout's own
        // behaviour: translation equals the height once hidden.
        plain.setOffsets(0, bar.getHeight());
        ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).setBehavior(plain);
        grid.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        grid.dispatchNestedPreScroll(0, 200, new int[2], null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.5f);
        grid.stopNestedScroll();
    }
}
