/*
 * Shows CategoryModel entries as "mix" cards with a name and a cropped image, and reports card
 * taps to OnMixClickListener. The constructor builds one CropTransformation that every bind
 * reuses, and onBindItemViewHolder loads either the remote image through that crop or a bundled
 * default drawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropTransformation;

public class MixAdapter extends BaseRecyclerAdapter {

    public static final String TAG = MixAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private OnMixClickListener mixClickListener;
    private Typeface typeface;
    private int itemWidth;
    /**
     * Built once per adapter from Glide's bitmap pool so that cropped bitmaps can reuse pooled
     * memory; 640 and 240 are the target width and height of the crop.
     */
    private final CropTransformation cropTransformation;

    public MixAdapter(Context context, ArrayList<? extends Object> list, Typeface typeface, int itemWidth) {
        super(context, list);
        this.inflater = LayoutInflater.from(context);
        this.typeface = typeface;
        this.itemWidth = itemWidth;
        cropTransformation = new CropTransformation(com.bumptech.glide.Glide.get(context).getBitmapPool(), 640, 240);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final CategoryModel category = (CategoryModel) list.get(position);
        // Cast without an instanceof check, relying on every holder that reaches here being a
        // MixViewHolder, which onCreateItemViewHolder always returns; any other holder type would
        // throw ClassCastException.
        final MixViewHolder mixViewHolder = (MixViewHolder) viewHolder;

        mixViewHolder.name.setText(category.getName());

        // A null or empty image URL loads the bundled default playlist background instead of a
        // remote image, and that drawable is loaded without the crop.
        if (!TextUtils.isEmpty(category.getImg())) {
            ImageLoader.load(context, mixViewHolder.image, category.getImg(), cropTransformation, R.drawable.grey_rect);
        } else {
            ImageLoader.load(context, mixViewHolder.image, R.drawable.bg_default_playlist);
        }
        // The listener is looked up when the tap happens, so a null listener makes taps do
        // nothing.
        mixViewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mixClickListener != null) {
                    mixClickListener.onClick(category);
                }
            }
        });
    }

    public void setOnMixClickListener(OnMixClickListener mixClickListener) {
        this.mixClickListener = mixClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every viewType inflates the same mix layout.
        View v = inflater.inflate(R.layout.item_mix, parent, false);
        return new MixViewHolder(v);
    }

    public interface OnMixClickListener {
        void onClick(CategoryModel category);
    }

    /**
     * Looks up the card views once per row; the name is set selected so that a marquee ellipsize
     * can scroll, and it gets the adapter typeface at creation.
     */
    private class MixViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public RelativeLayout root;
        public CardView card;

        public MixViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.img_mix);
            this.name = (TextView) itemView.findViewById(R.id.tv_mix_name);
            name.setSelected(true);
            this.root = (RelativeLayout) itemView.findViewById(R.id.layout_root);
            this.card = (CardView) itemView.findViewById(R.id.card_view);
            name.setTypeface(typeface);
        }
    }

}
