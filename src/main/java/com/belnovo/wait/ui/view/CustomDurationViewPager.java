/*
 * Stretches or shortens the page-change animation of a ViewPager. After either constructor,
 * reflection swaps the pager's private scroller for a Scroller subclass that multiplies each
 * requested duration by a factor. setScrollDurationFactor changes that factor later, and does
 * nothing if the swap failed.
 */
package com.belnovo.wait.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page-change animation lasts setScrollDurationFactor times as long.
 */
public class CustomDurationViewPager extends ViewPager {

    /**
     * Stays null when the reflection in postInitViewPager throws, and setScrollDurationFactor
     * checks for that.
     */
    private ScrollerCustomDuration mScroller = null;

    public CustomDurationViewPager(Context context) {
        super(context);
        postInitViewPager();
    }

    public CustomDurationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * Replaces ViewPager's private scroller with one that scales the duration.
     */
    private void postInitViewPager() {
        try {
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            // Passes the pager's own interpolator, read with get(null) because the field is
            // static, so only the timing changes and the easing curve stays the same.
            mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null)
            mScroller.scrollFactor = scrollFactor;
    }

    static class ScrollerCustomDuration extends Scroller {

        /**
         * Starts at 1, so durations stay unchanged until a factor is set.
         */
        double scrollFactor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a 600 ms scroll with factor 2.5 runs 1500 ms; the int cast truncates, so 5
            // ms with factor 0.1 becomes 0.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }
}
