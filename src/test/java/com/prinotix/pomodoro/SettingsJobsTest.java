/*
 * Drives MainActivity as a user would, through page 0 (timer) and page 1 (settings) of its
 * ViewPager, and checks what each setting changes. Each test gets a freshly set-up activity from
 * setUp. Helpers switch pages and idle the paused main looper in virtual time, hand the intents
 * the app sent with startService to one ClockService, fake installed packages and intent handlers,
 * and search the log lines tagged "AppConfig".
 */
package com.prinotix.pomodoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.ClockSettings;
import unnamed.Links;

/** The settings, run through MainActivity's two pages as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Shadow of every MediaPlayer made during a test, in creation order; tests check the last one
     * to see which sound was started.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Kept so a test can drive the activity's lifecycle further, as the screen-on test does with
     * pause and stop.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Created by the first deliver call and reused afterwards, so the service keeps its state
     * across deliveries within one test.
     */
    private ClockService service;

    @Before
    public void setUp() {
        // Both hooks are set before the activity is built, because setup may already create
        // players; without the media info Robolectric cannot prepare them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with ClassCastException at the
     * caller, not here.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int page, int id) {
        // Selecting the page first and letting the looper run makes its fragment current before
        // requireView, which throws while the fragment has no view.
        page(page);
        return (T) activity.fragments.get(page).requireView().findViewById(id);
    }

    private <T extends View> T settings(int id) {
        return view(1, id);
    }

    private <T extends View> T timer(int id) {
        return view(0, id);
    }

    private String text(int page, int id) {
        return this.<TextView>view(page, id).getText().toString();
    }

    private void page(int index) {
        activity.viewPager.setCurrentItem(index);
        idle(0);
    }

    /**
     * idleFor moves the main looper's virtual clock forward and runs every task due by then;
     * idle(0) runs only what is already due, so timers and delayed blinks advance only through
     * this call.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ClockApplication app() {
        return (ClockApplication) activity.getApplication();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Hands what the app sent to the service on to a running ClockService, as Android does. */
    private void deliver() {
        // getNextStartedService removes each intent it returns, so the loop drains the queue and a
        // later deliver passes on only intents sent since.
        if (service == null) {
            service = Robolectric.buildService(ClockService.class).create().get();
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Flags 0 and start id 1 for every intent; nothing in these tests depends on the id.
            service.onStartCommand(intent, 0, 1);
        }
    }

    private Intent nextActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A PackageInfo is enough for the package manager to report the package as installed, which is
     * how the app decides between its feedback and coffee paths.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Registers a handler for exactly this action and URI, so the app finds an activity to start;
     * without it, as the privacy check shows, nothing is started.
     */
    private void handle(String action, String uri) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "org.example.handler";
        handler.activityInfo.name = "org.example.handler.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action, Uri.parse(uri)), handler);
    }

    /**
     * Matches a substring of any message logged under the "AppConfig" tag, so a label like "25/25"
     * must appear in that exact form.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("AppConfig").stream().anyMatch(log -> log.msg.contains(text));
    }

    private void back() {
        // Only ACTION_DOWN is dispatched; every Back the app handles in these tests reacts to the
        // key going down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    @Test
    public void lengthsShowSavedValuesAndNextPhaseUsesMovedOne() {
        // Both pages are reached through the helpers, so the values come from the settings page
        // bound as the activity shows it.
        assertEquals("5 分钟", text(1, R.id.pref_key_short_break_value));
        assertEquals("20 分钟", text(1, R.id.pref_key_long_break_value));
        assertEquals("每 4 个番茄", text(1, R.id.pref_key_long_break_frequency_value));
        SeekBar work = settings(R.id.pref_key_work_length);
        // The work bar stands for min + progress: progress 29 shows 30 below, so min is 1, the
        // range is 1 to 120 (max 119 = 120 - 1) and progress 24 is the 25-minute value.
        assertEquals(119, work.getMax());
        assertEquals(24, work.getProgress());

        work.setProgress(29);
        assertEquals("30 分钟", text(1, R.id.pref_key_work_length_value));
        assertEquals(30, prefs().getInt("pref_key_work_length", 0));
        // Start then stop makes the timer load its next length, which must be the 30 minutes just
        // saved: 30 × 60,000 = 1,800,000 ms, whose "30:00" begins with the digit 3.
        timer(R.id.btn_start).performClick();
        timer(R.id.btn_stop).performClick();
        assertEquals("3", text(0, R.id.charHighMinute));
        assertEquals(30 * 60_000L, app().getMillisUntilFinished());
    }

    @Test
    public void pomodoroModeHidesPauseAndTurningItOnResumesPausedCountdown() {
        // The switch starts on, so one click turns the mode off and leaves pause available.
        settings(R.id.pref_key_pomodoro_mode).performClick();
        assertFalse(prefs().getBoolean("pref_key_pomodoro_mode", true));
        timer(R.id.btn_start).performClick();
        // Each button only sends an intent; deliver runs it in the service, which is what changes
        // the application's state.
        deliver();
        timer(R.id.btn_pause).performClick();
        deliver();
        assertEquals(View.VISIBLE, timer(R.id.btn_resume).getVisibility());
        assertEquals(2, app().getState());

        // Turning the mode back on while paused must resume the countdown, so the state changes
        // and only stop is left on screen.
        settings(R.id.pref_key_pomodoro_mode).performClick();
        deliver();
        assertEquals(1, app().getState());
        assertEquals(View.GONE, timer(R.id.btn_pause).getVisibility());
        assertEquals(View.GONE, timer(R.id.btn_resume).getVisibility());
        assertEquals(View.VISIBLE, timer(R.id.btn_stop).getVisibility());
    }

    @Test
    public void infinityModeDecidesAutoStartAfterFinish() {
        // Progress 0 is each bar's smallest value, 1 minute for work by the range above, so idling
        // 61,000 ms below lets the work countdown finish.
        this.<SeekBar>settings(R.id.pref_key_work_length).setProgress(0);
        this.<SeekBar>settings(R.id.pref_key_short_break).setProgress(0);
        settings(R.id.pref_key_infinity_mode).performClick();
        assertFalse(prefs().getBoolean("pref_key_infinity_mode", true));
        assertTrue(logged("event setting_infinity_mode label=false"));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        timer(R.id.btn_start).performClick();
        deliver();
        idle(61_000);
        // With the mode off, no alarm is set for the next phase once the countdown ends.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // Turning the mode back on and running a second countdown must end with an alarm set for
        // what comes next.
        settings(R.id.pref_key_infinity_mode).performClick();
        timer(R.id.btn_start).performClick();
        deliver();
        idle(61_000);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void useNotificationGatesSoundAndVibrateWhichPreviewWhenTurnedOn() {
        View sound = settings(R.id.pref_key_notification_sound);
        View vibrate = settings(R.id.pref_key_notification_vibrate);
        // Turning notifications off must disable both child switches and store false for them,
        // although both were on before.
        settings(R.id.pref_key_use_notification).performClick();
        assertFalse(sound.isEnabled() || vibrate.isEnabled());
        assertFalse(prefs().getBoolean("pref_key_notification_sound", true));
        assertFalse(prefs().getBoolean("pref_key_notification_vibrate", true));

        settings(R.id.pref_key_use_notification).performClick();
        assertTrue(sound.isEnabled() && vibrate.isEnabled());
        assertTrue(prefs().getBoolean("pref_key_notification_sound", false));
        assertTrue(prefs().getBoolean("pref_key_notification_vibrate", false));

        // Two clicks turn sound off and back on; turning it on plays a preview, so the newest
        // player must be the workend tone and be started.
        sound.performClick();
        sound.performClick();
        ShadowMediaPlayer tone = players.get(players.size() - 1);
        assertEquals(R.raw.workend, tone.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, tone.getState());
        vibrate.performClick();
        vibrate.performClick();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration preview pattern is read from the shadow Vibrator after the second click
        // turns vibrate back on.
        assertArrayEquals(new long[]{1000, 1000, 1000}, shadowOf(vibrator).getPattern());
        assertTrue(logged("event setting_notification_vibrate label=true"));
    }

    @Test
    public void tickSoundSwitchSavesPreviewsOneSecondAndTellsService() {
        settings(R.id.pref_key_tick_sound).performClick();
        assertTrue(prefs().getBoolean("pref_key_tick_sound", false));
        // Only the intent's action is checked; nothing is delivered to the service here, and
        // getNextStartedService consumes it so the later check sees the OFF intent.
        assertEquals("com.example.android.timer.ACTION_TICK_SOUND_ON",
                shadowOf(app()).getNextStartedService().getAction());
        ShadowMediaPlayer preview = players.get(players.size() - 1);
        assertEquals(R.raw.ticking, preview.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        // The one-second preview must stop on its own: after 1000 ms of virtual time the player is
        // released.
        idle(1000);
        assertEquals(ShadowMediaPlayer.State.END, preview.getState());

        settings(R.id.pref_key_tick_sound).performClick();
        assertEquals("com.example.android.timer.ACTION_TICK_SOUND_OFF",
                shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void glintBlinksPointsAndShowSecondsHidesOnlySeconds() {
        // The seconds switch starts on, so this click hides the seconds; clicking the clock size
        // row below is expected to bring the timer page back.
        settings(R.id.pref_key_clock_show_seconds).performClick();
        settings(R.id.pref_clock_size_container).performClick();
        idle(0);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(View.GONE, timer(R.id.charLowSecond).getVisibility());
        View point = timer(R.id.tvPoint01);
        // With glint on, the points turn invisible within 600 ms and visible again 500 ms later.
        idle(600);
        assertEquals(View.INVISIBLE, point.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, point.getVisibility());
        View taken = timer(R.id.tvPoint02);
        ((ViewGroup) taken.getParent()).removeView(taken);
        idle(500);
        assertEquals(View.INVISIBLE, point.getVisibility());
        assertEquals(View.VISIBLE, taken.getVisibility());

        settings(R.id.pref_key_clock_glint).performClick();
        // Switching back to the timer page after glint is off; across four 300 ms steps the point
        // must stay visible.
        timer(R.id.tvPoint01);
        for (int i = 0; i < 4; i++) {
            idle(300);
            assertEquals(View.VISIBLE, point.getVisibility());
        }
    }

    private AlertDialog openPicker(int previewId, int expectedInitial) {
        settings(previewId).performClick();
        // The picker is the first child of the dialog's custom frame; the dialog is returned
        // without pressing a button so the caller chooses OK or Cancel.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = (ColorPickerView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(expectedInitial, picker.getSelectedColor());
        ((ViewGroup) picker.getChildAt(0)).getChildAt(4).performClick();
        return dialog;
    }

    @Test
    public void colourPickerOkAppliesPickedColourAndCancelRestoresDefault() {
        int defaultText = ContextCompat.getColor(activity, R.color.clock_text);
        int defaultBg = ContextCompat.getColor(activity, R.color.clock_bg);
        // OK must reach three places: the preview square on the settings page, ClockSettings and
        // the timer digits.
        openPicker(R.id.iv_clock_text_color, defaultText).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Color.GREEN, ((ColorDrawable) settings(R.id.iv_clock_text_color).getBackground()).getColor());
        assertEquals(Color.GREEN, ClockSettings.INSTANCE.getTextColor());
        assertEquals(Color.GREEN, this.<TextView>timer(R.id.charHighMinute).getCurrentTextColor());

        // Blue is set only to tell it apart from the default: the picker still opens on the
        // default, and Cancel must leave the default, not blue, in ClockSettings and on the
        // digits.
        ClockSettings.INSTANCE.setBgColor(Color.BLUE);
        openPicker(R.id.iv_clock_bg_color, defaultBg).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(defaultBg, ClockSettings.INSTANCE.getBgColor());
        assertEquals(defaultBg, ((ColorDrawable) timer(R.id.charHighMinute).getBackground()).getColor());
    }

    @Test
    public void screenOnKeepsTimerPageAwakeUntilStopped() {
        settings(R.id.pref_key_screen_on).performClick();
        // Only switches to the timer page; that switch is what must set FLAG_KEEP_SCREEN_ON on the
        // window.
        timer(R.id.btn_start);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Pausing and stopping the activity must clear the flag again.
        controller.pause().stop();
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aboutShowsVersionAndOpensFeedbackAndPrivacy() {
        assertEquals("V 1.0.0", text(1, R.id.pref_about_version));
        // The feedback row needs a handler for the email link; after the extra package is
        // installed, the same row opens the other feedback link and logs the version with that
        // label.
        handle(Intent.ACTION_SENDTO, Links.FEEDBACK_EMAIL);
        settings(R.id.pref_feedback_container).performClick();
        assertEquals(Links.FEEDBACK_EMAIL, nextActivity().getDataString());
        install("com.tencent.mobileqq");
        settings(R.id.pref_feedback_container).performClick();
        assertEquals(Links.FEEDBACK_QQ, nextActivity().getDataString());
        assertTrue(logged("event setting_feedback label=1.0.0_QQ"));

        // No handler is registered yet for the privacy page, so the click must start nothing.
        settings(R.id.pref_private_container).performClick();
        assertNull(nextActivity());
        handle(Intent.ACTION_VIEW, Links.PRIVACY_PAGE);
        settings(R.id.pref_private_container).performClick();
        assertEquals(Links.PRIVACY_PAGE, nextActivity().getDataString());
    }

    @Test
    public void coffeeNeedsAlipayAndMarketOpensAppPage() {
        View coffee = settings(R.id.pref_coffee_container);
        assertEquals(View.VISIBLE, coffee.getVisibility());
        // Without the payment package installed, the click only shows a toast and starts nothing.
        coffee.performClick();
        assertEquals("未检测到支付宝，无法请咖啡", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
        install("com.eg.android.AlipayGphone");
        coffee.performClick();
        // Once the package is installed, the intent is addressed to that package.
        assertEquals("com.eg.android.AlipayGphone", nextActivity().getPackage());

        handle(Intent.ACTION_VIEW, "market://details?id=com.prinotix.pomodoro");
        settings(R.id.pref_app_market_container).performClick();
        assertEquals("market://details?id=com.prinotix.pomodoro", nextActivity().getDataString());
    }

    @Test
    public void guideBackAndDoubleBackToExit() {
        View guide = timer(R.id.guide_left_slip_container);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        idle(0);
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The first Back on the settings page returns to the timer page, and the guide must be
        // hidden afterwards.
        back();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(View.GONE, guide.getVisibility());

        // Back on the timer page shows the exit prompt; after 3100 ms of virtual time the prompt
        // has expired, so the next Back only prompts again and the activity keeps running.
        back();
        assertEquals(activity.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        idle(3100);
        back();
        assertFalse(activity.isFinishing());
        // The app is expected to call System.exit on a second quick Back; checkExit turns that
        // into a SecurityException so the test JVM keeps running, and the empty checkPermission
        // lets every other check pass, including removing this manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back();
            fail("second Back did not exit");
        } catch (SecurityException expected) {
            assertTrue(activity.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void pageChangesAndTimerEventsReachAnalyticsLog() {
        // Each page change is logged with its label, so reaching the timer page through timer()
        // adds the timer entry before the button's own events.
        page(1);
        assertTrue(logged("event page_selected label=settings"));
        timer(R.id.btn_start).performClick();
        assertTrue(logged("event page_selected label=timer"));
        assertTrue(logged("event work_start label=25"));
        timer(R.id.btn_stop).performClick();
        // Stopping right after the start logs both lengths as 25.
        assertTrue(logged("event work_stop label=25/25"));
    }
}
