/*
 * Lets the user pick several subcategories of the category stored in GlobalApplicationClass from a
 * list fetched from the server, then passes the chosen ids on. On start an AsyncTask posts the
 * category, user id and email. It fills three parallel lists of names, ids and selected flags and
 * hands them to MultiSelectionAdapter. Item clicks and a select-all check box keep the flags and
 * the adapter in step. Continue joins the selected ids with commas. Depending on the from extra,
 * it either returns them to PostWork_After_Login or stores them globally and opens
 * PostWork_WithoutLogin_Step2.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.taskkers.adapter.MultiSelectionAdapter;
import com.raltafen.taskkers.objects.SubCategory;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.GlobalApplicationClass;
import com.raltafen.taskkers.util.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleSelectionActivity extends Activity
{
	private TextView tvHeader,tvNoSubCategoryAvailable,tvSubCatTitle;
	private ImageView btnBack;
	/**
	 * Selected flag for each row. Index i matches index i in listCategoriyNames and
	 * listCategoryIds, so all three lists must grow and change together.
	 */
	private ArrayList<Boolean> arrBoool=new ArrayList<Boolean>();
	private ArrayList<String> listCategoriyNames=new ArrayList<String>();
	private ArrayList<String> listCategoryIds=new ArrayList<String>();
	private MultiSelectionAdapter adapterMultiSelection;
	private Button btnContinue;
	private LinearLayout LayoutItemAll;
	private CheckBox chkselectAll;
	private AsyncGetSubCategoryData objAsyncGetSubCategoryData=null;
	/**
	 * Set to 1 while an item click unchecks the select-all box, so that box's listener leaves the
	 * other rows' selections alone. It is reset to 0 afterwards.
	 */
	private int flagForSelectAll;
	/**
	 * Caller tag taken from the intent extra. The value "after_login" makes Continue return
	 * results instead of opening the next step.
	 */
	private String from = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiple_selection_activity);
		adapterMultiSelection=new MultiSelectionAdapter(getContext());
		arrBoool=new ArrayList<Boolean>();
		try
		{
			Intent intent=getIntent();
			if(intent.hasExtra("from"))
			{
				from = intent.getExtras().getString("from");	
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		setViews();
	}
	
	private void setViews()
	{
		// The check box gets 10 dp of extra left padding converted to pixels. At density 1.5 that
		// is (int)(15 + 0.5) = 15 px.
		chkselectAll=(CheckBox)findViewById(R.id.chkselectAll);
		// Get the screen's density scale
	    final float scale = getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    chkselectAll.setPadding(chkselectAll.getPaddingLeft() + (int)(10 * scale + 0.5f), chkselectAll.getPaddingTop(), chkselectAll.getPaddingRight(), chkselectAll.getPaddingBottom());
		LayoutItemAll=(LinearLayout)findViewById(R.id.item);
		// Tapping the whole select-all row toggles the check box, which then runs its change
		// listener to update every row.
		LayoutItemAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				boolean selectAll=false;
				if(chkselectAll.isChecked())
		        	{
					selectAll=false;
					chkselectAll.setChecked(selectAll);
		        	}
					else
				{
					selectAll=true;
					chkselectAll.setChecked(selectAll);
				}
			}
		});
		tvHeader=(TextView)findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText("What do You Need?");
		tvNoSubCategoryAvailable=(TextView)findViewById(R.id.tvNoSubCategoryAvailable);
		tvNoSubCategoryAvailable.setTypeface(CommonFunctions.getRegular(getContext()));
		tvSubCatTitle=(TextView)findViewById(R.id.tvSubCatTitle);
		tvSubCatTitle.setTypeface(CommonFunctions.getRegular(getContext()));
		btnBack=(ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				closeActivity();
			}
		});
		
		btnContinue=(Button)findViewById(R.id.btnContinue);
		btnContinue.setTypeface(CommonFunctions.getBold(getContext()));
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Builds a comma list from the selected rows. For example, ids 4 and 9 give
				// ",4,9", and removing the leading comma leaves "4,9". With nothing selected the
				// string stays empty.
				String sub_categories = "";
				for(int i=0;i<arrBoool.size();i++)
				{
					if(arrBoool.get(i)==true)
					{
						SubCategory objSubCategory = new SubCategory();
						objSubCategory.setSubcategory_id(listCategoryIds.get(i));
						objSubCategory.setSubcategory_name(listCategoriyNames.get(i));
						sub_categories+=","+listCategoryIds.get(i);
					}
				}
				if(sub_categories.startsWith(","))
					sub_categories = sub_categories.replaceFirst(",", "");
				
				if(sub_categories.endsWith(","))
					sub_categories = sub_categories.substring(0,sub_categories.length()-1);
				
				// In the logged-in flow, the shared static list is rebuilt from the selected rows,
				// the result is set and this screen finishes. The joined ids are stored as the tag
				// of that screen's sub-category view.
				if(from.length() > 0 && from.equals("after_login"))
				{
					PostWork_After_Login.arraylist_subcat.clear();
					for(int i=0;i<arrBoool.size();i++)
					{
						if(arrBoool.get(i)==true)
						{
							SubCategory objSubCategory = new SubCategory();
							objSubCategory.setSubcategory_id(listCategoryIds.get(i));
							objSubCategory.setSubcategory_name(listCategoriyNames.get(i));
							PostWork_After_Login.arraylist_subcat.add(objSubCategory);
						}
					}
					setResult(RESULT_OK);
					closeActivity();
					PostWork_After_Login.tv_select_subcat.setTag(sub_categories);
					
				}else
				{
					// Otherwise the ids and this activity's context go into static fields for the
					// next step to read.
					GlobalApplicationClass.subcategory_id=sub_categories;
					GlobalApplicationClass.ctxPostworkSubCategory = getContext();
					startActivity(new Intent(getContext(),PostWork_WithoutLogin_Step2.class));
				}
			}
		});
		// Applies select-all or clear-all to the adapter and to every flag, except while
		// flagForSelectAll is 1. In both cases it resets the flag to 0 afterwards.
		chkselectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(flagForSelectAll!=1)
				{
					adapterMultiSelection.selectAllFlags(isChecked);
					for(int cnt=0;cnt<arrBoool.size();cnt++)
					{
						arrBoool.set(cnt, isChecked);
					}
				}
				flagForSelectAll=0;
			}
		});
		LinearLayout layoutList=(LinearLayout)findViewById(R.id.layoutList);
		// The list view is created in code and added to layoutList, rather than taken from the
		// layout.
		ListView listview=new ListView(getContext());
		listview.setDividerHeight(0);
		listview.setFadingEdgeLength(0);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setSelector(R.drawable.list_selector);
		listview.setAdapter(adapterMultiSelection);
		layoutList.addView(listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
			{
				// Flips this row's flag in both the adapter and arrBoool, then brings the
				// select-all box into line.
				if(arrBoool.get(position) == false)
				{
					adapterMultiSelection.setFlags(true,position);
					arrBoool.set(position, true);
				}
				else if(arrBoool.get(position)==true)
				{
					adapterMultiSelection.setFlags(false,position);
					arrBoool.set(position, false);
				}
				if(adapterMultiSelection.isSelectedAll())
				{
					flagForSelectAll=0;
					chkselectAll.setChecked(true);
				}
				else
				{
					// Raising the flag stops the listener from clearing every row when the box is
					// unchecked. setChecked only notifies when the state changes, so the flag is
					// also reset here in case the box was already unchecked.
					flagForSelectAll=1;
					chkselectAll.setChecked(false);
					flagForSelectAll=0;
				}
			}
		});
		// The fetch starts only when the device is online and no fetch reference is held.
		// onPostExecute clears the reference when it ends.
		if(CommonFunctions.isConnectedToInternet(getContext()))
		{								
			if (objAsyncGetSubCategoryData == null)
			{
				objAsyncGetSubCategoryData = new AsyncGetSubCategoryData();
				objAsyncGetSubCategoryData.execute();
			}
		}
		else
		{
			CommonFunctions.toastShort(getContext(), "No Internet Connection");
		}
	}

	protected void closeActivity() 
	{
		finish();
	}
	/**
	 * Fetches the subcategory list off the main thread while a non-cancelable progress dialog
	 * shows an animated image. doInBackground returns "true" on success, the server message for
	 * codes 0 and 7, or null for any other code or error. onPostExecute chooses what to show from
	 * that value and from result.
	 */
	private class AsyncGetSubCategoryData extends AsyncTask<String, String, String>
	{
		ProgressDialog pDialog;
		/**
		 * Set to 7 when the server reports response_code 7, so onPostExecute shows the
		 * blocked-user alert instead of a toast.
		 */
		int result = 0;
		JSONArray ja;
		private AnimationDrawable anim;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog= new ProgressDialog(MultipleSelectionActivity.this.getContext());
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout linearProgress = (LinearLayout) li.inflate(R.layout.custom_progress, null);	
			try
			{
				ImageView ivImage=(ImageView)linearProgress.findViewById(R.id.image);
	    		ivImage.setBackgroundResource(R.anim.custom_progress);
	        	anim=(AnimationDrawable)ivImage.getBackground();
	        	anim.setOneShot(false);
	        	anim.start();
	        }catch (Exception e) 
	        {
	        	e.printStackTrace();
	        }
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(linearProgress);
		}
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				String url=getString(R.string.connection)+getString(R.string.service_get_subcategory_list);
				HashMap<String, String> postData=new HashMap<String, String>();
				
				postData.put("category_id",GlobalApplicationClass.category_id);
				postData.put("user_id",new AppPreferences(MultipleSelectionActivity.this.getContext()).getUserId());
				postData.put("email_id",new AppPreferences(MultipleSelectionActivity.this.getContext()).getEmailId());

				// Posts category_id, user_id and email_id. The service URL is the connection
				// string followed by the subcategory path string.
				JSONObject jObject=new JSONParser().performPostServiceCall(url, postData,(Activity)getContext());
				if (jObject.getString("response_code").equals("1")) 			
				{
					ja=new JSONArray(jObject.getString("data"));
					// Each entry adds one row. An entry whose id matches a SubCategory already in
					// PostWork_After_Login.arraylist_subcat starts selected, so earlier choices
					// show as ticked.
					for(int cnt=0;cnt<ja.length();cnt++)
					{
						try
						{
							JSONObject objJsonObject = ja.getJSONObject(cnt);
							// The name is read before either list grows, so an entry missing a
							// field adds nothing and the lists stay aligned.
							String subcategory_name = objJsonObject.getString("subcategory_name");
							listCategoryIds.add(objJsonObject.getString("subcategory_id"));
							listCategoriyNames.add(subcategory_name);
							boolean flag = false;
							if(PostWork_After_Login.arraylist_subcat != null && PostWork_After_Login.arraylist_subcat.size()>0)
							{
								for(int i = 0;i<PostWork_After_Login.arraylist_subcat.size();i++)
								{
									if(PostWork_After_Login.arraylist_subcat.get(i).getSubcategory_id().equals(objJsonObject.getString("subcategory_id")))
									{
										flag = true;
										break;
									}
								}
								if(flag == true)
									arrBoool.add(true);
								else
									arrBoool.add(false);
							}
							else
								arrBoool.add(false);
						}
						catch (JSONException e) 
						{
							// A malformed entry is skipped and the remaining entries are still
							// read.
							e.printStackTrace();
							continue;
						}
					}
					return "true";
				}
				else if (jObject.getString("response_code").equals("0")) 
				{
					return jObject.getString("message");
				}
				else if (jObject.getString("response_code").equals("7")) 
				{
					result = 7;
					return jObject.getString("message");
				}
				else
				{
					return null;
				}
			}	
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String Message)
		{
			try
			{
				// When HANDLE_ONPOST is false, this result is ignored once and the switch is set
				// back to true for the next task.
				if(Constant_Strings.HANDLE_ONPOST)
				{
					if(Message != null)
					{
						// Code 7 shows the blocked-user alert. Any other message except "true" is
						// a server error: it is shown as a toast, and the list and Continue give
						// way to the no-subcategory text.
						if(result == 7)
						{
							CommonFunctions.showAlertForBlockedUser(getContext(),Message);
						}
						else if(!Message.equals("true"))
						{
							CommonFunctions.toastLong(getContext(), Message);
							LayoutItemAll.setVisibility(View.GONE);
							tvNoSubCategoryAvailable.setVisibility(View.VISIBLE);
							btnContinue.setVisibility(View.GONE);
						}
						else
						{
							// On success the rows go to the adapter, and the list and Continue are
							// shown.
							adapterMultiSelection.addAll(listCategoriyNames,listCategoryIds,arrBoool);								
							tvNoSubCategoryAvailable.setVisibility(View.GONE);
							LayoutItemAll.setVisibility(View.VISIBLE);
							btnContinue.setVisibility(View.VISIBLE);
							// When the count of previously chosen subcategories equals the number
							// of entries received, the select-all box is checked. With
							// flagForSelectAll at 0, its listener then marks every row selected.
							if(PostWork_After_Login.arraylist_subcat.size() == ja.length())
							{
								flagForSelectAll = 0;
								chkselectAll.setSelected(true);
								chkselectAll.setChecked(true);
							}
						}
					}
					else
					{
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					}
				}	
				else
					Constant_Strings.HANDLE_ONPOST=true;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// The dialog is dismissed even if handling the result threw.
			if(pDialog != null)
			{
				anim.stop();
				pDialog.dismiss();
			}
			// Clears the reference used by the null check before a fetch is started.
			objAsyncGetSubCategoryData=null;
		}
	}
	private Context getContext() 
	{
		return MultipleSelectionActivity.this;
	}
}
