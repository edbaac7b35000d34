/*
 * Starts MainActivity under Robolectric with native graphics, draws each screen it reaches into a
 * bitmap and writes that bitmap as a numbered PNG under target/. After each save the loop looks
 * for an activity the current one started. If there is one, it builds that class with the same
 * intent and saves it in turn, so the chain of screens is followed until a screen starts nothing.
 * save idles the main looper before drawing, so work posted during setup is shown in the image.
 */
package com.dorvolio.online.boardgames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: builds MainActivity with the app's manifest and resources, runs it,
 * and saves a PNG of each screen it shows under target/ (start-1.png, start-2.png, ...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the first save.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop ends as soon as a screen starts no other activity, and the screen counter
        // numbers the files from 1.
        for (int screen = 1; activity != null; screen++) {
            save(activity, "target/start-" + screen + ".png");
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The intent is passed on to the new controller so its extras reach the next screen,
            // and the unchecked cast to Class<Activity> is what the suppression covers.
            activity = next == null ? null : Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
    }

    static void save(Activity activity, String file) throws Exception {
        // Running pending main-looper tasks first lets posted layout and view updates finish
        // before the view is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, and Bitmap.createBitmap throws if
        // either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
