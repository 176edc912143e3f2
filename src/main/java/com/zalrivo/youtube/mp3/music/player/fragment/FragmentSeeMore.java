/*
 * Lists the child categories of the playlist manager's current category. Tapping one opens it
 * through MainActivity.openCategory. loadData starts only when a current category exists. Its
 * background task calls CategoryRepository.loadCategoryImage for each child whose video count is
 * 0, as long as the device is online, and then passes the child list to showCategories on the UI
 * thread. showCategories checks the network again and shows the lost-internet text, the list, or a
 * server-error text for a null or empty list.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.os.Bundle;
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

import java.util.ArrayList;

import unnamed.AppComponent;
import unnamed.CategoryListAdapter;
import unnamed.CategoryRepository;
import unnamed.NetworkUtils;
import unnamed.ThreadManager;

public class FragmentSeeMore extends DBFragment implements AppComponent {

    public static final String TAG = FragmentSeeMore.class.getSimpleName();
    private MainActivity activity;
    private RecyclerView recyclerView;
    private TextView tvNoResult;
    private CircularProgressBar progressBar;
    private CategoryModel category;
    private CategoryListAdapter adapter;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();
        recyclerView = rootView.findViewById(R.id.list_datas);
        tvNoResult = rootView.findViewById(R.id.tv_no_result);
        progressBar = rootView.findViewById(R.id.progressBar1);
        activity.setupRecyclerView(recyclerView, null);
        // Read once here. loadData's background task uses category without a null check, so
        // loading is started only when it is non-null.
        category = activity.playlistManager.getCurrentCategory();
        if (category != null) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        if (activity != null && !isLoadingData()) {
            // The flag is cleared only on the offline path of showCategories. After the list or
            // the server-error text has been shown, the flag stays set and later loadData calls do
            // nothing.
            setLoadingData(true);
            progressBar.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<CategoryModel> listCategories = category.getListChilds();
                    if (listCategories != null && listCategories.size() > 0) {
                        for (CategoryModel categoryModel : listCategories) {
                            // The network is checked for each child, so going offline midway stops
                            // any further image loads.
                            if (categoryModel.getNumberVideo() == 0 && NetworkUtils.isOnline(activity)) {
                                CategoryRepository.loadCategoryImage(categoryModel, true);
                            }
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCategories(listCategories);
                        }
                    });
                }
            });
        }
    }

    public void showCategories(final ArrayList<CategoryModel> listCategories) {
        progressBar.setVisibility(View.GONE);
        // Being offline takes priority even when the children loaded; for example, a connection
        // lost during the task shows the lost-internet text.
        boolean isConnectedInternet = NetworkUtils.isOnline(activity);
        if (!isConnectedInternet) {
            setLoadingData(false);
            tvNoResult.setVisibility(View.VISIBLE);
            tvNoResult.setText(R.string.info_lose_internet);
        } else {
            if (listCategories != null && listCategories.size() > 0) {
                // A new adapter is set on each successful load; a tapped child is opened as a
                // category of its own.
                adapter = new CategoryListAdapter(activity, listCategories, activity.regularTypeface);
                recyclerView.setAdapter(adapter);
                adapter.setOnCategoryClickListener(new CategoryListAdapter.OnCategoryClickListener() {
                    @Override
                    public void onClick(CategoryModel category) {
                        activity.openCategory(category);
                    }
                });
            } else {
                tvNoResult.setVisibility(View.VISIBLE);
                tvNoResult.setText(R.string.info_server_error);
            }
        }

    }

}
