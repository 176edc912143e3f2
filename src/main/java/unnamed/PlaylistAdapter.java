/*
 * Binds PlaylistModel entries below a header row, showing ordinary playlists with a name, a video
 * count, artwork and a menu icon, and entries flagged isNativeAds as native ad rows.
 * getItemViewType reads the model at position minus one, onCreateItemViewHolder inflates either
 * the ad layout or the playlist layout, and onBindItemViewHolder fills it. Each ad view is stored
 * on its PlaylistModel, so it is inflated and loaded once and then moved into whichever recycled
 * container shows that row. A row tap calls onPlaylistClick, and a menu tap calls
 * onPlaylistMenuClick with the menu icon view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.model.PlaylistModel;
import com.zalrivo.youtube.mp3.music.player.view.MaterialDesignIconView;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseRecyclerAdapter {

    public static final String TAG = PlaylistAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private OnPlaylistActionListener playlistActionListener;
    /**
     * typeface styles the playlist name and numberTypeface styles the video count; both are
     * applied when holders are created.
     */
    private Typeface typeface, numberTypeface;

    /**
     * The only constructor takes a header view, which matches getItemViewType treating position 0
     * as the header.
     */
    public PlaylistAdapter(Context context, ArrayList<? extends Object> list, View headerView, Typeface typeface, Typeface numberTypeface) {
        super(context, list, headerView);
        this.inflater = LayoutInflater.from(context);
        this.typeface = typeface;
        this.numberTypeface = numberTypeface;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PlaylistViewHolder) {
            final PlaylistModel playlist = (PlaylistModel) list.get(position);
            final PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) viewHolder;

            playlistViewHolder.name.setText(playlist.getName());
            long number = playlist.getNumberVideo();
            // A count of 0 or 1 picks the singular format and anything larger picks the plural, so
            // 1 fills format_number_video and 5 fills format_number_videos; the number is passed
            // in as a string.
            String numberVideo = number <= 1 ?
                    String.format(context.getString(R.string.format_number_video), String.valueOf(number)) :
                    String.format(context.getString(R.string.format_number_videos), String.valueOf(number));

            String artworkPath = playlist.getArtwork();
            // Artwork is loaded only when both emptiness checks pass; in every other case the
            // default music drawable is set directly.
            if (!TextUtils.isEmpty(artworkPath)) {
                if (!StringUtils.isEmpty(artworkPath)) {
                    ImageLoader.load(context, playlistViewHolder.artwork, artworkPath, R.drawable.ic_rect_music_default);
                } else {
                    playlistViewHolder.artwork.setImageResource(R.drawable.ic_rect_music_default);
                }
            } else {
                playlistViewHolder.artwork.setImageResource(R.drawable.ic_rect_music_default);
            }
            playlistViewHolder.numberVideo.setText(numberVideo);
            playlistViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playlistActionListener != null) {
                        playlistActionListener.onPlaylistClick(playlist);
                    }
                }
            });
            // The menu view itself is passed to the listener along with the playlist.
            playlistViewHolder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playlistActionListener != null) {
                        playlistActionListener.onPlaylistMenuClick(playlistViewHolder.menu, playlist);
                    }
                }
            });
        } else if (viewHolder instanceof NativeAdViewHolder) {
            PlaylistModel playlist = (PlaylistModel) list.get(position);
            NativeAdViewHolder nativeAdsViewHolder = (NativeAdViewHolder) viewHolder;
            // Cleared first because a recycled holder may still contain the ad view of the row it
            // showed before.
            nativeAdsViewHolder.adContainer.removeAllViews();
            // The first bind of an ad entry inflates and loads a new ad view and caches it on the
            // model, and later binds reuse that cached view without loading it again.
            if (playlist.getNativeExpressAdView() == null) {
                // Inflated with a null parent so that the view is not attached anywhere until it
                // is added to the container below.
                final NativeExpressAdView adView = (NativeExpressAdView) LayoutInflater.from(context).inflate(R.layout.item_native, null);
                playlist.setNativeExpressAdView(adView);
                adView.loadAd(new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build());
            } else {
                // The cached ad view may still be attached to a recycled container
                NativeExpressAdView nativeExpressAdView = playlist.getNativeExpressAdView();
                ViewParent viewParent = nativeExpressAdView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeAllViews();
                }
            }
            // In both branches the ad view now has no parent, which addView requires; adding a
            // view that still has a parent throws IllegalStateException.
            nativeAdsViewHolder.adContainer.addView(playlist.getNativeExpressAdView());
        }
    }

    public void setOnPlaylistActionListener(OnPlaylistActionListener playlistActionListener) {
        this.playlistActionListener = playlistActionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 is the ad row, and every other type, including the one the base class returns,
        // gets the playlist layout.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.item_native_ads, parent, false);
            viewHolder = new NativeAdViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_playlist, parent, false);
            viewHolder = new PlaylistViewHolder(v);
        }
        return viewHolder;
    }

    // 1: native ad row; position 0 is the header, so items are offset by one
    @Override
    public int getItemViewType(int position) {
        // Position 0 or below is the header; otherwise entries are offset by one, so position 4
        // reads list entry 3, and a non-ad entry falls back to the base class type.
        if (position <= 0) {
            return super.getItemViewType(position);
        }
        PlaylistModel playlist = (PlaylistModel) list.get(position - 1);
        return playlist.isNativeAds() ? 1 : super.getItemViewType(position);
    }

    public interface OnPlaylistActionListener {
        void onPlaylistClick(PlaylistModel playlist);

        void onPlaylistMenuClick(View view, PlaylistModel playlist);
    }

    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView numberVideo;
        public MaterialDesignIconView menu;
        public ImageView artwork;
        public RelativeLayout root;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            name.setTypeface(typeface);
            numberVideo = (TextView) itemView.findViewById(R.id.tv_number_music);
            numberVideo.setTypeface(numberTypeface);
            menu = (MaterialDesignIconView) itemView.findViewById(R.id.img_menu);
            artwork = (ImageView) itemView.findViewById(R.id.img_playlist);
            root = (RelativeLayout) itemView.findViewById(R.id.layout_root);
        }
    }

    /**
     * Holds only the container that the ad view is added to and removed from on each bind.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adContainer;

        public NativeAdViewHolder(View v) {
            super(v);
            adContainer = (RelativeLayout) v.findViewById(R.id.layout_ad_root);
        }
    }

}
