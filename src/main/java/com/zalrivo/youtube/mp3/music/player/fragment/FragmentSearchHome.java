/*
 * Builds the search home page: the saved search history as a list, with a header of trending
 * keyword chips above it when suggestions exist. A background task fetches the top keywords only
 * when online and reads the history, loading it from storage first if the manager has none. Both
 * go to showData on the UI thread, but only if the view still exists. showData picks the history
 * adapter with or without the header, sends taps to SearchActivity.startSearch and sets the
 * history title's visibility. Removing a keyword only redraws the list.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.SearchActivity;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.zalrivo.youtube.mp3.music.player.model.KeywordModel;
import com.zalrivo.youtube.mp3.music.player.view.CircularProgressBar;

import java.util.ArrayList;

import unnamed.AppComponent;
import unnamed.Callback;
import unnamed.CategoryRepository;
import unnamed.KeywordSearchAdapter;
import unnamed.NetworkUtils;
import unnamed.SearchChipAdapter;
import unnamed.ThreadManager;

public class FragmentSearchHome extends DBFragment implements AppComponent {

    public static final String TAG = FragmentSearchHome.class.getSimpleName();
    private SearchActivity activity;
    private RecyclerView recyclerView;
    private TextView tvNoResult;

    private View headerView;
    private RecyclerView listChips;
    private SearchChipAdapter chipsAdapter;
    private KeywordSearchAdapter keywordAdapter;
    private ArrayList<KeywordModel> keywords;
    private ArrayList<String> suggestions;
    private CircularProgressBar progressBar;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void initViews() {
        // The host must be a SearchActivity; startSearch, playlistManager and the typeface come
        // from it.
        activity = (SearchActivity) getActivity();
        recyclerView = rootView.findViewById(R.id.list_datas);
        tvNoResult = rootView.findViewById(R.id.tv_no_result);
        progressBar = rootView.findViewById(R.id.progressBar1);
        activity.setupRecyclerView(recyclerView, null);
        initHeaderView();
        // Loads on every view creation, with no shouldLoadOnInit check.
        loadData();
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.item_header_search, null);
        ((TextView) headerView.findViewById(R.id.tv_trending)).setTypeface(activity.regularTypeface);
        // tvHistory and dividerHistory are declared further down, beside updateHistoryVisibility,
        // their only other user.
        tvHistory = headerView.findViewById(R.id.tv_history);
        tvHistory.setTypeface(activity.regularTypeface);
        dividerHistory = headerView.findViewById(R.id.divider_history);
        listChips = headerView.findViewById(R.id.list_chips);
        setupChips();
    }

    @Override
    public void loadData() {
        // super.loadData is not called here. The flag blocks a second fetch while one runs, and it
        // is cleared on the UI thread before the view check, so it resets even if the page is
        // gone.
        if (activity != null && !isLoadingData()) {
            setLoadingData(true);
            progressBar.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // When offline, the network fetch is skipped and suggestions are null, which
                    // leaves the chips header out.
                    final ArrayList<String> suggestions = NetworkUtils.isOnline(activity) ? CategoryRepository.getTopKeywords() : null;
                    ArrayList<KeywordModel> listHistories = activity.playlistManager.getKeywords();
                    if (listHistories == null) {
                        // search history not read yet
                        activity.playlistManager.loadTrackList(11);
                        // Can still be null, in which case showData builds no history adapter.
                        listHistories = activity.playlistManager.getKeywords();
                    }
                    final ArrayList<KeywordModel> keywords = listHistories;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingData(false);
                            // The page may have been left while the fetch ran; its views are gone then.
                            if (getView() != null) {
                                showData(keywords, suggestions);
                            }
                        }
                    });
                }
            });
        }

    }

    public void showData(ArrayList<KeywordModel> keywords, ArrayList<String> suggestions) {
        progressBar.setVisibility(View.GONE);
        this.keywords = keywords;
        this.suggestions = suggestions;
        // True only for a non-null, non-empty list. It decides both whether headerView is placed
        // into the history adapter and whether the chips are set up.
        boolean isShowSuggests = suggestions != null && suggestions.size() > 0;
        // A null history sets no new adapter, so the list keeps whatever it had.
        if (this.keywords != null) {
            if (isShowSuggests) {
                keywordAdapter = new KeywordSearchAdapter(activity, keywords, headerView, activity.regularTypeface);
            } else {
                keywordAdapter = new KeywordSearchAdapter(activity, keywords, activity.regularTypeface);
            }
            recyclerView.setAdapter(keywordAdapter);
            keywordAdapter.setOnKeywordActionListener(new KeywordSearchAdapter.OnKeywordActionListener() {
                @Override
                public void onKeywordClick(KeywordModel keyword) {
                    // History taps pass false to startSearch; chip taps pass true.
                    activity.startSearch(keyword.getKeyword(), false);
                }

                @Override
                public void onKeywordRemove(KeywordModel keyword) {
                        // The callback's thread is not assumed, so the refresh is posted to the UI
                        // thread. notifyDataChanged only redraws; it does not fetch again.
                        activity.playlistManager.removeKeyword(keyword, new Callback() {
                            @Override
                            public void onDone() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataChanged();
                                    }
                                });
                            }
                        });
                }
            });
        }
        // The second test always holds when the first does, so tvNoResult shows exactly when there
        // are no suggestions, even if history exists.
        if (!isShowSuggests && (suggestions == null || suggestions.size() == 0)) {
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            if (isShowSuggests) {
                // The chips adapter is rebuilt on each load that returns suggestions.
                chipsAdapter = new SearchChipAdapter(activity, suggestions, activity.regularTypeface);
                listChips.setAdapter(chipsAdapter);
                chipsAdapter.setOnChipClickListener(new SearchChipAdapter.OnChipClickListener() {
                    @Override
                    public void onChipClick(String chip) {
                        activity.startSearch(chip, true);
                    }
                });
            }
        }
        updateHistoryVisibility();
    }

    private TextView tvHistory;
    private View dividerHistory;

    private void updateHistoryVisibility() {
        if (tvHistory != null) {
            // The title and divider show only when the history has at least one entry.
            boolean showHistory = keywords != null && keywords.size() > 0;
            tvHistory.setVisibility(showHistory ? View.VISIBLE : View.GONE);
            dividerHistory.setVisibility(showHistory ? View.VISIBLE : View.GONE);
        }
    }

    private void setupChips() {
        // Rows are top-aligned, every chip gets left gravity, and a row holds at most 6 chips.
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(activity)
                .setChildGravity(Gravity.TOP)
                .setScrollingEnabled(true)
                .setMaxViewsInRow(6)
                .setGravityResolver(new IChildGravityResolver() {
                    @Override
                    public int getItemGravity(int position) {
                        return Gravity.LEFT;
                    }
                })
                .setOrientation(1)
                .setRowStrategy(2)
                .withLastRow(true)
                .build();
        listChips.setLayoutManager(chipsLayoutManager);
        // dialog_margin is used as both the horizontal and the vertical gap between chips.
        int spacingInPixels = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(spacingInPixels, spacingInPixels);
        listChips.addItemDecoration(itemDecoration);
    }

    @Override
    public void notifyDataChanged() {
        if (keywordAdapter != null) {
            keywordAdapter.notifyDataSetChanged();
        }
        // Rechecks the history visibility as well, so the title and divider hide once the last
        // keyword is removed.
        updateHistoryVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the suggestions are cleared; the keywords list, which came from the playlist
        // manager, is left as it is.
        if (suggestions != null) {
            suggestions.clear();
            suggestions = null;
        }
    }

}
