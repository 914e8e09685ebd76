/*
 * Final sign-up step: collects a display name of 6 to 20 characters and an optional avatar, then
 * registers the account and opens the main screen. The static UserModel comes from the previous
 * step or is rebuilt from saved preferences in initialize. Tapping the avatar offers a gallery
 * pick or a camera shot; both go through a 1:1 crop whose result is decoded, saved to the avatar
 * file path and shown. Next validates the name, asks for confirmation when no photo is set, and
 * register calls Register, or FacebookRegister when mUser is set, before moving to the main
 * screen.
 */
package com.belnovo.wait.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.listener.TextChangeListener;
import com.belnovo.wait.listener.UserListener;
import com.belnovo.wait.model.FileModel;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.ui.view.MyAvatarImageView;
import com.belnovo.wait.utils.CommonUtil;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;
import com.belnovo.wait.utils.ResourceUtil;
import com.parse.ParseUser;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class SignUp4Activity extends BaseActivity implements View.OnClickListener {
    EditText edt_user_name;

    MyAvatarImageView img_avatar;

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture; the
     * crop step uses the cropper library's own request code.
     */
    final int PICTURE_PICK = 1000;
    final int CAMERA_CAPTURE = 1001;

    /**
     * Set only after a cropped image has been decoded and saved; register attaches the avatar file
     * only when this is true.
     */
    boolean isPhotoAdded = false;

    /**
     * Bitmap currently shown in the avatar view, kept so it can be recycled when a newer crop
     * replaces it.
     */
    Bitmap mOrgBmp = null;

    public static SignUp4Activity instance = null;
    public static UserModel mUserModel;
    /**
     * When set, register calls FacebookRegister with this user instead of Register.
     */
    public static ParseUser mUser;

    ScrollView scr_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_signup4);

        edt_user_name = (EditText) findViewById(R.id.edt_user_name);
        scr_view = (ScrollView) findViewById(R.id.scr_view);
        img_avatar = (MyAvatarImageView) findViewById(R.id.img_avatar);
        // Placeholder shown until a crop succeeds or initialize reloads a saved avatar.
        img_avatar.setImageResource(R.drawable.ic_upload_photo);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.img_avatar).setOnClickListener(this);

        initialize();

        edt_user_name.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChange(CharSequence s) {
                // Colours the field as the user types: green for a trimmed length of 6 to 20, red
                // otherwise, except that an empty field goes back to green. For example "abc"
                // turns red and "abcdef" turns green.
                scr_view.fullScroll(ScrollView.FOCUS_DOWN);
                String user_name = edt_user_name.getText().toString().trim();
                if (user_name.length() >= 6 && user_name.length() <= 20) {
                    edt_user_name.setBackgroundResource(R.drawable.bg_rectangle_green_light);
                } else {
                    edt_user_name.setBackgroundResource(R.drawable.bg_rectangle_red_line);
                }

                if (TextUtils.isEmpty(user_name)) {
                    edt_user_name.setBackgroundResource(R.drawable.bg_rectangle_green_light);
                }

                scr_view.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void initialize() {
        // Rebuilds the model from saved sign-up preferences when no earlier step set it; the
        // username starts as the saved email value.
        if (mUserModel == null) {
            mUserModel = new UserModel();
            mUserModel.email = AppPreference.getStr("SIGN_UP_EMAIL", "");
            mUserModel.username = AppPreference.getStr("SIGN_UP_EMAIL", "");
            mUserModel.password = AppPreference.getStr("SIGN_UP_PASSWORD", "");
        }

        edt_user_name.setBackgroundResource(R.drawable.bg_rectangle_green_light);
        // A non-null fullName means the model was already filled, so the name is restored, and an
        // existing avatar is reloaded from the local avatar file path rather than from the model's
        // avatar object.
        if(mUserModel.fullName != null) {
            edt_user_name.setText(mUserModel.fullName);
            if (mUserModel.avatar != null) {
                img_avatar.showImage("file:///" + ResourceUtil.getAvatarFilePath());
            }
        }
        else {
            edt_user_name.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        CommonUtil.hideKeyboard(instance, edt_user_name);
        switch (view.getId()) {
            case R.id.btn_back:
                myBack();
                break;

            case R.id.btn_next:
                if ( isValid() ) {
                    // With no avatar on the model and no new crop, the user must confirm going on
                    // without a photo: Yes registers anyway, the other button opens the photo
                    // chooser if the camera permission check passes.
                    if (mUserModel.avatar == null && !isPhotoAdded) {
                        new AlertDialog.Builder(instance).setTitle(R.string.CONFIRM).setMessage(R.string.valid_confirm_avatar)
                                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        register();
                                    }
                                }).setNegativeButton(R.string.upload_photo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (CommonUtil.verifyStoragePermissions(CommonUtil.TYPE_CAMERA_PERMISSION, instance)) {
                                        showPhotoDialog();
                                } else {
                                    MessageUtil.showError(instance, R.string.msg_error_permission);
                                }
                            }
                        }).show();
                    }
                    else {
                        register();
                    }
                }

                break;

            case R.id.img_avatar:
                // verifyStoragePermissions is called with the camera permission type; when it
                // returns false an error is shown and no chooser opens.
                if (CommonUtil.verifyStoragePermissions(CommonUtil.TYPE_CAMERA_PERMISSION, this)) {
                    showPhotoDialog();
                }
                else {
                    MessageUtil.showError(instance, R.string.msg_error_permission);
                }
                break;
        }
    }

    private void showPhotoDialog() {
        new AlertDialog.Builder(instance).setTitle(R.string.upload_photo)
                .setPositiveButton(R.string.select_gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chooseTakePhoto(false);
                    }
                }).setNegativeButton(R.string.take_new_photo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseTakePhoto(true);
            }
        }).show();
    }

    private void chooseTakePhoto(boolean isTake) {
        // Gallery path: asks for any image type through ACTION_GET_CONTENT, answered in
        // onActivityResult under PICTURE_PICK.
        if(!isTake) {
            Intent pickPhoto = new Intent();
            pickPhoto.setType("image/*");
            pickPhoto.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(pickPhoto, PICTURE_PICK);
        }
        else {
            try {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // in case there's already an avatar file
                File f = new File(ResourceUtil.getAvatarFilePath());
                // The old file is deleted first, so after a capture the avatar path holds only the
                // new photo, which the camera writes through the content URI below.
                if (f.exists()) {
                    f.delete();
                }
                // The authority is the package name plus ".provider" and must match a FileProvider
                // the app declares, or getUriForFile fails.
                Uri photoUri = FileProvider.getUriForFile(instance, getApplicationContext().getPackageName() + ".provider", f);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(cameraIntent, CAMERA_CAPTURE);
            } catch(ActivityNotFoundException anfe){
                //display an error message
                String errorMessage = "Whoops - your device doesn't support capturing images!";
                // Only a missing camera app is caught here; the toast uses fixed English text
                // rather than a string resource.
                Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including a cancelled one, is dropped with a toast when the permission
        // check fails.
        if (!CommonUtil.verifyStoragePermissions(CommonUtil.TYPE_CAMERA_PERMISSION, instance)) {
            MessageUtil.showToast(instance, R.string.msg_error_permission);
            return;
        }

        // A picked image and a captured photo both go to the crop screen; for a capture the image
        // is read back from the avatar file given as EXTRA_OUTPUT.
        if ((requestCode == PICTURE_PICK) && (resultCode == Activity.RESULT_OK)) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            startCropImageActivity(imageUri);
        }

        if ((requestCode == CAMERA_CAPTURE) && (resultCode == Activity.RESULT_OK)) {
            File f = new File(ResourceUtil.getAvatarFilePath());
            Uri photoUri = FileProvider.getUriForFile(instance, getApplicationContext().getPackageName() + ".provider", f);
            startCropImageActivity(photoUri);
        }

        // The crop result comes back under the library's request code: RESULT_OK saves the image,
        // the error code reports the cropper's error, and a cancel does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                String strFileName = ResourceUtil.getAvatarFilePath();
                try {
                    // The cropped URI is decoded with a size argument of 256 and written over the
                    // avatar file path; the previous bitmap is recycled before the view switches
                    // to the new one.
                    Bitmap bm = ResourceUtil.decodeUri(instance, result.getUri(), 256);
                    if (bm != null) {
                        ResourceUtil.saveBitmapToSdcard(bm, strFileName);

                        if(mOrgBmp != null) {
                            mOrgBmp.recycle();
                        }
                        mOrgBmp = bm;
                        img_avatar.setImageDrawable(new BitmapDrawable(mOrgBmp));
                        isPhotoAdded = true;
                    }
                    else {
                        Log.i(getString(R.string.app_name), "Bitmap is null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    MessageUtil.showError(instance, R.string.Error);
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                MessageUtil.showError(instance, "Cropping failed: " + result.getError());
            }
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // Guidelines and multi-touch are on, and the aspect ratio is fixed at 1:1, so the crop is
        // square.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .setAspectRatio(1, 1)
                .start(this);
    }

    private boolean isValid() {
        // Resets the field to green, then checks empty, too short (under 6) and too long (over 20)
        // in that order; only the first failure is reported and focused. For example a
        // 21-character name gives the long-name error.
        edt_user_name.setBackgroundResource(R.drawable.bg_rectangle_green_light);
        boolean result = true;

        String user_name = edt_user_name.getText().toString().trim();

        if (TextUtils.isEmpty(user_name)) {
            MessageUtil.showError(instance, R.string.valid_No_username);
            edt_user_name.setBackgroundResource(R.drawable.bg_rectangle_red_line);
            result = false;
            edt_user_name.requestFocus();
        } else if (user_name.length() < 6) {
            MessageUtil.showError(instance, R.string.valid_Invalid_user_name_short);
            edt_user_name.setBackgroundResource(R.drawable.bg_rectangle_red_line);
            result = false;
            edt_user_name.requestFocus();
        } else if (user_name.length() > 20) {
            MessageUtil.showError(instance, R.string.valid_Invalid_user_name_long);
            edt_user_name.setBackgroundResource(R.drawable.bg_rectangle_red_line);
            result = false;
            edt_user_name.requestFocus();
        }

        return result;
    }

    private void register() {
        // Trimmed the same way isValid checked it, so the saved name has 6 to 20 characters.
        mUserModel.fullName = edt_user_name.getText().toString().trim();

        // With no new crop, any avatar already on the model is kept; a new crop replaces it with
        // FileModel.createParseFile built from the avatar file path.
        if (isPhotoAdded) {
            mUserModel.avatar = FileModel.createParseFile("avatar.png", ResourceUtil.getAvatarFilePath());
        }

        // The progress dialog is hidden in each callback before the outcome is handled.
        dlg_progress.show();

        if (mUser == null) {
            UserModel.Register(mUserModel, new UserListener() {
                @Override
                public void done(ParseUser user, String error) {
                    dlg_progress.hide();

                    if (error == null) {
                        gotoNextActivity();
                    } else {
                        // A failed registration shows an error only while the network is
                        // available; otherwise the callback ends with no message.
                        if (DeviceUtil.isNetworkAvailable(instance)) {
                            MessageUtil.showError(instance, R.string.valid_Invalid_other);
                        }
                    }
                }
            });
        }
        else {
            UserModel.FacebookRegister(mUser, mUserModel, new UserListener() {
                @Override
                public void done(ParseUser user, String error) {
                    dlg_progress.hide();

                    if (error == null) {
                        gotoNextActivity();
                    } else {
                        if (DeviceUtil.isNetworkAvailable(instance)) {
                            MessageUtil.showError(instance, R.string.valid_Invalid_other);
                        }
                    }
                }
            });
        }
    }

    private void gotoNextActivity() {
        // Turns on automatic sign-in with the new username and clears the saved sign-up email and
        // password, so a later sign-up starts empty.
        AppPreference.setBool("SIGN_IN_AUTO", true);
        AppPreference.setStr("SIGN_IN_USERNAME", mUserModel.username);
        AppPreference.setStr("SIGN_IN_PASSWORD", ""); // the password is not kept on the device

        AppPreference.setStr("SIGN_UP_EMAIL", "");
        AppPreference.setStr("SIGN_UP_PASSWORD", "");

        startActivity(new Intent(instance, MainActivity.class));

        // The earlier sign-up, password recovery and login screens are finished through their
        // static instances, so Back from the main screen does not lead to them; the null checks
        // skip screens with no instance.
        if(SignUp1Activity.instance != null) SignUp1Activity.instance.finish();
        if(SignUp2Activity.instance != null) SignUp2Activity.instance.finish();
        if(SignUp3Activity.instance != null) SignUp3Activity.instance.finish();
        if(ForgotPasswordActivity.instance != null) ForgotPasswordActivity.instance.finish();
        if(LoginActivity.instance != null) LoginActivity.instance.finish();
        finish();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the screen is left, as onClick also does for every tap.
        CommonUtil.hideKeyboard(instance, edt_user_name);
        super.onPause();
    }
}
