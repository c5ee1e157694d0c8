/*
 * Starts the activity the manifest declares as launcher through Robolectric with native graphics.
 * It lets the main looper run for about a second, draws the window's decor view into a bitmap,
 * writes it to target/start.png and prints which activity the launcher started next.
 */
package com.zenrilia.faketext.fakemessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not part of the test run): runs the manifest's launcher activity in Robolectric as
 * the phone would, saves its window as target/start.png and prints the activity it started next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager resolves the launcher intent from the manifest, so this follows
        // whichever activity is declared there rather than a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Twenty rounds of a 50 ms sleep and an idle give work finished on other threads about one
        // second to post its results before the window is captured.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View window = activity.getWindow().getDecorView();
        // After setup the decor view has its laid-out size, so the bitmap matches the window; a
        // zero width or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the run's working directory, so the target folder must already
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("STARTED " + launcher.getName() + ", window saved as target/start.png");
        // Prints "none" when the launcher started no other activity.
        System.out.println("NEXT ACTIVITY " + (next == null ? "none" : next.getComponent().getClassName()));
    }
}
