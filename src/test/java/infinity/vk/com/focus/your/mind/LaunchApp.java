/*
 * Starts the app from its launch intent under Robolectric with native graphics. It draws each
 * activity's window into a bitmap, writes that bitmap as a numbered PNG under target/screens, and
 * then follows whatever activity that screen started.
 */
package infinity.vk.com.focus.your.mind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): the host's part of a phone. It launches the app's launcher
 * activity, follows each activity the app starts and saves a PNG of every screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // Stops after ten screens, or when a screen starts no activity or starts one without a
        // component, since a class name is needed to build it.
        for (int n = 1; intent != null && intent.getComponent() != null && n <= 10; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Runs the work the activity posted during setup, so the drawn screen includes it.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // Bitmap.createBitmap rejects a zero width or height, so a window that was never laid
            // out still gives a one-pixel image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The step number leads the file name, so a directory listing keeps the order in which
            // screens were reached.
            File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
