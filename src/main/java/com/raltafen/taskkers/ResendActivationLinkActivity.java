/*
 * Asks a server to resend an account activation link or, in forgot-password mode, to send a
 * password reset mail. onCreate reads the intent extras "type", "from" and "email" to choose the
 * texts, the mode and whether the email field can be edited. The Resend button checks the email
 * and the connection, then starts one AsyncSendMail, which posts the email and stored user id and
 * shows an alert chosen by the response code. isForgotPwd picks the service, and isFromBusiness
 * makes closeActivity reopen the sign-in screen in login mode.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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

/**
 * Lets the user resend the account activation link or, when opened
 * with type "forgot_password", request a password reset mail.
 */
public class ResendActivationLinkActivity extends Activity {
	/**
	 * Holds the running send task. While it is non-null, further Resend taps start nothing;
	 * onPostExecute sets it back to null.
	 */
	private AsyncSendMail objAsyncSendMail = null;

	/**
	 * Set only in onCreate and read in doInBackground to choose between the forgot-password and
	 * resend-activation service paths.
	 */
	private boolean isForgotPwd = false;
	/**
	 * True only when the "from" extra equals "business"; closeActivity then starts the sign-in
	 * screen after finishing.
	 */
	private boolean isFromBusiness = false;

	private AppPreferences apppref;

	private TextView tvHeader, tvThankyou, tvThankYouDetail;
	private EditText edtEmail;
	private Button btnResend, btnCancel;
	private ImageView btnBack;
	private LinearLayout layoutEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resend_activation_link_activity);
		apppref = new AppPreferences(getContext());
		setViews();
		// Any exception while reading extras is printed and the screen keeps what was set so far,
		// for example when "type" exists but holds null and equals is called on it.
		try {
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("type")) {
					if (getIntent().getExtras().getString("type")
							.equals("forgot_password")) {
						isForgotPwd = true;
						tvThankYouDetail.setText(Html
								.fromHtml(getString(R.string.forgot_password)));
						tvHeader.setText(getString(R.string.forget_pwd));
					} else {
						tvThankYouDetail.setText(Html
								.fromHtml(getString(R.string.resend_activation_link)));
						tvHeader.setText(getString(R.string.activate_acc));
					}
					tvThankyou.setText("Dear User,");
				} else {
					// Without a "type" extra only the detail text is set; the header and greeting
					// keep their layout values.
					tvThankYouDetail.setText(Html
							.fromHtml(getString(R.string.resend_activation_link)));
				}

				tvThankYouDetail.setTypeface(CommonFunctions
						.getRegular(getContext()));

				if (getIntent().getExtras().containsKey("from")) {
					if (getIntent().getExtras().getString("from")
							.equals("business")) {
						isFromBusiness = true;
					}
				}
				// A prefilled email stays editable only for type "resend_link_from_login". Every
				// other case locks the field and changes its container's background, so this mode
				// always sends the passed address.
				if (getIntent().getExtras().containsKey("email")) {
					edtEmail.setText(getIntent().getExtras()
							.getString("email"));
					if (getIntent().getExtras().containsKey("type")
							&& getIntent().getExtras().getString("type")
									.equals("resend_link_from_login")) {
						edtEmail.setEnabled(true);
					} else {
						edtEmail.setEnabled(false);
						layoutEmail = (LinearLayout) findViewById(R.id.layoutEmail);
						layoutEmail
								.setBackgroundResource(R.drawable.list_item_bg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeActivity() {
		// Uses btnBack's window token because this method is reached from the back button, the
		// cancel button and the popup's OK button, not just one view.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
		this.finish();
		if (isFromBusiness) {
			Intent intent = new Intent(getContext(), SignInSignupActivity.class);
			intent.putExtra("type", "login");
			intent.putExtra("from", "business");
			// If the sign-in activity is already in the back stack, the activities above it are
			// cleared and that instance receives the intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Set all views
	 */
	private void setViews() {
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

		tvThankyou = (TextView) findViewById(R.id.tvThankyou);
		tvThankyou.setTypeface(CommonFunctions.getBold(getContext()));

		tvThankYouDetail = (TextView) findViewById(R.id.tvThankYouDetail);

		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtEmail.setTypeface(CommonFunctions.getRegular(getContext()));

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setTypeface(CommonFunctions.getBold(getContext()));
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		btnResend = (Button) findViewById(R.id.btnResend);
		btnResend.setTypeface(CommonFunctions.getBold(getContext()));
		btnResend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Checks run in order: email format, then connectivity, then the single-task
				// guard. A tap while a request is running is silently ignored.
				if (validateEmail()) {
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						if (objAsyncSendMail == null) {
							objAsyncSendMail = new AsyncSendMail();
							objAsyncSendMail
									.execute();
						}
					} else {
						CommonFunctions.toastShort(getContext(),
								"No Internet Connection");
					}
				}
			}
		});

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}

	/**
	 * Show message in a alert
	 * 
	 * @param message
	 *            : message need to be shown in alert dialog
	 * */
	public void showMessage(String message) {
		// Used for response code "1". The dialog cannot be cancelled with back, so OK is the only
		// way out, and it also closes this activity.
		final Dialog dialog = new Dialog(getContext());
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(window.getAttributes());
		// Copies the current window attributes, then stretches the width to the screen while the
		// height wraps the message.
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		TextView tvPopupMsg = (TextView) window
				.findViewById(R.id.tv_popup_msg);
		tvPopupMsg.setText(message);
		tvPopupMsg.setTypeface(CommonFunctions.getRegular(getContext()));
		Button btnok = (Button) window.findViewById(R.id.btn_popup_ok);
		btnok.setText("Ok");
		btnok.setTypeface(CommonFunctions.getBold(getContext()));
		btnok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				closeActivity();
			}
		});
		Button btncancel = (Button) window.findViewById(R.id.btn_popup_cancel);
		btncancel.setVisibility(View.GONE);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * AsyncTask to send the mail.
	 */
	private class AsyncSendMail extends AsyncTask<String, String, String> {

		ProgressDialog pDialog = null;
		JSONObject json = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request. It shows a non-cancelable progress dialog
			// with an animated custom view, so the user cannot act until onPostExecute dismisses
			// it.
			pDialog = new ProgressDialog(getContext());

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout loading = (LinearLayout) inflater.inflate(
					R.layout.custom_progress, null);

			try {
				ImageView img = (ImageView) loading.findViewById(R.id.image);
				img.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) img.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// The custom view is set only after show(), because the progress dialog builds its own
			// layout when first shown.
			pDialog.setContentView(loading);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				String url;
				if (isForgotPwd) {
					url = getString(R.string.connection)
							+ getString(R.string.service_forgotpassword);
				} else {
					url = getString(R.string.connection)
							+ getString(R.string.service_resend_activation_link);
				}
				HashMap<String, String> map = new HashMap<String, String>();
				// The email is trimmed before sending, although validateEmail checks the untrimmed
				// text.
				map.put("email_id", edtEmail.getText().toString()
						.trim());
				// The stored user id is sent with both services, not only with the activation
				// resend.
				map.put("user_id", apppref.getUserId());

				json = new JSONParser().performPostServiceCall(url, map,
						(Activity) getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				anim.stop();
				if (pDialog != null) {
					pDialog.dismiss();
				}
				// When the shared flag is false, this result is dropped and the flag is reset to
				// true so the next request is handled. Otherwise code "7" shows the blocked-user
				// alert, "1" the closing popup, and any other code a success alert with the server
				// message.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (json != null) {
						if (json.getString("response_code").equals("7")) {
							CommonFunctions.showAlertForBlockedUser(
									getContext(), json.getString("message"));
						} else if (json.getString("response_code").equals("1")) {
							showMessage(json.getString("message"));
						} else {
							CommonFunctions.showCustomAlertForSuccess(
									ResendActivationLinkActivity.this,
									json.getString("message"), false, false);
						}
					} else {
						CommonFunctions
								.toastLong(
										getContext(),
										"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after every completion, even when handling threw, so Resend can start a new
			// request.
			objAsyncSendMail = null;
		}
	}

	protected boolean validateEmail() {
		// Empty text gives "Enter E-mail". Non-empty text that fails isEmailValid gives the
		// invalid-address error, and a blank string like "  " reaches that second check. On
		// success any earlier error is cleared.
		if (edtEmail.getText().length() <= 0) {
			edtEmail.setError("Enter E-mail");
			edtEmail.requestFocus();
			return false;
		} else if (!CommonFunctions.isEmailValid(edtEmail.getText().toString())) {
			edtEmail.setError("Invalid E-mail Address");
			edtEmail.requestFocus();
			return false;
		}
		edtEmail.setError(null);
		return true;
	}

	/**
	 * Returns the activity itself, which is why doInBackground can cast it to Activity.
	 */
	private Context getContext() {
		return this;
	}
}
