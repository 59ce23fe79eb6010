/*
 * Checks MainActivity's splash flow: fetching the day's token from the database, reusing a token
 * saved the same day, falling back to the saved token when the database cannot be reached, and
 * waiting for a permission answer before moving on; it also checks HomeActivity's four section
 * buttons. The token lives in the "app_prefs" shared preferences under "token" and "token_date",
 * and in AppPrefs.INSTANCE; tests seed both before building the activity. An unreachable database
 * is simulated with a system property pointing at a closed local port, which is cleared in finally
 * so later tests are unaffected. Home must open about three seconds after the token step.
 */
package com.soltara.malayalamvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.soltara.malayalamvs.activity.HomeActivity;
import com.soltara.malayalamvs.activity.MainActivity;
import com.soltara.malayalamvs.activity.SearchActivity;
import com.soltara.malayalamvs.activity.TextActivity;
import com.soltara.malayalamvs.activity.VideoActivity;
import com.soltara.malayalamvs.activity.WallpaperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import utils.AppPrefs;

public class SplashTest extends AppTest {
    private static String today() {
        // The stored date is compared with this string as text, so the pattern must match the
        // app's day/month/four-digit-year form exactly, or every launch would look like a new day.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void newDayFetchesTokenKeepsItAndOpensHomeAfterThreeSeconds() {
        // Clearing the token lets the wait below tell when a freshly fetched one has arrived.
        AppPrefs.INSTANCE.setToken("");
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the token", () -> TOKEN.equals(AppPrefs.INSTANCE.getSecureToken()));
        assertEquals(TOKEN, prefs().getString("token", null));
        assertEquals(today(), prefs().getString("token_date", null));

        // Nothing has started after 2900 ms but Home has after 3100 ms, which pins the splash
        // delay between those two values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sameDayUsesStoredTokenWithoutAskingTheDatabase() {
        // commit() writes synchronously, so the stored token and today's date are in place before
        // the activity reads them.
        prefs().edit().putString("token", "stored-token").putString("token_date", today()).commit();
        // Port 1 on the loopback address refuses connections, so any read would fail; the token
        // still being "stored-token" after the delay shows no read replaced it.
        System.setProperty("firebase.url", "http://127.0.0.1:1/");
        try {
            MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("stored-token", AppPrefs.INSTANCE.getSecureToken());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertEquals("stored-token", AppPrefs.INSTANCE.getSecureToken());
        } finally {
            System.clearProperty("firebase.url");
        }
    }

    @Test
    public void newDayWithTheDatabaseUnreachableKeepsTheStoredTokenAndStillOpensHome() {
        // A date long past makes the splash treat this launch as a new day and try the database.
        prefs().edit().putString("token", "stored-token").putString("token_date", "01/01/2000").commit();
        // Clearing the in-memory token lets the wait below notice when the failed read puts the
        // stored one back.
        AppPrefs.INSTANCE.setToken("");
        System.setProperty("firebase.url", "http://127.0.0.1:1/");
        try {
            MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor("the failed read", () -> !AppPrefs.INSTANCE.getSecureToken().isEmpty());
            assertEquals("stored-token", AppPrefs.INSTANCE.getSecureToken());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("firebase.url");
        }
    }

    @Test
    public void withoutPermissionsAsksThenOpensHomeAfterTheAnswer() {
        // One denied permission is enough to send the splash into its permission request.
        shadowOf(app()).denyPermissions(Manifest.permission.SET_WALLPAPER);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        // Drains anything started so far, so the peek below sees only what starts during the next
        // four seconds; nothing may open Home while the question is unanswered.
        shadowOf(splash).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // A new int array is all zeros, the value of PackageManager.PERMISSION_GRANTED, so every
        // requested permission comes back granted.
        splash.onRequestPermissionsResult(111, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeOpensEachSection() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Button i must start screens[i]; the two arrays are read in step.
        int[] buttons = {R.id.btnVideo, R.id.btnText, R.id.btnWallpaper, R.id.btnSearch};
        Class<?>[] screens = {VideoActivity.class, TextActivity.class, WallpaperActivity.class, SearchActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
