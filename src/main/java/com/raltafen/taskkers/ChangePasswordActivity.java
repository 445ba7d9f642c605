/*
 * Lets the user set a first password or change an existing one. onCreate reads the stored
 * password: when it is empty the screen runs in set mode (old-password field hidden, type "0"),
 * otherwise in change mode (type "1"). Submit hides the keyboard, runs validateData, and if online
 * starts one AsyncChangePwd. That task posts user_id, email_id, old and new passwords to the
 * change-password service. Its onPostExecute shows the blocked-user alert for response_code "7",
 * saves the new password and shows a success alert for "1", and shows an alert with the server
 * message for "0". objAsyncChangePwd is non-null while a request runs, so repeated taps start
 * nothing new.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {

	private TextView tvHeader;
	private EditText edtOldPwd;
	private EditText edtNewPwd;
	private EditText edtRetypeNewPwd;
	private Button btnSubmit;
	private ImageView btnBack;

	private AsyncChangePwd objAsyncChangePwd = null;
	/**
	 * True when no password is stored locally; it selects set mode for the header, the validation
	 * and the request type.
	 */
	private boolean isSetPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_password_activity);
		
		AppPreferences appPrefs = new AppPreferences(getContext());
		// A stored "" has length 0, which gives set mode; any stored text gives change mode.
		if(appPrefs.getPassword().length() > 0){
			isSetPassword = false;
		}else{
			isSetPassword = true;
		}

		setViews();
	}

	private void closeActivity() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// Uses the back button's window token to hide the keyboard before finishing.
		imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
		this.finish();
	}

	private void setViews() {
		// here adding font type utility class reference on each for each view

		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		
		edtOldPwd = (EditText) findViewById(R.id.edtOldPwd);
		edtOldPwd.setTypeface(CommonFunctions.getRegular(getContext()));
		
		// In set mode the old-password field is hidden, and validateData skips it.
		if (isSetPassword) {
			tvHeader.setText("Set Password");
			edtOldPwd.setVisibility(View.GONE);
		} else{
			tvHeader.setText("Change Password");
		}
		

		edtNewPwd = (EditText) findViewById(R.id.edtNewPwd);
		edtNewPwd.setTypeface(CommonFunctions.getRegular(getContext()));
		
		edtRetypeNewPwd = (EditText) findViewById(R.id.edtRetypeNewPwd);
		edtRetypeNewPwd.setTypeface(CommonFunctions.getRegular(getContext()));

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setTypeface(CommonFunctions.getBold(getContext()));
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Validation runs on the UI thread before any request; a tap while
				// objAsyncChangePwd is set does nothing.
				if (validateData()) {
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						if (objAsyncChangePwd == null) {
							objAsyncChangePwd = new AsyncChangePwd();
							objAsyncChangePwd.execute();
						}
					} else {
						CommonFunctions.toastShort(getContext(),
								"No Internet Connection");
					}
				}
			}
		});

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

	}

	/**
	 * Checks the fields in order and stops at the first failure, marking that field with an error
	 * and focusing it. Text is trimmed first, so a whitespace-only entry counts as empty, and "abc
	 * " matches "abc".
	 */
	protected boolean validateData() {
		if (!isSetPassword) {
			if (edtOldPwd.getText().toString().trim().length() > 0) {
				edtOldPwd.setError(null);
			} else {
				edtOldPwd.setError("Enter Old Password");
				edtOldPwd.requestFocus();
				return false;
			}
		}

		if (edtNewPwd.getText().toString().trim().length() > 0) {
			edtNewPwd.setError(null);
		} else {
			edtNewPwd.setError("Enter Password");
			edtNewPwd.requestFocus();
			return false;
		}

		if (edtRetypeNewPwd.getText().toString().trim().length() > 0) {
			edtRetypeNewPwd.setError(null);
		} else {
			edtRetypeNewPwd.setError("Retype Password");
			edtRetypeNewPwd.requestFocus();
			return false;
		}

		if (edtNewPwd.getText().toString().trim()
				.equals(edtRetypeNewPwd.getText().toString().trim())) {
			edtRetypeNewPwd.setError(null);
		} else {
			edtRetypeNewPwd.setError("Password & Retype Password Mismatch");
			edtRetypeNewPwd.requestFocus();
			return false;

		}

		return true;
	}

	private class AsyncChangePwd extends AsyncTask<String, String, String> {

		ProgressDialog pDialog = null;

		/**
		 * Holds the response because doInBackground always returns null; onPostExecute reads this
		 * field rather than its result argument.
		 */
		JSONObject json = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			// custom animated progress view shown inside the dialog
			LinearLayout loginLayout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);
			try {
				ImageView image = (ImageView) loginLayout
						.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(loginLayout);
		}

		protected String doInBackground(String... args) {
			try {

				String url_get_tasks = getString(R.string.connection)
						+ getString(R.string.service_change_password);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", new AppPreferences(getContext())
						.getUserId());
				params.put("email_id", new AppPreferences(getContext())
						.getEmailId());
				// Sent in both modes; in set mode it is whatever text the hidden field holds.
				params.put("old_pswd", edtOldPwd.getText().toString().trim());
				// "0" marks setting a first password, "1" marks changing an existing one.
				if (isSetPassword) {
					params.put("type", "0");	
				} else {
					params.put("type", "1");
				}
				params.put("new_pswd", edtNewPwd.getText().toString().trim());

				JSONParser jsonParser = new JSONParser();

				json = jsonParser.performPostServiceCall(url_get_tasks, params,
						(Activity) getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			try {
				// When the shared flag is false this response is skipped and the flag is reset to
				// true, so only one response is suppressed.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (json != null) {
						// Code "7" is checked first; any code other than "7", "1" or "0" shows
						// nothing.
						if (json.getString("response_code").equals("7")) {
							CommonFunctions.showAlertForBlockedUser(
									getContext(), json.getString("message"));
						} else {
							if (json.getString("response_code").equals("1")) {
								// Saved locally only on success, so the next visit to this screen
								// opens in change mode.
								new AppPreferences(getContext()).setPassword(edtNewPwd.getText().toString().trim());
								CommonFunctions.showCustomAlertForSuccess(ChangePasswordActivity.this, json.getString("message"), true, false);
							} else if (json.getString("response_code").equals("0")) {
								CommonFunctions.showCustomAlertForSuccess(ChangePasswordActivity.this, json.getString("message"), false, false);
							}
						}

					} else {
						// problem in connecting to internet
						CommonFunctions
								.toastLong(getContext(),
										"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The animation and dialog are torn down after handling, whether the response was
			// handled, skipped or failed.
			anim.stop();
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// Cleared last, so another submit can start a new request.
			objAsyncChangePwd = null;
		}
	}

	private Context getContext() {
		return ChangePasswordActivity.this;
	}

}
