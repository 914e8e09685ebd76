/*
 * Shows the rate prompt as its own activity: onCreate registers the activity as click listener for
 * both text buttons, and onClick either just finishes or first opens the store page for this
 * package and then finishes.
 */
package com.belnovo.wait.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belnovo.wait.R;

/**
 * Activity shown as a rate prompt. Rate opens the app's store page; later just closes the prompt.
 */
public class RateAppDialog extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_app);
        findViewById(R.id.txt_later).setOnClickListener(RateAppDialog.this);
        findViewById(R.id.txt_rate).setOnClickListener(RateAppDialog.this);
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so that leaving the prompt, by either button, uses the
        // right-slide animations.
        overridePendingTransition(R.anim.in_right, R.anim.out_right);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_later:
                finish();
                break;
            case R.id.txt_rate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                finish();
                break;
        }
    }
}
