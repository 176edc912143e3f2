// Stand-in for Google Mobile Ads' AdRequest (see MobileAds): the request carries nothing to a service here.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error every load reports here: there is no ad service to fill it. */
    static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        /**
         * Device id ignored; the real builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
