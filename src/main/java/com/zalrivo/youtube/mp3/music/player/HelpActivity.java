/*
 * Shows a looping tutorial video from the app's raw resources above a pager of help pages, then
 * hands off to the main screen. The pages are built on a background thread from two string arrays
 * and handed to the UI thread, which builds the pager and starts a five-second auto-advance that
 * wraps to the first page. The start button and the back key both open MainActivity with
 * bonus_data set to false and finish this screen. onDestroy cancels the pending scroll, drops the
 * models and stops playback, and the UI-thread callback checks for dropped models before building
 * the pager.
 */
package com.zalrivo.youtube.mp3.music.player;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.zalrivo.youtube.mp3.music.player.model.HelpModel;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import unnamed.HelpPagerAdapter;
import unnamed.PreferencesHelper;
import unnamed.ThreadManager;

public class HelpActivity extends DBFragmentActivity implements
		View.OnClickListener {
	public static final String TAG = HelpActivity.class.getSimpleName();
	private VideoView videoView;
	private ArrayList<HelpModel> helpModels;
	private ViewPager viewPager;
	private HelpPagerAdapter pagerAdapter;
	private CircleIndicator indicator;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_screen);
		// This flag is set before anything else, so MainActivity's isFirstTime check passes on the
		// next launch even if the user leaves this screen early.
		PreferencesHelper.setFirstTime(this, true);
		((Button) findViewById(R.id.btn_start)).setTypeface(regularTypeface);
		findViewById(R.id.btn_start).setOnClickListener(this);
		setKeepScreenOn(true);
		videoView = (VideoView) findViewById(R.id.video_view);
		String videoUrl = "android.resource://" + getPackageName() + "/"
				+ R.raw.tutorial;
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Looping is set on the prepared player so the tutorial repeats, and start is
				// called here because playback can begin only once preparing has ended.
				mp.setLooping(true);
				videoView.start();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// On a playback error the video is hidden; returning false reports the error as
				// not handled by this listener.
				videoView.setVisibility(View.GONE);
				return false;
			}
		});
		videoView.setVideoURI(Uri.parse(videoUrl));
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		indicator = (CircleIndicator) findViewById(R.id.indicator);
		loadHelpModels();
	}

	private void loadHelpModels() {
		ThreadManager.getInstance().getBackgroundExecutor()
				.execute(new Runnable() {

					@Override
					public void run() {
						// helpModels is assigned on the background thread and read on the UI
						// thread only after runOnUiThread posts the callback.
						helpModels = new ArrayList<HelpModel>();
						String[] titles = getResources().getStringArray(
								R.array.help_titles);
						String[] infos = getResources().getStringArray(
								R.array.help_infos);
						// Each page pairs titles[i] with infos[i] and the count follows titles, so
						// infos needs at least as many entries; for example, 4 titles and 3 infos
						// throw ArrayIndexOutOfBoundsException on the background thread.
						for (int i = 0; i < titles.length; i++) {
							HelpModel model = new HelpModel(titles[i], infos[i]);
							helpModels.add(model);
						}
						// update UI
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// onDestroy drops the models: a destroyed screen gets no pages
								// and no auto-scroll.
								if (helpModels == null) {
									return;
								}
								pagerAdapter = new HelpPagerAdapter(
										HelpActivity.this, helpModels,
										boldTypeface, regularTypeface);
								viewPager.setAdapter(pagerAdapter);
								indicator.setViewPager(viewPager);
								startAutoScroll();
							}
						});
					}
				});
	}

	/**
	 * Each run reposts itself, so one call starts an endless 5000 ms cycle that ends only when
	 * onDestroy clears the handler; with 3 pages at item 2, position becomes 3, which is >= 3, so
	 * it wraps to 0.
	 */
	private void startAutoScroll() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				int position = viewPager.getCurrentItem() + 1;
				if (position >= helpModels.size()) {
					position = 0;
				}
				viewPager.setCurrentItem(position);
				startAutoScroll();
			}
		}, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every callback stops the self-reposting scroll runnable, which would otherwise
		// read helpModels after it is set to null below.
		handler.removeCallbacksAndMessages(null);
		if (helpModels != null) {
			helpModels.clear();
			helpModels = null;
		}
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back does not just close the help screen; it goes on to the main screen, like the start
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openMainScreen();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void openMainScreen() {
		Intent intent = new Intent(this, MainActivity.class);
		// false here makes MainActivity skip the interstitial ad and go straight to the rate
		// dialog.
		intent.putExtra("bonus_data", false);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			openMainScreen();
			break;

		default:
			break;
		}
	}
}
