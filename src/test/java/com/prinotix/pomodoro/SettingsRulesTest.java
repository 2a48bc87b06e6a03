/*
 * Checks, without the activity's pages in between, the rules the settings screen relies on:
 * SeekBarPreference's range and saving, ClockSettings' defaults, and notification switches that
 * keep their states while disabled. The last test shows those states surviving into a second
 * activity through the same default SharedPreferences this class reads.
 */
package com.prinotix.pomodoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClockSettings;
import unnamed.SeekBarPreference;

/** The rules the settings page rests on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void seekBarPreferenceKeepsRangeAndSavesUnderSeekBarIdOnlyOnChange() {
        // The bar's resource id is what bind turns into the preference key, here
        // "pref_key_long_break".
        SeekBar bar = new SeekBar(context);
        bar.setId(R.id.pref_key_long_break);
        TextView value = new TextView(context);
        List<Integer> heard = new ArrayList<>();
        SeekBarPreference preference = new SeekBarPreference(context);
        preference.setSeekBar(bar);
        preference.setValueView(value);
        preference.setMax(60);
        preference.setMin(5);
        preference.setFormat(R.string.pref_title_time_value);
        // 90 lies above the maximum of 60, so bind must clamp it to 60: the bar then runs 0 to 55
        // (60 - 5) at progress 55.
        preference.setValue(90);
        preference.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                heard.add(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // bind sets the progress before attaching its listener, so restoring 60 neither writes the
        // preference nor reaches the outside listener.
        preference.bind();
        assertEquals(55, bar.getMax());
        assertEquals(55, bar.getProgress());
        assertEquals("60 分钟", value.getText().toString());
        assertFalse(prefs.contains("pref_key_long_break"));
        assertTrue(heard.isEmpty());

        // A real change is saved as min + progress = 5 + 0 = 5, shown as text, and passed on with
        // the raw progress 0, not the value.
        bar.setProgress(0);
        assertEquals(5, prefs.getInt("pref_key_long_break", -1));
        assertEquals("5 分钟", value.getText().toString());
        assertEquals(List.of(0), heard);
    }

    @Test
    public void clockSettingsDefaultToResourcesAndShowSecondsLeavesGlint() {
        // Reads the shared ClockSettings singleton, which must fall back to the colour resources
        // and to glint and seconds both on.
        assertEquals(ContextCompat.getColor(context, R.color.clock_text), ClockSettings.INSTANCE.getTextColor());
        assertEquals(ContextCompat.getColor(context, R.color.clock_bg), ClockSettings.INSTANCE.getBgColor());
        assertTrue(ClockSettings.INSTANCE.isGlint() && ClockSettings.INSTANCE.isShowSeconds());

        // Hiding seconds must be written to the preference and must not turn glint off.
        ClockSettings.INSTANCE.setShowSeconds(false);
        assertTrue(ClockSettings.INSTANCE.isGlint());
        assertFalse(ClockSettings.INSTANCE.isShowSeconds());
        assertFalse(prefs.getBoolean("pref_key_clock_show_seconds", true));
    }

    /**
     * Selects the settings page so its fragment has a view before requireView.
     */
    private static CompoundButton switchOf(MainActivity activity, int id) {
        activity.viewPager.setCurrentItem(1);
        return activity.fragments.get(1).requireView().findViewById(id);
    }

    @Test
    public void notificationSwitchesShowRememberedStatesWhileOffAndRestoreThem() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // In the first activity, vibrate is turned off and then notifications as a whole, which
        // disables both child switches.
        switchOf(first, R.id.pref_key_notification_vibrate).performClick();
        switchOf(first, R.id.pref_key_use_notification).performClick();
        first.finish();

        // A second activity reads the same preferences: while notifications stay off, the switches
        // show the remembered sound on and vibrate off, and both are disabled.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        CompoundButton sound = switchOf(second, R.id.pref_key_notification_sound);
        CompoundButton vibrate = switchOf(second, R.id.pref_key_notification_vibrate);
        assertTrue(sound.isChecked());
        assertFalse(vibrate.isChecked());
        assertFalse(sound.isEnabled() || vibrate.isEnabled());

        // Turning notifications back on restores those remembered states instead of turning both
        // children on.
        switchOf(second, R.id.pref_key_use_notification).performClick();
        assertTrue(prefs.getBoolean("pref_key_notification_sound", false));
        assertFalse(prefs.getBoolean("pref_key_notification_vibrate", true));
    }
}
