/*
 * First sign-up step: takes an email, checks that it is well formed and not already an existing
 * username, and hands it to the next step. The list of existing users is fetched once when the
 * screen opens. isValid compares the input against that list on every text change and ticks two
 * read-only checkboxes as it goes. Next saves the email under SIGN_UP_EMAIL and builds a UserModel
 * whose email and username are both that address. It passes the model to SignUp2Activity, clears
 * SignUp4Activity.mUser and starts SignUp2Activity.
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
import com.belnovo.wait.listener.UserListListener;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.utils.CommonUtil;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 *  SignUp1Activity Class
 */

public class SignUp1Activity extends BaseActivity implements View.OnClickListener {

    public static SignUp1Activity instance = null;

    EditText edt_email;
    CheckBox check_vaild_email;
    CheckBox check_not_use;

    /**
     * Existing users returned by GetUserList. It is filled in getServerData and read by isValid.
     */
    ArrayList<ParseUser> userList = new ArrayList<>();

    UserModel mUserModel = new UserModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(R.layout.activity_signup1);

        edt_email = (EditText) findViewById(R.id.edt_email);
        check_vaild_email = (CheckBox) findViewById(R.id.check_vaild_email);
        check_not_use = (CheckBox) findViewById(R.id.check_not_use);

        // The checkboxes are indicators only: the user cannot toggle them, and only isValid
        // changes them.
        check_vaild_email.setEnabled(false);
        check_not_use.setEnabled(false);

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // Without a network, the user list is not fetched and stays empty, so no entered email
        // matches an existing username.
        if(DeviceUtil.isNetworkAvailable(instance))
            getServerData();

        edt_email.addTextChangedListener(new TextChangeListener(){

            public void onTextChange(CharSequence s){

                isValid();
            }
        });
    }

    public void onClick(View v) {

        CommonUtil.hideKeyboard(instance, edt_email);

        switch (v.getId())
        {
            case R.id.btn_next:

                // When isValid fails, the branches below report the first failure in order: empty,
                // bad format, already used.
                String strEmail = edt_email.getText().toString().trim();

                if (isValid()){

                    if(DeviceUtil.isNetworkAvailable(instance))
                        gotoNextActivity();

                } else if (TextUtils.isEmpty(strEmail)) {

                    MessageUtil.showError(instance, R.string.valid_No_email);
                    edt_email.requestFocus();

                } else if (!CommonUtil.isValidEmail(strEmail)) {

                    MessageUtil.showError(instance, R.string.valid_Invalid_email);
                    edt_email.requestFocus();

                } else if(!check_not_use.isChecked()){

                    MessageUtil.showError(instance, R.string.valid_Invalid_register_email);
                    edt_email.requestFocus();
                }
                break;

            case R.id.btn_back:

                myBack();
                break;
        }
    }


    //-------------------------------------------------------------------------------------------
    //region GetServerData

    private void getServerData(){

        dlg_progress.show();
        UserModel.GetUserList(new UserListListener() {
            @Override
            public void done(List<ParseUser> eList, String e) {

                // Clearing before adding means a repeated fetch replaces the list instead of
                // appending to it.
                userList.clear();
                dlg_progress.hide();

                // The list and the error message are handled independently, so any list returned
                // is kept even when an error is also shown.
                if (eList != null) {

                    userList.addAll(eList);
                }
                if (e != null)
                    MessageUtil.showToast(instance, e);
            }
        });
    }

    //endregion
    //-------------------------------------------------------------------------------------------
    //region isValid()

    /** isValid inputted data value*/
    private boolean isValid() {

        boolean is_vaild_email = true;
        boolean is_not_use = true;

        String strEmail = edt_email.getText().toString().trim();

        if (TextUtils.isEmpty(strEmail)) {

            is_vaild_email = false;
            is_not_use = false;
        }
        else {
            if (!CommonUtil.isValidEmail(strEmail)) {

                is_vaild_email = false;
            }

            for(int i = 0 ; i < userList.size() ; i ++){

                if(userList.get(i).getUsername().equals(strEmail)){

                    is_not_use = false;
                }
            }
        }

        // Both boxes show the result for the current input; empty input leaves both unticked.
        check_vaild_email.setChecked(is_vaild_email);
        check_not_use.setChecked(is_not_use);

        return (is_vaild_email && is_not_use);
    }
    //endregion
    //-------------------------------------------------------------------------------------------
    //region gotoNextActivity
    /** goto next activity  */
    private void gotoNextActivity() {

        String strEmail = edt_email.getText().toString().trim();

        // A fresh model is built on every Next, so going back and forward again starts from only
        // the email.
        mUserModel = new UserModel();

        AppPreference.setStr("SIGN_UP_EMAIL",strEmail);
        mUserModel.email = strEmail;
        mUserModel.username = strEmail;
        SignUp2Activity.mUserModel = mUserModel;
        SignUp4Activity.mUser = null;

        startActivity(new Intent(instance, SignUp2Activity.class));
    }
    //endregion
    //-------------------------------------------------------------------------------------------

    @Override
    protected void onPause() {

        // Hides the keyboard whenever the screen leaves the foreground.
        CommonUtil.hideKeyboard(instance, edt_email);
        super.onPause();
    }
}
