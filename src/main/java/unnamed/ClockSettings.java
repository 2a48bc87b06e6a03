package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.prinotix.pomodoro.ClockApplication;
import com.prinotix.pomodoro.R;

/**
 * The flip clock's look, kept in the app's default SharedPreferences. The settings page writes it
 * and DigitTabsFragment reads it when the timer page is shown.
 */
public class ClockSettings {

    public static final ClockSettings INSTANCE = new ClockSettings();

    private static final String KEY_BG_COLOR = "pref_key_clock_bg_color";
    private static final String KEY_TEXT_COLOR = "pref_key_clock_text_color";
    private static final String KEY_GLINT = "pref_key_clock_glint";
    private static final String KEY_SHOW_SECONDS = "pref_key_clock_show_seconds";

    private static Context context() {
        return ClockApplication.getInstance();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Background colour, R.color.clock_bg until one is picked. */
    public int getBgColor() {
        return preferences().getInt(KEY_BG_COLOR, ContextCompat.getColor(context(), R.color.clock_bg));
    }

    /** Text colour, R.color.clock_text until one is picked. */
    public int getTextColor() {
        return preferences().getInt(KEY_TEXT_COLOR, ContextCompat.getColor(context(), R.color.clock_text));
    }

    /** Whether the colon points blink; on by default. */
    public boolean isGlint() {
        return preferences().getBoolean(KEY_GLINT, true);
    }

    /** Whether the seconds digits are shown; on by default. */
    public boolean isShowSeconds() {
        return preferences().getBoolean(KEY_SHOW_SECONDS, true);
    }

    public void setBgColor(int bgColor) {
        preferences().edit().putInt(KEY_BG_COLOR, bgColor).apply();
    }

    public void setTextColor(int textColor) {
        preferences().edit().putInt(KEY_TEXT_COLOR, textColor).apply();
    }

    public void setGlint(boolean glint) {
        preferences().edit().putBoolean(KEY_GLINT, glint).apply();
    }

    public void setShowSeconds(boolean showSeconds) {
        preferences().edit().putBoolean(KEY_SHOW_SECONDS, showSeconds).apply();
    }
}
