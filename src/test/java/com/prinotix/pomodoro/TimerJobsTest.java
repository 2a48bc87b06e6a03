/*
 * Drives the timer end to end through the timer page's buttons. Each test saves preferences, calls
 * prepareTimer on the application and opens the main activity. Button clicks start service
 * intents, and deliver() routes every intent to one ClockService instance. The main looper is then
 * advanced, so countdown ticks run in virtual time. The tests check the digits, button visibility,
 * the foreground notification, rows in the session table, playing sounds, alarms and vibration.
 * setUp must register the media hooks before any player is created, so that every player is
 * captured for playing().
 */
package com.prinotix.pomodoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The timer, run from the timer page's buttons through ClockService. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobsTest {
    /**
     * Shadows of every MediaPlayer created during the test, filled by the create listener
     * registered in setUp; playing() scans them by resource id.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * The runtime application cast to ClockApplication, whose phase, state and remaining time the
     * tests assert directly.
     */
    private ClockApplication app;
    private MainActivity activity;
    /**
     * Built from the first delivered intent and then reused, so state the service keeps between
     * commands carries over from one click to the next.
     */
    private ClockService service;
    /**
     * Pre-incremented before each onStartCommand, so every delivery gets a new, rising start id
     * beginning at 1.
     */
    private int startId;

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms duration and no preparation delay, so sounds can be
        // prepared and played without real audio data.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Only the application exists at this point; the activity and the service are created
        // later, by open() and deliver().
        app = (ClockApplication) RuntimeEnvironment.getApplication();
    }

    /** Saves the preferences (key, value pairs), prepares the app with them and opens the timer page. */
    private void open(Object... prefs) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Arguments are key/value pairs, and an odd count indexes past the array. Boolean values
        // are stored as booleans; any other value is cast to Integer and stored with putInt.
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1] instanceof Boolean) {
                editor.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
            } else {
                editor.putInt((String) prefs[i], (Integer) prefs[i + 1]);
            }
        }
        // commit writes synchronously, so prepareTimer below already sees the new values; a saved
        // 90-minute work length shows as 013000.
        editor.commit();
        app.prepareTimer();
        // setup() takes the activity through create, start and resume, so the timer fragment has a
        // view before the first lookup.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Hands every intent the app started to the one service, as the system would. */
    private void deliver() {
        Intent intent;
        // Drains every service start recorded by the shadow application, including any started
        // while earlier intents are handled, until the queue returns null.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(ClockService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, ++startId);
        }
        // Runs tasks already posted to the main looper, without advancing time, so the UI reflects
        // whatever the service just did.
        idle(0);
    }

    private void click(int id) {
        // The click may start the service rather than change the timer itself; delivering at once
        // lets the assertions that follow see the result.
        view(id).performClick();
        deliver();
    }

    private void idle(long millis) {
        // Advances the paused main looper's clock by the given time and runs every task that falls
        // due, so idle(1000) moves the countdown on by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        // Searches only the timer fragment's current view. After the fragment is detached and
        // attached again, this finds the new view.
        return activity.timerFragment.getView().findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private String digits() {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.charHighHour, R.id.charLowHour, R.id.charHighMinute,
                R.id.charLowMinute, R.id.charHighSecond, R.id.charLowSecond}) {
            text.append(((TextView) view(id)).getText());
        }
        return text.toString();
    }

    /** Title and text of the foreground notification, or null when there is none. */
    private String notification() {
        // Notification id 1 is the one that the start of a run posts and that stop removes. Title
        // and text are joined with a pipe, so one string comparison covers both.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    private long sessions(int finished) {
        // Counts rows in the service's sessions table by finished flag: starting a run adds a row
        // with 0, and completing it gives a row with 1.
        return DatabaseUtils.queryNumEntries(service.statsRecorder.getReadableDatabase(), "sessions",
                "finished=?", new String[]{String.valueOf(finished)});
    }

    private int playing(int resId) {
        int count = 0;
        for (ShadowMediaPlayer player : players) {
            // Counts only players that use this raw resource and are actually playing, not every
            // player created for it.
            if (player.getSourceResId() == resId && player.isReallyPlaying()) {
                count++;
            }
        }
        return count;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private long[] vibration() {
        // The pattern of the last vibrate call, or null when nothing vibrated.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    /**
     * 90 minutes saved gives 013000. Start sets state 1, swaps the start button for the stop
     * button, posts the running notification and adds one unfinished session. The digits then drop
     * one per idle second: 012959 after 1 s, 012957 after 3 s.
     */
    @Test
    public void startCountsDownTheSavedWorkLength() {
        open("pref_key_work_length", 90);
        assertEquals("013000", digits());

        click(R.id.btn_start);
        assertEquals(1, app.getState());
        assertFalse(shown(R.id.btn_start));
        assertTrue(shown(R.id.btn_stop));
        assertEquals("专注中|剩余 1:30:00", notification());
        assertEquals(1, sessions(0));

        idle(1000);
        assertEquals("012959", digits());
        idle(2000);
        assertEquals("012957", digits());
        assertEquals("专注中|剩余 1:29:57", notification());
    }

    /**
     * With pomodoro mode off, the pause button shows after start. Pausing at 3.5 s freezes 24:57,
     * because 1,496,500 ms left rounds up to the whole seconds still to run.
     */
    @Test
    public void pauseHoldsTheTimeAndResumeGoesOn() {
        open("pref_key_pomodoro_mode", false);
        click(R.id.btn_start);
        assertTrue(shown(R.id.btn_pause));
        idle(3500);

        click(R.id.btn_pause);
        assertTrue(shown(R.id.btn_resume));
        assertFalse(shown(R.id.btn_pause));
        assertEquals("专注已暂停|剩余 24:57", notification());
        // Ten seconds of pause leave the digits at 002457.
        idle(10_000);
        assertEquals("002457", digits());

        // Resume goes on from the frozen time and does not reset it, so two more seconds give
        // 002455.
        click(R.id.btn_resume);
        assertTrue(shown(R.id.btn_pause));
        assertEquals("002457", digits());
        idle(2000);
        assertEquals("002455", digits());
        assertEquals("专注中|剩余 24:55", notification());
    }

    /**
     * Stop returns the state to 0 and the digits to the full default 25 minutes. It also clears
     * the service's timer and removes the notification, so later idling changes nothing.
     */
    @Test
    public void stopReturnsToTheFullWorkLength() {
        open();
        click(R.id.btn_start);
        idle(5000);

        click(R.id.btn_stop);
        assertEquals(0, app.getState());
        assertEquals("002500", digits());
        assertTrue(shown(R.id.btn_start));
        assertFalse(shown(R.id.btn_stop));
        assertNull(service.timer);
        assertNull(notification());
        idle(3000);
        assertEquals("002500", digits());
    }

    @Test
    public void skipEndsTheBreakForTheNextWork() {
        // A count of 1 makes the current phase a short break. The start therefore counts down the
        // 5-minute default and shows 000459 after one second.
        app.pomodoroCount = 1;
        open("pref_key_work_length", 30);
        click(R.id.btn_start);
        idle(1000);
        assertEquals("000459", digits());
        assertTrue(shown(R.id.btn_skip));

        // Skip moves to phase 0 with the saved 30-minute length, 003000, and leaves it ready
        // rather than running: the start button is labelled for work and the digits stay put.
        click(R.id.btn_skip);
        assertEquals(0, app.getPhaseType());
        assertEquals("003000", digits());
        assertFalse(shown(R.id.btn_skip));
        assertEquals("开始 工作", ((TextView) view(R.id.btn_start)).getText().toString());
        idle(2000);
        assertEquals("003000", digits());
    }

    /**
     * A 1-minute work run to its end plays the end sound once and vibrates 1000/1000/1000. It
     * saves one finished session and stores 60,000 ms under the total-duration key. It then shows
     * the 3-minute short break as ready, with the start button visible.
     */
    @Test
    public void finishedWorkIsSavedAndTheBreakStartsByItself() {
        open("pref_key_work_length", 1, "pref_key_short_break", 3);
        click(R.id.btn_start);
        idle(60_000);

        assertEquals("专注完成|休息一下吧", notification());
        assertEquals(1, playing(R.raw.workend));
        assertArrayEquals(new long[]{1000, 1000, 1000}, vibration());
        assertEquals(1, sessions(1));
        assertEquals(60_000, PreferenceManager.getDefaultSharedPreferences(app).getLong("pref_key_amount_durations", 0));
        assertEquals("000300", digits());
        assertEquals("开始 休息", ((TextView) view(R.id.btn_start)).getText().toString());
        assertTrue(shown(R.id.btn_start));

        // The break is started by an elapsed-realtime wakeup alarm due within 1000 ms. The test
        // waits out that delay, fires the alarm and delivers the intent it starts, which sets
        // state 1.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        long wait = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP && wait > 900 && wait <= 1000);
        idle(wait);
        alarms().fireAlarm(alarm);
        deliver();
        assertEquals(1, app.getState());
        assertFalse(shown(R.id.btn_start));
        assertTrue(shown(R.id.btn_skip));
        idle(1000);
        // One second into the 3-minute break the digits read 000259 and the notification shows the
        // break running.
        assertEquals("000259", digits());
        assertEquals("休息中|剩余 02:59", notification());
    }

    @Test
    public void freqthWorkIsFollowedByTheLongBreakAndNothingStarts() {
        // At count 2 the phase is work. With a long-break frequency of 2, finishing it lands on
        // phase 2, so the digits show the 7-minute long break.
        app.pomodoroCount = 2;
        open("pref_key_work_length", 1, "pref_key_long_break_frequency", 2, "pref_key_long_break", 7,
                "pref_key_infinity_mode", false, "pref_key_notification_sound", false,
                "pref_key_notification_vibrate", false);
        click(R.id.btn_start);
        idle(60_000);

        // Sound and vibration are switched off here, so no end sound plays and the vibration
        // pattern stays null.
        assertEquals(2, app.getPhaseType());
        assertEquals("000700", digits());
        assertEquals(0, playing(R.raw.workend));
        assertNull(vibration());
        // Infinity mode off means no alarm is scheduled and no service intent follows. After 5 s
        // the state is 3, the same state prepareTimer gives after an overdue work phase.
        assertNull(alarms().getNextScheduledAlarm());
        idle(5000);
        assertEquals(3, app.getState());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenOffHoldsAPartialWakeLockUntilScreenOn() {
        open();
        click(R.id.btn_start);

        // Screen broadcasts go through the application; idle(0) lets the receiver run before the
        // lock is inspected.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The lock's level is read from its private flags field and must be PARTIAL_WAKE_LOCK.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertFalse(lock.isHeld());
    }

    @Test
    public void tickSoundFollowsItsSwitchAndTheCountdown() {
        open("pref_key_pomodoro_mode", false);
        click(R.id.btn_start);
        // The tick sound is off by default, so a running countdown plays nothing.
        assertEquals(0, playing(R.raw.ticking));

        // The switch is looked up in the whole activity, because view() searches only the timer
        // page.
        View tickSwitch = activity.findViewById(R.id.pref_key_tick_sound);
        tickSwitch.performClick();
        deliver();
        // Once the switch is on, the tick plays within one second of a running countdown. Pause
        // stops it, resume starts it again, and switching it off stops it.
        idle(1000);
        assertEquals(1, playing(R.raw.ticking));

        click(R.id.btn_pause);
        assertEquals(0, playing(R.raw.ticking));
        click(R.id.btn_resume);
        assertEquals(1, playing(R.raw.ticking));

        tickSwitch.performClick();
        deliver();
        assertEquals(0, playing(R.raw.ticking));
    }

    @Test
    public void aLengthMovedOnTheSettingsPageSizesTheReadyTimerButNotAPausedOne() {
        open("pref_key_pomodoro_mode", false);
        SeekBar work = activity.findViewById(R.id.pref_key_work_length);
        // Progress 14 gives a 15-minute work length, read back as 001500 once the test has moved
        // to page 1 and back again.
        work.setProgress(14);
        activity.viewPager.setCurrentItem(1);
        activity.viewPager.setCurrentItem(0);
        idle(0);
        assertEquals("001500", digits());

        click(R.id.btn_start);
        idle(2000);
        click(R.id.btn_pause);
        // Two seconds into the run, the pause freezes 14:58. Moving the bar to 29 after that
        // leaves the time left exactly as it was.
        assertEquals("专注已暂停|剩余 14:58", notification());
        long left = app.getMillisUntilFinished();
        work.setProgress(29);
        assertEquals(left, app.getMillisUntilFinished());
    }

    /**
     * Turning the tick sound on during a pause stays silent, even after a second, until resume
     * starts the countdown again.
     */
    @Test
    public void tickSoundTurnedOnDuringAPauseTicksAfterResume() {
        open("pref_key_pomodoro_mode", false);
        click(R.id.btn_start);
        click(R.id.btn_pause);
        activity.findViewById(R.id.pref_key_tick_sound).performClick();
        deliver();
        idle(1000);
        assertEquals(0, playing(R.raw.ticking));

        click(R.id.btn_resume);
        assertEquals(1, playing(R.raw.ticking));
    }

    @Test
    public void aLateTickShowsTheWholeSecondsStillToRun() {
        open("pref_key_work_length", 1);
        click(R.id.btn_start);
        // Moves the clock 1003 ms without running any looper task, so the next tick arrives late.
        // 58,997 ms left still shows as 59 whole seconds in both the digits and the notification.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1003));
        idle(0);
        assertEquals("000059", digits());
        assertEquals("专注中|剩余 00:59", notification());
    }

    @Test
    public void onlyTheAppsOwnTimerBroadcastsReachTheDigits() throws Exception {
        open();
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // A tick broadcast carrying a remaining time of 1000 ms is sent from a context made for
        // another installed package.
        Intent tick = new Intent("com.example.android.tick.COUNTDOWN_TIMER")
                .putExtra("REQUEST_ACTION", "com.example.android.tick.ACTION_TICK")
                .putExtra("MILLIS_UNTIL_FINISHED", 1000L);
        app.createPackageContext("org.example.other", 0).sendBroadcast(tick);
        // The same action sent by the app without any extras.
        app.sendBroadcast(new Intent("com.example.android.tick.COUNTDOWN_TIMER"));
        idle(0);
        // Neither broadcast moves the ready display off 002500.
        assertEquals("002500", digits());
    }

    @Test
    public void digitsFollowTheCountdownWhenTheTimerViewIsMadeAgain() {
        open();
        FragmentManager pages = activity.getSupportFragmentManager();
        // Detaching and reattaching the fragment rebuilds its view. The countdown must still
        // update the new digit views: 002459 one second after start.
        pages.beginTransaction().detach(activity.timerFragment).commitNow();
        pages.beginTransaction().attach(activity.timerFragment).commitNow();
        click(R.id.btn_start);
        idle(1000);
        assertEquals("002459", digits());
    }
}
