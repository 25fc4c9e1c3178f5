/*
 * The launch intent comes from the package manager, and the first-login flag is preset in shared
 * preferences. Each intent a screen starts is built into a new Robolectric activity until none
 * arrives within waitForNext's window. The last screen's decor view is then laid out at a fixed
 * 480 by 800, its visible texts are walked recursively, and it is drawn with native graphics into
 * a PNG.
 */
package com.lanvitor.thumbelina.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start: launches the manifest's launcher activity against the backend
 * stand-in, as a returning user whose buying guide is done (the first launch's guide runs in the
 * start path's tests), follows each screen that starts the next, then prints the texts the last
 * one shows and writes its picture to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Calling TestServer.url() first loads TestServer, whose static block starts the server
        // and sets tl.base.url before the launcher activity is created.
        System.out.println("Server stand-in: " + TestServer.url());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        // isFirstLogin set to false in the preference file named by preference_file_key makes the
        // app skip the guide; commit writes synchronously, before the launcher starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication()
                .getString(R.string.preference_file_key), 0).edit().putBoolean("isFirstLogin", false).commit();
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Ends when a screen starts nothing within waitForNext's window. Each next activity is
        // built with its intent so the extras reach it.
        for (Intent next; (next = waitForNext(screen)) != null; ) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        TestServer.settle(2000);
        View root = screen.getWindow().getDecorView();
        // Measured and laid out at exactly 480 by 800 because no real window sizes the view;
        // drawing and the visible-rect checks in printTexts both depend on this.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Waits up to 5 s, idling the main looper, for the screen to start another. */
    private static Intent waitForNext(Activity screen) throws InterruptedException {
        // 100 rounds of settle(50) make the wait. getNextStartedActivity removes the intent it
        // returns, so each started screen is followed once.
        for (int i = 0; i < 100; i++) {
            TestServer.settle(50);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A hidden view, or one with no visible rect inside the laid-out area, is skipped together
        // with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
