// Stand-in for Google Mobile Ads' native express view (see MobileAds), inflated from item_native: it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    /**
     * Ad size and unit attributes are ignored.
     */
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad service here and no listener set by the app: nothing loads.
    }
}
