package com.belnovo.wait.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnovo.wait.AppPreference;
import com.parse.ParseUser;

/**
 * Launcher: onboarding until it was done once, then the admin home for an admin, else the list.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ParseUser user = ParseUser.getCurrentUser();
        if (!AppPreference.getBool("AGREE", false))
            startActivity(new Intent(this, OnboardActivity.class));
        else if (user != null && user.getInt("type") == 200)
            startActivity(new Intent(this, AdminMainActivity.class));
        else
            startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
