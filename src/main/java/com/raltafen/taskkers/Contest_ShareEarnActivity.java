/*
 * Shows a contest screen that loads the user's contest data from a web service and lets the user
 * share it. onCreate creates the preferences and calls setViews, which wires up every view and
 * listener and, if online, starts AsyncGetContestData. That task posts the user id and email in
 * the background and, on success, fills this activity's string fields. onPostExecute then either
 * shows the content, shows a no-contest message, shows a blocked-user alert or shows an error. The
 * share, share-code and leaderboard buttons read the same fields and pass them on as intent
 * extras.
 */
package com.raltafen.taskkers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;

import org.json.JSONObject;

public class Contest_ShareEarnActivity extends Activity {

	private TextView tvHeader;

	private ScrollView scrl;
	private TextView lbltop, lblbotttom, lblbelowtop, txtReward, lblCurrentRank;
	/**
	 * These are static, so other classes can reach the current instance's views; onPause sets them
	 * to null once the activity is finishing.
	 */
	public static TextView txtCurrentContestPoint, txtCurrentRank;
	private TextView lblCurrentContestPoint, lblContestPolicy, lblbelowbottom;
	private LinearLayout layoutCurrentContestPoints;

	private AppPreferences prefs;

	/**
	 * Holds the running task so setViews starts at most one; onPostExecute sets it back to null.
	 */
	private AsyncGetContestData objGetContestData = null;

	/**
	 * Only reward starts as an empty string; the rest stay null until doInBackground gets response
	 * code 1. A button tapped before then forwards null extras.
	 */
	private String user_referralcode, sharetext, topoints, frombid, tobid,
			rank, total_contest_points, reward = "";

	Dialog dialog;

	private ImageView btnBack, btnShare;
	private Button btnShareAndEarn, btnViewLeaderboard;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contest_share_and_earn_activity);
		try {
			// prefs must exist before setViews, because the task setViews may start reads the user
			// id and email from it.
			this.prefs = new AppPreferences(getContext());
			setViews();
			FacebookSdk.sdkInitialize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		try {

			scrl = (ScrollView) findViewById(R.id.scrollView1);

			btnShare = (ImageView) findViewById(R.id.btnShare);
			btnShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends "2" as the "from" extra, together with rank, reward and referral code,
					// as they stand at the moment of the tap.
					startActivity(new Intent(getContext(), ShareActivity.class).putExtra("from", "2").putExtra("rank", rank)
							.putExtra("reward", reward).putExtra("code", user_referralcode).putExtra("title", "Share Your Rank"));

				}
			});

			layoutCurrentContestPoints = (LinearLayout) findViewById(R.id.layoutCurrentContestPoints);
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setText("Share & Earn");
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

			lbltop = (TextView) findViewById(R.id.lbltop);
			lbltop.setTypeface(CommonFunctions.getBold(getContext()));

			lblbotttom = (TextView) findViewById(R.id.lblbotttom);
			lblbotttom.setTypeface(CommonFunctions.getBold(getContext()));

			txtReward = (TextView) findViewById(R.id.txtReward);
			txtReward.setTypeface(CommonFunctions.getBold(getContext()));

			lblCurrentContestPoint = (TextView) findViewById(R.id.lblCurrentContestPoint);
			lblCurrentContestPoint.setTypeface(CommonFunctions.getRegular(getContext()));
			txtCurrentContestPoint = (TextView) findViewById(R.id.txtCurrentContestPoint);
			txtCurrentContestPoint.setTypeface(CommonFunctions.getBold(getContext()));

			lblCurrentRank = (TextView) findViewById(R.id.lblCurrentRank);
			lblCurrentRank.setTypeface(CommonFunctions.getRegular(getContext()));
			txtCurrentRank = (TextView) findViewById(R.id.txtCurrentRank);
			txtCurrentRank.setTypeface(CommonFunctions.getBold(getContext()));

			lblbelowtop = (TextView) findViewById(R.id.lblbelowtop);
			lblbelowtop.setTypeface(CommonFunctions.getBold(getContext()));

			lblContestPolicy = (TextView) findViewById(R.id.lblContestPolicy);
			lblContestPolicy.setText(CommonFunctions.getUnderlinedText("Read Contest Policy"));
			lblContestPolicy.setTypeface(CommonFunctions.getBold(getContext()));
			lblContestPolicy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getContext(), ContactUsActivity.class).putExtra("type", "contestpolicy"));
				}
			});

			lblbelowbottom = (TextView) findViewById(R.id.lblbelowbottom);
			lblbelowbottom.setTypeface(CommonFunctions.getBold(getContext()));

			btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					closeActivity();
				}
			});

			layoutCurrentContestPoints.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getContext(), Contest_EarningSummaryActivity.class));
				}
			});

			btnShareAndEarn = (Button) findViewById(R.id.btnShareAndEarn);
			btnShareAndEarn.setTypeface(CommonFunctions.getBold(getContext()));
			btnShareAndEarn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Forwards every fetched contest value to the share-code screen; none of them
					// is checked for null first.
					startActivity(new Intent(getContext(), Contest_ShareCodeActivity.class).putExtra("code", user_referralcode)
							.putExtra("tobid", tobid).putExtra("reward", reward).putExtra("topoints", topoints)
							.putExtra("frombid", frombid).putExtra("sharetext", sharetext));
				}
			});

			btnViewLeaderboard = (Button) findViewById(R.id.btnViewLeaderboard);
			btnViewLeaderboard.setTypeface(CommonFunctions.getBold(getContext()));
			btnViewLeaderboard.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					try {

						if (CommonFunctions.isConnectedToInternet(getContext())) {
							Intent intent = new Intent(getContext(), Contest_LeaderboardActivity.class);
							// With CLEAR_TOP, an existing leaderboard instance in the back stack
							// is brought forward and the activities above it are removed, rather
							// than a second copy being stacked.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("share_text", sharetext);
							intent.putExtra("reward", reward);
							startActivity(intent);
						} else {
							CommonFunctions.showCustomAlertForSuccess(Contest_ShareEarnActivity.this, "No Internet Connection", false, false);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			// Without a connection no request is made; the content is hidden and an alert is shown
			// instead.
			try {
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					if (objGetContestData == null) {
						objGetContestData = new AsyncGetContestData();
						objGetContestData.execute();
					}
				} else {
					showContents(false);
					CommonFunctions.showCustomAlertForSuccess(Contest_ShareEarnActivity.this, "No Internet Connection", true, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * INVISIBLE keeps the views' space in the layout, unlike the GONE used for the no-contest case
	 * in onPostExecute.
	 */
	private void showContents(boolean isShow) {
		if (isShow) {
			scrl.setVisibility(View.VISIBLE);
			btnViewLeaderboard.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
		} else {
			scrl.setVisibility(View.INVISIBLE);
			btnViewLeaderboard.setVisibility(View.INVISIBLE);
			btnShare.setVisibility(View.INVISIBLE);
		}
	}

	private void setDataInViews() {
		try {
			// Each value is written only when it is non-null and non-empty, so a missing field
			// leaves the view's previous text.
			if (total_contest_points != null && total_contest_points.length() > 0) {
				txtCurrentContestPoint.setText(total_contest_points);
			}
			if (rank != null && rank.length() > 0) {
				txtCurrentRank.setText(rank);
			}
			if (reward != null && reward.length() > 0) {
				txtReward.setText(reward);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InflateParams")
	private class AsyncGetContestData extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		private AnimationDrawable anim;
		/**
		 * Stays 0 unless doInBackground sees code 2 or 7; onPostExecute checks it before comparing
		 * the returned string.
		 */
		private int result = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Builds a non-cancelable dialog whose content is replaced, after show(), by a layout
			// with a looping frame animation.
			pDialog = new ProgressDialog(getContext());
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_progress, null);
			try {
				ImageView i = (ImageView) layout.findViewById(R.id.image);
				i.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) i.getBackground();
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
		protected String doInBackground(String... params) {
			try {
				JSONParser jsonParser = new JSONParser();
				// The endpoint is the concatenation of two string resources: the connection base
				// and the contest-info service path.
				String url = getString(R.string.connection) + getString(R.string.service_contest_info_get);
				HashMap<String, String> postParameters = new HashMap<String, String>();
				postParameters.put("user_id", prefs.getUserId());
				postParameters.put("email_id", prefs.getEmailId());
				postParameters.put("type", "0");
				// The cast works because getContext returns this activity.
				JSONObject json = jsonParser.performPostServiceCall(url, postParameters, (Activity) getContext());
				if (json != null) {
					try {
						// Maps response codes to return values. "1" stores all eight fields and
						// returns "true". "2" sets result to 2 and "7" sets it to 7, and both
						// return the server message. "0" returns the message with result still 0.
						// Any other code gives null.
						String strResponseCode = json.getString("response_code");
						if (strResponseCode.equals("1")) {
							user_referralcode = json.getString("user_referralcode");
							sharetext = json.getString("share_text");
							reward = json.getString("reward");
							topoints = json.getString("topoints");
							frombid = json.getString("frombid");
							tobid = json.getString("tobid");
							rank = json.getString("rank");
							total_contest_points = json.getString("total_contest_points");
							return "true";

						} else if (json.getString("response_code").equals("2")) {
							result = 2;
							return json.getString("message");
						} else if (json.getString("response_code").equals("0")) {
							return json.getString("message");
						} else if (json.getString("response_code").equals("7")) {
							result = 7;
							return json.getString("message");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String getData) {
			// When the shared flag is false, all result handling is skipped once and the flag is
			// set back to true; the dialog is still dismissed below.
			if (Constant_Strings.HANDLE_ONPOST) {
				if (getData != null) {
					// Traced with code 7: result is 7, so only the blocked-user alert is shown and
					// the content stays visible but unfilled.
					if (result == 7) {
						CommonFunctions.showAlertForBlockedUser(getContext(), getData);
					}
					else if (result == 2) {
						// For code 2, the content is hidden, the server message appears in
						// lblNoContest, and the stored contest state is set to not live with an
						// empty reward.
						scrl.setVisibility(View.GONE);
						btnViewLeaderboard.setVisibility(View.GONE);
						btnShare.setVisibility(View.INVISIBLE);
						TextView lblNoContest = (TextView) findViewById(R.id.lblNoContest);
						lblNoContest.setTypeface(CommonFunctions.getRegular(getContext()));
						lblNoContest.setText(getData);
						lblNoContest.setVisibility(View.VISIBLE);
						prefs.setISContestLive(false);
						prefs.setISShowContestDialog(true);
						prefs.setContestReward("");
					} else if (getData.equals("true")) {
						showContents(true);
						setDataInViews();
					} else {
						// Reached for code 0, or for code 1 only if the message could equal
						// "true"; the server message is shown as an alert.
						CommonFunctions.showCustomAlertForSuccess(Contest_ShareEarnActivity.this, getData, true, false);
					}
				} else {
					// A null result covers a failed call, a null reply, an unknown code or a
					// parsing error, and all of them get the same toast.
					CommonFunctions.toastShort(Contest_ShareEarnActivity.this.getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
			} else
				Constant_Strings.HANDLE_ONPOST = true;
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
			// Clearing the reference lets setViews' null check allow a new task.
			objGetContestData = null;
		}

	}

	@SuppressLint("MissingSuperCall")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to closeActivity; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The static views are cleared only when the activity is leaving for good, not when
		// another screen merely covers it. This lets the finished activity's views be released
		// through these references.
		if (isFinishing()) {
			try {
				txtCurrentContestPoint = null;
				txtCurrentRank = null;
			} catch (Exception e) {
			}
		}
	}

	private void closeActivity() {
		finish();

	}

	/**
	 * Returns the activity itself, so anonymous listeners can pass a Context where plain "this"
	 * would be the listener.
	 */
	private Context getContext() {
		return this;
	}

	/**
	 * Exposes this instance as an Activity to callers that need one.
	 */
	public Activity getActivity() {
		return this;
	}

}
