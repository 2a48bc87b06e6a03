package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PrivacyUtils {

    /** Whether some app on this device can show the privacy page (a web page, Links.PRIVACY_PAGE). */
    public static boolean canShowPrivacyPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Links.PRIVACY_PAGE));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
