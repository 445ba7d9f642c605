/*
 * Collects a country, state, city, area name, area code and e-mail to ask the server to add a new
 * service area. The country is picked on SearchListActivity, opened with type "request_area", and
 * reaches this screen through the public static tvCountry and countryId. Post hides the keyboard,
 * validates the fields in order, checks connectivity and starts AsyncRequestArea, which posts the
 * values with the stored user id and shows the server's message in an alert.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class RequestAreaPincodeActivity extends Activity {

	private TextView tvHeader;
	private ImageView btnBack;
	/**
	 * Static so the chosen country can be written from outside this instance; both statics are
	 * cleared only when this screen finishes, not when the picker merely covers it.
	 */
	public static TextView tvCountry;
	private EditText edtState;
	/**
	 * The empty initial value is set once per class load; after a finish it stays null until
	 * something assigns a country id again, and whatever it holds is posted as countryid.
	 */
	public static String countryId = "";
	private EditText edtCity;
	private EditText edtAreaName;
	private EditText edtAreaCode;
	private Button btnPost;
	/**
	 * Non-null while a request is running, so repeated taps on Post do nothing until onPostExecute
	 * clears it.
	 */
	private AsyncRequestArea objRequestArea = null;
	private EditText edtEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_areaname_pincode_activity);
		setViews();
	}

	private void setViews() {
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText("Add Your Area or Pincode");

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		tvCountry = (TextView) findViewById(R.id.tvCountry);
		tvCountry.setTypeface(CommonFunctions.getRegular(getContext()));
		tvCountry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(),
						SearchListActivity.class).putExtra("type",
						"request_area"));
			}
		});

		edtState = (EditText) findViewById(R.id.edtState);
		edtState.setTypeface(CommonFunctions.getRegular(getContext()));

		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtEmail.setTypeface(CommonFunctions.getRegular(getContext()));

		AppPreferences appPreferences = new AppPreferences(getContext());
		// A stored e-mail is always prefilled, but the field is locked only when a user id is also
		// stored; the unbraced inner if governs just setEnabled.
		if (appPreferences.getEmailId().length() > 0) {
			if (appPreferences.getUserId().length() > 0)
			edtEmail.setEnabled(false);
			edtEmail.setText(appPreferences.getEmailId());
		}

		edtCity = (EditText) findViewById(R.id.edtCity);
		edtCity.setTypeface(CommonFunctions.getRegular(getContext()));

		edtAreaName = (EditText) findViewById(R.id.edtAreaName);
		edtAreaName.setTypeface(CommonFunctions.getRegular(getContext()));

		edtAreaCode = (EditText) findViewById(R.id.edtAreaCode);
		edtAreaCode.setTypeface(CommonFunctions.getRegular(getContext()));

		btnPost = (Button) findViewById(R.id.btnPost);
		btnPost.setTypeface(CommonFunctions.getBold(getContext()));
		btnPost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (validateData()) {
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						if (objRequestArea == null) {
							objRequestArea = new AsyncRequestArea();
							objRequestArea.execute();
						}
					} else {
						CommonFunctions.toastShort(getContext(),
								"No Internet Connection");
					}
				}

			}
		});

	}

	/**
	 * Checks the fields top to bottom and stops at the first failure, putting the error on that
	 * field and focusing it; each field that passes has its old error cleared. With state filled
	 * and city blank, the state error is cleared, the city gets "Enter City", and area, code and
	 * e-mail are not examined.
	 */
	protected boolean validateData() {

		// The country counts as unset while the label still shows the select_country placeholder
		// text.
		if (tvCountry.getText().equals(getString(R.string.select_country))) {
			CommonFunctions.toastShort(getContext(), "Select Country");
			return false;
		} else if (!(edtState.getText().toString().trim().length() > 0)) {
			edtState.setError("Enter State");
			edtState.requestFocus();
			return false;
		} else
			edtState.setError(null);

		if (!(edtCity.getText().toString().trim().length() > 0)) {
			edtCity.setError("Enter City");
			edtCity.requestFocus();
			return false;
		} else
			edtCity.setError(null);

		if (!(edtAreaName.getText().toString().trim().length() > 0)) {
			edtAreaName.setError("Enter Area Name");
			edtAreaName.requestFocus();
			return false;
		} else
			edtAreaName.setError(null);

		if (!(edtAreaCode.getText().toString().trim().length() > 0)) {
			edtAreaCode.setError("Enter Area Code");
			edtAreaCode.requestFocus();
			return false;
		} else
			edtAreaCode.setError(null);

		if (!(edtEmail.getText().toString().trim().length() > 0)) {
			edtEmail.setError("Enter E-mail");
			edtEmail.requestFocus();
			return false;
		} else if (!CommonFunctions.isEmailValid(edtEmail.getText().toString()
				.trim())) {
			edtEmail.setError("Invalid E-mail Address");
			edtEmail.requestFocus();
			return false;
		} else
			edtEmail.setError(null);

		return true;
	}

	protected void closeActivity() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing is false when the picker covers this screen, so the statics survive that
		// pause and the chosen country is kept.
		if (isFinishing()) {
			tvCountry = null;
			countryId = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through closeActivity so the keyboard is hidden before the screen finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Context getContext() {
		return RequestAreaPincodeActivity.this;
	}

	private class AsyncRequestArea extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		/**
		 * Set to 7 when the server answers response_code "7"; onPostExecute uses it to choose the
		 * blocked-user alert.
		 */
		int result = 0;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(getContext());

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.custom_progress, null);

			try {

				ImageView im = (ImageView) layout.findViewById(R.id.image);

				im.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) im.getBackground();
				anim.setOneShot(false);

				anim.start();

			} catch (Exception e) {
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss the spinner while the request runs; only
			// onPostExecute removes it.
			pDialog.setCancelable(false);

			pDialog.show();

			// The custom layout is set after show(), so it replaces the default view that
			// ProgressDialog installs when first shown.
			pDialog.setContentView(layout);

		}

		@Override
		protected String doInBackground(String... params) {

			try {

				String url = getString(R.string.connection)
						+ getString(R.string.service_request_area);

				HashMap<String, String> nameValuePairs = new HashMap<String, String>();

				nameValuePairs.put("countryid", countryId);
				nameValuePairs.put("state", edtState.getText().toString().trim());
				nameValuePairs.put("city", edtCity.getText().toString().trim());
				nameValuePairs.put("area", edtAreaName.getText().toString()
						.trim());
				nameValuePairs.put("pincode", edtAreaCode.getText().toString()
						.trim());
				nameValuePairs.put("device_type", "Android");
				nameValuePairs.put("email_id", edtEmail.getText().toString().trim());
				AppPreferences appPreferences = new AppPreferences(getContext());
				nameValuePairs.put("user_id", appPreferences.getUserId());

				// The message is returned even when response_code is "7"; any exception, including
				// a missing key, ends in null, which onPostExecute reports as a connection
				// problem.
				JSONObject json = new JSONParser().performPostServiceCall(url,
						nameValuePairs, (Activity) getContext());
				if (json.getString("response_code").equals("7"))
					result = 7;
				return json.getString("message");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (pDialog != null) {
					anim.stop();
					pDialog.dismiss();
				}

				// When HANDLE_ONPOST is false the result is not shown and the flag is set back to
				// true, so only this one completion is skipped.
				if (Constant_Strings.HANDLE_ONPOST) {
					// A null message or the literal "error" gives the connection toast; any other
					// message goes to one of the two alerts.
					if (!(result != null && !result.equals("error"))) {
						CommonFunctions
								.toastLong(
										getContext(),
										"Problem in connecting to Internet. Please Try Again Later...");
					} else {
						if (this.result == 7)
							CommonFunctions.showAlertForBlockedUser(
									getContext(), result);
						else
							CommonFunctions.showCustomAlertForSuccess(
									RequestAreaPincodeActivity.this, result,
									true, false);
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Placed after the try so the guard is cleared even if showing the result throws,
			// letting Post start a new request.
			objRequestArea = null;
		}
	}
}
