package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown on the main looper. It ticks about once a second, on whole seconds of the remaining
 * time, and can be paused, resumed and cancelled. The deadline is kept on
 * SystemClock.elapsedRealtime(), like ClockApplication's.
 */
public class TickTimer {
    private static final long INTERVAL = 1000;

    public interface Listener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long duration;
    private Listener listener;
    private long startTime;
    private long stopTimeInFuture;
    private long millisLeftAtPause;
    private boolean running;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(left);
            }
            // The listener may have paused or cancelled the timer.
            if (running) {
                long delay = left % INTERVAL;
                handler.postDelayed(this, delay == 0 ? INTERVAL : delay);
            }
        }
    };

    public TickTimer(long millis) {
        duration = millis;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts the full duration; the first tick comes right away. */
    public void start() {
        startTime = System.currentTimeMillis();
        run(duration);
    }

    public void pause() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(tick);
        millisLeftAtPause = stopTimeInFuture - SystemClock.elapsedRealtime();
        running = false;
        paused = true;
    }

    /** Goes on with the time that was left at pause; does nothing unless paused. */
    public void resume() {
        if (!paused) {
            return;
        }
        run(millisLeftAtPause);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Wall-clock time of start(), in milliseconds. */
    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    private void run(long millis) {
        handler.removeCallbacks(tick);
        paused = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millis;
        running = true;
        tick.run();
    }
}
