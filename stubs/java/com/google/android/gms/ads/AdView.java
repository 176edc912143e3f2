// Stand-in for Google Mobile Ads' banner view (see MobileAds): an empty view whose load fails, as with no ad service.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored, unlike the real view.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Ignored too.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No real-SDK check that size and id are set.
     */
    public void loadAd(AdRequest request) {
        // Like the real SDK, the result arrives later on the main thread: here always "failed to load".
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
