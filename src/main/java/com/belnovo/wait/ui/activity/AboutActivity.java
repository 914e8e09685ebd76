package com.belnovo.wait.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belnovo.wait.R;

/**
 * Shows the privacy policy (type 0), the terms and conditions (type 1) or the about text (type 2).
 */
public class AboutActivity extends BaseActionBarActivity {

    /**
     * Set by the caller before this screen starts.
     */
    public static int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowActionBarIcons(true, R.id.action_back);
        setContentView(R.layout.activity_about);

        TextView txt_content = (TextView) findViewById(R.id.txt_content);
        if (type == 0) {
            SetTitle(R.string.about_privacy_title, -1);
            txt_content.setText(R.string.about_privacy_text);
        } else if (type == 1) {
            SetTitle(R.string.about_terms_title, -1);
            txt_content.setText(R.string.about_terms_text);
        } else {
            SetTitle(R.string.about_app_title, -1);
            txt_content.setText(R.string.about_app_text);
        }
    }
}
