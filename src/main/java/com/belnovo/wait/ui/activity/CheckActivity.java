/*
 * Shows a check-in screen for the establishment that the caller puts in the static mEstablishment,
 * with its photo, name, wait time and address. The down button opens WaitDialog with the
 * establishment's id, name and current wait, and the up button closes the screen. setWaitTime
 * writes a new wait into the shared model and updates the label.
 */
package com.belnovo.wait.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnovo.wait.R;
import com.belnovo.wait.model.EstablishmentModel;
import com.belnovo.wait.ui.dialog.WaitDialog;
import com.belnovo.wait.ui.view.MySquareImageView;
import com.belnovo.wait.utils.DateTimeUtils;

public class CheckActivity extends BaseActionBarActivity {
    public static CheckActivity instance = null;

    /**
     * Set by the caller before startActivity; initialize reads it straight away in onCreate.
     */
    public static EstablishmentModel mEstablishment;

    MySquareImageView img_avatar;
    TextView txt_name, txt_time, txt_address;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        SetTitle(R.string.check_in, -1);
        ShowActionBarIcons(true,R.id.action_close);
        setContentView(R.layout.activity_check);

        img_avatar = (MySquareImageView) findViewById(R.id.img_avatar);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_address = (TextView) findViewById(R.id.txt_address);

        // This activity is the click listener through its base class; the overridden onClick below
        // handles both buttons.
        findViewById(R.id.btn_up).setOnClickListener(this);
        findViewById(R.id.btn_down).setOnClickListener(this);

        initialize();
    }

    private void initialize(){
        img_avatar.showImage(mEstablishment.photo_path);

        txt_name.setText(mEstablishment.name);

        // A wait of zero shows the no-wait text instead of a formatted zero.
        if(mEstablishment.wait_time == 0){
            txt_time.setText(getString(R.string.valid_No_wait_time));
        }else{
            txt_time.setText(DateTimeUtils.strTime(mEstablishment.wait_time));
        }

        txt_address.setText(mEstablishment.address);
    }

    /**
     * Writes into the shared EstablishmentModel, the same object EstablishmentActivity passed in,
     * so the opener sees the new wait too; zero is formatted here rather than shown as no wait.
     */
    public void setWaitTime(int _waitTime){
        mEstablishment.wait_time = _waitTime;
        txt_time.setText(DateTimeUtils.strTime(mEstablishment.wait_time));
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.btn_up:
                myBack();
                break;

            case R.id.btn_down:
                WaitDialog.OpenMe(mEstablishment.id, mEstablishment.name, mEstablishment.wait_time);
                break;
        }
    }
}
