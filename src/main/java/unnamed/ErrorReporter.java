package unnamed;

import android.util.Log;

/**
 * Collects errors that callers catch and do not rethrow, by writing them to the log.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Exception e) {
        Log.e(TAG, "Caught and not rethrown", e);
    }
}
