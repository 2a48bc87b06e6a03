/*
 * Writes log lines to logcat, rejecting a null message and using "NO_TAG" for a null tag.
 */
package unnamed;

import android.util.Log;

public class LogcatPrinter implements LogPrinter
{
	@Override
	public void println(int priority, String tag, String message)
	{
		java.util.Objects.requireNonNull(message);
		Log.println(priority, tag != null ? tag : "NO_TAG", message);
	}
}
