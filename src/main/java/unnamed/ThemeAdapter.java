/*
 * Shows background themes (ThemeModel) in a grid with a preview image for each, marks the theme
 * whose URL matches the background stored through PreferencesHelper with a check icon, and reports
 * taps through OnThemeClickListener. An optional fixed row height, given at construction, is
 * applied to each holder's root when the holder is created.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.model.ThemeModel;
import com.zalrivo.youtube.mp3.music.player.view.MaterialDesignIconView;

import java.util.ArrayList;

public class ThemeAdapter extends BaseRecyclerAdapter {

    public static final String TAG = ThemeAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * Used as a LayoutParams height in pixels when greater than zero; zero or a negative value
     * keeps the height from the layout.
     */
    private int itemHeight;
    private OnThemeClickListener themeClickListener;

    public ThemeAdapter(Context context, ArrayList<? extends Object> list, int itemHeight) {
        super(context, list);
        inflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ThemeViewHolder) {
            ThemeViewHolder themeHolder = (ThemeViewHolder) viewHolder;
            final ThemeModel theme = (ThemeModel) list.get(position);
            // The same URL drives both the preview load and the selected-check comparison below.
            String url = theme.getUrl();

            // An empty URL shows the grey rectangle without starting a load.
            if (!StringUtils.isEmpty(url)) {
                ImageLoader.load(context, themeHolder.image, url, R.drawable.grey_rect);
            } else {
                themeHolder.image.setImageResource(R.drawable.grey_rect);
            }

            // Marks the theme whose background is currently in use
            boolean isSelected = url != null && PreferencesHelper.getBackground(context).equalsIgnoreCase(url);
            // Visibility is set both ways on every bind, so a recycled row never keeps a stale
            // check mark; GONE also removes the icon's space.
            themeHolder.checkIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            // The listener is looked up at tap time, so a null listener makes taps do nothing.
            themeHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (themeClickListener != null) {
                        themeClickListener.onClick(theme);
                    }
                }
            });
        }
    }

    public void setOnThemeClickListener(OnThemeClickListener themeClickListener) {
        this.themeClickListener = themeClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every viewType inflates the same grid layout.
        View view = inflater.inflate(R.layout.item_grid_bg, parent, false);
        return new ThemeViewHolder(view);
    }

    public interface OnThemeClickListener {
        void onClick(ThemeModel theme);
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public MaterialDesignIconView checkIcon;
        public RelativeLayout root;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_bg);
            checkIcon = (MaterialDesignIconView) itemView.findViewById(R.id.icon_check);
            root = (RelativeLayout) itemView.findViewById(R.id.layout_root);
            // For example, an itemHeight of 300 fixes the root at 300 pixels, while 0 leaves the
            // layout's own height unchanged.
            if (itemHeight > 0) {
                RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
                rootParams.height = itemHeight;
                root.setLayoutParams(rootParams);
            }
        }
    }

}
