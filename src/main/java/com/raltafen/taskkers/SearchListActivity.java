/*
 * Shows a searchable list of countries, timezones or currency entries loaded from a server, picked
 * by the "type" extra, and writes the chosen entry straight into static views of the screen that
 * opened it before finishing. onCreate reads the extras, then setViews sets the header, search
 * field, list click handler and back button and starts AsyncGetCountryList if a connection exists.
 * The task fills countrylist in the background, and onPostExecute wraps that list in a
 * SearchListAdapter that the text watcher then filters. The click handler reads countrylist by
 * position and picks its target screen from searchType.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.taskkers.adapter.SearchListAdapter;
import com.raltafen.taskkers.objects.Country;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListActivity extends Activity {

	private ListView listviewSearch;
	private TextView tvHeader;
	private ImageView btnBack;

	/**
	 * Holds every parsed row; timezone and currency rows reuse Country, filling only the id and
	 * name fields.
	 */
	private ArrayList<Country> countrylist = null;	
	/**
	 * Non-null only while a fetch is in progress; setViews checks it before starting one and
	 * onPostExecute sets it back to null.
	 */
	private AsyncGetCountryList objAsyncGetCountryList = null;
	private AutoCompleteTextView edtSeachText = null;
	private SearchListAdapter adapter;
	/**
	 * Defaults to "", which falls to the else branches, so the header reads "Select Country" and
	 * the country list service is called.
	 */
	private String searchType = "";
	private String selectedCountryCode = "";
	private String selectedCountryId = "";
	private String selectedCountryName = "";

	/**
	 * Only sent to the server for the two timezone types, and stays null when the extra is absent.
	 */
	private String countryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list_activity);
		
		countrylist = new ArrayList<>();
		
		if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("type"))
			searchType = getIntent().getExtras().getString("type");
		
		if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("countryId"))
			countryId = getIntent().getExtras().getString("countryId");
		
		setViews();
	}

	private void setViews() {
		tvHeader = (TextView)findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

		// Both timezone types share one header; every other type, including an unknown one, gets
		// "Select Country".
		if(searchType.equals("select_timezone") ||
				searchType.equals("select_timezone_profile"))
		tvHeader.setText("Select Timezone");
		else if(searchType.equals("select_rate"))
			tvHeader.setText("Select Currency");
		else
			tvHeader.setText("Select Country");

		edtSeachText = (AutoCompleteTextView)findViewById(R.id.edtSeachText);
		edtSeachText.setTypeface(CommonFunctions.getRegular(getContext()));
		// The watcher filters the adapter on each edit, but only after the adapter exists.
		edtSeachText.addTextChangedListener(watcher);
		listviewSearch = (ListView)findViewById(R.id.listviewSearch);
		listviewSearch.setDividerHeight(0);
		
		listviewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtSeachText.getWindowToken(), 0);
					// Detaching the watcher first keeps the setText below from filtering the list
					// again while the screen is closing.
					edtSeachText.removeTextChangedListener(watcher);
					edtSeachText.setText(countrylist.get(position).getCountry_name());
					selectedCountryCode = countrylist.get(position).getCountry_code();
					selectedCountryId = countrylist.get(position).getCountry_id();
					// The stored name is read back from the field after trimming, so it matches
					// what the user saw, minus outer spaces.
					selectedCountryName = edtSeachText.getText().toString().trim();
					if(searchType.equals("register_country") && selectedCountryCode.trim().length()>0){
						// A changed dialing code clears the mobile number typed for the old code,
						// e.g. switching from one code to another empties edtMobile.
						if(!SignInSignupActivity.tvCountryCode.getText().toString().trim().equals(selectedCountryCode))
							SignInSignupActivity.edtMobile.setText("");
						SignInSignupActivity.tvCountryCode.setText(selectedCountryCode);
						SignInSignupActivity.tvCountryName.setText(selectedCountryName);
						SignInSignupActivity.tvCountryCode.setTag(selectedCountryId);
					}
					else if(searchType.equals("register_country_business") && selectedCountryCode.trim().length()>0){
						// Both the area pincode and the mobile number depend on the country code,
						// so a change clears both.
						if(!SignupActivity_Business.tvCountryCode.getText().toString().trim().equals(selectedCountryCode)){
							SignupActivity_Business.edtAreaPincode.setText("");
							SignupActivity_Business.edtMobile.setText("");
						}
						SignupActivity_Business.tvCountryCode.setText(selectedCountryCode);
						SignupActivity_Business.tvCountryCode.setTag(selectedCountryId);
						SignupActivity_Business.tvCountryID.setText(selectedCountryName);
						SignupActivity_Business.tvCountryID.setTag(selectedCountryId);
					}
					else if(searchType.equals("register_select_country_business") && selectedCountryCode.trim().length()>0){
						if(!SignupActivity_Business.tvCountryID.getText().toString().trim().equals(selectedCountryName))
							SignupActivity_Business.edtAreaPincode.setText("");
						SignupActivity_Business.tvCountryID.setText(selectedCountryName);
						SignupActivity_Business.tvCountryID.setTag(selectedCountryId);
						// The country code is only overwritten when it already carries a tag,
						// meaning it was set by an earlier pick on that screen.
						if(SignupActivity_Business.tvCountryCode.getTag()!=null){
							SignupActivity_Business.edtMobile.setText("");
							SignupActivity_Business.tvCountryCode.setText(selectedCountryCode);
							SignupActivity_Business.tvCountryCode.setTag(selectedCountryId);
						}
					}
					else if(searchType.equals("request_area") && selectedCountryId.trim().length()>0){
						RequestAreaPincodeActivity.tvCountry.setText(selectedCountryName);
						RequestAreaPincodeActivity.countryId = selectedCountryId;
					}
					else if(searchType.equals("select_country") && selectedCountryCode.trim().length()>0){
						SelectTimezoneCountryActivity.tvCountryName.setText(selectedCountryName);
						SelectTimezoneCountryActivity.tvCountryName.setTag(selectedCountryId);
						SelectTimezoneCountryActivity.countryCode = selectedCountryCode;
						// Picking a new country drops the old timezone tag and resets its label,
						// since the timezone list depends on the country.
						SelectTimezoneCountryActivity.tvTimezone.setTag(null);
						SelectTimezoneCountryActivity.tvTimezone.setText(getString(R.string.select_timezone));
					}
					
					else if(searchType.equals("select_country_profile") && selectedCountryId.trim().length()>0){
						// The branch compares by name; a different country clears the timezone
						// label, business area with its tag, and contact number.
						if(!UserProfileBusinessActivity.btnChangeCountry.getText().toString().
								trim().equals(selectedCountryName))
						{
							UserProfileBusinessActivity.btnChangeTimeZone.setText(getString(R.string.select_timezone));
							UserProfileBusinessActivity.edtBusinessArea.setText("");
							UserProfileBusinessActivity.edtBusinessArea.setTag(null);
							UserProfileBusinessActivity.edtContactNumber.setText("");
						}
						
						UserProfileBusinessActivity.btncountry_id.setText(selectedCountryCode);
						UserProfileBusinessActivity.btncountry_id.setTag(selectedCountryId);
						UserProfileBusinessActivity.btnChangeCountry.setText(selectedCountryName);
					}
					else if(searchType.equals("select_timezone_profile") && selectedCountryId.trim().length()>0){
						UserProfileBusinessActivity.btnChangeTimeZone.setTag(selectedCountryId);
						UserProfileBusinessActivity.btnChangeTimeZone.setText(selectedCountryName);
					}
					else if(searchType.equals("select_timezone") && selectedCountryId.trim().length()>0){
						SelectTimezoneCountryActivity.tvTimezone.setTag(selectedCountryId);
						SelectTimezoneCountryActivity.tvTimezone.setText(selectedCountryName);
					}
					else if(searchType.equals("select_rate") && selectedCountryId.trim().length()>0){
						UserProfileBusinessActivity.tv_currency.setText(selectedCountryName);
						UserProfileBusinessActivity.tv_currency.setTag(selectedCountryId);
					}
					// Runs for every type, even when no branch matched or the id or code check
					// failed, so the screen always closes after a tap.
					closeActivity();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		// With no connection the list stays empty and the adapter is never built, so the search
		// field filters nothing.
		if (CommonFunctions.isConnectedToInternet(getContext())) {
			if(objAsyncGetCountryList == null){
				objAsyncGetCountryList = new AsyncGetCountryList();
				objAsyncGetCountryList.execute();
			}
		} else
			CommonFunctions.toastShort(getContext(),"No Internet Connection");
	}

	/**
	 * Hides the keyboard using the back button's window token, which belongs to the same window as
	 * the search field.
	 */
	protected void closeActivity() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
		finish();
	}
	
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable theWatchedText) {
			try {
				// adapter is null until onPostExecute runs; the exception thrown by typing before
				// then is caught, so those edits do nothing.
				if (!adapter.isEmpty() && selectedCountryName.length() >= 0) {
					adapter.getFilter().filter(edtSeachText.getText().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fetches the list for the current searchType in the background and hands the outcome to
	 * onPostExecute through the returned message and the json and result fields.
	 */
	private class AsyncGetCountryList extends AsyncTask<String, String, String> {
		ProgressDialog pDialog = null;
		JSONObject json = null;
		/**
		 * Set to 7 only when the server answers with response code "7", so onPostExecute can show
		 * the blocked user alert instead of a plain message.
		 */
		int result = 0;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable dialog with a looping frame animation blocks the screen until
			// onPostExecute dismisses it.
			pDialog = new ProgressDialog(getContext());
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
			try{ 
				ImageView image = (ImageView) layout.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim =  (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
				anim.start();
			}            
			catch(Exception e)
			{
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// The custom layout is set after show(), replacing the dialog's default content.
			pDialog.setContentView(layout);
		}

		@Override
		protected String doInBackground(String... params) 
		{
			try 
			{
				String url;
				HashMap<String, String> nameValuePair = new HashMap<String, String>();
				
				
				// The service path follows searchType: timezones need country_id, the rate list
				// and country list take no extra key.
				if(searchType.equals("select_timezone") ||
						searchType.equals("select_timezone_profile")){
					url = getString(R.string.connection) + getString(R.string.service_get_timezone);
					nameValuePair.put("country_id", countryId);
				}
				else if(searchType.equals("select_rate")){
					url = getString(R.string.connection) + getString(R.string.service_get_rate_list);
				}
				else{
					url = getString(R.string.connection) + getString(R.string.service_get_country_list);
				}
				
				// user_id and email_id are sent on every request, whichever service is called.
				nameValuePair.put("user_id", new AppPreferences(getContext()).getUserId());
				nameValuePair.put("email_id", new AppPreferences(SearchListActivity.this.getContext()).getEmailId());
				
				JSONParser objJSONParser = new JSONParser();
				json = objJSONParser.performPostServiceCall(url, nameValuePair, (Activity) getContext());
				// A null json here means the call itself failed; onPostExecute tests json, not the
				// message, to show the connection toast.
				if (json != null) 
				{
					try {
						// Code "1" fills countrylist and returns null, "7" returns the message and
						// sets result, and any other code returns the message.
						if (json.getString("response_code").equals("1"))
						{
							JSONArray jArray = json.getJSONArray("data");
							Country objCountry;
							JSONObject jObject;
							
							if(searchType.equals("select_timezone") ||
									searchType.equals("select_timezone_profile")){
								for (int i = 0; i < jArray.length(); i++)
								{
									objCountry = new Country();
									jObject = jArray.getJSONObject(i);
									// Timezone rows store timezone_id as the id and the timezone
									// text as the name, so the click handler can treat them like
									// countries.
									objCountry.setCountry_id(jObject.getString("timezone_id"));
									objCountry.setCountry_name(jObject.getString("timezone"));
									countrylist.add(objCountry);
								}
							}
							else if(searchType.equals("select_rate")){
								for (int i = 0; i < jArray.length(); i++)
								{
									objCountry = new Country();
									jObject = jArray.getJSONObject(i);
									// Currency rows use the symbol as the displayed name and id as
									// the id.
									objCountry.setCountry_id(jObject.getString("id"));
									objCountry.setCountry_name(jObject.getString("symbol"));
									countrylist.add(objCountry);
								}
							}
							else{
								for (int i = 0; i < jArray.length(); i++)
								{
									objCountry = new Country();
									jObject = jArray.getJSONObject(i);
									objCountry.setCountry_id(jObject.getString("country_id"));
									objCountry.setCountry_name(jObject.getString("country_name"));
									objCountry.setCountry_code(jObject.getString("country_code"));
									countrylist.add(objCountry);
								}
							}
							// A null return with non-null json is what tells onPostExecute to
							// build the adapter.
							return null;
						}
						else if (json.getString("response_code").equals("7")) {
							result = 7;
							return json.getString("message");
						}
						else
							return json.getString("message");
					}
					catch (Exception e) 
					{
						e.printStackTrace();
						// A parse failure also returns null, so rows added before the failure are
						// still shown.
						return null;
					}
				}
				else
					return null;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				return null;
			}
		}
		protected void onPostExecute(final String message) 
		{
			try {
				// When HANDLE_ONPOST is false, this run skips all result handling and sets the
				// flag back to true for the next task.
				if(Constant_Strings.HANDLE_ONPOST)
				{
					if(json == null)
					{
						CommonFunctions.toastLong(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
					}
					else if(message != null){
						if(result==7){
							CommonFunctions.showAlertForBlockedUser(getContext(),message);
						}else{					
							CommonFunctions.showCustomAlertForSuccess(SearchListActivity.this, message,false,false);
						}
					}else{
						// A threshold of 0 lets the field react from the first character onward.
						edtSeachText.setThreshold(0);
						// The adapter is built over the same countrylist the click handler
						// indexes.
						adapter = new SearchListAdapter(getContext(), R.layout.search_list_item, countrylist,searchType);
						listviewSearch.setAdapter(adapter);
					}
				}
				else
					Constant_Strings.HANDLE_ONPOST = true;
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the reference lets a later setViews call start a new fetch; this cleanup
			// runs whatever branch was taken above.
			objAsyncGetCountryList = null;
			anim.stop();
			if(pDialog!=null) pDialog.dismiss();
		}
	}

	/**
	 * Returns the activity itself, used wherever a Context or Activity is needed, including the
	 * cast passed to the JSON parser.
	 */
	private Context getContext() {
		return this;
	}
}
