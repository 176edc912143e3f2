/*
 * Serves a fixed list of Fragment pages to a ViewPager through FragmentStatePagerAdapter. It
 * returns null saved state and POSITION_NONE for every page, so on notifyDataSetChanged the pager
 * drops all pages and asks for them again.
 */
package unnamed;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class PagerFragmentAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = PagerFragmentAdapter.class.getSimpleName();

    private ArrayList<Fragment> fragments;

    public PagerFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance for that index rather than creating a new one; an index
        // outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means this adapter hands no pager state to the framework for saving and
        // restoring.
        return null;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Overrides the View-based destroyItem overload: it casts the container and object and
        // removes the page view, and any exception from those casts or the removal is printed and
        // swallowed.
        try {
            ViewPager viewPager = (ViewPager) container;
            View view = (View) object;
            viewPager.removeView(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Forces the pager to recreate every page on notifyDataSetChanged()
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
