/*
 * Shows the tracks of one source, chosen by the integer "type" extra, under a collapsing header,
 * with a bottom-sheet mini player on the same screen. onCreate checks type, wires the views and
 * then calls reloadTracks. reloadTracks loads the list on a background executor: local playlist or
 * cached lists, or for type 16 a 20-item YouTube playlistItems page. It then passes the result to
 * showTracks on the UI thread, which builds the SongAdapter and refreshes the count and header
 * images. For type 16, reaching the bottom of the NestedScrollView leads to onLoadNextPage, which
 * uses nextPageToken to append further pages. Player broadcasts reach onPlayerStatus and drive the
 * mini player, loading state and favorite rows, while the exiting and destroyed flags stop UI work
 * during teardown.
 */
package com.zalrivo.youtube.mp3.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrivo.youtube.mp3.music.player.behavior.DBBottomSheetBehavior;
import com.zalrivo.youtube.mp3.music.player.behavior.DisableAppBarLayoutBehavior;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentVideoPlayer;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;
import com.zalrivo.youtube.mp3.music.player.model.PlaylistModel;
import com.zalrivo.youtube.mp3.music.player.view.CircularProgressBar;
import com.zalrivo.youtube.mp3.music.player.view.DBRecyclerView;
import com.zalrivo.youtube.mp3.music.player.view.MaterialDesignIconView;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;
import com.ypyproductions.youtubeapi.youtube.model.YTTotalObject;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.ImageLoader;
import unnamed.MusicPlayer;
import unnamed.NetworkUtils;
import unnamed.PlaylistManager;
import unnamed.PreferencesHelper;
import unnamed.SongAdapter;
import unnamed.StringUtils;
import unnamed.ThreadManager;
import unnamed.YoutubeApi;

/**
 * Acts as the click listener for the refresh, add and small play buttons, and as the paging
 * listener of the DBRecyclerView when a type 16 list has more pages.
 */
public class DetailTracksActivity extends DBFragmentActivity implements View.OnClickListener, DBRecyclerView.OnDBListViewListener {

    public static final String TAG = DetailTracksActivity.class.getSimpleName();
    private LinearLayout resultLayout;
    private TextView noResultText;
    private ImageView headerImage, backgroundImage, categoryImage;
    private TextView titleText, numberSongText, songText, singerText;
    private LinearLayout addButton, infoHeaderLayout;
    private View loadingFooter, listenMusicLayout, fab;
    private MaterialDesignIconView smallPlayButton;
    private RelativeLayout informationLayout, controlMusicLayout;
    private CircularProgressBar statusLoadingBar, loadingProgressBar;
    private NestedScrollView scrollView;
    private FrameLayout playContainer;
    private DBRecyclerView recyclerView;
    private FragmentVideoPlayer videoPlayerFragment;
    private SongAdapter adapter;
    private Handler handler = new Handler();
    /**
     * Stays -1 when the intent carries no "type" extra; onCreate exits on any value of -1 or below
     * before building the screen.
     */
    private int type = -1;
    /**
     * destroyed is set in onDestroy and makes late background results skip the list update;
     * exiting is set in exit and turns showMiniPlayer and collapsePlayer into no-ops; loaded marks
     * that the first updateTrackCount has already loaded the header images.
     */
    private boolean destroyed, exiting, loaded;
    private Button refreshButton;
    private jp.wasabeef.glide.transformations.BlurTransformation headerTransformation;
    private CropTransformation cropTransformation;
    private RoundedCornersTransformation roundedCornersTransformation;
    /**
     * Written by loadTracks and loadMoreTracks on the background thread for type 16 only; a null
     * or empty token is what turns paging off.
     */
    private String nextPageToken;
    /**
     * tracks is the list returned by insertNativeAds and backs the adapter; allTracks keeps the
     * list that was passed into it and is used as the play queue on item click and for the track
     * count.
     */
    private ArrayList<YTItemObject> tracks, allTracks;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private DBBottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * Height of the collapsed bottom sheet, taken from the small floating player dimension.
     */
    private int peekHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_NOTHING keeps the window from resizing or panning when a soft keyboard opens, so
        // the coordinator layout and bottom sheet keep their positions.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.activity_detail_tracks);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", -1);
        }
        // Returning right after exit stops the rest of onCreate from binding views and starting a
        // load for an unknown source.
        if (type <= -1) {
            exit();
            return;
        }
        setActionBarTitle("");
        loadingProgressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
        noResultText = (TextView) findViewById(R.id.tv_no_result);
        noResultText.setTypeface(regularTypeface);
        TextView tvPlayAll = (TextView) findViewById(R.id.tv_play_all);
        tvPlayAll.setTypeface(boldTypeface);
        resultLayout = (LinearLayout) findViewById(R.id.layout_result);
        loadingFooter = findViewById(R.id.loading_footer);
        recyclerView = (DBRecyclerView) findViewById(R.id.list_datas);
        setupRecyclerView(recyclerView, null);
        informationLayout = (RelativeLayout) findViewById(R.id.layout_information);

        // The three transformations are built once and reused by every header image load; the crop
        // targets 640 by 240 pixels, and the rounded corners use the small_margin dimension as
        // radius with no margin.
        headerTransformation = new jp.wasabeef.glide.transformations.BlurTransformation(this, Glide.get(this).getBitmapPool());
        cropTransformation = new CropTransformation(Glide.get(this).getBitmapPool(), 640, 240);
        roundedCornersTransformation = new RoundedCornersTransformation(Glide.get(this).getBitmapPool(), getResources().getDimensionPixelOffset(R.dimen.small_margin), 0);
        scrollView = (NestedScrollView) findViewById(R.id.layout_scroll);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        ViewCompat.setElevation(appBarLayout, 0);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbar.setCollapsedTitleTypeface(boldTypeface);
        // The collapsing toolbar's own title is turned off; the offset listener below sets the
        // action bar title instead, only while the bar is fully collapsed.
        collapsingToolbar.setTitleEnabled(false);
        collapsingToolbar.setTitle("");
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button plays from tracks, the list that may include ad rows,
                // starting at its first entry; an empty or unloaded list only shows a toast.
                if (tracks != null && tracks.size() > 0) {
                    playTrackList(tracks.get(0), tracks);
                } else {
                    showToastById(R.string.info_no_song_play);
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The scroll range is read on the first callback and cached, so later offsets are
            // compared against that first value.
            private int totalScrollRange = -1;
            private boolean wasCollapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // AppBarLayout reports offsets from 0 when expanded down to minus the scroll range
                // when collapsed, so with a range of 300 an offset of -300 gives 0 and means fully
                // collapsed; the fab visibility check makes the swap run once per collapse.
                if (totalScrollRange + verticalOffset == 0) {
                    if (fab.getVisibility() == View.VISIBLE) {
                        informationLayout.setVisibility(View.INVISIBLE);
                        fab.setVisibility(View.INVISIBLE);
                        setActionBarTitle(getTitleText());
                        noResultText.setVisibility(View.VISIBLE);
                        wasCollapsed = true;
                    }
                } else {
                    // wasCollapsed limits the restore to the first offset after a full collapse,
                    // so ordinary scrolling while expanded does not reset the title on every
                    // callback.
                    if (wasCollapsed) {
                        wasCollapsed = false;
                        if (fab.getVisibility() != View.VISIBLE) {
                            informationLayout.setVisibility(View.VISIBLE);
                            fab.setVisibility(View.VISIBLE);
                            noResultText.setVisibility(View.INVISIBLE);
                            setActionBarTitle("");
                        }
                    }
                }
            }
        });

        refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setTypeface(regularTypeface);
        refreshButton.setOnClickListener(this);
        // Only type 16 lists come from the network, so only they offer a refresh button.
        refreshButton.setVisibility(type == 16 ? View.VISIBLE : View.GONE);
        TextView messageText = (TextView) findViewById(R.id.tv_message);
        messageText.setTypeface(regularTypeface);
        initListenMusic();
        setupAppBar();
        loadAds();
        // With nested scrolling off, the NestedScrollView scrolls the whole page, and paging is
        // driven by the scroll listener below instead of the list's own scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // canScrollVertically(1) is false once no content is left below, which is the only
                // point where the next page is requested.
                if (!scrollView.canScrollVertically(1)) {
                    // we hit the bottom
                    recyclerView.checkLoadNextPage();
                }
            }
        });
        // The receiver is registered before the first load so that player broadcasts arriving
        // during loading already reach onPlayerStatus.
        registerPlayerReceiver();
        initHeader();
        reloadTracks();
    }

    private void initHeader() {
        infoHeaderLayout = (LinearLayout) findViewById(R.id.layout_info_header);
        headerImage = (ImageView) findViewById(R.id.img_header);
        categoryImage = (ImageView) findViewById(R.id.img_category);
        titleText = (TextView) findViewById(R.id.tv_title);
        numberSongText = (TextView) findViewById(R.id.tv_number_song);
        titleText.setText(getTitleText());
        addButton = (LinearLayout) findViewById(R.id.btn_add);
        // The add button exists only for type 16, and it is hidden again when a playlist with the
        // category's name already exists.
        addButton.setVisibility(type == 16 ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(this);
        CategoryModel categoryModel = playlistManager.getCurrentCategory();
        if (categoryModel != null) {
            if (playlistManager.containsPlaylistName(categoryModel.getName())) {
                addButton.setVisibility(View.GONE);
                centerHeaderLayout();
            }
        }
        loadHeaderImages();
    }

    private void centerHeaderLayout() {
        // The cast requires the header to sit inside a RelativeLayout; clearing the margins and
        // centering fills the space left when the add button is gone.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoHeaderLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        infoHeaderLayout.setLayoutParams(params);
    }

    private void initListenMusic() {
        listenMusicLayout = findViewById(R.id.layout_listen_music);
        videoPlayerFragment = (FragmentVideoPlayer) getSupportFragmentManager().findFragmentById(R.id.fragment_listen_music);
        // Returning true consumes every touch on the player background so taps do not fall through
        // to the list underneath.
        findViewById(R.id.img_bg_listen).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        backgroundImage = (ImageView) findViewById(R.id.img_bg_listen);
        smallPlayButton = (MaterialDesignIconView) findViewById(R.id.btn_play_small);
        smallPlayButton.setOnClickListener(this);
        playContainer = (FrameLayout) findViewById(R.id.play_container);
        controlMusicLayout = (RelativeLayout) findViewById(R.id.layout_control_music);
        controlMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mini bar only expands a collapsed sheet; the pivot action is sent
                // before the state change so the player can move to the detail sheet first.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    startPlayerAction(".action.ACTION_DETAIL_BOTTOM_SHEET");
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        songText = (TextView) findViewById(R.id.tv_song);
        songText.setTypeface(regularTypeface);
        songText.setSelected(true);
        singerText = (TextView) findViewById(R.id.tv_singer);
        singerText.setTypeface(regularTypeface);

        statusLoadingBar = (CircularProgressBar) findViewById(R.id.img_status_loading);
        // The cast assumes the layout attaches a DBBottomSheetBehavior to the listen-music view.
        bottomSheetBehavior = (DBBottomSheetBehavior<View>) DBBottomSheetBehavior.from(listenMusicLayout);
        peekHeight = getResources().getDimensionPixelOffset(R.dimen.height_small_youtube_float);
        bottomSheetBehavior.setPeekHeight(peekHeight);
        // With dragging off, the sheet only changes state through code: the mini bar tap,
        // collapsePlayer, hideMiniPlayer or the back key.
        bottomSheetBehavior.setAllowDragging(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // lastOffset holds the previous slide offset, shownOnce limits polling to the first
            // expansion, and hiding makes the app bar collapse once per upward slide until the
            // sheet collapses again.
            private float lastOffset;
            private boolean shownOnce, hiding;

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    setAppBarExpanded(false);
                    setPlayerVisible(true);
                    videoPlayerFragment.resizeContainer();
                    // pollPlayerState reschedules itself, so it is started only on the first
                    // expansion to avoid stacking several polling loops on the handler.
                    if (!shownOnce) {
                        shownOnce = true;
                        pollPlayerState();
                    }
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    hiding = false;
                    setAppBarExpanded(true);
                    setPlayerVisible(false);
                    videoPlayerFragment.hideDialog();
                    videoPlayerFragment.dismissPopup();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // The app bar collapses once the offset rises above a previous nonzero offset,
                // meaning the sheet is moving up; the first callback after a collapse only records
                // the offset.
                if (lastOffset > 0) {
                    if (slideOffset > lastOffset && !hiding) {
                        setAppBarExpanded(false);
                        hiding = true;
                    }
                }
                lastOffset = slideOffset;
                controlMusicLayout.setVisibility(View.VISIBLE);
                playContainer.setVisibility(View.VISIBLE);
                // Cross-fades the two layers: at offset 0.25 the mini controls are drawn at alpha
                // 0.75 and the video container at 0.25.
                controlMusicLayout.setAlpha(1 - slideOffset);
                playContainer.setAlpha(slideOffset);
            }
        });
        loadBackground();
        // If the player already has a track when this screen opens, the mini player is restored
        // with the current title and play state; otherwise it starts hidden.
        if (MusicPlayer.getInstance().hasPlayingTrack()) {
            showMiniPlayer();
            updateSongInfo();
            updatePlayButton();
        } else {
            hideMiniPlayer();
        }
    }

    @Override
    public void loadBackground() {
        super.loadBackground();
        // backgroundImage is assigned only in initListenMusic, so calls to this method before that
        // point skip the image load.
        if (backgroundImage != null) {
            String currentBackground = PreferencesHelper.getBackground(this);
            // An empty background preference falls back to the bundled default drawable, and that
            // drawable is also the error image for a stored background.
            if (StringUtils.isEmpty(currentBackground)) {
                ImageLoader.load(this, backgroundImage, R.drawable.bg_default, blurTransformation);
            } else {
                ImageLoader.load(this, backgroundImage, currentBackground, blurTransformation, R.drawable.bg_default);
            }
        }
    }

    private void updateSongInfo() {
        // Keeps the previous texts when the player has no current track.
        YTItemObject currentYTItem = playerManager.getCurrentTrack();
        if (currentYTItem != null) {
            songText.setText(currentYTItem.getTitle());
            singerText.setText(currentYTItem.getAuthor());
        }
    }

    public void showMiniPlayer() {
        if (!exiting) {
            listenMusicLayout.setVisibility(View.VISIBLE);
            // The pivot action is sent only when the player state differs from 2.
            if (playerManager.getState() != 2) {
                startPlayerAction(".action.ACTION_PIVOT_BOTTOM");
            }
        }
    }

    public void hideMiniPlayer() {
        // The sheet is collapsed before it is hidden, so the next showMiniPlayer starts from the
        // collapsed mini bar.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        listenMusicLayout.setVisibility(View.GONE);
    }

    private void setPlayerVisible(boolean visible) {
        // The mini controls and the video container are shown alternately: one is GONE whenever
        // the other is visible.
        controlMusicLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        playContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAppBarExpanded(boolean expanded) {
        appBarLayout.setExpanded(expanded);
    }

    private void loadHeaderImages() {
        try {
            // The header image comes from the category image if it is set, otherwise from the
            // artwork of the first displayed track once allTracks is non-empty.
            CategoryModel categoryModel = playlistManager.getCurrentCategory();
            String imgUrl = null;
            if (categoryModel != null) {
                if (!TextUtils.isEmpty(categoryModel.getImg())) {
                    imgUrl = categoryModel.getImg();
                }
            }
            if (allTracks != null) {
                if (allTracks.size() > 0) {
                    if (TextUtils.isEmpty(imgUrl)) {
                        imgUrl = tracks.get(0).getArtWorkUrl();
                    }
                }
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                // YouTube thumbnail URLs also get the 640 by 240 crop in both targets, while other
                // URLs only get the blur for the header and rounded corners for the small image.
                if (imgUrl.contains("https://i.ytimg.com")) {
                    Glide.with(this)//
                            .load(imgUrl)//
                            .crossFade(200)//
                            .bitmapTransform(headerTransformation, cropTransformation)//
                            .placeholder(R.drawable.bg_default_playlist)//
                            .into(headerImage);
                    Glide.with(this)//
                            .load(imgUrl)//
                            .crossFade(200)//
                            .bitmapTransform(cropTransformation, roundedCornersTransformation)//
                            .placeholder(R.drawable.background_transparent)//
                            .into(categoryImage);
                } else {
                    Glide.with(this)//
                            .load(imgUrl)//
                            .crossFade(200)//
                            .bitmapTransform(headerTransformation)//
                            .placeholder(R.drawable.bg_default_playlist)//
                            .into(headerImage);
                    Glide.with(this)//
                            .load(imgUrl)//
                            .crossFade(200)//
                            .bitmapTransform(roundedCornersTransformation)//
                            .placeholder(R.drawable.background_transparent)//
                            .into(categoryImage);
                }
            } else {
                // With no URL, both images fall back to default drawables, the header still
                // blurred.
                categoryImage.setImageResource(R.drawable.ic_rect_music_default);
                ImageLoader.load(DetailTracksActivity.this, headerImage, R.drawable.bg_default_playlist, headerTransformation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateNumberVideo();
    }

    private void exit() {
        // Set before stopping, so showMiniPlayer and collapsePlayer do nothing during teardown.
        exiting = true;
        stopPlaybackAndFinish();
    }

    /**
     * Types 12 and 16 take the name of the current playlist or category; an unknown type or a
     * missing model falls back to the app name.
     */
    public String getTitleText() {
        switch (type) {
            case 12:
                PlaylistModel playlistModel = playlistManager.getCurrentPlaylist();
                if (playlistModel != null) {
                    return playlistModel.getName();
                }
                break;
            case 14:
                return getString(R.string.title_my_favorite);
            case 16:
                CategoryModel categoryModel = playlistManager.getCurrentCategory();
                if (categoryModel != null) {
                    return categoryModel.getName();
                }
                break;
            case 22:
                return getString(R.string.title_recently_add);
        }
        return getString(R.string.app_name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                collapsePlayer();
            } else {
                exit();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void collapsePlayer() {
        if (!exiting) {
            startPlayerAction(".action.ACTION_PIVOT_BOTTOM");
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setAppBarExpanded(true);
            setPlayerVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button exits the same way as back, and the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            exit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the background executor from reloadTracks. Type 12 reads the current playlist's
     * tracks, types 14 and 22 read cached lists and load them once if absent, and type 16 requests
     * the first 20 playlist items and keeps the page token; any other type yields null.
     */
    private ArrayList<YTItemObject> loadTracks() {
        ArrayList<YTItemObject> trackList = null;
        switch (type) {
            case 12:
                PlaylistModel playlistModel = playlistManager.getCurrentPlaylist();
                if (playlistModel != null) {
                    trackList = playlistModel.getListTrackObjects();
                }
                break;
            case 14:
                trackList = playlistManager.getTrackList(1);
                if (trackList == null) {
                    playlistManager.loadTrackList(1);
                    trackList = playlistManager.getTrackList(1);
                }
                break;
            case 16:
                CategoryModel categoryModel = playlistManager.getCurrentCategory();
                if (categoryModel != null) {
                    YTTotalObject totalObject = YoutubeApi.requestVideos("YOUR_YOUTUBE_API_KEY", "playlistItems?", categoryModel.getPlaylistId(), null, 20);
                    if (totalObject != null) {
                        if (totalObject.isResultOk()) {
                            nextPageToken = totalObject.getNextPageToken();
                            trackList = totalObject.getListItemObjects();
                        }
                    }
                    // A failed or empty type 16 request becomes an empty list, so showTracks shows
                    // the no-result layout.
                    if (trackList == null) {
                        trackList = new ArrayList<YTItemObject>();
                    }
                }
                break;
            case 22:
                trackList = playlistManager.getTrackList(10);
                if (trackList == null) {
                    playlistManager.loadTrackList(10);
                    trackList = playlistManager.getTrackList(10);
                }
                break;
        }
        return trackList;
    }

    /**
     * source becomes the displayed list; a null trueList leaves allTracks as it is, which is how
     * refreshAds redraws with new ad rows while keeping the queue list.
     */
    private void showTracks(ArrayList<YTItemObject> source, ArrayList<YTItemObject> trueList) {
        if (!destroyed) {
            // The adapter is detached before the old list is cleared, so the list view does not
            // keep drawing rows from a list that was just emptied.
            recyclerView.setAdapter(null);
            if (tracks != null) {
                tracks.clear();
                tracks = null;
            }
            tracks = source;
            if (trueList != null) {
                allTracks = trueList;
            }
            // With an empty or null list no adapter is set, and updateTrackCount then shows the
            // no-result layout.
            if (tracks != null && tracks.size() > 0) {
                adapter = new SongAdapter(this, tracks, boldTypeface, regularTypeface);
                recyclerView.setAdapter(adapter);
                adapter.setOnSongActionListener(new SongAdapter.OnSongActionListener() {
                    @Override
                    public void onItemClick(YTItemObject currentItem) {
                        // Item clicks queue allTracks, the list without inserted ad rows, starting
                        // at the clicked track.
                        playTrackList(currentItem, allTracks);
                    }

                    @Override
                    public void onFavoriteChanged(YTItemObject currentItem, boolean favor) {
                        updateFavoriteState(currentItem.getId(), favor, true);
                    }

                    @Override
                    public void onMenuClick(View view, YTItemObject currentItem) {
                        // Type 12 shows the track menu together with the current playlist; every
                        // other type uses the plain track menu.
                        switch (type) {
                            case 12:
                                showTrackOptionsWithPlaylist(view, currentItem, playlistManager.getCurrentPlaylist());
                                break;
                            default:
                                showTrackOptions(view, currentItem);
                                break;
                        }
                    }
                });

                // Paging is switched on only for a type 16 list that still has a next page token,
                // with this activity as the page listener; other types turn it off.
                if (type == 16) {
                    CategoryModel categoryModel = playlistManager.getCurrentCategory();
                    if (categoryModel != null) {
                        if (!StringUtils.isEmpty(nextPageToken)) {
                            recyclerView.setAllowAddPage(true);
                            recyclerView.setOnDBListViewListener(this);
                        }
                    }
                } else {
                    recyclerView.setAllowAddPage(false);
                    recyclerView.setOnDBListViewListener(null);
                }
                // Only a non-empty list is passed on to the play queue.
                syncPlayQueue(tracks);
            }
            updateTrackCount();
        }
    }

    /**
     * The no-result layout is shown when tracks is null or empty. Header images load on the first
     * call; after that only types 14 and 12 reload them, since their first track can change
     * through favorite or playlist edits.
     */
    private void updateTrackCount() {
        final boolean notEmpty = tracks != null && tracks.size() > 0;
        resultLayout.setVisibility(notEmpty ? View.GONE : View.VISIBLE);
        if (!loaded) {
            loaded = true;
            loadHeaderImages();
        } else {
            if (type == 14 || type == 12) {
                loadHeaderImages();
            }
        }
        updateNumberVideo();
    }

    /**
     * Type 16 uses the category's video count, and a count of 0 falls back to the size of
     * allTracks. The singular string is used for 0 and 1, so 1 gives format_number_video with "1"
     * and 5 gives format_number_videos with "5".
     */
    private void updateNumberVideo() {
        long numberVideo = 0;
        CategoryModel categoryModel = playlistManager.getCurrentCategory();
        if (categoryModel != null) {
            if (type == 16) {
                numberVideo = categoryModel.getNumberVideo();
            }
        }
        if (numberVideo == 0) {
            if (allTracks != null) {
                numberVideo = allTracks.size();
            }
        }
        if (numberVideo <= 1) {
            numberSongText.setText(String.format(getString(R.string.format_number_video), String.valueOf(numberVideo)));
        } else {
            numberSongText.setText(String.format(getString(R.string.format_number_videos), String.valueOf(numberVideo)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending callback stops the pollPlayerState loop after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        destroyed = true;
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
        // allTracks is cleared only for type 16; for the other types it is the list taken from
        // playlistManager or the playlist model, and it is left as it is.
        if (type == 16) {
            if (allTracks != null) {
                allTracks.clear();
                allTracks = null;
            }
        }
    }

    /**
     * Shows the spinner, hides the result layout and resets paging, then loads on the background
     * executor. Favorites are marked and native ads inserted, except for types 14 and 22, before
     * showTracks runs on the UI thread.
     */
    public void reloadTracks() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        recyclerView.resetPaging(true);
        ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<YTItemObject> trackList = loadTracks();
                playlistManager.updateFavorites(trackList);
                final ArrayList<YTItemObject> insertList = playlistManager.insertNativeAds(DetailTracksActivity.this, trackList, type != 14 && type != 22);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgressBar.setVisibility(View.GONE);
                        showTracks(insertList, trackList);
                    }
                });
            }
        });
    }

    private void setupAppBar() {
        // The cast requires the layout to give the app bar a DisableAppBarLayoutBehavior; enabling
        // it lets the header collapse as the page scrolls.
        DisableAppBarLayoutBehavior layoutBehavior = (DisableAppBarLayoutBehavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        layoutBehavior.setEnabled(true);
        appBarLayout.setExpanded(true);
        appBarLayout.setActivated(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                reloadTracks();
                break;
            case R.id.btn_add:
                addCategoryToPlaylist();
                break;
            case R.id.btn_play_small:
                startPlayerAction(".action.ACTION_TOGGLE_PLAY");
                break;
        }
    }

    /**
     * A category whose name already matches a playlist is refused with a toast. Otherwise a
     * playlist keyed by the current time in milliseconds is stored, the add button is removed and
     * the header recentered, and ACTION_PLAYLIST is broadcast.
     */
    private void addCategoryToPlaylist() {
        CategoryModel categoryModel = playlistManager.getCurrentCategory();
        if (categoryModel != null) {
            if (playlistManager.containsPlaylistName(categoryModel.getName())) {
                showToastById(R.string.info_playlist_name_existed);
            } else {
                long id = System.currentTimeMillis();
                String name = categoryModel.getName();
                PlaylistModel model = new PlaylistModel(id, categoryModel.getPlaylistId(), categoryModel.getImg(), categoryModel.getNumberVideo(), name);
                playlistManager.addPlaylist(model);
                showToast(String.format(getString(R.string.format_playlist_added), name));
                addButton.setVisibility(View.GONE);
                centerHeaderLayout();
                broadcastAction(".action.ACTION_PLAYLIST");
            }
        }
    }

    @Override
    public void onLoadNextPage() {
        // When offline, only a toast is shown and no request is made.
        if (!NetworkUtils.isOnline(this)) {
            showToastById(R.string.info_lose_internet);
        } else {
            ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<YTItemObject> moreTracks = loadMoreTracks();
                    playlistManager.updateFavorites(moreTracks);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingFooter();
                            // New tracks are appended only if the activity is alive, the page
                            // brought items, and a list is showing; tracks already present
                            // according to PlaylistManager.containsTrack are skipped, so a
                            // repeated page adds nothing.
                            if (!destroyed && moreTracks != null && moreTracks.size() > 0 && tracks != null) {
                                for (YTItemObject track : moreTracks) {
                                    synchronized (tracks) {
                                        if (!PlaylistManager.containsTrack(tracks, track)) {
                                            tracks.add(track);
                                            // Each new track goes into both lists, so the play
                                            // queue grows with the displayed list; page items are
                                            // not run through insertNativeAds.
                                            allTracks.add(track);
                                        }
                                    }
                                }
                                if (type == 16) {
                                    // Further pages stay enabled only while loadMoreTracks has
                                    // left a non-empty token; a failed request clears the token
                                    // and ends paging here.
                                    recyclerView.setAllowAddPage(!StringUtils.isEmpty(nextPageToken));
                                } else {
                                    recyclerView.setAllowAddPage(false);
                                }
                            } else {
                                recyclerView.setAllowAddPage(false);
                            }
                            // Clearing the in-progress flag lets the recycler request the next
                            // page again at the following bottom hit.
                            recyclerView.setStartAddingPage(false);
                            refreshAdapter();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void hideLoadingFooter() {
        if (loadingFooter != null) {
            if (loadingFooter.getVisibility() == View.VISIBLE) {
                loadingFooter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showLoadingFooter() {
        // The loading footer appears only while the mini player is hidden.
        if (listenMusicLayout.getVisibility() != View.VISIBLE) {
            if (loadingFooter != null) {
                if (loadingFooter.getVisibility() != View.VISIBLE) {
                    loadingFooter.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only type 16 pages; other types, a missing category or an empty token return null. A failed
     * or non-OK response clears nextPageToken, which disables further paging in onLoadNextPage.
     */
    private ArrayList<YTItemObject> loadMoreTracks() {
        ArrayList<YTItemObject> trackList = null;
        switch (type) {
            case 16:
                CategoryModel categoryModel = playlistManager.getCurrentCategory();
                if (categoryModel != null) {
                    if (!StringUtils.isEmpty(nextPageToken)) {
                        YTTotalObject totalObject = YoutubeApi.requestVideos("YOUR_SECOND_YOUTUBE_API_KEY", "playlistItems?", categoryModel.getPlaylistId(), nextPageToken, 20);
                        if (totalObject != null && totalObject.isResultOk()) {
                            nextPageToken = totalObject.getNextPageToken();
                            trackList = totalObject.getListItemObjects();
                        } else {
                            nextPageToken = null;
                        }
                    }
                }
                break;
        }
        return trackList;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateFavoriteState(final String videoId, final boolean favor, final boolean broadcast) {
        super.updateFavoriteState(videoId, favor, broadcast);
        if (adapter != null) {
            int position;
            int refreshType;
            if (type == 14) {
                try {
                    if (tracks != null) {
                        if (!favor) {
                            position = playlistManager.removeTrackById(tracks, videoId);
                            refreshType = 1;
                        } else {
                            YTItemObject favoriteObject = playlistManager.getTrackById(1, videoId);
                            if (favoriteObject != null) {
                                tracks.add(0, favoriteObject.cloneObject());
                                position = 0;
                                refreshType = 2;
                            } else {
                                // When the stored favorite is not found, a position of -1 skips
                                // the adapter notification, but updateTrackCount still runs.
                                position = -1;
                                refreshType = -1;
                            }
                        }
                    } else {
                        position = -1;
                        refreshType = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    position = -1;
                    refreshType = -1;
                }
            } else {
                // The row position comes from tracks, the displayed list; allTracks is updated too
                // so the queue list carries the same flag.
                position = playlistManager.setFavoriteById(tracks, videoId, favor);
                playlistManager.setFavoriteById(allTracks, videoId, favor);
                refreshType = -1;
            }
            final int changedPosition = position;
            final int changeType = refreshType;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (changedPosition >= 0 && adapter != null) {
                        if (changeType == 1) {
                            adapter.notifyDataSetChanged();
                        } else if (changeType == 2) {
                            adapter.notifyItemInserted(changedPosition);
                        } else {
                            adapter.notifyItemChanged(changedPosition);
                        }
                    }
                    // The count is refreshed after every change, since adding or removing a type
                    // 14 favorite changes its size.
                    updateTrackCount();
                    if (broadcast) {
                        // Only local changes are broadcast; onPlayerStatus passes false, so a
                        // favorite change received from a broadcast is not sent out again.
                        broadcastFavorite(videoId, favor ? 7 : 8);
                    }
                }
            });
        }
    }

    @Override
    public void openTab(int page) {
        super.openTab(page);
        // For page 9, a playlist screen reloads its tracks, and ACTION_PLAYLIST is broadcast
        // whatever the type.
        if (page == 9) {
            if (type == 12) {
                reloadTracks();
            }
            broadcastAction(".action.ACTION_PLAYLIST");
        }
    }

    @Override
    public void hideAds() {
        super.hideAds();
        ThreadManager.getInstance().getSecondaryExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Ad rows are removed on the UI thread, together with the adapter refresh, so the
                // list never changes while it is drawn or paged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ad rows are taken out of tracks only; allTracks was never given ad rows.
                        playlistManager.removeNativeAds(tracks);
                        refreshAdapter();
                    }
                });
            }
        });
    }

    @Override
    public void onPlaybackStarted() {
        super.onPlaybackStarted();
        // Starting playback broadcasts ACTION_HIDE_ADS, which reaches hideAds in each listening
        // screen.
        broadcastAction(".action.ACTION_HIDE_ADS");
    }

    @Override
    public void onQueueUpdated() {
        super.onQueueUpdated();
        // The queue refresh is posted to the UI thread because the fragment's views can only be
        // touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoPlayerFragment != null) {
                    videoPlayerFragment.refreshQueue(false);
                }
            }
        });
    }

    @Override
    public void refreshAds() {
        super.refreshAds();
        // Ads are re-inserted only when online, for types other than 14 and 22, while the player
        // queue is empty and allTracks is loaded. showTracks gets null as trueList, so allTracks
        // keeps the list without ads.
        if (NetworkUtils.isOnline(this)) {
            if (type != 14 && type != 22) {
                ArrayList<YTItemObject> playList = MusicPlayer.getInstance().getPlayList();
                if (playList == null || playList.size() == 0) {
                    if (allTracks != null) {
                        ThreadManager.getInstance().getSecondaryExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                final ArrayList<YTItemObject> insertList = playlistManager.insertNativeAds(DetailTracksActivity.this, allTracks, true);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTracks(insertList, null);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void refreshFragmentViews() {
        refreshAdapter();
    }

    private void setLoadingState(boolean loading) {
        // While loading, the spinner replaces the small play button, which stays INVISIBLE and
        // keeps its space so the mini bar layout does not shift.
        statusLoadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        smallPlayButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        if (videoPlayerFragment != null) {
            videoPlayerFragment.setLoading(loading);
        }
    }

    private void updatePlayButton() {
        if (smallPlayButton != null) {
            boolean playing = MusicPlayer.getInstance().isPlaying();
            // The button text is an icon string decoded with Html.fromHtml, picked by whether the
            // player is currently playing.
            smallPlayButton.setText(Html.fromHtml(getString(playing ? R.string.icon_pause : R.string.icon_play)));
        }
        if (videoPlayerFragment != null) {
            videoPlayerFragment.updatePlayState();
        }
    }

    @Override
    public void onPlayerStatus(final String videoId, String action, final int status) {
        super.onPlayerStatus(videoId, action, status);
        String packageName = getPackageName();
        if (action.equalsIgnoreCase(packageName + ".action.ACTION_FAVORITE")) {
            updateFavoriteState(videoId, status == 7, false);
        } else {
            if (action.equalsIgnoreCase(packageName + ".action.PLAY")) {
                refreshAdapter();
                setLoadingState(false);
                updatePlayButton();
                if (videoPlayerFragment != null) {
                    videoPlayerFragment.notifyDataChanged();
                }
            }
        }
        // The second chain is checked independently of the first, so an action could be handled by
        // both if one matched each.
        if (action.equalsIgnoreCase(packageName + ".action.ACTION_DISMISS_WINDOW")) {
            if (videoPlayerFragment != null) {
                videoPlayerFragment.dismissPopup();
            }
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_LOADING")) {
            // A loading track shows the mini player if it is hidden and updates the song info in
            // both the mini bar and the full player.
            showMiniPlayer();
            updateSongInfo();
            setLoadingState(true);
            if (videoPlayerFragment != null) {
                videoPlayerFragment.updateSongInfo();
            }
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_TOGGLE_PLAY")) {
            updatePlayButton();
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_PIVOT_BOTTOM")) {
            collapsePlayer();
        } else if (action.equalsIgnoreCase(packageName + ".action.STOP")) {
            hideMiniPlayer();
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_COMPLETE")) {
            if (videoPlayerFragment != null) {
                videoPlayerFragment.resetProgress();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the screen with the home button while a track is loaded stops playback and
        // finishes this activity.
        if (MusicPlayer.getInstance().hasPlayingTrack()) {
            stopPlaybackAndFinish();
        }
    }

    /**
     * Runs only when the isGuide1 preference is true. Every 1000 ms it reads position and
     * duration; once both differ from -1 and the fragment reports that it showed its paused popup,
     * pending callbacks are removed and the loop ends.
     */
    public void pollPlayerState() {
        if (!PreferencesHelper.isGuide1(this)) {
            return;
        }
        try {
            int currentPosition = playerManager.getCurrentPosition();
            int totalDuration = playerManager.getDuration();
            if (currentPosition != -1 && totalDuration != -1) {
                if (videoPlayerFragment != null) {
                    if (videoPlayerFragment.showPopupIfPaused()) {
                        handler.removeCallbacksAndMessages(null);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading the player is only printed, and polling continues with the
            // next scheduled call.
            e.printStackTrace();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollPlayerState();
            }
        }, 1000);
    }
}
