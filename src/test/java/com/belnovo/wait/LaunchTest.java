package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.belnovo.wait.ui.activity.MainActivity;
import com.belnovo.wait.ui.activity.OnboardActivity;
import com.belnovo.wait.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: first launch shows onboarding, All done leads to the list; later launches go straight there. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void firstLaunchOnboardsThenLaterLaunchesOpenTheList() {
        TestSupport.useLocalFoursquare();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        OnboardActivity onboard = TestSupport.follow(splash, OnboardActivity.class);

        Button next = (Button) onboard.findViewById(R.id.btn_next);
        assertEquals(onboard.getString(R.string.next), next.getText().toString());
        next.performClick();
        next.performClick();
        assertEquals(onboard.getString(R.string.all_done), next.getText().toString());
        next.performClick();
        assertTrue(onboard.isFinishing());
        TestSupport.follow(onboard, MainActivity.class);

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.follow(splash, MainActivity.class);
    }
}
