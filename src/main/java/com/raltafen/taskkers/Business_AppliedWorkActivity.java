/*
 * Shows a business user's applied work in three tabs: current, won and confirm-job. Each tab is
 * backed by a static linked list that is cleared in onCreate and when the activity finishes.
 * Selecting a tab sets SelectedTab to "0", "1" or "2" and calls checkLoadData. That method binds
 * the cached list, or starts AsyncGetTasks to fetch the first page when the list is empty and a
 * connection exists. Pull-to-refresh and load-more both run LoadMoreDataTask, which reads a page
 * in the background and merges it into the selected tab's list on the UI thread. Every response
 * also carries the three tab counts shown in the count views, and a null task field is what allows
 * a new task of that kind to start.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.raltafen.taskkers.adapter.Business_CurrentWonWorkListAdapter;
import com.raltafen.taskkers.objects.AppliedTaskListDetailBusiness;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;
import com.raltafen.taskkers.util.ObjectsFomJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business_AppliedWorkActivity extends Activity {
	/**
	 * Shared static list of job ids. In this class it is only cleared: on a first-page fetch, on a
	 * refresh of tabs "1" and "2", and in clearData.
	 */
	public static ArrayList<String> listJobId = new ArrayList<String>();

	/**
	 * Per-tab caches keyed by SelectedTab: "0" is current, "1" is won and "2" is confirm job. They
	 * are static, so they outlive one instance of the activity. An empty list is what makes
	 * checkLoadData and onResume request data.
	 */
	public static LinkedList<AppliedTaskListDetailBusiness> listCurrentTask = new LinkedList<AppliedTaskListDetailBusiness>();
	public static LinkedList<AppliedTaskListDetailBusiness> listWonTask = new LinkedList<AppliedTaskListDetailBusiness>();
	public static LinkedList<AppliedTaskListDetailBusiness> listConfirmJobTasks = new LinkedList<AppliedTaskListDetailBusiness>();

	private RelativeLayout layoutCurrentJob, layoutWonJob, layoutConfirmJob;

	ProgressDialog pDialog;
	private ImageView btnBack;
	/**
	 * Static count views that clearData sets to null. onCreate calls clearData before setViews
	 * looks them up again, so the new views are not wiped.
	 */
	public static TextView tvTasksAvailable, tvCurrentCount, tvWonCount,
			tvConfirmJobCount;

	/**
	 * Holds the selected tab as "0", "1" or "2". It picks the cached list and also becomes the
	 * "type" parameter for tabs "0" and "1".
	 */
	public static String SelectedTab = "0";
	private AppPreferences appPrefs = null;
	/**
	 * Each task field is null while idle and set while its task runs. The listeners and
	 * checkLoadData test these fields, so only one task of each kind runs at a time.
	 */
	private LoadMoreDataTask objLoadMoreDataTask = null;
	private AsyncGetTasks objGetTasks = null;
	private Business_CurrentWonWorkListAdapter adapter;

	private PullAndLoadListView listview;
	/**
	 * True from the start of a pull-to-refresh until its onPostExecute. It makes LoadMoreDataTask
	 * request from offset "0" and replace the tab's list rather than append to it.
	 */
	private boolean isPulltorefresh = false;
	private TextView tvHeader, tvCurrentJob, tvWonJob, tvConfirmJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_applied_task_activity);
		try {
			appPrefs = new AppPreferences(getContext());
			// clearData must run before setViews, because it nulls the static count views; run
			// afterwards, it would erase the views just found.
			clearData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setViews();
	}

	private void setViews() {
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText("Applied Work");

		tvTasksAvailable = (TextView) findViewById(R.id.tvTasksAvailable);
		tvTasksAvailable.setTypeface(CommonFunctions.getRegular(getContext()));

		tvConfirmJobCount = (TextView) findViewById(R.id.tvConfirmJobCount);
		tvConfirmJobCount.setTypeface(CommonFunctions.getRegular(getContext()));
		tvConfirmJob = (TextView) findViewById(R.id.tvConfirmJob);
		tvConfirmJob.setTypeface(CommonFunctions.getBold(getContext()));
		tvConfirmJob.setTextColor(getResources().getColor(
				R.color.tab_inactive));

		tvCurrentCount = (TextView) findViewById(R.id.tvCurrentCount);
		tvCurrentCount.setTypeface(CommonFunctions.getRegular(getContext()));
		tvCurrentJob = (TextView) findViewById(R.id.tvCurrentJob);
		tvCurrentJob.setTypeface(CommonFunctions.getBold(getContext()));
		tvCurrentJob.setTextColor(getResources().getColor(R.color.white));

		tvWonCount = (TextView) findViewById(R.id.tvWonCount);
		tvWonCount.setTypeface(CommonFunctions.getRegular(getContext()));
		tvWonJob = (TextView) findViewById(R.id.tvWonJob);
		tvWonJob.setTypeface(CommonFunctions.getBold(getContext()));
		tvWonJob.setTextColor(getResources().getColor(R.color.tab_inactive));

		listview = (PullAndLoadListView) findViewById(R.id.listViewTasks);
		listview.setDividerHeight(0);
		listview.setFadingEdgeLength(0);

		// Ignored while a LoadMoreDataTask is running. When offline, the header indicator is ended
		// at once, so it does not keep spinning with no task to end it.
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (objLoadMoreDataTask == null) {
					if (CommonFunctions
							.isConnectedToInternet(getContext())) {
						// Set before execute so that doInBackground, on its worker thread, already
						// reads the refresh mode.
						isPulltorefresh = true;
						disableButtons();
						objLoadMoreDataTask = new LoadMoreDataTask();
						objLoadMoreDataTask.execute();
					} else {
						CommonFunctions.toastShort(
								getContext(), "No Internet Connection");
						listview.onRefreshComplete();
					}
				}
			}
		});

		listview.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Load-more leaves isPulltorefresh false, so the task appends the next page to the
				// selected tab's list.
				if (objLoadMoreDataTask == null) {
					if (CommonFunctions
							.isConnectedToInternet(Business_AppliedWorkActivity.this)) {
						disableButtons();
						objLoadMoreDataTask = new LoadMoreDataTask();
						objLoadMoreDataTask.execute();
					} else {
						CommonFunctions.toastShort(
								getContext(), "No Internet Connection");
					}
				}
			}
		});

		layoutCurrentJob = (RelativeLayout) findViewById(R.id.layoutCurrentJob);
		layoutCurrentJob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentButtonSelected();
			}
		});

		layoutWonJob = (RelativeLayout) findViewById(R.id.layoutWonJob);
		layoutWonJob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setWonButtonSelected();
			}
		});

		layoutConfirmJob = (RelativeLayout) findViewById(R.id.layoutConfirmJob);
		layoutConfirmJob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setConfirmJobButtonSelected();
			}
		});

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

	}

	/**
	 * Each of the three tab handlers gives its own tab the active background and white text, sets
	 * SelectedTab, then calls checkLoadData to show or fetch that tab's list.
	 */
	protected void setConfirmJobButtonSelected() {
		layoutWonJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutCurrentJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutConfirmJob.setBackgroundResource(R.drawable.slide_active);
		tvWonJob.setTextColor(getResources().getColor(R.color.tab_inactive));
		tvCurrentJob
				.setTextColor(getResources().getColor(R.color.tab_inactive));
		tvConfirmJob.setTextColor(getResources().getColor(R.color.white));

		SelectedTab = "2";
		checkLoadData();
	}

	protected void setWonButtonSelected() {
		layoutCurrentJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutConfirmJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutWonJob.setBackgroundResource(R.drawable.slide_active);
		tvWonJob.setTextColor(getResources().getColor(R.color.white));
		tvCurrentJob
				.setTextColor(getResources().getColor(R.color.tab_inactive));
		tvConfirmJob.setTextColor(getResources().getColor(R.color.tab_inactive));
		SelectedTab = "1";
		checkLoadData();
	}

	protected void setCurrentButtonSelected() {
		layoutWonJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutConfirmJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutCurrentJob.setBackgroundResource(R.drawable.slide_active);
		tvWonJob.setTextColor(getResources().getColor(R.color.tab_inactive));
		tvCurrentJob.setTextColor(getResources().getColor(R.color.white));
		tvConfirmJob.setTextColor(getResources().getColor(R.color.tab_inactive));
		SelectedTab = "0";
		checkLoadData();

	}

	/**
	 * Fetches only when the selected tab's cache is empty; otherwise the cached list is rebound.
	 * For example, choosing tab "1" with five won tasks cached calls setAdapter and sends no
	 * request. If a fetch is already running, nothing is bound here; the running task's
	 * onPostExecute calls setAdapter for whatever tab is selected by then.
	 */
	private void checkLoadData() {
		try {
			if ((SelectedTab.equals("0") && listCurrentTask.size() <= 0)
					|| (SelectedTab.equals("1") && listWonTask.size() <= 0)
					|| (SelectedTab.equals("2") && listConfirmJobTasks.size() <= 0)) {
				if (CommonFunctions
						.isConnectedToInternet(getContext()))
				{
					if(objGetTasks==null)
					{
						objGetTasks = new AsyncGetTasks();
						objGetTasks.execute();
					}
					
				}
				else
				{
					setAdapter();
					CommonFunctions.toastShort(
							getContext(), "No Internet Connection");
				}
				
			} else {
				setAdapter();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new adapter over the selected tab's static list, or an empty adapter when that list
	 * is null or empty. For tab "2", the help overlay appears the first time a non-empty list is
	 * shown. The preference flag keeps it from appearing again.
	 */
	public void setAdapter()
	{
		try {
			if (SelectedTab.equals("0")) {
				if (listCurrentTask != null && listCurrentTask.size() > 0) {
					setListAdapter(listCurrentTask);
				} else {
					setEmptyAdapter();
				}
			} else if (SelectedTab.equals("1")) {
				if (listWonTask != null
						&& listWonTask.size() > 0) {
					setListAdapter(listWonTask);
				} else {
					setEmptyAdapter();
				}
			} else if (SelectedTab.equals("2")) {
				if (listConfirmJobTasks != null
						&& listConfirmJobTasks.size() > 0) {
					setListAdapter(listConfirmJobTasks);
					if (!appPrefs.getIsHelpShownConfirmJob()) {
						showOverLay();
						appPrefs.setIsHelpShownConfirmJob(true);
					}
				} else {
					setEmptyAdapter();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showOverLay() {
		CommonFunctions.showHelpOverLay(false, getContext(),
				R.layout.help_business_applied_task_activity);
	}

	/**
	 * Makes tvTasksAvailable visible and binds a fresh empty list. The adapter field is replaced,
	 * so later notifyDataSetChanged calls reach this empty adapter.
	 */
	public void setEmptyAdapter() {
		tvTasksAvailable.setVisibility(View.VISIBLE);
		adapter = new Business_CurrentWonWorkListAdapter(getContext(),
				new LinkedList<AppliedTaskListDetailBusiness>());
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Hides tvTasksAvailable and hands the static list itself to a new adapter. LoadMoreDataTask
	 * later reads this adapter field for getCount and notifyDataSetChanged.
	 */
	private void setListAdapter(LinkedList<AppliedTaskListDetailBusiness> temp) {
		tvTasksAvailable.setVisibility(View.GONE);
		adapter = new Business_CurrentWonWorkListAdapter(getContext(),
				temp);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Locks tab switching while a page is loading, so SelectedTab cannot change between the
	 * request and the merge.
	 */
	private void disableButtons() {
		layoutWonJob.setEnabled(false);
		layoutConfirmJob.setEnabled(false);
		layoutCurrentJob.setEnabled(false);
	}

	private void enableButtons() {
		layoutWonJob.setEnabled(true);
		layoutConfirmJob.setEnabled(true);
		layoutCurrentJob.setEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through closeActivity to finish. Because isFinishing is then true, onPause
		// clears the static lists.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Hides any soft keyboard left open by the previous screen, using the list view's window
		// token.
		if (listview != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(listview.getWindowToken(), 0);
		}
		super.onResume();
		try {
			// This is the same empty-cache test as in checkLoadData. Offline, however, it only
			// shows a toast without binding, and with cached data it only refreshes the current
			// adapter. On first launch the lists were just cleared, so this is where the initial
			// fetch starts.
			if ((SelectedTab.equals("0") && listCurrentTask.size() <= 0)
					|| (SelectedTab.equals("1") && listWonTask.size() <= 0)
					|| (SelectedTab.equals("2") && listConfirmJobTasks.size() <= 0)) {
				if (CommonFunctions
						.isConnectedToInternet(getContext()))
				{
					if(objGetTasks==null)
					{
						objGetTasks = new AsyncGetTasks();
						objGetTasks.execute();
					}
					
				}
				else
				{
					CommonFunctions.toastShort(
							getContext(), "No Internet Connection");
				}
				
			} else {
				// adapter is still null if no list has been bound yet; the inner catch absorbs
				// that case.
				try
				{
					adapter.notifyDataSetChanged();
				}
				catch(Exception w)
				{
					
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Fetches the first page for the selected tab behind a non-cancelable progress dialog that
	 * shows a looping frame animation, then binds the result and updates the tab counts.
	 */
	class AsyncGetTasks extends AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		ProgressDialog pDialog = null;
		/**
		 * Set to 7 when response_code is "7". onPostExecute reads it as this.result, separate from
		 * its own result parameter.
		 */
		int result = 0;
		/**
		 * The counts start as "". onPostExecute turns "" into "0", so a failed request shows
		 * zeros.
		 */
		String count_current_job = "", count_won_job = "",
				count_confirm_job = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(Business_AppliedWorkActivity.this.getContext());
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.custom_progress, null);
			try {
				ImageView imageView = ((ImageView) layout
						.findViewById(R.id.image));
				imageView.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) imageView.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			// setContentView comes after show because ProgressDialog installs its own layout when
			// it is first shown, which would replace the custom one.
			pDialog.show();
			pDialog.setContentView(layout);
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = "";
				HashMap<String, String> map = new HashMap<String, String>();
				// Tabs "0" and "1" share one endpoint and are told apart by "type". Tab "2" uses
				// the confirm-list endpoint and sends no type.
				if (SelectedTab.equals("0") || SelectedTab.equals("1")) {
					url = getString(R.string.connection)
							+ getString(R.string.service_browse_work_current_won_list);

					map.put("type", SelectedTab);

				} else {
					url = getString(R.string.connection)
							+ getString(R.string.service_browse_work_confirm_list);
				}

				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());
				// Only the current tab sends last_id. start_limit "0" asks for the first page on
				// every tab.
				if (SelectedTab.equals("0")) {
					map.put("last_id", "0");
				}
				map.put("start_limit", "0");

				listJobId.clear();

				JSONObject jsonobj = new JSONParser().performPostServiceCall(
						url, map, getActivity());
				if (jsonobj != null) {
					try {

						// For code "7", the message is returned and the counts are left at "".
						if (jsonobj.getString("response_code").equals("7")) {
							result = 7;
							return jsonobj.getString("message");
						} else {

							// The counts are read before the code is checked. A missing key throws
							// JSONException, which is caught, so the task returns null.
							count_confirm_job = jsonobj
									.getString("count_confirm_job");

							count_current_job = jsonobj
									.getString("count_current_job");

							count_won_job = jsonobj.getString("count_won_job");

							if (jsonobj.getString("response_code").equals("1")) {
								JSONArray json = jsonobj.getJSONArray("data");
								if (json != null) {
									LinkedList<AppliedTaskListDetailBusiness> temp;
									if (SelectedTab.equals("0")
											|| SelectedTab.equals("1")) {

										temp = ObjectsFomJson
												.convertCurrentWonTaskListJson(json);
									} else {
										temp = ObjectsFomJson
												.convertConfirmJobTaskListJson(json);
									}
									// An empty or null page leaves the cached list as it was. A
									// non-empty page replaces the list reference, and
									// onPostExecute's setAdapter then binds the new object.
									if (temp != null && temp.size() > 0) {
										if (SelectedTab.equals("0")) {
											listCurrentTask = temp;
										} else if (SelectedTab.equals("1")) {
											listWonTask = temp;
										} else {
											listConfirmJobTasks = temp;
										}
									}
								}
								// Any code "1" response returns "true", even when it holds no
								// rows. Code "0" returns the server message, and any other code
								// falls through to null.
								return "true";
							} else if (jsonobj.getString("response_code")
									.equals("0")) {

								return jsonobj.getString("message");

							}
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
				// When HANDLE_ONPOST is false, this one result is skipped and the flag is reset to
				// true. The dialog is still dismissed and the task field cleared.
				if (Constant_Strings.HANDLE_ONPOST) {
					// A non-null result with code 7 goes to showAlertForBlockedUser. Any other
					// non-null result ("true" or a code "0" message) just rebinds. Null rebinds
					// and shows a long toast.
					if (result != null && this.result == 7) {
						CommonFunctions.showAlertForBlockedUser(
								getContext(), result);
					} else if (result != null) {
						setAdapter();
					} else {
						setAdapter();
						CommonFunctions
								.toastLong(
										getContext(),
										"Problem in connecting to Internet. Please Try Again Later...");
					}

					if (count_confirm_job.equals("")) {
						count_confirm_job = "0";
					}
					tvConfirmJobCount.setText(count_confirm_job);

					if (count_current_job.equals("")) {
						count_current_job = "0";
					}
					tvCurrentCount.setText(count_current_job);

					if (count_won_job.equals("")) {
						count_won_job = "0";
					}
					tvWonCount.setText(count_won_job);
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (pDialog != null) {
				pDialog.dismiss();
			}
			anim.stop();
			// Clearing the field lets checkLoadData and onResume start another fetch.
			objGetTasks = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing activity clears the caches, so pausing for another screen keeps the
		// loaded lists.
		if (isFinishing()) {
			clearData();
		}
	}

	/**
	 * Empties the lists in place, resets the tab to "0" and nulls the static count views. It runs
	 * both from onCreate and when the activity finishes.
	 */
	private void clearData() {
		try {

			listCurrentTask.clear();
			listWonTask.clear();
			listConfirmJobTasks.clear();
			listJobId.clear();

			SelectedTab = "0";

			tvTasksAvailable = null;
			tvConfirmJobCount = null;
			tvCurrentCount = null;
			tvWonCount = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Serves both pull-to-refresh and load-more; isPulltorefresh decides which. It changes the
	 * lists only in onPostExecute, on the UI thread.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, String> {

		String count_current_job = "", count_won_job = "",
				count_confirm_job = "";
		// The page read in the background; it goes into the selected tab's list, which the shown
		// adapter reads, on the UI thread in onPostExecute. Null while no response has arrived.
		LinkedList<AppliedTaskListDetailBusiness> listReceived = null;

		@Override
		protected String doInBackground(Void... params) {
			// A task cancelled before it starts returns null without making a request.
			if (isCancelled()) {
				return null;
			}

			try {
				String url = "";
				HashMap<String, String> map = new HashMap<String, String>();
				if (SelectedTab.equals("0") || SelectedTab.equals("1")) {
					url = getString(R.string.connection)
							+ getString(R.string.service_browse_work_current_won_list);

					map.put("type", SelectedTab);

					// Current-tab paging sends the q_id of the last cached item as last_id, or "0"
					// on refresh. If listCurrentTask is empty, get(-1) throws; the exception is
					// caught below, and listReceived stays null.
					if (SelectedTab.equals("0")) {
						if (isPulltorefresh) {
							map.put("last_id", "0");
						} else {
							map.put("last_id",
									listCurrentTask
											.get(listCurrentTask.size() - 1)
											.getQ_id());
						}
					}

				} else {
					url = getString(R.string.connection)
							+ getString(R.string.service_browse_work_confirm_list);
				}

				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());
				if (isPulltorefresh) {
					map.put("start_limit", "0");
				} else {

					// The offset is the list view adapter's count minus two. For example, a count
					// of 12 sends start_limit "10".
					map.put("start_limit",
							String.valueOf(listview.getAdapter().getCount() - 2));
				}

				JSONObject jsonobj = new JSONParser().performPostServiceCall(
						url, map, getActivity());
				if (jsonobj != null) {

					// listReceived is created only once a response exists. If it is still null in
					// onPostExecute, the lists are left untouched.
					listReceived = new LinkedList<AppliedTaskListDetailBusiness>();
					if (isPulltorefresh && SelectedTab.equals("1")) {
						listJobId.clear();
					} else if (isPulltorefresh && SelectedTab.equals("2")) {
						listJobId.clear();
					}
					try {

						// This is the only path that returns a non-null value. Every other
						// outcome, including parse errors, returns null, so onPostExecute treats a
						// non-null result as the code "7" message.
						if (jsonobj.getString("response_code").equals("7")) {
							return jsonobj.getString("message");
						} else {
							count_confirm_job = jsonobj
									.getString("count_confirm_job");

							count_current_job = jsonobj
									.getString("count_current_job");

							count_won_job = jsonobj.getString("count_won_job");

							if (jsonobj.getString("response_code").equals("1")) {
								JSONArray json = jsonobj.getJSONArray("data");
								if (json != null) {
									LinkedList<AppliedTaskListDetailBusiness> temp;
									if (SelectedTab.equals("0")
											|| SelectedTab.equals("1")) {

										temp = ObjectsFomJson
												.convertCurrentWonTaskListJson(json);
									} else {
										temp = ObjectsFomJson
												.convertConfirmJobTaskListJson(json);
									}
									if (temp != null && temp.size() > 0) {
										listReceived.addAll(temp);
									}
								}
								return null;
							} else {
								return null;

							}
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
					if (result != null) {

						CommonFunctions.showAlertForBlockedUser(
								getContext(), result);
						// The alert can be closed with Back, so both indicators are ended and a
						// later load-more is not taken for a refresh.
						listview.onLoadMoreComplete();
						listview.onRefreshComplete();
						isPulltorefresh = false;

					} else {
						// The tabs stay disabled while the task runs, so SelectedTab is still the
						// tab the page was read for.
						if (listReceived != null) {
							// On refresh, the tab's list is emptied in place and refilled with the
							// new page. On load-more, the page is appended to the same list object
							// that setListAdapter gave the adapter.
							if (isPulltorefresh && SelectedTab.equals("0")) {
								listCurrentTask.clear();
							} else if (isPulltorefresh && SelectedTab.equals("1")) {
								listWonTask.clear();
							} else if (isPulltorefresh && SelectedTab.equals("2")) {
								listConfirmJobTasks.clear();
							}
							if (SelectedTab.equals("0")) {
								listCurrentTask.addAll(listReceived);
							} else if (SelectedTab.equals("1")) {
								listWonTask.addAll(listReceived);
							} else {
								listConfirmJobTasks.addAll(listReceived);
							}
						}
						// Load-more ends the footer indicator and jumps to the last row. For
						// example, 20 rows select position 19.
						if (isPulltorefresh == false) {
							listview.onLoadMoreComplete();
							listview.setSelection(adapter.getCount() - 1);
							adapter.notifyDataSetChanged();
						} else {
							// Refresh rebinds through setAdapter, which also shows the empty state
							// if the new page held no rows.
							setAdapter();

							listview.onRefreshComplete();
							isPulltorefresh = false;
						}
					}
					// This runs after either result branch, but not when HANDLE_ONPOST was false;
					// in that case the tabs stay disabled.
					enableButtons();

					if (count_confirm_job.equals("")) {
						count_confirm_job = "0";
					}
					tvConfirmJobCount.setText(count_confirm_job);

					if (count_current_job.equals("")) {
						count_current_job = "0";
					}
					tvCurrentCount.setText(count_current_job);

					if (count_won_job.equals("")) {
						count_won_job = "0";
					}
					tvWonCount.setText(count_won_job);
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception w) {
				w.printStackTrace();
			}

			// Clearing the field lets the next pull or scroll start another LoadMoreDataTask.
			objLoadMoreDataTask = null;
		}

		@Override
		protected void onCancelled() {
			try {
				listview.onLoadMoreComplete();
				listview.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These helpers return the outer activity, so that the anonymous listeners and inner tasks can
	 * pass it as a Context or an Activity.
	 */
	private Context getContext() {
		return Business_AppliedWorkActivity.this;
	}

	private Activity getActivity() {
		return Business_AppliedWorkActivity.this;
	}
}
