/*
 * Checks the rules the timer runs on, without the activity or the service. It covers
 * ClockApplication's phase order and phase lengths, and the remaining time across start, pause,
 * resume, stop and prepare. It also covers TickTimer's tick sequence around pause and cancel, and
 * StatsRecorder saving a session only once. Time moves only through idle(), which advances the
 * paused main looper by the given milliseconds.
 */
package com.prinotix.pomodoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.StatsRecorder;
import unnamed.TickTimer;

/** The rules the timer jobs rest on: ClockApplication's phases and times, TickTimer, StatsRecorder. */
@RunWith(RobolectricTestRunner.class)
public class TimerRulesTest {
    private ClockApplication app;

    @Before
    public void setUp() {
        app = (ClockApplication) RuntimeEnvironment.getApplication();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void everyFourthBreakIsTheLongBreak() {
        // Even counts give phase 0. Odd counts give 1, except that every fourth break, at counts 7
        // and 15, gives 2.
        int[] phases = {0, 1, 0, 1, 0, 1, 0, 2, 0, 1, 0, 1, 0, 1, 0, 2};
        for (int count = 0; count < phases.length; count++) {
            app.pomodoroCount = count;
            assertEquals("count " + count, phases[count], app.getPhaseType());
        }
        // With the default settings, the long break at count 7 lasts 20 minutes and the short
        // break at count 5 lasts 5.
        app.pomodoroCount = 7;
        assertEquals(20, app.getPhaseMinutes());
        app.pomodoroCount = 5;
        assertEquals(5, app.getPhaseMinutes());
    }

    @Test
    public void pauseFreezesTheTimeLeftAndStopResetsIt() {
        // The default work length is 1,500,000 ms, so 60 s of running leaves 1,440,000.
        app.startTimer();
        idle(60_000);
        assertEquals(1_440_000, app.getMillisUntilFinished());

        // Pause sets state 2 and holds 1,440,000 through another minute. Resume then runs on to
        // 1,410,000 after 30 s.
        app.pauseTimer();
        idle(60_000);
        assertEquals(2, app.getState());
        assertEquals(1_440_000, app.getMillisUntilFinished());

        app.resumeTimer();
        idle(30_000);
        assertEquals(1_410_000, app.getMillisUntilFinished());

        // Stop sets state 0 and restores the full 1,500,000 ms.
        app.stopTimer();
        assertEquals(0, app.getState());
        assertEquals(1_500_000, app.getMillisUntilFinished());
    }

    @Test
    public void overdueRunningWorkCompletesWhenPrepared() {
        app.startTimer();
        // Idling one millisecond past the work length, then calling prepareTimer, completes the
        // phase. The state becomes 3, the count rises to 1 and the time becomes the 5-minute
        // break, 300,000 ms.
        idle(1_500_001);
        app.prepareTimer();
        assertEquals(3, app.getState());
        assertEquals(1, app.pomodoroCount);
        assertEquals(300_000, app.getMillisUntilFinished());
    }

    @Test
    public void tickTimerGoesOnAfterPauseAndStaysQuietAfterCancel() {
        final List<Long> ticks = new ArrayList<>();
        TickTimer.Listener listener = new TickTimer.Listener() {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                ticks.add(0L);
            }
        };
        // Records the 2500 at start, 2000 twice around the pause and 1000 a second after resume.
        // onFinish comes exactly 2000 ms after resume, so idle(1999) stops one millisecond short
        // and idle(1) delivers the final 0.
        TickTimer timer = new TickTimer(2500);
        timer.setListener(listener);
        timer.start();
        idle(500);
        timer.pause();
        idle(10_000);
        assertFalse(timer.isRunning());
        timer.resume();
        assertTrue(timer.isRunning());
        idle(1999);
        assertEquals(Arrays.asList(2500L, 2000L, 2000L, 1000L), ticks);
        idle(1);
        assertEquals(0L, (long) ticks.get(4));
        assertFalse(timer.isRunning());

        ticks.clear();
        // A cancelled timer keeps only its starting tick of 3000. A later resume does not bring it
        // back, even after 10 s.
        TickTimer cancelled = new TickTimer(3000);
        cancelled.setListener(listener);
        cancelled.start();
        cancelled.cancel();
        cancelled.resume();
        idle(10_000);
        assertEquals(Arrays.asList(3000L), ticks);
    }

    @Test
    public void statsRecorderSavesASessionOnlyOnce() {
        StatsRecorder recorder = new StatsRecorder(app);
        // Both records sit between begin and commit and return different positive ids.
        recorder.begin();
        long first = recorder.record(1000, 60_000);
        long second = recorder.record(2000, 60_000);
        recorder.commit();
        assertTrue(first > 0 && second != first);

        // save succeeds once for a recorded id. Saving the same id again, or an id never recorded,
        // returns false. A fresh recorder then counts exactly one finished row, so the save
        // reached the database.
        assertTrue(recorder.save(first));
        assertFalse(recorder.save(first));
        assertFalse(recorder.save(second + 1));
        assertEquals(1, DatabaseUtils.queryNumEntries(new StatsRecorder(app).getReadableDatabase(),
                "sessions", "finished=1", null));
    }
}
