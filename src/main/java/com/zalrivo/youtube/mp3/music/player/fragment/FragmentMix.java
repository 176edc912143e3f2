/*
 * Shows country categories as a two-column grid with dividers. loadData runs on a background
 * executor and reads the playlist manager's cached country categories. It loads them only when the
 * cache is null and the device is online. It then flattens each parent followed by all of its
 * children and posts the result to the UI thread. showCategories builds a MixAdapter with a
 * computed cell width, or shows an offline or server-error message, and setUserVisible retries
 * while no adapter exists.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.MainActivity;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;
import com.zalrivo.youtube.mp3.music.player.view.CircularProgressBar;
import com.zalrivo.youtube.mp3.music.player.view.DividerItemDecoration;

import java.util.ArrayList;

import unnamed.AppComponent;
import unnamed.MixAdapter;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.ThreadManager;

public class FragmentMix extends DBFragment implements AppComponent {
	public static final String logTag = FragmentMix.class.getSimpleName();
	private MainActivity activity;
	private RecyclerView recyclerView;
	private TextView noResultText;
	private CircularProgressBar progressBar;

	/**
	 * Assigned only in showCategories; while it is null, setUserVisible keeps retrying the load.
	 */
	private MixAdapter categoryGridAdapter;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_grid_data, container,
				false);
	}

	@Override
	public void initViews() {
		activity = (MainActivity) getActivity();
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list_datas);
		noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
		progressBar = (CircularProgressBar) rootView
				.findViewById(R.id.progressBar1);

		// init rcv
		initRecyclerView();
		if (shouldLoadOnInit()) {
			loadData();
		}
	}

	private void initRecyclerView() {
		recyclerView.setHasFixedSize(false);
		// No span lookup is set, so every entry, parent or child, takes one of the two columns.
		final GridLayoutManager manager = new GridLayoutManager(activity, 2);
		recyclerView.setLayoutManager(manager);
		// A divider drawable is drawn between rows of the vertical list.
		DividerItemDecoration itemDecor = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, activity.getResources().getDrawable(R.drawable.alpha_divider_verti));
		recyclerView.addItemDecoration(itemDecor);

	}

	@Override
	public void loadData() {
		// The flag is set before the background work, so overlapping calls do nothing until
		// showCategories clears it on a lost connection. The loading flag stays set until the
		// results are shown.
		if (activity != null && !isLoadedData()) {
			setLoadedData(true);
			setLoadingData(true);
			progressBar.setVisibility(View.VISIBLE);
			noResultText.setVisibility(View.GONE);
			ThreadManager.getInstance().getBackgroundExecutor()
					.execute(new Runnable() {
						@Override
						public void run() {
							// Only a null cache triggers the load; an empty non-null list leads to
							// the server-error message.
							ArrayList<CategoryModel> mListCategories = activity.playlistManager.getCountryCategories();
							if (mListCategories == null && NetworkUtils.isOnline(activity)) {
								activity.playlistManager.loadCountryCategories(activity);
								mListCategories = activity.playlistManager.getCountryCategories();
							}

							int size = mListCategories == null ? 0 : mListCategories
									.size();
							ArrayList<CategoryModel> mListDisplay = null;
							if (size > 0) {
								mListDisplay = new ArrayList<CategoryModel>();
								for (CategoryModel category : mListCategories) {
									mListDisplay.add(category);
									ArrayList<CategoryModel> mListChilds = category
											.getListChilds();
									if (mListChilds != null
											&& mListChilds.size() > 0) {
										// All children are added, with no cap: a parent with 6
										// children adds 7 cells.
										mListDisplay
												.addAll(mListChilds);
									}
								}
							}
							Logger.debug(logTag, "=======>mListDisplay="
									+ (mListDisplay == null ? 0 : mListDisplay
											.size()));
							final ArrayList<CategoryModel> mListFinal = mListDisplay;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Cleared on the UI thread before showing, so setUserVisible
									// can start a retry afterwards.
									setLoadingData(false);
									showCategories(mListFinal);
								}
							});
						}
					});
		}
	}

	public void showCategories(ArrayList<CategoryModel> listCategory) {
		progressBar.setVisibility(View.GONE);
		// Connectivity is checked at display time. If the device went offline, fetched data is
		// dropped and the loaded flag is cleared so a later call fetches again.
		if (!NetworkUtils.isOnline(activity)) {
			// loss internet
			setLoadedData(false);
			noResultText.setVisibility(View.VISIBLE);
			noResultText.setText(R.string.info_lose_internet);

		} else {
			if (listCategory != null && listCategory.size() > 0) {
				// Cell width is the screen width minus three dialog margins, halved: 1080 px with
				// 16 px margins gives (1080 - 48) / 2 = 516.
				final int widthItem = (activity.getScreenWidth() - activity
						.getResources().getDimensionPixelOffset(
								R.dimen.dialog_margin) * 3) / 2;
				categoryGridAdapter = new MixAdapter(activity,
						listCategory, activity.boldTypeface, widthItem);
				recyclerView.setAdapter(categoryGridAdapter);
				categoryGridAdapter.setOnMixClickListener(new MixAdapter.OnMixClickListener() {

					@Override
					public void onClick(CategoryModel category) {
						activity.openCategory(category);
					}
				});
			} else {
				// server no data
				noResultText.setVisibility(View.VISIBLE);
				// The loaded flag stays set, so only setUserVisible retries after an empty result.
				noResultText.setText(R.string.info_server_error);
			}
		}
	}

	@Override
	public void setUserVisible(boolean isVisibleToUser) {
		super.setUserVisible(isVisibleToUser);
		// Reloads when the tab becomes visible with no adapter yet and no load running. The flag is
		// cleared first because loadData skips when it is set.
		if (isVisibleToUser && activity != null
				&& categoryGridAdapter == null && !isLoadingData()) {
			// Cleared first because loadData skips when the loaded flag is set.
			setLoadedData(false);
			loadData();
		}
	}
}
