/*
 * Shows the player's current queue, page 0 of the player, read from MusicPlayer and marked through
 * SongAdapter. loadData builds the adapter once per loaded flag, and FragmentVideoPlayer clears
 * that flag to force a rebuild. Row taps and favorite changes are passed to the parent
 * FragmentVideoPlayer, and the track menu goes to the activity.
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

import java.util.ArrayList;

import unnamed.MusicPlayer;
import unnamed.SongAdapter;

/**
 * Page 0 of the player: the play queue, with the playing track marked. A tap plays that track
 * through the parent FragmentVideoPlayer.
 */
public class FragmentCurrentQueue extends DBFragment {

    private DBFragmentActivity activity;
    private RecyclerView recyclerView;
    private TextView noResultView;
    private SongAdapter adapter;
    private ArrayList<YTItemObject> items;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_player_track, container, false);
    }

    @Override
    public void initViews() {
        activity = (DBFragmentActivity) getActivity();
        recyclerView = rootView.findViewById(R.id.list_datas);
        // Turned off so this list does not drive nested scrolling in the layouts around the
        // player.
        recyclerView.setNestedScrollingEnabled(false);
        activity.setupRecyclerView(recyclerView, null);
        noResultView = rootView.findViewById(R.id.tv_no_result);
        noResultView.setTypeface(activity.regularTypeface);
        // The queue is read in one step, so the loading text is never needed here.
        rootView.findViewById(R.id.tv_loading).setVisibility(View.GONE);
        if (shouldLoadOnInit()) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // FragmentVideoPlayer clears the loaded flag whenever the queue or the track changes.
        if (activity != null && !isLoadedData()) {
            setLoadedData(true);
            items = MusicPlayer.getInstance().getPlayList();
            boolean empty = items == null || items.size() == 0;
            noResultView.setVisibility(empty ? View.VISIBLE : View.GONE);
            // An empty or missing queue sets a null adapter, which clears the list and leaves only
            // the no-result text showing.
            adapter = empty ? null : new SongAdapter(activity, items, activity.boldTypeface, activity.regularTypeface);
            recyclerView.setAdapter(adapter);
            if (adapter != null) {
                adapter.setOnSongActionListener(new SongAdapter.OnSongActionListener() {
                    @Override
                    public void onItemClick(YTItemObject song) {
                        Fragment fragment = getParentFragment();
                        // Playback goes through the parent only when it is a FragmentVideoPlayer;
                        // otherwise the tap does nothing.
                        if (fragment instanceof FragmentVideoPlayer) {
                            ((FragmentVideoPlayer) fragment).playSong(song);
                        }
                    }

                    @Override
                    public void onFavoriteChanged(YTItemObject song, boolean isFavorite) {
                        Fragment fragment = getParentFragment();
                        if (fragment instanceof FragmentVideoPlayer) {
                            ((FragmentVideoPlayer) fragment).updateFavorite(song.getId(), isFavorite);
                        }
                        // The favorite change is broadcast only when the host is
                        // DetailTracksActivity.
                        if (activity instanceof DetailTracksActivity) {
                            activity.broadcastFavorite(song.getId(), isFavorite ? 7 : 8);
                        }
                    }

                    @Override
                    public void onMenuClick(View anchor, YTItemObject song) {
                        activity.showTrackOptions(anchor, song);
                    }
                });
            }
        }
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateFavorite(String id, boolean isFavorite) {
        super.updateFavorite(id, isFavorite);
        // The list is refreshed only when setFavoriteById returns a non-negative value for this id
        // in items; a null adapter means there are no rows to refresh.
        if (adapter != null && activity.playlistManager.setFavoriteById(items, id, isFavorite) >= 0) {
            adapter.notifyDataSetChanged();
        }
    }
}
