/*
 * Shows the playlist home page: the stored playlists, with native ad entries mixed in by the
 * playlist manager, below a header that holds add, favorite and history buttons and two track
 * counts. initViews builds the header and may call loadData. loadData reads the playlists on a
 * background executor, first loading the stored track lists and playlists when the manager has
 * none cached, and then hands the result to showPlaylists on the UI thread. DBFragment's loading
 * flag stops loadData and attachContext from starting a second run while one is active. Edits from
 * the options sheet or the header trigger either a reload through refreshPlaylists or a redraw
 * through notifyDataChanged. onPauseFragment strips the ad entries, and attachContext puts them
 * back.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.zalrivo.youtube.mp3.music.player.MainActivity;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.zalrivo.youtube.mp3.music.player.model.PlaylistModel;
import com.zalrivo.youtube.mp3.music.player.view.CircularProgressBar;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;

import java.util.ArrayList;

import unnamed.AppComponent;
import unnamed.Callback;
import unnamed.PlaylistAdapter;
import unnamed.ThreadManager;

/**
 * Acts as the click listener for the three header buttons wired in initHeaderView.
 */
public class FragmentPlaylistHome extends DBFragment implements View.OnClickListener, AppComponent {

    public static final String TAG = FragmentPlaylistHome.class.getSimpleName();
    private MainActivity mainActivity;
    private RecyclerView recyclerView;
    private View headerView;
    private TextView tvNumberFavorite;
    private TextView tvNumberRecentAdd;
    private CircularProgressBar progressBar;
    private PlaylistAdapter playlistAdapter;
    private ArrayList<PlaylistModel> playlists;
    private Handler handler = new Handler();

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void initViews() {
        // The host must be a MainActivity, or this cast throws ClassCastException; playlistManager
        // and both typefaces are read from it throughout.
        mainActivity = (MainActivity) getActivity();
        recyclerView = rootView.findViewById(R.id.list_datas);
        mainActivity.setupRecyclerView(recyclerView, null);
        progressBar = rootView.findViewById(R.id.progressBar1);
        // The header must exist before loadData, because showPlaylists passes headerView to the
        // adapter and updateCounts writes into its count views.
        initHeaderView();
        if (shouldLoadOnInit()) {
            loadData();
        }
    }

    public void initHeaderView() {
        // Inflated with a null parent, since it is handed to PlaylistAdapter rather than attached
        // here.
        headerView = LayoutInflater.from(mainActivity).inflate(R.layout.item_header_playlist, null);
        ((TextView) headerView.findViewById(R.id.tv_my_playlist)).setTypeface(mainActivity.boldTypeface);
        ((TextView) headerView.findViewById(R.id.tv_history)).setTypeface(mainActivity.boldTypeface);
        tvNumberFavorite = headerView.findViewById(R.id.tv_number_favorite);
        tvNumberFavorite.setTypeface(mainActivity.regularTypeface);
        tvNumberRecentAdd = headerView.findViewById(R.id.tv_number_recent_add);
        tvNumberRecentAdd.setTypeface(mainActivity.regularTypeface);
        ((TextView) headerView.findViewById(R.id.tv_add_new_playlist)).setTypeface(mainActivity.boldTypeface);
        ((TextView) headerView.findViewById(R.id.tv_my_favorite)).setTypeface(mainActivity.boldTypeface);
        ((TextView) headerView.findViewById(R.id.tv_recent_add)).setTypeface(mainActivity.boldTypeface);
        // All three buttons are handled by onClick below.
        headerView.findViewById(R.id.btn_add_playlist).setOnClickListener(this);
        headerView.findViewById(R.id.btn_favorite).setOnClickListener(this);
        headerView.findViewById(R.id.btn_history).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The mainActivity check stops a call made before initViews from doing any work. The flag
        // set here is cleared only after the results are shown, so a second call while a read is
        // in flight does nothing.
        if (!isLoadingData() && mainActivity != null) {
            setLoadingData(true);
            loadPlaylists(true);
        }
    }

    /**
     * loadData passes true; refreshPlaylists passes false so a reload happens without showing the spinner.
     */
    private void loadPlaylists(boolean showProgress) {
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The manager reads run off the UI thread; only the view changes are posted back through
        // runOnUiThread.
        ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<PlaylistModel> listPlaylists = mainActivity.playlistManager.getPlaylists();
                if (listPlaylists == null) {
                    // nothing cached yet: read the saved track lists and playlists first
                    mainActivity.playlistManager.loadTrackList(1);
                    mainActivity.playlistManager.loadTrackList(10);
                    mainActivity.playlistManager.loadTrackList(5);
                    mainActivity.playlistManager.loadPlaylists();
                    // Read again after loading; the result may still be null.
                    listPlaylists = mainActivity.playlistManager.getPlaylists();
                }
                // Ad entries are added on the background thread, so the list that is shown and
                // kept in playlists already contains them; onPauseFragment later removes them from
                // that same list.
                final ArrayList<PlaylistModel> result = mainActivity.playlistManager.insertPlaylistNativeAds(mainActivity, listPlaylists);
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden even when refreshPlaylists never showed it.
                        progressBar.setVisibility(View.GONE);
                        showPlaylists(result);
                        setLoadingData(false);
                    }
                });
            }
        });
    }

    private void showPlaylists(ArrayList<PlaylistModel> result) {
        // The adapter is detached before the old list is cleared, so the RecyclerView is not left
        // bound to an emptied list.
        recyclerView.setAdapter(null);
        if (playlists != null) {
            playlists.clear();
            playlists = null;
        }
        this.playlists = result;
        // A null result leaves the list with no adapter and skips onDataLoaded, but the header
        // counts below are still refreshed.
        if (this.playlists != null) {
            // A new adapter is built on every load instead of updating the old one, and the same
            // headerView is passed in each time.
            playlistAdapter = new PlaylistAdapter(mainActivity, playlists, headerView, mainActivity.boldTypeface, mainActivity.regularTypeface);
            recyclerView.setAdapter(playlistAdapter);
            playlistAdapter.setOnPlaylistActionListener(new PlaylistAdapter.OnPlaylistActionListener() {
                @Override
                public void onPlaylistClick(PlaylistModel playlistModel) {
                    mainActivity.openPlaylist(playlistModel);
                }

                @Override
                public void onPlaylistMenuClick(View anchor, PlaylistModel playlistModel) {
                    showOptions(playlistModel);
                }
            });
            onDataLoaded(result);
        }
        updateCounts();
    }

    /**
     * Builds a fresh bottom sheet on each call, and does nothing until initViews has set
     * mainActivity.
     */
    public void showOptions(final PlaylistModel playlistModel) {
        if (mainActivity != null) {
            BottomSheet.Builder builder = new BottomSheet.Builder(mainActivity, R.style.BottomSheet_StyleDialog);
            builder.title(R.string.title_options);
            // menu item ids: 6 = play, 7 = rename, 8 = delete
            builder.sheet(6, R.drawable.ic_play_arrow_black_24dp, R.string.title_play_playlist);
            builder.sheet(7, R.drawable.ic_mode_edit_black_24dp, R.string.title_rename_playlist);
            builder.sheet(8, R.drawable.ic_delete_black_24dp, R.string.title_delete_playlist);
            builder.listener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case 6: {
                            if (playlistModel != null) {
                                final ArrayList<YTItemObject> listSongs = playlistModel.getListTrackObjects();
                                if (listSongs != null && listSongs.size() > 0) {
                                    // Playback starts at the first track and uses the whole list
                                    // as the queue; a null or empty list shows a toast instead.
                                    mainActivity.playTrackList(listSongs.get(0), listSongs);
                                } else {
                                    mainActivity.showToastById(R.string.info_nosong_playlist);
                                }
                            }
                            break;
                        }
                        case 7: {
                            if (playlistModel != null) {
                                // After a rename the rows are only redrawn, not reloaded from the
                                // manager.
                                mainActivity.showPlaylistEditor(true, playlistModel, new Callback() {
                                    @Override
                                    public void onDone() {
                                        if (playlistAdapter != null) {
                                            playlistAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                            break;
                        }
                        case 8: {
                            if (playlistModel != null) {
                                confirmDelete(playlistModel);
                            }
                            break;
                        }
                    }
                    // Returns true for every item id, including any id not handled by the switch.
                    return true;
                }
            });
            builder.build().show();
        }
    }

    private void confirmDelete(final PlaylistModel playlistModel) {
        mainActivity.showMessageDialog(R.string.title_confirm, getString(R.string.info_delete_playlist), R.string.title_ok, R.string.title_cancel, new Callback() {
            @Override
            public void onDone() {
                // Removal happens only after the user confirms; the list is then reloaded without
                // the spinner.
                mainActivity.playlistManager.removePlaylist(playlistModel);
                refreshPlaylists();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_playlist: {
                // Passing false and null opens the editor for a new playlist; unlike a rename,
                // adding one reloads the whole list.
                mainActivity.showPlaylistEditor(false, null, new Callback() {
                    @Override
                    public void onDone() {
                        refreshPlaylists();
                    }
                });
                break;
            }
            case R.id.btn_favorite: {
                mainActivity.openFavorites();
                break;
            }
            case R.id.btn_history: {
                mainActivity.openRecentlyAdded();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playlists != null) {
            playlists.clear();
            playlists = null;
        }
        // Drops any queued messages so that none run after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        if (playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
        }
        // The header counts are recomputed on every redraw.
        updateCounts();
    }

    public void refreshPlaylists() {
        if (mainActivity != null) {
            // Unlike loadData, this neither checks nor sets the loading flag.
            loadPlaylists(false);
        }
    }

    private void updateCounts() {
        // Any exception while reading the counts is printed and swallowed, and the old text stays.
        try {
            if (mainActivity != null && tvNumberFavorite != null && tvNumberRecentAdd != null) {
                // Track list 1 feeds the favorite count and list 10 the recent-add count; a null
                // list counts as 0.
                ArrayList<YTItemObject> listTracks = mainActivity.playlistManager.getTrackList(1);
                final int sizeFavorites = listTracks != null ? listTracks.size() : 0;
                setCountText(sizeFavorites, tvNumberFavorite);
                listTracks = mainActivity.playlistManager.getTrackList(10);
                final int sizeRecentAdd = listTracks != null ? listTracks.size() : 0;
                setCountText(sizeRecentAdd, tvNumberRecentAdd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCountText(int size, TextView textView) {
        // Sizes 0 and 1 use the singular format and 2 or more the plural. For example, size 1 puts
        // "1" into format_number_video, and size 3 puts "3" into format_number_videos.
        if (size <= 1) {
            textView.setText(String.format((mainActivity.getString(R.string.format_number_video)), String.valueOf(size)));
        } else {
            textView.setText(String.format((mainActivity.getString(R.string.format_number_videos)), String.valueOf(size)));
        }
    }

    @Override
    public void updateFavorite(String key, boolean favorite) {
        if (mainActivity != null) {
            // Posted to the UI thread because the caller's thread is not assumed. Only the header
            // counts change here, not the playlist rows.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCounts();
                }
            });
        }

    }

    @Override
    public void onPauseFragment() {
        super.onPauseFragment();
        if (mainActivity != null) {
            // Ad entries are removed from playlists, then the adapter is redrawn on the UI thread
            // so that it matches the shorter list.
            mainActivity.playlistManager.removeNativeAds(playlists);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged();
                }
            });
        }
    }

    @Override
    public void attachContext(Context context) {
        super.attachContext(context);
        // Ads are put back only when a list is already shown, no load is running and the list
        // holds no ads, as after onPauseFragment. The insert runs on the calling thread, and the
        // rebuild runs on the UI thread.
        if (mainActivity != null && recyclerView != null && !isLoadingData() && playlists != null && !mainActivity.playlistManager.hasNativeAds(playlists)) {
            setLoadingData(true);
            final ArrayList<PlaylistModel> result = mainActivity.playlistManager.insertPlaylistNativeAds(mainActivity, playlists);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPlaylists(result);
                    setLoadingData(false);
                }
            });
        }
    }

}
