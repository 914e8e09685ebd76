/*
 * Runs a three-page onboarding pager with a circle indicator that follows the pages. Leaving
 * stores AGREE, opens MainActivity and finishes this activity, and can be triggered in three ways:
 * Next on the last page, Skip, or dragging past the last page. setState keeps the Next and Skip
 * labels matched to the current page, whether the page changed by button or by swipe.
 */
package com.belnovo.wait.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.ui.fragment.Onboard1Fragment;
import com.belnovo.wait.ui.fragment.Onboard2Fragment;
import com.belnovo.wait.ui.fragment.Onboard3Fragment;
import com.belnovo.wait.ui.view.CustomDurationViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class OnboardActivity extends BaseActivity {
    public static OnboardActivity instance = null;
    Button btn_next;
    TextView txt_skip;
    private CirclePageIndicator indicator;
    private CustomDurationViewPager pager;
    /**
     * Position reported by the previous onPageScrolled call; the next call compares against it.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_onboard);

        txt_skip = (TextView) findViewById(R.id.txt_skip);
        btn_next = (Button) findViewById(R.id.btn_next);
        FragmentStatePagerAdapter adapter = new LasyAdapter(getSupportFragmentManager());
        pager = (CustomDurationViewPager) findViewById(R.id.pager);
        pager.setScrollDurationFactor(3);
        pager.setAdapter(adapter);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        pager.setCurrentItem(0);

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages 0 and 1 advance by one page; on page 2 Next leaves the onboarding.
                if (pager.getCurrentItem() < 2) {
                    setState(pager.getCurrentItem() + 1, true);
                } else {
                    gotoNextActivity();
                }
            }
        });
        findViewById(R.id.txt_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextActivity();
            }
        });

        // onPageSelected fires for swipes and for setCurrentItem alike, so the labels and
        // indicator stay in sync on both paths.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setState(position, false);
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Leaves when a scroll callback reports page 2 and the previous callback did too,
                // which happens when the user keeps dragging on the last page. Only once: the
                // drag goes on after leaving.
                if (position == 2 && index == 2 && !isFinishing()) {
                    gotoNextActivity();
                }
                index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * A true state also moves the pager, as on the Next path; onPageSelected passes false because
     * the page has already changed. On page 2 the button reads "all done" and the Skip text is
     * emptied, but the Skip listener is still attached.
     */
    private void setState(int position, boolean state) {
        if (state) {
            pager.setCurrentItem(position);
        }

        if (position < 2) {
            btn_next.setText(getString(R.string.next));
            txt_skip.setText(getString(R.string.skip));
        } else {
            btn_next.setText(getString(R.string.all_done));
            txt_skip.setText("");
        }
    }

    /**
     * AGREE is stored on every way out. finish removes the onboarding from the back stack, so Back
     * from MainActivity does not return here.
     */
    private void gotoNextActivity() {
        AppPreference.setBool("AGREE", true);
        startActivity(new Intent(instance, MainActivity.class));
        finish();
    }

    /**
     * getCount is 3, so getItem is asked only for positions 0 to 2, one fragment per page. A
     * FragmentStatePagerAdapter may ask again for a page whose fragment was dropped, and each call
     * returns a new instance.
     */
    class LasyAdapter extends FragmentStatePagerAdapter {
        public LasyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment = null;
            if (pos == 0) {
                fragment = new Onboard1Fragment();
                fragment = Onboard1Fragment.newInstance();
            } else if (pos == 1) {
                fragment = new Onboard2Fragment();
                fragment = Onboard2Fragment.newInstance();
            } else if (pos == 2) {
                fragment = new Onboard3Fragment();
                fragment = Onboard3Fragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
