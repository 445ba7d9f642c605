/*
 * Lets the user pick a country and a timezone, sends both to the server, and saves them locally
 * when the server accepts them. Tapping a row opens SearchListActivity with a "type" extra. The
 * static tvCountryName, tvTimezone and countryCode fields are public, so code outside this class
 * can write the chosen values into them. The selected country id is kept in tvCountryName's tag,
 * not in its text. Done checks the input and the connection, then runs at most one
 * AsyncUpdateTimezoneAndCountry at a time. On response code 1 or 2 the activity finishes and moves
 * on through navigate().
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;

import org.json.JSONObject;

public class SelectTimezoneCountryActivity extends Activity {

	private LinearLayout layoutCountryName, layoutTimezone;
	private TextView tvHeader, tvTimezoneTitle;
	/**
	 * Public and static, so other classes can reach these views while this screen exists; onPause
	 * clears them once the activity is finishing.
	 */
	public static TextView tvCountryName, tvTimezone;
	/**
	 * Not assigned in this class; on response code 1 its current value is saved to preferences.
	 */
	public static String countryCode;
	private Button btnDone;
	private AppPreferences apppref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_timezone_country_activity);
		apppref = new AppPreferences(getContext());
		setViews();
	}

	private void setViews() {
		/* Country Name */
		layoutCountryName = (LinearLayout) findViewById(R.id.layoutCountryName);
		layoutCountryName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A stored country id means the country was already set, so it is locked here and
				// only a message is shown.
				if (apppref.getCountryId().length() > 0) {
					CommonFunctions
							.showCustomAlertForSuccess(
									SelectTimezoneCountryActivity.this,
									"You can change Country from your Profile",
									false, false);
				} else {
					startActivity(new Intent(getContext(),
							SearchListActivity.class).putExtra("type",
							"select_country"));
				}
			}
		});
		/* Timezone */
		layoutTimezone = (LinearLayout) findViewById(R.id.layoutTimezone);
		layoutTimezone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The country id from the tag is passed as "countryId" to the timezone list;
				// without a tag the user is asked to choose a country first.
				if (tvCountryName.getTag() != null
						&& tvCountryName.getTag().toString().length() > 0) {
					startActivity(new Intent(getContext(),
							SearchListActivity.class)
							.putExtra("type", "select_timezone").putExtra(
									"countryId",
									tvCountryName.getTag().toString()));
				} else {
					CommonFunctions.toastLong(getContext(),
							"Select Country First");
				}
			}
		});
		// set Header
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

		// Timezone Title
		tvTimezoneTitle = (TextView) findViewById(R.id.tvTimezoneTitle);
		tvTimezoneTitle.setTypeface(CommonFunctions.getRegular(getContext()));

		tvCountryName = (TextView) findViewById(R.id.tvCountryName);
		tvCountryName.setTypeface(CommonFunctions.getRegular(getContext()));
		// Prefills from preferences and also sets the tag, because the timezone click and the
		// upload read the country id from the tag, not the text.
		if (apppref.getCountryId().length() > 0) {
			tvCountryName.setText(apppref.getCountryName());
			tvCountryName.setTag(apppref.getCountryId());
			layoutCountryName.setBackgroundResource(R.drawable.list_item_bg);
		}

		// Timezone
		tvTimezone = (TextView) findViewById(R.id.tvTimezone);
		tvTimezone.setTypeface(CommonFunctions.getRegular(getContext()));
		if (apppref.getTimezone().length() > 0) {
			tvTimezone.setText(apppref.getTimezone());
		}

		// Done Button
		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setTypeface(CommonFunctions.getBold(getContext()));
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validateData()) {
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						// The null check stops repeated taps from starting a second upload while
						// one is running; onPostExecute sets the field back to null.
						if (objAsyncUpdateTimezoneAndCountry == null) {
							objAsyncUpdateTimezoneAndCountry = new AsyncUpdateTimezoneAndCountry();
							objAsyncUpdateTimezoneAndCountry
									.execute(new String[] {});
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
	 * A field counts as unset while its text still equals the placeholder string (select_country
	 * or select_timezone). Only the first unset field gets a toast, so at most one message appears
	 * per tap.
	 */
	protected boolean validateData() {
		boolean flag = true;
		if (tvCountryName.getText().toString().trim()
				.equals(getString(R.string.select_country))) {
			flag = false;
			CommonFunctions.toastShort(getContext(), "Select Country");
		} else if (tvTimezone.getText().toString().trim()
				.equals(getString(R.string.select_timezone))) {
			flag = false;
			CommonFunctions.toastShort(getContext(), "Select Timezone");
		}
		return flag;

	}

	/**
	 * A preference value of "yes" (any case) for a pending temporary job sends the user to
	 * PostWork_After_Login with from=confirm; anything else goes to the dashboard. Both intents
	 * use CLEAR_TOP.
	 */
	public void navigate() {
		AppPreferences objApppref = new AppPreferences(getContext());
		if (objApppref.getIsTempJobAvail().equalsIgnoreCase("yes")) {
			startActivity(new Intent(getContext(), PostWork_After_Login.class)
					.putExtra("from", "confirm")
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			startActivity(new Intent(getContext(),
					DashboardAfterLoginActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	/* Close Activity */
	protected void closeActivity() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The fields are cleared only when finishing. A pause while SearchListActivity is on top
		// keeps the static views, so they are still usable when the user returns.
		if (isFinishing()) {
			tvCountryName = null;
			tvTimezone = null;
			countryCode = null;
		}
	}

	/**
	 * Non-null only while an upload is running.
	 */
	private AsyncUpdateTimezoneAndCountry objAsyncUpdateTimezoneAndCountry = null;

	private class AsyncUpdateTimezoneAndCountry extends
			AsyncTask<String, String, String> {

		ProgressDialog pDialog = null;

		/**
		 * Stays 0 unless the response_code is 1, 2 or 7. onPostExecute reads it to decide between
		 * closing, showing an alert, or a plain toast.
		 */
		int result = 0;
		JSONObject json = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LinearLayout view = (LinearLayout) ((LayoutInflater) SelectTimezoneCountryActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);
			// A failure while starting the loader animation is only printed; the dialog is still
			// shown.
			try {
				ImageView loaderImageView = (ImageView) view
						.findViewById(R.id.image);
				loaderImageView.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) loaderImageView.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(view);

		}

		@Override
		protected String doInBackground(String... args) {

			try {
				String PostURL = getString(R.string.connection)
						+ getString(R.string.service_timezone_update);

				HashMap<String, String> data = new HashMap<String, String>();
				JSONParser jsonParser = new JSONParser();

				data.put("timezone", tvTimezone.getText().toString().trim());
				data.put("user_id", apppref.getUserId());
				data.put("email_id", apppref.getEmailId());
				// The country id comes from the tag. If the tag is null, toString throws, the
				// outer catch prints the error, json stays null, and onPostExecute shows the
				// connection message.
				data.put("country_id", tvCountryName.getTag().toString());

				json = jsonParser.performPostServiceCall(PostURL, data,
						(Activity) getContext());

				if (json == null) {
					return null;
				}
				try {
					// Code 1: the server accepted the values, so the on-screen timezone, country
					// name and id are saved, along with countryCode.
					if (json.getString("response_code").equals("1")) {
						apppref.setTimezone(tvTimezone.getText().toString()
								.trim());
						apppref.setCountryName(tvCountryName.getText()
								.toString().trim());
						apppref.setCountryCode(countryCode);
						apppref.setCountryId(tvCountryName.getTag().toString()
								.trim());
						result = 1;
						return json.getString("message");
					} else if (json.getString("response_code").equals("2")) {
						apppref.setTimezone(json.getString("timezone"));
						apppref.setCountryId(json.getString("country_id"));
						result = 2;
						return json.getString("message");
					} else if (json.getString("response_code").equals("0")) {
						return "Problem in connecting to Internet. Please Try Again Later...";
					} else if (json.getString("response_code").equals("7")) {
						result = 7;
						return json.getString("message");
					} else {
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(final String message) {

			try {
				// When the shared flag is false, this result is skipped and the flag is reset to
				// true, so later runs are handled normally.
				if (!Constant_Strings.HANDLE_ONPOST) {
					Constant_Strings.HANDLE_ONPOST = true;
				} else {
					if (json == null) {
						// Connection error
						CommonFunctions
								.toastLong(
										getContext(),
										"Problem in connecting to Internet. Please Try Again Later...");
					} else if (message != null) {
						if (result == 7) {
							CommonFunctions.showAlertForBlockedUser(
									getContext(), message);
						} else if (result == 1 || result == 2) {
							CommonFunctions.toastLong(getContext(), message);
							closeActivity();
							// finish() only schedules the close, so navigate() still starts the
							// next screen.
							navigate();
						} else {
							CommonFunctions.toastLong(getContext(), message);
						}

					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Runs on every path, including after a caught exception, so Done can start a new
			// upload.
			objAsyncUpdateTimezoneAndCountry = null;
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed, so this screen can only be left by a successful Done.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			// Continue handling the rest of the keys as usual
			return super.onKeyDown(keyCode, event);
		}
	}

	private Context getContext() {
		return this;
	}

}
