package unnamed;

import android.util.Log;

/**
 * The app's logger. Each message goes under LogConfig's tag to LogcatPrinter, unless the filter
 * refuses it. With no filter set, everything is printed.
 */
public final class DebugLog {

    private static volatile LogFilter filter;
    private static final LogPrinter printer = new LogcatPrinter();

    private DebugLog() {
    }

    public static void setFilter(LogFilter logFilter) {
        filter = logFilter;
    }

    public static void debug(String message) {
        print(Log.DEBUG, message);
    }

    public static void info(String message) {
        print(Log.INFO, message);
    }

    private static void print(int level, String message) {
        String tag = LogConfig.tag;
        LogFilter current = filter;
        if (current == null || current.isLoggable(level, tag)) {
            printer.println(level, tag, message);
        }
    }
}
