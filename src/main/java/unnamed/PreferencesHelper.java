/*
 * Stores app settings in one private SharedPreferences file, keeping every value, booleans and
 * counts included, as a string that the typed helpers convert back. Both base helpers print any
 * exception and carry on, with getString then returning the given default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    public static final  String TAG = PreferencesHelper.class.getSimpleName();

    /**
     * commit writes before returning, so a call from the main thread waits for the write.
     */
    public static void putString(Context context, String key, String value) {
        try {
            SharedPreferences pre = context.getSharedPreferences("ypyproductions_prefs", Context.MODE_PRIVATE);
            if (pre != null) {
                SharedPreferences.Editor editor = pre.edit();
                editor.putString(key,value);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        try {
            SharedPreferences pre = context.getSharedPreferences("ypyproductions_prefs", Context.MODE_PRIVATE);
            if (pre != null) {
                return pre.getString(key, defaultValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static void setLanguage(Context context, String language) {
       putString(context, "lan", language);
    }

    public static void setRateApp (Context context, boolean rated) {
        putString(context, "rateapp", String.valueOf(rated));
    }

    /**
     * Boolean.parseBoolean reads anything other than "true", ignoring case, as false, so an unset
     * or malformed value means not rated.
     */
    public static boolean isRateApp(Context context) {
        return Boolean.parseBoolean(getString(context, "rateapp", "false"));
    }

    public static void setBackground(Context context, String background) {
        putString(context, "background", background);
    }

    /**
     * Empty string when nothing was stored.
     */
    public static String getBackground(Context context) {
       return getString(context, "background", "");
    }

    public static void setOpenAppCount(Context context, int value) {
        putString(context, "open_app", String.valueOf(value));
    }

    /**
     * Integer.parseInt throws NumberFormatException for a stored non-numeric value; getString's
     * catch does not cover it, because parsing happens here.
     */
    public static int getOpenAppCount(Context context) {
        return Integer.parseInt(getString(context, "open_app","0"));
    }

    public static boolean isFirstTime(Context context) {
        return Boolean.parseBoolean(getString(context, "first_time", "false"));
    }

    public static void setFirstTime(Context context, boolean firstTime) {
        putString(context, "first_time", String.valueOf(firstTime));
    }

    /**
     * Defaults to true, so ads count as enabled until "false" is stored under ads_enabled.
     */
    public static boolean isAdsEnabled(Context context) {
        return Boolean.parseBoolean(getString(context, "ads_enabled", "true"));
    }

    public static void setDontShow(Context context, boolean dontShow) {
        putString(context, "dont_show", String.valueOf(dontShow));
    }

    public static boolean isDontShow(Context context) {
        return Boolean.parseBoolean(getString(context, "dont_show", "false"));
    }

    public static void setGuide1(Context context, boolean value) {
        putString(context, "guide1", String.valueOf(value));
    }

    /**
     * Defaults to true, unlike the other stored flags here except ads_enabled.
     */
    public static boolean isGuide1(Context context) {
        return Boolean.parseBoolean(getString(context, "guide1", "true"));
    }
}
