/*
 * Binds a list of CategoryModel entries into a RecyclerView with two row kinds: parent categories
 * appear as section headers with a "see more" control, and other categories appear as cards
 * showing an image, a name and a video count. getItemViewType picks type 1 or 2 from isParent,
 * onCreateItemViewHolder inflates the matching layout, and onBindItemViewHolder fills the holder
 * and wires taps to the single OnCategoryClickListener. Header and card taps both report the same
 * CategoryModel, so the callback alone does not tell which row kind was tapped.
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
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;

import java.util.ArrayList;

public class CategoryAdapter extends BaseRecyclerAdapter {

    public static final String TAG = CategoryAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private OnCategoryClickListener categoryClickListener;
    /**
     * headerTypeface styles the header title and the see-more text, while itemTypeface styles only
     * the card name and not the video count. Both are assigned only in the constructors and
     * applied once per holder when it is created.
     */
    private Typeface headerTypeface, itemTypeface;

    public CategoryAdapter(Context context, ArrayList<? extends Object> list, Typeface headerTypeface, Typeface itemTypeface) {
        super(context, list);
        this.inflater = LayoutInflater.from(context);
        this.headerTypeface = headerTypeface;
        this.itemTypeface = itemTypeface;
    }

    /**
     * Passes a header view to the base adapter, which is the case where getItemViewType finds
     * hasHeader set and shifts list indexes by one.
     */
    public CategoryAdapter(Context context, ArrayList<? extends Object> list, View headerView, Typeface headerTypeface, Typeface itemTypeface) {
        super(context, list, headerView);
        this.inflater = LayoutInflater.from(context);
        this.headerTypeface = headerTypeface;
        this.itemTypeface = itemTypeface;
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The list is indexed with the position exactly as received, and every entry must be a
        // CategoryModel or this cast throws ClassCastException.
        final CategoryModel category = (CategoryModel) list.get(position);
        if (viewHolder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
            headerHolder.title.setText(category.getName());
            // The listener field is read when the tap happens, not when the row is bound, so a
            // listener set after binding still gets taps, and a null listener makes the tap do
            // nothing.
            headerHolder.seeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (categoryClickListener != null) {
                        categoryClickListener.onClick(category);
                    }
                }
            });
        } else if (viewHolder instanceof CategoryViewHolder) {
            final CategoryViewHolder categoryHolder = (CategoryViewHolder) viewHolder;
            categoryHolder.name.setText(category.getName());
            categoryHolder.numberVideo.setText(String.valueOf(category.getNumberVideo()));
            // TextUtils.isEmpty treats both null and "" as empty, so either one skips the load and
            // shows the grey rectangle directly.
            if (!TextUtils.isEmpty(category.getImg())) {
                ImageLoader.load(context, categoryHolder.image, category.getImg(), R.drawable.grey_rect);
            } else {
                categoryHolder.image.setImageResource(R.drawable.grey_rect);
            }
            categoryHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (categoryClickListener != null) {
                        categoryClickListener.onClick(category);
                    }
                }
            });
        }
    }

    public void setOnCategoryClickListener(OnCategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Only type 1 gets the header layout; any other value, including whatever the base class
        // returns for the header position, inflates a category card.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.item_category_header, parent, false);
            viewHolder = new HeaderViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_category_home, parent, false);
            viewHolder = new CategoryViewHolder(v);
        }
        return viewHolder;
    }

    // 1: parent category shown as a section header, 2: regular category item
    @Override
    public int getItemViewType(int position) {
        // With a header row, position 0 takes its type from the base class and later positions are
        // shifted by one, so position 3 reads list entry 2.
        if (hasHeader) {
            if (position > 0) {
                CategoryModel cat = (CategoryModel) list.get(position - 1);
                return cat.isParent() ? 1 : 2;
            } else {
                return super.getItemViewType(position);
            }
        }

        // Without a header, positions map straight onto list indexes, so position 0 reads entry 0.
        CategoryModel cat = (CategoryModel) list.get(position);
        return cat.isParent() ? 1 : 2;
    }

    public interface OnCategoryClickListener {
        void onClick(CategoryModel category);
    }

    /**
     * Holds the card's views, looked up once per inflated row so that binding only sets values;
     * the name is set selected so that a marquee ellipsize on that TextView can scroll.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name, numberVideo;
        public CardView card;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.img_category);
            this.name = (TextView) itemView.findViewById(R.id.tv_cat_name);
            name.setSelected(true);
            this.numberVideo = (TextView) itemView.findViewById(R.id.tv_number_video);
            this.card = (CardView) itemView.findViewById(R.id.card_view);
            name.setTypeface(itemTypeface);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView seeMore;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            title.setSelected(true);
            seeMore = (TextView) itemView.findViewById(R.id.tv_see_more);
            title.setTypeface(headerTypeface);
            seeMore.setTypeface(headerTypeface);
        }
    }

}
