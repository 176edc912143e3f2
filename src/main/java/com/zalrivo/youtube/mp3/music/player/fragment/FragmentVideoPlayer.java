/*
 * Drives the player screen around a YouTube player view: play, previous and next controls, repeat
 * and shuffle toggles, a seek slider with time labels, favorite and share buttons, and a tab pager
 * holding the current queue, suggestions and lyrics. A fourth tab opens the search screen instead.
 * Control clicks become action strings passed to the activity's startPlayerAction. A Handler polls
 * the player position once a second while playing. Favorite changes run on a background executor,
 * then update the child fragments, the heart icon and a broadcast. initViews has to run first,
 * because every other method relies on the views it finds.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.zalrivo.youtube.mp3.music.player.DBFragmentActivity;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.SearchActivity;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.FragmentTabAdapter;
import com.zalrivo.youtube.mp3.music.player.view.CircularProgressBar;
import com.zalrivo.youtube.mp3.music.player.view.DBViewPager;
import com.zalrivo.youtube.mp3.music.player.view.MaterialDesignIconView;
import com.zalrivo.youtube.mp3.music.player.view.SliderView;
import com.ypyproductions.youtubeapi.view.DBYoutubeView;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;

import java.util.ArrayList;

import unnamed.Callback;
import unnamed.MusicPlayer;
import unnamed.NetworkUtils;
import unnamed.Logger;
import unnamed.PlaybackSettings;
import unnamed.PlaylistManager;
import unnamed.PreferencesHelper;
import unnamed.ThreadManager;
import unnamed.TimeFormatter;

public class FragmentVideoPlayer extends DBFragment implements View.OnClickListener {
    public static final String TAG = FragmentVideoPlayer.class.getSimpleName();
    private DBFragmentActivity activity;
    private CircularProgressBar progressBar;
    private LinearLayout bottomControl;
    private RelativeLayout dialogLayout;
    /**
     * Shuffle and repeat icons show their setting by color: accent when on, plain white text when
     * off.
     */
    private MaterialDesignIconView shuffleIcon, repeatIcon, saveModeIcon, playIcon;
    private TextView songText, durationText, currentTimeText;
    private SliderView seekBar;
    private TabLayout tabLayout;
    private FragmentLyrics lyricsFragment;
    private FragmentRecommendation recommendationFragment;
    private FragmentCurrentQueue queueFragment;
    private FragmentTabAdapter pagerAdapter;
    /**
     * The listener loop in setupControls attaches this fragment's onClick to the view with each of
     * these ids.
     */
    public static final int controlIds[] = {R.id.fb_play, R.id.btn_prev, R.id.btn_next, R.id.cb_shuffle, R.id.cb_repeat, R.id.img_share, R.id.img_favorite};
    private DBViewPager viewPager;
    /**
     * Main-thread handler that runs the one-second progress loop; removeCallbacksAndMessages(null)
     * on it stops that loop.
     */
    private Handler handler = new Handler();
    /**
     * The three paged child fragments, in tab order (queue, suggestions, lyrics). onDestroy sets
     * this to null, so methods that run later check it first.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private RelativeLayout containerLayout;
    private RelativeLayout.LayoutParams containerParams;

    private PopupWindow popupWindow;
    private BubbleLayout popupBubble;
    private MaterialDesignIconView favoriteIcon;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void initViews() {
        activity = (DBFragmentActivity) getActivity();
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        bottomControl = (LinearLayout) rootView.findViewById(R.id.layout_bottom_control);
        saveModeIcon = (MaterialDesignIconView) rootView.findViewById(R.id.btn_save_mode);

        viewPager = (DBViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setTabTextColors(getResources().getColor(R.color.white_secondary_text), getResources().getColor(R.color.white));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        containerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_container);
        // Kept so resizeContainer can change the container height in place.
        containerParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        // setupControls runs before setupTabs, so the refreshQueue call reached through
        // updateSongInfo finds no child fragments yet and skips them. The setLoading call right
        // after setupTabs does refresh them.
        setupControls();
        setupTabs();
        setLoading(MusicPlayer.getInstance().isLoading());
        updatePlayState();
        // Until this runs, dialogLayout is null, and hideDialog and showDialog do nothing.
        setupDialog();
    }

    public void hideDialog() {
        if (dialogLayout != null) {
            dialogLayout.setVisibility(View.GONE);
        }
    }

    public void showDialog() {
        if (dialogLayout != null) {
            dialogLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupDialog() {
        dialogLayout = (RelativeLayout) rootView.findViewById(R.id.pop_dialog);
        ((TextView) rootView.findViewById(R.id.tv_title_dialog)).setTypeface(activity.boldTypeface);
        ((TextView) rootView.findViewById(R.id.tv_message_dialog)).setTypeface(activity.regularTypeface);
        TextView textYes = (TextView) rootView.findViewById(R.id.tv_message_yes);
        textYes.setTypeface(activity.boldTypeface);
        textYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
                // Clearing the guide flag means setupPopup will not build the hint popup in later
                // sessions; "no" only hides the dialog.
                PreferencesHelper.setGuide1(activity, false);
            }
        });
        TextView textNo = (TextView) rootView.findViewById(R.id.tv_message_no);
        textNo.setTypeface(activity.regularTypeface);
        textNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });
        // Any touch on the dimmed backdrop closes the dialog and consumes the event, so views
        // beneath it get no touches while it is shown.
        rootView.findViewById(R.id.img_dialog_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideDialog();
                return true;
            }
        });
    }

    public void resizeContainer() {
        if (containerLayout != null) {
            // New height is the YouTube player height plus one small image size, both taken from
            // dimension resources.
            int height = getResources().getDimensionPixelOffset(R.dimen.height_youtube_player) + getResources().getDimensionPixelOffset(R.dimen.size_img_small);
            containerParams.height = height;
            containerLayout.setLayoutParams(containerParams);
        }
    }

    private void setupControls() {
        repeatIcon = (MaterialDesignIconView) rootView.findViewById(R.id.cb_repeat);
        shuffleIcon = (MaterialDesignIconView) rootView.findViewById(R.id.cb_shuffle);
        playIcon = (MaterialDesignIconView) rootView.findViewById(R.id.btn_play);
        favoriteIcon = (MaterialDesignIconView) rootView.findViewById(R.id.img_favorite);
        currentTimeText = (TextView) rootView.findViewById(R.id.tv_current_time);
        currentTimeText.setTypeface(activity.regularTypeface);
        durationText = (TextView) rootView.findViewById(R.id.tv_duration);
        durationText.setTypeface(activity.regularTypeface);
        songText = (TextView) rootView.findViewById(R.id.tv_song);
        boolean isRepeat = PlaybackSettings.isRepeat(activity);
        repeatIcon.setTextColor(getResources().getColor(!isRepeat ? R.color.white_text : R.color.colorAccent));
        boolean isShuffle = PlaybackSettings.isShuffle(activity);
        shuffleIcon.setTextColor(getResources().getColor(!isShuffle ? R.color.white_text : R.color.colorAccent));
        seekBar = (SliderView) rootView.findViewById(R.id.seekBar1);
        seekBar.setProgressColor(getResources().getColor(R.color.colorAccent));
        // The slider works in percent (0 to 100); seekTo and updateProgress convert to and from
        // player time.
        seekBar.setMax(100);
        seekBar.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                // Fires on every slider value change, and the new percent is passed to seekTo.
                seekTo(value);
            }
        });

        for (int id : controlIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        updateSongInfo();
        // Starts the one-second poll only if a track is already playing when the screen is built.
        if (MusicPlayer.getInstance().isPlaying()) {
            scheduleProgressUpdate();
        }
        setupPopup();
    }

    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_current_queue));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_suggestion));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_lyrics));
        // Four tabs but only three pages are added below; the fourth tab is handled in
        // onTabSelected.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_fetch_music));

        Bundle b = new Bundle();
        queueFragment = (FragmentCurrentQueue) FragmentCurrentQueue.instantiate(activity, FragmentCurrentQueue.class.getName(),
                b);
        fragments.add(queueFragment);
        queueFragment.setFirstTab(true);

        b = new Bundle();
        recommendationFragment = (FragmentRecommendation) FragmentRecommendation.instantiate(activity, FragmentRecommendation.class.getName(),
                b);
        fragments.add(recommendationFragment);

        b = new Bundle();
        lyricsFragment = (FragmentLyrics) FragmentLyrics.instantiate(activity, FragmentLyrics.class.getName(), b);
        fragments.add(lyricsFragment);

        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps all three pages alive off-screen so their state survives switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Swiping the pager updates the selected tab; the tab listener below moves the pager the
        // other way.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Positions 0 to 2 move the pager and ask that page to load its data; position 3,
                // the search tab, has no page.
                if (position < fragments.size()) {
                    viewPager.setCurrentItem(position);
                    ((DBFragment) fragments.get(position)).loadData();
                } else {
                    // the last tab has no page and opens the search screen
                    openSearch();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void openSearch() {
        if (activity != null) {
            // The flag is cleared before the search screen starts and this activity is finished
            // along with playback.
            activity.keepPlayingOnPause = false;
            Intent intent = new Intent(activity, SearchActivity.class);
            activity.startActivity(intent);
            activity.stopPlaybackAndFinish();
        }
    }

    @Override
    public void onClick(View view) {
        YTItemObject object = MusicPlayer.getInstance().getCurrentTrack();
        // With no current track every control click is ignored, including the repeat and shuffle
        // toggles.
        if (object == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.img_share:
                activity.shareTrack(object);
                // After sharing, playback stops and the activity finishes.
                activity.stopPlaybackAndFinish();
                break;

            case R.id.img_favorite:
                toggleFavorite(object);
                break;

            case R.id.fb_play:
                activity.startPlayerAction(".action.ACTION_TOGGLE_PLAY");
                break;

            case R.id.btn_next:
                activity.startPlayerAction(".action.ACTION_NEXT");
                break;

            case R.id.btn_prev:
                activity.startPlayerAction(".action.ACTION_PREVIOUS");
                break;

            case R.id.cb_repeat:
                boolean isRepeat = PlaybackSettings.isRepeat(activity);
                PlaybackSettings.setRepeat(activity, !isRepeat);
                // The color follows the new value: the old value was off, so repeat is now on and
                // turns accent.
                repeatIcon.setTextColor(getResources().getColor(
                        !isRepeat ? R.color.colorAccent : R.color.white_text));
                break;

            case R.id.cb_shuffle:
                boolean isShuffle = PlaybackSettings.isShuffle(activity);
                PlaybackSettings.setShuffle(activity, !isShuffle);
                shuffleIcon.setTextColor(getResources().getColor(
                        !isShuffle ? R.color.colorAccent : R.color.white_text));
                break;
        }
    }

    private void seekTo(int percent) {
        try {
            DBYoutubeView youtubeView = activity.playerManager.getPlayerView();
            // Seeking runs only when the view reports itself prepared with state 1, or reports
            // state 2; otherwise the slider change is dropped.
            if ((youtubeView.isPrepared() && youtubeView.getState() == 1) || youtubeView.getState() == 2) {
                // Converts the slider percent to player time, e.g. 25 percent of a duration of 200
                // gives 50.
                int time = (int) (percent * youtubeView.getDuration() / 100f);
                youtubeView.seekTo(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateProgress() {
        DBYoutubeView playerView = MusicPlayer.getInstance().getPlayerView();
        if (playerView != null) {
            long time = playerView.getCurrentPos();
            long duration = playerView.getDuration();
            // The labels and slider update only for a positive duration with the position inside
            // it. This avoids a division by zero and a slider value above 100.
            if (duration > 0 && time <= duration) {
                // Positions are multiplied by 1000 before formatting, the same scaling used for
                // the duration.
                currentTimeText.setText(TimeFormatter.formatTime(time * 1000));
                durationText.setText(TimeFormatter.formatTime(duration * 1000));
                // Position as a percent of duration, e.g. 30 of 120 gives 25.
                seekBar.setValue((int) ((float) time / duration * 100.0f));
            }
            // Reschedules itself whenever a player view exists, even if nothing was shown. The
            // loop stops only when the handler's callbacks are removed or the player view is gone.
            scheduleProgressUpdate();
        }
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending progress update so it cannot run against destroyed views.
        handler.removeCallbacksAndMessages(null);
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

    public void updateSongInfo() {
        if (activity != null) {
            YTItemObject object = MusicPlayer.getInstance().getCurrentTrack();
            if (object != null) {
                // A new track starts from zero and shows the spinner until a later
                // setLoading(false) call.
                resetProgress();
                updateFavorite(object.getId(), object.isFavorites());
                songText.setText(object.getTitle());
                setLoading(true);
            }
        }
    }

    public void resetProgress() {
        if (durationText != null) {
            durationText.setText("00:00");
            currentTimeText.setText("00:00");
            seekBar.setValue(0);
        }
    }

    public void setLoading(boolean isBusy) {
        if (progressBar != null) {
            // INVISIBLE rather than GONE keeps the spinner and the controls in the layout, so the
            // screen does not shift when they swap.
            progressBar.setVisibility(isBusy ? View.VISIBLE : View.INVISIBLE);
            bottomControl.setVisibility(isBusy ? View.INVISIBLE : View.VISIBLE);
            // Every call, busy or not, reloads the queue and marks suggestions and lyrics stale,
            // reloading whichever of them is on screen.
            refreshQueue(true);
        }
    }

    public void updatePlayState() {
        if (playIcon != null) {
            boolean isPlaying = MusicPlayer.getInstance().isPlaying();
            String icon = isPlaying ? getString(R.string.icon_pause)
                    : getString(R.string.icon_play);
            playIcon.setText(Html.fromHtml(icon));
            Logger.logInfo(TAG, "=============>isPlaying=" + isPlaying);
            if (!isPlaying) {
                handler.removeCallbacksAndMessages(null);
            } else {
                // Pending updates are cleared before a new one is scheduled, so repeated
                // play-state calls never run two polling loops at once.
                handler.removeCallbacksAndMessages(null);
                scheduleProgressUpdate();
            }
        }
    }

    @Override
    public void updateFavorite(String id, boolean isFavorite) {
        super.updateFavorite(id, isFavorite);
        // Passes the change on to the queue and suggestion pages so their rows match; the heart
        // icon updates even when they are gone.
        if (fragments != null && fragments.size() > 0) {
            if (queueFragment != null) {
                queueFragment.updateFavorite(id, isFavorite);
            }
            if (recommendationFragment != null) {
                recommendationFragment.updateFavorite(id, isFavorite);
            }
        }
        updateFavoriteIcon(id, isFavorite);
    }

    private void updateFavoriteIcon(String id, boolean isFavorite) {
        // The icon changes only when MusicPlayer.isCurrentTrack(id) returns true for this id.
        boolean isCurrentTrack = MusicPlayer.getInstance().isCurrentTrack(id);
        if (favoriteIcon != null && isCurrentTrack) {
            // Filled heart in light yellow when the track is a favorite, white outline otherwise.
            String icon = isFavorite ? getContext().getString(R.string.icon_heart)
                    : getContext().getString(R.string.icon_heart_outline);
            favoriteIcon.setText(Html.fromHtml(icon));
            favoriteIcon.setTextColor(getContext().getResources().getColor(isFavorite ? R.color.yellow_light : R.color.white));
        }
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        // After onDestroy clears the list, the call does not reach the child pages.
        if (fragments != null && fragments.size() > 0) {
            if (queueFragment != null) {
                queueFragment.notifyDataChanged();
            }

            if (recommendationFragment != null) {
                recommendationFragment.notifyDataChanged();
            }
        }
    }

    private void toggleFavorite(final YTItemObject object) {
        if (object != null) {
            // The playlist change runs on the secondary executor, and the view updates are posted
            // back to the main thread. The track's own favorite flag is flipped in the callback
            // before any view is updated.
            ThreadManager.getInstance().getSecondaryExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The track's current flag decides whether this click adds it to favorites or
                    // removes it.
                    if (!object.isFavorites()) {
                        PlaylistManager.getInstance().addToListAsync(1, object, new Callback() {
                            @Override
                            public void onDone() {
                                object.setFavorites(true);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateFavorite(object.getId(), true);
                                        String format = activity.getString(R.string.format_add_song_to_playlist);
                                        String msg = String.format(format, object.getTitle(), activity.getResources()
                                                .getString(R.string.title_my_favorite));
                                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                        // Adding sends the broadcast from the main thread after
                                        // the toast; removing sends it straight from the callback.
                                        sendFavoriteBroadcast(object.getId(), true);
                                    }
                                });
                            }
                        });
                    } else {
                        PlaylistManager.getInstance().removeFavorite(object, new Callback() {
                            @Override
                            public void onDone() {
                                object.setFavorites(false);
                                sendFavoriteBroadcast(object.getId(), false);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateFavorite(object.getId(), false);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    public void sendFavoriteBroadcast(String id, boolean isFavorite) {
        // The action and extras are built from the package name, and the type extra takes one
        // value for add and another for remove.
        Intent intent = new Intent(activity.getPackageName()
                + ".action.ACTION_BROADCAST_PLAYER");

        intent.putExtra("action", activity.getPackageName()
                + ".action.ACTION_FAVORITE");
        intent.putExtra("KEY_SONG_ID", id);
        intent.putExtra("type",
                isFavorite ? 7 : 8);
        activity.sendBroadcast(intent);
    }

    public void refreshLyrics() {
        if (viewPager != null && lyricsFragment != null) {
            // Marking lyrics stale makes the next tab selection fetch again; the lyrics reload at
            // once only when that page is the one showing.
            lyricsFragment.setLoadedData(false);
            if (viewPager.getCurrentItem() == fragments
                    .indexOf(lyricsFragment)) {
                lyricsFragment.loadData();
            }
        }
    }

    public void refreshRecommendation() {
        if (viewPager != null && recommendationFragment != null) {
            // Same pattern as refreshLyrics: always marked stale, reloaded at once only when the
            // suggestion page is visible.
            recommendationFragment.setLoadedData(false);

            if (viewPager.getCurrentItem() == fragments
                    .indexOf(recommendationFragment)) {
                recommendationFragment.loadData();
            }
        }
    }

    public void playSong(YTItemObject object) {
        if (activity != null) {
            if (!NetworkUtils.isOnline(activity)) {
                activity.showToastById(R.string.info_lose_internet);
                return;
            }

            // Requests are refused with a toast while the player manager is still loading.
            if (activity.playerManager.isLoading()) {
                activity.showToastById(R.string.info_youtube_init);
                return;
            }

            try {
                activity.playerManager.setCurrentTrack(object);
                if (recommendationFragment != null) {
                    // The suggestions depend on the current track, so they are marked stale and
                    // fetch again the next time they load.
                    recommendationFragment.setLoadedData(false);
                }
                activity.startPlayerAction(".action.PLAY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshQueue(boolean refreshRecommendation) {
        if (queueFragment != null) {
            queueFragment.setLoadedData(false);
            queueFragment.loadData();
        }

        if (refreshRecommendation) {
            refreshRecommendation();
        }
        refreshLyrics();
    }

    public void playQueue(ArrayList<YTItemObject> queue, YTItemObject object) {
        if (activity != null) {
            if (!NetworkUtils.isOnline(activity)) {
                activity.showToastById(R.string.info_lose_internet);
                return;
            }

            if (activity.playerManager.isLoading()) {
                activity.showToastById(R.string.info_youtube_init);
                return;
            }

            try {
                activity.playerManager
                        .setPlayList((ArrayList<YTItemObject>) queue.clone());
                activity.playerManager.setCurrentTrack(object);
                // The queue page is reloaded before the play action starts, so it shows the new
                // playlist.
                refreshQueue(true);
                activity.startPlayerAction(".action.PLAY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupPopup() {
        // The hint popup is built only while the guide flag is set; answering yes in the dialog
        // clears that flag.
        if (PreferencesHelper.isGuide1(activity)) {
            popupBubble = (BubbleLayout) LayoutInflater.from(activity).inflate(R.layout.buble_popup_menu, null);
            popupWindow = BubblePopupHelper.create(activity, popupBubble);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissPopup();
                }
            });
            TextView textTitle = (TextView) popupBubble.findViewById(R.id.tv_title);
            textTitle.setTypeface(activity.regularTypeface);
            popupBubble.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the hint opens the dialog, where the user can turn the hint off for
                    // good or only hide it.
                    dismissPopup();
                    showDialog();
                }
            });
        }
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            activity.startPlayerAction(".action.ACTION_DISMISS_WINDOW");
            popupWindow.dismiss();
            // Clearing the field makes later dismissPopup and showPopupIfPaused calls do nothing.
            popupWindow = null;
        }
    }

    /**
     * Returns true if the track is playing, and then shows nothing, or if the popup was shown.
     * Returns false if there is no popup or anchor, or if an exception was caught.
     */
    public boolean showPopupIfPaused() {
        try {
            Log.d(TAG, "========>isPlaying=" + MusicPlayer.getInstance().isPlaying());
            if (MusicPlayer.getInstance().isPlaying()) {
                return true;
            }

            if (activity != null) {
                int x = activity.playerManager.getPopupX();
                int y = activity.playerManager.getPopupY();

                if (popupWindow != null && saveModeIcon != null) {
                    // Anchored to the save-mode icon at the player manager's popup position, moved
                    // down by one medium icon size.
                    popupWindow.showAtLocation(saveModeIcon, Gravity.NO_GRAVITY, x, y + getResources().getDimensionPixelOffset(R.dimen.size_img_medium));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
