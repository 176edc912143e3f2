/*
 * Shows one page of the Home header pager: the artwork of the header track at the "index"
 * argument, loaded with MainActivity.headerCrop. A tap on the artwork plays that track with the
 * whole header list as the queue.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrivo.youtube.mp3.music.player.MainActivity;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;

import java.util.ArrayList;

import unnamed.ImageLoader;

/**
 * One page of the Home header pager: the artwork of header track "index", cropped by
 * MainActivity.headerCrop; a tap plays that track.
 */
public class FragmentHeaderTrack extends DBFragment {

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_header_track, container, false);
    }

    @Override
    public void initViews() {
        final MainActivity activity = (MainActivity) getActivity();
        final ArrayList<YTItemObject> tracks = activity.playlistManager.getListHeaderTracks();
        // Without arguments the page shows the first track.
        final int index = getArguments() != null ? getArguments().getInt("index") : 0;
        // A missing list or an index past its end leaves the page blank with no click handler, so
        // a stale page count cannot crash here.
        if (tracks != null && index < tracks.size()) {
            ImageView image = (ImageView) rootView.findViewById(R.id.img_track);
            // The drawable is what the loader shows when the artwork cannot be used.
            ImageLoader.load(activity, image, tracks.get(index).getArtWorkUrl(), activity.headerCrop, R.drawable.ic_rect_music_default);
            // A tap plays this track with the header tracks as the queue, as a track row does.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list and index are captured when the page is created, so the tap plays
                    // whatever is at that index in the same list object.
                    activity.playTrackList(tracks.get(index), tracks);
                }
            });
        }
    }
}
