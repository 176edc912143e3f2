// Stand-in for the OneSignal push SDK: its Firebase messaging dependency is not served, and a push service can't
// be reached here. Initialising only logs.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    /**
     * The context is ignored.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
            Log.i("OneSignal", "stand-in: no push service");
        }
    }
}
