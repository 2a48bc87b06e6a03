/*
 * Defines the event ids and page labels the app logs, and passes each logging, pause and resume
 * call straight to AppConfig. The class keeps no state of its own, so the order and pairing of
 * calls is up to AppConfig and its callers.
 */
package unnamed;

import android.content.Context;

/** The app's analytics: event names and the calls that hand them to the analytics service. */
public final class Analytics {

    /**
     * Events of the work session; the break events below use the same six actions (start, pause,
     * resume, stop, skip, complete).
     */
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
    /**
     * The two values after page_selected are shorter and unprefixed, unlike the event ids around
     * them.
     */
    public static final String EVENT_PAGE_SELECTED = "page_selected";
    public static final String EVENT_PAGE_TIMER = "timer";
    public static final String EVENT_PAGE_SETTINGS = "settings";

    /** Settings events. */
    public static final String EVENT_SETTING_INFINITY_MODE = "setting_infinity_mode";
    public static final String EVENT_SETTING_TICK_SOUND = "setting_tick_sound";
    public static final String EVENT_SETTING_NOTIFICATION_SOUND = "setting_notification_sound";
    public static final String EVENT_SETTING_NOTIFICATION_VIBRATE = "setting_notification_vibrate";
    public static final String EVENT_SETTING_COFFEE = "setting_coffee";
    public static final String EVENT_SETTING_APP_MARKET = "setting_app_market";
    public static final String EVENT_SETTING_FEEDBACK = "setting_feedback";
    public static final String EVENT_SETTING_PRIVACY = "setting_privacy";

    /**
     * Every member is static, so no instance is ever needed.
     */
    private Analytics() {
    }

    /**
     * The event id and label reach AppConfig.onEvent unchanged, with no check, filtering or
     * renaming here.
     */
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
