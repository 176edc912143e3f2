// Stand-in for Google Mobile Ads' AdListener (see MobileAds): the callbacks the app overrides.
package com.google.android.gms.ads;

/**
 * Lacks the library's other callbacks, such as onAdOpened and onAdClicked.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
