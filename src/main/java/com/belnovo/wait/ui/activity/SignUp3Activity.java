/*
 * Confirms the password typed earlier in sign-up by comparing a retyped value with the stored one,
 * then passes the user model on to the next step. Every keystroke runs isValid, which builds the
 * shared static UserModel from saved preferences if it is missing and ticks a read-only checkbox
 * when the two match. The Next button runs the same check and either advances or shows which rule
 * failed.
 */
package com.belnovo.wait.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.listener.TextChangeListener;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.utils.CommonUtil;
import com.belnovo.wait.utils.MessageUtil;

public class SignUp3Activity extends BaseActivity implements View.OnClickListener{
    EditText edt_re_password;
    CheckBox check_matches;

    /**
     * Static reference set in onCreate, so the final sign-up step can finish this screen once
     * registration succeeds.
     */
    public static SignUp3Activity instance = null;
    public static UserModel mUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_signup3);

        edt_re_password = (EditText) findViewById(R.id.edt_re_password);

        check_matches = (CheckBox) findViewById(R.id.check_matches);
        // Disabled so the checkbox only shows the match result and the user cannot tick it.
        check_matches.setEnabled(false);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        edt_re_password.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChange(CharSequence s) {
                isValid();
            }
        });
    }

    @Override
    public void onClick(View view) {
        CommonUtil.hideKeyboard(instance, edt_re_password);
        switch (view.getId()) {
            case R.id.btn_back:
                myBack();
                break;

            case R.id.btn_next:
                String password = edt_re_password.getText().toString().trim();
                if (isValid()) {
                    gotoNextActivity();
                }
                else {
                    // isValid returned false, so the field is either empty or differs from the
                    // stored password; the empty case is reported first.
                    if (TextUtils.isEmpty(password)) {
                        MessageUtil.showError(instance, R.string.valid_No_confirm_password);
                        edt_re_password.requestFocus();
                    }
                    else if (!password.equals(mUserModel.password)) {
                        MessageUtil.showError(instance, R.string.valid_Invalid_password);
                        edt_re_password.requestFocus();
                    }
                }
                break;

        }
    }

    private boolean isValid() {
        boolean result = true;
        String password = edt_re_password.getText().toString().trim();

        // Filled once from saved sign-up preferences when no earlier step set the model; the
        // username is seeded with the saved email value.
        if (mUserModel == null) {
            mUserModel = new UserModel();
            mUserModel.email = AppPreference.getStr("SIGN_UP_EMAIL", "");
            mUserModel.username = AppPreference.getStr("SIGN_UP_EMAIL", "");
            mUserModel.password = AppPreference.getStr("SIGN_UP_PASSWORD", "");
        }

        // The input is trimmed before comparing, so spaces typed around it are ignored, while the
        // stored password is compared as it is.
        if ( !password.equals(mUserModel.password) ) {
            result = false;
        }

        check_matches.setChecked(result);
        return result;
    }

    private void gotoNextActivity() {
        // The same model object is handed over through the static field, since the Intent carries
        // no extras.
        SignUp4Activity.mUserModel = mUserModel;
        startActivity(new Intent(instance, SignUp4Activity.class));
    }

    @Override
    protected void onPause() {
        CommonUtil.hideKeyboard(instance, edt_re_password);
        super.onPause();
    }
}
