/*
 * Launches the app from SplashScreen as a one-off run, first storing an optional club from the
 * club_id and clubType system properties, with clubType defaulting to 1. After about a second of
 * idling, it prints the shown activity and its texts. It then draws the window's decor view into a
 * bitmap and writes it as a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.zalmenix.Sailor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the app from its launcher, SplashScreen, with the club
 * server stand-in running, prints what the screen shows and saves it as target/screen.png.
 * -Dclub_id=N (and -DclubType=T) stores a chosen club first, as a returning user has one. Run with
 * `mvn -B test -Dtest=StartApp`; a plain `mvn test` does not pick it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppDriver {

    @Test
    public void start() throws Exception {
        String clubId = System.getProperty("club_id", "");
        if (!clubId.isEmpty()) {
            // A club_id that is not a number makes parseInt throw, so the run fails before launch.
            prefs().putInt("club_id", Integer.parseInt(clubId));
            // A keel-boat club (types 4 and 5) has its own home; SearchView stores the type with the id.
            prefs().putInt("clubType", Integer.getInteger("clubType", 1));
        }
        Activity activity = launch();
        // Fifty passes of a 20 ms sleep and an idle give the screen about one second to load its
        // data.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must already have a size, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
