/*
 * Lets the user pick several categories from a server-backed grid and merge the picks into a
 * static category list owned by either the signup screen or the profile screen, chosen by the
 * launching intent. On start, getCategoryData loads the first page of the full list, and scrolling
 * near the end makes getCategoryDataLoadMore append further pages. A search bar swaps the grid
 * onto a separate search-result list, and every handler reads isDisplaySearch to pick which of the
 * two lists it works on. Continue merges the selected items of whichever list is shown, skipping
 * ids already stored, then finishes.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltafen.taskkers.adapter.LazyAdapterMultiSelection;
import com.raltafen.taskkers.objects.Category;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business_SelectMultipleCategory extends Activity {

	private ImageView btnBack;
	private Button btnContinue;
	
	private GridView gridViewCategory;
	
	private TextView tvHeader;
	private TextView tvCategoryTitle;

	private TextView tvNoCategoryAvailable;

	private LinearLayout layoutSearch;
	private ProgressBar progressBar1;
	private EditText edtSearch;
	private ImageView btnSearch;
	
	private int  previousTotal = 0; // The total number of items in the dataset after the last load
	private int visibleThreshold = 20; // The minimum amount of items to have below your current scroll position before loading more.
	
	/**
	 * Grid position passed to setSelection whenever the adapter is rebuilt; viewSearch saves the
	 * full list's first visible position here, and each result from getCategoryData resets it to
	 * 0, so closing search restores the old position only if no search result arrived meanwhile.
	 */
	private int selectionCount = 0;
	
	private boolean loading = true; // True if we are still waiting for the last set of data to load.
	
	/**
	 * Chooses which list the grid, the taps, both tasks and Continue use: the search results when
	 * true, the full list when false.
	 */
	private boolean isDisplaySearch = false;
	/**
	 * Picks where Continue stores the selection: SignupActivity_Business.categoryList when true,
	 * UserProfileBusinessActivity.categoryList otherwise.
	 */
	private boolean isFromSignup = false;	
	
	/**
	 * Full category list, filled page by page and kept while the search bar is open, so its
	 * selections survive a search.
	 */
	private ArrayList<Category> categorylistArray = new ArrayList<Category>();
	/**
	 * Search results, replaced by each new search and cleared when the search bar closes.
	 */
	private ArrayList<Category> categorylistArraySearch = new ArrayList<Category>();
	
	private LazyAdapterMultiSelection lazyAdapter;
	/**
	 * Non-null while a first-page or search request runs; callers check it so only one such
	 * request runs at a time, and onPostExecute sets it back to null.
	 */
	private getCategoryData objAsyncTaskCategory = null;
	/**
	 * Non-null while a page is loading; the scroll listener starts no new page until onPostExecute
	 * clears it.
	 */
	private getCategoryDataLoadMore objCategoryDataLoadMore = null;
	
	/**
	 * Last search text sent, so pressing search again with the same trimmed text sends no repeat
	 * request; hideSearch empties it.
	 */
	private String prevStringValue = "";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.postwork_withoutlogin_step1);
		
		Intent intent = getIntent();
		
		// Only an extra "from" equal to "signup" selects the signup list; no extras, no key or any
		// other value selects the profile list.
		if(intent.getExtras() != null && intent.getExtras().containsKey("from") && intent.getExtras().getString("from").equals("signup"))
			isFromSignup = true;
		else
			isFromSignup = false;
		
		setViews();
	}
	
	private void setViews() {
		
		layoutSearch	= (LinearLayout) findViewById(R.id.layoutSearch);
		edtSearch		= (EditText) findViewById(R.id.edtSearch);
		progressBar1	= (ProgressBar) findViewById(R.id.progressBar1);
		
		gridViewCategory	   = (GridView) findViewById(R.id.gridViewCategory);		
		
		tvHeader				= (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText("Target Industry");
		
		tvNoCategoryAvailable	= (TextView) findViewById(R.id.tvNoCategoryAvailable);
		tvNoCategoryAvailable.setTypeface(CommonFunctions.getBold(getContext()));
		
		tvCategoryTitle			= (TextView) findViewById(R.id.tvCategoryTitle);
		tvCategoryTitle.setTypeface(CommonFunctions.getRegular(getContext()));
		tvCategoryTitle.setText("Select Target Industry");
		
		btnBack				= (ImageView) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While searching, back closes only the search bar and returns to the full list;
				// otherwise it leaves the screen.
				if(!isDisplaySearch)
				{
					closeActivity();
				}
				else
				{
					hideSearch();
				}	
			}
		});
		
		btnContinue			= (Button) findViewById(R.id.btnContinue);
		btnContinue.setTypeface(CommonFunctions.getBold(getContext()));
		btnContinue.setVisibility(View.VISIBLE);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				try 
				{
					// Appends each selected item of the shown list to the chosen static list.
					// Items already stored are kept even if deselected here, and selections made
					// in the other, hidden list are not merged.
					if(isFromSignup)
					{
						if(isDisplaySearch)
						{
							for(int i = 0; i < categorylistArraySearch.size(); i++) 
							{
								if(categorylistArraySearch.get(i).isSelected())
								{
									boolean isAlreadyStored = false;
									
									// Linear scan by category id so the static list never gets a
									// duplicate; e.g. if it holds id "5" and ids "5" and "9" are
									// selected, only "9" is appended.
									for(int j = 0; j < SignupActivity_Business.categoryList.size(); j++)
									{
										if(categorylistArraySearch.get(i).getCategory_id().equals(SignupActivity_Business.categoryList.get(j).getCategory_id()))
										{
											isAlreadyStored = true;
											break;
										}
									}
									
									if(!isAlreadyStored)
										SignupActivity_Business.categoryList.add(categorylistArraySearch.get(i));
								}
							}	
						}
						else
						{
							for(int i = 0; i < categorylistArray.size(); i++) 
							{
								if(categorylistArray.get(i).isSelected())
								{
									boolean isAlreadyStored = false;
									
									for(int j = 0; j < SignupActivity_Business.categoryList.size(); j++)
									{
										if(categorylistArray.get(i).getCategory_id().equals(SignupActivity_Business.categoryList.get(j).getCategory_id()))
										{
											isAlreadyStored = true;
											break;
										}
									}
									
									if(!isAlreadyStored)
										SignupActivity_Business.categoryList.add(categorylistArray.get(i));
								}
							}
						}
					}
					else
					{
						if(isDisplaySearch)
						{
							for(int i = 0; i < categorylistArraySearch.size(); i++) 
							{
								if(categorylistArraySearch.get(i).isSelected())
								{
									boolean isAlreadyStored = false;
									
									for(int j = 0; j < UserProfileBusinessActivity.categoryList.size(); j++)
									{
										if(categorylistArraySearch.get(i).getCategory_id().equals(UserProfileBusinessActivity.categoryList.get(j).getCategory_id()))
										{
											isAlreadyStored = true;
											break;
										}
									}
									
									if(!isAlreadyStored)
										UserProfileBusinessActivity.categoryList.add(categorylistArraySearch.get(i));
								}
							}	
						}
						else
						{
							for(int i = 0; i < categorylistArray.size(); i++) 
							{
								if(categorylistArray.get(i).isSelected())
								{
									boolean isAlreadyStored = false;
									
									for(int j = 0; j < UserProfileBusinessActivity.categoryList.size(); j++)
									{
										if(categorylistArray.get(i).getCategory_id().equals(UserProfileBusinessActivity.categoryList.get(j).getCategory_id()))
										{
											isAlreadyStored = true;
											break;
										}
									}
									
									if(!isAlreadyStored)
										UserProfileBusinessActivity.categoryList.add(categorylistArray.get(i));
								}
							}
						}
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// Reached even when the merge throws, so the screen always closes after Continue.
				finish();
			}
		});
		
		btnSearch			= (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.VISIBLE);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				// The first press only opens the search bar; later presses search, but only with
				// non-empty trimmed text, a connection, text differing from the last search, and
				// no first-page or search request already running.
				if(!isDisplaySearch)
				{
					viewSearch();
				}
				else if(edtSearch.getText().toString().trim().length() > 0)
				{
					if(CommonFunctions.isConnectedToInternet(getContext()))
					{
						if(!prevStringValue.equals(edtSearch.getText().toString().trim()))
						{
							prevStringValue = edtSearch.getText().toString().trim();
							
							if(objAsyncTaskCategory == null) 
							{
								objAsyncTaskCategory = new getCategoryData();
								objAsyncTaskCategory.execute();
							}
						}
					}
					else
						CommonFunctions.toastShort(getContext(), "No Internet Connection");
				}
			}
		});
		
		// Starts the first page of the full list; with no connection only a toast shows, and
		// nothing retries the load.
		if(CommonFunctions.isConnectedToInternet(getContext())) {
			if(objAsyncTaskCategory == null) {
				objAsyncTaskCategory = new getCategoryData();
				objAsyncTaskCategory.execute();
			}
		}
		else
			CommonFunctions.toastShort(getContext(), "No Internet Connection");

		gridViewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				doOnClick(position);
			}
		});
		gridViewCategory.setOnScrollListener(new EndlessScrollListener());
	}
	
	protected void viewSearch() 
	{
		// Saves the full list's scroll position before the grid is emptied for searching.
		selectionCount = gridViewCategory.getFirstVisiblePosition();
		
		progressBar1.setVisibility(View.GONE);		
		tvHeader.setVisibility(View.GONE);
		layoutSearch.setVisibility(View.VISIBLE);
		
		// Empties the grid until search results arrive; lazyAdapter still refers to the full-list
		// adapter.
		gridViewCategory.setAdapter(null);
		
		edtSearch.setText("");		
		edtSearch.requestFocus();
		
		isDisplaySearch = true;
	}

	
	protected void hideSearch() 
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);		
		
		tvHeader.setVisibility(View.VISIBLE);
		layoutSearch.setVisibility(View.GONE);
		
		isDisplaySearch = false;
		// Dropping the results and prevStringValue lets the same text be searched again after
		// reopening, and makes setCategoryAdapter rebuild on the full list.
		categorylistArraySearch.clear();
		
		prevStringValue = "";
		
		setCategoryAdapter();
	}
	
	protected void closeActivity() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
		
		finish();
	}
	
	private class getCategoryData extends AsyncTask<String, String, String> 
	{
		ProgressDialog pDialog;
		private AnimationDrawable anim;
		int result = 0;
		// The categories read in the background; they go into the shown list, which the grid's
		// adapter reads, on the UI thread in onPostExecute.
		ArrayList<Category> listReceived = new ArrayList<Category>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout v = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
			try {
				ImageView imgView = (ImageView) v.findViewById(R.id.image);
				imgView.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) imgView.getBackground();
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
		protected String doInBackground(String... params) 
		{
			try
			{
				String			url 				= "";
				
				HashMap<String, String> query_values = new HashMap<String, String>();
				
				if(isDisplaySearch) 
				{
					url = getString(R.string.connection);								
					url +=	getString(R.string.service_search_category);
					
					query_values.put("search_text", edtSearch.getText().toString().trim());					
					query_values.put("type", "0");
				}
				else
				{
					url = getString(R.string.connection);								
					url +=	getString(R.string.service_get_category_list);
				}
				
				// Both the full list and a search start from offset 0; later pages come from
				// getCategoryDataLoadMore.
				query_values.put("start_limit", "0");
				query_values.put("user_id", new AppPreferences(getContext()).getUserId());
				query_values.put("email_id", new AppPreferences(getContext()).getEmailId());
				
				JSONObject json 			= new JSONParser().performPostServiceCall(url, query_values, getActivity());
				
				// Code "1" carries the category array in "data", "0" a message, and "7" a message
				// for a blocked user; any other code or an exception ends in a null result.
				if(json.getString("response_code").equals("1")) 
				{
					JSONArray categoryListJson		= new JSONArray(json.getString("data"));

					for(int i = 0; i < categoryListJson.length(); i++) 
					{
						// A malformed entry is skipped alone, so the rest of the page still loads.
						try {
							JSONObject jCategory = categoryListJson.getJSONObject(i);
							
							Category objCategory = new Category();												
							
							objCategory.setCategory_id(jCategory.getString("category_id"));
							objCategory.setCategory_name(jCategory.getString("category_name"));
							objCategory.setImage_name(jCategory.getString("image_name"));
							objCategory.setSelected(false);
							
							listReceived.add(objCategory);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return "true";
				}
				else if(json.getString("response_code").equals("0")) 
				{
					// The message text itself is never shown: onPostExecute treats this like a
					// success with no items, so a search gets an empty list and the no-category
					// text.
					return json.getString("message");
				}
				else if(json.getString("response_code").equals("7")) 
				{
					// Marks a blocked user so onPostExecute shows the blocked-user alert with this
					// message instead of touching the lists.
					result = 7;
					return json.getString("message");
				}				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// Null makes onPostExecute show the connection-problem toast.
			return null;
		}
		
		@Override
		protected void onPostExecute(String response) 
		{
			try
			{
				// When the shared flag is false, this result is dropped and the flag set back to
				// true, so only one result is skipped.
				if(Constant_Strings.HANDLE_ONPOST) 
				{
					if(response != null) 
					{
						if(result == 7)
						{
							CommonFunctions.showAlertForBlockedUser(getContext(), response);
						}
						else
						{
							// The dialog keeps the search bar from opening or closing meanwhile, so
							// isDisplaySearch still names the list the request was for.
							if(isDisplaySearch) {
								// Search results replace the previous search, while the full list
								// is only appended to.
								categorylistArraySearch.clear();
								categorylistArraySearch.addAll(listReceived);
							} else {
								categorylistArray.addAll(listReceived);
							}
							selectionCount = 0;
							setCategoryAdapter();
						}
					}
					else
					{
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					}
				}
				else
					Constant_Strings.HANDLE_ONPOST = true;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// Cleared before the dialog closes so the next search press can start a new request.
			objAsyncTaskCategory = null;
			anim.stop();
			if(pDialog != null) 
				pDialog.dismiss();
		}						
	}
	
	public void setCategoryAdapter() 
	{
		// A new list starts its own count, so the endless scroll compares against this list only.
		previousTotal = 0;
		try {
			// An empty list gives no adapter, so the branch below hides the grid and shows the
			// no-category text.
			if(isDisplaySearch && categorylistArraySearch.size() > 0)
				lazyAdapter = new LazyAdapterMultiSelection(getContext(), R.layout.category_item, categorylistArraySearch);
			else if(!isDisplaySearch && categorylistArray.size() > 0)
				lazyAdapter = new LazyAdapterMultiSelection(getContext(), R.layout.category_item, categorylistArray);
			else
				lazyAdapter = null;
			
			if(lazyAdapter != null && lazyAdapter.getCount() > 0) {
				gridViewCategory.setVisibility(View.VISIBLE);
				gridViewCategory.setAdapter(lazyAdapter);
				// Restores the saved position; 0 after a fresh load.
				gridViewCategory.setSelection(selectionCount);
				tvNoCategoryAvailable.setVisibility(View.GONE);
				
				lazyAdapter.notifyDataSetChanged();
			}
			else {
				gridViewCategory.setVisibility(View.GONE);				
				tvNoCategoryAvailable.setVisibility(View.VISIBLE);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		
		 @Override
		 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		 {
			 // While a page is loading, scrolling does nothing, so only one page request runs at a
			 // time.
			 if(objCategoryDataLoadMore == null) 
			 {
				 if (loading) 
				 {
					 // After a load, a count at least as large as the one recorded before ends the
					 // wait and records the new count.
					 if (totalItemCount >= previousTotal) 
					 {
						 loading = false;
						 previousTotal = totalItemCount;
					 }
				 }
				 // Loads more when the items below the visible window number no more than
				 // firstVisibleItem plus 20; e.g. with 30 items, 10 visible and first at 5, 20 is
				 // at most 25, so a page is requested.
				 if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) 
				 {
					 if(CommonFunctions.isConnectedToInternet(getContext())) 
					 {
						 objCategoryDataLoadMore = new getCategoryDataLoadMore();
						 objCategoryDataLoadMore.execute();
						 
						 // Makes the next scroll compare against previousTotal before another page
						 // may start.
						 loading = true;
					 }
				 }
			 }
		 }
		 
		 @Override
		 public void onScrollStateChanged(AbsListView view, int scrollState) {
			 
		 }
	}
	
	private class getCategoryDataLoadMore extends AsyncTask<String, String, String>
	{
		int result = 0;
		// The page read in the background and the list it was read for; the page is appended to
		// that list, which the grid's adapter reads, on the UI thread in onPostExecute.
		ArrayList<Category> listReceived = new ArrayList<Category>(), listTarget = null;
		
		@Override
		protected void onPreExecute() 
		{
			progressBar1.setVisibility(View.VISIBLE);
			
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			try
			{
				String			url 				= "";
				
				HashMap<String, String> query_values = new HashMap<String, String>();
				
				if(isDisplaySearch) 
				{
					url = getString(R.string.connection);								
					url +=	getString(R.string.service_search_category);
					
					// The offset equals how many items the list already holds; e.g. with 20 shown,
					// start_limit is "20", so each page follows the last.
					query_values.put("start_limit", String.valueOf(categorylistArraySearch.size()));
					// Remembers which list the page was asked for, so onPostExecute appends to
					// that list.
					listTarget = categorylistArraySearch;
					query_values.put("search_text", edtSearch.getText().toString());					
					query_values.put("type", "0");
				}
				else
				{
					url = getString(R.string.connection);								
					url +=	getString(R.string.service_get_category_list);
					
					query_values.put("start_limit", String.valueOf(categorylistArray.size()));
					listTarget = categorylistArray;
				}
				
				query_values.put("user_id", new AppPreferences(getContext()).getUserId());
				query_values.put("email_id", new AppPreferences(getContext()).getEmailId());
				
				JSONObject json 			= new JSONParser().performPostServiceCall(url, query_values, getActivity());
				
				if(json.getString("response_code").equals("1")) 
				{
					JSONArray categoryListJson		= new JSONArray(json.getString("data"));

					for(int i = 0; i < categoryListJson.length(); i++) 
					{
						try {
							JSONObject jCategory = categoryListJson.getJSONObject(i);
							
							Category objCategory = new Category();												
							
							objCategory.setCategory_id(jCategory.getString("category_id"));
							objCategory.setCategory_name(jCategory.getString("category_name"));
							objCategory.setImage_name(jCategory.getString("image_name"));
							objCategory.setSelected(false);
							
							listReceived.add(objCategory);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return "true";
				}
				else
				{
					if(json.getString("response_code").equals("7")) 
					{
						result = 7;						
					}					
					
					// A non-"1" code returns the server message, which onPostExecute ignores
					// unless the code was "7".
					return json.getString("message");
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// "error" rather than null marks a failure, which onPostExecute ignores with no toast.
			return "error";
		}
		
		@Override
		protected void onPostExecute(String response) 
		{
			try 
			{				
				if(Constant_Strings.HANDLE_ONPOST) 
				{
					if(response != null && !response.equals("error"))
					{
						if(result == 7)
						{
							CommonFunctions.showAlertForBlockedUser(getContext(), response);
						}
						else
						{
							// Only a successful page is appended, and the current adapter redraws
							// it.
							if(response.equals("true")) {
								listTarget.addAll(listReceived);
								lazyAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				else
					Constant_Strings.HANDLE_ONPOST = true;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// Clearing the task lets the scroll listener request the next page.
			objCategoryDataLoadMore = null;
			progressBar1.setVisibility(View.GONE);
		}
	}
	
	protected void doOnClick(int position) 
	{
		try
		{
			// Taps toggle the item at the same index in the shown list, which matches the grid
			// because the adapter was built on that list.
			if(isDisplaySearch)
			{
				if(categorylistArraySearch.get(position).isSelected()) 
				{
					categorylistArraySearch.get(position).setSelected(false);
				}
				else
				{
					categorylistArraySearch.get(position).setSelected(true);
				}
			}
			else
			{
				if(categorylistArray.get(position).isSelected()) 
				{
					categorylistArray.get(position).setSelected(false);
				}
				else
				{
					categorylistArray.get(position).setSelected(true);
				}
			}
			
			// Redraws the grid so the new selection state is shown.
			lazyAdapter.notifyDataSetChanged();	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}

	/**
	 * Lets the inner tasks pass the Activity where JSONParser needs one.
	 */
	private Activity getActivity() 
	{		
		return this;
	}
	
	/**
	 * Lets listeners and inner tasks reach this Activity as a Context without a qualified this.
	 */
	private Context getContext() 
	{		
		return this;
	}
}
