/*
 * Page loading is gated by three flags: allowAddPage must be true, and startAddingPage and
 * refreshing must be false, before checkLoadNextPage calls the listener. Reaching the bottom on a
 * downward scroll runs the same check. Once a request starts, no further page is asked for until
 * setStartAddingPage(false) or resetPaging clears the flag.
 */
package com.zalrivo.youtube.mp3.music.player.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that asks its listener for the next page when it is scrolled to its end, or
 * when checkLoadNextPage is called, while paging is allowed and no page is being added.
 */
public class DBRecyclerView extends RecyclerView {

    private OnDBListViewListener listener;
    private boolean allowAddPage;
    /**
     * Set to true as a request starts, so repeated scroll events at the bottom fire only one
     * onLoadNextPage.
     */
    private boolean startAddingPage;
    private boolean refreshing;

    public DBRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDBListViewListener(OnDBListViewListener listener) {
        this.listener = listener;
    }

    /**
     * While the first page is loading no next page is asked for; setAllowAddPage ends it.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setAllowAddPage(boolean allowAddPage) {
        this.allowAddPage = allowAddPage;
        this.refreshing = false;
    }

    public void setStartAddingPage(boolean startAddingPage) {
        this.startAddingPage = startAddingPage;
    }

    public void resetPaging(boolean hideFooter) {
        allowAddPage = false;
        startAddingPage = false;
        if (hideFooter && listener != null) {
            listener.hideLoadingFooter();
        }
    }

    public void checkLoadNextPage() {
        // isLoading lets the listener veto as well; its default never does.
        if (listener != null && allowAddPage && !startAddingPage && !refreshing && !listener.isLoading()) {
            startAddingPage = true;
            listener.showLoadingFooter();
            listener.onLoadNextPage();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // dy > 0 keeps this to downward scrolls, and canScrollVertically(1) is false once the last
        // row is fully shown.
        if (dy > 0 && !canScrollVertically(1)) {
            checkLoadNextPage();
        }
    }

    public interface OnDBListViewListener {
        void onLoadNextPage();

        void showLoadingFooter();

        void hideLoadingFooter();

        default boolean isLoading() {
            return false;
        }

        default void onRefresh() {
        }
    }
}
