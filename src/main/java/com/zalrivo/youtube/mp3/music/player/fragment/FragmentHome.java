/*
 * Builds the home tab: a two-column grid of categories, with an optional paging header of top
 * tracks above it. loadData runs on a background executor and reads top tracks and top categories
 * from the playlist manager. It fetches either one only when its cache is missing and the device
 * is online. It then flattens each parent category with at most four of its children and hands
 * both lists to the UI thread. showCategories builds the adapter and passes headerView only when
 * tracks exist. showHeaderTracks fills that header's pager and dots and starts a fifteen-second
 * auto-scroll on the shared handler, while the base class's loaded and loading flags gate reloads
 * from loadData and setUserVisible.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.MainActivity;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;
import com.zalrivo.youtube.mp3.music.player.view.CircularProgressBar;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;
import com.ypyproductions.youtubeapi.youtube.model.YTTotalObject;

import java.util.ArrayList;

import unnamed.AppComponent;
import unnamed.CategoryAdapter;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.PagerFragmentAdapter;
import unnamed.ThreadManager;
import unnamed.YoutubeApi;

public class FragmentHome extends DBFragment implements AppComponent {
    public static final String logTag = FragmentHome.class.getSimpleName();
    private MainActivity activity;
    private RecyclerView recyclerView;
    private TextView noResultText;
    private CircularProgressBar progressBar;
    private CategoryAdapter categoryAdapter;

    /**
     * Inflated once in initHeader and given to the adapter as its header row; the pager, title,
     * dot layout and header layout fields below all live inside it.
     */
    private View headerView;
    private ViewPager headerPager;
    private TextView headerTitleText;
    private LinearLayout pageIndicatorLayout;
    private RelativeLayout headerLayout;

    private PagerFragmentAdapter headerPagerAdapter;
    /**
     * Created with the fragment, so auto-scroll runnables run on that thread's looper; it is
     * cleared before each restart of the scroll and in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_datas);
        noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
        // These views must be found before initHeader and loadData run, since both read activity
        // and the views set here.
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);

        //init recycler view
        initRecyclerView();

        //init header for list
        initHeader();
        // When this is false, the first load is left to setUserVisible below.
        if (shouldLoadOnInit()) {
            loadData();
        }
    }

    private void initHeader() {
        // Inflated with no parent so the adapter can attach it later as a list row.
        headerView = LayoutInflater.from(activity).inflate(R.layout.item_header_home, null);
        headerPager = (ViewPager) headerView.findViewById(R.id.view_pager);
        headerTitleText = (TextView) headerView.findViewById(R.id.tv_title);
        headerTitleText.setTypeface(activity.regularTypeface);
        pageIndicatorLayout = (LinearLayout) headerView.findViewById(R.id.layout_page);
        headerLayout = (RelativeLayout) headerView.findViewById(R.id.layout_header);
        // headerLayout gets RelativeLayout params from its parent in the header layout; its height
        // is a third of the screen, so a 1920 px tall screen gives 640 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        params.height = activity.getScreenHeight() / 3;
        headerLayout.setLayoutParams(params);
    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(false);
        // Two spans per row, so cells with span size 1 sit two abreast.
        final GridLayoutManager manager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // categoryAdapter is only assigned in showCategories, which also attaches it, so
                // this lookup runs only once an adapter exists. View types -1 and 1 fill both
                // spans, and any other type takes one.
                int type = categoryAdapter.getItemViewType(position);
                // header and parent rows take the full width
                switch (type) {
                    case -1:
                    case 1:
                        return 2;

                    default:
                        return 1;
                }
            }
        });
    }

    @Override
    public void loadData() {
        // The flag is set before the work starts, so a second call during the fetch does nothing.
        // showCategories clears it again when offline, so a later call retries. The loading flag
        // stays set until the results are shown.
        if (activity != null && !isLoadedData()) {
            setLoadedData(true);
            setLoadingData(true);
            progressBar.setVisibility(View.VISIBLE);
            noResultText.setVisibility(View.GONE);
            ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    // The cached list is reused; the network fetch happens only when it is null or
                    // empty and the device is online.
                    ArrayList<YTItemObject> mListTracks = activity.playlistManager.getListTopTracks();
                    if ((mListTracks == null || mListTracks.size() == 0) && NetworkUtils.isOnline(activity)) {
                        // Asks for 5 top videos for the activity's country code. A null or failed
                        // result leaves the cache unchanged, so the re-read below may still give
                        // null or empty.
                        YTTotalObject totalObject = YoutubeApi.getTopVideos("YOUR_YOUTUBE_API_KEY", activity.getCountryCode(), 5);
                        if (totalObject != null && totalObject.isResultOk()) {
                            ArrayList<YTItemObject> mListItems = totalObject.getListItemObjects();
                            activity.playlistManager.setListTopTracks(mListItems);
                            activity.playlistManager.setListHeaderTracks(mListItems);
                        }
                        mListTracks = activity.playlistManager.getListTopTracks();
                    }
                    // Categories are fetched only when the cache is null; an empty non-null list
                    // is kept as it is and yields no display list.
                    ArrayList<CategoryModel> mListCategories = activity.playlistManager.getTopCategories();
                    if (mListCategories == null && NetworkUtils.isOnline(activity)) {
                        activity.playlistManager.loadTopCategories(activity);
                        mListCategories = activity.playlistManager.getTopCategories();
                    }

                    int size = mListCategories == null ? 0 : mListCategories.size();
                    ArrayList<CategoryModel> mListDisplay = null;
                    if (size > 0) {
                        mListDisplay = new ArrayList<CategoryModel>();
                        for (CategoryModel category : mListCategories) {
                            mListDisplay.add(category);
                            ArrayList<CategoryModel> mListChilds = category.getListChilds();
                            if (mListChilds != null && mListChilds.size() > 0) {
                                // Each parent is followed by at most four of its children: a
                                // parent with 7 children adds 5 rows, and one with 2 children adds
                                // 3.
                                mListDisplay.addAll(mListChilds.subList(0, Math.min(4, mListChilds.size())));
                            }
                        }
                    }
                    Logger.debug(logTag, "=======>mListDisplay=" + (mListDisplay == null ? 0 : mListDisplay.size()));
                    // Final copies so the UI-thread runnable can capture them.
                    final ArrayList<CategoryModel> mListFinal = mListDisplay;
                    final ArrayList<YTItemObject> mListFinalTracks = mListTracks;
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Cleared on the UI thread before showing, so setUserVisible can start
                            // a retry once this pass is done.
                            setLoadingData(false);
                            // The adapter gets the header row only when at least one track exists.
                            showCategories(mListFinal, mListFinalTracks != null && mListFinalTracks.size() > 0);
                            showHeaderTracks(mListFinalTracks);
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs on the UI thread. Connectivity is checked again here, so results fetched while online
     * are still dropped if the connection is gone by now.
     */
    public void showCategories(ArrayList<CategoryModel> listCategory, boolean hasHeader) {
        progressBar.setVisibility(View.GONE);
        // Clearing the loaded flag lets the next loadData call, or the tab becoming visible, fetch
        // again.
        if (!NetworkUtils.isOnline(activity)) {
            // loss internet
            setLoadedData(false);
            noResultText.setVisibility(View.VISIBLE);
            noResultText.setText(R.string.info_lose_internet);

        } else {
            if (listCategory != null && listCategory.size() > 0) {
                if (hasHeader) {
                    // A new adapter is built on every successful show and replaces any earlier
                    // one.
                    categoryAdapter = new CategoryAdapter(activity, listCategory, headerView, activity.boldTypeface, activity.regularTypeface);
                } else {
                    categoryAdapter = new CategoryAdapter(activity, listCategory, activity.boldTypeface, activity.regularTypeface);
                }
                recyclerView.setAdapter(categoryAdapter);
                categoryAdapter.setOnCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {

                    @Override
                    public void onClick(CategoryModel category) {
                        Logger.debug(logTag, "======>isParent=" + category.isParent());
                        activity.openCategory(category);

                    }
                });
            } else {
                // server no data
                noResultText.setVisibility(View.VISIBLE);
                // The loaded flag stays set here, so only setUserVisible, which checks for a
                // missing adapter, triggers another load.
                noResultText.setText(R.string.info_server_error);
            }
        }
    }

    @Override
    public void setUserVisible(boolean visible) {
        super.setUserVisible(visible);
        // Reloads whenever the tab becomes visible with no adapter yet and no load running, which
        // covers earlier offline or empty results. The flag must be cleared first because loadData
        // skips when it is set.
        if (visible && activity != null && categoryAdapter == null && !isLoadingData()) {
            setLoadedData(false);
            loadData();
        }
    }

    /**
     * Runs on the UI thread with the tracks passed from loadData. Each track gets a
     * FragmentHeaderTrack page that receives only its position under "index". The track list
     * itself is stored in the playlist manager just before the pages are built.
     */
    private void showHeaderTracks(final ArrayList<YTItemObject> listTracks) {
        if (listTracks != null && listTracks.size() > 0) {
            // listFragments is created on first use.
            if (listFragments == null) {
                initListFragments();
            }
            // Shown again (after a reload), the header drops its old pages, dots and listener.
            listFragments.clear();
            pageIndicatorLayout.removeAllViews();
            headerPager.clearOnPageChangeListeners();
            headerLayout.setVisibility(View.VISIBLE);
            activity.playlistManager.setListHeaderTracks(listTracks);
            int size = listTracks.size();
            // Dot size and gap come from dimension resources, in pixels.
            int heightIndicator = activity.getResources().getDimensionPixelOffset(R.dimen.height_pager);
            int smallMargin = activity.getResources().getDimensionPixelOffset(R.dimen.small_margin);
            for (int i = 0; i < size; i++) {
                Bundle args = new Bundle();
                args.putInt("index", i);
                Fragment fragment = Fragment.instantiate(activity, FragmentHeaderTrack.class.getName(), args);
                listFragments.add(fragment);
                // Dots are drawn only for two or more pages. The first starts in the accent colour
                // and the rest start grey, and each dot after the first is offset by the small
                // margin.
                if (size > 1) {
                    View view = new View(activity);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(heightIndicator, heightIndicator);
                    view.setLayoutParams(param);
                    view.setBackgroundResource(i == 0 ? R.drawable.circle_accent_color : R.drawable.circle_grey);
                    param.leftMargin = i > 0 ? smallMargin : 0;
                    pageIndicatorLayout.addView(view);
                }
            }
            // A fresh adapter over the child fragment manager is set each time, since
            // listFragments was rebuilt above.
            headerPagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), listFragments);
            headerPager.setAdapter(headerPagerAdapter);

            headerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int pos) {
                    // Recolours every dot so only the selected one is accent. With a single page
                    // there are no dots and the loop does nothing, but the title still follows
                    // listTracks.
                    int childCount = pageIndicatorLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View view = pageIndicatorLayout.getChildAt(i);
                        view.setBackgroundResource(i == pos ? R.drawable.circle_accent_color : R.drawable.circle_grey);
                    }
                    headerTitleText.setText(listTracks.get(pos).getTitle());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The title starts on the first track to match page 0.
            headerTitleText.setText(listTracks.get(0).getTitle());
            // Keeps two pages on each side of the current one alive.
            headerPager.setOffscreenPageLimit(2);
            headerPager.setCurrentItem(0);
            // A header shown again replaces the earlier scroll chain instead of adding one.
            handler.removeCallbacksAndMessages(null);
            startAutoScroll();
        } else {
            // With no tracks the header is hidden; showCategories has also built the adapter
            // without the header row in that case.
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Schedules one advance 15000 ms ahead and reschedules itself from inside the runnable, so
     * pages cycle until the handler is cleared. Nothing is posted with fewer than two pages. With
     * 5 pages, page 4 gives next = 5, which is not below 5, so it wraps to 0.
     */
    private void startAutoScroll() {
        if (listFragments != null && listFragments.size() >= 2) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int next = headerPager.getCurrentItem() + 1;
                    if (next >= listFragments.size()) {
                        next = 0;
                    }
                    headerPager.setCurrentItem(next, true);
                    startAutoScroll();
                }
            }, 15000L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending advance so the chain stops and no longer touches headerPager after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
