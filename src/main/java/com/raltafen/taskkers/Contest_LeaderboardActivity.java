/*
 * Shows a contest leaderboard. When the screen resumes with the shared static list empty and the
 * device online, a background task posts the user id, email and type "0" to the leaderboard
 * service. It stores the response fields in activity fields and the static list, and records the
 * response code in result. onPostExecute branches on that code and, for codes 1 to 3, calls
 * setDataInViews. That method fills the leader header from the first entry, removes it, lists the
 * rest and animates an image toward the bottom bar.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.taskkers.adapter.Contest_LeaderboardAdapter;
import com.raltafen.taskkers.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.taskkers.objects.EarningSummary;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;
import com.raltafen.taskkers.util.ObjectsFomJson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Contest_LeaderboardActivity extends Activity {
	/**
	 * Static, so it is shared across instances. onResume fetches only while it is empty.
	 * setDataInViews removes the leader, so after display it holds ranks from second place onward.
	 */
	public static ArrayList<EarningSummary> listLeaderboard = new ArrayList<EarningSummary>();
	private ListView listview;
	private ImageView btnBack, btnShare,img2;
	private TextView tvHeader, txtFirstPosition, lblTitleTop, tv_bottom_lbl,lblTitleBottom, lblContestEnd, txtTimer;
	private ImageView imgLeader;
	private String imgpath;
	private int imagesize;
	private AppPreferences appPrefs;
	private Contest_LeaderboardAdapter adapter;
	String msg = "";
	/**
	 * Non-null while a fetch is running, so repeated resumes do not start a second task.
	 * onPostExecute resets it to null.
	 */
	private AsyncGetLeaderboardData objGetLeaderboardData = null;
	/**
	 * Written by doInBackground on a worker thread and read on the UI thread by setDataInViews and
	 * the click listeners; reward stays empty unless the response code was 1 or 2.
	 */
	private String reward = "", remainingTime = "", currentUserRank = "0",
			currentUserCP = "0", bottom_label = "";
	LinearLayout layout_bottom;
	private String share_text = "";

	/**
	 * Last response code the task recognised (0, 1, 2, 3 or 7); an unrecognised code leaves the
	 * previous value in place.
	 */
	private int result = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contest_leaderboard_activity);
		try {
			appPrefs = new AppPreferences(getContext());
			setViews();
			// Drops entries left by an earlier instance, so onResume of this instance fetches
			// fresh data.
			listLeaderboard.clear();
			imagesize = 200;

			Intent intent = getIntent();
			// If the intent has no extras, getExtras returns null and the resulting exception is
			// caught below, leaving share_text empty.
			if (intent.getExtras().containsKey("share_text"))
				share_text = intent.getExtras().getString("share_text");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		try {
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setText("Leaderboard");
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

			txtFirstPosition = (TextView) findViewById(R.id.txtFirstPosition);
			txtFirstPosition.setTypeface(CommonFunctions.getRegular(getContext()));

			btnShare = (ImageView) findViewById(R.id.btnShare);
			// Sends the current reward, which is still empty if pressed before the fetch finishes.
			btnShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ShareActivity.class).putExtra("from", "3")
							.putExtra("reward", reward).putExtra("title", "Share Contest");
					startActivity(intent);
				}
			});
			
			// img2 and the bottom bar open the same purchase screen with the same reward and
			// share_text extras.
			img2 = (ImageView)findViewById(R.id.img2);
			img2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(getContext(), Contest_Purchase_CP_Activity.class).putExtra("reward", reward).putExtra(
							"share_text", share_text));
				}
			});

			lblTitleTop = (TextView) findViewById(R.id.lblTitleTop);
			lblTitleTop.setTypeface(CommonFunctions.getBold(getContext()));
			
			tv_bottom_lbl = (TextView) findViewById(R.id.tv_contest_bottom_label);
			tv_bottom_lbl.setTypeface(CommonFunctions.getBold(getContext()));
			
			layout_bottom = (LinearLayout) findViewById(R.id.layoutBottom);
			layout_bottom.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						startActivity(new Intent(getContext(), Contest_Purchase_CP_Activity.class).putExtra("reward",
								reward).putExtra("share_text", share_text));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			lblContestEnd = (TextView) findViewById(R.id.lblContestEnd);
			lblContestEnd.setTypeface(CommonFunctions.getRegular(getContext()));

			txtTimer = (TextView) findViewById(R.id.txtTimer);
			txtTimer.setTypeface(CommonFunctions.getBold(getContext()));

			lblTitleBottom = (TextView) findViewById(R.id.lblTitleBottom);
			lblTitleBottom.setTypeface(CommonFunctions.getBold(getContext()));

			imgLeader = (ImageView) findViewById(R.id.imgLeader);
			listview = (ListView) findViewById(R.id.listview);
			listview.setDividerHeight(0);

			btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeActivity();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {

			// After a display with two or more entries the list still holds the remainder, and
			// with one entry it keeps that entry, so returning here does not refetch; with zero
			// entries every resume tries again.
			if (listLeaderboard.size() <= 0) {
				try {
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						if (objGetLeaderboardData == null) {
							objGetLeaderboardData = new AsyncGetLeaderboardData();
							objGetLeaderboardData.execute();
						}
					} else {
						CommonFunctions.toastShort(getContext(), "No Internet Connection");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDataInViews() {
		try
		{
			// Set Current user's CP and Rank in Top Layout
			Contest_ShareEarnActivity.txtCurrentContestPoint.setText(currentUserCP + " CP");
			// These views belong to another activity's static fields; if they are unset, the
			// exception stays inside this separate try so the rest of the method still runs.
			Contest_ShareEarnActivity.txtCurrentRank.setText(currentUserRank);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try {

			// Only the exact text "today" (any case) swaps the label; other values keep the
			// layout's default label.
			if (remainingTime.equalsIgnoreCase("today"))
				lblContestEnd.setText("CONTEST WILL END ON");

			txtTimer.setText(remainingTime);
			
			tv_bottom_lbl.setText(Html.fromHtml(bottom_label));

			// Set Data From Service
			if (listLeaderboard != null && listLeaderboard.size() > 0) {

				// Entry 0 is treated as the current leader for the header, title lines and photo.
				txtFirstPosition.setText(listLeaderboard.get(0).getTitle());

				String strtitle = "<font color='#FF5353'>" + listLeaderboard.get(0).getFname() + "</font>"
						+ "  is a Current Leader to";
				lblTitleTop.setText(Html.fromHtml(strtitle));

				String strtitle2 = "Win <font color='#FF5353'>" + reward + "</font> With <font color='#FF5353'>"
						+ listLeaderboard.get(0).getContest_ponits() + " CP</font>";
				lblTitleBottom.setText(Html.fromHtml(strtitle2));

				// The entry's id holds the image path; the three branches build the URL by form.
				// For a path like "abc.jpg" with imagesize 200, the thumbnail branch appends
				// "&x=200&y=200&q=100&f=0" after the profile-image base and path.
				imgpath = listLeaderboard.get(0).getId();
				// The literal text "null" is treated like a missing path, so the default profile
				// drawable is shown.
				if (imgpath != null && imgpath.length() > 0 && !imgpath.equals("null")) {
					String imageURL;
					if (imgpath.startsWith("https://graph.facebook.com/")) {
						imageURL = imgpath + "?type=normal";
					} else if (imgpath.startsWith("http")) {
						imageURL = imgpath + "?sz=" + imagesize;
					} else {
						imageURL = getString(R.string.service_thumb) + "?src="
								+ getString(R.string.connection_profile_image_url) + imgpath;
						imageURL = imageURL + "&x=" + imagesize + "&y=" + imagesize + "&q=100&f=0";
					}
					new ImageLoaderForUserProfile(getContext(), imagesize, imagesize).DisplayImage(imageURL, imgLeader,
							getContext().getResources());
				} else {
					imgLeader.setImageResource(R.drawable.user_profile_img);
				}

				// With exactly one entry no adapter is set and the list stays blank; otherwise the
				// leader is removed so rows start at second place.
				if (listLeaderboard != null && listLeaderboard.size() > 1) {
					listLeaderboard.remove(0);
					setListAdapter(listLeaderboard);
				}

			} else {
				// For codes 2 and 3 msg already holds the server message; other empty cases get
				// the fallback text.
				if (msg.length() <= 0)
					msg = "No Data Available";

				((LinearLayout) findViewById(R.id.layoutLeader)).setVisibility(View.GONE);
				listview.setVisibility(View.GONE);

				TextView lblNoContest = (TextView) findViewById(R.id.lblNoContest);
				lblNoContest.setTypeface(CommonFunctions.getRegular(getContext()));
				lblNoContest.setText(msg);
				lblNoContest.setVisibility(View.VISIBLE);
			}

			final ImageView img = (ImageView) findViewById(R.id.img);


				// Code 3 (contest closed) skips the animation. Otherwise img drops from 0 to the
				// bottom bar's top over 2000 ms with a bounce. fillAfter holds the end position
				// until onAnimationEnd hides img and reveals img2 in its place.
				if (result != 3) {
					TranslateAnimation animation = new TranslateAnimation(0, 0, 0, getBottomLayoutTop());
					animation.setDuration(2000);
					animation.setFillAfter(true);
					animation.setInterpolator(new BounceInterpolator()); // for
																			// bounce
																			// animation
					animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation arg0) {
							img.setVisibility(View.VISIBLE);
							img2.setVisibility(View.INVISIBLE);
						}

						public void onAnimationRepeat(Animation arg0) {
						}

						public void onAnimationEnd(Animation arg0) {
							img.clearAnimation();
							img.setVisibility(View.GONE);
							img2.setVisibility(View.VISIBLE);
						}
					});
					img.startAnimation(animation);
				} else {
					img.setVisibility(View.GONE);
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int getBottomLayoutTop(){
		// getTop is relative to the parent and reads 0 if the layout has not been measured yet, in
		// which case the animation moves nothing.
		return layout_bottom.getTop();
	}

	private void setListAdapter(ArrayList<EarningSummary> listData) {
		adapter = new Contest_LeaderboardAdapter(getContext(), listData);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Back key goes through the same closeActivity path as the on-screen back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		// Clears the shared list only when leaving for good; an ordinary pause keeps it so the
		// next resume skips the network call.
		if (isFinishing()) {
			listLeaderboard.clear();
		}
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the network call in
	 * doInBackground. The String result is null on failure, "true" for codes 1 to 3, and the
	 * server message for 0 and 7.
	 */
	private class AsyncGetLeaderboardData extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
			try {
				ImageView image = (ImageView) layout.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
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
			String strMsg = null;
			try {
				String service_url = getString(R.string.connection)
						+ getString(R.string.service_contest_leaderboard);

				HashMap<String, String> hashmap = new HashMap<String, String>();
				hashmap.put("user_id", appPrefs.getUserId());
				hashmap.put("email_id", appPrefs.getEmailId());
				hashmap.put("type", "0");

				JSONParser jParser = new JSONParser();
				// A null response skips all parsing, so strMsg stays null and onPostExecute shows
				// the connection toast.
				JSONObject jsonObject = jParser.performPostServiceCall(service_url, hashmap, (Activity) getContext());

				if (jsonObject != null) {
					// The four keys are read in one block; if one is missing, it and the keys
					// after it keep their earlier values and the exception is ignored.
					try {
						remainingTime = jsonObject.getString("remaining_time");
						currentUserCP = jsonObject.getString("total_contest_points");
						currentUserRank = jsonObject.getString("rank");
						bottom_label=jsonObject.getString("message");
					} catch (Exception e) {
					}

					try {
						if (jsonObject.getString("response_code").equals("1")
								|| jsonObject.getString("response_code").equals("2")) {
							reward = jsonObject.getString("reward");
						}

						if (jsonObject.getString("response_code").equals("1")) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							if (jsonArray != null) {
								ArrayList<EarningSummary> obj = ObjectsFomJson.convertLeaderboardList(jsonArray);
								// A null or empty conversion leaves the existing list, so code 1
								// with no rows still returns "true" and shows the empty-state
								// message.
								if (obj != null && obj.size() > 0) {
									listLeaderboard = obj;
								}
							}

							result = 1;
							strMsg = "true";
						} else if (jsonObject.getString("response_code").equals("2")) {
							msg = jsonObject.getString("message");
							result = 2;
							strMsg = "true";
						} else if (jsonObject.getString("response_code").equals("3")) {
							msg = jsonObject.getString("message");
							result = 3;
							strMsg = "true";
						} else if (jsonObject.getString("response_code").equals("0")) {
							result = 0;
							strMsg = jsonObject.getString("message");
						} else if (jsonObject.getString("response_code").equals("7")) {
							result = 7;
							strMsg = jsonObject.getString("message");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return strMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// When the flag is false, this result is discarded and the flag is set back to
				// true, so only one completion is skipped.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (result != null) {
						// The parameter named result shadows the field. The branch uses the
						// field's response code, and the alerts show the parameter's message text.
						if (Contest_LeaderboardActivity.this.result == 7) {
							CommonFunctions.showAlertForBlockedUser(getContext(), result);
						} else if (Contest_LeaderboardActivity.this.result == 1
								|| Contest_LeaderboardActivity.this.result == 2
								|| Contest_LeaderboardActivity.this.result == 3) {
							
							// Code 3 hides the top and bottom sections and the share button, and
							// stores that the contest is not live with an empty reward.
							if(Contest_LeaderboardActivity.this.result==3){
								((LinearLayout)findViewById(R.id.layoutTop)).setVisibility(View.GONE);
								layout_bottom.setVisibility(View.GONE);
								btnShare.setVisibility(View.INVISIBLE);
								
								appPrefs.setISContestLive(false);
								appPrefs.setISShowContestDialog(true);
								appPrefs.setContestReward("");
							}
							
							setDataInViews();
						} else {
							// Reached for code 0 with the server message.
							CommonFunctions.showCustomAlertForSuccess(Contest_LeaderboardActivity.this, result, true, false);
						}
					} else {
						CommonFunctions
								.toastShort(getContext(),
										"Problem in connecting to Internet. Please Try Again Later...");
					}
				}else{
					Constant_Strings.HANDLE_ONPOST=true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after any outcome, including a skipped one; anim was started in onPreExecute.
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
			// Lets a later onResume start a new fetch.
			objGetLeaderboardData = null;
		}

	}

	/**
	 * Returns the activity itself; the cast to Activity in doInBackground depends on this.
	 */
	private Context getContext() {
		return this;
	}

}
