/*
 * Shows a business user a list of suggested tasks that a POST service returns, filtered by a work
 * distance from 0 to 5000 km and by the stored category. The distance comes from an edit field
 * that plus and minus buttons can step; Search, pull-to-refresh and load-more each start a
 * background request. AsyncGetTasks replaces the shared static listTask with the first page, and
 * LoadMoreDataTask appends further pages or replaces the list on refresh. setAdapter then shows
 * the rows or an empty state, and may show a help overlay or a contest dialog. objGetTasks and
 * objLoadMoreDataTask are non-null while a request runs, which blocks a second request of the same
 * kind.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.raltafen.taskkers.adapter.Business_WorkListAdapter;
import com.raltafen.taskkers.adapter.LeftMenuAdapter;
import com.raltafen.taskkers.objects.TaskListDetailBusiness;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.GlobalApplicationClass;
import com.raltafen.taskkers.util.JSONParser;
import com.raltafen.taskkers.util.ObjectsFomJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business_DashboardActivity extends FragmentActivity {
	private Button btnSearch;
	/**
	 * Static and shared: AsyncGetTasks replaces it, LoadMoreDataTask adds to it or clears it, and
	 * clearData empties it. The list adapter is built over this same list object, so rows added in
	 * place show after notifyDataSetChanged().
	 */
	public static LinkedList<TaskListDetailBusiness> listTask = new LinkedList<TaskListDetailBusiness>();
	private Business_WorkListAdapter adapter;
	ProgressDialog pDialog;
	public static PullAndLoadListView listview;
	/**
	 * Set only by pull-to-refresh before LoadMoreDataTask starts. It makes that task ask from
	 * offset 0 and replace listTask instead of appending, and it is reset once the refresh is
	 * handled.
	 */
	boolean isPulltorefresh = false;
	/**
	 * Cleared when the contest dialog or the help overlay is shown and never set again here, so
	 * each activity instance shows the contest dialog at most once.
	 */
	boolean isShowContestDialog = true;

	private AppPreferences appPrefs = null;
	private LoadMoreDataTask objLoadMoreDataTask = null;
	private AsyncGetTasks objGetTasks = null;
	private MenuDrawer mMenuDrawer;
	private LeftMenuAdapter mAdapter;
	private ListView mList;
	private ImageView btnHome;
	/**
	 * Preference values as last read. onResume compares them with the stored ones to decide
	 * whether to reload the list.
	 */
	private String workKm = "", categoryIds = "", areaid = "";

	private TextView tvHeader, tv_selected_work_km;
	private EditText edt_work_km;
	private Button btn_work_km_plus, btn_work_km_minus;
	public static TextView tvTasksAvailable;
	public static ArrayList<String> listJobId = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, net.simonvt.menudrawer.Position.START, MenuDrawer.MENU_DRAG_WINDOW);
		// The layout is set through the drawer, which wraps it, so the findViewById calls in
		// setViews find its views.
		mMenuDrawer.setContentView(R.layout.business_dashboard_activity);

		try {
			GlobalApplicationClass.ctxBusinessDashboard = getContext();
			appPrefs = new AppPreferences(getContext());
			appPrefs.setUserType("0");
			// An empty stored distance becomes "0", so the field and the request start from a
			// number.
			if (appPrefs.getWorkKm().length() <= 0) {
				appPrefs.setWorkKm("0");
			}
			// Empties the static lists left by an earlier instance. The fields below are then
			// equal to the preferences, so the first onResume sees an empty list and calls
			// getTaskData.
			clearData();
			areaid = appPrefs.getAreaId();
			workKm = appPrefs.getWorkKm();
			categoryIds = appPrefs.getCategoryId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setViews();
	}

	/**
	 * set Views
	 */
	private void setViews() {
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText("Suggested Work");

		tvTasksAvailable = (TextView) findViewById(R.id.tvTasksAvailable);
		tvTasksAvailable.setTypeface(CommonFunctions.getRegular(getContext()));

		tv_selected_work_km = (TextView) findViewById(R.id.tvSlideNum);
		tv_selected_work_km.setTypeface(CommonFunctions.getRegular(getContext()));
		tv_selected_work_km.setText(workKm + " KM");
		TextView tvlblplus = (TextView) findViewById(R.id.btn_lbl1);
		tvlblplus.setTypeface(CommonFunctions.getRegular(getContext()));
		TextView tvlblminus = (TextView) findViewById(R.id.btn_lbl2);
		tvlblminus.setTypeface(CommonFunctions.getRegular(getContext()));

		edt_work_km = (EditText) findViewById(R.id.edt_b_signup_work_km);
		// Keeps the typed distance within 0 to 5000 and keeps the button states in step with it.
		// If "500" becomes "5001", the last digit is removed, giving "500". That setText fires
		// this watcher again, which handles "500". Text that does not parse throws and is caught
		// before workKm is set, so workKm keeps its old value.
		edt_work_km.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (edt_work_km.getText().toString().trim().length() > 0) {
						String no = edt_work_km.getText().toString().trim();
						int intNo = Integer.parseInt(no);
						if (intNo > 5000) {
							edt_work_km.setText(no.substring(0, no.length() - 1));
							edt_work_km.setSelection(edt_work_km.getText().length());
						} else {
							tv_selected_work_km.setText(edt_work_km.getText().toString().trim() + " KM");
						}

						// Plus is enabled below 5000 and disabled at exactly 5000. Minus is
						// enabled above 0 and disabled at exactly 0.
						if (Integer.parseInt(no) < 5000) {
							btn_work_km_plus.setEnabled(true);
							btn_work_km_plus.setBackgroundResource(R.drawable.button_red);
						}
						if (Integer.parseInt(no) == 5000) {
							btn_work_km_plus.setEnabled(false);
							btn_work_km_plus.setBackgroundResource(R.drawable.button_dark_gray);
						}
						if (Integer.parseInt(no) > 0) {
							btn_work_km_minus.setEnabled(true);
							btn_work_km_minus.setBackgroundResource(R.drawable.button_red);
						}
						if (Integer.parseInt(no) == 0) {
							btn_work_km_minus.setEnabled(false);
							btn_work_km_minus.setBackgroundResource(R.drawable.button_dark_gray);
						}
					} else {
						// An empty field shows " KM", and workKm becomes empty through the next
						// line.
						tv_selected_work_km.setText(edt_work_km.getText().toString().trim() + " KM");
					}
					workKm = edt_work_km.getText().toString().trim();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setTypeface(CommonFunctions.getBold(getContext()));
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
				boolean isOkToLoadData = false;
				if (edt_work_km.getText().toString().trim().length() > 0) {
					if (Integer.parseInt(edt_work_km.getText().toString().trim()) <= 5000) {
						edt_work_km.setError(null);
						isOkToLoadData = true;
					} else {
						edt_work_km.setError("Limit is upto 5000");
						edt_work_km.requestFocus();
					}
				} else {
					edt_work_km.setError("Set/Enter Work Kilometers");
					edt_work_km.requestFocus();
				}
				if (isOkToLoadData) {
					getTaskData();
				}
			}
		});

		listview = (PullAndLoadListView) findViewById(R.id.listViewTasks);
		listview.setDividerHeight(0);
		listview.setFadingEdgeLength(0);

		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// A pull is ignored while any LoadMoreDataTask is running, because the same field
				// tracks refreshes and load-more requests.
				if (objLoadMoreDataTask == null) {
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						isPulltorefresh = true;
						objLoadMoreDataTask = new LoadMoreDataTask();
						objLoadMoreDataTask.execute();
					} else {
						CommonFunctions.toastShort(getContext(), "No Internet Connection");
						// Without a connection, the refresh indicator is ended at once so the list
						// does not stay in the refreshing state.
						listview.onRefreshComplete();
					}
				}
			}
		});

		// Set a listener to be invoked when the list should be loaded more.
		listview.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// isPulltorefresh stays false here, so the task appends the next page to listTask.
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
		btnHome = (ImageView) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes this screen, then opens DashboardAfterLoginActivity with
				// FLAG_ACTIVITY_CLEAR_TOP.
				closeActivity();
				Intent intent = new Intent(getContext(), DashboardAfterLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		btn_work_km_plus = (Button) findViewById(R.id.btn_b_signup_work_km_plus);
		btn_work_km_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				increment(true);
			}
		});

		btn_work_km_plus.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// A long press starts the repeater in 100 km steps. Returning false leaves the
				// event unconsumed.
				autoIncrement = true;
				repeatUpdateHandler.post(new RepetitiveUpdater());
				return false;
			}
		});

		btn_work_km_plus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Releasing or cancelling the touch clears the flag, and RepetitiveUpdater stops
				// at its next run. Returning false keeps the normal click and long-click handling.
				if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement) {
					autoIncrement = false;
				}
				return false;
			}
		});

		btn_work_km_minus = (Button) findViewById(R.id.btn_b_signup_work_km_minus);
		btn_work_km_minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				decrement(true);
			}
		});

		btn_work_km_minus.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				autoDecrement = true;
				repeatUpdateHandler.post(new RepetitiveUpdater());
				return false;
			}
		});

		btn_work_km_minus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement) {
					autoDecrement = false;
				}
				return false;
			}
		});
		// Setting the text fires the watcher, which sets the plus and minus button states for the
		// stored distance, so it comes after both buttons are found.
		edt_work_km.setText(workKm);
	}

	/**
	 * Created while the activity is constructed on the main thread, so the repeater's runnables
	 * run on the UI thread and can change the views.
	 */
	private Handler repeatUpdateHandler = new Handler();
	private boolean autoIncrement = false;
	private boolean autoDecrement = false;

	/**
	 * While a flag is set, each run applies one 100 km step and posts a new instance after 50 ms.
	 * Holding plus from 4900 gives 5000, then 5100, which is clamped to 5000 and clears
	 * autoIncrement, so the next run stops.
	 */
	class RepetitiveUpdater implements Runnable {
		@Override
		public void run() {
			if (autoIncrement) {
				increment(false);
				repeatUpdateHandler.postDelayed(new RepetitiveUpdater(), 50);
			} else if (autoDecrement) {
				decrement(false);
				repeatUpdateHandler.postDelayed(new RepetitiveUpdater(), 50);
			}
		}
	}

	/**
	 * increment work kilometers
	 */
	private void increment(boolean singleStep) {
		// An empty field counts as 0. A tap adds 1, and a repeater step adds 100.
		try {
			int desired = 0;
			if (edt_work_km.getText().toString().trim().length() > 0) {
				desired = Integer.parseInt(edt_work_km.getText().toString().trim());
			}
			if (singleStep) {
				desired = desired + 1;
			} else {
				desired = desired + 100;
			}

			// Values over 5000 are clamped, and the repeat is stopped. The minus button state is
			// set by the text watcher, which the setText call fires.
			if (desired > 5000) {
				autoIncrement = false;
				btn_work_km_plus.setEnabled(false);
				workKm = "5000";
				btn_work_km_plus.setBackgroundResource(R.drawable.button_dark_gray);
				edt_work_km.setText("5000");
			} else {
				btn_work_km_plus.setEnabled(true);
				btn_work_km_plus.setBackgroundResource(R.drawable.button_red);
				edt_work_km.setText(String.valueOf(desired));
				edt_work_km.setSelection(edt_work_km.getText().length());
				tv_selected_work_km.setText(String.valueOf(desired) + " KM");
				workKm = String.valueOf(desired);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * decrement work kilometers
	 */
	private void decrement(boolean singleStep) {
		// Mirrors increment. Results at or below 0 become "0", which disables minus and stops the
		// repeat. From 150, a repeater step gives 50, and the next gives -50, which becomes "0".
		try {
			int desired = 0;
			if (edt_work_km.getText().toString().trim().length() > 0) {
				desired = Integer.parseInt(edt_work_km.getText().toString().trim());
			}
			if (singleStep) {
				desired = desired - 1;
			} else {
				desired = desired - 100;
			}

			if (desired <= 0) {
				// workKm is not assigned in this branch; the text watcher sets it to "0" when this
				// text changes.
				edt_work_km.setText("0");
				btn_work_km_minus.setEnabled(false);
				btn_work_km_minus.setBackgroundResource(R.drawable.button_dark_gray);
				autoDecrement = false;
			} else {
				btn_work_km_minus.setEnabled(true);
				btn_work_km_minus.setBackgroundResource(R.drawable.button_red);
				workKm = String.valueOf(desired);
				edt_work_km.setText(String.valueOf(desired));
				tv_selected_work_km.setText(String.valueOf(desired) + " KM");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get Task Data
	 */
	protected void getTaskData() {
		try {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				// A call made while an AsyncGetTasks is still running is ignored. A running
				// LoadMoreDataTask is not checked.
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

	/**
	 * Loads the first page of tasks behind a modal progress dialog. result is set to 7 when the
	 * server answers with code "7", and onPostExecute then shows that message in
	 * showAlertForBlockedUser instead of the list.
	 */
	class AsyncGetTasks extends AsyncTask<String, String, String> {
		ProgressDialog pDialog = null;
		int result = 0;

		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LinearLayout view = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			try {
				ImageView progressImage = (ImageView) view.findViewById(R.id.image);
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
			// The custom layout is set after show(), so the dialog displays only the animated
			// image.
			pDialog.setContentView(view);
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				String strURI = getString(R.string.connection) + getString(R.string.service_browse_work_suggestions_alltask_list);
				HashMap<String, String> params = new HashMap<String, String>();
				// The shared list is replaced by an empty one before the request, leaving the list
				// the shown adapter reads alone. If the response has no rows, it stays empty and
				// setAdapter() shows the empty state.
				listTask = new LinkedList<TaskListDetailBusiness>();
				params.put("user_id", appPrefs.getUserId());
				params.put("email_id", appPrefs.getEmailId());
				// A start_limit of "0" asks for the first page. listJobId is cleared because the
				// list is rebuilt from scratch.
				params.put("start_limit", "0");
				params.put("work_km", workKm);
				params.put("type", "0");
				params.put("category_id", appPrefs.getCategoryId());
				listJobId.clear();
				JSONParser jParser = new JSONParser();
				JSONObject jsonObject = jParser.performPostServiceCall(strURI, params, getActivity());
				if (jsonObject != null) {
					try {
						// Code "1" stores remaining_service, and a non-empty parsed page replaces
						// listTask. Code "0" returns the server message with listTask empty, so
						// onPostExecute still calls setAdapter and the empty state shows. Any
						// other code, no response or bad JSON returns null.
						if (jsonObject.getString("response_code").equals("1")) {
							appPrefs.setRemainingFreeBids(jsonObject.getString("remaining_service"));
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							if (jsonArray != null) {
								LinkedList<TaskListDetailBusiness> temp = ObjectsFomJson.convertTaskListBusinessJson(jsonArray, 1);
								if (temp != null && temp.size() > 0) {
									listTask = temp;
								}
							}
							return "true";
						} else if (jsonObject.getString("response_code").equals("0")) {
							appPrefs.setRemainingFreeBids(jsonObject.getString("remaining_service"));
							return jsonObject.getString("message");
						} else if (jsonObject.getString("response_code").equals("7")) {
							result = 7;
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

		protected void onPostExecute(String response) {
			// When Constant_Strings.HANDLE_ONPOST is false, handling the result is skipped once
			// and the flag is set back to true.
			if (Constant_Strings.HANDLE_ONPOST) {
				if (response != null) {
					if (result == 7) {
						CommonFunctions.showAlertForBlockedUser(getContext(), response);
					} else {
						setAdapter();
					}
				} else {
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
			} else {
				Constant_Strings.HANDLE_ONPOST = true;
			}
			// Always cleared, so a later Search or onResume can start a new request.
			objGetTasks = null;

			if (pDialog != null) {
				pDialog.dismiss();
			}
			anim.stop();
		}
	}

	/***
	 * set Adapter of List
	 */
	public void setAdapter() {
		// A non-empty list is shown. On the first ever non-empty load, the help overlay is shown
		// instead of the contest dialog; showOverLay clears isShowContestDialog, so the contest
		// dialog is not shown in this instance. An empty list shows the empty label and may show
		// the contest dialog.
		if (listTask != null && listTask.size() > 0) {
			setListAdapter(listTask);
			if (!appPrefs.getIsHelpShownBusinessDashboard()) {
				showOverLay();
				appPrefs.setIsHelpShownBusinessDashboard(true);
			} else {
				if (isShowContestDialog) {
					showConfirmContestDialog();
				}
			}
		} else {
			setEmptyAdapter();
			if (isShowContestDialog) {
				showConfirmContestDialog();
			}
		}
	}

	/**
	 * show contest dialog if it is enabled and a contest is live
	 */
	private void showConfirmContestDialog() {
		// Both stored flags must be true. isShowContestDialog is cleared before showing, so later
		// setAdapter calls do not show it again.
		if (appPrefs.getISShowContestDialog()) {
			if (appPrefs.getISContestLive()) {
				isShowContestDialog = false;
				showContestDialog();
			}
		}
	}

	/**
	 * Display Contest Custom dialog
	 */
	protected void showContestDialog() {
		final Dialog dialog = new Dialog(getContext());
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_contest);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		// A full-width dialog with a transparent window background, so only the popup layout's own
		// background shows.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView header, contestWinMsg, contestWinAmt, label, btnViewMore;
		Button btnOk;
		final CheckBox chkNotShow;
		LinearLayout mainLayOut;

		header = (TextView) window.findViewById(R.id.txtHeader);
		header.setTypeface(CommonFunctions.getBold(getContext()));

		contestWinMsg = (TextView) window.findViewById(R.id.lblWin);
		contestWinMsg.setTypeface(CommonFunctions.getRegular(getContext()));

		contestWinAmt = (TextView) window.findViewById(R.id.lblReward);
		contestWinAmt.setTypeface(CommonFunctions.getImpactFont(getContext()));
		contestWinAmt.setText(appPrefs.getContestReward());

		label = (TextView) window.findViewById(R.id.lblDetailText);
		label.setTypeface(CommonFunctions.getBold(getContext()));

		chkNotShow = (CheckBox) window.findViewById(R.id.chkNotShow);

		mainLayOut = (LinearLayout) window.findViewById(R.id.layoutDoNotShowAgain);
		// Tapping anywhere on the row toggles the checkbox.
		mainLayOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chkNotShow.setChecked(!chkNotShow.isChecked());
			}
		});

		label = (TextView) window.findViewById(R.id.labelNotShow);
		label.setTypeface(CommonFunctions.getRegular(getContext()));

		btnViewMore = (Button) window.findViewById(R.id.btnViewMore);
		btnViewMore.setTypeface(CommonFunctions.getBold(getContext()));
		btnViewMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getContext(), Contest_ShareEarnActivity.class);
				startActivity(intent);
			}
		});

		btnOk = (Button) window.findViewById(R.id.btnOk);
		btnOk.setTypeface(CommonFunctions.getBold(getContext()));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox is stored inverted: checked means the dialog is not shown again.
				// Closing with View more or with Back leaves the stored flag unchanged.
				if (chkNotShow.isChecked()) {
					appPrefs.setISShowContestDialog(false);
				} else {
					appPrefs.setISShowContestDialog(true);
				}
				dialog.dismiss();
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Show Help over lay
	 */
	private void showOverLay() {
		// Prevents the contest dialog from opening on top of the overlay in this instance.
		isShowContestDialog = false;
		CommonFunctions.showHelpOverLay(true, getContext(), R.layout.help_business_dashboard_activity);
	}

	/**
	 * set Empty Adapter
	 */
	public void setEmptyAdapter() {
		tvTasksAvailable.setVisibility(View.VISIBLE);
		// The adapter is given a new empty list, not listTask.
		adapter = new Business_WorkListAdapter(getContext(), new LinkedList<TaskListDetailBusiness>(), false, false);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * set Work list Adapter
	 */
	private void setListAdapter(LinkedList<TaskListDetailBusiness> list) {
		tvTasksAvailable.setVisibility(View.GONE);
		// The adapter reads the passed list itself. Because setAdapter passes listTask,
		// LoadMoreDataTask can append to it and refresh the view with notifyDataSetChanged().
		adapter = new Business_WorkListAdapter(getContext(), list, false, false);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fetches a page for pull-to-refresh, at offset 0, or for load-more, at an offset taken from
	 * the list adapter's count. The page is parsed in the background and merged into listTask on
	 * the UI thread.
	 */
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
				String strURI = getString(R.string.connection) + getString(R.string.service_browse_work_suggestions_alltask_list);
				HashMap<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("user_id", appPrefs.getUserId());
				requestParams.put("email_id", appPrefs.getEmailId());
				requestParams.put("work_km", workKm);
				requestParams.put("type", "0");
				requestParams.put("category_id", appPrefs.getCategoryId());
				if (isPulltorefresh) {
					listJobId.clear();
					requestParams.put("start_limit", "0");
				} else {
					// The offset is taken from the adapter the list view currently returns.
					requestParams.put("start_limit", String.valueOf(listview.getAdapter().getCount() - 2));
				}
				JSONParser jParser = new JSONParser();
				JSONObject jsonObject = jParser.performPostServiceCall(strURI, requestParams, getActivity());
				if (jsonObject != null) {
					// Created only when a response arrives. A code other than "1" or "7" leaves it
					// empty rather than null.
					listReceived = new LinkedList<TaskListDetailBusiness>();
					try {
						if (jsonObject.getString("response_code").equals("1")) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							appPrefs.setRemainingFreeBids(jsonObject.getString("remaining_service"));
							if (jsonArray != null) {
								LinkedList<TaskListDetailBusiness> temp = ObjectsFomJson.convertTaskListBusinessJson(jsonArray, 1);
								if (temp != null && temp.size() > 0) {
									for (int i = 0; i < temp.size(); i++) {
										listReceived.add(temp.get(i));
									}
								}
							}
						} else if (jsonObject.getString("response_code").equals("7")) {
							// A code "7" message is returned so that onPostExecute shows it in the
							// blocked-user alert.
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

		protected void onPostExecute(String result) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if (result != null) {
						CommonFunctions.showAlertForBlockedUser(getContext(), result);
						// The alert can be closed with Back, so both indicators are ended and a
						// later load-more is not taken for a refresh.
						listview.onLoadMoreComplete();
						listview.onRefreshComplete();
						isPulltorefresh = false;
					} else {
						// With no response, listReceived is null, and a refresh keeps the old
						// rows. A refresh answered with code "0" clears listTask and adds nothing,
						// so setAdapter shows the empty state.
						if (listReceived != null) {
							if (isPulltorefresh) {
								listTask.clear();
							}
							listTask.addAll(listReceived);
						}
						if (!isPulltorefresh) {
							// Load-more ends its footer, moves to the last row and refreshes the
							// current adapter. A refresh instead rebuilds the adapter through
							// setAdapter.
							listview.onLoadMoreComplete();
							listview.setSelection(adapter.getCount() - 1);
							adapter.notifyDataSetChanged();
						} else {
							setAdapter();
							listview.onRefreshComplete();
							isPulltorefresh = false;
						}
					}
				} else {
					// As in AsyncGetTasks, the result is skipped once, and the flag is re-armed.
					Constant_Strings.HANDLE_ONPOST = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared in every outcome, so the next pull or load-more can start.
			objLoadMoreDataTask = null;

		}

		@Override
		protected void onCancelled() {
			try {
				// Errors are ignored because onPause sets the static listview to null when the
				// activity finishes.
				listview.onLoadMoreComplete();
				listview.onRefreshComplete();
			} catch (Exception e) {
			}
		}
	}

	public void click(View v) {
		try {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edt_work_km.getWindowToken(), 0);
			mMenuDrawer.toggleMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set Left Menu Adapter
	 */
	public void setLeftMenuAdapter() {
		try {
			// A new menu list is built on each onResume. The drawer is invalidated on every scroll
			// so it redraws while the menu moves.
			mList = new ListView(this);
			mAdapter = new LeftMenuAdapter(this, mMenuDrawer, "Business");
			mList.setAdapter(mAdapter);
			mList.setDividerHeight(0);
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					mMenuDrawer.invalidate();
				}
			});
			mMenuDrawer.setMenuView(mList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open or opening drawer and then finishes the activity. Returning true
		// skips the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final int drawerState = mMenuDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
				mMenuDrawer.closeMenu();
			}
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		try {
			// Sets the user type to "0" again, as onCreate does.
			appPrefs.setUserType("0");
			setLeftMenuAdapter();
			if(listview != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(listview.getWindowToken(), 0);
			}
			super.onResume();
			// The list is reloaded only if the stored preferences differ from the values last read,
			// or if the list is empty.
			if (workKm.equals(appPrefs.getWorkKm()) && categoryIds.equals(appPrefs.getCategoryId()) && areaid.equals(appPrefs.getAreaId())) {
				if (listTask.size() <= 0) {
					getTaskData();
				} else {
					setAdapter();
				}
			} else {
				workKm = appPrefs.getWorkKm();
				categoryIds = appPrefs.getCategoryId();
				areaid = appPrefs.getAreaId();
				tv_selected_work_km.setText(workKm + " KM");
				edt_work_km.setText(workKm);
				getTaskData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the shared static lists in place. Lists that hold the same objects see the change.
	 */
	private void clearData() {
		try {
			listTask.clear();
			listJobId.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only when the activity is finishing are the static view references dropped and the
		// shared lists emptied, so no later code reaches this activity's views through them.
		if (isFinishing()) {
			listview = null;
			tvTasksAvailable = null;
			clearData();
		}
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Return this activity, for use inside the inner listener and task classes where this means
	 * the inner object.
	 */
	private Activity getActivity() {
		return this;
	}

	private Context getContext() {
		return this;
	}
}
