/*
 * Lets the signed-in user replace their primary email through a pending temporary address that the
 * server holds. On start, a check request asks the server whether such an address is pending: code
 * "1" shows the pending panel with that address, and code "0" shows the entry panel. Submitting a
 * valid address from the entry panel sends a change request, and success switches to the pending
 * panel. Confirming from the pending panel sends a delete request, and success returns to the
 * entry panel. While Constant_Strings.HANDLE_ONPOST is false, a task skips its result handling and
 * sets the flag back to true.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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

public class ChangePrimaryEmailIDActivity extends Activity {

	/**
	 * These two panels are toggled as a pair: setViewsNew and setViewsOld each make one VISIBLE
	 * and the other GONE.
	 */
	private LinearLayout ll_primary_email_id_old, ll_primary_email_id_new;
	private EditText edt_change_primary_emailid;
	private Button btnSubmit;
	private ImageView btnBack;
	private TextView tvHeader;
	/**
	 * Each task field is non-null from the moment its task starts until its onPostExecute clears
	 * it, so the null checks before execute() keep a second tap from starting a duplicate request.
	 */
	private AsyncPrimaryEmailCHnageRequest objAsyncPrimaryEmailCHnageRequest = null;
	private AsyncPrimaryEmailIDCheck objAsyncPrimaryEmailIDCheck = null;
	private AsyncTempEmailIdDelete objAsyncTempEmailIdDelete = null;
	/**
	 * Holds the address sent as new_email_id and shown in the pending panel. It is copied from the
	 * input just before a change request, taken from the check response, and reset to "" by
	 * setViewsNew.
	 */
	private String temp_email_id = "";

	// Life cycle Function Start
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_primary_emailid_activity);
		try {
			setViewsCommon();

			// With no connection the check never runs, so neither panel is switched by this code
			// and the layout's initial visibility stays.
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if (objAsyncPrimaryEmailIDCheck == null) {
					objAsyncPrimaryEmailIDCheck = new AsyncPrimaryEmailIDCheck();
					objAsyncPrimaryEmailIDCheck.execute();
				}
			} else {
				CommonFunctions.toastShort(getContext(),
						"No Internet Connection");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// set Views Function Start
	private void setViewsCommon() {
		try {
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
			tvHeader.setText("Change Primary Email");

			btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});

			ll_primary_email_id_old = (LinearLayout) findViewById(R.id.ll_primary_email_id_old);
			ll_primary_email_id_new = (LinearLayout) findViewById(R.id.ll_primary_email_id_new);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the entry panel with an empty input. Its button listener is attached again on every
	 * call, replacing the previous one.
	 */
	private void setViewsNew() {
		try {
			temp_email_id = "";
			ll_primary_email_id_new.setVisibility(View.VISIBLE);
			ll_primary_email_id_old.setVisibility(View.GONE);

			edt_change_primary_emailid = (EditText) findViewById(R.id.edt_change_primary_email);
			edt_change_primary_emailid.setTypeface(CommonFunctions
					.getRegular(getContext()));
			edt_change_primary_emailid.setText("");

			btnSubmit = (Button) findViewById(R.id.btnSubmit);
			btnSubmit.setTypeface(CommonFunctions.getBold(getContext()));
			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					if (validateDataNew()) {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							
							// The address is copied into temp_email_id only when a new request
							// actually starts. A second tap while one is running therefore cannot
							// change the value that doInBackground reads.
							if (objAsyncPrimaryEmailCHnageRequest == null) {
								temp_email_id = edt_change_primary_emailid.getText().toString().trim();
								objAsyncPrimaryEmailCHnageRequest = new AsyncPrimaryEmailCHnageRequest();
								objAsyncPrimaryEmailCHnageRequest.execute();
							}
						} else {
							CommonFunctions.toastShort(getContext(),
									"No Internet Connection");
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows temp_email_id as it currently is, so callers set it first: the check task sets it from
	 * the response, and the change task sets it before sending.
	 */
	private void setViewsOld() {
		try {
			ll_primary_email_id_old.setVisibility(View.VISIBLE);
			ll_primary_email_id_new.setVisibility(View.GONE);

			TextView lbl_primary_email_1 = (TextView) findViewById(R.id.tv_primary_email_lbl1);
			lbl_primary_email_1
					.setTypeface(CommonFunctions.getBold(getContext()));

			TextView lbl_primary_email_2 = (TextView) findViewById(R.id.tv_primary_email_lbl2);
			lbl_primary_email_2.setTypeface(CommonFunctions
					.getRegular(getContext()));
			lbl_primary_email_2
					.setText(Html
							.fromHtml("Please Check Your "
									+ "<font color='#ff0000'>Inbox/Spambox</font>"
									+ " To Activate Your Email ID"));

			TextView tx_temp_email_id = (TextView) findViewById(R.id.tv_temp_email_id);
			tx_temp_email_id.setTypeface(CommonFunctions
					.getRegular(getContext()));
			tx_temp_email_id.setText(temp_email_id);

			// btnSubmit is reused here. After this call it refers to this panel's button, not the
			// entry panel's button.
			btnSubmit = (Button) findViewById(R.id.btn_change_primary_emailid);
			btnSubmit.setTypeface(CommonFunctions.getBold(getContext()));
			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						ConfirmChangeTempEmailID();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation before deleting the pending address. "Yes" dismisses the dialog and
	 * starts the delete task, guarded like the others against a duplicate start. "No" and back
	 * only dismiss the dialog.
	 */
	private void ConfirmChangeTempEmailID() {
		try {
			final Dialog dialog = new Dialog(getContext());
			Window window = dialog.getWindow();

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_ok_cancel);
			// Copies the window's current attributes, then widens the dialog to full width and
			// wraps its height to the content.
			android.view.WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
			wlmp.copyFrom(window.getAttributes());

			wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wlmp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(wlmp);
			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView txtMSg = (TextView) window
					.findViewById(R.id.tv_popup_msg);
			txtMSg.setText("Are you sure you want to change this Email?");
			txtMSg.setTypeface(CommonFunctions.getRegular(getContext()));

			Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
			btnOk.setTypeface(CommonFunctions.getBold(getContext()));
			btnOk.setText("Yes");
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();

						if (CommonFunctions.isConnectedToInternet(getContext())) {
							if (objAsyncTempEmailIdDelete == null) {
								objAsyncTempEmailIdDelete = new AsyncTempEmailIdDelete();
								objAsyncTempEmailIdDelete.execute();
							}
						} else {
							CommonFunctions.toastShort(getContext(),
									"No Internet Connection");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			Button btnCancel = (Button) window
					.findViewById(R.id.btn_popup_cancel);
			btnCancel.setTypeface(CommonFunctions.getBold(getContext()));
			btnCancel.setText("No");
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btnCancel.setVisibility(View.VISIBLE);

			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs two checks in order and stops at the first failure, putting the error and focus on the
	 * input. For example, "   " trims to empty and gets "Enter Email ID", while a non-empty "abc"
	 * goes on to isEmailValid and gets "Invalid Email ID" if rejected.
	 */
	protected boolean validateDataNew() {

		try {

			if (edt_change_primary_emailid.getText().toString().trim()
					.length() == 0) {
				edt_change_primary_emailid.setError("Enter Email ID");
				edt_change_primary_emailid.requestFocus();
				return false;
			} else {
				edt_change_primary_emailid.setError(null);
			}

			boolean chkEmailID = CommonFunctions
					.isEmailValid(edt_change_primary_emailid.getText()
							.toString().trim());
			if (!chkEmailID) {
				edt_change_primary_emailid.setError("Invalid Email ID");
				edt_change_primary_emailid.requestFocus();
				return false;
			} else {
				edt_change_primary_emailid.setError(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when a check throws, because the catch falls through to this return.
		return true;
	}

	// Back Button Function Start
	private void closeActivity() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
		finish();
	}

	// Context Function Start
	private Context getContext() {
		return this;
	}

	// Async Class to Change Primary Email ID
	private class AsyncPrimaryEmailCHnageRequest extends
			AsyncTask<String, String, String> {
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a non-cancelable dialog whose content is swapped for the looping
			// custom_progress animation, which blocks the screen until onPostExecute dismisses it.
			pDialog = new ProgressDialog(getContext());
			LinearLayout layout = null;
			LayoutInflater inflater = (LayoutInflater) getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflater.inflate(R.layout.custom_progress,
					null);
			try {
				ImageView imageViewObj = (ImageView) layout
						.findViewById(R.id.image);
				imageViewObj.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) imageViewObj.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(layout);
		}

		@Override
		protected String doInBackground(String... args) {
			// The request posts user_id and the current email_id from AppPreferences, plus
			// temp_email_id. Any exception leaves json null, and onPostExecute then shows the
			// connection-problem toast. The return value is unused, because the result travels in
			// the json field.
			try {
				String ServerURL = getString(R.string.connection)
						+ getString(R.string.service_primary_email_request_change);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id",
						new AppPreferences(getContext()).getUserId());
				params.put("email_id",
						new AppPreferences(getContext()).getEmailId());
				params.put("new_email_id", temp_email_id);

				JSONParser jsonParser = new JSONParser();
				json = jsonParser.performPostServiceCall(ServerURL, params,
						(Activity) getContext());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (Constant_Strings.HANDLE_ONPOST) {

					if (json != null) {
						// Response codes: "7" shows the blocked-user alert, "1" switches to the
						// pending panel and shows the message, and "0" shows the message only. Any
						// other code leaves the screen unchanged.
						if (json.getString("response_code").equals("7")) {
							CommonFunctions.showAlertForBlockedUser(
									getContext(), json.getString("message"));
						} else if (json.getString("response_code").equals("1")) {
							setViewsOld();
							CommonFunctions.showCustomAlertForSuccess(
									ChangePrimaryEmailIDActivity.this,
									json.getString("message"), false, false);
						} else if (json.getString("response_code").equals("0")) {
							CommonFunctions.showCustomAlertForSuccess(
									ChangePrimaryEmailIDActivity.this,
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
			// Cleanup runs after result handling, including when it threw. Clearing the field lets
			// a later tap start a new request.
			anim.stop();
			if (pDialog != null) {
				pDialog.dismiss();
			}
			objAsyncPrimaryEmailCHnageRequest = null;
		}
	}

	// Async Class to Check New Primary Email ID
	private class AsyncPrimaryEmailIDCheck extends
			AsyncTask<String, String, String> {
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LinearLayout layout = null;
			LayoutInflater inflater = (LayoutInflater) getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflater.inflate(R.layout.custom_progress,
					null);
			try {
				ImageView imageViewObj = (ImageView) layout
						.findViewById(R.id.image);
				imageViewObj.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) imageViewObj.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(layout);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				String ServerURL = getString(R.string.connection)
						+ getString(R.string.service_primary_email_request_check);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id",
						new AppPreferences(getContext()).getUserId());
				params.put("email_id",
						new AppPreferences(getContext()).getEmailId());

				JSONParser jsonParser = new JSONParser();
				json = jsonParser.performPostServiceCall(ServerURL, params,
						(Activity) getContext());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (Constant_Strings.HANDLE_ONPOST) {

					if (json != null) {
						if (json.getString("response_code").equals("7")) {
							CommonFunctions.showAlertForBlockedUser(
									getContext(), json.getString("message"));
						} else if (json.getString("response_code").equals("1")) {
							// The address is stored before setViewsOld, which displays it.
							temp_email_id = json.getString("temp_email_id");
							setViewsOld();
						} else if (json.getString("response_code").equals("0")) {
							setViewsNew();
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
			anim.stop();
			if (pDialog != null) {
				pDialog.dismiss();
			}
			objAsyncPrimaryEmailIDCheck = null;
		}
	}

	// Async Class to Delete Email ID
	private class AsyncTempEmailIdDelete extends
			AsyncTask<String, String, String> {
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LinearLayout layout = null;
			LayoutInflater inflater = (LayoutInflater) getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflater.inflate(R.layout.custom_progress,
					null);
			try {
				ImageView imageViewObj = (ImageView) layout
						.findViewById(R.id.image);
				imageViewObj.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) imageViewObj.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(layout);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				String ServerURL = getString(R.string.connection)
						+ getString(R.string.service_primary_email_request_delete);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id",
						new AppPreferences(getContext()).getUserId());
				params.put("email_id",
						new AppPreferences(getContext()).getEmailId());

				JSONParser jsonParser = new JSONParser();
				json = jsonParser.performPostServiceCall(ServerURL, params,
						(Activity) getContext());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (Constant_Strings.HANDLE_ONPOST) {

					if (json != null) {
						if (json.getString("response_code").equals("7")) {
							CommonFunctions.showAlertForBlockedUser(
									getContext(), json.getString("message"));
						} else if (json.getString("response_code").equals("1")) {
							// A successful delete returns to the entry panel, which also resets
							// temp_email_id to "".
							setViewsNew();
						} else if (json.getString("response_code").equals("0")) {
							CommonFunctions.showCustomAlertForSuccess(
									ChangePrimaryEmailIDActivity.this,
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
			anim.stop();
			if (pDialog != null) {
				pDialog.dismiss();
			}
			objAsyncTempEmailIdDelete = null;
		}
	}
}
