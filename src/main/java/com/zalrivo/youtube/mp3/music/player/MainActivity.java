/*
 * The main screen first redirects to HelpActivity until the help flag is set, then wires up the
 * toolbar, bottom tab bar and view pager. On a background thread it loads three track lists and
 * the playlists, and only then builds the four tab fragments on the UI thread. Tab taps and pager
 * swipes both end in selectTab, which recolors labels and icons. Detail screens go into the
 * container through setDetailMode, and handleBack unwinds them before the back key falls through
 * to exiting. Network, favorite and ad events are forwarded to every tab fragment. onDestroy nulls
 * the tab lists, which the background load checks before building the pager.
 */
package com.zalrivo.youtube.mp3.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.FragmentTabAdapter;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentAboutUs;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentHome;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentMix;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentPlaylistHome;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentSeeMore;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentThemes;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;
import com.zalrivo.youtube.mp3.music.player.model.PlaylistModel;
import com.zalrivo.youtube.mp3.music.player.view.DBViewPager;
import com.zalrivo.youtube.mp3.music.player.view.MaterialDesignIconView;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropTransformation;

import unnamed.Callback;
import unnamed.MusicPlayer;
import unnamed.NetworkUtils;
import unnamed.PreferencesHelper;
import unnamed.SearchListener;
import unnamed.StringUtils;
import unnamed.ThreadManager;

/**
 * Home screen with four tabs in a view pager and a detail container that replaces them. Tab index
 * i matches tabLayoutIds[i], tabImageIds[i], tabTextIds[i] and tabFragments.get(i).
 */
public class MainActivity extends DBFragmentActivity implements
		DBFragmentActivity.NetworkStateListener {
	public static final String TAG = MainActivity.class.getSimpleName();
	public DBViewPager viewPager;
	private FragmentTabAdapter pagerAdapter;
	private ArrayList<MaterialDesignIconView> tabIcons = new ArrayList<MaterialDesignIconView>();
	private ArrayList<TextView> tabLabels = new ArrayList<TextView>();
	private FrameLayout fragmentContainer;
	public CropTransformation headerCrop;
	private AppBarLayout appBarLayout;
	private RelativeLayout bottomNavigation;
	private ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();
	private ArrayList<String> tabTitles = new ArrayList<String>();
	private Menu optionsMenu;
	/**
	 * Set from the "bonus_data" extra with a default of true, so only a caller that passes false,
	 * as HelpActivity does, skips the interstitial ad.
	 */
	private boolean bonusEnabled;
	private FragmentHome homeFragment;
	private FragmentMix mixFragment;
	private FragmentPlaylistHome playlistHomeFragment;
	private FragmentThemes themesFragment;
	/**
	 * These three arrays are parallel by tab index, and setupBottomTabs reads them with the same
	 * i.
	 */
	public static final int[] tabLayoutIds = { R.id.layout_top_chart,
			R.id.layout_discovery, R.id.layout_my_music, R.id.layout_themes };
	public static final int[] tabImageIds = { R.id.img_top_chart,
			R.id.img_discovery, R.id.img_my_music, R.id.img_themes };
	public static final int[] tabTextIds = { R.id.tv_top_chart,
			R.id.tv_discovery, R.id.tv_my_music, R.id.tv_theme };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until HelpActivity has marked the help as shown, the launcher opens it first; it comes back here.
		if (!PreferencesHelper.isFirstTime(this)) {
			startActivity(new Intent(this, HelpActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_app_bar_main);
		Intent data = getIntent();
		if (data != null) {
			bonusEnabled = data.getBooleanExtra("bonus_data", true);
		}
		// setup toolbar
		setupMainToolbar();
		// back twice to exit
		setPressAgainToExit(true);
		// mark main screen as active
		playlistManager.setMainActive(true);
		initFragmentList();
		// setup app bar
		appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
		// setup view pager
		viewPager = (DBViewPager) findViewById(R.id.view_pager);
		// enable swipe on view pager
		viewPager.setPagingEnabled(true);
		// setup detail container
		fragmentContainer = (FrameLayout) findViewById(R.id.container);
		View imgTouch = findViewById(R.id.img_touch);
		// The listener consumes every touch on img_touch, so touches there never reach the views
		// beneath it.
		imgTouch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// init vars
		isForeground = true;
		// The crop target is 640 by 240 pixels and draws bitmaps from Glide's shared bitmap pool.
		headerCrop = new CropTransformation(com.bumptech.glide.Glide.get(this).getBitmapPool(), 640, 240);
		screenName = "MainScreen";
		// register player receiver
		registerPlayerReceiver();
		// setup tab selector
		setupBottomTabs();
		// When the screen starts offline, it listens for connectivity so onNetworkChanged can pass
		// the change on to the tabs.
		if (!NetworkUtils.isOnline(this)) {
			registerConnectivityListener(this);
		}
		// show interstitial ad before the rate dialog when allowed
		if (MusicPlayer.getInstance().isPlaying() || !bonusEnabled
				|| !PreferencesHelper.isAdsEnabled(this)) {
			showRateDialog();
		} else {
			// The ad shows only when nothing is playing, bonus_data was true and ads are enabled;
			// the rate dialog then waits for the ad's onDone callback instead of opening alongside
			// it.
			showInterstitialAd(new Callback() {

				@Override
				public void onDone() {
					showRateDialog();
				}
			});
		}
		// load data
		loadInitialData();
	}

	private void loadInitialData() {
		// load initial
		ThreadManager.getInstance().getBackgroundExecutor()
				.execute(new Runnable() {
					@Override
					public void run() {
						// These loads run one after another on the background thread. The pager is
						// built on the UI thread only after all of them return, and only while the
						// screen is not destroyed (onDestroy drops tabFragments).
						playlistManager.loadTrackList(1);
						playlistManager.loadTrackList(10);
						playlistManager.loadTrackList(5);
						playlistManager.loadPlaylists();
						// update UI
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (tabFragments != null) {
									setupViewPager();
								}
							}
						});
					}
				});
	}

	private void setupBottomTabs() {
		bottomNavigation = (RelativeLayout) findViewById(R.id.layout_bottom_navigation);
		// Views are appended in tab order, so tabLabels.get(i) and tabIcons.get(i) belong to tab
		// i; the index is copied into a final local so each click listener keeps its own tab
		// number.
		for (int i = 0, length = tabLayoutIds.length; i < length; i++) {
			TextView tvContent = (TextView) findViewById(tabTextIds[i]);
			tvContent.setTypeface(boldTypeface);
			tabLabels.add(tvContent);
			MaterialDesignIconView imgContent = (MaterialDesignIconView) findViewById(tabImageIds[i]);
			tabIcons.add(imgContent);
			final int index = i;
			findViewById(tabLayoutIds[i]).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectTab(index, true);
						}
					});
		}
	}

	/**
	 * changeViewPager is true only for taps on the bottom bar, because on a swipe the page-change
	 * listener passes false once the pager has already moved; selectTab(2, false), for example,
	 * colors label and icon 2 white and the other three white_secondary_text.
	 */
	private void selectTab(int pos, boolean changeViewPager) {

		if (changeViewPager) {
			viewPager.setCurrentItem(pos);
		}
		int size = tabLabels.size();
		for (int i = 0; i < size; i++) {
			tabLabels
					.get(i)
					.setTextColor(
							getResources()
									.getColor(
											pos == i ? R.color.white
													: R.color.white_secondary_text));
			tabIcons.get(i)
					.setTextColor(
							getResources()
									.getColor(
											pos == i ? R.color.white
													: R.color.white_secondary_text));
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The flag is cleared once the screen finishes, so SaveModeActivity can see the main
		// screen is gone and reopen it when leaving save mode.
		playlistManager.setMainActive(false);
	}

	private void setupMainToolbar() {
		setupToolbar();
		setActionBarTitleById(R.string.title_top_charts);
		flattenActionBar();
		setActionBarColor(getResources().getColor(R.color.alpha_black));
	}

	@Override
	public void onAppExit() {
		try {
			// The playlist manager is released only when nothing is playing, so ongoing playback
			// keeps its data; any exception is only printed.
			if (!MusicPlayer.getInstance().isPlaying()) {
				playlistManager.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This runs once on the UI thread after the background loads. Titles and fragments are
	 * appended in the same order as the tab id arrays, so adding a tab means extending all of them
	 * together.
	 */
	private void setupViewPager() {
		// add titles
		tabTitles.add(getString(R.string.title_top_charts));
		tabTitles.add(getString(R.string.title_discovery));
		tabTitles.add(getString(R.string.title_my_music));
		tabTitles.add(getString(R.string.title_themes));
		// add fragments and titles
		homeFragment = (FragmentHome) FragmentHome.instantiate(this,
				FragmentHome.class.getName(), new Bundle());
		tabFragments.add(homeFragment);
		mixFragment = (FragmentMix) FragmentMix.instantiate(this,
				FragmentMix.class.getName(), new Bundle());
		tabFragments.add(mixFragment);
		playlistHomeFragment = (FragmentPlaylistHome) FragmentPlaylistHome
				.instantiate(this, FragmentPlaylistHome.class.getName(),
						new Bundle());
		tabFragments.add(playlistHomeFragment);
		themesFragment = (FragmentThemes) FragmentThemes.instantiate(this,
				FragmentThemes.class.getName(), new Bundle());
		tabFragments.add(themesFragment);
		// Offline, the playlist fragment at index 2 is marked as the first tab; online, the home
		// fragment is. This matches the start page chosen further down.
		if (!NetworkUtils.isOnline(this)) {
			playlistHomeFragment.setFirstTab(true);
		} else {
			homeFragment.setFirstTab(true);
		}
		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(),
				tabFragments);
		viewPager.setAdapter(pagerAdapter);
		// An offscreen limit equal to the tab count keeps all four fragments alive while switching
		// between tabs.
		viewPager.setOffscreenPageLimit(tabFragments.size());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int pos) {
				// Each page change closes search, expands the app bar, retitles from tabTitles,
				// recolors the bar without moving the pager again, and tells the shown DBFragment
				// through onTabSelected.
				closeSearch();
				appBarLayout.setExpanded(true);
				viewPager.setCurrentItem(pos);
				setActionBarTitle(tabTitles.get(pos));
				selectTab(pos, false);
				((DBFragment) tabFragments.get(pos)).onTabSelected();
			}
		});
		if (!NetworkUtils.isOnline(this)) {
			// An offline start opens tab 2 directly and listens for connectivity.
			viewPager.setCurrentItem(2);
			selectTab(2, false);
			registerConnectivityListener(this);
		} else {
			selectTab(0, false);
		}
	}

	/**
	 * About us opens in the detail container. With no current fragment tag it uses
	 * showFragmentHiding; otherwise it uses showFragment with the current tag. The search and
	 * about items stay hidden until handleBack shows them again.
	 */
	public void openAboutUs() {
		setActionBarTitleById(R.string.title_about_us);
		setAboutUsItemVisible(false);
		setSearchItemVisible(false);
		setDetailMode(true);
		Bundle data = new Bundle();
		String current = getCurrentFragmentTag();
		if (StringUtils.isEmpty(current)) {
			showFragmentHiding("TAG_FRAGMENT_ABOUT_US",
					R.id.container, FragmentAboutUs.class.getName(),
					0, data);
		} else {
			showFragment("TAG_FRAGMENT_ABOUT_US", R.id.container,
					FragmentAboutUs.class.getName(), current, data);
		}
		logScreenEvent("GoToScreen", "AboutUs");
	}

	@Override
	public void onNetworkChanged(boolean isOnline) {
		// Every tab fragment is told about the change, and going offline also broadcasts the stop
		// action.
		if (tabFragments != null && tabFragments.size() > 0) {
			for (Fragment fragment : tabFragments) {
				((DBFragment) fragment).onNetworkChanged(isOnline);
			}
		}
		if (!isOnline) {
			broadcastAction(".action.STOP");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling tabFragments is what the background load's UI callback checks, so a screen
		// destroyed mid-load never builds its pager.
		if (tabFragments != null) {
			tabFragments.clear();
			tabFragments = null;
		}
		if (tabTitles != null) {
			tabTitles.clear();
			tabTitles = null;
		}
		if (tabIcons != null) {
			tabIcons.clear();
			tabIcons = null;
		}
		if (tabLabels != null) {
			tabLabels.clear();
			tabLabels = null;
		}
		ThreadManager.getInstance().shutdown();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The menu is kept so setSearchItemVisible and setAboutUsItemVisible can toggle items
		// later; both do nothing while it is still null.
		optionsMenu = menu;
		// Only opening the search view does anything here, and it launches SearchActivity; query
		// changes, submits and closing are ignored.
		setupSearchView(menu, R.id.action_search, new SearchListener() {

			@Override
			public void onQueryChanged(String newText) {
			}

			@Override
			public void onQuerySubmitted(String query) {
			}

			@Override
			public void onSearchClosed() {

			}

			@Override
			public void onSearchOpened() {
				openSearch();
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_about_us:
			openAboutUs();
			break;

		// The up arrow shown in detail mode arrives as android.R.id.home and unwinds the same way
		// as the back key.
		case android.R.id.home:
			handleBack();
			break;

		default:
			break;
		}
		// The base class is still called after every case, and its result is what this method
		// returns.
		return super.onOptionsItemSelected(item);
	}

	private void setSearchItemVisible(boolean visible) {
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.action_search).setVisible(visible);
		}
	}

	private void setAboutUsItemVisible(boolean visible) {
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.action_about_us).setVisible(visible);
		}
	}

	public void openPlaylist(PlaylistModel playlistModel) {
		logScreenEvent("GoToScreen", "DetailPlaylist");
		// A playlist with an empty id becomes the current playlist and opens as type 12. One with
		// an id opens its category as type 16, or does nothing when it has no category.
		if (TextUtils.isEmpty(playlistModel.getPlaylistId())) {
			playlistManager.setCurrentPlaylist(playlistModel);
			openTrackList(12);
		} else {
			CategoryModel categoryModel = playlistModel.getCategoryModel();
			if (categoryModel != null) {
				playlistManager.setCurrentCategory(categoryModel);
				openTrackList(16);
			}
		}
	}

	public void openFavorites() {
		logScreenEvent("GoToScreen", "FavoriteScreen");
		openTrackList(14);
	}

	public void openTrackList(int type) {
		keepPlayingOnPause = false;
		Intent intent = new Intent(this, DetailTracksActivity.class);
		// The type extra selects the list DetailTracksActivity shows; the callers in this class
		// pass 12, 14, 16 and 22.
		intent.putExtra("type", type);
		startActivity(intent);
	}

	public void openSearch() {
		logScreenEvent("GoToScreen", "SearchScreen");
		closeSearch();
		keepPlayingOnPause = false;
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	public void openCategory(CategoryModel categoryModel) {
		if (categoryModel != null) {
			playlistManager.setCurrentCategory(categoryModel);
			// Parent categories open FragmentSeeMore in the detail container, titled with the
			// category name. Other categories open track list type 16 using the current category
			// set just above.
			if (categoryModel.isParent()) {
				setDetailMode(true);
				setActionBarTitle(categoryModel.getName());
				Bundle data = new Bundle();
				String current = getCurrentFragmentTag();
				if (StringUtils.isEmpty(current)) {
					showFragmentHiding("TAG_FRAGMENT_YOUTUBE_SEE_MORE",
							R.id.container, FragmentSeeMore.class.getName(),
							0, data);
				} else {
					showFragment("TAG_FRAGMENT_YOUTUBE_SEE_MORE",
							R.id.container, FragmentSeeMore.class.getName(),
							current, data);
				}
			} else {
				logScreenEvent("GoToScreen", "GenreScreen");
				logScreenEvent("Genres", categoryModel.getName());
				openTrackList(16);
			}
		}
	}

	public void openRecentlyAdded() {
		logScreenEvent("GoToScreen", "RecentlyAdded");
		openTrackList(22);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first collapses an open search view, then lets handleBack unwind detail
			// fragments. Only after that does it finish at once while music plays, or else pass
			// the key to the base class, which setPressAgainToExit configured.
			if (searchView != null && !searchView.isIconified()) {
				searchView.setIconified(true);
				handled = true;
			} else if (handleBack()) {
				handled = true;
			} else {
				if (MusicPlayer.getInstance().isPlaying()) {
					onAppExit();
					keepPlayingOnPause = false;
					finish();
					handled = true;
				} else {
					handled = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Returns true when a child DBFragment consumed back or a fragment was popped. After a pop,
	 * any remaining fragment keeps detail mode titled with the current category; with none left,
	 * the pager returns, titled from its current tab.
	 */
	private boolean handleBack() {
		// Neu co fragment con dang hien thi thi se xu ly back trong fragment do
		boolean handled = false;
		if (fragments != null && fragments.size() > 0) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof DBFragment) {
					if (((DBFragment) fragment).onBackPressed()) {
						handled = true;
						break;
					}
				}
			}
		}
		// Trong fragment khong co hoac toi outline fragment cua main fragment
		if (!handled) {
			if (popFragment(null)) {
				if (fragments.size() >= 1) {
					setDetailMode(true);
					CategoryModel categoryModel = playlistManager
							.getCurrentCategory();
			        if(categoryModel != null){
			        	setActionBarTitle(categoryModel.getName());
			        }
				} else {
					setActionBarTitle(tabTitles.get(viewPager
							.getCurrentItem()));
					setDetailMode(false);
				}
				setSearchItemVisible(true);
				setAboutUsItemVisible(true);
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Detail mode shows the container, hides the bottom bar and pager, and enables the back arrow.
	 * Leaving it reverses the visibility but leaves the app bar expansion and arrow drawable as
	 * they are.
	 */
	public void setDetailMode(boolean detailMode) {
		fragmentContainer.setVisibility(detailMode ? View.VISIBLE : View.GONE);
		bottomNavigation.setVisibility(detailMode ? View.GONE : View.VISIBLE);
		viewPager.setVisibility(detailMode ? View.GONE : View.VISIBLE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(detailMode);
		getSupportActionBar().setHomeButtonEnabled(detailMode);
		if (detailMode) {
			appBarLayout.setExpanded(detailMode);
			getSupportActionBar().setHomeAsUpIndicator(
					R.drawable.ic_arrow_back_white_24dp);
		}
	}

	@Override
	public void openTab(int tabId) {
		switch (tabId) {
			// Only tab id 9 is handled. It refreshes the playlists.
			case 9:
				// playlistHomeFragment stays null until setupViewPager runs, so a call made
				// earlier does nothing.
				if (playlistHomeFragment != null) {
					playlistHomeFragment.refreshPlaylists();
				}
				break;
	
			default:
				break;
		}
	}

	@Override
	public void updateFavoriteState(String trackId, boolean requestFavorite,
			boolean requestBroadcast) {
		// The base class updates first, then each tab fragment receives the track's new favorite
		// state.
		super.updateFavoriteState(trackId, requestFavorite, requestBroadcast);
		if (tabFragments != null && tabFragments.size() > 0) {
			for (Fragment fragment : tabFragments) {
				if (fragment instanceof DBFragment) {
					((DBFragment) fragment)
							.updateFavorite(trackId, requestFavorite);
				}
			}
		}
	}

	@Override
	public void hideAds() {
		super.hideAds();
		// Ads are paused in both the detail fragments and the tab fragments; refreshAds reattaches
		// them only when online and nothing is playing.
		pauseFragments(fragments);
		pauseFragments(tabFragments);
	}

	@Override
	public void refreshAds() {
		super.refreshAds();
		if (NetworkUtils.isOnline(this)
				&& !MusicPlayer.getInstance().isPlaying()) {
			attachContextToFragments(fragments);
			attachContextToFragments(tabFragments);
		}
	}
}
