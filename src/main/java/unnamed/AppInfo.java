package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prinotix.pomodoro.ClockApplication;

/** Facts about this app and the packages beside it, read from the PackageManager. */
public class AppInfo {

    /** This app's versionName from the manifest, or "" if the package manager does not know it. */
    public static String getVersionName() {
        Context context = ClockApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether the package is installed on this device. */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
