/*
 * Shows a searchable, paged list of message templates from a web service and, depending on the
 * "from" extra, either lets the user manage them or pick one to return to the caller. onCreate
 * reads "from", and setViews wires the header, search box, list and buttons. A search tap, or the
 * search box being emptied, starts AsyncGetTemplateList, which replaces the static templateList
 * with the first page. Reaching the list end starts LoadMoreDataTask, which appends the next page.
 * Each task runs one instance at a time through its field, which its onPostExecute sets back to
 * null.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.taskkers.adapter.SearchTemplateListAdapter;
import com.raltafen.taskkers.objects.Template;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Business_ManageTemplateActivity extends Activity {

	/**
	 * Non-null while a page load runs; onLoadMore checks it so a second scroll to the end starts
	 * no extra request.
	 */
	private LoadMoreDataTask objLoadMoreDataTask = null;
	
	/**
	 * Sent as search_txt by both tasks, so later pages keep the same filter; it is set only by the
	 * search icon and emptied when the box is cleared.
	 */
	private String searchText = "";
	private SearchTemplateListAdapter adapter;

	private TextView tvHeader;
	private ImageView btnBack, btnAdd,btnShare;
	
	private ImageView imgSearch;

	/**
	 * "0" is manage mode: add button shown, taps do nothing, and the adapter gets setFrom(0). Any
	 * other value, including the default "-1", is select mode, where a tap returns the template.
	 */
	private String from="-1";
	
	/**
	 * Guard used by getTemplateList so only one first-page fetch runs at a time.
	 */
	private AsyncGetTemplateList objAsyncGetTemplateList = null;
	
	public static LoadMoreListView listviewSearch;
	/**
	 * Static, so it outlives one instance; onCreate and a finishing onPause clear it. Row
	 * positions in the adapter index straight into it.
	 */
	public static ArrayList<Template> templateList = new ArrayList<Template>();
	
	/**
	 * When true, emptying the search box reloads the unfiltered list. getTemplateList and onResume
	 * set it.
	 */
	private boolean isFromSearch = false; 
	
	private AutoCompleteTextView edtSeachText = null;
	// The template tap handler, kept so it can be set again after the placeholder row removed it.
	private AdapterView.OnItemClickListener templateClickListener = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_template_activity);
		// Dropped here because the static list can still hold rows from an earlier instance.
		templateList.clear();
		Intent intent = getIntent();
		if (intent.hasExtra("from")) {
			Bundle bun = intent.getExtras();
			from = bun.getString("from");
		}
		setViews();
	}

	private void setViews() {
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		
		if(from.equals("0"))
		{
			tvHeader.setText("Manage Templates");	
		}
		else
		{
			tvHeader.setText("Select Template");
		}
		
		btnAdd = (ImageView) findViewById(R.id.btnAdd);
		if(from.equals("0")){
			btnAdd.setVisibility(View.VISIBLE);
		}else{
			btnAdd.setVisibility(View.INVISIBLE);	
		}
		
		
		btnShare = (ImageView) findViewById(R.id.btnShare);
		btnShare.setVisibility(View.GONE);
		
		edtSeachText = (AutoCompleteTextView) findViewById(R.id.edtSeachText);
		edtSeachText.setTypeface(CommonFunctions.getRegular(getContext()));
		edtSeachText.addTextChangedListener(watcher);

		listviewSearch = (LoadMoreListView) findViewById(R.id.listviewSearch);
		listviewSearch.setDividerHeight(0);
		// In select mode the tapped row's five template fields go into the result intent, returned
		// with RESULT_OK. The handler is kept in a field because setEmptyAdapter removes it.
		listviewSearch.setOnItemClickListener(templateClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (!from.equals("0")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtSeachText.getWindowToken(),0);
					
					Intent i = new Intent();
					i.putExtra("attachedfilename",
							templateList.get(position).getAttachedfilename());
					i.putExtra("attachedfilepath", templateList.get(
							position).getAttachedfilepath());
					i.putExtra("message", templateList.get(position)
							.getMessage());
					i.putExtra("template_name", templateList.get(position)
							.getTemplate_name());
					i.putExtra("subject", templateList.get(position)
							.getSubject());

					setResult(RESULT_OK, i);
					closeActivity();
				}
			}

		});
		listviewSearch.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (objLoadMoreDataTask == null) {
					// The connection check runs before the task is created, so an offline attempt
					// leaves the field null and a later scroll can retry.
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						objLoadMoreDataTask = new LoadMoreDataTask();
						objLoadMoreDataTask.execute();
					} else {
						CommonFunctions.toastShort(getContext(),"No Internet Connection");
					}

				}
			}
		});

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				closeActivity();
			}
		});

		imgSearch = (ImageView) findViewById(R.id.imgSearch);
		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtSeachText.getWindowToken(), 0);

				// A blank box starts no search; clearing it is handled by the watcher instead.
				if (edtSeachText.getText().toString().trim().length() > 0) {
					searchText = edtSeachText.getText().toString().trim();
					getTemplateList(true);
				}
			}
		});

		

		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(),0);
					Intent i = new Intent(getContext(),Business_CreateTemplateActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Does nothing if a fetch is already running, and in that case isFromSearch keeps its old
	 * value. When offline it only shows a toast.
	 */
	private void getTemplateList(boolean isFromSearch) {
		if (CommonFunctions.isConnectedToInternet(getContext())) {
			if (objAsyncGetTemplateList == null) {
				this.isFromSearch = isFromSearch;
				objAsyncGetTemplateList = new AsyncGetTemplateList();
				objAsyncGetTemplateList.execute();
			}
		} else {
			CommonFunctions.toastShort(getContext(), "No Internet Connection");
		}
	}

	// Setting Empty Data Adapter
	public void setEmptyAdapter() {
		// Swaps in a one-row placeholder adapter but leaves templateList as it was.
		listviewSearch.setAdapter(new ArrayAdapter<String>(
				getContext(),
				R.layout.template_text,
				new String[] { "No Templates Available" }));
		listviewSearch.setCacheColorHint(Color.TRANSPARENT);
		// The placeholder row is not a Template, so clicks on it are disabled until templates are
		// listed again.
		listviewSearch.setOnItemClickListener(null);
		listviewSearch.setSelector(android.R.color.transparent);

	}

	/**
	 * Fetches the first page, with start_limit and last_id both "0", behind a progress dialog the
	 * user cannot cancel.
	 */
	private class AsyncGetTemplateList extends AsyncTask<String, String, String> {
		ProgressDialog pDialog = null;
		JSONObject json = null;
		private AnimationDrawable anim;
		/**
		 * Set to 7 when the service answers with response_code "7", so onPostExecute shows the
		 * blocked-user alert rather than the placeholder.
		 */
		int result = 0;
		// The templates read in the background; they replace templateList, which the shown
		// adapter reads, on the UI thread in onPostExecute. Null unless code "1" arrived.
		ArrayList<Template> listReceived = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(getContext());

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.custom_progress, null);
			// If the animation cannot be set up, the error is only printed and the dialog is still
			// shown.
			try {
				ImageView img = (ImageView) layout.findViewById(R.id.image);
				img.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) img.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);

			pDialog.show();
			// Set after show() so the animated layout replaces the content the dialog builds when
			// first shown.
			pDialog.setContentView(layout);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HashMap<String, String> hashArray = new HashMap<String, String>();

				JSONParser jsonParser = new JSONParser();
				String URL = getString(R.string.connection)
						+ getString(R.string.service_template_get_list);

				hashArray.put("start_limit", "0");
				hashArray.put("user_id", new AppPreferences(getContext())
						.getUserId());
				hashArray.put("email_id", new AppPreferences(getContext())
						.getEmailId());
				hashArray.put("search_txt", searchText);
				hashArray.put("last_id", "0");
				
				
				 
				json = jsonParser.performPostServiceCall(URL, hashArray,
						(Activity) getContext());

				if (json == null) {
					return null;
				}
				try {
					if (json.getString("response_code").equals("1")) {
						JSONArray templatesArray = json.getJSONArray("data");
						// Created before the loop, so if a field is missing, the rows already read
						// stay in the list, the exception is printed, and null is returned.
						listReceived = new ArrayList<Template>();
						for (int i = 0; i < templatesArray.length(); i++) {
							Template objTemplate = new Template();
							JSONObject data = templatesArray.getJSONObject(i);
							objTemplate.setTemplate_id(data.getString("template_id"));
							objTemplate.setTemplate_name(data.getString("template_name"));
							objTemplate.setMessage(data.getString("message"));
							objTemplate.setAttachedfilename(data.getString("attachedfile"));
							objTemplate.setAttachedfilepath(data.getString("path"));
							objTemplate.setSubject(data.getString("subject"));
							listReceived.add(objTemplate);
						}
					} else if (json.getString("response_code").equals("7")) {
						result = 7;
						return json.getString("message");
					} else {
						return json.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				// When the shared flag is false, this one result is skipped and the flag is set
				// back to true.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (json == null) {
						CommonFunctions.toastLong(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
					} else {
						if (response != null) {
							if (result == 7) {
								CommonFunctions.showAlertForBlockedUser(getContext(),response);
							} else {
								setEmptyAdapter();
							}
						} else {
							edtSeachText.setThreshold(0);
							// Null when code "1" never arrived, for example when the reply has no
							// response_code. The previous rows are then shown again.
							if (listReceived != null) {
								templateList.clear();
								templateList.addAll(listReceived);
							}
							adapter = new SearchTemplateListAdapter(
									getContext(),
									R.layout.template_item, templateList);
							if (from.equals("0")) {
								adapter.setFrom(0);
							}
							listviewSearch.setAdapter(adapter);
							// Restores the tap handler that setEmptyAdapter removed.
							listviewSearch.setOnItemClickListener(templateClickListener);
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
				// Cleared so the next getTemplateList call can start a fetch.
				objAsyncGetTemplateList = null;
				anim.stop();
				if (pDialog != null) {
					pDialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Text Watcher
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (edtSeachText.getText().toString().trim().length() <= 0) {
					searchText = "";

					if (isFromSearch) {
						getTemplateList(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	/**
	 * Loads the next page. success is 1 for data, 7 for a blocked user, and stays 0 for a null
	 * reply, another code or a parse error.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, String> {
		int success;
		// The page read in the background; it is appended to templateList, which the shown adapter
		// reads, on the UI thread in onPostExecute.
		ArrayList<Template> listReceived = new ArrayList<Template>();

		@Override
		protected String doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}

			try {
				HashMap<String, String> hashArray = new HashMap<String, String>();

				JSONParser jsonParser = new JSONParser();
				String URL = getString(R.string.connection)
						+ getString(R.string.service_template_get_list);

				// Both values come from the rows already held. With 10 templates, start_limit is
				// "10" and last_id is the template_id of templateList.get(9).
				hashArray.put("start_limit",String.valueOf(templateList.size()));
				hashArray.put("user_id", new AppPreferences(getContext()).getUserId());
				hashArray.put("email_id", new AppPreferences(getContext()).getEmailId());
				hashArray.put("search_txt", searchText);
				hashArray.put("last_id", templateList.get(templateList.size() - 1).getTemplate_id());

				JSONObject json = jsonParser.performPostServiceCall(URL,hashArray, (Activity) getContext());

				if (json == null) {
					return null;
				}
				try {
					if (json.getString("response_code").equals("1")) {
						JSONArray templatesArray = json.getJSONArray("data");
						for (int i = 0; i < templatesArray.length(); i++) {
							Template objTemplate = new Template();
							JSONObject data = templatesArray.getJSONObject(i);
							objTemplate.setTemplate_id(data.getString("template_id"));
							objTemplate.setTemplate_name(data.getString("template_name"));
							objTemplate.setMessage(data.getString("message"));
							objTemplate.setAttachedfilename(data.getString("attachedfile"));
							objTemplate.setAttachedfilepath(data.getString("path"));
							objTemplate.setSubject(data.getString("subject"));
							listReceived.add(objTemplate);
						}
						// Set only after the whole array is parsed, so a parse error leaves
						// success at 0 and the partial page is not appended.
						success = 1;
					} else if (json.getString("response_code").equals("7")) {
						success = 7;
						return json.getString("message");
					} else {
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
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
					if (result != null && success == 7) {
						CommonFunctions.showAlertForBlockedUser(getContext(),result);
					} else if (success == 1) {
						// A new adapter is built over the grown list rather than only notified,
						// and the current mode is applied again.
						templateList.addAll(listReceived);
						adapter = new SearchTemplateListAdapter(
								getContext(),
								R.layout.template_item, templateList);
						if (from.equals("0")) {
							adapter.setFrom(0);
						}
						listviewSearch.setAdapter(adapter);
						// Set after the new adapter, which would otherwise reset the list to its
						// top; the view moves to the last row.
						listviewSearch.setSelection(adapter.getCount() - 1);

						adapter.notifyDataSetChanged();
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
				// Ends the footer's loading state for every outcome, including the skipped and
				// failed ones, so the next scroll can trigger another load.
				listviewSearch.onLoadMoreComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try, so a later page load can start even if handling the result threw.
			objLoadMoreDataTask = null;
		}

		@Override
		protected void onCancelled() {
			try {
				// Only ends the footer's loading state; objLoadMoreDataTask is not cleared here.
				listviewSearch.onLoadMoreComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		try {
			if (templateList.size() > 0) {
				if (adapter!=null && adapter.getCount()>0) {
					adapter.notifyDataSetChanged();
				}
			} else {	
				searchText = "";
				isFromSearch = true;	
				edtSeachText.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	protected void closeActivity() {
		finish();
	}

    @Override
	protected void onPause() {
		super.onPause();
		// The static list is cleared only when finishing, so rows survive a plain pause such as
		// opening the create-template screen.
		if(isFinishing()){
			listviewSearch = null;
			templateList.clear();
		}
	}
    
	/**
	 * Returns this activity; the tasks use it as their Context and cast it to Activity for the
	 * JSONParser call.
	 */
	private Context getContext()
	{
		return Business_ManageTemplateActivity.this;
	}
}
