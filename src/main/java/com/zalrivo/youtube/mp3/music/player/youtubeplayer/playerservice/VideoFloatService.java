/*
 * onStartCommand strips the package name from each intent action and dispatches on what remains.
 * play creates the DBYoutubeView window once, hands it to the shared MusicPlayer and loads the
 * current track. The view's callbacks then start playback, report each change by broadcast and
 * move through the queue. The window's place and size live in one LayoutParams and are mirrored
 * into MusicPlayer's popup position and dock state. stop removes the window, clears the session
 * and ends the service.
 */
package com.zalrivo.youtube.mp3.music.player.youtubeplayer.playerservice;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ypyproductions.youtubeapi.view.DBYoutubeView;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.SaveModeActivity;
import com.zalrivo.youtube.mp3.music.player.VideoPlayerActivity;

import unnamed.MusicPlayer;
import unnamed.PlaybackSettings;

/**
 * Owns the floating player: a window holding a DBYoutubeView, moved over the place each screen
 * leaves for it. Screens send it getPackageName() + ".action.…" intents; it answers with
 * ".action.ACTION_BROADCAST_PLAYER" broadcasts whose "action" extra names what happened.
 */
public class VideoFloatService extends Service implements DBYoutubeView.OnPlayerListener, View.OnTouchListener {
    private WindowManager windowManager;
    /**
     * Null until the first play, so code that reads its size before then falls back to 0.
     */
    private WindowManager.LayoutParams params;
    /**
     * Non-null exactly while the overlay window exists.
     */
    private DBYoutubeView playerView;
    private MusicPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        player = MusicPlayer.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action gives an empty string that matches no case. For example,
        // "<package>.action.PLAY" becomes ".action.PLAY".
        String action = intent != null && intent.getAction() != null ? intent.getAction().replace(getPackageName(), "") : "";
        switch (action) {
            case ".action.PLAY":
                play();
                break;
            case ".action.ACTION_TOGGLE_PLAY":
                // With no window the toggle is ignored; otherwise the choice follows
                // MusicPlayer.isPlaying, which is view state 1.
                if (playerView != null) {
                    if (player.isPlaying()) {
                        playerView.pause();
                    } else {
                        playerView.play();
                    }
                }
                break;
            case ".action.ACTION_NEXT":
            case ".action.ACTION_PREVIOUS":
                // The direction comes from the action's suffix. A null result, at the queue's end
                // without repeat or with no queue, leaves the current video playing.
                if (player.moveToNext(action.endsWith("NEXT"), PlaybackSettings.isShuffle(this), PlaybackSettings.isRepeat(this)) != null) {
                    play();
                }
                break;
            case ".action.STOP":
                stop();
                break;
            case ".action.ACTION_PIVOT_BOTTOM":
                dock(1);
                break;
            case ".action.ACTION_DETAIL_BOTTOM_SHEET":
                dock(2);
                break;
            case ".action.ACTION_THUMB":
                dock(0);
                break;
            case ".action.ACTION_UPDATE_THUMB_POS":
                // Moves the window while keeping its current size; before the first play only
                // MusicPlayer's popup position changes.
                moveWindow((int) intent.getFloatExtra("posX", 0), (int) intent.getFloatExtra("posY", 0), params == null ? 0 : params.width, params == null ? 0 : params.height);
                // Outside save mode the dock state drops to 0, so onTouch handles taps on the
                // window again.
                if (!intent.getBooleanExtra("save_mode", false)) {
                    player.setState(0);
                }
                break;
            case ".action.ACTION_SCREEN_OFF":
                // The screen went off while playing: the dimmed save mode keeps the video going.
                if (player.isPlaying() && player.getPlayerMode() != 5) {
                    startActivity(new Intent(this, SaveModeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION));
                }
                break;
        }
        // If the process is killed, the service is not recreated until a new intent arrives.
        return START_NOT_STICKY;
    }

    private void play() {
        YTItemObject track = player.getCurrentTrack();
        if (track != null) {
            if (playerView == null) {
                playerView = new DBYoutubeView(this);
                playerView.setOnPlayerListener(this);
                playerView.setOnTouchListener(this);
                // The window starts at 0 x 0 and dock gives it its real size right after addView.
                // TYPE_APPLICATION_OVERLAY is required from Android O, and TYPE_PHONE is used
                // before that. FLAG_NOT_FOCUSABLE leaves key input with the screen underneath.
                params = new WindowManager.LayoutParams(0, 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                // Top-left gravity makes params.x and params.y plain offsets from the screen's
                // top-left corner, which dock's arithmetic assumes.
                params.gravity = Gravity.TOP | Gravity.LEFT;
                windowManager.addView(playerView, params);
                player.setPlayerView(playerView);
                // A new session (mode 0) becomes floating, while an existing mode such as 5 is
                // kept.
                if (player.getPlayerMode() == 0) {
                    player.setPlayerMode(1);
                }
                // Reapplies the dock state the screens last set, so the new window appears where
                // the current screen expects it.
                dock(player.getState());
            }
            // loading stays true until onStateChanged sees state 1 or onError runs. It turns the
            // first playing state after a load into a .action.PLAY broadcast instead of a toggle.
            player.setLoading(true);
            broadcast(".action.ACTION_LOADING");
            playerView.loadVideo(track.getId());
        }
    }

    private void stop() {
        removeWindow();
        player.clear();
        // broadcast reads the track after clear, so this broadcast carries a null KEY_SONG_ID.
        broadcast(".action.STOP");
        stopSelf();
    }

    /**
     * A second call does nothing because playerView is null after the first, which lets onDestroy
     * follow stop.
     */
    private void removeWindow() {
        if (playerView != null) {
            windowManager.removeView(playerView);
            playerView.release();
            playerView = null;
            player.setPlayerView(null);
        }
    }

    /**
     * 0 thumb at the top right, 1 the mini player's slot at the bottom, 2 and 3 the full-width
     * player at the top.
     */
    private void dock(int state) {
        player.setState(state);
        Resources res = getResources();
        int screenWidth = res.getDisplayMetrics().widthPixels;
        if (state == 1) {
            int height = res.getDimensionPixelOffset(R.dimen.height_small_youtube_float);
            // The mini player keeps 16:9 at the bottom left. With a 90 px height it is 160 px wide
            // and sits at y = screen height − 90.
            moveWindow(0, res.getDisplayMetrics().heightPixels - height, height * 16 / 9, height);
        } else if (state >= 2) {
            moveWindow(0, 0, screenWidth, res.getDimensionPixelOffset(R.dimen.height_youtube_player));
        } else {
            int width = res.getDimensionPixelOffset(R.dimen.width_player_float);
            // The thumb hugs the right margin. On a 1080 px screen with width 320 and margin 32, x
            // = 1080 − 320 − 32 = 728 and the height is 320 * 9 / 16 = 180.
            moveWindow(screenWidth - width - res.getDimensionPixelOffset(R.dimen.activity_horizontal_margin),
                    res.getDimensionPixelOffset(R.dimen.pos_youtube_player), width, width * 9 / 16);
        }
    }

    private void moveWindow(int x, int y, int width, int height) {
        player.setPopupPosition(x, y);
        if (playerView != null) {
            params.x = x;
            params.y = y;
            params.width = width;
            params.height = height;
            windowManager.updateViewLayout(playerView, params);
        }
    }

    /**
     * A tap on the thumb opens VideoPlayerActivity with the player over its video area.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the thumb (state 0) reacts, and not in save mode; returning false there leaves the
        // touch to the video view.
        if (player.getState() != 0 || player.getPlayerMode() == 5) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            broadcast(".action.ACTION_GO_TO_DETAIL");
            // State 3 gets the same full-width top layout as state 2.
            dock(3);
            startActivity(new Intent(this, VideoPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Every event of a thumb gesture is consumed, so the video under the thumb never receives
        // the tap.
        return true;
    }

    @Override
    public void onReady() {
        playerView.play();
    }

    @Override
    public void onStateChanged(int state) {
        // The first state 1 after a load becomes .action.PLAY and clears loading, while later 1 or
        // 2 changes are sent as toggles. State 0 finishes the track and moves the queue on.
        if (state == 1 && player.isLoading()) {
            player.setLoading(false);
            broadcast(".action.PLAY");
        } else if (state == 1 || state == 2) {
            broadcast(".action.ACTION_TOGGLE_PLAY");
        } else if (state == 0) {
            broadcast(".action.ACTION_COMPLETE");
            playNextOrStop();
        }
    }

    @Override
    public void onError(int code) {
        // An error is handled like a finished track, so one failing video skips ahead rather than
        // halting the queue.
        player.setLoading(false);
        broadcast(".action.ERROR");
        playNextOrStop();
    }

    private void playNextOrStop() {
        // Always steps forward, with shuffle applied; at the queue's end without repeat the whole
        // session stops.
        if (player.moveToNext(true, PlaybackSettings.isShuffle(this), PlaybackSettings.isRepeat(this)) != null) {
            play();
        } else {
            stop();
        }
    }

    private void broadcast(String action) {
        YTItemObject track = player.getCurrentTrack();
        Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        intent.putExtra("action", getPackageName() + action);
        intent.putExtra("KEY_SONG_ID", track == null ? null : track.getId());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        removeWindow();
        super.onDestroy();
    }
}
