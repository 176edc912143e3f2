/*
 * Embeds a YouTube player in a WebView and gives Java a small control and status API over it.
 * loadVideo clears the cached status and loads a generated page whose script builds the player and
 * reports back through PlayerBridge. The bridge writes the volatile status fields on the WebView's
 * JavaScript thread and posts listener calls to the main thread through handler. Because command
 * drops any script until the page has reported ready, callers should wait for onReady before
 * calling play, pause or seekTo.
 */
package com.ypyproductions.youtubeapi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * A WebView hosting YouTube's IFrame player page for one video. The page reports through
 * {@link PlayerBridge} (ready, state, time, error); commands go to its player through
 * evaluateJavascript. States are YouTube's (1 playing, 2 paused, 0 ended); times are whole seconds.
 */
public class DBYoutubeView extends WebView {
    /**
     * VIDEO_ID is replaced with the requested id in loadVideo. The script's Player object is the
     * bridge registered under that name in the constructor, so the two names must stay equal. The
     * 500 ms interval calls onTime only once player.getDuration exists, which is after the player
     * object has been built.
     */
    private static final String PAGE = "<!DOCTYPE html><html><body style=\"margin:0;background:#000\">"
            + "<div id=\"player\"></div><script src=\"https://www.youtube.com/iframe_api\"></script><script>"
            + "var player;function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',"
            + "height:'100%',videoId:'VIDEO_ID',playerVars:{autoplay:1,playsinline:1,controls:0,rel:0},events:{"
            + "onReady:function(){Player.onReady();},onStateChange:function(e){Player.onStateChange(e.data);},"
            + "onError:function(e){Player.onError(e.data);}}});setInterval(function(){if(player.getDuration)"
            + "Player.onTime(player.getCurrentTime(),player.getDuration());},500);}</script></body></html>";
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though the bridge
     * methods do not.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerBridge bridge = new PlayerBridge();
    private OnPlayerListener listener;
    /**
     * Volatile because the bridge writes these on the JavaScript thread while the getters read
     * them on the main thread; state is -1 until the page reports a state after a load.
     */
    private volatile boolean prepared;
    private volatile int state = -1, currentPos, duration;

    public interface OnPlayerListener {
        void onReady();

        void onStateChanged(int state);

        void onError(int code);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public DBYoutubeView(Context context) {
        super(context);
        // The player page needs JavaScript to run at all.
        getSettings().setJavaScriptEnabled(true);
        // Lets the page's autoplay:1 start playback without a tap on the view.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(bridge, "Player");
    }

    public void setOnPlayerListener(OnPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * The object the page calls.
     */
    public PlayerBridge getBridge() {
        return bridge;
    }

    public void loadVideo(String videoId) {
        // Resets before the new page loads, so the getters never report the previous video and
        // commands are dropped until the new player calls onReady.
        prepared = false;
        state = -1;
        currentPos = 0;
        duration = 0;
        // Loading with the YouTube base URL gives the inline page that origin, which the iframe
        // API script and player run under.
        loadDataWithBaseURL("https://www.youtube.com", PAGE.replace("VIDEO_ID", videoId), "text/html", "utf-8", null);
    }

    public void play() {
        command("player.playVideo()");
    }

    public void pause() {
        command("player.pauseVideo()");
    }

    public void seekTo(int seconds) {
        // The second argument is the IFrame API's allowSeekAhead flag; seconds is whole seconds,
        // matching getCurrentPos.
        command("player.seekTo(" + seconds + ",true)");
    }

    private void command(String script) {
        // Before onReady the page's player variable may be undefined or not yet usable, so
        // commands are skipped, not queued.
        if (prepared) {
            evaluateJavascript(script, null);
        }
    }

    public void release() {
        prepared = false;
        state = -1;
        // Clearing the listener makes any runnable still queued on handler find null and do
        // nothing after release.
        listener = null;
        // After destroy the view cannot load again, so release ends this instance's use.
        destroy();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int getState() {
        return state;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Called by the page on the WebView's JavaScript thread; the listener hears on the main thread.
     */
    public class PlayerBridge {
        @JavascriptInterface
        public void onReady() {
            // Set before posting, so by the time the listener's onReady runs, play and the other
            // commands already go through.
            prepared = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onReady();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onStateChange(final int newState) {
            // Stored before the post, so getState already matches the new state when the listener
            // hears it.
            state = newState;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStateChanged(newState);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onTime(float current, float total) {
            // The casts truncate toward zero, so 12.9 s played of 215.4 s reads as 12 and 215.
            currentPos = (int) current;
            duration = (int) total;
        }

        @JavascriptInterface
        public void onError(final int code) {
            // Errors change neither state nor prepared; they are only forwarded to the listener.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(code);
                    }
                }
            });
        }
    }
}
