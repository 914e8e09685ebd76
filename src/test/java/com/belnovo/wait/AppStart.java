package com.belnovo.wait;

import android.app.Activity;

import com.belnovo.wait.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README): launches the launcher activity, opens the screen it
 * routes to and prints that screen's visible texts. Not part of the test run (see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestSupport.useLocalFoursquare();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Class<?> next = Class.forName(shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
        Activity screen = TestSupport.follow(splash, next.asSubclass(Activity.class));
        TestSupport.idleUntil(() -> true);
        System.out.println("== " + next.getSimpleName());
        for (String text : TestSupport.visibleTexts(screen.getWindow().getDecorView()))
            System.out.println(text);
    }
}
