/*
 * Shows a customer's posted work in three tabs (open, closed and discarded), each backed by a
 * static list chosen by SelectedTab ("0", "1" or "2"). AsyncGetTasks fetches the first page for
 * the selected tab and replaces that tab's list. LoadMoreDataTask either refetches from offset
 * zero on pull-to-refresh or appends the next page at the end of the list. Both tasks also update
 * the three tab counts, and setAdapter then binds the selected tab's list or a one-row
 * placeholder. A confirmed swipe runs AsyncDeleteResumeTask, which moves a job between open and
 * discarded on the server and then in the local list and counts. Each task's field is null while
 * idle, and a task of that kind starts only then.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.raltafen.taskkers.adapter.Customer_DashboardWorkListAdapter;
import com.raltafen.taskkers.adapter.LeftMenuAdapter;
import com.raltafen.taskkers.objects.TaskListDetail;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.GlobalApplicationClass;
import com.raltafen.taskkers.util.JSONParser;
import com.raltafen.taskkers.util.ListViewSwipeGesture;
import com.raltafen.taskkers.util.ObjectsFomJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer_DashboardActivity extends FragmentActivity {

	private TextView tvHeader ;
	private Button btnPostWork;
	private TextView tvOpen,tvClosedJob,tvDiscardedJob,tvClosedCount,tvWorkNotFound;
	private RelativeLayout layoutOpenJob,layoutClosedJob,layoutDiscardedJob;
	/**
	 * Static so the background tasks and isShowNewTaskButton can reach them; these views outlive
	 * the activity unless onPause nulls them when it finishes.
	 */
	public static LinearLayout layoutPostNewTask;
	public static PullAndLoadListView listview; 
	private AppPreferences appPrefs = null;
	public static ArrayList<String> listJobId = new ArrayList<String>();
	/**
	 * The three tab lists are static and survive across activity instances, which is why onCreate
	 * and onPause both call clearData.
	 */
	public static LinkedList<TaskListDetail> listOpenTask = new LinkedList<TaskListDetail>();
	public static LinkedList<TaskListDetail> listClosedTask = new LinkedList<TaskListDetail>();
	public static LinkedList<TaskListDetail> listDiscardedTasks = new LinkedList<TaskListDetail>();
	private ImageView btnHome;
	public static String SelectedTab = "0" ;//0 = open,  1= closed job, 2 = discarded job
	private LoadMoreDataTask objLoadMoreDataTask = null;
	private AsyncGetTasks objGetTasks = null;
	private Customer_DashboardWorkListAdapter adapter;
	public static TextView tvOpenCount, tvDiscardedJobCount;
	/**
	 * Checked and reset in onResume: when it is true on resume, the selected tab is fetched again.
	 */
	public static boolean isClosed = false;
	/**
	 * Picks the refresh branch in LoadMoreDataTask (offset zero, list replaced) over the load-more
	 * branch (next offset, rows appended); set just before a refresh task starts and reset after
	 * its result is bound.
	 */
	private boolean isPulltorefresh = false;
	/**
	 * Starts true and is only ever set to false, so the contest dialog appears at most once per
	 * activity instance, and not at all in an instance that showed the open-tab help overlay.
	 */
	private boolean isShowContestDialog = true;
	private AsyncDeleteResumeTask objDeleteResumeTask = null;
	/**
	 * Row picked by the last swipe: jobId is sent by AsyncDeleteResumeTask, and pos is the list
	 * index it removes on success.
	 */
	private String jobId = "";
	/**
	 * Tab counts as sent by the server, written on the background thread and copied into the count
	 * views in onPostExecute.
	 */
	private String openCnt = "0";
	private String closedCnt = "0";
	private String discardedCnt = "0";
	private int pos = 0;
	private MenuDrawer mMenuDrawer;
	private ListView mList;
	private LeftMenuAdapter mAdapter;
	
	private int currentapiVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The drawer wraps the window, so the layout must be set through mMenuDrawer rather than
		// through setContentView on the activity.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, net.simonvt.menudrawer.Position.START, MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setContentView(R.layout.customer_dashboard_activity); 
		try {
			GlobalApplicationClass.ctxCustomerDashboard = getContext();
			appPrefs = new AppPreferences(getContext());
			appPrefs.setUserType("1");
			// clearData runs before setViews because setViews starts the first fetch, and the
			// static lists may still hold rows from an earlier instance.
			clearData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setViews();
		// Read after setViews; setListener compares against it, and it is only used once a fetch
		// result arrives on the UI thread after onCreate returns.
		currentapiVersion = Build.VERSION.SDK_INT;
		// The open tab is selected first, so its Dismiss swipe is installed; below this API level
		// no swipe gesture is attached at all.
		if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			ListViewSwipeGesture touchListener = new ListViewSwipeGesture(listview, swipeListener,this);

			touchListener.SwipeType = ListViewSwipeGesture.Dismiss;
			listview.setOnTouchListener(touchListener);
		}
	}
	
	/**
	 * Reads the row from the selected tab's list. Closed jobs open the closed-work detail with
	 * only id and title, while open and discarded jobs open the quotes screen with bid, suggestion
	 * and category values as well. An index outside the list throws, which OnClickListView
	 * catches.
	 */
	private void callOnClick(int pos){
		String jobId="",jobTitle="",bids="",suggestion="",category="";
		if(SelectedTab.equals("0")){
			jobId = listOpenTask.get(pos).getJobId();
			jobTitle = listOpenTask.get(pos).getJobTitle();
			bids = listOpenTask.get(pos).getTotalQuote();
			suggestion = listOpenTask.get(pos).getTotalSuggesstion();
			category = listOpenTask.get(pos).getCategoryName();
		}else if(SelectedTab.equals("1")){
			jobId = listClosedTask.get(pos).getJobId();
			jobTitle = listClosedTask.get(pos).getJobTitle();
			bids = "";
			suggestion ="";
			category="";
		}else{
			jobId = listDiscardedTasks.get(pos).getJobId();
			jobTitle = listDiscardedTasks.get(pos).getJobTitle();
			bids = listDiscardedTasks.get(pos).getTotalQuote();
			suggestion = listDiscardedTasks.get(pos).getTotalSuggesstion();
			category = listDiscardedTasks.get(pos).getCategoryName();
		}
		if(SelectedTab.equals("1")){
			startActivity(new Intent(getContext(),Customer_ClosedWorkDetailActivity.class).putExtra("JobId", jobId).putExtra("JobTitle", jobTitle));	
		}else{
			startActivity(new Intent(getContext(),Customer_QuotesSuggestionsActivity.class).putExtra("JobId", jobId).putExtra("JobTitle", jobTitle).putExtra("category", category).putExtra("bids", bids).putExtra("suggestion", suggestion));
		}
	}
	
	/**
	 * type is passed unchanged to the server: "1" from the open-tab dismiss (stop quoting) and "0"
	 * from the half-swipe (start quoting). The dialog cannot be cancelled, so only Yes or No
	 * closes it. Yes starts a task only when none is running and a connection exists.
	 */
	protected void showDeleteResumeConfirmDialog(String message, final String type) {
		final Dialog dialog = new Dialog(getContext());

		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(window.getAttributes());
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		TextView tvMessage = (TextView) window.findViewById(R.id.tv_popup_msg);
		tvMessage.setText(message);
		tvMessage.setTypeface(CommonFunctions.getRegular(getContext()));
		Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
		btnOk.setText("Yes");
		btnOk.setTypeface(CommonFunctions.getBold(getContext()));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					if (objDeleteResumeTask == null) {
						objDeleteResumeTask = new AsyncDeleteResumeTask();
						objDeleteResumeTask
								.execute(new String[] { type });
					}
				} else {
					CommonFunctions.toastShort(getContext(),
							"No Internet Connection");
				}
			}
		});
		Button btnCancel = (Button) window
				.findViewById(R.id.btn_popup_cancel);
		btnCancel.setText("No");
		btnCancel.setTypeface(CommonFunctions.getBold(getContext()));
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Positions from the gesture are one more than the list index, so every callback subtracts one
	 * before indexing a tab list.
	 */
	ListViewSwipeGesture.TouchCallbacks swipeListener = new ListViewSwipeGesture.TouchCallbacks() {

		@Override
		public void OnClickListView(int pos) {
			try {
				callOnClick(pos - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void HalfSwipeListView(int pos) {
			// Always indexes listDiscardedTasks. The discarded tab installs the Single swipe type,
			// while the open tab installs Dismiss and uses onDismiss instead.
			Customer_DashboardActivity.this.pos = pos-1;
			jobId = listDiscardedTasks.get(Customer_DashboardActivity.this.pos).getJobId();
			showDeleteResumeConfirmDialog(
					"Are you sure you want to Start Quoting for this Work?",
					"0");
		}

		@Override
		public void FullSwipeListView(int pos) {
			
		}

		@Override
		public void LoadDataForScroll(int lastItem) {

		}

		@Override
		public void onDismiss(ListView arg0, int pos) {
			Customer_DashboardActivity.this.pos = pos-1;
			showDeleteResumeConfirmDialog(
					"Are you sure you want to Stop Quoting for this Work?",
					"1");
			// jobId is assigned after show() returns, but the dialog waits for a tap, so the value
			// is in place before Yes starts the task that reads it.
			jobId = listOpenTask.get(Customer_DashboardActivity.this.pos).getJobId();
		}
	};

	private void setViews() {
		layoutPostNewTask = (LinearLayout) findViewById(R.id.layoutPostNewTask);
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText("My Work List");
		tvWorkNotFound = (TextView) findViewById(R.id.tvWorkNotFound);
		tvWorkNotFound.setTypeface(CommonFunctions.getBold(getContext()));
		listview = (PullAndLoadListView)findViewById(R.id.listViewTasks);
		listview.setDividerHeight(0);
		listview.setFadingEdgeLength(0);
		// A refresh starts only when no load task is running. isPulltorefresh is set first so the
		// task's background step takes the refresh branch. Offline, onRefreshComplete hides the
		// pull indicator straight away.
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(objLoadMoreDataTask == null){		
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						isPulltorefresh = true;
						// Tab buttons stay disabled while the load runs, so SelectedTab cannot
						// change between the request and the append.
						disableButtons();
						objLoadMoreDataTask = new LoadMoreDataTask();
						objLoadMoreDataTask.execute();
					} else {
						CommonFunctions.toastShort(getContext(),"No Internet Connection");
						listview.onRefreshComplete();
					}
				}
			}
		});
		// Load-more uses the same task class with isPulltorefresh left false, so it requests the
		// next offset and appends.
		listview.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(objLoadMoreDataTask == null){
					if(CommonFunctions.isConnectedToInternet(getContext())){
						disableButtons();
						objLoadMoreDataTask = new LoadMoreDataTask();
						objLoadMoreDataTask.execute();
					}else{
						CommonFunctions.toastShort(getContext(), "No Internet Connection");
					}
				}
			}
		});
		tvOpen = (TextView) findViewById(R.id.tvOpen);
		tvOpen.setTypeface(CommonFunctions.getBold(getContext()));
		tvOpen.setTextColor(getResources().getColor(R.color.white));
		tvOpenCount = (TextView) findViewById(R.id.tvOpenCount);
		tvOpenCount.setTypeface(CommonFunctions.getRegular(getContext()));
		layoutOpenJob = (RelativeLayout) findViewById(R.id.layoutOpenJob);
		layoutOpenJob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpenButtonSelected();
				// Each tab swaps in its own swipe behaviour: Dismiss for open, Single for
				// discarded, and 0 for closed, which keeps the gesture's default type.
				setListener(ListViewSwipeGesture.Dismiss);
			}
		});
		tvClosedJob = (TextView) findViewById(R.id.tvClosedJob);
		tvClosedJob.setTypeface(CommonFunctions.getBold(getContext()));
		tvClosedJob.setTextColor(getResources().getColor(R.color.tab_inactive));
		tvClosedCount = (TextView) findViewById(R.id.tvClosedCount);
		tvClosedCount.setTypeface(CommonFunctions.getRegular(getContext()));
		layoutClosedJob = (RelativeLayout) findViewById(R.id.layoutClosedJob);
		layoutClosedJob.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setClosedButtonSelected();
				setListener(0);
			}
		});
		
		tvDiscardedJob = (TextView) findViewById(R.id.tvDiscardedJob);
		tvDiscardedJob.setTypeface(CommonFunctions.getBold(getContext()));
		tvDiscardedJob.setTextColor(getResources().getColor(R.color.tab_inactive));
		tvDiscardedJobCount = (TextView) findViewById(R.id.tvDiscardedJobCount);
		tvDiscardedJobCount.setTypeface(CommonFunctions.getRegular(getContext()));
		layoutDiscardedJob = (RelativeLayout)findViewById(R.id.layoutDiscardedJob);
		layoutDiscardedJob.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDiscardedButtonSelected();
				setListener(ListViewSwipeGesture.Single);
			}
		});
		
		btnPostWork = (Button) findViewById(R.id.btnPostWork);
		btnPostWork.setTypeface(CommonFunctions.getBold(getContext()));
		btnPostWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPostNewWorkScreen();
			}
		});
		btnHome=(ImageView)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
				// CLEAR_TOP brings an existing DashboardAfterLoginActivity to the front and
				// removes the activities above it, instead of stacking a new copy.
				Intent homeIntent=new Intent(getContext(),DashboardAfterLoginActivity.class);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(homeIntent);
			}
		});
		// Initial fetch of the open tab, since clearData has just reset SelectedTab to "0".
		try {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if(objGetTasks == null){
					objGetTasks = new AsyncGetTasks();
					objGetTasks.execute();
				}
			} else {
				CommonFunctions.toastShort(getContext(),"No Internet Connection");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The post-new-task panel is shown only on the open tab when that tab's list is empty; the
	 * list stays visible in every case so the placeholder row shows.
	 */
	public void isShowNewTaskButton(){
		try {
			if(Customer_DashboardActivity.SelectedTab.equals("0")  && Customer_DashboardActivity.listOpenTask.size() <= 0){
				Customer_DashboardActivity.layoutPostNewTask.setVisibility(View.VISIBLE);
				Customer_DashboardActivity.listview.setVisibility(View.VISIBLE);
			}else{
				Customer_DashboardActivity.layoutPostNewTask.setVisibility(View.GONE);
				Customer_DashboardActivity.listview.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A new gesture object is built each time, bound to the current listview and the shared
	 * swipeListener. A swipeMode of 0 leaves SwipeType at whatever the gesture sets by default.
	 */
	protected void setListener(int swipeMode) {
		if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ListViewSwipeGesture touchListener = new ListViewSwipeGesture(
					listview, swipeListener, (Activity) getContext());

			if (swipeMode != 0)
				touchListener.SwipeType = swipeMode;
			listview.setOnTouchListener(touchListener);
		}
	}
	
	protected void openPostNewWorkScreen() {
		try {
			// Request code 100 is matched in onActivityResult, which refetches the selected tab
			// only when the post screen returns RESULT_OK.
			startActivityForResult(new Intent(getContext(),PostWork_After_Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from", "common_menu_customer"), 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			try {
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					if(objGetTasks == null){
						objGetTasks = new AsyncGetTasks();
						objGetTasks.execute();
					}
				} else {
					CommonFunctions.toastShort(getContext(),"No Internet Connection");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each tab selector highlights one tab and sets SelectedTab before checkLoadData, because the
	 * fetch sends SelectedTab as the request type.
	 */
	protected void setDiscardedButtonSelected() {
		layoutClosedJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutOpenJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutDiscardedJob.setBackgroundResource(R.drawable.slide_active);
		tvClosedJob.setTextColor(getResources().getColor(R.color.tab_inactive));
		tvOpen.setTextColor(getResources().getColor(R.color.tab_inactive));
		tvDiscardedJob.setTextColor(getResources().getColor(R.color.white));
		SelectedTab = "2";
		checkLoadData();
	}

	protected void setClosedButtonSelected() {
		layoutOpenJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutDiscardedJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutClosedJob.setBackgroundResource(R.drawable.slide_active);
		tvClosedJob.setTextColor(getResources().getColor(R.color.white));
		tvOpen.setTextColor(getResources().getColor(R.color.tab_inactive));
		tvDiscardedJob.setTextColor(getResources().getColor(R.color.tab_inactive));
		SelectedTab = "1";
		checkLoadData();
	}

	protected void setOpenButtonSelected() {
		layoutClosedJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutDiscardedJob.setBackgroundResource(R.drawable.slide_inactive);
		layoutOpenJob.setBackgroundResource(R.drawable.slide_active);
		tvClosedJob.setTextColor(getResources().getColor(R.color.tab_inactive));
		tvOpen.setTextColor(getResources().getColor(R.color.white));
		tvDiscardedJob.setTextColor(getResources().getColor(R.color.tab_inactive));
		SelectedTab = "0";
		checkLoadData();
	}
	
	/**
	 * If a fetch is already running, no new one starts and its result binds whichever tab is
	 * selected when it finishes. Offline, the cached list for the tab is bound directly.
	 */
	private void checkLoadData(){
		if (CommonFunctions.isConnectedToInternet(getContext())) {
			if(objGetTasks == null){
				objGetTasks = new AsyncGetTasks();
				objGetTasks.execute();
			}
		} else {
			CommonFunctions.toastShort(getContext(),"No Internet Connection");
			setAdapter();
		}
	}
	
	/**
	 * Binds the selected tab's cached list, or a one-row placeholder when it is empty. On the open
	 * and discarded tabs, the first time rows exist the help overlay is shown (API 14 and up), and
	 * the preference is marked shown on every API level. On the open tab the contest dialog is
	 * offered whenever the overlay was not shown just now.
	 */
	public void setAdapter(){
		if(SelectedTab.equals("0")){
			if(listOpenTask != null && listOpenTask.size()>0){
				setListAdapter(listOpenTask);
				if(!appPrefs.getIsHelpShownCustomerDashboardOpen()){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						// Clearing the flag before the overlay keeps the contest dialog from also
						// appearing over it in this instance.
						isShowContestDialog = false;
						showOverLay(true,R.layout.help_customer_dashboard_activity_open);
					}
					appPrefs.setIsHelpShownCustomerDashboardOpen(true);
				 } else {
					if(isShowContestDialog){
						showConfirmContestDialog();
					}
				 }
			}else{
				setEmptyAdapter();
				if(isShowContestDialog){
					showConfirmContestDialog();
				}
			}
		}else if(SelectedTab.equals("1")){
			if(listClosedTask != null && listClosedTask.size()>0){
				setListAdapter(listClosedTask);
			}else{
				setEmptyAdapter();
			}
		}else if(SelectedTab.equals("2")){
			if(listDiscardedTasks != null && listDiscardedTasks.size()>0){
				setListAdapter(listDiscardedTasks);
				if(!appPrefs.getIsHelpShownCustomerDashboardDiscarded()){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						showOverLay(false,R.layout.help_customer_dashboard_activity_discard);
					}
					appPrefs.setIsHelpShownCustomerDashboardDiscarded(true);
				 }
			}else{
				setEmptyAdapter();
			}
		}
	}
	
	/**
	 * Both preferences must be true: the user has not opted out, and a contest is live. The
	 * instance flag is cleared before showing, so it happens once.
	 */
	private void showConfirmContestDialog(){
		if(appPrefs.getISShowContestDialog()){
			if(appPrefs.getISContestLive()){
				isShowContestDialog = false;
				showContestDialog();
			}
		}
	}
	
	/**
	 * Builds a full-width, transparent-backed dialog. The "do not show" row toggles the checkbox
	 * so the whole row is tappable. OK stores the opposite of the checkbox in the show-contest
	 * preference, while View More opens the contest screen without changing that preference.
	 */
	protected void showContestDialog() {	
		  final Dialog dialog = new Dialog(getContext());	              
		  Window window = dialog.getWindow();
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialog.setContentView(R.layout.popup_contest);
		  WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		  wlp.copyFrom(window.getAttributes());
		  wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		  wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		  window.setAttributes(wlp);
		  window.setBackgroundDrawableResource(android.R.color.transparent);		  
		  TextView tvHeader = (TextView) window.findViewById(R.id.txtHeader);
		  tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		  TextView tvDescription = (TextView) window.findViewById(R.id.lblWin);
		  tvDescription.setTypeface(CommonFunctions.getRegular(getContext()));
		  TextView tvPrice = (TextView) window.findViewById(R.id.lblReward);
		  tvPrice.setTypeface(CommonFunctions.getImpactFont(getContext()));
		  tvPrice.setText(appPrefs.getContestReward());
		  TextView tvDetail = (TextView) window.findViewById(R.id.lblDetailText);
		  tvDetail.setTypeface(CommonFunctions.getBold(getContext()));
		  final CheckBox chkNotShow = (CheckBox) window.findViewById(R.id.chkNotShow);
		  LinearLayout layoutChkNotShow = (LinearLayout) window.findViewById(R.id.layoutDoNotShowAgain);
		  layoutChkNotShow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isSelected = chkNotShow.isChecked();
				chkNotShow.setChecked(!isSelected);
			}
		});
		  TextView tvNotShow = (TextView) window.findViewById(R.id.labelNotShow);
		  tvNotShow.setTypeface(CommonFunctions.getRegular(getContext()));		
		  Button btnViewMore = (Button)window.findViewById(R.id.btnViewMore);
		  btnViewMore.setTypeface(CommonFunctions.getBold(getContext()));
		  btnViewMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(getContext(),Contest_ShareEarnActivity.class));
			}
		});
		  Button btnOk = (Button)window.findViewById(R.id.btnOk);
		  btnOk.setTypeface(CommonFunctions.getBold(getContext()));
		  btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chkNotShow.isChecked()){
					appPrefs.setISShowContestDialog(false);	
				}else{
					appPrefs.setISShowContestDialog(true);
				}
				dialog.dismiss();
			}
		});
		  dialog.setCancelable(true);
		  dialog.show();	
	}
	
	private void showOverLay(boolean isOpenTab,int layout) {
		CommonFunctions.showHelpOverLay(isOpenTab,getContext(), layout);
	}

	/**
	 * A single-string ArrayAdapter with the no-task text. Clearing the item click listener and
	 * selector stops the placeholder row from reacting or highlighting when tapped.
	 */
	public void setEmptyAdapter() {
		String[] values = new String[] { getString(R.string.no_task_available) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),R.layout.template_text, values);
		listview.setAdapter(adapter);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setOnItemClickListener(null);
		listview.setSelector(android.R.color.transparent);
	}
	
	/**
	 * A new adapter is built on every call, and the adapter field then refers to this tab's list.
	 * LoadMoreDataTask and AsyncDeleteResumeTask reuse it.
	 */
	private void setListAdapter(LinkedList<TaskListDetail> list){	
		adapter = new Customer_DashboardWorkListAdapter(getContext(),list);
		listview.setAdapter(adapter); 
		// The placeholder list dropped the gesture's row taps; the tab's gesture is set again.
		setListener(SelectedTab.equals("0") ? ListViewSwipeGesture.Dismiss : SelectedTab.equals("2") ? ListViewSwipeGesture.Single : 0);
		adapter.notifyDataSetChanged();	
	}
	
	private void disableButtons(){
		layoutClosedJob.setEnabled(false);
		layoutDiscardedJob.setEnabled(false);
		layoutOpenJob.setEnabled(false);		
	}
	
	private void enableButtons(){
		layoutClosedJob.setEnabled(true);
		layoutDiscardedJob.setEnabled(true);
		layoutOpenJob.setEnabled(true);	
	}
	
	/**
	 * Loads the first page of the selected tab. The int field result records a blocked-user reply
	 * (7), separate from the String passed to onPostExecute.
	 */
	class AsyncGetTasks extends AsyncTask<String, String, String> {

		ProgressDialog pDialog = null;
		int result = 0;
		private AnimationDrawable anim;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pDialog = new ProgressDialog(getContext());
				LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout v = (LinearLayout) inflator.inflate(R.layout.custom_progress, null);
				try {
					ImageView imageView = (ImageView) v.findViewById(R.id.image);
					imageView.setBackgroundResource(R.anim.custom_progress);
					anim = (AnimationDrawable)imageView.getBackground();
					anim.setOneShot(false);
					anim.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// show() runs the dialog's own creation first, so the custom animated view set
				// right after it replaces the default progress layout.
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				pDialog.setContentView(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String url = getString(R.string.connection)+getString(R.string.service_posted_task_list);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());
				// The tab index is sent as the request type. last_id is sent only for the open and
				// discarded tabs.
				map.put("type", SelectedTab);	//0 = active job , 1 closed job, 2 discarded job
				map.put("start_limit", "0");
				if(Customer_DashboardActivity.SelectedTab.equals("0") || Customer_DashboardActivity.SelectedTab.equals("2"))
					map.put("last_id", "0");
				listJobId.clear();
				JSONParser jsonParser = new JSONParser();
				JSONObject jobject = jsonParser.performPostServiceCall(url,map, (Activity) getContext());
				if (jobject != null) {
					try {
						// Counts are read in their own silent try, so a reply without them still
						// goes on to the response code check, and the previous counts are kept.
						try{
							openCnt = jobject.getString("cnt_open");
							closedCnt = jobject.getString("cnt_close");
							discardedCnt = jobject.getString("cnt_discard");
						}catch(Exception e){}
						if (jobject.getString("response_code").equals("1")) {
							JSONArray jsonArray = jobject.getJSONArray("data");
							if(jsonArray != null){
								LinkedList<TaskListDetail> list = ObjectsFomJson.convertTaskListJson(jsonArray);	
								// An empty or failed parse leaves the tab's cached list as it was,
								// yet the call still returns "true" and the old rows are bound
								// again.
								if(list != null && list.size() > 0){
									if(Customer_DashboardActivity.SelectedTab.equals("0")){
										Customer_DashboardActivity.listOpenTask = list;
									}else if(Customer_DashboardActivity.SelectedTab.equals("1")){
										Customer_DashboardActivity.listClosedTask = list;
									}else{
										Customer_DashboardActivity.listDiscardedTasks = list;
									}
								}
							}							
							return "true";
						} else if (jobject.getString("response_code").equals("0")) {
							return jobject.getString("message");
						}else if (jobject.getString("response_code").equals("7")) {
							result = 7;
							return jobject.getString("message");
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
				// When HANDLE_ONPOST is false, this result skips the counts and blocked-user
				// check, only binds the list, and sets the flag back to true so later results are
				// handled normally.
				if(Constant_Strings.HANDLE_ONPOST){
					if (result != null) {
						tvOpenCount.setText(openCnt);
						tvClosedCount.setText(closedCnt);
						tvDiscardedJobCount.setText(discardedCnt);
						if(this.result == 7){
							CommonFunctions.showAlertForBlockedUser(getContext(), result);
						}else{
							setAdapter();
						}
					} else {
						CommonFunctions.toastLong(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
						setAdapter();
					}				
				} else{
					setAdapter();
					Constant_Strings.HANDLE_ONPOST = true;
				}
				isShowNewTaskButton();
				anim.stop();
				if (pDialog != null){
					pDialog.dismiss();
				}
				// Clearing the field lets the next tab switch, refresh or resume start a new
				// fetch.
				objGetTasks = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, String> {
		// The reply's rows; null while no reply has arrived. onPostExecute puts them into the tab's
		// list on the UI thread.
		private LinkedList<TaskListDetail> rows = null;

		@Override
		protected String doInBackground(Void... params) {
			if(isCancelled()){
				return null;
			}
			try {
				String url = getString(R.string.connection)+getString(R.string.service_posted_task_list);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());
				// Refresh asks for offset zero. The open and discarded tabs send last_id 0, and
				// the closed tab sends no last_id and clears listJobId instead.
				if(isPulltorefresh){
					map.put("start_limit", "0");
					if(Customer_DashboardActivity.SelectedTab.equals("0") || Customer_DashboardActivity.SelectedTab.equals("2"))
						map.put("last_id", "0");
					else
						listJobId.clear();
				}else{
					// The offset is the list adapter's count minus two. For example, a count of 12
					// requests start_limit "10". last_id is the id of the last cached row on the
					// open or discarded tab. If that tab's list is empty, get(size()-1) throws,
					// the outer catch returns null with rows still null, and nothing is appended.
					map.put("start_limit", String.valueOf(listview.getAdapter().getCount() - 2));
					if(Customer_DashboardActivity.SelectedTab.equals("0"))
						map.put("last_id", listOpenTask.get(listOpenTask.size()-1).getJobId());	
					else if(Customer_DashboardActivity.SelectedTab.equals("2"))
						map.put("last_id", listDiscardedTasks.get(listDiscardedTasks.size()-1).getJobId());
				}
				map.put("type", SelectedTab);
				JSONParser jsonParser = new JSONParser();
				JSONObject jobject = jsonParser.performPostServiceCall(url,map, (Activity) getContext());
				if (jobject != null) {
					try {
						openCnt = jobject.getString("cnt_open");
						closedCnt = jobject.getString("cnt_close");
						discardedCnt = jobject.getString("cnt_discard");
					}catch(Exception e){
						e.printStackTrace();
					}
					// rows is created only once a reply arrives. A response code other than "1" or
					// "7" leaves it empty and returns null, which onPostExecute treats as success
					// with nothing to add.
					rows = new LinkedList<TaskListDetail>();
					try {
						if (jobject.getString("response_code").equals("1")) {
							JSONArray jsonArray = jobject.getJSONArray("data");
							if(jsonArray != null){
								LinkedList<TaskListDetail> list = ObjectsFomJson.convertTaskListJson(jsonArray);	
								if(list != null && list.size() > 0){
									for (int i = 0; i < list.size(); i++) {
										rows.add(list.get(i));
									}
								}
							}
						}else if(jobject.getString("response_code").equals("7")){
							return jobject.getString("message");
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
				if(Constant_Strings.HANDLE_ONPOST){
					// A null or empty result is the normal outcome; a message here only comes from
					// a "7" reply and is shown as the blocked-user alert.
					if(result == null || result.length() <= 0){
						tvOpenCount.setText(openCnt);
						tvClosedCount.setText(closedCnt);
						tvDiscardedJobCount.setText(discardedCnt);
						// Tab switching is disabled while this runs, so SelectedTab is still the
						// tab of the request. A refresh empties the tab's list before the new rows
						// are appended, so it replaces the rows instead of duplicating them.
						if(rows != null){
							LinkedList<TaskListDetail> tab = SelectedTab.equals("0") ? listOpenTask : SelectedTab.equals("1") ? listClosedTask : listDiscardedTasks;
							if(isPulltorefresh)
								tab.clear();
							tab.addAll(rows);
						}
						// Load-more keeps the current adapter, scrolls to its last item and
						// notifies it of the appended rows, while refresh rebuilds the adapter
						// through setAdapter.
						if(!isPulltorefresh){
							listview.onLoadMoreComplete();
							listview.setSelection(adapter.getCount()-1);
							adapter.notifyDataSetChanged();
						}else{
							setAdapter();
							listview.onRefreshComplete();
							isPulltorefresh=false;
						}						
						enableButtons();
					}else{
						CommonFunctions.showAlertForBlockedUser(getContext(), result);
					}
					isShowNewTaskButton();
				}else{	
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared outside the try so a failure while binding still allows the next refresh or
			// load-more to start.
			objLoadMoreDataTask = null;
		}
		
		@Override
		protected void onCancelled() {
			try {
				listview.onLoadMoreComplete();
				listview.onRefreshComplete();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Toggles the side menu between open and closed.
	 */
	public void click(View v){
		try {
			mMenuDrawer.toggleMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from every onResume, so the menu list and its adapter are rebuilt each time the
	 * screen comes back. Invalidating the drawer on scroll makes it redraw as the list moves.
	 */
	public void setLeftMenuAdapter(){
		try {
			mList = new ListView(this);
			mAdapter = new LeftMenuAdapter(this,mMenuDrawer,"Customer");	
			mList.setAdapter(mAdapter);
			mList.setDividerHeight(0);		
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {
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
		// Back always finishes this screen and consumes the key; an open or opening drawer is
		// closed first.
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
	protected void onResume(){
		// The user type is set to "1" again because other screens may have changed it while this
		// one was paused.
		appPrefs.setUserType("1");
		if(listview !=null)
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(listview.getWindowToken(), 0);
		try{
			setLeftMenuAdapter();
			super.onResume();
			if(isClosed){
				try {
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						if(objGetTasks == null){
							objGetTasks = new AsyncGetTasks();
							objGetTasks.execute();
						}						
					} else {
						CommonFunctions.toastShort(getContext(),"No Internet Connection");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reset after the check, so one flag set leads to at most one refetch.
			isClosed=false;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void closeActivity(){
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing activity clears the static lists and nulls the static views, so the
		// statics no longer refer to this activity's views; a pause that is not finishing keeps
		// them.
		if(isFinishing()){
			clearData();
			listview = null;
			layoutPostNewTask= null;
			tvOpenCount = null;
			tvDiscardedJobCount = null;
		}
	}
	
	/**
	 * Empties all three tab lists and listJobId and returns to the open tab. Each call is wrapped
	 * so a failure here does not stop the caller.
	 */
	private void clearData(){
		try {
			listOpenTask.clear();
			listClosedTask.clear();
			listDiscardedTasks.clear();
			SelectedTab = "0";
			listJobId.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the swiped jobId with the type from the confirmation dialog. success records the
	 * server code (1, 0, 6 or 7); an unknown code keeps 0 and still returns the message.
	 */
	private class AsyncDeleteResumeTask extends AsyncTask<String, Void, String> {

		private AnimationDrawable anim;
		ProgressDialog pDialog = null;
		int success = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout v = (LinearLayout) inflator.inflate(
					R.layout.custom_progress, null);
			try {
				ImageView imageView = (ImageView) v
						.findViewById(R.id.image);
				imageView
						.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) imageView.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(String... parms) {
			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_delete_resume_task);
				HashMap<String, String> map = new HashMap<String, String>();
				JSONParser jsonParser = new JSONParser();
				map.put("job_id", jobId);
				map.put("type", parms[0]);
				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());
				JSONObject jobject = jsonParser.performPostServiceCall(url,
						map, (Activity) getContext());
				if (jobject != null) {
					try {
						if (jobject.getString("response_code").equals("1")) {
							success = 1;
							return jobject.getString("message");
						} else if (jobject.getString("response_code")
								.equals("0")) {
							success = 0;
							return jobject.getString("message");
						} else if (jobject.getString("response_code")
								.equals("6")) {
							success = 6;
							return jobject.getString("message");
						}else if (jobject.getString("response_code")
								.equals("7")) {
							success = 7;
							return jobject.getString("message");
						}
						// Reached only for codes other than 1, 0, 6 and 7; the message is returned
						// with success still 0, so it is shown as a toast.
						return jobject.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
						// "error" marks a parse or request failure and is treated like a null
						// reply, which shows the connection toast.
						return "error";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if (result != null && !result.equals("error")) {
						if(success == 7){
							CommonFunctions.showAlertForBlockedUser(getContext(), result);
						}else if (success == 1) {
							// On the open tab the row was stopped, so it leaves the open list and
							// one count moves from open to discarded; otherwise it leaves the
							// discarded list and moves back. Counts never go below zero: open "1"
							// and discarded "3" become "0" and "4". Text that is not a number
							// leaves both counts unchanged.
							if (SelectedTab.equals("0")) {
								listOpenTask.remove(pos);
								try{
									int openCnt = Integer.parseInt(tvOpenCount.getText().toString().trim());
									int discardCnt = Integer.parseInt(tvDiscardedJobCount.getText().toString().trim());
									tvDiscardedJobCount.setText(String.valueOf(discardCnt + 1));
									if(openCnt > 1){
										tvOpenCount.setText(String.valueOf(openCnt - 1));
									}else{
										tvOpenCount.setText("0");
									}
								}catch(Exception e){
								}
							} else {
								listDiscardedTasks.remove(pos);
								try{
									int openCnt = Integer.parseInt(tvOpenCount.getText().toString().trim());
									int discardCnt = Integer.parseInt(tvDiscardedJobCount.getText().toString().trim());
									tvOpenCount.setText(String.valueOf(openCnt + 1));
									if(discardCnt > 1){
										tvDiscardedJobCount.setText(String.valueOf(discardCnt - 1));
									}else{
										tvDiscardedJobCount.setText("0");
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							// Attaching the existing adapter again makes the list redraw without
							// the removed row.
							listview.setAdapter(adapter);
							CommonFunctions.toastLong(getContext(), result);
						} else if (success == 6) {
							CommonFunctions.showCustomAlertForSuccess(Customer_DashboardActivity.this,result, false, false);
						} else {
							CommonFunctions.toastLong(getContext(), result);
						}
					} else {
						CommonFunctions.toastShort(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
					}
					isShowNewTaskButton();
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared before the dialog teardown, so the next confirmed swipe can start a task.
			objDeleteResumeTask = null;
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
		}
	}
	
	/**
	 * Returns this activity; the inner classes use it as their Context and cast it to Activity for
	 * the service calls.
	 */
	private Context getContext(){
		return Customer_DashboardActivity.this;
	}

}
