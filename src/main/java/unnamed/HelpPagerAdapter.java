/*
 * Each page is a plain inflated view. instantiateItem fills its title and text from the HelpModel
 * at that position, using the given typefaces, and adds it to the container. It returns the view
 * itself as the page key, so isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.model.HelpModel;

import java.util.ArrayList;

/**
 * Help pages: one title and one text per HelpModel.
 */
public class HelpPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<HelpModel> helpModels;
    private Typeface titleTypeface, infoTypeface;

    public HelpPagerAdapter(Context context, ArrayList<HelpModel> helpModels, Typeface titleTypeface, Typeface infoTypeface) {
        this.context = context;
        this.helpModels = helpModels;
        this.titleTypeface = titleTypeface;
        this.infoTypeface = infoTypeface;
    }

    @Override
    public int getCount() {
        // A null list shows no pages.
        return helpModels != null ? helpModels.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly below, as
        // ViewPager expects.
        View page = LayoutInflater.from(context).inflate(R.layout.item_help, container, false);
        TextView title = (TextView) page.findViewById(R.id.tv_title);
        title.setTypeface(titleTypeface);
        title.setText(helpModels.get(position).getTitle());
        TextView info = (TextView) page.findViewById(R.id.tv_info);
        info.setTypeface(infoTypeface);
        info.setText(helpModels.get(position).getInfo());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
