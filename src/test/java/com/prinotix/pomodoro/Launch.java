/*
 * Boots the launcher activity under Robolectric, draws its window into a bitmap saved as a PNG and
 * prints the texts a user would see. start finds the activity through the manifest, runs its full
 * setup and idles the main looper so posted work is done. It then hands the laid-out decor view to
 * printTexts, which walks the tree depth first.
 */
package com.prinotix.pomodoro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: Robolectric makes the Application that the manifest names, then
 * this opens the activity that the manifest marks MAIN/LAUNCHER on a phone-sized screen, writes a
 * screenshot to target/screens/start.png and prints the texts shown. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Gives every media source a 1000 ms duration and no preparation delay, so a MediaPlayer
        // the app creates while starting can be built under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // get(0) throws if no activity in this package is marked MAIN/LAUNCHER.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs what the activity posted while starting, so the screenshot shows its result.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, because a zero width or height makes createBitmap
        // throw; the configured w360dp-h640dp at xhdpi (2 px per dp) is a 720 by 1280 px screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs returns false when the folder
        // already exists, and only opening the stream below has to succeed.
        File screens = new File("target/screens");
        screens.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(screens, "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new File(screens, "start.png").getAbsolutePath());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // Skips the whole subtree when the view is not VISIBLE or has no part on screen, so
        // children of a hidden or clipped parent print nothing.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
