/*
 * Shows lyrics for the player's current track, fetching them once on the secondary executor and
 * caching the result on the track object itself. loadData gates the fetch with the base class's
 * loaded flag. loadLyricsInBackground switches to the UI thread to show a loading label, looks up
 * lyrics by the track title, stores them, and calls showLyrics to render them or the no-data text.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.DBFragmentActivity;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;

import unnamed.AppComponent;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.ThreadManager;
import unnamed.YoutubeApi;

public class FragmentLyrics extends DBFragment implements AppComponent {
	public static final String logTag = FragmentLyrics.class
			.getSimpleName();
	private DBFragmentActivity activity;
	private TextView lyricsText,loadingText;
	private ScrollView lyricsScroll;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lyrics, container, false);
	}

	@Override
	public void initViews() {
		activity = (DBFragmentActivity) getActivity();
		lyricsText = (TextView) rootView.findViewById(R.id.tv_lyrics);
		lyricsText.setTypeface(activity.regularTypeface);
		lyricsScroll = (ScrollView) rootView.findViewById(R.id.scrollView_lyric);
		loadingText = (TextView) rootView.findViewById(R.id.tv_loading_lyric);
		if(shouldLoadOnInit()){
			loadData();
		}
	}

	@Override
	public void loadData() {
		// The base call runs first, before this class's loaded-flag check.
		super.loadData();
		if(activity != null && !isLoadedData()){
			setLoadedData(true);
			fetchLyrics();
		}
	}

    public void fetchLyrics(){
        // No flag is checked here, so a direct call always schedules a new lookup.
        ThreadManager.getInstance().getSecondaryExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadLyricsInBackground();
            }
        });
    }

	public void loadLyricsInBackground() {
		try {
			// Returns quietly if initViews has not yet run.
			if(lyricsText == null || activity == null){
				return;
			}
			final YTItemObject itemObject = activity.playerManager.getCurrentTrack();
			if (itemObject != null) {
				// Fetches only when the track has no stored lyrics and the device is online;
				// offline with none stored, it falls to the else branch and shows the no-data
				// text.
				if (StringUtils.isEmpty(itemObject.getLyrics()) && NetworkUtils.isOnline(activity)) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							loadingText.setVisibility(View.VISIBLE);
							lyricsScroll.setVisibility(View.GONE);
						}
					});
                    String lyrics = YoutubeApi.getLyrics(itemObject.getTitle(),"YOUR_MUSIXMATCH_API_KEY");
					// An empty result is stored as "-1", so this track is not looked up again, and
					// showLyrics treats that marker as no data.
					itemObject.setLyrics(StringUtils.isEmpty(lyrics) ? "-1" : lyrics);
					
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showLyrics(itemObject.getLyrics());
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLyrics(itemObject.getLyrics());
						}
					});
				}
			}
		} catch (Exception e) {
			// Any failure, including one in the lookup, is only printed, and the loading label
			// then stays visible.
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread and swaps the loading label for the scroll view in every case.
	 */
	private void showLyrics(String lyrics) {
		loadingText.setVisibility(View.GONE);
		lyricsScroll.setVisibility(View.VISIBLE);
		if (StringUtils.isEmpty(lyrics) || lyrics.equalsIgnoreCase("-1")) {
			lyricsText.setText(R.string.title_no_datas);
		} else {
			lyricsText.setText(lyrics);
		}

	}

}
