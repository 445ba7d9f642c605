/*
 * Sends one form to the server, either as a quote or as a mail, and then closes on success.
 * onCreate copies the launch extras into fields, and setViews wires three buttons: template
 * picking, sending and back. A send click must pass validateData, and it starts AsyncSend only
 * while objSend is null. AsyncSend reads the form on the UI thread, posts it and acts on the
 * response code. A code of 1 finishes the screen, and for a quote it first runs applied(), which
 * changes static state owned by other screens.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltafen.taskkers.objects.TaskListDetailBusiness;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * A business sends a quote for a work ("type" = "apply": price, subject, message, attachment) or
 * mails the work's customer at "email" ("type" = "mail"). "Select Template" fills subject, message
 * and attachment from Business_ManageTemplateActivity in its select mode. Extras a caller does not
 * send fall back to defaults.
 */
public class Business_ApplyForWorkActivity extends Activity {
	/**
	 * Matched in onActivityResult, so only the template screen's answer fills the form.
	 */
	private static final int REQUEST_CODE_TEMPLATE = 1;

	private EditText edtPrice, edtSubject, edtMessage;
	private TextView tvAttachment;
	/**
	 * isMail is true only for a "type" extra of exactly "mail"; an absent or different type means
	 * a quote.
	 */
	private boolean isMail, isFromAllTasks, isFromDiscarded;
	/**
	 * pos is the row of the work in the list the apply started from; -1 when not sent.
	 */
	private int pos;
	/**
	 * The empty defaults stand when an extra is absent, so from.equals("detail") in applied() and
	 * the map puts do not start from an unset field.
	 */
	private String from = "", jobId = "", email = "", attachment = "";
	private AppPreferences appPrefs;
	/**
	 * This is non-null from the send click until onPostExecute, and it blocks a second concurrent
	 * send.
	 */
	private AsyncSend objSend = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_apply_for_work_activity);
		appPrefs = new AppPreferences(getContext());
		Intent intent = getIntent();
		isMail = "mail".equals(intent.getStringExtra("type"));
		if (intent.hasExtra("from")) {
			from = intent.getStringExtra("from");
		}
		if (intent.hasExtra("jobId")) {
			jobId = intent.getStringExtra("jobId");
		}
		if (intent.hasExtra("email")) {
			email = intent.getStringExtra("email");
		}
		pos = intent.getIntExtra("pos", -1);
		isFromAllTasks = intent.getBooleanExtra("isFromAllTasks", false);
		isFromDiscarded = intent.getBooleanExtra("isFromDiscarded", false);
		setViews();
	}

	private void setViews() {
		TextView tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText(isMail ? "Send Mail" : "Apply for Work");

		edtPrice = (EditText) findViewById(R.id.edtPrice);
		edtPrice.setTypeface(CommonFunctions.getRegular(getContext()));
		// The price row is hidden for mail, and validateData skips the price check for mail as
		// well.
		if (isMail) {
			findViewById(R.id.layoutPrice).setVisibility(View.GONE);
		}
		edtSubject = (EditText) findViewById(R.id.edtSubject);
		edtSubject.setTypeface(CommonFunctions.getRegular(getContext()));
		edtMessage = (EditText) findViewById(R.id.edtMessage);
		edtMessage.setTypeface(CommonFunctions.getRegular(getContext()));
		tvAttachment = (TextView) findViewById(R.id.tvAttachment);
		tvAttachment.setTypeface(CommonFunctions.getRegular(getContext()));

		Button btnSelectTemplate = (Button) findViewById(R.id.btnSelectTemplate);
		btnSelectTemplate.setTypeface(CommonFunctions.getBold(getContext()));
		btnSelectTemplate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a "from" extra the template screen runs in select mode.
				startActivityForResult(new Intent(getContext(), Business_ManageTemplateActivity.class), REQUEST_CODE_TEMPLATE);
			}
		});

		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setTypeface(CommonFunctions.getBold(getContext()));
		btnSend.setText(isMail ? "Send Mail" : "Send Quote");
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs on every click, even while a send is running, so field errors
				// still appear.
				if (validateData() && objSend == null) {
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						objSend = new AsyncSend();
						objSend.execute();
					} else {
						CommonFunctions.toastShort(getContext(), "No Internet Connection");
					}
				}
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or data-less return leaves the current subject, message and attachment
		// untouched.
		if (requestCode == REQUEST_CODE_TEMPLATE && resultCode == RESULT_OK && data != null) {
			edtSubject.setText(data.getStringExtra("subject"));
			edtMessage.setText(data.getStringExtra("message"));
			// A template without a file has an empty or "null" name.
			attachment = data.getStringExtra("attachedfilename");
			if (attachment == null || attachment.equals("null")) {
				attachment = "";
			}
			tvAttachment.setText("Attachment : " + attachment);
			// Continuing that case, "null" becomes "" and then length 0, so the attachment line is
			// hidden.
			tvAttachment.setVisibility(attachment.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	protected boolean validateData() {
		// trim() makes whitespace-only input count as empty: "   " gives length 0, sets the error
		// and stops.
		if (!isMail && edtPrice.getText().toString().trim().length() <= 0) {
			edtPrice.setError("Enter Price");
			edtPrice.requestFocus();
			return false;
		}
		// The errors are cleared on each pass, so a corrected field loses its old error mark.
		edtPrice.setError(null);
		if (edtMessage.getText().toString().trim().length() <= 0) {
			edtMessage.setError("Enter Message");
			edtMessage.requestFocus();
			return false;
		}
		edtMessage.setError(null);
		return true;
	}

	/**
	 * The work detail screen closes itself on return, the work leaves the list it was applied
	 * from, and the first successful quote asks once for an app rating.
	 */
	private void applied() {
		if (from.equals("detail")) {
			Business_WorkDetailActivity.isApplySuccess = true;
		}
		// If both flags are set, the discarded list wins; with neither flag, the dashboard list is
		// used.
		LinkedList<TaskListDetailBusiness> list = isFromDiscarded ? Business_DiscardedWorkListActivity.listTask
				: isFromAllTasks ? Business_AllWorkActivity.listTask : Business_DashboardActivity.listTask;
		// The row is removed only if pos is still in range and still holds this job. For example,
		// pos 3 in a list of size 3, or a row with another job id, removes nothing.
		if (pos >= 0 && pos < list.size() && list.get(pos).getJob_id().equals(jobId)) {
			list.remove(pos);
		}
		// The preference is cleared before the rating screen starts, so the prompt appears only
		// once.
		if (appPrefs.getIsShowRateDialogApplyWork()) {
			appPrefs.setIsShowRateDialogApplyWork(false);
			startActivity(new Intent(getContext(), RatingActivity.class));
		}
	}

	private class AsyncSend extends AsyncTask<Void, Void, String> {
		/**
		 * The result stays 0 for any response code other than 1 or 7.
		 */
		int result = 0;
		private ProgressDialog pDialog;
		private HashMap<String, String> map = new HashMap<String, String>();

		@Override
		protected void onPreExecute() {
			// The form is read here on the UI thread, and doInBackground only uses this map.
			map.put("job_id", jobId);
			map.put("user_id", appPrefs.getUserId());
			map.put("email_id", appPrefs.getEmailId());
			map.put("subject", edtSubject.getText().toString().trim());
			map.put("message", edtMessage.getText().toString().trim());
			map.put("attachment", attachment);
			// A mail carries customer_email and no price; a quote carries a price and no
			// customer_email.
			if (isMail) {
				map.put("customer_email", email);
			} else {
				map.put("price", edtPrice.getText().toString().trim());
			}
			pDialog = CommonFunctions.showProgress(getContext());
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String url = getString(R.string.connection) + getString(isMail ? R.string.service_browse_work_mail : R.string.service_browse_work_apply);
				JSONObject json = new JSONParser().performPostServiceCall(url, map, getActivity());
				if (json != null) {
					// The quote balance comes with "1" and with "0" (no free quotes left).
					if (json.has("remaining_service")) {
						appPrefs.setRemainingFreeBids(json.getString("remaining_service"));
					}
					// Codes other than 1 and 7 keep result at 0 but still return the message,
					// which onPostExecute shows in an alert.
					if (json.getString("response_code").equals("1")) {
						result = 1;
					} else if (json.getString("response_code").equals("7")) {
						result = 7;
					}
					return json.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null return comes from a null JSON or an exception, such as a missing
			// "response_code" or "message" key, and is shown as a connection problem.
			return null;
		}

		@Override
		protected void onPostExecute(String message) {
			try {
				// When HANDLE_ONPOST is false, this result is dropped and the flag is set back to
				// true.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (message == null) {
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					} else if (result == 7) {
						CommonFunctions.showAlertForBlockedUser(getContext(), message);
					} else if (result == 1) {
						CommonFunctions.toastLong(getContext(), message);
						// Only a quote changes the work lists; a sent mail just finishes.
						if (!isMail) {
							applied();
						}
						// finish() comes after applied(), so the static lists and flags are
						// updated before the previous screen returns.
						finish();
					} else {
						CommonFunctions.showCustomAlertForSuccess(getActivity(), message, false, false);
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These steps sit outside the try, so the dialog is dismissed and objSend reset even
			// if handling the result threw.
			pDialog.dismiss();
			objSend = null;
		}
	}

	private Activity getActivity() {
		return this;
	}

	private Context getContext() {
		return this;
	}
}
