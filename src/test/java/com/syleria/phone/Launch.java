/*
 * Starts the app the way the phone's launcher would, using the activity the manifest declares for
 * launch, and runs it up to resumed. It then draws the window into a bitmap, writes it as a PNG
 * and prints which activity started.
 */
package com.syleria.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part: starts the manifest's launcher activity as the phone would and saves its
 * screen to target/launch.png. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // getLaunchIntentForPackage resolves the manifest's launcher activity; if none is declared
        // it returns null and the next line throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the create, start, resume and visible steps, so the decor view is laid out
        // with a nonzero size before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // With native graphics mode, draw fills the bitmap with real pixels.
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root, so
        // the target folder must already exist.
        FileOutputStream out = new FileOutputStream("target/launch.png");
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Started " + launcher.getName() + ", screen saved to target/launch.png");
    }
}
