/*
 * Shows the signed-in user's remaining bid count and points, fetched from a web service. onCreate
 * builds the preferences and calls setViews, which binds and styles the views and, when online,
 * starts a single AsyncGetTasks. That task shows a non-cancelable animated progress dialog and
 * posts user_id and email_id. On response_code "1" it stores the remaining bids in preferences and
 * fills the text views; on "0" it toasts the server message, and on "7" it shows the blocked-user
 * alert; any other outcome gives a connection-problem toast. objGetTasks stops a second request
 * from starting while one is running, and the static Constant_Strings.HANDLE_ONPOST flag can make
 * a result be skipped.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Business_TaskkersBalanceActivity extends Activity {

	private TextView tvHeader;
	private TextView lblRemainingBids;
	private TextView tvRemainingBids;
	private TextView lblPoints;
	private TextView tvPoints;
	private TextView lblSuggestion;
	private TextView lblSuggestion1;
	private ImageView btnBack;

	/**
	 * Created in onCreate before setViews and read on the background thread; if creating it
	 * throws, it stays null, the background read fails inside the task's catch, and the user sees
	 * the connection-problem toast.
	 */
	private AppPreferences appPrefs = null;

	/**
	 * Non-null only while a request is in flight; setViews starts a task only when this is null,
	 * and onPostExecute clears it.
	 */
	private AsyncGetTasks objGetTasks = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_taskkers_balance);
		try {
			appPrefs = new AppPreferences(getContext());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Must follow setContentView and the appPrefs assignment, because setViews both looks up
		// views and starts the request that reads appPrefs.
		setViews();
	}

	private void setViews() {
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText("Taskkers Balance");
		
		lblRemainingBids = (TextView) findViewById(R.id.lblRemainingBids);
		lblRemainingBids.setTypeface(CommonFunctions.getRegular(getContext()));
		
		tvRemainingBids = (TextView) findViewById(R.id.tvRemainingBids);
		tvRemainingBids.setTypeface(CommonFunctions.getBold(getContext()));
		
		lblSuggestion1 = (TextView) findViewById(R.id.lblSuggestion1);
		lblSuggestion1.setTypeface(CommonFunctions.getRegular(getContext()));

		lblPoints = (TextView) findViewById(R.id.lblPoints);
		lblPoints.setTypeface(CommonFunctions.getRegular(getContext()));
		
		tvPoints = (TextView) findViewById(R.id.tvPoints);
		tvPoints.setTypeface(CommonFunctions.getBold(getContext()));

		lblSuggestion = (TextView) findViewById(R.id.lblSuggestion);
		lblSuggestion.setTypeface(CommonFunctions.getRegular(getContext()));

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		try {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if (objGetTasks == null) {
					objGetTasks = new AsyncGetTasks();
					objGetTasks.execute();
				}
			} else {
				CommonFunctions.toastShort(getContext(), "No Internet Connection");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed through closeActivity, the same path as the on-screen
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeActivity() {
		this.finish();
	}

	private Context getContext() {
		return Business_TaskkersBalanceActivity.this;
	}

	@Override
	protected void onDestroy() {
		// A balance request still running takes its progress dialog down with the screen, so the
		// dialog's window does not outlive it; the later dismiss in onPostExecute then does nothing.
		if (objGetTasks != null && objGetTasks.pDialog != null) {
			objGetTasks.pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Fields written in doInBackground are read in onPostExecute, which AsyncTask runs afterwards
	 * on the UI thread.
	 */
	class AsyncGetTasks extends AsyncTask<String, String, String> {

		ProgressDialog pDialog = null;
		/**
		 * Set to 7 only for response_code "7"; onPostExecute needs it because a blocked-user
		 * message and an ordinary error message both arrive as the same non-null string.
		 */
		int result = 0;
		String reminingBids = "";
		String userPoints = "";
		String defaultPoints = "";
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			// custom animated progress view shown inside the dialog
			LinearLayout loadingLayout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);
			try {
				ImageView image = (ImageView) loadingLayout.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss the dialog while the request runs.
			pDialog.setCancelable(false);
			pDialog.show();
			// Replaces the dialog body after show(), so the animated layout is displayed instead
			// of the default spinner.
			pDialog.setContentView(loadingLayout);
		}

		protected String doInBackground(String... args) {
			try {

				String url_get_tasks = getString(R.string.connection)
						+ getString(R.string.service_user_remaining_service);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", appPrefs.getUserId());
				params.put("email_id", appPrefs.getEmailId());

				JSONParser jsonParser = new JSONParser();

				JSONObject json = jsonParser.performPostServiceCall(url_get_tasks, params,
						(Activity) getContext());

				if (json != null) {
					try {
						// Checking for SUCCESS TAG
						String status = json.getString("response_code");
						// Results: "true" on code "1", the server message on "0" or "7", and null
						// for any other code or a parse error.
						if (status.equals("1")) {
							reminingBids = json.getString("remaining_service");
							// The remaining count is saved to preferences as well as shown on
							// screen.
							appPrefs.setRemainingFreeBids(reminingBids);

							userPoints = json.getString("user_points");

							defaultPoints = json.getString("default_points");

							return "true";
						} else if (status.equals("0")) {
							return json.getString("message");
						} else if (status.equals("7")) {
							result = 7;
							return json.getString("message");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			try {
				// When the shared flag is false, this result is skipped entirely and the flag is
				// reset to true, so exactly one result is suppressed.
				if (Constant_Strings.HANDLE_ONPOST) {
					// The result field is checked before comparing with "true", because the
					// blocked case also carries a non-null string.
					if (result != null && this.result == 7) {
						CommonFunctions.showAlertForBlockedUser(getContext(), result);
					} else if (result != null) {
						if (result.equals("true")) {

							tvRemainingBids.setText(reminingBids);
							tvPoints.setText(userPoints);
							// Appends to whatever text the label already has; with defaultPoints
							// "50" it gains "50 Points" at its end.
							lblSuggestion.setText(lblSuggestion.getText().toString()
									+ defaultPoints + " Points");

						} else {
							CommonFunctions.toastShort(getContext(), result);
						}
					} else {
						// problem in connecting to internet
						CommonFunctions.toastLong(getContext(),
								"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Cleared on every outcome, so a later setViews call could start a new request.
			objGetTasks = null;
			if (pDialog != null) {
				pDialog.dismiss();
			}

			anim.stop();
		}
	}

}
