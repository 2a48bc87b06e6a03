package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Opens an app's details page in whatever app market is installed. */
public class MarketUtils {

    /**
     * An empty packageName means this app. From an activity the page is started for a result with
     * requestCode; from any other context it is started in a new task. Nothing happens when no
     * market can show the page.
     */
    public static void openMarketDetails(Context context, String packageName, int requestCode) {
        String pkg = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
