/*
 * Shows the user's contest earning summary as a paged list, together with their total contest
 * points and rank. On creation it binds the views and, when online, starts AsyncGetEarningSummary.
 * That task posts to the earning-summary service, replaces listSummery with the first page and
 * stores points and rank; its onPostExecute then calls setAdapter to show the totals and either
 * the list or an empty placeholder. Reaching the end of the list fires LoadMoreDataTask, which
 * requests the next page using the last item's id and the current list size, then appends the
 * result. Each task field is reset to null when its task finishes, so repeat triggers are ignored
 * while one of that kind is running.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.taskkers.adapter.Contest_EarningSummaryAdapter;
import com.raltafen.taskkers.objects.EarningSummary;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;
import com.raltafen.taskkers.util.ObjectsFomJson;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contest_EarningSummaryActivity extends Activity {

	private TextView tvHeader;
	private ImageView btnBack;

	/**
	 * Non-null while the first-page request runs; setViews checks it before starting one.
	 */
	private AsyncGetEarningSummary objGetEarningSummary = null;
	/**
	 * Both hold the strings from the latest response and stay "0" if the server never sends those
	 * keys.
	 */
	private String total_contest_points = "0";
	private String currentUserRank = "0";

	private LoadMoreListView listview;
	/**
	 * Shared by both tasks: the first page replaces it and later pages are appended;
	 * LoadMoreDataTask reads its last element and its size to build the next request.
	 */
	private LinkedList<EarningSummary> listSummery = new LinkedList<EarningSummary>();

	/**
	 * Non-null while a page is loading, so repeated load-more callbacks do nothing until
	 * onPostExecute clears it.
	 */
	private LoadMoreDataTask objLoadMoreDataTask = null;

	private Contest_EarningSummaryAdapter adapter;
	private AppPreferences appPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contest_earning_summery_activity);
		try {
			// AppPreferences must exist before setViews, because the task it may start reads the
			// user id and email from it.
			appPrefs = new AppPreferences(getContext());
			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		try {
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setText("Earning Summary");
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

			lblTotal = (TextView) findViewById(R.id.lblTotal);
			lblTotal.setTypeface(CommonFunctions.getRegular(getContext()));

			txtCurrentContestPoint = (TextView) findViewById(R.id.txtCurrentContestPoint);
			txtCurrentContestPoint.setTypeface(CommonFunctions
					.getRegular(getContext()));

			btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});


			listview = (LoadMoreListView) findViewById(R.id.listview);
			listview.setDividerHeight(0);
			listview.setFadingEdgeLength(0);
			listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					// Only starts a page request when none is pending and the device is online;
					// otherwise the callback shows a toast or does nothing.
					if (objLoadMoreDataTask == null) {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							objLoadMoreDataTask = new LoadMoreDataTask();
							objLoadMoreDataTask.execute();
						} else
							CommonFunctions.toastShort(getContext(),
									"No Internet Connection");
					}
				}
			});

			try {
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					if (objGetEarningSummary == null) {
						objGetEarningSummary = new AsyncGetEarningSummary();
						objGetEarningSummary.execute();
					}
				} else
					CommonFunctions.toastShort(getContext(),
							"No Internet Connection");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setAdapter() {
		// A total of 120 shows as "120 CP". The same values are copied into static text views of
		// Contest_ShareEarnActivity, and any exception there is swallowed so the list still
		// renders.
		txtCurrentContestPoint.setText(total_contest_points +" CP");
		try {
			Contest_ShareEarnActivity.txtCurrentContestPoint
					.setText(total_contest_points+" CP");
			Contest_ShareEarnActivity.txtCurrentRank
					.setText(currentUserRank);
		} catch (Exception e) {
		}

		// An empty list falls back to a single placeholder row instead of a blank view.
		if (listSummery != null && listSummery.size() > 0)
			setListAdapter(listSummery);
		else
			setEmptyAdapter();
	}

	public void setEmptyAdapter() {
		listview.setAdapter(new ArrayAdapter<String>(getContext(),
				R.layout.template_text, new String[] { "No Earning Summary Available"}));

		// A transparent selector and no click listener make the placeholder row look and act as
		// plain text.
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setOnItemClickListener(null);
		listview.setSelector(android.R.color.transparent);
	}

	private TextView lblTotal,txtCurrentContestPoint;
	
	private void setListAdapter(LinkedList<EarningSummary> listSummery) {
		adapter = new Contest_EarningSummaryAdapter(getContext(), listSummery);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * To handle back press
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed here and closes the activity; every other key goes to the default
		// handling.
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
		return this;
	}

	/**
	 * Async to load the first page of the earning summary
	 */
	class AsyncGetEarningSummary extends AsyncTask<String, String, String> {

		private AnimationDrawable anim;
		ProgressDialog pDialog = null;
		/**
		 * Set to 7 when the server returns response code 7; onPostExecute checks it to tell a
		 * blocked-user message apart from a normal result.
		 */
		int result = 0;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout loaderLayout = (LinearLayout) inflater.inflate(
					R.layout.custom_progress, null);

			try {
				ImageView progressImage = (ImageView) loaderLayout
						.findViewById(R.id.image);
				progressImage.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) progressImage.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

			// The loader layout is set after show(), replacing the dialog's default content with
			// the animated image.
			pDialog.setContentView(loaderLayout);
		}

		protected String doInBackground(String... args) {
			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_contest_get_earning_summary);

				HashMap<String, String> map = new HashMap<String, String>();
				// The first page is requested with last_id and start_limit both "0".
				map.put("type", "0");
				map.put("last_id", "0");
				map.put("start_limit", "0");
				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());

				JSONObject jsonObject = new JSONParser().performPostServiceCall(
						url, map, (Activity) getContext());

				if (jsonObject != null) {
					try {

						// Points and rank are read before the response code is checked, and a
						// missing key is ignored, which leaves the previous values in place.
						try{
							total_contest_points = jsonObject.getString("total_contest_points");
							currentUserRank = jsonObject.getString("rank");
						}catch(Exception e){
							
						}

						if (jsonObject.getString("response_code").equals("1")) {

							JSONArray jaSummary = jsonObject
									.getJSONArray("data");

							if (jaSummary != null) {

								LinkedList<EarningSummary> tempList = ObjectsFomJson
										.convertEarningSummaryList(jaSummary);

								// An empty or unparsed page leaves listSummery as it was, so
								// setAdapter shows either the old list or the placeholder.
								if (tempList != null && tempList.size() > 0)
									listSummery = tempList;
							}

							return "true";
						} else if (jsonObject.getString("response_code").equals(
								"0")) {
							// Code 0 returns the server message; onPostExecute handles any
							// non-null result other than code 7 the same as success and redraws.
							return jsonObject.getString("message");
						} else if (jsonObject.getString("response_code")
								.equals("7")) {
							result = 7;
							return jsonObject.getString("message");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Any other code, a null response or a JSON error ends here with null, which
				// onPostExecute reports as a connection problem.
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(String result) {

			try {
				// When HANDLE_ONPOST is false the result is dropped and the flag is set back to
				// true, so only this one completion is skipped.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (result != null) {

						if (this.result == 7) {
							CommonFunctions
									.showAlertForBlockedUser(getContext(),
											result);
						} else {
							setAdapter();
						}
					} else {
						CommonFunctions
								.toastLong(
										getContext(),
										"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else
					Constant_Strings.HANDLE_ONPOST = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared before the dialog is dismissed, so a later request can start.
			objGetEarningSummary = null;

			if (pDialog != null)
				pDialog.dismiss();
			anim.stop();

		}
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, String> {
		// The page's items, appended to listSummery in onPostExecute on the UI thread.
		private LinkedList<EarningSummary> newItems = new LinkedList<EarningSummary>();

		@Override
		protected String doInBackground(Void... params) {
			// A task that was cancelled before it ran skips the network call and returns null.
			if (isCancelled()) {
				return null;
			}

			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_contest_get_earning_summary);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "0");
				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());
				// The paging keys come from the current list: with 10 items loaded, last_id is the
				// 10th item's id and start_limit is "10".
				map.put("last_id",
						listSummery.get(listSummery.size() - 1).getId());
				map.put("start_limit",
						String.valueOf(listSummery.size()));

				JSONObject jsonObject = new JSONParser().performPostServiceCall(
						url, map, (Activity) getContext());

				if (jsonObject != null) {
					try {
						
						try{
							total_contest_points = jsonObject.getString("total_contest_points");
							currentUserRank = jsonObject.getString("rank");
						}catch(Exception e){
							
						}

						if (jsonObject.getString("response_code").equals("1")) {

							JSONArray jaSummary = jsonObject
									.getJSONArray("data");

							if (jaSummary != null) {

								LinkedList<EarningSummary> tempList = ObjectsFomJson
										.convertEarningSummaryList(jaSummary);

								// New items are appended rather than replacing listSummery, so paging
								// keeps earlier pages.
								if (tempList != null && tempList.size() > 0) {
									for (int i = 0; i < tempList.size(); i++) {
										newItems.add(tempList.get(i));
									}
								}
							}
						} else if (jsonObject.getString("response_code")
								.equals("7")) {
							// Only code 7 returns a message; every other outcome falls through to
							// null, and newItems may then be empty.
							return jsonObject.getString("message");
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

		@Override
		protected void onPostExecute(String result) {

			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if (result == null) {
						// A null result means the user is not blocked, so whatever arrived,
						// possibly nothing, is appended. The list's loading state is then ended
						// and the view moves to the last row.
						listSummery.addAll(newItems);
						listview.onLoadMoreComplete();
						listview.setSelection(adapter.getCount() - 1);
						adapter.notifyDataSetChanged();
					} else {
						CommonFunctions.showAlertForBlockedUser(getContext(),
								result);
					}
				} else
					Constant_Strings.HANDLE_ONPOST = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared on every completion, whether the page loaded or an alert was shown, so the
			// next scroll can request another page.
			objLoadMoreDataTask = null;
		}

		@Override
		protected void onCancelled() {
			// Notify the loading more operation has finished
			try {
				// Ends the list's loading state even though onPostExecute does not run after a
				// cancel.
				listview.onLoadMoreComplete();
			} catch (Exception e) {
			}
		}
	}
}
