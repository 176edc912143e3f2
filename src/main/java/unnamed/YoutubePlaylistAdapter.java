/*
 * Shows playlists and channels in a RecyclerView on top of BaseRecyclerAdapter. getItemViewType
 * marks ad items as type 1, and onCreateItemViewHolder builds an ad holder for them and an
 * item_youtube_playlist row for everything else. onBindItemViewHolder fills thumbnail, title and
 * channel, then reports row taps to the OnItemClickListener. Unlike track rows, these show no
 * favourite or playing state, so nothing here changes stored data.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;
import com.zalrivo.youtube.mp3.music.player.R;

import java.util.ArrayList;

/**
 * Playlist and channel rows of a YouTube search: thumbnail, title and channel. Items flagged
 * isNativeAds render as ad slots.
 */
public class YoutubePlaylistAdapter extends BaseRecyclerAdapter {

    public static final String TAG = YoutubePlaylistAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * May stay null; the tap handler checks it at click time, so it can be set after binding.
     */
    private OnItemClickListener itemClickListener;
    private Typeface titleTypeface, infoTypeface;

    public YoutubePlaylistAdapter(Context context, ArrayList<YTItemObject> list, Typeface titleTypeface, Typeface infoTypeface) {
        super(context, list);
        this.inflater = LayoutInflater.from(context);
        this.titleTypeface = titleTypeface;
        this.infoTypeface = infoTypeface;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Ad holders fall through unbound.
        if (viewHolder instanceof ItemViewHolder) {
            final YTItemObject item = (YTItemObject) list.get(position);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // Parsed as HTML so entities in titles show as characters.
            holder.name.setText(Html.fromHtml(item.getTitle()));
            holder.info.setText(item.getAuthor());
            ImageLoader.load(context, holder.artwork, item.getArtWorkUrl(), R.drawable.ic_rect_music_default);
            // Set on every bind with the current item captured, so a recycled row reports the item
            // it now shows.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // 1 comes only from getItemViewType for isNativeAds items.
        if (viewType == 1) {
            return createAdViewHolder(parent);
        }
        return new ItemViewHolder(inflater.inflate(R.layout.item_youtube_playlist, parent, false));
    }

    // 1: native ad row
    @Override
    public int getItemViewType(int position) {
        // Every entry must be a YTItemObject, or this cast throws.
        return ((YTItemObject) list.get(position)).isNativeAds() ? 1 : super.getItemViewType(position);
    }

    public interface OnItemClickListener {
        void onItemClick(YTItemObject item);
    }

    /**
     * Non-static so its constructor can apply the adapter's typefaces, once per created holder.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView name, info;
        public ImageView artwork;
        public View root;

        public ItemViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.layout_root);
            artwork = (ImageView) itemView.findViewById(R.id.img_playlist);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            name.setTypeface(titleTypeface);
            info = (TextView) itemView.findViewById(R.id.tv_info);
            info.setTypeface(infoTypeface);
        }
    }

}
