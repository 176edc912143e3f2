/*
 * Screen that shows the player through a FragmentVideoPlayer and keeps it in step with player
 * status. onCreate sets the player state, finds the fragment in the layout, calls
 * registerPlayerReceiver and starts pollPlayerState. After that, onPlayerStatus routes each action
 * string to the matching fragment update. The handler and the finishing flag are shared by the
 * poll and the shutdown paths: the stop or finish action and onDestroy both clear the handler and
 * set the flag, so a late poll cannot reach the fragment.
 */
package com.zalrivo.youtube.mp3.music.player;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.zalrivo.youtube.mp3.music.player.fragment.FragmentVideoPlayer;

import unnamed.PreferencesHelper;

public class VideoPlayerActivity extends DBFragmentActivity
{

    public static final String TAG = VideoPlayerActivity.class.getSimpleName();
    /**
     * Looked up once in onCreate and may be null if the layout has no such fragment, so every use
     * below checks it first.
     */
    private FragmentVideoPlayer playerFragment;
    /**
     * Created with the activity on the main thread, so the poll retries it posts also run on the
     * UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Set once shutdown begins; pollPlayerState treats showPopupIfPaused as a stop condition only
     * while this is false.
     */
    private boolean finishing;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        playerManager.setState(3);
        playerFragment = (FragmentVideoPlayer) getSupportFragmentManager().findFragmentById(R.id.fragment_listen_music);
        registerPlayerReceiver();
        // Started last, after playerFragment is set, because the first poll reads the fragment
        // straight away.
        pollPlayerState();
    }

    /**
     * Synchronized, so two status updates never run their fragment changes at the same time.
     * Actions are matched case-insensitively against the package name plus a suffix, for example
     * com.zalrivo.youtube.mp3.music.player.action.PLAY; an unmatched action reaches only the
     * superclass.
     */
    @Override
    public synchronized void onPlayerStatus(String songId, String action, int status)
    {
        super.onPlayerStatus(songId, action, status);
        String packageName = getPackageName();
        if (action.equalsIgnoreCase(packageName + ".action.PLAY"))
        {
            if (playerFragment != null)
            {
                // Playback has started, so the loading indicator is cleared before the play state
                // and the data are refreshed.
                playerFragment.setLoading(false);
                playerFragment.updatePlayState();
                playerFragment.notifyDataChanged();
            }
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_DISMISS_WINDOW"))
        {
            if (playerFragment != null)
            {
                playerFragment.dismissPopup();
            }
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_LOADING"))
        {
            if (playerFragment != null)
            {
                // A new track is loading: the loading indicator is shown and the song info
                // refreshed without touching the play state.
                playerFragment.setLoading(true);
                playerFragment.updateSongInfo();
            }
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_TOGGLE_PLAY"))
        {
            if (playerFragment != null)
            {
                playerFragment.updatePlayState();
            }
        } else if (action.equalsIgnoreCase(packageName + ".action.STOP") || action.equalsIgnoreCase(packageName + ".action.ACTION_FINISH_ACTIVITY"))
        {
            // Pending pollPlayerState retries are dropped first, and finishing is set, so no retry
            // touches the fragment after finish().
            handler.removeCallbacksAndMessages(null);
            finishing = true;
            if (playerFragment != null)
            {
                playerFragment.dismissPopup();
            }
            // keepPlayingOnPause and the player state are reset before finish(), because the pause
            // and destroy callbacks of the closing activity run after this point.
            keepPlayingOnPause = false;
            playerManager.setState(0);
            finish();
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_COMPLETE"))
        {
            // The track has ended, so only the progress display is reset and the screen stays
            // open.
            if (playerFragment != null)
                playerFragment.resetProgress();
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        // Leaving through Home or a similar user action calls the inherited stopPlaybackAndFinish.
        stopPlaybackAndFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed by returning true and does nothing; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Re-checks every second until the player reports position and duration and the fragment handles it.
    public void pollPlayerState()
    {
        // Polling runs only while PreferencesHelper.isGuide1 is true for this activity; otherwise
        // nothing is scheduled and the loop ends.
        if (PreferencesHelper.isGuide1(VideoPlayerActivity.this))
        {
            try
            {
                int currentSeconds = playerManager.getCurrentPosition();
                int totalDuration = playerManager.getDuration();
                // A reading of -1 for either value keeps the loop going; it stops only when both
                // are set, the fragment exists, the screen is not finishing and showPopupIfPaused
                // returns true.
                if (
                        currentSeconds != -1 && totalDuration != -1 && playerFragment != null && finishing == false &&
                                playerFragment.showPopupIfPaused())
                {
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
            } catch (Exception e)
            {
                // A failing read is printed and falls through to the next retry, so an exception
                // never ends the poll.
                e.printStackTrace();
            }
            // Example: if the player first reports a position at 2.5 s, the checks at 0, 1 and 2 s
            // fail and the check at 3 s can stop the loop.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    pollPlayerState();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Queued retries are dropped and finishing is set, so no poll acts after destruction.
        handler.removeCallbacksAndMessages(null);
        finishing = true;
    }


    @Override
    public void onQueueUpdated()
    {
        super.onQueueUpdated();
        // Posted to the UI thread because fragment views may only be changed there; the null check
        // runs at that later time.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (playerFragment != null)
                {
                    playerFragment.refreshQueue(false);
                }
            }
        });
    }
}
