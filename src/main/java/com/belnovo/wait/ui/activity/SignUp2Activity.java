/*
 * Second sign-up step: takes a password, ticks four read-only rule checkboxes as it is typed, and
 * passes it on to SignUp3Activity. The rules are a length of 6 to 20 after trimming, at least one
 * digit, and at least one uppercase and one lowercase letter. The UserModel arrives from
 * SignUp1Activity through the static mUserModel. If that is null, it is rebuilt from the
 * SIGN_UP_EMAIL preference. The password is stored under SIGN_UP_PASSWORD and on the model before
 * the model is handed to SignUp3Activity.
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

/**
 *  SignUp2Activity Class
 */

public class SignUp2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by SignUp1Activity before this screen starts. If it is null, gotoNextActivity rebuilds
     * it from preferences.
     */
    public static UserModel mUserModel;
    public static SignUp2Activity instance = null;
    EditText edt_password;
    CheckBox check_least_long;
    CheckBox check_uppercase;
    CheckBox check_lowercase;
    CheckBox check_number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(R.layout.activity_signup2);

        edt_password = (EditText) findViewById(R.id.edt_password);
        check_least_long = (CheckBox) findViewById(R.id.check_least_long);
        check_uppercase = (CheckBox) findViewById(R.id.check_uppercase);
        check_lowercase = (CheckBox) findViewById(R.id.check_lowercase);
        check_number = (CheckBox) findViewById(R.id.check_number);

        // The rule checkboxes are indicators only; isValid is the only code that ticks them.
        check_least_long.setEnabled(false);
        check_uppercase.setEnabled(false);
        check_lowercase.setEnabled(false);
        check_number.setEnabled(false);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        edt_password.addTextChangedListener(new TextChangeListener(){

            public void onTextChange(CharSequence s){

                isValid();
            }
        });
    }

    public void onClick(View v) {

        CommonUtil.hideKeyboard(instance, edt_password);

        switch (v.getId())
        {
            case R.id.btn_next:

                String password = edt_password.getText().toString().trim();

                // When isValid fails, the branches below report the first broken rule in order:
                // empty, too short, too long, then missing uppercase, lowercase or number.
                if (isValid()){

                    gotoNextActivity();

                }else if (TextUtils.isEmpty(password)) {

                    MessageUtil.showError(instance, R.string.valid_No_password);
                    edt_password.requestFocus();

                } else if (password.length() < 6) {

                    MessageUtil.showError(instance, R.string.valid_Invalid_password_short);
                    edt_password.requestFocus();

                } else if (password.length() > 20) {

                    MessageUtil.showError(instance, R.string.valid_Invalid_password_long);
                    edt_password.requestFocus();

                } else if(!check_uppercase.isChecked()){

                    MessageUtil.showError(instance, R.string.valid_Invalid_password_upper);
                    edt_password.requestFocus();

                } else if(!check_lowercase.isChecked()){

                    MessageUtil.showError(instance, R.string.valid_Invalid_password_lower);
                    edt_password.requestFocus();

                } else if(!check_number.isChecked()){

                    MessageUtil.showError(instance, R.string.valid_Invalid_password_number);
                    edt_password.requestFocus();
                }
                break;

            case R.id.btn_back:

                myBack();
                break;
        }
    }


    //-------------------------------------------------------------------------------------------
    //region isValid()

    /** isValid inputted data value*/
    private boolean isValid() {

        boolean is_least = true;
        boolean is_number = true;
        boolean is_uppercase = true;
        boolean is_lowercase = true;

        String password = edt_password.getText().toString().trim();

        // Length is counted after trimming, so '  Abc12 ' becomes 'Abc12' (5 characters) and
        // fails; lengths from 6 to 20 inclusive pass.
        if (password.length() < 6 || password.length() > 20) {

            is_least = false;
        }

        if (!CommonUtil.isIncludeNumber(password)) {

            is_number = false;
        }

        // Case is detected by comparison: a password equal to its lowercase form has no uppercase
        // letter, and the reverse holds too. For example, 'abc123' equals its lowercase form, so
        // is_uppercase is false. 'Abc123' differs from both forms and passes both checks.
        if (CommonUtil.isIncludeLetter(password)){

            if(password.equals(password.toLowerCase()))
                is_uppercase = false;

            if(password.equals(password.toUpperCase()))
                is_lowercase = false;
        }else{
            // When isIncludeLetter reports no letters, both case rules fail.
            is_uppercase = false;
            is_lowercase = false;
        }

        check_least_long.setChecked(is_least);
        check_number.setChecked(is_number);
        check_uppercase.setChecked(is_uppercase);
        check_lowercase.setChecked(is_lowercase);

        return (is_least && is_number && is_uppercase && is_lowercase);
    }
    //endregion
    //-------------------------------------------------------------------------------------------
    //region gotoNextActivity
    /** goto next activity  */
    private void gotoNextActivity() {

        String password = edt_password.getText().toString().trim();

        // The trimmed password is saved in preferences as well as on the model.
        AppPreference.setStr("SIGN_UP_PASSWORD",password);
        // When no model was handed over, the email saved under SIGN_UP_EMAIL is used for both
        // email and username.
        if(mUserModel == null){

            mUserModel = new UserModel();
            mUserModel.email = AppPreference.getStr("SIGN_UP_EMAIL" , "");
            mUserModel.username = AppPreference.getStr("SIGN_UP_EMAIL", ""); // email == username
        }
        mUserModel.password = password;
        // Handed on through a static field, in the same way SignUp1Activity passed it here.
        SignUp3Activity.mUserModel = mUserModel;

        startActivity(new Intent(instance, SignUp3Activity.class));
    }
    //endregion
    //-------------------------------------------------------------------------------------------

    @Override
    protected void onPause() {

        // Hides the keyboard whenever the screen leaves the foreground.
        CommonUtil.hideKeyboard(instance, edt_password);
        super.onPause();
    }
}
