package com.belnovo.wait.ui.dialog;

import android.content.Context;

import com.belnovo.wait.R;

/**
 * Spinner shown while a server call runs; it cannot be dismissed by the user.
 */
public class MyProgressDialog extends MyDialog {

    public MyProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.dlg_progress);
    }
}
