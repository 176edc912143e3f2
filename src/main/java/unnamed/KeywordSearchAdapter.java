/*
 * Lists search keywords (KeywordModel), and each row offers two actions: tapping the row calls
 * onKeywordClick, and tapping the close icon calls onKeywordRemove, both on one
 * OnKeywordActionListener. The adapter never changes its own list, so removing the entry and
 * refreshing the view are left to the listener. The two constructors differ only in whether a
 * header view is handed to the base adapter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.model.KeywordModel;
import com.zalrivo.youtube.mp3.music.player.view.MaterialDesignIconView;

import java.util.ArrayList;

public class KeywordSearchAdapter extends BaseRecyclerAdapter {

    public static final String TAG = KeywordSearchAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * Read inside each click handler when the tap happens, so it can be set or replaced at any
     * time after binding; null means taps do nothing.
     */
    private OnKeywordActionListener keywordActionListener;
    private Typeface typeface;

    public KeywordSearchAdapter(Context context, ArrayList<? extends Object> list, View headerView, Typeface typeface) {
        super(context, list, headerView);
        this.inflater = LayoutInflater.from(context);
        this.typeface = typeface;
    }

    public KeywordSearchAdapter(Context context, ArrayList<? extends Object> list, Typeface typeface) {
        super(context, list);
        this.inflater = LayoutInflater.from(context);
        this.typeface = typeface;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The instanceof guard leaves alone any holder this adapter did not create, so only
        // keyword rows are filled.
        if (viewHolder instanceof KeywordViewHolder) {
            final KeywordViewHolder keywordViewHolder = (KeywordViewHolder) viewHolder;
            // Entries must be KeywordModel; the position is used as the list index unchanged.
            final KeywordModel keyword = (KeywordModel) list.get(position);
            keywordViewHolder.keywordName.setText(keyword.getKeyword());
            keywordViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keywordActionListener != null) {
                        keywordActionListener.onKeywordClick(keyword);
                    }
                }
            });
            // The close icon has its own click listener, so a tap on it is handled by the icon and
            // reports a removal rather than a row click.
            keywordViewHolder.closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keywordActionListener != null) {
                        keywordActionListener.onKeywordRemove(keyword);
                    }
                }
            });
        }
    }

    public void setOnKeywordActionListener(OnKeywordActionListener keywordActionListener) {
        this.keywordActionListener = keywordActionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every viewType.
        View v = inflater.inflate(R.layout.item_keyword_search, parent, false);
        return new KeywordViewHolder(v);
    }

    public interface OnKeywordActionListener {
        void onKeywordClick(KeywordModel keyword);
        void onKeywordRemove(KeywordModel keyword);
    }

    /**
     * Looks up the row views once and applies the typeface to the keyword text at creation time.
     */
    private class KeywordViewHolder extends RecyclerView.ViewHolder {
        public TextView keywordName;
        public MaterialDesignIconView closeIcon;
        public RelativeLayout root;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            keywordName = (TextView) itemView.findViewById(R.id.tv_keyword_name);
            keywordName.setTypeface(typeface);
            closeIcon = (MaterialDesignIconView) itemView.findViewById(R.id.icon_close);
            root = (RelativeLayout) itemView.findViewById(R.id.layout_root);
        }
    }

}
