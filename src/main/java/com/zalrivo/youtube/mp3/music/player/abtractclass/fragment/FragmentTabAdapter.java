/*
 * Pager adapter that serves a caller-built list of fragments: page i is the fragment at index i,
 * and the page count is the list size. The list is kept by reference, so changes the caller makes
 * to it change what the adapter returns.
 */
package com.zalrivo.youtube.mp3.music.player.abtractclass.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter
{
    public static final String TAG = FragmentTabAdapter.class.getSimpleName();

    private ArrayList<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments)
    {
        super(fragmentManager);
        this.fragments = fragments;

    }

    @Override
    public Fragment getItem(int i)
    {
        return fragments.get(i);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    /**
     * Removes the page from the ViewPager as a view; any exception is printed and swallowed, so
     * destroying a page never throws.
     */
    @Override
    public void destroyItem(View container, int position, Object object)
    {
        try
        {
            ((ViewPager) container).removeView((View) object);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
