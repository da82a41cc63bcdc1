/*
 * Base for Robolectric tests that drive the app screens on an 800x480dp landscape configuration.
 * Every screen is started through start, which records its ActivityController, and closeScreens
 * closes them after each test. launch resolves the launcher intent the way the home screen does.
 * follow takes the intent a screen last started and starts that screen. waitFor pumps the main
 * looper until work from background threads has shown up in the views.
 */
package com.lorravel.tradergame.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the app as the launcher does and follows the screens it opens; every screen started is
 * closed after the test, so nothing stays on the shared event bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class AppTestBase {
    /**
     * Controllers in the order their screens were started.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        // Closes the newest screen first, the reverse of the order they were opened.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).close();
        }
        started.clear();
    }

    Landing launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest through the package manager, so the test opens whichever
        // activity is marked as the launcher. Starting it as Landing assumes it is that class.
        Intent launcher = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        return start(Landing.class, launcher);
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so its views are laid out
        // before the test touches them.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screen that {@code from} started last, which must be {@code next}, opened. */
    <T extends Activity> T follow(Activity from, Class<T> next) {
        // getNextStartedActivity consumes the intent, so a second follow from the same screen
        // reads the next start. If nothing was started, the null intent fails the test at the next
        // line.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return start(next, intent);
    }

    /**
     * commit writes synchronously, so the flag is stored before any screen reads it.
     */
    static void markIntroShown() {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(IntroductionActivity.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(IntroductionActivity.INTRO_WAS_SHOWN_PREF, true).commit();
    }

    /** Runs the main looper, with its clock, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // The limit is 20 seconds of real time, not looper time.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out");
            // Each round moves the looper clock on 50 ms so delayed posts fall due. The short
            // sleep gives other threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than lost.
                throw new AssertionError(e);
            }
        }
        // Once the condition holds, a further second of looper time runs whatever that change
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
