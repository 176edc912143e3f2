/*
 * Shows CategoryModel entries as rows with an image, a name and a video count, and reports a row
 * tap to OnCategoryClickListener along with the tapped model. Every row comes from the same
 * layout, so there is no view-type switch, and one typeface styles both the name and the count.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseRecyclerAdapter {

    public static final String TAG = CategoryListAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private OnCategoryClickListener categoryClickListener;
    private Typeface typeface;

    public CategoryListAdapter(Context context, ArrayList<? extends Object> list, Typeface typeface) {
        super(context, list);
        inflater = LayoutInflater.from(context);
        this.typeface = typeface;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // List entries must be CategoryModel; the position is used as the list index exactly as
        // received.
        final CategoryModel category = (CategoryModel) list.get(position);
        if(viewHolder instanceof CategoryListViewHolder) {
            CategoryListViewHolder categoryHolder = (CategoryListViewHolder) viewHolder;
            categoryHolder.name.setText(category.getName());
            categoryHolder.numberVideo.setText(String.valueOf(category.getNumberVideo()));
            // There is no empty-URL check here: the image value goes to ImageLoader as it is, with
            // grey_rect passed along for the load.
            ImageLoader.load(context, categoryHolder.image, category.getImg(), R.drawable.grey_rect);
            // The listener is read at tap time, so one set after binding still applies; if it is
            // null, taps are ignored.
            categoryHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(categoryClickListener != null) {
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
        // viewType is ignored, so every holder this method makes is a CategoryListViewHolder.
        View view = inflater.inflate(R.layout.item_category_list, parent, false);
        return new CategoryListViewHolder(view);
    }

    public interface OnCategoryClickListener {
        void onClick(CategoryModel category);
    }

    /**
     * Looks up the row's views once; the typeface is applied here rather than in binding, so each
     * holder is styled only when it is created.
     */
    private class CategoryListViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView numberVideo;
        public TextView name;
        public RelativeLayout root;

        public CategoryListViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.img_category);
            this.numberVideo = (TextView) itemView.findViewById(R.id.tv_number_video);
            this.name = (TextView) itemView.findViewById(R.id.tv_cat_name);
            name.setSelected(true);
            root = (RelativeLayout) itemView.findViewById(R.id.layout_root);
            numberVideo.setTypeface(typeface);
            name.setTypeface(typeface);
        }
    }

}
