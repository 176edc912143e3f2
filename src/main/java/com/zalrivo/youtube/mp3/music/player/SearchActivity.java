/*
 * Runs the search screen. FragmentSearchHome sits in the container, while the three result tabs
 * live in a ViewPager inside resultsLayout that is created up front and shown only after a query.
 * startSearch saves a new keyword, hides the home and pushes the keyword into every tab. A
 * channel's page is pushed onto the container over the results, and goBack unwinds channel page,
 * results and search home in that order before finishing.
 */
package com.zalrivo.youtube.mp3.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.FragmentTabAdapter;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentSearchHome;
import com.zalrivo.youtube.mp3.music.player.fragment.FragmentYoutubePlaylist;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;
import com.zalrivo.youtube.mp3.music.player.view.DBViewPager;

import java.util.ArrayList;

import unnamed.Callback;
import unnamed.SearchListener;

/**
 * Search screen: the search home (trending chips and keyword history) in the container, and the
 * results of a keyword in three tabs (playlists, channels, albums). A channel's playlists stack
 * over the results; Back goes channel, results, search home, then out.
 */
public class SearchActivity extends DBFragmentActivity {

	/**
	 * The list type given to each result tab, in the same order as the titles at the loop below;
	 * the two arrays must stay the same length.
	 */
	private static final int[] resultTypes = { 15, 23, 28 };
	private FragmentSearchHome searchHome;
	private ArrayList<Fragment> resultFragments = new ArrayList<Fragment>();
	private View resultsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionBarTitleById(R.string.title_search_music);
		initFragmentList();
		resultsLayout = findViewById(R.id.layout_results);
		searchHome = (FragmentSearchHome) Fragment.instantiate(this, FragmentSearchHome.class.getName(), new Bundle());
		// The tag lets the fragment be found again; startSearch and goBack hide and show this same
		// instance.
		getSupportFragmentManager().beginTransaction().add(R.id.container, searchHome, "TAG_FRAGMENT_SEARCH_HOME").commit();
		// The result pages are laid out (invisible) from the start, so a query can be pushed into
		// every one of them.
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		int[] titles = { R.string.title_playlists, R.string.title_channels, R.string.title_albums };
		for (int i = 0; i < resultTypes.length; i++) {
			Bundle args = new Bundle();
			args.putInt("type", resultTypes[i]);
			resultFragments.add(Fragment.instantiate(this, FragmentYoutubePlaylist.class.getName(), args));
			tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
		}
		DBViewPager viewPager = (DBViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), resultFragments));
		// A limit equal to the page count keeps all three tab fragments alive, so setBonusData
		// reaches each of them and not only the visible page.
		viewPager.setOffscreenPageLimit(resultFragments.size());
		// Two listeners keep the pager and the tabs in step both ways: swiping moves the tab, and
		// tapping a tab moves the pager.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		menu.findItem(R.id.action_about_us).setVisible(false);
		setupSearchView(menu, R.id.action_search, new SearchListener() {
			@Override
			public void onQueryChanged(String newText) {
			}

			@Override
			public void onQuerySubmitted(String query) {
				startSearch(query, true);
			}

			@Override
			public void onSearchOpened() {
			}

			@Override
			public void onSearchClosed() {
			}
		});
		return true;
	}

	/**
	 * Shows the results of keyword. A new keyword (typed or from a chip) is saved in the history.
	 */
	public void startSearch(String keyword, boolean isNewKeyword) {
		if (isNewKeyword) {
			// addKeyword completes through a callback that may arrive off the UI thread, so the
			// history refresh is posted with runOnUiThread.
			playlistManager.addKeyword(keyword, new Callback() {
				@Override
				public void onDone() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							searchHome.notifyDataChanged();
						}
					});
				}
			});
		}
		closeSearch();
		setActionBarTitle(keyword);
		// Hiding the home instead of removing it keeps its state for when Back shows it again.
		getSupportFragmentManager().beginTransaction().hide(searchHome).commit();
		resultsLayout.setVisibility(View.VISIBLE);
		// Every tab gets the keyword, not only the selected one, so switching tabs shows results
		// for the same query.
		for (Fragment fragment : resultFragments) {
			((FragmentYoutubePlaylist) fragment).setBonusData(keyword, true);
		}
	}

	public void showListVideos(int type, String title, String channelId) {
		setActionBarTitle(title);
		Bundle args = new Bundle();
		args.putInt("type", 25);
		args.putString("bonus_data", channelId);
		// The results are hidden while the channel page covers the container; goBack shows them
		// again once that page is popped.
		resultsLayout.setVisibility(View.INVISIBLE);
		showFragmentHiding("TAG_FRAGMENT_CHANNEL_PLAYLISTS", R.id.container, FragmentYoutubePlaylist.class.getName(), 0, args);
	}

	public void showPlaylistVideos(String title, String playlistId) {
		CategoryModel category = new CategoryModel();
		category.setName(title);
		category.setPlaylistId(playlistId);
		playlistManager.setCurrentCategory(category);
		// Cleared before leaving for DetailTracksActivity, as goBack does before finish.
		keepPlayingOnPause = false;
		Intent intent = new Intent(this, DetailTracksActivity.class);
		intent.putExtra("type", 16);
		startActivity(intent);
	}

	private void goBack() {
		// When popFragment removes a stacked page (the channel's playlists), the results
		// underneath come back into view.
		if (popFragment(null)) {
			resultsLayout.setVisibility(View.VISIBLE);
		} else if (resultsLayout.getVisibility() == View.VISIBLE) {
			resultsLayout.setVisibility(View.INVISIBLE);
			setActionBarTitleById(R.string.title_search_music);
			getSupportFragmentManager().beginTransaction().show(searchHome).commit();
		} else {
			keepPlayingOnPause = false;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An expanded search view is collapsed first; Back is always consumed here, so the
			// activity closes only through goBack.
			if (searchView != null && !searchView.isIconified()) {
				closeSearch();
			} else {
				goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			goBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
