/*
 * Robolectric tests that drive MainActivity, DetailTracksActivity and SearchActivity end to end.
 * They check the home top charts, loading with and without connectivity, paging of category and
 * search lists, and that PlaylistManager's lists survive a release and reload. startMain, find,
 * waitFor and hold come from ScreensTest; each step waits on a visible condition rather than a
 * fixed delay. Connectivity is switched through the shadow ConnectivityManager. Every test starts
 * from setUp, which resets the shared PlaylistManager.
 */
package com.zalrivo.youtube.mp3.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zalrivo.youtube.mp3.music.player.ScreensTest.find;
import static com.zalrivo.youtube.mp3.music.player.ScreensTest.startMain;
import static com.zalrivo.youtube.mp3.music.player.ScreensTest.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.FragmentTabAdapter;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentHome;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;
import com.zalrivo.youtube.mp3.music.player.model.PlaylistModel;
import com.zalrivo.youtube.mp3.music.player.view.DBRecyclerView;
import com.zalrivo.youtube.mp3.music.player.view.DBViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;
import unnamed.PlaylistManager;
import unnamed.PreferencesHelper;
import unnamed.ThreadManager;

/**
 * The data jobs through the app, with the stand-in server for the network.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private Context context;

    @Before
    public void setUp() {
        StandInServer.startOnce();
        context = RuntimeEnvironment.getApplication();
        // The first-time flag and PlaylistManager.release() give every test the same start, since
        // the manager is a singleton reached through getInstance.
        PreferencesHelper.setFirstTime(context, true);
        PlaylistManager.getInstance().release();
    }

    private View tab(DBViewPager pager, int index) throws Exception {
        // Right after switching pages the fragment's view may not exist yet, so the helper waits
        // for it before returning it.
        pager.setCurrentItem(index);
        waitFor(() -> ((FragmentTabAdapter) pager.getAdapter()).getItem(index).getView() != null);
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private CategoryModel topCharts(PlaylistManager manager) {
        // Fails with AssertionError when no category is named "Top Charts", so a missing category
        // shows up as a plain test failure.
        for (CategoryModel category : manager.getTopCategories()) {
            if (category.getName().equals("Top Charts")) {
                return category;
            }
        }
        throw new AssertionError("no Top Charts");
    }

    @Test
    public void topChartsReachHomeAndChildrenFillIn() throws Exception {
        MainActivity activity = startMain();
        View home = tab(activity.findViewById(R.id.view_pager), 0);
        // Waiting for this title means the home load has finished before the manager's lists are
        // read.
        waitFor(() -> find(home, "Weekly Top 30") != null);
        PlaylistManager manager = activity.playlistManager;
        // Five top tracks are expected, and the first one must be drawn on the home page.
        assertEquals(5, manager.getListTopTracks().size());
        assertTrue(find(home, manager.getListTopTracks().get(0).getTitle()) != null);
        // "Chill Evenings" comes without image and count: the See more page fills both from YouTube.
        CategoryModel chill = topCharts(manager).getListChilds().get(4);
        // The count is 0 before opening, so reaching 12 shows the fill happened on opening.
        assertEquals(0, chill.getNumberVideo());
        activity.openCategory(topCharts(manager));
        waitFor(() -> chill.getNumberVideo() == 12);
        assertTrue(chill.getImg().startsWith("https://i.ytimg.com/vi/"));
    }

    @Test
    public void topChartsLoadOnceAndRefillWhenBackOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so connectivity can be restored after starting offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Starting offline keeps the home tab from loading before the pool is held.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DBViewPager pager = startMain().findViewById(R.id.view_pager);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Top Charts is shown, left and shown again while its first load waits: that load stays the only one
        ThreadPoolExecutor pool = ThreadManager.getInstance().getBackgroundExecutor();
        // The latch is counted down only after the queue has been inspected, so loads submitted
        // meanwhile can still be counted.
        CountDownLatch hold = ScreensTest.hold(pool);
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        pager.setCurrentItem(0);
        // Class names starting with "FragmentHome$" are FragmentHome's inner and anonymous
        // classes, so only home loads are counted, not other tabs' tasks.
        long loads = pool.getQueue().stream().filter(task -> task.getClass().getName().startsWith(FragmentHome.class.getName() + "$")).count();
        // Released before the assertion, so a failure does not leave the pool blocked for later
        // steps.
        hold.countDown();
        assertEquals(1, loads);
        View home = ((FragmentTabAdapter) pager.getAdapter()).getItem(0).getView();
        waitFor(() -> find(home, "Weekly Top 30") != null);

        // offline, a new main screen shows the saved header tracks; back online its tab fills in again
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A second MainActivity built while offline must show the lose-internet text on its home
        // tab.
        MainActivity offline = startMain();
        View page = tab(offline.findViewById(R.id.view_pager), 0);
        waitFor(() -> find(page, offline.getString(R.string.info_lose_internet)) != null);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The connectivity broadcast is sent by hand after the network is restored, and the same
        // home view must refill from it.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> find(page, "Weekly Top 30") != null);
        // one page and one dot a header track, however often the header is shown
        int tracks = offline.playlistManager.getListHeaderTracks().size();
        // Both the pager pages and the layout_page children are compared with the header track
        // count.
        assertEquals(tracks, ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(tracks, ((ViewGroup) page.findViewById(R.id.layout_page)).getChildCount());
    }

    @Test
    public void categoryTracksComePageByPage() throws Exception {
        MainActivity main = startMain();
        View home = tab(main.findViewById(R.id.view_pager), 0);
        waitFor(() -> find(home, "Weekly Top 30") != null);
        main.openCategory(topCharts(main.playlistManager).getListChilds().get(0));
        // Under Robolectric the started intent is only recorded, so the detail screen is built
        // from it by hand below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(16, intent.getIntExtra("type", -1));
        DetailTracksActivity activity = Robolectric.buildActivity(DetailTracksActivity.class, intent).setup().get();
        DBRecyclerView list = activity.findViewById(R.id.list_datas);
        // Waits for the first page, then records its size as the base for paging.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        int first = list.getAdapter().getItemCount();
        // checkLoadNextPage is called directly instead of scrolling the list.
        list.checkLoadNextPage();
        // The second and last page holds the playlist's other 10 videos.
        waitFor(() -> list.getAdapter().getItemCount() == first + 10);
        // Past the last page no next page is asked for, so the loading footer stays hidden.
        list.checkLoadNextPage();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_footer).getVisibility());
    }

    @Test
    public void searchResultsComeAndPage() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        DBViewPager pager = activity.findViewById(R.id.view_pager);
        activity.startSearch("full album", false);
        // Tab 0 holds the playlist results of the search just started.
        DBRecyclerView playlists = tab(pager, 0).findViewById(R.id.list_datas);
        waitFor(() -> playlists.getAdapter() != null && find(playlists, "Amber Harbor - Live Sessions (Full Album)") != null);
        int first = playlists.getAdapter().getItemCount();
        playlists.checkLoadNextPage();
        // 24 albums match: 20 on the first page, 4 on the next.
        waitFor(() -> playlists.getAdapter().getItemCount() == first + 4);
        // A second search replaces the first, and the channel tab (index 1) must show the matching
        // channel.
        activity.startSearch("juniper static", false);
        View channels = tab(pager, 1);
        waitFor(() -> find(channels, "Juniper Static") != null);
    }

    // Lyrics (known title, and the no-lyrics text): PlayerTest.playerPagesShowQueueSuggestionsAndLyrics

    private static void drain() throws Exception {
        ThreadPoolExecutor executor = ThreadManager.getInstance().getBackgroundExecutor();
        // Both the active count and the queue must reach zero, so tasks still waiting count as
        // well as running ones.
        waitFor(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    private static PlaylistManager reload() {
        // Runs the manager's loaders for lists 1, 10, 5 and 11 and for playlists, the same way
        // before and after release.
        PlaylistManager manager = PlaylistManager.getInstance();
        manager.loadTrackList(1);
        manager.loadTrackList(10);
        manager.loadTrackList(5);
        manager.loadTrackList(11);
        manager.loadPlaylists();
        return manager;
    }

    @Test
    public void listsSurviveRestartOfManager() throws Exception {
        // External storage is set to mounted, the state isStorageAvailable checks, before any list
        // is saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PlaylistManager manager = reload();
        YTItemObject track = new YTItemObject("lt7N9tSHBek", "Amber Harbor - Lighthouse Letters", "Amber Harbor", null, 1);
        // The favourite goes through the async call and the others take null callbacks; drain
        // below waits for all of them.
        manager.addFavoriteAsync(track, null);
        manager.addToList(10, track, null);
        PlaylistModel playlist = new PlaylistModel(1, "Road Trip");
        manager.addPlaylist(playlist);
        manager.addTrackToPlaylist(track, playlist, null, null);
        manager.addKeyword("amber harbor", null);
        // Without draining, release could run while saves are still queued, and the reload could
        // miss them.
        drain();
        manager.release();

        // Release followed by reload on the same singleton takes the place of a restart.
        manager = reload();
        assertTrue(manager.isFavorite("lt7N9tSHBek"));
        // The reloaded entry of list 1 must carry the favourite flag, not just the id.
        assertTrue(manager.getTrackList(1).get(0).isFavorites());
        assertEquals("Amber Harbor - Lighthouse Letters", manager.getTrackList(10).get(0).getTitle());
        assertEquals("Road Trip", manager.getPlaylists().get(0).getName());
        assertEquals("lt7N9tSHBek", manager.getPlaylists().get(0).getListTrackObjects().get(0).getId());
        assertEquals("amber harbor", manager.getKeywords().get(0).getKeyword());
    }

    @Test
    public void offlineTabsShowLoseInternetWithoutRequests() throws Exception {
        // Offline from the start, so no tab may issue a request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The request count is taken before the activity starts and must not change.
        int requests = StandInServer.requestCount();
        MainActivity activity = startMain();
        String lost = activity.getString(R.string.info_lose_internet);
        // Tabs 0, 1 and 3 are opened in turn, and each must show the lose-internet text visibly.
        for (int i : new int[]{0, 1, 3}) {
            View page = tab(activity.findViewById(R.id.view_pager), i);
            waitFor(() -> find(page, lost) != null && find(page, lost).getVisibility() == View.VISIBLE);
        }
        // Nothing was loaded, so the manager's top-track list stays null rather than empty.
        assertNull(activity.playlistManager.getListTopTracks());
        assertEquals(requests, StandInServer.requestCount());
    }
}
