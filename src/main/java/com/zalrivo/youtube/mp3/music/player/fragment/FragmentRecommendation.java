/*
 * Lists videos related to the track that the music player is playing now. loadData requests them
 * once per loaded flag. loadRecommendations checks the network and shows an empty state when no
 * playing track with an id exists. Otherwise it asks YoutubeApi for related videos on a background
 * executor and passes the result to showItems on the UI thread. The destroyed flag, set in
 * onDestroy, keeps a late result from touching views. Taps and favorite changes go to the parent
 * when it is a FragmentVideoPlayer, and updateFavorite redraws only the row whose favorite state
 * changed.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.DBFragmentActivity;
import com.zalrivo.youtube.mp3.music.player.DetailTracksActivity;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;
import com.ypyproductions.youtubeapi.youtube.model.YTTotalObject;

import java.util.ArrayList;

import unnamed.AppComponent;
import unnamed.MusicPlayer;
import unnamed.NetworkUtils;
import unnamed.SongAdapter;
import unnamed.StringUtils;
import unnamed.ThreadManager;
import unnamed.YoutubeApi;

public class FragmentRecommendation extends DBFragment implements AppComponent {

    public static final String TAG = FragmentRecommendation.class.getSimpleName();
    private DBFragmentActivity activity;
    private RecyclerView recyclerView;
    private TextView noResultView;
    private TextView loadingView;
    private SongAdapter adapter;
    /**
     * Set once in onDestroy and never reset; both UI-thread steps check it before touching views.
     */
    private boolean destroyed;
    /**
     * Holds the list the current adapter shows; on each new result the old list is cleared and
     * replaced.
     */
    private ArrayList<YTItemObject> items;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_player_track, container, false);
    }

    @Override
    public void initViews() {
        // The host must be a DBFragmentActivity; playlistManager, the typefaces and the track
        // options all come from it.
        activity = (DBFragmentActivity) getActivity();
        recyclerView = rootView.findViewById(R.id.list_datas);
        recyclerView.setNestedScrollingEnabled(false);
        activity.setupRecyclerView(recyclerView, null);
        noResultView = rootView.findViewById(R.id.tv_no_result);
        noResultView.setTypeface(activity.regularTypeface);
        loadingView = rootView.findViewById(R.id.tv_loading);
        loadingView.setTypeface(activity.regularTypeface);
        if (shouldLoadOnInit()) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // The loaded flag blocks a second request; FragmentVideoPlayer clears it to reload, and an
        // offline attempt clears it so that a later call retries.
        if (activity != null && !isLoadedData()) {
            // The flag is set before the request so that repeated calls during the fetch are
            // ignored.
            setLoadedData(true);
            loadRecommendations();
        }
    }

    public void loadRecommendations() {
        boolean connectedInternet = NetworkUtils.isOnline(getContext());
        if (!connectedInternet) {
            // When offline, only the message text changes; the visibility of the views is left as
            // it was.
            setLoadedData(false);
            noResultView.setText(R.string.info_lose_internet);
        } else {
            noResultView.setText(R.string.title_no_datas);
            final YTItemObject currentTrack = MusicPlayer.getInstance().getCurrentTrack();
            // A null track or an empty id ends here with the empty state visible, and the loaded
            // flag stays set.
            if (currentTrack == null || StringUtils.isEmpty(currentTrack.getId())) {
                noResultView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                return;
            }
            // The old adapter and items are dropped before the fetch, so the list is blank while
            // loadingView shows.
            recyclerView.setAdapter(null);
            if (items != null) {
                items.clear();
                items = null;
            }
            recyclerView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
                // Carries the fetch result into the inner UI runnable. It stays null when the call
                // returns nothing or a result that is not ok, and showItems then shows the empty
                // state.
                public ArrayList<YTItemObject> result;

                @Override
                public void run() {
                    // related videos of the track that is playing now
                    YTTotalObject totalObject = YoutubeApi.getRelatedVideos("YOUR_YOUTUBE_API_KEY", currentTrack.getId(), 20, null);
                    if (totalObject != null && totalObject.isResultOk()) {
                        result = totalObject.getListItemObjects();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped if the fragment was destroyed while the request ran.
                            if (!destroyed) {
                                loadingView.setVisibility(View.GONE);
                                showItems(result);
                            }
                        }
                    });
                }
            });
        }
    }

    private void showItems(ArrayList<YTItemObject> listItems) {
        if (!destroyed) {
            recyclerView.setAdapter(null);
            if (items != null) {
                items.clear();
                items = null;
            }
            this.items = listItems;
            // A null list and an empty list both end in noResultView being shown.
            if (items != null && items.size() > 0) {
                noResultView.setVisibility(View.GONE);
                adapter = new SongAdapter(getContext(), items, activity.boldTypeface, activity.regularTypeface);
                recyclerView.setAdapter(adapter);
                adapter.setOnSongActionListener(new SongAdapter.OnSongActionListener() {
                    @Override
                    public void onItemClick(YTItemObject song) {
                        Fragment fragment = getParentFragment();
                        // Plays the tapped song with this whole list as the queue; with any other
                        // parent, the tap does nothing.
                        if (fragment != null && fragment instanceof FragmentVideoPlayer) {
                            ((FragmentVideoPlayer) fragment).playQueue(items, song);
                        }
                    }

                    @Override
                    public void onFavoriteChanged(YTItemObject song, boolean isFavorite) {
                        Fragment fragment = getParentFragment();
                        if (fragment != null && fragment instanceof FragmentVideoPlayer) {
                            ((FragmentVideoPlayer) fragment).updateFavorite(song.getId(), isFavorite);
                        }
                        // Only a DetailTracksActivity host broadcasts the change, with code 7 for
                        // a favorite and 8 otherwise.
                        if (activity instanceof DetailTracksActivity) {
                            activity.broadcastFavorite(song.getId(), isFavorite ? 7 : 8);
                        }
                    }

                    @Override
                    public void onMenuClick(View anchor, YTItemObject song) {
                        activity.showTrackOptions(anchor, song);
                    }
                });
            } else {
                noResultView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateFavorite(String idTrack, final boolean isFavorite) {
        super.updateFavorite(idTrack, isFavorite);
        if (activity != null && adapter != null) {
            // A negative position skips the redraw; otherwise only that one row is refreshed, on
            // the UI thread.
            final int position = activity.playlistManager.setFavoriteById(items, idTrack, isFavorite);
            if (position >= 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position);
                    }
                });
            }
        }
    }
}
