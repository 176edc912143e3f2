/*
 * Shows the about page, setting the activity's typefaces on the app name and the version, with the
 * version name read from the package manager.
 */
package com.zalrivo.youtube.mp3.music.player.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrivo.youtube.mp3.music.player.DBFragmentActivity;
import com.zalrivo.youtube.mp3.music.player.R;
import com.zalrivo.youtube.mp3.music.player.abtractclass.fragment.DBFragment;

/**
 * About page opened from the menu: the app's name and version. Back closes it through the
 * activity's fragment stack.
 */
public class FragmentAboutUs extends DBFragment {

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void initViews() {
        DBFragmentActivity activity = (DBFragmentActivity) getActivity();
        TextView appName = (TextView) rootView.findViewById(R.id.tv_app_name);
        appName.setTypeface(activity.boldTypeface);
        TextView version = (TextView) rootView.findViewById(R.id.tv_version);
        version.setTypeface(activity.regularTypeface);
        try {
            // getPackageInfo declares a checked exception; if it is thrown, the version view keeps
            // the text from its layout.
            version.setText(getString(R.string.title_version, activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
