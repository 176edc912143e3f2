/*
 * Gives screen fragments one fixed setup order and a set of hooks. onCreateView stores the
 * inflated root, then calls readArguments and initViews, so both can use rootView and initViews
 * can use what readArguments read. The loaded and loading flags are only stored here, for
 * subclasses to guard loadData, and onRemovedFromStack undoes the hiding done when a fragment was
 * pushed over another.
 */
package com.zalrivo.youtube.mp3.music.player.abtractclass.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrivo.youtube.mp3.music.player.DBFragmentActivity;

import java.util.ArrayList;

/**
 * Base of every screen fragment: inflates through onInflateLayout, keeps the root view, reads the
 * arguments and sets the views up. The other hooks are no-ops that the fragments override.
 */
public abstract class DBFragment extends Fragment {

    protected View rootView;
    protected ArrayList<Fragment> listFragments;
    private boolean firstTab;
    /**
     * Only set and read through the accessors; each subclass decides when to set or clear them.
     */
    private boolean loadedData;
    private boolean loadingData;

    public abstract View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before the two hooks run, since initViews looks its views up in it.
        rootView = onInflateLayout(inflater, container, savedInstanceState);
        readArguments();
        initViews();
        return rootView;
    }

    public void readArguments() {
    }

    public void initListFragments() {
        listFragments = new ArrayList<Fragment>();
    }

    public void setFirstTab(boolean firstTab) {
        this.firstTab = firstTab;
    }

    /**
     * Only a fragment marked as the first tab loads during initViews; the others wait for
     * onTabSelected.
     */
    public boolean shouldLoadOnInit() {
        return firstTab;
    }

    public boolean isLoadedData() {
        return loadedData;
    }

    public void setLoadedData(boolean loadedData) {
        this.loadedData = loadedData;
    }

    public boolean isLoadingData() {
        return loadingData;
    }

    public void setLoadingData(boolean loadingData) {
        this.loadingData = loadingData;
    }

    public void loadData() {
    }

    public void onDataLoaded(ArrayList<?> list) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards the pager's visibility hint to the overridable setUserVisible hook.
        setUserVisible(isVisibleToUser);
    }

    public void setUserVisible(boolean visible) {
    }

    public void onTabSelected() {
        loadData();
    }

    public void onNetworkChanged(boolean isOnline) {
        // Only coming back online triggers a load; going offline does nothing here.
        if (isOnline) {
            loadData();
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * The activity has already taken this fragment off its stack: remove it and show again the
     * fragment that showFragmentWithTag hid for it.
     */
    public void onRemovedFromStack(DBFragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(this);
        Bundle args = getArguments();
        if (args != null) {
            // An id of 0 means none was stored, so the lookup is skipped; the id and the tag are
            // checked separately, so both hidden fragments can be shown.
            Fragment hidden = args.getInt("id_fragment", 0) != 0 ? fm.findFragmentById(args.getInt("id_fragment")) : null;
            if (hidden != null) {
                transaction.show(hidden);
            }
            String name = args.getString("name_fragment");
            // A null or empty name skips the tag lookup.
            hidden = TextUtils.isEmpty(name) ? null : fm.findFragmentByTag(name);
            if (hidden != null) {
                transaction.show(hidden);
            }
        }
        // Removal and re-showing commit in one transaction, so they apply together.
        transaction.commit();
    }

    public void notifyDataChanged() {
    }

    public void updateFavorite(String id, boolean isFavorite) {
    }

    public void onPauseFragment() {
    }

    public void attachContext(Context context) {
    }
}
