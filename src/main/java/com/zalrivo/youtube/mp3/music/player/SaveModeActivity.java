/*
 * Dims the screen and puts the player into mode 5, showing the current track title in a float
 * layout. On entry it saves the system brightness level and mode, then writes 30 percent in manual
 * mode to both system settings and the window. A touch on img_touch or leaving through
 * onUserLeaveHint restores brightness, sets mode 1, moves the player thumbnail and finishes,
 * reopening MainActivity if it is not active. A stop action restores brightness, sets mode 0 and
 * finishes; the back key is swallowed.
 */
package com.zalrivo.youtube.mp3.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;

public class SaveModeActivity extends DBFragmentActivity {
	public static final String TAG = SaveModeActivity.class.getSimpleName();
	private RelativeLayout floatLayout;
	private TextView titleView;
	/**
	 * -1 means no saved level, either because nothing has been read yet or because reading failed;
	 * restoring is skipped in that case.
	 */
	private int savedBrightness = -1;
	private int savedBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
	private boolean windowShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_mode);
		((TextView) findViewById(R.id.tv_header)).setTypeface(boldTypeface);
		floatLayout = (RelativeLayout) findViewById(R.id.layout_tube_float);
		((TextView) findViewById(R.id.tv_info_save_mode)).setTypeface(regularTypeface);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setTypeface(regularTypeface);
		// update player mode
		playerManager.setPlayerMode(5);
		findViewById(R.id.img_touch).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				exitFloatMode();
				return true;
			}
		});
		registerPlayerReceiver();
		// update title
		updateTitle();
		//save brightness
		saveAndSetBrightness(30);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first focus gain is when floatLayout has a laid-out position, so the thumbnail is
		// placed at its x and y only once.
		if (!windowShown) {
			windowShown = true;
			updateThumbPosition(floatLayout.getX(), floatLayout.getY(), true);
		}
	}

	private void updateTitle() {
		// The title stays unchanged when the player has no current track.
		YTItemObject currentVideo = playerManager.getCurrentTrack();
		if (currentVideo != null) {
			titleView.setText(currentVideo.getTitle());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns true without finishing, so this screen closes only by a touch, by leaving
		// the app or by a stop action.
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	private void saveAndSetBrightness(int percent) {

		try {
			savedBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			savedBrightnessMode = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		} catch (Exception e) {
			e.printStackTrace();
			// After a failed read, -1 makes later restores skip writing, and savedBrightnessMode
			// keeps whatever value it had.
			savedBrightness = -1;
		}
		// For 30 percent this gives 255 * 30 / 100.0f = 76.5, truncated to 76.
		int brightness = (int) (255 * percent / 100.0f);
		applyBrightness(brightness, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	private void applyBrightness(int brightness, int mode) {
		try {
			// Dimming switches to manual mode first, which keeps the written level from being
			// overridden by auto brightness; restoring gives back the mode saved with the level.
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// The window brightness is set even when writing system settings throws, since that
		// exception is only printed; 76 becomes 76 / 255.0f, about 0.298.
		layout.screenBrightness = brightness / 255.0f;
		getWindow().setAttributes(layout);
	}

	private void exitFloatMode() {
		// kiem tra mode
		if (playerManager.getPlayerMode() == 5) {
			// khoi phai brightness
			if(savedBrightness != -1){
				applyBrightness(savedBrightness, savedBrightnessMode);
			}
			// update player mode
			playerManager.setPlayerMode(1);
			keepPlayingOnPause = false;
			// x is the screen width minus the float player width minus the horizontal margin,
			// which puts the thumbnail against the right edge; y is pos_youtube_player.
			updateThumbPosition(getScreenWidth() - getResources()
					.getDimensionPixelOffset(R.dimen.width_player_float) - getResources()
					.getDimensionPixelOffset(R.dimen.activity_horizontal_margin),
					getResources().getDimensionPixelOffset(R.dimen.pos_youtube_player), false);
			if(!playlistManager.isMainActive()){
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	public synchronized void onPlayerStatus(String songId, String action,
			int status) {
		super.onPlayerStatus(songId, action, status);
		String packageName = getPackageName();
		// The action is matched against the package name plus the suffix, ignoring case.
		if (action.equalsIgnoreCase(packageName + ".action.STOP")) {
			keepPlayingOnPause = false;
			// the brightness comes back as on a touch
			if(savedBrightness != -1){
				applyBrightness(savedBrightness, savedBrightnessMode);
			}
			// update player mode
			playerManager.setPlayerMode(0);
			finish();
		} else if (action.equalsIgnoreCase(packageName
				+ ".action.ACTION_LOADING")) {
			// update ui
			updateTitle();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving through home or a similar user action exits save mode the same way as a touch.
		exitFloatMode();
	}
}
