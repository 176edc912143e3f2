/*
 * Both flags are stored as the strings "true" or "false" through PreferencesHelper and parsed
 * back, so an unset key reads as false.
 */
package unnamed;

import android.content.Context;

/**
 * Repeat and shuffle of the player, kept in the app's preferences so that they survive restarts.
 */
public class PlaybackSettings {

    public static boolean isRepeat(Context context) {
        // Boolean.parseBoolean treats any text other than "true", ignoring case, as false, so an
        // unreadable value turns repeat off.
        return Boolean.parseBoolean(PreferencesHelper.getString(context, "repeat", "false"));
    }

    public static void setRepeat(Context context, boolean repeat) {
        PreferencesHelper.putString(context, "repeat", String.valueOf(repeat));
    }

    public static boolean isShuffle(Context context) {
        return Boolean.parseBoolean(PreferencesHelper.getString(context, "shuffle", "false"));
    }

    public static void setShuffle(Context context, boolean shuffle) {
        PreferencesHelper.putString(context, "shuffle", String.valueOf(shuffle));
    }
}
