package com.galrevex.shjjh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.project.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import testsupport.TestSupport;

/**
 * The start run (README): the app as Android starts it, under Robolectric, against the server
 * stand-in: the manifest's Application, the launcher SplashActivity, its hand-off to MainActivity,
 * the game URL request and the SDK init. It prints each screen (activity and visible texts),
 * saves its PNG under target/screens and stops at the first screen that waits for the player.
 * Its name matches none of surefire's test patterns, so only `-Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final File screens = new File("target/screens");
    private int shown;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash is only printed once some shown ImageView holds a drawable, so the PNG shows
        // its image rather than an empty frame.
        TestSupport.waitFor(() -> TestSupport.shownViews(splash.getWindow().getDecorView()).stream()
                .anyMatch(v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null));
        show(splash);
        // The shell is built from the intent the splash started, the way Android would hand it on.
        Activity shell = Robolectric.buildActivity(MainActivity.class, TestSupport.nextStarted()).setup().get();
        show(shell);
        // Taken before the game URL answers are printed, since the shell has already started the
        // next screen during setup().
        Intent next = TestSupport.nextStarted();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nativeUrl")) {
            System.out.println("game URL answer: " + item.msg);
        }
        // The next screen is loaded by the class name in the intent, so the run follows whichever
        // activity the shell chose.
        Class<?> screen = Class.forName(next.getComponent().getClassName());
        show(Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get());
        System.out.println("waiting for the player");
    }

    /**
     * Prints the activity's class and every shown non-empty text, and saves the decor as a PNG
     * numbered in the order the screens appeared.
     */
    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        for (View view : TestSupport.shownViews(decor)) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        screens.mkdirs();
        // The number is bumped before use, so files start at 1, for example
        // "1-SplashActivity.png", "2-MainActivity.png".
        File png = new File(screens, ++shown + "-" + activity.getClass().getSimpleName() + ".png");
        // Bitmap.createBitmap throws on a zero width or height, so the decor must already be laid
        // out, which setup() does.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + shown + ": " + activity.getClass().getName() + " " + texts + " -> " + png);
    }
}
