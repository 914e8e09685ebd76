/*
 * Wires three layout rows to one click handler that starts the matching admin screen. Each click
 * goes to the base class first, so its back and close icons keep working.
 */
package com.belnovo.wait.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnovo.wait.R;

/**
 * Admin home: opens the users, the reported reviews or the admin settings.
 */
public class AdminMainActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Static, set in onCreate, so it refers to the most recently created instance; it is used as
     * the Context for the intents.
     */
    public static AdminMainActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Works before setContentView because the title lives in the action bar view that the base
        // onCreate built.
        SetTitle(R.string.admin_home_title, -1);
        setContentView(R.layout.activity_admin_main);

        findViewById(R.id.layout_admin_users).setOnClickListener(this);
        findViewById(R.id.layout_admin_reviews).setOnClickListener(this);
        findViewById(R.id.layout_admin_settings).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the action bar icon ids; any other id falls through to this
        // switch.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_admin_users:
                startActivity(new Intent(instance, AdminUsersActivity.class));
                break;

            case R.id.layout_admin_reviews:
                startActivity(new Intent(instance, AdminReviewsActivity.class));
                break;

            case R.id.layout_admin_settings:
                startActivity(new Intent(instance, AdminSettingsActivity.class));
                break;
        }
    }
}
