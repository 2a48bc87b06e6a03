package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside analytics service that the app reports to. It sends nothing anywhere:
 * it records what it is told in logcat under the tag "AppConfig", where a user can read it.
 */
public final class AppConfig {

    private static final String TAG = "AppConfig";

    private static boolean debugMode;

    private AppConfig() {
    }

    public static void init(Context context, String channel, boolean enabled) {
        record("init channel=" + channel + " enabled=" + enabled);
    }

    public static void setReportPolicy(Context context, int policy) {
        record("reportPolicy=" + policy);
    }

    public static void reportEvent(Context context, EventType type, int count, boolean realtime) {
        record("event " + type + " count=" + count + " realtime=" + realtime);
    }

    public static void startSession(Context context) {
        record("session start");
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        record("debugMode=" + debug);
    }

    public static void setSessionInterval(int seconds) {
        record("sessionInterval=" + seconds);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + " label=" + label);
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getSimpleName());
    }

    private static void record(String what) {
        Log.i(TAG, debugMode ? "[debug] " + what : what);
    }
}
