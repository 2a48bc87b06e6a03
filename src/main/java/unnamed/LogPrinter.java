package unnamed;

/** Writes one log line; priority takes android.util.Log's levels. */
public interface LogPrinter {
    void println(int priority, String tag, String message);
}
