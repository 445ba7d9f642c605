/*
 * Shows a business user's discarded work items as a paged list fetched from a POST service.
 * onCreate clears the shared static listTask, and setViews wires up the header, the back button
 * and the load-more list before getTaskData starts AsyncGetTasks for the first page. Scrolling to
 * the end runs LoadMoreDataTask, which sends the last item's id and the current list size as the
 * offset and appends the returned page to listTask. A field reference to each task keeps a second
 * one from starting while it is set, and each task clears its reference in onPostExecute. A
 * response_code of "7" shows a blocked-user alert instead of the list, and closing the activity
 * empties listTask.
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

public class Business_DiscardedWorkListActivity extends Activity{
	
	private TextView tvHeader;
	private LoadMoreListView listview;
	private Business_WorkListAdapter adapter;
	/**
	 * Static, so it is shared by every instance of this activity. AsyncGetTasks replaces it when a
	 * non-empty first page arrives, and LoadMoreDataTask appends later pages to it.
	 */
	public static LinkedList<TaskListDetailBusiness> listTask = new LinkedList<TaskListDetailBusiness>();
	private ImageView btnBack;
	private AppPreferences appPrefs = null;
	private LoadMoreDataTask objLoadMoreDataTask = null;
	private AsyncGetTasks objGetTasks = null;
	ProgressDialog pDialog;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.business_discardedtasklist_activity);
	        try{
	        	appPrefs= new AppPreferences(getContext());
	        	// Clears items left by an earlier instance, since the list is static and would
	        	// otherwise outlive the activity that filled it.
	        	listTask.clear();
	        }catch (Exception e) {
				e.printStackTrace();
			}
	        setViews();
	    }

	 @Override
	protected void onResume() {
		 if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		 // Shows the placeholder row whenever nothing is loaded, for example while the first fetch
		 // is still running or after it returned no items.
		 if(listTask==null || listTask.size()<=0){
				setEmptyAdapter();
			}
		super.onResume();
	}
	 
	private void setViews(){
		 tvHeader=(TextView)findViewById(R.id.txtHeader);
	        tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
	        tvHeader.setText("Discarded Work");
	        
	        listview = (LoadMoreListView)findViewById(R.id.listViewTasks);
			listview.setDividerHeight(0);
			listview.setFadingEdgeLength(0);
			// A load is started only when none is pending (objLoadMoreDataTask is null) and the
			// device is online. If either check fails, nothing runs.
			listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					if (objLoadMoreDataTask == null) {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							objLoadMoreDataTask = new LoadMoreDataTask();
							objLoadMoreDataTask.execute();
						} else {
							CommonFunctions
									.toastShort(getContext(), "No Internet Connection");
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
			
			getTaskData();
	}
	 
	protected void getTaskData() {
		try {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if (objGetTasks == null) {
					objGetTasks = new AsyncGetTasks();
					objGetTasks.execute();
				}
			} else {
				CommonFunctions
						.toastShort(getContext(), "No Internet Connection");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	 public void setAdapter() {

			if (Business_DiscardedWorkListActivity.listTask != null && Business_DiscardedWorkListActivity.listTask.size() > 0) {

				setListAdapter(Business_DiscardedWorkListActivity.listTask);

			} else {
				setEmptyAdapter();
			}
		}

		/**
		 * Shows a single non-clickable row with the "no task" string. The click listener and the
		 * selector are cleared so the placeholder gives no tap feedback.
		 */
		public void setEmptyAdapter() {
			listview
					.setAdapter(new ArrayAdapter<String>(getContext(),
							R.layout.template_text, new String[] { getString(R.string.no_task_available) }));
			listview.setCacheColorHint(Color.TRANSPARENT);
			listview.setOnItemClickListener(null);
			listview.setSelector(android.R.color.transparent);

		}

		private void setListAdapter(LinkedList<TaskListDetailBusiness> listWorks) {
			adapter= new Business_WorkListAdapter(getContext(), listWorks, true,false);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		}
		 
	/**
	 * Routes the back key through closeActivity so listTask is emptied before the activity
	 * finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void closeActivity() {
		listTask.clear();
		finish();
	}
	
	class AsyncGetTasks extends AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		/**
		 * result is set to 7 in doInBackground when the user is blocked. onPostExecute reads it to
		 * choose the alert over the list.
		 */
		ProgressDialog pDialog = null; int result=0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());

			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout  = (LinearLayout)inflater.inflate(R.layout.custom_progress,null);
			try{
				ImageView img = (ImageView)layout.findViewById(R.id.image);
				img.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable)img.getBackground();
				anim.setOneShot(false);
				anim.start();
			}catch(Exception e){
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// The custom layout is set after show(), which replaces the dialog's default content
			// with the animated image.
			pDialog.setContentView(layout);

		}

		@Override
		protected String doInBackground(String... args) {
			try {
				String urlRoute = getString(R.string.connection)
						+ getString(R.string.service_browse_work_suggestions_alltask_list);
				HashMap<String, String> params = new HashMap<String, String>();
				// The first page always starts from last_id "0" and start_limit "0". Type "2" is
				// also sent by LoadMoreDataTask.
				params.put("last_id","0");
				params.put("user_id", appPrefs.getUserId());
				params.put("email_id", appPrefs.getEmailId());
				params.put("start_limit","0");
				params.put("type","2");
				JSONObject json = new JSONParser().performPostServiceCall(
						urlRoute, params, getActivity());
				if (json != null) {
					try {
						if (json.getString("response_code")
								.equals("1")) {
							JSONArray jArray = json.getJSONArray("data");
							LinkedList<TaskListDetailBusiness> listTaskTemp = null;
							if (jArray != null) {
								listTaskTemp = ObjectsFomJson.convertTaskListBusinessJson(
										jArray,0);
								// listTask is replaced only by a non-empty page. Otherwise it
								// stays as onCreate left it (empty), and setAdapter falls back to
								// the placeholder.
								if (listTaskTemp != null
										&& listTaskTemp.size() > 0) {
									listTask=listTaskTemp;
								}
							}
							// Returns "true" whenever the code is "1", even if no items came back.
							// Any other outcome not matched below returns null.
							return "true";
						} else if (json.getString("response_code")
								.equals("0")) {
							return json.getString("message");
						}else if (json.getString("response_code")
								.equals("7")) {
							// response code 7: the user is blocked
							result=7;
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
		protected void onPostExecute(String resultValue) {
			try {
				// When the shared flag is false, this result is dropped and the flag is set back
				// to true, so only one pending result is skipped.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (resultValue != null) {
						if(result==7){
							CommonFunctions.showAlertForBlockedUser(getContext(), resultValue);

						}else{
							// Also reached for a code "0" message, since only null and result==7
							// are told apart here. In that case listTask is empty and the
							// placeholder is shown.
							setAdapter();
						}
					} else {
						CommonFunctions.toastLong(getContext(),
								"Problem in connecting to Internet. Please Try Again Later...");
					}
				}else{
					Constant_Strings.HANDLE_ONPOST=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the guard lets getTaskData start a new fetch.
			objGetTasks = null;
			if (pDialog != null) {
				pDialog.dismiss();
			}
			anim.stop();

		}
	}
	
	private class LoadMoreDataTask extends AsyncTask<Void, Void, String> {
		// The page read in the background; it is appended to listTask, which the shown adapter
		// reads, on the UI thread in onPostExecute.
		LinkedList<TaskListDetailBusiness> listTaskTemp = null;

		@Override
		protected String doInBackground(Void... args) {
			if (isCancelled()) {
				return null;
			}
			try {

				String urlRoute = getString(R.string.connection)
						+ getString(R.string.service_browse_work_suggestions_alltask_list);
				HashMap<String, String> params = new HashMap<String, String>();
				// Paging uses the current list. For example, with 20 items loaded, last_id is the
				// 20th item's d_id and start_limit is "20". If listTask is empty, get(-1) throws,
				// the outer catch handles it, and the task returns null with nothing to append.
				params.put("last_id",
						listTask.get(listTask.size() - 1).getD_id());
				params.put("user_id", appPrefs.getUserId());
				params.put("email_id", appPrefs.getEmailId());
				params.put("type","2");
				params.put("start_limit", String.valueOf(listTask.size()));
				JSONObject json = new JSONParser().performPostServiceCall(
						urlRoute, params, getActivity());
				if (json != null) {
					try {
						if (json.getString("response_code")
								.equals("1")) {
							JSONArray jArray = json.getJSONArray("data");
							if (jArray != null) {
								listTaskTemp = ObjectsFomJson.convertTaskListBusinessJson(
										jArray,0);
							}
						}else if (json.getString("response_code")
								.equals("7")) {
							// Only the blocked case returns a message. Every other path returns
							// null, which onPostExecute treats as "append whatever listTaskTemp
							// holds".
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
		protected void onPostExecute(String result) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if (result != null) {
						CommonFunctions.showAlertForBlockedUser(getContext(), result);
					} else {
						// Ends the list's loading state before the new rows are added, even when
						// the page came back empty.
						listview.onLoadMoreComplete();
						if (listTaskTemp != null
								&& listTaskTemp.size() > 0) {
							for (int i = 0; i < listTaskTemp.size(); i++) {
								listTask.add(listTaskTemp.get(i));
							}
						}
						// Scrolls to the last row that was already showing before the refresh,
						// which is the position where the appended rows begin.
						listview.setSelection(adapter.getCount()-1);
						adapter.notifyDataSetChanged();
					}
				}else{
					Constant_Strings.HANDLE_ONPOST=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared outside the try, so a failed append still lets the next scroll start a new
			// load.
			objLoadMoreDataTask = null;
		}

		@Override
		protected void onCancelled() {
			try {
				// Ends the list's loading state when the task is cancelled, since onPostExecute
				// does not run in that case.
				listview.onLoadMoreComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Inside the AsyncTask and listener classes, `this` would refer to the inner object, so these
	 * helpers return the enclosing activity instead.
	 */
	private Activity getActivity() {
        return this;
    }
	private Context getContext() {
        return this;
    }
}
