/*
 * Sets up each Robolectric test class against a local BackendServer and resets AppPrefs before
 * every test, since that singleton outlives a single test. Subclasses use grant for permissions
 * and volleyThreads with assertOneQueueStoppedWithTheScreen to check that a screen's loads share
 * one queue. They use waitFor to run the main looper until the backend's answers are delivered.
 */
package com.soltara.malayalamvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.BackendServer;
import utils.AppPrefs;

/** Base of the app's tests: the backend stand-in on a free local port, the token, clean lists. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The token in stubs/backend/data.json. */
    protected static final String TOKEN = "mvs7Q2kx9LpT4wZr8nB3";
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start(0);
        // AppPrefs.getBaseUrl reads this property, so the app under test talks to this server.
        System.setProperty("backend.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        // Cleared so that later test classes fall back to the default base URL.
        System.clearProperty("backend.url");
    }

    @Before
    public void resetApp() {
        AppPrefs.INSTANCE.setToken(TOKEN);
        // 1 is the value AppPrefs starts with, so tap counting begins fresh in each test.
        AppPrefs.INSTANCE.setClickCount(1);
        // The lists are live shared objects, so clearing them here keeps one test's data from
        // reaching the next.
        AppPrefs.INSTANCE.getVideoList().clear();
        AppPrefs.INSTANCE.getPopularVideoList().clear();
        AppPrefs.INSTANCE.getWallpapers().clear();
        AppPrefs.INSTANCE.getTextList().clear();
        AppPrefs.INSTANCE.setFeedVideos(null);
        // Robolectric gives each test a fresh application, so the grants are repeated before every
        // test.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.SET_WALLPAPER);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Volley's network threads now running: each request queue runs four. */
    protected static Set<Thread> volleyThreads() {
        // Filtering on NetworkDispatcher counts only Volley's network threads and leaves out its
        // cache thread.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher && t.isAlive()).collect(Collectors.toSet());
    }

    /** The screen's loads since before ran on one queue, which stops when the screen is destroyed. */
    protected static void assertOneQueueStoppedWithTheScreen(Set<Thread> before, ActivityController<?> screen) {
        Set<Thread> started = volleyThreads();
        // Threads that were running before the screen opened are removed, so only this screen's
        // new dispatchers are counted; exactly 4 means one queue.
        started.removeAll(before);
        assertEquals(4, started.size());
        screen.pause().stop().destroy();
        // Dispatchers end some time after stop, so the check polls instead of asserting at once.
        waitFor("the queue to stop", () -> started.stream().noneMatch(Thread::isAlive));
    }

    /** Runs the main looper until the condition holds: answers from the backend arrive there. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Waits at most 10 seconds and checks every 20 milliseconds, each time after running the
        // main looper's posted tasks.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Volley posts answers to the main looper, and Robolectric runs them only when the
            // looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
