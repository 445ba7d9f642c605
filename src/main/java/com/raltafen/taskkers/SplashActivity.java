/*
 * Shows a full-screen splash for three seconds, then routes the user to the next screen. On create
 * it starts the push registration service and, when online, launches background requests that
 * store the latest app version and contest details in AppPreferences. The delayed runnable in
 * Navigate reads those preferences and picks one screen: upgrade when a newer version is stored,
 * introduction on first install, dashboard or timezone/country picker when a user id is stored,
 * otherwise the logged-out dashboard. The version check uses whatever value is stored when the
 * timer fires, so a request still running after three seconds only affects a later launch.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.raltafen.taskkers.pushnotification.RegistrationIntentService;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.GlobalApplicationClass;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashActivity extends Activity {
	private AppPreferences appPrefs;
	private AsyncGetLatestAppVersion objAsyncGetLatestAppVersion = null;
	private AsyncGetContest objAsyncGetContest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before setContentView, otherwise Android throws;
			// both calls sit inside the try so a failure only skips the rest of onCreate.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.splash_activity);

			// to handle postexecute of async
			Constant_Strings.HANDLE_ONPOST = true;
			// appPrefs must exist before Navigate, because both the background tasks and the
			// delayed runnable read and write it.
			appPrefs = new AppPreferences(getContext());
			GlobalApplicationClass.clearJobDetails();

			startService(new Intent(getContext(),
					RegistrationIntentService.class));

			Navigate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void Navigate() {
		try {
			getAppUpgradeVersion();

			// The 3000 ms delay keeps the splash visible and gives the version request a window to
			// store its result before the routing decision reads it.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = null;
					PackageInfo pinfo = null;
					// Both start at 0, so a failed package lookup or an empty or unparsable stored
					// version leaves latest not above current and no upgrade is forced.
					double currentVersion = 0;
					double lastestVersion = 0;

					try {
						pinfo = getApplicationContext().getPackageManager()
								.getPackageInfo(getApplicationContext().getPackageName(),
										PackageManager.GET_META_DATA);
						try {
							// versionCode is an int widened to double so it can be compared with
							// the server's version string; stored "12" against versionCode 11
							// gives 12.0 > 11.0 and opens the upgrade screen.
							currentVersion = pinfo.versionCode;
							lastestVersion = Double.parseDouble(appPrefs
									.getLatestAppVersion());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						// The length check covers the case where no version has ever been stored,
						// in which case parseDouble above threw and latest stayed 0.
						if (appPrefs.getLatestAppVersion().length() > 0
								&& lastestVersion > currentVersion) {
							intent = new Intent(getContext(),
									AppVersionUpgrade.class);
						} else if (appPrefs.getIsFirstInstall().equals("0")) {
							intent = new Intent(getContext(),
									FirstTimeIntroductionActivity.class);
						} else {

							if (appPrefs.getUserId().length() > 0) {

								if (appPrefs.getTimezone().length() > 0
										&& appPrefs.getCountryId().length() > 0) {

									intent = new Intent(SplashActivity.this,
											DashboardAfterLoginActivity.class);

								} else {
									intent = new Intent(SplashActivity.this,
											SelectTimezoneCountryActivity.class);
								}

							} else {
								intent = new Intent(SplashActivity.this,
										DashboardWithoutLoginActivity.class);
							}
						}

						// Finishing before starting the next screen keeps the splash out of the
						// back stack, so Back from the target screen does not return here.
						closeActivity();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 3000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getAppUpgradeVersion() {
		// get version only from first activity

		if (CommonFunctions.isConnectedToInternet(getContext())) {
			// The null check keeps a second request from starting while one runs; onPostExecute
			// clears the field when it finishes.
			if (objAsyncGetLatestAppVersion == null) {
				objAsyncGetLatestAppVersion = new AsyncGetLatestAppVersion();
				objAsyncGetLatestAppVersion.execute();
			}

			// Contest info is fetched only while the stored show-dialog flag is set.
			if (appPrefs.getISShowContestDialog()) {
				if (objAsyncGetContest == null) {
					objAsyncGetContest = new AsyncGetContest();
					objAsyncGetContest.execute();
				}
			}
		}
	}

	private class AsyncGetLatestAppVersion extends
			AsyncTask<String, String, String> {

		JSONObject json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String packageName = getApplicationContext().getPackageName();

				String url_version_upgrade = getResources().getString(
						R.string.version_upgrade_url);
				HashMap<String, String> postParameters = new HashMap<String, String>();
				postParameters.put("packagename",
						packageName);
				postParameters.put("phonetype", "Android");

				JSONParser jsonParser = new JSONParser();
				json = jsonParser.performPostServiceCall(url_version_upgrade,
						postParameters, (Activity) getContext());

				// Only response_code "1" updates the stored version and description; any other
				// reply or a network failure leaves the values from an earlier launch in place.
				if (json != null && json.getString("response_code").equals("1")) {
					String version = json.getString("version");
					appPrefs.setLatestAppVersion(version);
					String versionDesc = json.getString("desc");
					appPrefs.setLatestAppVersionDesc(versionDesc);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			objAsyncGetLatestAppVersion = null;
		}
	}

	private class AsyncGetContest extends AsyncTask<String, String, String> {

		JSONObject json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String strUrl = getResources().getString(R.string.connection)
						+ getResources().getString(
								R.string.service_get_contest_info);

				HashMap<String, String> postParameters = new HashMap<String, String>();
				postParameters.put("type", "0");

				JSONParser jsonParser = new JSONParser();
				json = jsonParser.performPostServiceCall(strUrl,
						postParameters, (Activity) getContext());

				// Only replies carrying is_contest_live change the stored flags; the live flags
				// are written before reward is read, so a reply without reward still updates them
				// and the exception is only printed.
				if (json != null && json.has("is_contest_live")) {

					if (json.getString("is_contest_live").equals("1")) {
						appPrefs.setISContestLive(false);
						appPrefs.setISShowContestDialog(true);
					} else {
						appPrefs.setISContestLive(true);
					}

					json.getString("reward");

					appPrefs.setContestReward(json.getString("reward"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			objAsyncGetContest = null;
		}
	}

	private void closeActivity() {
		finish();
	}

	private Context getContext() {
		return SplashActivity.this;
	}

}
