/*
 * Draws the signed-in user's profile from the preferences and refreshes those preferences from the
 * server once per creation. onCreate binds the views and starts AsyncGetProfile. onResume redraws
 * from the preferences whenever the screen comes back, so edits made in the child screens show
 * without a new fetch. A successful fetch overwrites the preferences and redraws through the same
 * showProfile path.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.taskkers.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;
import com.raltafen.taskkers.util.ObjectsFomJson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The user's own profile, opened from the left menu header: name, e-mail, contact number and
 * photo from service_user_profile_get, and the ways to the business profile, the password and the
 * primary e-mail. The views are filled from the preferences, which the child screens update.
 */
public class UserProfileCustomerActivity extends Activity {
	/**
	 * UserProfileBusinessActivity relabels it after every business-profile update, outside any
	 * try, so it is assigned in onCreate and never cleared.
	 */
	public static Button btnSetBusinessProfile;

	/**
	 * Used both as the loader's decode size and as the size sent in the photo URL's sz, x and y
	 * parameters.
	 */
	private static final int IMAGE_SIZE = 200;
	private TextView tvName, tvEmail, tvContactNo;
	private Button btnChangePassword;
	private ImageView imgProfile;
	private AppPreferences appPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_customer_activity);
		appPrefs = new AppPreferences(getContext());
		// The view fields must be bound here, because onResume runs after onCreate and showProfile
		// reads them.
		setViews();
		if (CommonFunctions.isConnectedToInternet(getContext())) {
			new AsyncGetProfile().execute();
		} else {
			// Offline, the screen still shows the values already stored in the preferences.
			CommonFunctions.toastShort(getContext(), "No Internet Connection");
		}
	}

	private void setViews() {
		TextView tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText("My Profile");

		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setTypeface(CommonFunctions.getBold(getContext()));
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		tvEmail.setTypeface(CommonFunctions.getRegular(getContext()));
		tvContactNo = (TextView) findViewById(R.id.tvContactNo);
		tvContactNo.setTypeface(CommonFunctions.getRegular(getContext()));
		imgProfile = (ImageView) findViewById(R.id.imgProfile);

		btnSetBusinessProfile = (Button) findViewById(R.id.btnSetBusinessProfile);
		btnSetBusinessProfile.setTypeface(CommonFunctions.getBold(getContext()));
		btnSetBusinessProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), UserProfileBusinessActivity.class));
			}
		});

		btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
		btnChangePassword.setTypeface(CommonFunctions.getBold(getContext()));
		btnChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), ChangePasswordActivity.class));
			}
		});

		Button btnChangeEmail = (Button) findViewById(R.id.btnChangeEmail);
		btnChangeEmail.setTypeface(CommonFunctions.getBold(getContext()));
		btnChangeEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), ChangePrimaryEmailIDActivity.class));
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes without setting a result, so the opener gets no result code.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and again after ChangePasswordActivity, ChangePrimaryEmailIDActivity
		// or UserProfileBusinessActivity return.
		showProfile();
	}

	private void showProfile() {
		tvName.setText(appPrefs.getFirstName() + " " + appPrefs.getLastName());
		tvEmail.setText(appPrefs.getEmailId());
		tvContactNo.setText(appPrefs.getContactNo());
		// The same five-field check as the left menu and DashboardAfterLoginActivity.
		if (appPrefs.getBusinessName().length() > 0 && appPrefs.getAreaId().length() > 0 && appPrefs.getAreaName().length() > 0
				&& appPrefs.getBAbout().length() > 0 && appPrefs.getCategoryId().length() > 0) {
			// A single empty field among the five is enough to show "Set Business Profile".
			btnSetBusinessProfile.setText("Update Business Profile");
		} else {
			btnSetBusinessProfile.setText("Set Business Profile");
		}
		// Accounts made through Facebook or Google have no password yet.
		btnChangePassword.setText(appPrefs.getPassword().length() > 0 ? "Change Password" : "Set Password");

		// Photo URLs as in the left menu header.
		String photo = appPrefs.getProfilePic();
		// The stored value can be the literal text "null"; both that and an empty value fall back
		// to the default drawable.
		if (photo.length() > 0 && !photo.equals("null")) {
			String url;
			// This test must come before the generic "http" one, since these URLs also start with
			// http. For example, a stored ".../picture" URL on that host becomes
			// ".../picture?type=normal".
			if (photo.startsWith("https://graph.facebook.com/")) {
				url = photo + "?type=normal";
			} else if (photo.startsWith("http")) {
				// Any other full URL gets "?sz=200" appended.
				url = photo + "?sz=" + IMAGE_SIZE;
			} else {
				// A bare file name such as "a.jpg" goes through the thumbnail service, giving
				// service_thumb + "?src=" + the image base URL + "a.jpg&x=200&y=200&q=100&f=0".
				url = getString(R.string.service_thumb) + "?src=" + getString(R.string.connection_profile_image_url) + photo
						+ "&x=" + IMAGE_SIZE + "&y=" + IMAGE_SIZE + "&q=100&f=0";
			}
			// The loaders share one static cache keyed by URL and size, so a later resume with the
			// same photo is shown at once.
			new ImageLoaderForUserProfile(getContext(), IMAGE_SIZE, IMAGE_SIZE).DisplayImage(url, imgProfile, getResources());
		} else {
			imgProfile.setImageResource(R.drawable.user_profile_img);
		}
	}

	/**
	 * Saves the profile to the preferences through ObjectsFomJson, then redraws from them.
	 */
	private class AsyncGetProfile extends AsyncTask<Void, Void, JSONObject> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = CommonFunctions.showProgress(getContext());
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());
				// Any exception makes this return null, which onPostExecute reports as a
				// connection problem.
				return new JSONParser().performPostServiceCall(getString(R.string.connection) + getString(R.string.service_user_profile_get), map, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				// When the flag is false, this one result is skipped and the flag is set back to
				// true for the next task.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (json == null) {
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					} else if (json.getString("response_code").equals("7")) {
						CommonFunctions.showAlertForBlockedUser(getContext(), json.getString("message"));
					} else if (json.getString("response_code").equals("1") && !json.isNull("data")) {
						// Only the first element of the data array is read.
						ObjectsFomJson.loginParserProfile(getContext(), json.getJSONArray("data").getJSONObject(0));
						showProfile();
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sits outside the try, so the dialog closes even when reading the reply throws.
			pDialog.dismiss();
		}
	}

	/**
	 * Lets the inner task pass the activity itself to JSONParser.
	 */
	private Activity getActivity() {
		return this;
	}

	private Context getContext() {
		return this;
	}
}
