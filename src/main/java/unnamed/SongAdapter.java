/*
 * Binds YTItemObject tracks into RecyclerView rows on top of BaseRecyclerAdapter, which holds the
 * list and context and builds ad holders. getItemViewType and onCreateItemViewHolder split the
 * rows into ad rows and track rows. onBindItemViewHolder fills the track rows and routes their
 * taps to the OnSongActionListener. A heart tap goes through toggleFavorite, which asks
 * PlaylistManager to change the stored list. Only after that does it flip the item's flag and
 * redraw.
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
import com.zalrivo.youtube.mp3.music.player.view.MaterialDesignIconView;

import java.util.ArrayList;

/**
 * Track rows: artwork, title, author, a favourite heart saved through PlaylistManager and a menu
 * icon. Items flagged isNativeAds render as ad slots.
 */
public class SongAdapter extends BaseRecyclerAdapter {

    public static final String TAG = SongAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * Optional. Every click handler checks it for null at tap time, so it may be set before or
     * after rows are bound.
     */
    private OnSongActionListener songActionListener;
    /**
     * Applied once per holder when it is created, not on each bind.
     */
    private Typeface titleTypeface, infoTypeface;

    public SongAdapter(Context context, ArrayList<YTItemObject> list, Typeface titleTypeface, Typeface infoTypeface) {
        super(context, list);
        this.inflater = LayoutInflater.from(context);
        this.titleTypeface = titleTypeface;
        this.infoTypeface = infoTypeface;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Ad rows arrive as other holder types and are left untouched here.
        if (viewHolder instanceof SongViewHolder) {
            final YTItemObject song = (YTItemObject) list.get(position);
            final SongViewHolder holder = (SongViewHolder) viewHolder;
            // The title is parsed as HTML, so entities in API titles such as &amp; show as
            // characters.
            holder.title.setText(Html.fromHtml(song.getTitle()));
            // the playing track is marked in the accent colour
            YTItemObject playing = MusicPlayer.getInstance().getCurrentTrack();
            // The id match ignores case. With nothing playing, every title uses white_text.
            // Colours change only when a row is bound again.
            holder.title.setTextColor(context.getResources().getColor(playing != null && playing.getId().equalsIgnoreCase(song.getId()) ? R.color.colorAccent : R.color.white_text));
            holder.author.setText(song.getAuthor());
            ImageLoader.load(context, holder.artwork, song.getArtWorkUrl(), R.drawable.ic_rect_music_default);
            // Icon text and colour both follow isFavorites, so they change only when the row is
            // rebound.
            holder.favorite.setText(song.isFavorites() ? R.string.icon_heart : R.string.icon_heart_outline);
            holder.favorite.setTextColor(context.getResources().getColor(song.isFavorites() ? R.color.yellow_light : R.color.white));
            // Listeners are replaced on every bind and capture this row's song, so a recycled
            // holder never reports its previous item.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (songActionListener != null) {
                        songActionListener.onItemClick(song);
                    }
                }
            });
            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (songActionListener != null) {
                        songActionListener.onMenuClick(holder.menu, song);
                    }
                }
            });
            holder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavorite(song);
                }
            });
        }
    }

    private void toggleFavorite(final YTItemObject song) {
        // The target state is computed up front; the item keeps its old flag until PlaylistManager
        // calls onDone.
        final boolean favorite = !song.isFavorites();
        Callback callback = new Callback() {
            @Override
            public void onDone() {
                // The flag changes only inside onDone, so the heart shows the new state only after
                // PlaylistManager finishes.
                song.setFavorites(favorite);
                // The redraw and the listener call are posted to ThreadManager's main executor,
                // rather than run on the thread that invoked onDone.
                ThreadManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The whole list is redrawn, which also refreshes the accent colour of the
                        // playing track.
                        notifyDataSetChanged();
                        if (songActionListener != null) {
                            songActionListener.onFavoriteChanged(song, favorite);
                        }
                    }
                });
            }
        };
        if (favorite) {
            // Adding goes to list 1 through addToListAsync and removal uses removeFavorite; both
            // share the same callback.
            PlaylistManager.getInstance().addToListAsync(1, song, callback);
        } else {
            PlaylistManager.getInstance().removeFavorite(song, callback);
        }
    }

    public void setOnSongActionListener(OnSongActionListener songActionListener) {
        this.songActionListener = songActionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for ad items; every other type gets a track row.
        if (viewType == 1) {
            return createAdViewHolder(parent);
        }
        // With attachToRoot false, RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        return new SongViewHolder(inflater.inflate(R.layout.item_track, parent, false));
    }

    // 1: native ad row
    @Override
    public int getItemViewType(int position) {
        // The cast requires every list entry to be a YTItemObject.
        return ((YTItemObject) list.get(position)).isNativeAds() ? 1 : super.getItemViewType(position);
    }

    /**
     * Reports a row tap, a menu tap with the icon as anchor view, and a finished favourite change
     * with its new state.
     */
    public interface OnSongActionListener {
        void onItemClick(YTItemObject song);

        void onFavoriteChanged(YTItemObject song, boolean isFavorite);

        void onMenuClick(View anchor, YTItemObject song);
    }

    /**
     * Inner rather than static, so its constructor can read the adapter's typefaces.
     */
    private class SongViewHolder extends RecyclerView.ViewHolder {
        public TextView title, author;
        public ImageView artwork;
        public MaterialDesignIconView favorite, menu;
        public View root;

        public SongViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.layout_root);
            artwork = (ImageView) itemView.findViewById(R.id.img_track);
            title = (TextView) itemView.findViewById(R.id.tv_song);
            title.setTypeface(titleTypeface);
            author = (TextView) itemView.findViewById(R.id.tv_singer);
            author.setTypeface(infoTypeface);
            favorite = (MaterialDesignIconView) itemView.findViewById(R.id.img_favorite);
            menu = (MaterialDesignIconView) itemView.findViewById(R.id.img_menu);
        }
    }

}
