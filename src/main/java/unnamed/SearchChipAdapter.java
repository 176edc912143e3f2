/*
 * Shows plain strings as tappable chips and reports the tapped string through OnChipClickListener.
 * Every list entry must be a String, and each chip is styled with the one typeface given at
 * construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.R;

import java.util.ArrayList;

public class SearchChipAdapter extends BaseRecyclerAdapter {

    public static final String TAG = SearchChipAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * Read when a chip is tapped, so it can be set after binding; null means taps are ignored.
     */
    private OnChipClickListener chipClickListener;
    private Typeface typeface;

    public SearchChipAdapter(Context context, ArrayList<? extends Object> list, Typeface typeface) {
        super(context, list);
        this.inflater = LayoutInflater.from(context);
        this.typeface = typeface;
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Only holders this adapter created are bound; any other holder is left as it is.
        if (viewHolder instanceof ChipViewHolder) {
            final ChipViewHolder chipViewHolder = (ChipViewHolder) viewHolder;
            // The position is used as the list index unchanged, and a non-String entry throws
            // ClassCastException here.
            final String text = (String) list.get(position);
            chipViewHolder.chipText.setText(text);
            // The listener is attached to the chip's text view rather than to itemView, and it
            // passes back the exact string that was bound.
            chipViewHolder.chipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chipClickListener != null) {
                        chipClickListener.onChipClick(text);
                    }
                }
            });
        }
    }

    public void setOnChipClickListener(OnChipClickListener chipClickListener) {
        this.chipClickListener = chipClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every viewType inflates the same chip layout.
        View v = inflater.inflate(R.layout.item_chip_search, parent, false);
        return new ChipViewHolder(v);
    }

    public interface OnChipClickListener {
        void onChipClick(String text);
    }

    /**
     * Looks up the chip text once and applies the typeface at creation, so binding only sets the
     * text.
     */
    private class ChipViewHolder extends RecyclerView.ViewHolder {
        public TextView chipText;

        public ChipViewHolder(View itemView) {
            super(itemView);
            chipText = (TextView) itemView.findViewById(R.id.tv_keyword);
            chipText.setTypeface(typeface);
        }
    }

}
