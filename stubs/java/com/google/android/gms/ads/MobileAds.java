// Stand-in for Google Mobile Ads (play-services-ads): an ad service needs Google Play services, which is not here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    /**
     * Only logs, where the SDK initialises.
     */
    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "stand-in: no ad service, " + appId + " not initialized");
    }
}
