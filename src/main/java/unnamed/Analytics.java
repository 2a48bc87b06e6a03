package unnamed;

import android.content.Context;

/** The app's analytics: event names and the calls that hand them to the analytics service. */
public final class Analytics {

    public static final String EVENT_WORK_START = "work_start";
    public static final String EVENT_WORK_PAUSE = "work_pause";
    public static final String EVENT_WORK_RESUME = "work_resume";
    public static final String EVENT_WORK_STOP = "work_stop";
    public static final String EVENT_WORK_SKIP = "work_skip";
    public static final String EVENT_WORK_COMPLETE = "work_complete";
    public static final String EVENT_BREAK_START = "break_start";
    public static final String EVENT_BREAK_PAUSE = "break_pause";
    public static final String EVENT_BREAK_RESUME = "break_resume";
    public static final String EVENT_BREAK_STOP = "break_stop";
    public static final String EVENT_BREAK_SKIP = "break_skip";
    public static final String EVENT_BREAK_COMPLETE = "break_complete";
    public static final String EVENT_PAGE_SELECTED = "page_selected";
    public static final String EVENT_PAGE_TIMER = "timer";
    public static final String EVENT_PAGE_SETTINGS = "settings";

    /** Settings events. */
    public static final String d = "setting_infinity_mode";
    public static final String e = "setting_tick_sound";
    public static final String f = "setting_notification_sound";
    public static final String g = "setting_notification_vibrate";
    public static final String h = "setting_coffee";
    public static final String i = "setting_app_market";
    public static final String j = "setting_feedback";
    public static final String k = "setting_privacy";

    private Analytics() {
    }

    public static void logEvent(Context context, String eventId, String label) {
        AppConfig.onEvent(context, eventId, label);
    }

    public static void onPause(Context context) {
        AppConfig.onPause(context);
    }

    public static void onResume(Context context) {
        AppConfig.onResume(context);
    }
}
