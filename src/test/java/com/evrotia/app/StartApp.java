/*
 * Boots the app the way the launcher would, with the stub servers running, and follows the chain
 * of activities it opens, at most four. Each hop builds the activity from its intent, lets the
 * main looper and server answers run, then takes the next activity it started. The last activity
 * shown is the one whose visible texts are printed and whose window is drawn to a PNG.
 */
package com.evrotia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): boots the app as Android does, with the stand-in servers running:
 * the Application, then the launcher activity and the activities it opens in turn. Prints the
 * visible screen's texts and saves a screenshot as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The servers start before the first activity is built, so its requests get answers.
        StubServer.start();
        com.evrotia.app.news.NewsStartTest.inTouchMode();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        // The launcher intent comes from the manifest; the assert fails the run when there is
        // none.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher in the manifest", intent);
        Activity activity = null;
        // The hop limit stops a chain of activities that keep opening each other.
        for (int hop = 0; intent != null && hop < 4; hop++) {
            Class<? extends Activity> type;
            try {
                // asSubclass throws when the named class is not an Activity.
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // A class absent from the build ends the chain; the last activity that did start
                // is still reported.
                System.out.println("Not in the build yet: " + intent.getComponent().getClassName());
                break;
            }
            // setup() takes the activity through create, start, resume and visible.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Activity shown: " + type.getName());
            settle();
            // Returns null when this activity started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Null only when the launcher's own class is not in the build.
        if (activity != null) {
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("Visible texts: " + texts);
            save(root, new File("target/start-screen.png"));
        }
    }

    /** Lets the main looper and the stand-in's answers run for a few seconds of app time. */
    private static void settle() throws InterruptedException {
        // Ten rounds of one second of looper time plus 100 ms of real sleep: about ten seconds of
        // app time, one of wall time.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
    }

    private static void collectTexts(View view, List<String> into) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out of the printed list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), into);
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        // At least 1 by 1, since createBitmap throws on a zero size, which an unlaid-out window
        // would give.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory when it is not there yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
