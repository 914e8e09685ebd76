/*
 * Activity used as a sign-in prompt. OpenMe starts it from the application context. Its cancel
 * button only closes it, and its yes button opens LoginActivity and then closes it. The static
 * instance is set in onCreate and serves as the context for the login intent.
 */
package com.belnovo.wait.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnovo.wait.R;
import com.belnovo.wait.WaitApp;
import com.belnovo.wait.ui.activity.LoginActivity;

public class SignInDialog extends Activity implements View.OnClickListener{

    /**
     * Holds the latest created activity and is never cleared.
     */
    static SignInDialog instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.dialog_signin);
        findViewById(R.id.txt_cancel).setOnClickListener(SignInDialog.this);
        findViewById(R.id.txt_yes).setOnClickListener(SignInDialog.this);
    }

    public static void OpenMe() {
        Intent startMain = new Intent(WaitApp.getContext(), SignInDialog.class);
        // NEW_TASK is required because the intent is started from the application context rather
        // than from an Activity.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WaitApp.getContext().startActivity(startMain);
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.in_right, R.anim.out_right);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel:
                finish();
                break;
            case R.id.txt_yes:
                Intent intent = new Intent(instance, LoginActivity.class);
                startActivity(intent);
                // Finishing after starting LoginActivity removes the prompt from the back stack.
                finish();
                break;
        }
    }
}
