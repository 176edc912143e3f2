/*
 * Fetches a list of background themes over the network, shows them in a two-column grid, and
 * applies the one the user taps as the app background. The host's data-loading hook calls loadData
 * after initViews, and loadData starts the first fetch once. The refresh button retries the fetch.
 * The download and parse run on a background executor, and the result returns to the UI thread
 * through showThemes. The destroyed flag, set in onDestroy, stops a late result from touching
 * views after the fragment is gone.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.MainActivity;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.zalrivo.youtube.mp3.music.player.model.ThemeModel;
import com.zalrivo.youtube.mp3.music.player.view.CircularProgressBar;
import com.zalrivo.youtube.mp3.music.player.view.DividerItemDecoration;

import java.util.ArrayList;

import unnamed.AppComponent;
import unnamed.HttpUtils;
import unnamed.JsonParser;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.PreferencesHelper;
import unnamed.ThemeAdapter;
import unnamed.ThreadManager;

public class FragmentThemes extends DBFragment implements View.OnClickListener, AppComponent {
    public static final String TAG = FragmentThemes.class.getSimpleName();

    private MainActivity activity;
    private RecyclerView gridView;
    private ThemeAdapter themeAdapter;
    private LinearLayout resultLayout;
    private TextView noResultText;
    private Button refreshButton;
    private CircularProgressBar progressBar;
    /**
     * Width in pixels handed to ThemeAdapter for each grid cell, computed once in initViews from
     * the screen width.
     */
    private int columnWidth;
    /**
     * Set in onDestroy; a background fetch that finishes later checks it before changing any view.
     */
    private boolean destroyed;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_themes, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();
        noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(activity.regularTypeface);

        resultLayout = (LinearLayout) rootView.findViewById(R.id.layout_result);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);

        refreshButton = (Button) rootView.findViewById(R.id.btn_refresh);
        refreshButton.setTypeface(activity.regularTypeface);
        refreshButton.setOnClickListener(this);

        int padding = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
        // Subtracts three paddings from the screen width (two outer edges plus the gap between
        // columns) and halves the rest, e.g. a 1080 px screen with 24 px padding gives (1080 - 72)
        // / 2 = 504 px per column.
        columnWidth = (int) ((activity.getScreenWidth() - (2 * padding + padding)) / 2.0f);

        gridView = (RecyclerView) rootView.findViewById(R.id.grid_datas);
        setupGrid();
    }

    private void setupGrid() {
        gridView.setHasFixedSize(false);
        // Two columns, matching the halving used for columnWidth.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        gridView.setLayoutManager(layoutManager);
        DividerItemDecoration divider =
                new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, activity.getResources().getDrawable(R.drawable.alpha_divider_verti));
        gridView.addItemDecoration(divider);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The loaded flag is set before the fetch starts, so repeated loadData calls start only
        // one fetch; a failed or empty fetch can then be retried only through the refresh button.
        if (activity != null && !isLoadedData()) {
            setLoadedData(true);
            loadThemes(true);
        }
    }

    // checkLoadingView forces a reload even while the progress bar is showing
    private void loadThemes(boolean checkLoadingView) {
        // Offline: hide the spinner and show the message panel with the no-internet text instead
        // of fetching.
        if (!NetworkUtils.isOnline(activity)) {
            setLoading(false);
            resultLayout.setVisibility(View.VISIBLE);
            noResultText.setText(R.string.info_lose_internet);
            return;
        }
        // A refresh click passes false, so it is ignored while the spinner is visible; this keeps
        // two fetches from running at once.
        if (progressBar.getVisibility() == View.VISIBLE && !checkLoadingView) {
            //loading currently
            return;
        }
        setLoading(true);
        // Resets the message text so that an empty result later shows "no data" rather than a
        // stale no-internet message.
        noResultText.setText(R.string.title_no_datas);
        resultLayout.setVisibility(View.GONE);

        ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Blocking network read and JSON parse on the background thread; listData can come
                // back null, which the log counts as 0 and showThemes treats like an empty list.
                final ArrayList<ThemeModel> listData = JsonParser
                        .parseThemes(HttpUtils.openStream("https://res.cloudinary.com/YOUR_CLOUD_NAME/raw/upload/v1539368728/json/bg-themes.json"));

                Logger.logInfo(TAG, "=========>mListDatas=" + (listData != null ? listData.size() : 0));

                // Views may only be touched on the main thread, so the result is handed back
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showThemes(listData);
                    }
                });
            }
        });
    }

    private void showThemes(ArrayList<ThemeModel> list) {
        if (!destroyed) {
            progressBar.setVisibility(View.GONE);
            // A null or empty list leaves the grid hidden (setLoading already hid it) and shows
            // the message panel with its "no data" text.
            if (list != null && list.size() > 0) {
                resultLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                themeAdapter = new ThemeAdapter(activity, list, columnWidth);
                gridView.setAdapter(themeAdapter);
                themeAdapter.setOnThemeClickListener(new ThemeAdapter.OnThemeClickListener() {
                    @Override
                    public void onClick(ThemeModel model) {
                        // Stores the chosen theme URL, redraws the grid so the adapter can mark
                        // the new choice, then asks the activity to reload its background from the
                        // stored value.
                        PreferencesHelper.setBackground(activity, model.getUrl());
                        themeAdapter.notifyDataSetChanged();
                        activity.loadBackground();
                    }
                });
            } else {
                resultLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the spinner; while busy the grid is hidden, and showThemes shows it again on
     * success. The null check skips calls made before initViews.
     */
    public void setLoading(boolean isBusy) {
        if (progressBar != null) {
            progressBar.setVisibility(isBusy ? View.VISIBLE : View.GONE);
            if (isBusy) {
                gridView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_refresh:
                // Passes false so a click during a running fetch does nothing.
                loadThemes(false);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
