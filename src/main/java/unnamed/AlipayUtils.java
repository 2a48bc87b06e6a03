package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Paying through the Alipay app with a payment code. */
public class AlipayUtils {

    public static final String PACKAGE_NAME = "com.eg.android.AlipayGphone";

    public static boolean isAlipayInstalled(Context context) {
        return AppInfo.isInstalled(context, PACKAGE_NAME);
    }

    /** Opens Alipay's scan-to-pay page for the payment code. Call only when isAlipayInstalled is true. */
    public static void openPaymentCode(Activity activity, String code) {
        String qrCode = Uri.encode("https://qr.alipay.com/" + code);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + qrCode));
        intent.setPackage(PACKAGE_NAME);
        activity.startActivity(intent);
    }
}
