/*
 * Follows the launch path from SplashActivity. On a first launch it opens OnboardActivity, whose
 * Next button steps through the pages until it reads All done and then opens MainActivity. A
 * second splash goes straight to MainActivity. A last run drags across the pager past its final
 * page and checks that MainActivity is started exactly once.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;

import com.belnovo.wait.ui.activity.MainActivity;
import com.belnovo.wait.ui.activity.OnboardActivity;
import com.belnovo.wait.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** First launch shows onboarding, All done leads to the list; later launches go straight there. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void firstLaunchOnboardsThenLaterLaunchesOpenTheList() {
        TestSupport.useLocalFoursquare();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        OnboardActivity onboard = TestSupport.follow(splash, OnboardActivity.class);

        Button next = (Button) onboard.findViewById(R.id.btn_next);
        assertEquals(onboard.getString(R.string.next), next.getText().toString());
        // Two Next taps reach the last page, where the label turns to All done.
        next.performClick();
        next.performClick();
        assertEquals(onboard.getString(R.string.all_done), next.getText().toString());
        next.performClick();
        // The third tap finishes onboarding and starts the list screen.
        assertTrue(onboard.isFinishing());
        TestSupport.follow(onboard, MainActivity.class);

        // The onboarded state is kept in the same run, so this splash skips onboarding.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.follow(splash, MainActivity.class);

        // a finger swiping through the pages and dragging on past the last one leaves once
        onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        // The 32 events make four swipes of 8: a down when i%8 is 0, an up when it is 7, moves in
        // between, 20 ms apart. x runs 300, 260, down to 20, a 280 px drag to the left each time,
        // so the later swipes push on past the last page.
        for (int i = 0; i < 32; i++)
            onboard.findViewById(R.id.pager).dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i % 8 == 0 ? MotionEvent.ACTION_DOWN
                    : i % 8 == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 300 - i % 8 * 40, 100, 0));
        // Drains every recorded start and counts only those for MainActivity, so one drag too many
        // would show up as 2.
        int lists = 0;
        for (Intent started; (started = shadowOf(onboard).getNextStartedActivity()) != null; )
            lists += started.getComponent() != null && started.getComponent().getClassName().equals(MainActivity.class.getName()) ? 1 : 0;
        assertEquals(1, lists);
    }
}
