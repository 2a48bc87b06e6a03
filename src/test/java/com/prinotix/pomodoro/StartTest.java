/*
 * Launches the main activity with its default preferences and checks what the timer page shows
 * first. The six digit views read 002500, which is a 25-minute work length, and the start button
 * carries its work label.
 */
package com.prinotix.pomodoro;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reads a view's text by id from the whole activity. The cast fails if the id belongs to a
     * view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsTheTimerPageWithTheWorkLength() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Each view holds one character, so joining them in order gives hhmmss: 25 minutes reads
        // 002500.
        String digits = text(activity, R.id.charHighHour) + text(activity, R.id.charLowHour)
                + text(activity, R.id.charHighMinute) + text(activity, R.id.charLowMinute)
                + text(activity, R.id.charHighSecond) + text(activity, R.id.charLowSecond);
        assertEquals("002500", digits);
        assertEquals("开始 工作", text(activity, R.id.btn_start));
    }
}
