/*
 * Shows a business user's list of work items in a pull-to-refresh, load-more list, fetched by POST
 * from a server and kept in the static listTask that the list adapter reads. AsyncGetTasks loads
 * the first page behind a progress dialog in three cases: when the list is empty on resume, after
 * a filter reset, and when the search screen returns OK. LoadMoreDataTask fetches either a fresh
 * first page (pull to refresh) or the next page, offset by the rows already shown. Both tasks send
 * the saved search filters when a user id is stored, and while a task's field is non-null a second
 * run of that same task is not started. Finishing the activity clears the shared list.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.raltafen.taskkers.adapter.Business_WorkListAdapter;
import com.raltafen.taskkers.objects.TaskListDetailBusiness;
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

public class Business_AllWorkActivity extends Activity {

	/**
	 * Static, so it outlives this instance; onCreate and onPause while finishing empty it so a new
	 * screen never starts with old rows.
	 */
	public static LinkedList<TaskListDetailBusiness> listTask = new LinkedList<TaskListDetailBusiness>();
	private TextView tvHeader, tvResetFilter;
	private ImageView btnBack, btnSearch;
	private PullAndLoadListView listview;
	private Business_WorkListAdapter adapter;
	private LoadMoreDataTask objLoadMoreDataTask = null;
	private AppPreferences appPrefs = null;
	private boolean isPulltorefresh = false;
	private View viewDevider;
	private AsyncGetTasks objGetTasks = null;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_alltask_activity);
		// Start from an empty list so the first onResume triggers a fresh load.
		listTask.clear();
		if (Business_DashboardActivity.listJobId != null)
			Business_DashboardActivity.listJobId.clear();
		appPrefs = new AppPreferences(getContext());
		setViews();
	}

	private Activity getActivity() {
		return this;
	}

	private Context getContext() {
		return Business_AllWorkActivity.this;
	}

	private void setViews() {
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText("All Work");
		viewDevider = findViewById(R.id.viewDevider);
		tvResetFilter = (TextView) findViewById(R.id.tvResetFilter);
		tvResetFilter.setTypeface(CommonFunctions.getRegular(getContext()));
		tvResetFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvResetFilter.setVisibility(View.GONE);
				viewDevider.setVisibility(View.GONE);
				appPrefs.setSearchFilter_CategoryId("");
				appPrefs.setSearchFilter_CategoryName("");
				appPrefs.setSearchFilter_CountryId("");
				appPrefs.setSearchFilter_CountryName("");
				appPrefs.setSearchFilter_WorkName("");
				appPrefs.setSearchFilter_WorkKm("0");
				getTaskData();
			}
		});
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		// Search is offered only when a user id is stored, matching the requests that send filters
		// only for a logged-in user.
		if (appPrefs.getUserId().length() > 0)
			btnSearch.setVisibility(View.VISIBLE);
		else
			btnSearch.setVisibility(View.INVISIBLE);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is the one onActivityResult checks before reloading.
				startActivityForResult(new Intent(getContext(), Business_AdvanceSearchAllWorkActivity.class), 1);
			}
		});
		listview = (PullAndLoadListView) findViewById(R.id.listViewTasks);
		listview.setDividerHeight(0);
		listview.setFadingEdgeLength(0);
		// The objLoadMoreDataTask null check lets only one refresh or load-more run at a time; a
		// refresh sets isPulltorefresh so the task asks for offset 0 and replaces the list instead
		// of appending.
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (objLoadMoreDataTask == null) {
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						isPulltorefresh = true;
						objLoadMoreDataTask = new LoadMoreDataTask();
						objLoadMoreDataTask.execute();
					} else {
						CommonFunctions.toastShort(getContext(), "No Internet Connection");
						// Without this the refresh header would keep spinning when no request is
						// sent.
						listview.onRefreshComplete();
					}
				}
			}
		});
		listview.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (objLoadMoreDataTask == null) {
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						objLoadMoreDataTask = new LoadMoreDataTask();
						objLoadMoreDataTask.execute();
					} else {
						CommonFunctions.toastShort(getContext(), "No Internet Connection");
					}
				}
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
	 * The objGetTasks null check stops a second first-page load while one is running; the field is
	 * cleared in AsyncGetTasks.onPostExecute.
	 */
	protected void getTaskData() {
		try {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if (objGetTasks == null) {
					objGetTasks = new AsyncGetTasks();
					objGetTasks.execute();
				}
			} else {
				CommonFunctions.toastShort(getContext(), "No Internet Connection");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAdapter() {
		// With rows, a real adapter is built and the help overlay is shown once, its flag being
		// stored in preferences; with no rows a single message row is shown instead.
		if (listTask != null && listTask.size() > 0) {
			setListAdapter(listTask);// Set Adapter
			if (appPrefs.getIsHelpShownBusinessDashboard() == false) {
				showOverLay();
				appPrefs.setIsHelpShownBusinessDashboard(true);
			}
		} else {
			setEmptyAdapter();
		}
	}

	private void showOverLay() {
		CommonFunctions.showHelpOverLay(false, getContext(), R.layout.help_business_dashboard_activity);
	}

	public void setEmptyAdapter() {
		// One text row saying no task is available; the click listener is removed and the selector
		// made transparent so that row cannot be selected like a task.
		listview.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.template_text, new String[] { getString(R.string.no_task_available) }));
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setOnItemClickListener(null);
		listview.setSelector(android.R.color.transparent);
	}

	private void setListAdapter(LinkedList<TaskListDetailBusiness> tasks) {
		// The adapter gets listTask itself, so adding to that list and calling
		// notifyDataSetChanged shows new rows without building a new adapter.
		adapter = new Business_WorkListAdapter(getContext(), tasks, false, true);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, String> {
		// The page read in the background; it goes into listTask, which the shown adapter reads, on
		// the UI thread in onPostExecute. Null while no response has arrived.
		LinkedList<TaskListDetailBusiness> listReceived = null;

		@Override
		protected String doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}
			try {
				String url = "";
				HashMap<String, String> map = new HashMap<String, String>();
				// A stored user id selects the suggestions endpoint and adds the saved filters;
				// otherwise the other endpoint is called with start_limit alone.
				if (appPrefs.getUserId().length() > 0) {
					url = getString(R.string.connection) + getString(R.string.service_browse_work_suggestions_alltask_list);
					map.put("user_id", appPrefs.getUserId());
					map.put("email_id", appPrefs.getEmailId());
					map.put("work_name", appPrefs.getSearchFilter_WorkName());
					// A distance of "0" means no distance filter, so work_km is left out of the
					// request.
					if (!appPrefs.getSearchFilter_WorkKm().equals("0"))
						map.put("work_km", appPrefs.getSearchFilter_WorkKm());
					map.put("type", "1");
					if (appPrefs.getSearchFilter_CountryId().length() > 0)
						map.put("country_id", appPrefs.getSearchFilter_CountryId());
					if (appPrefs.getSearchFilter_CategoryId().length() > 0)
						map.put("category_id", appPrefs.getSearchFilter_CategoryId());
				} else
					url = getString(R.string.connection) + getString(R.string.service_browse_work_alltask_list_without_login);
				if (isPulltorefresh)
					map.put("start_limit", "0");
				else
					map.put("start_limit", String.valueOf(listview.getAdapter().getCount() - 2));
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.performPostServiceCall(url, map, getActivity());
				if (json != null) {
					listReceived = new LinkedList<TaskListDetailBusiness>();
					// Only when the server answered, a refresh also empties the dashboard's
					// listJobId.
					if (isPulltorefresh) {
						if (Business_DashboardActivity.listJobId != null)
							Business_DashboardActivity.listJobId.clear();
					}
					try {
						// Code 1 stores remaining_service and copies the parsed rows into
						// listReceived. Code 7 returns the server message, which onPostExecute
						// shows as a blocked-user alert. Any other code leaves listReceived empty
						// and returns null.
						if (json.getString("response_code").equals("1")) {
							appPrefs.setRemainingFreeBids(json.getString("remaining_service"));
							JSONArray jsnArray = json.getJSONArray("data");
							if (jsnArray != null) {
								LinkedList<TaskListDetailBusiness> listTaskReceived = ObjectsFomJson
										.convertTaskListBusinessJson(jsnArray, 1);
								if (listTaskReceived != null && listTaskReceived.size() > 0)
									for (int index = 0; index < listTaskReceived.size(); index++)
										listReceived.add(listTaskReceived.get(index));
							}
						} else if (json.getString("response_code").equals("7")) {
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

		@Override
		protected void onCancelled() {
			try {
				// Both indicators are ended because this task serves both the refresh header and
				// the load-more footer.
				listview.onLoadMoreComplete();
				listview.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(final String success) {
			try {
				// When HANDLE_ONPOST is false this result is ignored and the flag set back to
				// true, so only the one result is skipped.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (success != null) {
						CommonFunctions.showAlertForBlockedUser(getContext(), success);
						// The alert can be closed with Back, so both indicators are ended and a
						// later load-more is not taken for a refresh.
						listview.onLoadMoreComplete();
						listview.onRefreshComplete();
						isPulltorefresh = false;
					} else {
						if (!isPulltorefresh) {
							// Load-more path: rows are appended, which is a no-op if no response
							// arrived, and the list scrolls to the last row.
							listview.onLoadMoreComplete();
							if (listReceived != null)
								listTask.addAll(listReceived);
							listview.setSelection(adapter.getCount() - 1);
							adapter.notifyDataSetChanged();
						} else {
							// A refresh with no response keeps the old rows; setAdapter then
							// rebuilds the adapter, which may show the empty message.
							if (listReceived != null) {
								listTask.clear();
								listTask.addAll(listReceived);
							}
							setAdapter();
							listview.onRefreshComplete();
							isPulltorefresh = false;
						}
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared on every path so the next pull or scroll can start a task.
			objLoadMoreDataTask = null;
		}
	}

	class AsyncGetTasks extends AsyncTask<String, String, String> {

		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
		int result = 0;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The animated layout is set after show() so it replaces the dialog's own content, and
			// setCancelable(false) keeps Back from closing it during the load.
			pDialog = new ProgressDialog(getContext());
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout mainView = (LinearLayout) mInflater.inflate(R.layout.custom_progress, null);
			try {
				ImageView imgFooter = (ImageView) mainView.findViewById(R.id.image);
				imgFooter.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) imgFooter.getBackground();
				anim.setOneShot(false);
				anim.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(mainView);
		}

		/**
		 * Getting data in background thread
		 * */
		@Override
		protected String doInBackground(String... params) {
			try {
				String url = "";
				HashMap<String, String> map = new HashMap<String, String>();
				if (appPrefs.getUserId().length() > 0) {
					url = getString(R.string.connection) + getString(R.string.service_browse_work_suggestions_alltask_list);
					map.put("user_id", appPrefs.getUserId());
					map.put("email_id", appPrefs.getEmailId());
					map.put("work_name", appPrefs.getSearchFilter_WorkName());
					if (!appPrefs.getSearchFilter_WorkKm().equals("0"))
						map.put("work_km", appPrefs.getSearchFilter_WorkKm());
					map.put("type", "1");
					if (appPrefs.getSearchFilter_CountryId().length() > 0)
						map.put("country_id", appPrefs.getSearchFilter_CountryId());
					if (appPrefs.getSearchFilter_CategoryId().length() > 0)
						map.put("category_id", appPrefs.getSearchFilter_CategoryId());
				} else
					url = getString(R.string.connection) + getString(R.string.service_browse_work_alltask_list_without_login);
				// This task always loads the first page.
				map.put("start_limit", "0");
				if (Business_DashboardActivity.listJobId != null)
					Business_DashboardActivity.listJobId.clear();

				JSONParser jParser = new JSONParser();

				JSONObject jsnOBJ = jParser.performPostServiceCall(url, map, getActivity());
				if (jsnOBJ != null) {
					try {

						// Checking for SUCCESS TAG
						if (jsnOBJ.getString("response_code").equals("1")) {
							appPrefs.setRemainingFreeBids(jsnOBJ.getString("remaining_service"));
							// suggestion found
							JSONArray jsnArray = jsnOBJ.getJSONArray("data");
							if (jsnArray != null) {
								LinkedList<TaskListDetailBusiness> listTaskReceived = ObjectsFomJson
										.convertTaskListBusinessJson(jsnArray, 1);
								if (listTaskReceived != null && listTaskReceived.size() > 0) {
									// listTask is replaced only when rows arrive; with empty data
									// the current list stays.
									listTask = listTaskReceived;
								}
							}
							return "true";
						}

						else if (jsnOBJ.getString("response_code").equals("0")) {
							appPrefs.setRemainingFreeBids(jsnOBJ.getString("remaining_service"));
							// no suggestion found
							return jsnOBJ.getString("message");
						} else if (jsnOBJ.getString("response_code").equals("7")) {
							// result marks the code 7 message so onPostExecute can tell it from
							// the code 0 message.
							result = 7;
							return jsnOBJ.getString("message");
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

		/**
		 * After completing background task Dismiss the progress dialog *
		 * **/
		@Override
		protected void onPostExecute(final String mainResult) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					// A code 7 message gives the blocked-user alert. Any other non-null result
					// (code 1 "true" or the code 0 message) builds the list from listTask, and
					// null, meaning no response, a parse error or another code, gives the
					// connection toast.
					if (mainResult != null && result == 7) {
						CommonFunctions.showAlertForBlockedUser(getContext(), mainResult);
					} else {
						if (mainResult != null)
							setAdapter();
						else {
							CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
						}
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared before the dialog closes so getTaskData can start a new load.
			objGetTasks = null;
			if (pDialog != null)
				pDialog.dismiss();
			anim.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly through closeActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a real exit clears the shared lists, so a pause to the search screen keeps the
		// loaded rows.
		if (this.isFinishing()) {
			listTask.clear();
			if (Business_DashboardActivity.listJobId != null)
				Business_DashboardActivity.listJobId.clear();
		}
	}

	private void closeActivity() {
		finish();
	}

	@Override
	protected void onResume() {
		// Show the reset option when any search filter is set, then load data
		try {
			if (appPrefs.getSearchFilter_WorkName().length() > 0 || appPrefs.getSearchFilter_CategoryId().length() > 0 || appPrefs.getSearchFilter_CountryId().length() > 0
					|| (appPrefs.getSearchFilter_WorkKm().length() > 0 && !appPrefs.getSearchFilter_WorkKm().equals("0"))) {
				tvResetFilter.setVisibility(View.VISIBLE);
				viewDevider.setVisibility(View.VISIBLE);
			} else {
				tvResetFilter.setVisibility(View.GONE);
				viewDevider.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty list, such as on first start or after a filter change, triggers a load;
		// otherwise existing rows are only redrawn.
		if (listTask.size() <= 0) {
			getTaskData();
		} else {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK return from the search screen (request 1) clears and reloads. onResume runs
		// right after this and also sees an empty list, but its getTaskData call does nothing
		// while objGetTasks is still set.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				tvResetFilter.setVisibility(View.VISIBLE);
				viewDevider.setVisibility(View.VISIBLE);
				listTask.clear();
				getTaskData();
			}
		}
	}
}
