package com.belnovo.wait.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belnovo.wait.R;
import com.belnovo.wait.ui.dialog.MyProgressDialog;

/**
 * Base of the app's screens: a progress dialog for server calls and the slide transition used
 * when a screen is left.
 */
public class BaseActivity extends FragmentActivity {

    public MyProgressDialog dlg_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dlg_progress = new MyProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        if (dlg_progress != null)
            dlg_progress.dismiss();
        super.onDestroy();
    }

    /**
     * Closes this screen, sliding back to the previous one.
     */
    public void myBack() {
        finish();
        overridePendingTransition(R.anim.in_right, R.anim.out_right);
    }
}
