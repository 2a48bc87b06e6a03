package unnamed;

/** Decides whether DebugLog prints a message of the given level under the given tag. */
public interface LogFilter {
    boolean isLoggable(int level, String tag);
}
