package unnamed;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Remaining time as "mm:ss", or "h:mm:ss" from one hour up: the whole seconds still to run, a
     * part second rounded up, so 1,498,999 ms gives "24:59"; time past the deadline shows as "00:00".
     */
    public static String format(long millis) {
        long seconds = (Math.max(0, millis) + 999) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }
}
