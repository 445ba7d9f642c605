/*
 * Fetches the device's push token for the configured sender ID and keeps it in
 * GlobalApplicationClass.registrationId. It then sends the token to the app's server, but only
 * when the token is non-empty, the device is online and a user id is saved. It also subscribes the
 * token to "/topics/global". The server call runs in an AsyncTask that reads the token from the
 * static field rather than from a parameter. A response code of "7" yields a message that is shown
 * as a blocked-user alert.
 */
package com.raltafen.taskkers.pushnotification;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.GlobalApplicationClass;
import com.raltafen.taskkers.util.JSONParser;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";
	private Context context;
	private static final String[] TOPICS = { "global" };
	AppPreferences appPrefs;
	private AsyncUpdateDeviceToken objAsyncUpdateDeviceToken = null;

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_sender_id), "GCM");
			// This must run before sendRegistrationToServer, because the background task reads the
			// token from this field.
			GlobalApplicationClass.registrationId = token;
			sendRegistrationToServer(token);
			subscribeTopics(token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendRegistrationToServer(String token) {
		appPrefs = new AppPreferences(this);
		if (token != null && token.length() > 0) {
			context = this;
			if (CommonFunctions.isConnectedToInternet(this)) {
				// An empty stored user id means no user is signed in, so no update is sent.
				if (appPrefs.getUserId().length() > 0) {
					objAsyncUpdateDeviceToken = new AsyncUpdateDeviceToken();
					objAsyncUpdateDeviceToken.execute();
				}
			}
		}
	}

	/* Subscribe to any GCM topics of interest, as defined by the TOPICS constant. */
	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			// An IOException here goes to the catch in onHandleIntent. The server update has
			// already been started asynchronously, so it is not affected.
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}
	
	
	/* Class to update the device token to the server */
	private class AsyncUpdateDeviceToken extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String strErrorMessage = null;
			try {
				HashMap<String, String> postDataParams = new HashMap<String, String>();
				postDataParams.put("user_id", appPrefs.getUserId());
				postDataParams.put("email_id", appPrefs.getEmailId());
				postDataParams.put("device_type", "Android");
				postDataParams.put("type", "0");
				postDataParams.put("device_token",
						GlobalApplicationClass.registrationId);
				JSONObject jsonObjectObj = new JSONParser()
						.performPostServiceCall(getResources().getString(
								R.string.connection)
								+ getResources().getString(
										R.string.service_update_device_token),
								postDataParams, null);

				// Only response code "7" produces a message to return. Any other code returns
				// null. A failed call or a missing key ends in the catch, which also returns null.
				if (jsonObjectObj.getString("response_code").equals("7")) {
					strErrorMessage = jsonObjectObj.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strErrorMessage;
		}

		@Override
		protected void onPostExecute(String strErrorMessage) {
			// If HANDLE_ONPOST is false, this one alert is skipped and the flag is set back to
			// true, so later results are shown.
			if (Constant_Strings.HANDLE_ONPOST) {
				if (strErrorMessage != null && strErrorMessage.length() > 0) {
					CommonFunctions.showAlertForBlockedUser(
							RegistrationIntentService.this, strErrorMessage);
				}
			} else {
				Constant_Strings.HANDLE_ONPOST = true;
			}
			// The reference is cleared once the task has finished.
			objAsyncUpdateDeviceToken = null;
		}
	}
}
