/*
 * Turns a millisecond duration into clock text.
 */
package unnamed;

import java.util.Locale;

public class TimeFormatter {

    /**
     * mm:ss, or h:mm:ss from one hour on; for example 75000 gives "01:15".
     */
    public static String formatTime(long millis) {
        // Negative input clamps to 0, giving "00:00". 3725000 ms is 3725 s, so hours 1, minutes 2,
        // seconds 5 give "1:02:05".
        long seconds = Math.max(0, millis / 1000);
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
