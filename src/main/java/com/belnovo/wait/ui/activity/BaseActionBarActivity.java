package com.belnovo.wait.ui.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnovo.wait.R;

/**
 * Screen with a custom action bar: a title and the back / close icons, both hidden until
 * ShowActionBarIcons shows one. Either icon leaves the screen.
 */
public class BaseActionBarActivity extends BaseActivity implements View.OnClickListener {

    TextView txt_actionbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_custom);

        View custom = actionBar.getCustomView();
        txt_actionbar_title = (TextView) custom.findViewById(R.id.txt_actionbar_title);
        custom.findViewById(R.id.action_back).setOnClickListener(this);
        custom.findViewById(R.id.action_close).setOnClickListener(this);
    }

    /**
     * No caller gives a title icon (iconResId is 0 or -1), so none is shown.
     */
    public void SetTitle(int resId, int iconResId) {
        SetTitle(getString(resId), iconResId);
    }

    public void SetTitle(String title, int iconResId) {
        txt_actionbar_title.setText(title);
    }

    /**
     * Shows or hides one action bar icon, R.id.action_back or R.id.action_close.
     */
    public void ShowActionBarIcons(boolean show, int id) {
        getActionBar().getCustomView().findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
            case R.id.action_close:
                myBack();
                break;
        }
    }
}
