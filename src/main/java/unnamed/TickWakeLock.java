package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * A partial wake lock that keeps the CPU on for the countdown. acquire and release may be called
 * any number of times; the lock is held at most once.
 */
public class TickWakeLock {
    private final String tag;
    private PowerManager.WakeLock wakeLock;

    public TickWakeLock(String tag) {
        this.tag = tag;
    }

    public void acquire(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
