/*
 * A header shifts every adapter position by one. getItemCount adds a row, getItemViewType reports
 * -1 for position 0, onCreateViewHolder wraps the header view itself, and onBindViewHolder passes
 * position − 1 on. Subclasses create and bind only their own rows and must not use view type -1.
 * createAdViewHolder builds the ad row for subclasses that mix ads into the list.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.zalrivo.youtube.mp3.music.player.R;

import java.util.ArrayList;

/**
 * Base of the list adapters: the list (kept by reference), the context and an optional header
 * view at position 0 (type -1). Subclasses get list indexes, never the header.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected ArrayList<? extends Object> list;
    /**
     * Fixed at construction: true exactly when a header view was given.
     */
    protected boolean hasHeader;
    private View headerView;

    public BaseRecyclerAdapter(Context context, ArrayList<? extends Object> list) {
        this(context, list, null);
    }

    public BaseRecyclerAdapter(Context context, ArrayList<? extends Object> list, View headerView) {
        this.context = context;
        this.list = list;
        this.headerView = headerView;
        this.hasHeader = headerView != null;
    }

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemViewType(int position) {
        return hasHeader && position == 0 ? -1 : 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; for example, 10 items plus a header give 11 rows.
        return (list == null ? 0 : list.size()) + (hasHeader ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            // A header reused by a new adapter may still sit in the old list.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            // Replaces any layout params left from an old parent so the header spans the list's
            // width.
            headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(headerView) {
            };
            // Not recyclable, because there is only one header view and it cannot be bound into
            // another holder.
            holder.setIsRecyclable(false);
            return holder;
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    /** An ad slot row (type 1), as PlaylistAdapter draws them. */
    protected RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_native_ads, parent, false);
        NativeExpressAdView adView = (NativeExpressAdView) inflater.inflate(R.layout.item_native, null);
        ((RelativeLayout) v.findViewById(R.id.layout_ad_root)).addView(adView);
        // The ad is requested as soon as the holder is created, not each time it is bound.
        adView.loadAd(new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build());
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != -1) {
            // With a header, adapter position 3 binds list index 2.
            onBindItemViewHolder(holder, hasHeader ? position - 1 : position);
        }
    }
}
