package com.weldenor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README: mvn -B test -Dtest=AppStart), not a test: the manifest's LAUNCHER
 * activity with the real application, against the stand-in server; each screen that is reached
 * is printed with its texts and saved as target/screens/N-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + TestSupport.server());
        Context c = TestSupport.context();
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        new File("target/screens").mkdirs();
        for (int n = 1; intent != null && n <= 8; n++) {
            Activity activity = TestSupport.start(intent);
            TestSupport.run(6000);
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + TestSupport.texts(root));
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap)); // a first frame starts the views' animations
            TestSupport.run(1000);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent = TestSupport.nextStarted();
        }
    }
}
