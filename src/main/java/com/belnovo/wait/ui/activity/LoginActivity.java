/*
 * Signs a user in by email and password, or through Facebook or Google, and then sends them to the
 * right screen. Email sign-in goes through UserModel.Login. When that fails, the email is looked
 * up to choose between a wrong-password message and an offer to register. Social sign-in either
 * gives a known account a fresh random password and then reuses login(), or, for an unknown
 * account, builds a UserModel from the profile and an optional downloaded avatar and hands it to
 * the sign-up step. The email and password fields are shared state: the social flows write into
 * them and login() reads them back.
 */
package com.belnovo.wait.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnovo.wait.AppConstant;
import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.listener.UserListener;
import com.belnovo.wait.model.FileModel;
import com.belnovo.wait.model.ParseErrorHandler;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.utils.CommonUtil;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;
import com.belnovo.wait.utils.ResourceUtil;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener,
		GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Set in onCreate and used as the Context inside callbacks, dialogs and intents; it holds the
	 * most recently created instance.
	 */
	public static LoginActivity instance = null;
	/**
	 * Request code that lets onActivityResult tell the Google sign-in result apart from other
	 * results, which go to ParseFacebookUtils.
	 */
	private static int RC_SIGN_IN = 1000;
	EditText edt_email, edt_password;
	TextView txt_signup;
	
	GoogleApiClient mGoogleApiClient;//google sign-in client
	/**
	 * Set to true by either download task when the avatar file was written without an exception;
	 * read when building the new user's model to decide whether to attach the avatar.
	 */
	boolean isPhotoAdded = false;
	/**
	 * Filled from the Graph /me response and read later by saveFBNewUser, which runs after an
	 * asynchronous lookup and an optional download, so these fields carry the values across those
	 * callbacks.
	 */
	private String fb_email = "";
	private String fb_fullName = "";
	private String fbId = "";
	/**
	 * The Parse user returned by the Facebook login, passed with the model to the sign-up step.
	 */
	private ParseUser fb_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_login);
		
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_password = (EditText) findViewById(R.id.edt_password);
		txt_signup = (TextView) findViewById(R.id.txt_signup);
		txt_signup.setText(Html.fromHtml(getString(R.string.no_account_signup_here)));

		//set up google sign-in
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
		// enableAutoManage ties the client's connection to this activity's lifecycle and reports
		// connection failures to onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        
		findViewById(R.id.txt_forgot_password).setOnClickListener(this);
		findViewById(R.id.btn_signin).setOnClickListener(this);
		findViewById(R.id.btn_facebook).setOnClickListener(this);
		findViewById(R.id.btn_google).setOnClickListener(this);
		findViewById(R.id.txt_signup).setOnClickListener(this);
		
		// Runs after the views are bound, because it writes into them.
		initialize();
	}
	
	private void initialize() {
		// Every successful sign-in here saves the password key as empty, so after one of them only
		// the email is prefilled.
		edt_email.setText(AppPreference.getStr("SIGN_IN_USERNAME", ""));
		edt_password.setText(AppPreference.getStr("SIGN_IN_PASSWORD", ""));
	}

	
	/**
	 * Results carrying RC_SIGN_IN come from the Google sign-in screen. Every other result goes to
	 * ParseFacebookUtils, which needs it to finish logInWithReadPermissionsInBackground.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SIGN_IN) {
			// Closes the progress dialog that onClick showed before it launched the Google sign-in
			// screen.
			dlg_progress.cancel();
			
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			result.getStatus().getStatusCode();
			handleSignInResult(result);
		}else{
			ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		CommonUtil.hideKeyboard(instance, edt_email);

		switch (v.getId()) {
		case R.id.btn_facebook:
			// Both social buttons check storage permission first, because their flows may write an
			// avatar file. If isNetworkAvailable returns false, the flow does not start.
			if (CommonUtil.verifyStoragePermissions(CommonUtil.TYPE_STORAGE_PERMISSION, this)) {
				if (DeviceUtil.isNetworkAvailable(instance)) {
					facebookLogin();
				}
			} else
				MessageUtil.showError(instance, R.string.msg_error_permission);
			break;
		case R.id.btn_google:
			if (CommonUtil.verifyStoragePermissions(CommonUtil.TYPE_STORAGE_PERMISSION, this)) {
				if (DeviceUtil.isNetworkAvailable(instance)) {
					// The dialog stays up until onActivityResult cancels it when the Google result
					// arrives.
					dlg_progress.show();
					
					Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
					startActivityForResult(signInIntent, RC_SIGN_IN);
				}
			} else
				MessageUtil.showError(instance, R.string.msg_error_permission);
			break;
		case R.id.txt_forgot_password:
			startActivity(new Intent(instance, ForgotPasswordActivity.class));
			break;
		case R.id.btn_signin:
			// isValid runs first, so validation messages still appear when there is no network.
			if (isValid()&&DeviceUtil.isNetworkAvailable(instance)) {
				login();
			}
			break;
		case R.id.txt_signup:
			startActivity(new Intent(instance, SignUp1Activity.class));
			break;

		default:
			break;
		}
	}
	
	private boolean isValid() {
		boolean flag = false;

		String username = edt_email.getText().toString().trim();
		String password = edt_password.getText().toString().trim();

		if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
			MessageUtil.showError(instance, R.string.valid_No_email_password);
			edt_email.requestFocus();
		} else if (TextUtils.isEmpty(username)) {
			MessageUtil.showError(instance, R.string.valid_No_email);
			edt_email.requestFocus();
		} else if (!CommonUtil.isValidEmail(username)) {
			MessageUtil.showError(instance, R.string.valid_Invalid_email);
			edt_email.requestFocus();
			// Puts the cursor at the end of the email so the user can correct it.
			edt_email.setSelection(edt_email.getText().length());
		} else if (TextUtils.isEmpty(password)) {
			MessageUtil.showError(instance, R.string.valid_No_password);
			edt_password.requestFocus();
		} else {
			flag = true;
		}

		return flag;
	}
	
	/**
	 * Signs in with the trimmed field values, typed by the user or filled in by a social flow. On
	 * success, a type of 200 goes to AdminMainActivity, a banned user gets an error and stays
	 * here, and anyone else goes through gotoNextActivity. On an error with the network up, it
	 * logs out any current user and looks the email up: a match is reported as a wrong password,
	 * no match offers registration.
	 */
	public void login() {
		String email = edt_email.getText().toString().trim();
		String password = edt_password.getText().toString().trim();

		dlg_progress.show();
		UserModel.Login(email, password, new UserListener() {

			@Override
			public void done(ParseUser userObj, String error) {
				if (null == error) {
					dlg_progress.cancel();
					// The admin path saves the auto sign-in flag and the username itself and skips
					// gotoNextActivity.
					if (userObj.getInt("type")==200) {//if the user is admin, go to the admin page
						AppPreference.setBool("SIGN_IN_AUTO", true);
						AppPreference.setStr("SIGN_IN_USERNAME",edt_email.getText().toString().trim());
			         	AppPreference.setStr("SIGN_IN_PASSWORD", ""); // the password is not kept on the device
						startActivity(new Intent(instance, AdminMainActivity.class));
						finish();
					}else if (userObj.getBoolean("isBanned")) {
						MessageUtil.showError(instance,R.string.banned_lable);
					}else
						gotoNextActivity(null, null);
				} else {
					if (DeviceUtil.isNetworkAvailable(instance)) {
						// Clears any leftover session before the email lookup.
						ParseUser currentUser = ParseUser.getCurrentUser();
						if (currentUser != null)
							ParseUser.logOut();
						
						// A result without an error means an account with this email exists, so
						// the sign-in failure is shown as an incorrect password.
						UserModel.GetUserFromEmail(email, new UserListener() {
							
							@Override
							public void done(ParseUser user, String error) {
								dlg_progress.cancel();
								if (null == error) {
									MessageUtil.showError(instance,R.string.invalid_incorrect_password);
								}else
									if (DeviceUtil.isNetworkAvailable(instance)) {
										showConfirmRegisterDialog();
									}
							}
						});
						
						
						
					} else 
						dlg_progress.cancel();
				}
				
			}});
	}

	/**
	 * A null user shows the social-login error. A Parse user created by this login goes on to
	 * fetch profile details, and an existing one goes to previousFBUser.
	 */
	private void facebookLogin() {
		ParseFacebookUtils.logInWithReadPermissionsInBackground(instance,AppConstant.FbPermissions,
				new LogInCallback() {

					@Override
					public void done(ParseUser user, ParseException err) {
						if (user == null) {
							MessageUtil.showError(instance,R.string.invalid_social_login);
						} else if (user.isNew()) {
							MessageUtil.showToast(instance,"You signed up and logged in through Facebook!");
							getUserDetailsFromFB(user);
						} else {
							MessageUtil.showToast(instance,"You logged in through Facebook!");
							previousFBUser(user);
						}
					}
					
				});
	}
	
	/**
	 * Requests email, name, picture and gender from the Graph /me endpoint with the current token,
	 * and stores email, name and id in the fields. It then looks up that email: an existing
	 * account with it blocks registration with an error, and otherwise GetFBData continues. A
	 * JSONException, such as from a missing email key, shows the social-login error.
	 */
	private void getUserDetailsFromFB(ParseUser user) {
		// Kept in a field so gotoNextActivity can receive it after the asynchronous steps.
		fb_user = user;
		Bundle parameters = new Bundle();
		parameters.putString("fields", "email,name,picture,gender");
		new GraphRequest(AccessToken.getCurrentAccessToken(),"/me", parameters, HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						try {
							Log.d("Response", response.getRawResponse());
							fb_email = response.getJSONObject().getString("email");
							fb_fullName = response.getJSONObject().getString("name");
							fbId = response.getJSONObject().getString("id");
							response.getJSONObject().getString("gender");
							
							UserModel.GetUserFromEmail(fb_email, new UserListener() {
								@Override
								public void done(ParseUser user, String error) {
									dlg_progress.cancel();
									if (null == error) {
										MessageUtil.showError(instance,R.string.valid_Invalid_register_email);
									}else
										GetFBData(response);
								}
							});
							
						} catch (JSONException e) {
							e.printStackTrace();
							MessageUtil.showError(instance, R.string.invalid_social_login);
						}
					}
		}).executeAsync();
		
	}
	
	/**
	 * When the response has a picture entry, it downloads the large profile picture, built from
	 * the id, to the avatar path, and DownloadImageFile calls saveFBNewUser when done. Otherwise
	 * it saves at once.
	 */
	private void GetFBData(GraphResponse response){
		try {
			if (response.getJSONObject().has("picture")) {
				String strFileName = ResourceUtil.getAvatarFilePath();
				String profilePicUrl = "https://graph.facebook.com/"+ response.getJSONObject().getString("id") + "/picture?type=large";
				dlg_progress.show();
				new DownloadImageFile().execute(profilePicUrl,strFileName);
			} else {
				saveFBNewUser();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void saveFBNewUser() {
		// A random UUID password. It is also written into the password field, so the field and the
		// model hold the same value.
		String password = UUID.randomUUID().toString(); // each social account its own password
		edt_email.setText(fb_email);
		edt_password.setText(password);
		
		UserModel model = new UserModel();
		model.username = fb_email;
		model.email = fb_email;
		model.fullName = fb_fullName;
		model.password = password;
		model.facebookid = fbId;
		// The avatar is attached only if a download has succeeded.
		if (isPhotoAdded)
			model.avatar = FileModel.createParseFile("avatar.jpg", ResourceUtil.getAvatarFilePath());
		
		// A non-null model sends gotoNextActivity to SignUp4Activity instead of the main screen.
		gotoNextActivity(model, fb_user);
	}
	
	/**
	 * An existing user with no fullName is treated like a new one and goes through the profile
	 * fetch. Otherwise the password is replaced with a new random UUID and saved. The username and
	 * that password are then written into the fields so login() signs in exactly like the email
	 * path.
	 */
	private void previousFBUser(final ParseUser user) {
		if (user.getString("fullName")==null) {
			getUserDetailsFromFB(user);
		}else{
			
			final String password = UUID.randomUUID().toString(); // a new one at each social login
			user.setPassword(password);
			dlg_progress.show();
			user.saveInBackground(new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					LoginActivity.this.dlg_progress.hide();
					if (e != null) {
						MessageUtil.showError(instance, ParseErrorHandler.handle(e));
						return;
					}
					LoginActivity.this.edt_email.setText(user.getUsername());
					LoginActivity.this.edt_password.setText(password);
					// Runs only after the save succeeds, so login() uses the new password.
					login();
				}
			});
			
		}
	}
	
	/**
	 * Downloads the URL in params[0] to the file path in params[1] on a background thread. It
	 * returns null on success or the exception text on failure, and onPostExecute uses that to set
	 * isPhotoAdded. saveFBNewUser runs either way, so a failed download only leaves out the
	 * avatar.
	 */
	private class DownloadImageFile extends AsyncTask<String, String, String> {
		String local_url = "";

		@Override
		protected String doInBackground(String... params) {
			local_url = params[1];

			try {
				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(params[1]);

				// Copies the stream in 1024-byte chunks until read returns -1 at the end of the
				// stream.
				byte data[] = new byte[1024];
				int count;

				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();

			} catch (Exception e) {
				return e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			dlg_progress.cancel();
			if (unused == null)
				isPhotoAdded = true;

			saveFBNewUser();
		}
	}
	
	/**
	 * On success, a new random password goes into the fields and is sent with the email and Google
	 * id to the cloud function resetGooglePasswd. If that succeeds, login() signs in with the new
	 * password. If it fails, the email is looked up: a found user leads to login(), and otherwise
	 * googleRegister starts sign-up. A failed sign-in result shows the social-login error.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		Log.d("Google Login", "handleSignInResult:" + result.isSuccess());
		
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();

			final String googleId = acct.getId();
			final String email = acct.getEmail();
			final String firstName = acct.getGivenName();
			final String lastName = acct.getFamilyName();
			final Uri personPhoto = acct.getPhotoUrl();

			// Written into the fields before the cloud call, because login() reads its credentials
			// from them.
			String password = UUID.randomUUID().toString(); // a new one at each social login
			edt_email.setText(email);
			edt_password.setText(password);
			dlg_progress.show();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", email);
			params.put("googleid", googleId);
			params.put("password", password);
			
			ParseCloud.callFunctionInBackground("resetGooglePasswd", params,
			    new FunctionCallback<Object>() {
			        public void done(Object object, ParseException e) {
			            if (e == null) {
			            	dlg_progress.cancel();
			            	login();
			            }else
			            	UserModel.GetUserFromEmail(email, new UserListener() {
								
								@Override
								public void done(ParseUser user, String error) {
									dlg_progress.cancel();
									if (null == error && user != null) {
										login();
									}else
										googleRegister(email, firstName, lastName, googleId,personPhoto);
								}
							});
			        }
			    });
		
		} else {
			MessageUtil.showError(instance, R.string.invalid_social_login);
		}
	}
	
	/**
	 * With a photo URL, it downloads the photo through GoogleDownloadImageFile, passing the
	 * profile values along in the task parameters. Without one, it builds the model directly. In
	 * both cases the model gets a new UUID password, not the one sent to resetGooglePasswd.
	 */
	private void googleRegister(String email,String firstName,String lastName,String googleId, Uri photo){
		if (photo != null) {
			dlg_progress.show();
			String strFileName = ResourceUtil.getAvatarFilePath();
			new GoogleDownloadImageFile().execute(photo.toString(),strFileName, email, firstName, lastName, googleId);
		}else{
			UserModel model = new UserModel();
			model.username = email;
			model.email = email;
			// String concatenation turns a null given or family name into the text "null" in
			// fullName.
			model.fullName = firstName + " " + lastName;
			model.password = UUID.randomUUID().toString();
			model.googleid = googleId;
			gotoNextActivity(model,null);
		}
	}
	
	/**
	 * Same download as DownloadImageFile, with params ordered as URL, file path, email, first
	 * name, last name and Google id. It builds the UserModel in onPostExecute, which runs on the
	 * UI thread.
	 */
	private class GoogleDownloadImageFile extends AsyncTask<String, String, String> {
		String local_url = "";
		String email = "";
		String firstName = "";
		String lastName = "";
		String googleId = "";
		
		@Override
		protected String doInBackground(String... params) {
			local_url = params[1];
			email = params[2];
			firstName = params[3];
			lastName = params[4];
			googleId = params[5];

			try {
				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(params[1]);

				byte data[] = new byte[1024];
				int count;

				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();

			} catch (Exception e) {
				return e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			dlg_progress.cancel();
			if (unused == null)
				isPhotoAdded = true;

			UserModel model = new UserModel();
			model.username = email;
			model.email = email;
			model.fullName = firstName + " " + lastName;
			model.password = UUID.randomUUID().toString();
			model.googleid = googleId;
			// isPhotoAdded is a shared field, so a success from an earlier download in this
			// activity also counts here.
			if (isPhotoAdded)
				model.avatar = FileModel.createParseFile("avatar.jpg", ResourceUtil.getAvatarFilePath());
			
			gotoNextActivity(model,null);
		}
	}

	/**
	 * Closes the progress dialog when the Google client cannot connect.
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		dlg_progress.cancel();
	}

	/**
	 * Shown when the email has no account. Sign up opens SignUp1Activity, and Not now only
	 * refocuses the email field.
	 */
	private void showConfirmRegisterDialog() {
		new AlertDialog.Builder(instance)
				.setTitle(R.string.CONFIRM)
				.setMessage(R.string.valid_No_email_register)
				.setPositiveButton(R.string.sign_up,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										startActivity(new Intent(instance,SignUp1Activity.class));
									}
								})
				.setNegativeButton(R.string.not_now,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										edt_email.requestFocus();
									}
								}).show();
	}
	
	/**
	 * A null model means the user is signed in: it saves auto sign-in and the username with a
	 * blank password, starts MainActivity unless its static instance is set, and finishes.
	 * Otherwise the model and Parse user are handed over through SignUp4Activity's static fields
	 * before it starts, and this activity stays open.
	 */
	private void gotoNextActivity(UserModel model,ParseUser user){
		if (model == null) {
			AppPreference.setBool("SIGN_IN_AUTO", true);
			AppPreference.setStr("SIGN_IN_USERNAME",edt_email.getText().toString().trim());
         	AppPreference.setStr("SIGN_IN_PASSWORD", ""); // the password is not kept on the device
         	
			// Avoids starting a second MainActivity while one is already registered in its static
			// instance.
			if (MainActivity.instance == null)
				startActivity(new Intent(instance, MainActivity.class));
			
			finish();
		}else{
			SignUp4Activity.mUser = user;
			SignUp4Activity.mUserModel = model;
			startActivity(new Intent(instance, SignUp4Activity.class));
		}
		
	}
}
