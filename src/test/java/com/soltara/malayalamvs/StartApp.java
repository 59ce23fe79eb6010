/*
 * A single JUnit method runs the real startup path and keeps a picture of the result. It makes
 * sure a backend URL is set, grants every permission the splash would ask for, polls until a token
 * arrives, lets the splash timer run, then draws HomeActivity's decor view into a PNG. Unlike the
 * other classes here it does not extend AppTest, so it sets up its own backend and permissions.
 */
package com.soltara.malayalamvs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.soltara.malayalamvs.activity.HomeActivity;
import com.soltara.malayalamvs.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;
import utils.AppPrefs;

/**
 * Starts the app (README): the backend stand-in on 127.0.0.1:8089 (unless backend.url names a running
 * one), then the real MainActivity under Robolectric; the splash fetches the token and moves on to
 * HomeActivity, whose screen is written to target/screens/home.png. Run only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = null;
        // A server is started only when no backend.url is given; otherwise server stays null, and
        // the stop at the end only touches a server this method started.
        if (System.getProperty("backend.url") == null) {
            // Integer.getInteger reads the backend.port system property and falls back to 8089
            // when it is missing or not a number.
            server = BackendServer.start(Integer.getInteger("backend.port", 8089));
            System.setProperty("backend.url", server.getBaseUrl());
        }
        System.out.println("Backend stand-in: " + System.getProperty("backend.url"));
        // Granting all four keeps the splash off its permission-request path, which would hold it
        // until an answer came.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.SET_WALLPAPER);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the token for at most ten seconds of wall-clock time; each pass drains the
        // main looper so reply callbacks run, then sleeps 20 ms so background threads can
        // progress. When the deadline passes, the run goes on and prints an empty token.
        long deadline = System.currentTimeMillis() + 10000;
        while (AppPrefs.INSTANCE.getSecureToken().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Token from the database stand-in: " + AppPrefs.INSTANCE.getSecureToken());
        // Three seconds of looper time release the splash timer so it starts HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws when either side is
        // zero, so setup() must have laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("HomeActivity is showing; its screen: " + png.getAbsolutePath());
        // Reached only when everything above succeeded; a failed assertion leaves a started server
        // running.
        if (server != null) server.stop();
    }
}
