package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The distribution channel the app was built for, from the manifest's CHANNEL meta-data. */
public final class NetworkUtils {

    private static final String CHANNEL_KEY = "CHANNEL";
    private static final String CHANNEL_GOOGLE = "google";

    private NetworkUtils() {
    }

    /** The channel name, or "" when the manifest names none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString(CHANNEL_KEY) != null) {
                return info.metaData.getString(CHANNEL_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.info("NetworkUtils getChannel: " + e);
        }
        return "";
    }

    /** Whether the app was built for the Google Play channel, whose users get e-mail and the overseas pages. */
    public static boolean isGoogleChannel(Context context) {
        return CHANNEL_GOOGLE.equals(getChannel(context));
    }
}
