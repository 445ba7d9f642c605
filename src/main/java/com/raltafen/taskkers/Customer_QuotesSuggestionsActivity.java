package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.raltafen.taskkers.adapter.Customer_BidsListAdapter;
import com.raltafen.taskkers.objects.Bids;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;
import com.raltafen.taskkers.util.ObjectsFomJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * One posted work seen by its customer: the quotes businesses sent (tab "0") and the businesses
 * suggested for it (tab "1"). Hire/unhire, call, portfolio and comments are in
 * Customer_BidsListAdapter. The statics are read by that adapter, ObjectsFomJson and
 * CommentsActivity; a tab switch resets them and clearData() when the screen finishes.
 */
public class Customer_QuotesSuggestionsActivity extends Activity {
	/**
	 * "0" quotes, "1" suggestions. It is also sent as "type" and decides the row layout, so it only
	 * changes while no load is running.
	 */
	public static String SelectedTab = "0";
	public static String jobId = "";
	/**
	 * The adapter shows this very list. CommentsActivity clears it (code 6), and onResume then
	 * loads again.
	 */
	public static LinkedList<Bids> listBids = new LinkedList<Bids>();
	/**
	 * Suggested businesses already shown; convertBidsListJson skips them on later pages.
	 */
	public static ArrayList<String> listBusinessId = new ArrayList<String>();

	private RelativeLayout layoutQuotes, layoutSuggestions;
	private TextView tvQuotes, tvSuggestions, tvNoBids;
	private PullAndLoadListView listview;
	private Customer_BidsListAdapter adapter;
	private AppPreferences appPrefs;
	private AsyncGetBids objGetBids = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_quotes_suggestions_activity);
		appPrefs = new AppPreferences(getContext());
		jobId = getIntent().getStringExtra("JobId");
		setViews();
		selectTab("0");
	}

	private void setViews() {
		TextView tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText(getIntent().getStringExtra("JobTitle"));

		TextView tvCategory = (TextView) findViewById(R.id.tvCategory);
		tvCategory.setTypeface(CommonFunctions.getRegular(getContext()));
		tvCategory.setText(getIntent().getStringExtra("category"));

		TextView tvQuotesCount = (TextView) findViewById(R.id.tvQuotesCount);
		tvQuotesCount.setTypeface(CommonFunctions.getRegular(getContext()));
		tvQuotesCount.setText(getIntent().getStringExtra("bids"));

		TextView tvSuggestionsCount = (TextView) findViewById(R.id.tvSuggestionsCount);
		tvSuggestionsCount.setTypeface(CommonFunctions.getRegular(getContext()));
		tvSuggestionsCount.setText(getIntent().getStringExtra("suggestion"));

		tvQuotes = (TextView) findViewById(R.id.tvQuotes);
		tvQuotes.setTypeface(CommonFunctions.getBold(getContext()));
		tvSuggestions = (TextView) findViewById(R.id.tvSuggestions);
		tvSuggestions.setTypeface(CommonFunctions.getBold(getContext()));
		tvNoBids = (TextView) findViewById(R.id.tvNoBids);
		tvNoBids.setTypeface(CommonFunctions.getRegular(getContext()));

		layoutQuotes = (RelativeLayout) findViewById(R.id.layoutQuotes);
		layoutQuotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (objGetBids == null) {
					selectTab("0");
				}
			}
		});

		layoutSuggestions = (RelativeLayout) findViewById(R.id.layoutSuggestions);
		layoutSuggestions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (objGetBids == null) {
					selectTab("1");
				}
			}
		});

		listview = (PullAndLoadListView) findViewById(R.id.listViewBids);
		listview.setDividerHeight(0);
		listview.setFadingEdgeLength(0);
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadBids(false);
			}
		});
		listview.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadBids(true);
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void selectTab(String tab) {
		SelectedTab = tab;
		layoutQuotes.setBackgroundResource(tab.equals("0") ? R.drawable.slide_active : R.drawable.slide_inactive);
		layoutSuggestions.setBackgroundResource(tab.equals("1") ? R.drawable.slide_active : R.drawable.slide_inactive);
		tvQuotes.setTextColor(getResources().getColor(tab.equals("0") ? R.color.white : R.color.tab_inactive));
		tvSuggestions.setTextColor(getResources().getColor(tab.equals("1") ? R.color.white : R.color.tab_inactive));
		tvNoBids.setText(tab.equals("0") ? "No Quotes Available" : "No Suggestions Available");
		tvNoBids.setVisibility(View.GONE);
		// The adapter picks its row layout by SelectedTab when it inflates, so each tab gets a
		// new adapter.
		listBids.clear();
		adapter = new Customer_BidsListAdapter(getContext(), listBids);
		listview.setAdapter(adapter);
		loadBids(false);
	}

	/**
	 * A fresh load (first, tab, refresh, resume) replaces the rows; load-more adds the next page
	 * from the number of rows shown.
	 */
	private void loadBids(boolean isLoadMore) {
		if (objGetBids == null) {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				objGetBids = new AsyncGetBids(isLoadMore);
				objGetBids.execute();
			} else {
				CommonFunctions.toastShort(getContext(), "No Internet Connection");
				listview.onRefreshComplete();
				listview.onLoadMoreComplete();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the comment badges CommentsActivity reset, or reloads when it cleared the list.
		if (listBids.isEmpty()) {
			loadBids(false);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			clearData();
		}
	}

	private void clearData() {
		listBids.clear();
		listBusinessId.clear();
		SelectedTab = "0";
	}

	private class AsyncGetBids extends AsyncTask<Void, Void, String> {
		private final boolean isLoadMore;
		private final String startLimit;
		private LinkedList<Bids> temp = new LinkedList<Bids>();
		private ProgressDialog pDialog = null;
		int result = 0;

		AsyncGetBids(boolean isLoadMore) {
			this.isLoadMore = isLoadMore;
			startLimit = isLoadMore ? String.valueOf(listBids.size()) : "0";
			if (!isLoadMore) {
				listBusinessId.clear();
			}
		}

		@Override
		protected void onPreExecute() {
			// Only an empty screen gets the progress dialog; refresh and load-more show their own.
			if (listBids.isEmpty()) {
				pDialog = CommonFunctions.showProgress(getContext());
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("job_id", jobId);
				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());
				map.put("type", SelectedTab);
				map.put("start_limit", startLimit);
				JSONObject json = new JSONParser().performPostServiceCall(getString(R.string.connection) + getString(R.string.service_posted_task_bids_list), map, getActivity());
				if (json != null) {
					if (json.getString("response_code").equals("7")) {
						result = 7;
						return json.getString("message");
					} else if (json.getString("response_code").equals("1")) {
						temp = ObjectsFomJson.convertBidsListJson(json.getJSONArray("data"));
					}
					return json.getString("response_code");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if (response == null) {
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					} else if (result == 7) {
						CommonFunctions.showAlertForBlockedUser(getContext(), response);
					} else {
						// "1" brings a page; "0" means nothing (more) to show.
						if (!isLoadMore) {
							listBids.clear();
						}
						listBids.addAll(temp);
						adapter.notifyDataSetChanged();
						tvNoBids.setVisibility(listBids.isEmpty() ? View.VISIBLE : View.GONE);
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			if (pDialog != null) {
				pDialog.dismiss();
			}
			objGetBids = null;
		}
	}

	private Activity getActivity() {
		return this;
	}

	private Context getContext() {
		return this;
	}
}
