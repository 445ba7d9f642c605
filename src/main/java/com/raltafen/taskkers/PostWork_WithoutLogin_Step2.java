/*
 * Collects the second step of posting work without signing in: an area picked by typed search or
 * by GPS lookup, an address, a work title and description, and whether the contact number is
 * shared. Typing three or more characters starts AsyncGetArea, which posts the text to the search
 * service and refills listArea, the list that CityListAdapter shows under the field. Picking a
 * suggestion, a lone match or a GPS result sets GlobalApplicationClass.areaid, and validateData
 * treats a non-empty areaid as proof that an area was chosen. Continue runs validateData and then
 * validateWorkDescriptionData, copies the inputs into GlobalApplicationClass static fields and
 * opens SignInSignupActivity. The objGetArea and objAsyncGetAreaFromLatLng fields keep each kind
 * of request to one at a time.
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
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltafen.taskkers.adapter.CityListAdapter;
import com.raltafen.taskkers.objects.Area;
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

public class PostWork_WithoutLogin_Step2 extends Activity {
	/**
	 * Kept in a field so code that fills the area field itself can detach it first and reattach it
	 * after, so that text does not start another search or clear areaid.
	 */
	private TextWatcher watcher;
	private ImageView btnBack,btnClearSearch;
	private AutoCompleteTextView edtAreaNamePincode;
	private CityListAdapter adapterCity;

	private TextView tvHeader,tvRequestArea,tvTitleLimit,tvDescriptionLimit,tv_receive_quote_label,labelEmail,
	labelContactNo,tv_wotk_title_lbl,tv_wotk_desc_lbl;
	private EditText edtAddress,edtWorkTitle,edtDescription;
	private Button btnContinue,btn_use_gps;

	private CheckBox chkContactNo;
	private LinearLayout layoutMobile,ll_tooltip_work_title,ll_tooltip_work_desc;
	private ProgressBar progressBar;
	/**
	 * Parsed from string resources in setViews; the two counters and validateWorkDescriptionData
	 * compare trimmed lengths against them.
	 */
	private int int_work_title_min_limit,int_work_title_max_limit,int_work_desc_min_limit,int_work_desc_max_limit;
	
	private TextView tvAreaNameTitle;
	/**
	 * Backing list shared with adapterCity. It is cleared and refilled in place, never replaced,
	 * so the adapter sees new rows after notifyDataSetChanged, and item clicks read ids from it by
	 * position.
	 */
	private ArrayList<Area> listArea=new ArrayList<Area>();

	/**
	 * Non-null while a search runs. The watcher starts one only when this is null, and
	 * onPostExecute resets it before it may start a follow-up search.
	 */
	private AsyncGetArea objGetArea=null;
	/**
	 * False from the start of a search until its reply is handled. It is set true in
	 * doInBackground on response_code 1, or in onPostExecute for another reply to unchanged text;
	 * forceShowDropDownList does nothing while it is false.
	 */
	private boolean hasDataCome=true;
	private AsyncGetAreaFromLatLng objAsyncGetAreaFromLatLng;
	/**
	 * Filled from GPSTracker as decimal strings before the lookup task starts, and sent to the
	 * service as they are.
	 */
	private String LAT="",LNG="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postwork_withoutlogin_step2);
		// Each setup method catches its own exceptions, so a failure inside one leaves its later
		// views without listeners but still lets the next method run.
		setViews();
		setViewsWorkDescription();
		setViewsReceiveQuotes();
	}



	private void setViews() {
		try {
			// parseInt throws if a resource is not a plain integer; the catch below then skips the
			// rest of setViews.
			int_work_desc_min_limit=Integer.parseInt(getString(R.string.work_desc_min_limit));
			int_work_desc_max_limit=Integer.parseInt(getString(R.string.work_desc_max_limit));
			int_work_title_min_limit=Integer.parseInt(getString(R.string.work_title_min_limit));
			int_work_title_max_limit=Integer.parseInt(getString(R.string.work_title_max_limit));
			
			
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
			tvHeader.setText("Available Work Details");
			
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			
			tvAreaNameTitle = (TextView) findViewById(R.id.tvAreaNameTitle);
			tvAreaNameTitle.setTypeface(CommonFunctions.getRegular(getContext()));
			
			edtAreaNamePincode = (AutoCompleteTextView) findViewById(R.id.edtAreaNamePincode);
			edtAreaNamePincode.setTypeface(CommonFunctions.getRegular(getContext()));

			edtAreaNamePincode.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// On losing focus with no search in progress, this reopens the suggestions
					// when text was typed but no row was picked.
					if ((!hasFocus) && progressBar.getVisibility()!=View.VISIBLE) {
						forceShowDropDownList();
					}
				}
			});

			watcher = new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}

				public void afterTextChanged(Editable s) {
					// Three trimmed characters match setThreshold(3) below. Shorter input starts
					// no request, drops the chosen area and hides the spinner. An empty field also
					// drops the suggestions and the clear button.
					if (edtAreaNamePincode.getText().toString().trim().length()>=3) {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							// Text typed while a search runs starts no request here; onPostExecute
							// compares the field against the text it searched for and starts
							// another search if they differ.
							if(objGetArea==null){
								objGetArea=new AsyncGetArea();
								objGetArea.execute();
							}
						} else {
							CommonFunctions.toastShort(getContext(),"No Internet Connection");
						}

					}else{
						if(edtAreaNamePincode.getText().toString().trim().length()==0){
							btnClearSearch.setVisibility(View.GONE);
							listArea.clear();
						}
						// Any text under three characters also cancels an earlier choice, so
						// validateData asks for a new pick.
						GlobalApplicationClass.areaid="";
						progressBar.setVisibility(View.GONE);
					}
				}
			};

			edtAreaNamePincode.addTextChangedListener(watcher);
			btnClearSearch=(ImageView)findViewById(R.id.btnClearSearch);
			
			edtAreaNamePincode.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					try {
						((InputMethodManager) PostWork_WithoutLogin_Step2.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(),0);
						progressBar.setVisibility(View.GONE);
						btnClearSearch.setVisibility(View.VISIBLE);
						// The clicked position indexes listArea, the same list the adapter was
						// built on, so the stored id belongs to the row shown at that position.
						GlobalApplicationClass.areaid=listArea.get(position).getAreaId();
						edtAreaNamePincode.setError(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnClearSearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Setting empty text fires the watcher's empty branch, which clears listArea
					// and areaid and hides this button as well.
					edtAreaNamePincode.setText("");
					edtAreaNamePincode.requestFocus();
					GlobalApplicationClass.areaid="";
					btnClearSearch.setVisibility(View.GONE);
				}
			});
			
			// The adapter wraps listArea directly, and the threshold of 3 matches the length the
			// watcher needs before it searches.
			adapterCity=new CityListAdapter(getContext(), R.layout.search_list_item,listArea);
			edtAreaNamePincode.setAdapter(adapterCity);
			edtAreaNamePincode.setThreshold(3);
			
			
			edtAddress = (EditText) findViewById(R.id.edtAddress);
			edtAddress.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tvRequestArea = (TextView) findViewById(R.id.tvRequestArea);
			tvRequestArea.setText(CommonFunctions.getUnderlinedText(getString(R.string.request_area)));
			tvRequestArea.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tvRequestArea.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((InputMethodManager) PostWork_WithoutLogin_Step2.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),0);
					startActivity(new Intent(getContext(), RequestAreaPincodeActivity.class));
				}
			});
			


			btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});
			

			btn_use_gps=(Button)findViewById(R.id.btn_profile_use_gps);
			btn_use_gps.setTypeface(CommonFunctions.getRegular(getActivity()));
			// Needs a connection before reading the location, because a valid position is only
			// turned into an area by the lookup service.
			btn_use_gps.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if(CommonFunctions.isConnectedToInternet(getContext())){
							GPSTracker gpsTracker=new GPSTracker(getActivity());
							if(gpsTracker.canGetLocation()){
								// LAT and LNG are stored before the zero check, so a failed fix
								// still leaves "0.0" in both.
								LAT=String.valueOf(gpsTracker.getLatitude());
								LNG=String.valueOf(gpsTracker.getLongitude());

								// The location counts as unavailable only when both latitude and
								// longitude are zero.
								if(gpsTracker.getLatitude() == 0 && gpsTracker.getLongitude() == 0){
									CommonFunctions.showCustomAlertForSuccess(getActivity(), "Not able to get location. Try after some time or change the location.",false,false);
								}else{
									if(CommonFunctions.isConnectedToInternet(getContext())){
										if (objAsyncGetAreaFromLatLng == null) {
											objAsyncGetAreaFromLatLng = new AsyncGetAreaFromLatLng();
											objAsyncGetAreaFromLatLng.execute();
										}
									}else{
										CommonFunctions.toastShort(getContext(),"No Internet Connection");
									}
								}
							}else{
								// When GPSTracker reports it cannot get a location, its own
								// confirm dialog is shown and no lookup starts.
								gpsTracker.showConfirmDialog();
							}
						}else {
							CommonFunctions.toastShort(getContext(),"No Internet Connection");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	 
	
	
	/**
	 * Wires the tooltip popups and the live character counters for the work title and description.
	 */
	private void setViewsWorkDescription() {
		try {
			ll_tooltip_work_title=(LinearLayout)findViewById(R.id.ll_tooltip_worktitle);
			ll_tooltip_work_title.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonFunctions.showCustomAlertForSuccess(getActivity(),getString(R.string.tooltip_work_title),false,false);
				}
			});
			
			ll_tooltip_work_desc=(LinearLayout)findViewById(R.id.ll_tooltip_workdesc);
			ll_tooltip_work_desc.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonFunctions.showCustomAlertForSuccess(getActivity(),getString(R.string.tooltip_work_desc),false,false);
				}
			});
			
			tv_wotk_title_lbl = (TextView) findViewById(R.id.tv_post_work_worktitle_lbl);
			tv_wotk_title_lbl.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tv_wotk_desc_lbl = (TextView) findViewById(R.id.tv_post_work_workdesc_lbl);
			tv_wotk_desc_lbl.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tvTitleLimit=(TextView)findViewById(R.id.tvTitleLimit);
			// Adds the suffix to the counter's text from the layout, so it reads as that text plus
			// " Characters Required" until the first edit replaces it.
			tvTitleLimit.setText(tvTitleLimit.getText().toString()+" Characters Required");
			tvTitleLimit.setTypeface(CommonFunctions.getRegular(getContext()));
			
			
			tvDescriptionLimit=(TextView)findViewById(R.id.tvDescriptionLimit);
			tvDescriptionLimit.setText(tvDescriptionLimit.getText().toString()+" Characters Required");
			tvDescriptionLimit.setTypeface(CommonFunctions.getRegular(getContext()));
			
			
			edtWorkTitle = (EditText) findViewById(R.id.edtWorkTitle);
			edtWorkTitle.setTypeface(CommonFunctions.getRegular(getContext()));
			edtWorkTitle.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// With limits of, say, 10 and 50, a trimmed length of 4 shows "6
						// Characters Required", 12 shows "38 Max Characters Left", and 55 shows
						// "-5 Max Characters Left".
						int lessCharacterCount=int_work_title_min_limit-s.toString().trim().length();
						if (lessCharacterCount>0){
							tvTitleLimit.setText(String.valueOf(lessCharacterCount)+" Characters Required");
						}else{
							int maxCharacterCount=int_work_title_max_limit-s.toString().trim().length();
							tvTitleLimit.setText(String.valueOf(maxCharacterCount)+" Max Characters Left");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			edtDescription = (EditText) findViewById(R.id.edtDescription);
			edtDescription.setTypeface(CommonFunctions.getRegular(getContext()));
			edtDescription.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// Same counting as the title, using the description limits; leading and
						// trailing spaces never count.
						int lessCharacterCount=int_work_desc_min_limit-s.toString().trim().length();
						if (lessCharacterCount>0){
							tvDescriptionLimit.setText(String.valueOf(lessCharacterCount)+" Characters Required");
						}else{
							int maxCharacterCount=int_work_desc_max_limit-s.toString().trim().length();
							tvDescriptionLimit.setText(String.valueOf(maxCharacterCount)+" Max Characters Left");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	private void setViewsReceiveQuotes() {
		try {
			
			
			
			tv_receive_quote_label = (TextView) findViewById(R.id.tvreceiveQuotes);
			tv_receive_quote_label.setTypeface(CommonFunctions.getRegular(getContext()));

			labelEmail = (TextView) findViewById(R.id.labelEmail);
			labelEmail.setTypeface(CommonFunctions.getRegular(getContext()));

			labelContactNo = (TextView) findViewById(R.id.labelContactNo);
			labelContactNo.setTypeface(CommonFunctions.getRegular(getContext()));
			
			chkContactNo = (CheckBox) findViewById(R.id.chkContactNo);

			layoutMobile = (LinearLayout) findViewById(R.id.layoutMobile);
			// Tapping anywhere on the row flips the checkbox, not just the box itself.
			layoutMobile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					 
					chkContactNo.setChecked(chkContactNo.isChecked() ? false : true);
				}
			});

			btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});

			btnContinue = (Button) findViewById(R.id.btnContinue);
			btnContinue.setTypeface(CommonFunctions.getBold(getContext()));
			btnContinue.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Continue is ignored while a search runs, since areaid is cleared then and
					// listArea may still be replaced.
					if(progressBar.getVisibility()!=View.VISIBLE){
						((InputMethodManager) PostWork_WithoutLogin_Step2.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),0);
						
						// The && stops early, so the title and description are checked only after
						// the area passes.
						if(validateData() && validateWorkDescriptionData()){
							
							
							GlobalApplicationClass.address = edtAddress.getText().toString().trim();
							GlobalApplicationClass.ctxPostworkAreaPincode = getContext();
							
							GlobalApplicationClass.job_title = edtWorkTitle.getText().toString().trim();
							GlobalApplicationClass.job_desc = edtDescription.getText().toString().trim();
							GlobalApplicationClass.ctxPostworkWorkDesc = getContext();


							// A checked box stores "0" and an unchecked box stores "1".
							if (chkContactNo.isChecked()){
								GlobalApplicationClass.is_mobile = "0";
							}else{
								GlobalApplicationClass.is_mobile = "1";
							}
							
							// Posts started from this screen always carry "0" here.
							GlobalApplicationClass.is_task_available = "0";
							
							GlobalApplicationClass.ctxPostworkConfirmRcvQuote = getContext();
							// The values are handed on only through the static fields set above;
							// the Intent carries no extras.
							startActivity(new Intent(getContext(), SignInSignupActivity.class));
							
						}
						
						
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when it has to open the suggestions, which happens when a finished search left
	 * rows, the field has text and no area is picked; otherwise it returns true. validateData
	 * reads false as "the user must still choose".
	 */
	protected boolean forceShowDropDownList() {
		if(hasDataCome && listArea.size()>0 && edtAreaNamePincode.getText().toString().trim().length()>0 && GlobalApplicationClass.areaid.trim().length()<=0){
			// The zero-delay post runs showDropDown after the current event finishes, for example
			// after the focus change that called this.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					edtAreaNamePincode.showDropDown();
				}
			}, 0);
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Checks run in order. Empty text gives a toast. Text with offered rows but no pick opens the
	 * list and asks for a choice. Text with no rows and no pick, such as a search that found
	 * nothing, opens the request-area dialog. Only a set areaid passes.
	 */
	protected boolean validateData() {
		if(edtAreaNamePincode.getText().toString().trim().length()<=0){
			CommonFunctions.toastShort(getContext(), "Enter Area or Pin/Postal Code");
			return false;
		}else if(!forceShowDropDownList()){
			CommonFunctions.toastShort(getContext(), "Please Select Your Area from List");
			return false;
		}else if(edtAreaNamePincode.getText().toString().trim().length()>0 && GlobalApplicationClass.areaid.trim().length()<=0){
			btnClearSearch.setVisibility(View.VISIBLE);
			showCustomAlertForSuccess("The Pincode or Area Name you have entered doesn't exist in our system. Request us to Add your Area or Pincode");
			return false;
		}else{
			edtAreaNamePincode.setError(null);
			return true;
		}
		
	}
	
	/**
	 * Stops at the first failing field, title before description, setting an error on it and
	 * moving focus there; an empty field gets its own message before the length range check.
	 */
	protected boolean validateWorkDescriptionData() {
		try {
			if(edtWorkTitle.getText().toString().trim().length()<=0){
				edtWorkTitle.setError("Enter Work Title");
				edtWorkTitle.requestFocus();
				return false;
			}else if(edtWorkTitle.getText().toString().trim().length()<int_work_title_min_limit || edtWorkTitle.getText().toString().trim().length()>int_work_title_max_limit){
				edtWorkTitle.setError("Title Must be 10-50 Characters Long");
				edtWorkTitle.requestFocus();
				return false;
			}else{
				edtWorkTitle.setError(null);
			}
			
			if(edtDescription.getText().toString().trim().length()<=0){
				edtDescription.setError("Enter Work Description");
				edtDescription.requestFocus();
				return false;
			}else if(edtDescription.getText().toString().trim().length()<int_work_desc_min_limit || edtDescription.getText().toString().trim().length()>int_work_desc_max_limit){
				edtDescription.setError("Description Must be 50-500 Characters Long");
				edtDescription.requestFocus();
				return false;
			}else{
				edtDescription.setError(null);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	

	/**
	 * Two-button dialog. OK closes it and opens RequestAreaPincodeActivity, and Cancel only closes
	 * it; setCancelable(false) means back or an outside tap cannot dismiss it.
	 */
	private void showCustomAlertForSuccess(String message) {
		try {
			final Dialog dialog = new Dialog(getContext());
			Window window = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_ok_cancel);
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			// Copies the window's current attributes first so that only the width and height
			// change.
			layoutParams.copyFrom(window.getAttributes());
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
			// A transparent window background lets the popup layout's own background and edges
			// show.
			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView tvMsg = (TextView) window.findViewById(R.id.tv_popup_msg);
			tvMsg.setText(message);
			tvMsg.setTypeface(CommonFunctions.getRegular(getContext()));
			
			Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
			btnOk.setText(getString(R.string.add_my_area));
			btnOk.setTypeface(CommonFunctions.getBold(getContext()));
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startActivity(new Intent(getContext(),RequestAreaPincodeActivity.class));
				}
			});

			Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
			btnCancel.setText(getString(R.string.not_now));
			btnCancel.setTypeface(CommonFunctions.getBold(getContext()));
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setCancelable(false);
			dialog.show();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Searches areas for the typed text. Field initializers run when the task is constructed on
	 * the UI thread, so prevTxt holds the text this search was started for.
	 */
	private class AsyncGetArea extends AsyncTask<Void, Void, String> {
		/**
		 * Set to 7 in doInBackground when the service reports a blocked user, so onPostExecute can
		 * tell that message apart from others.
		 */
		int result = 0;
		String prevTxt=edtAreaNamePincode.getText().toString().trim();
		ArrayList<Area> rows=new ArrayList<Area>();

		protected void onPreExecute() {
			hasDataCome=false;
			GlobalApplicationClass.areaid="";
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String url = getString(R.string.connection)+ getString(R.string.service_search_areaname_pincode);
				JSONParser jParser = new JSONParser();
				HashMap<String, String> params1 = new HashMap<String, String>();
				
				params1.put("search_text", edtAreaNamePincode.getText().toString().trim());

				params1.put("user_id", new AppPreferences(getContext()).getUserId());
				params1.put("email_id", new AppPreferences(getContext()).getEmailId());

				JSONObject json = jParser.performPostServiceCall(url, params1,(Activity) getContext());
				if (json != null) {
					try {

						// Maps replies to a result: code 1 returns "true", code 0 returns the
						// server message, and code 7 returns the message with result set to 7. Any
						// other code, a JSON error or a null reply falls through to null.
						if (json.getString("response_code").equals("1")) {
							JSONArray jsonArray = json.getJSONArray("data");
							if(jsonArray.length()>0){
								// The rows are gathered here; onPostExecute puts them in the list on
								// the UI thread, and an empty result empties it.
								for(int i = 0; i < jsonArray.length(); i++) {
									Area objchild=new Area();
									// Html.fromHtml turns markup or entities in the service text
									// into the plain string shown and later put into the field.
									objchild.setText(String.valueOf(Html.fromHtml(jsonArray.getJSONObject(i).getString("text"))));
									objchild.setAreaId(jsonArray.getJSONObject(i).getString("area_id"));
									rows.add(objchild);
								}

							}
							
							hasDataCome=true;

							return "true";

						} else if (json.getString("response_code").equals("0")) {
							return json.getString("message");

						} else if (json.getString("response_code").equals("7")) {
							result = 7;
							return json.getString("message");
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResponse) {
			// Cleared first so the follow-up searches started below, and any from the watcher, are
			// not blocked.
			objGetArea=null;
			try {
				// When the shared flag is false, this reply is skipped and the flag set back to
				// true, so only one reply is dropped.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (strResponse != null) {

						if (result == 7) {
							CommonFunctions.showAlertForBlockedUser(getContext(),strResponse);
						} else {
							if (strResponse.equals("true")) {
								// Results apply only while the field still holds the text that was
								// searched; otherwise a new search starts for the current text if
								// it has at least three characters.
								if(prevTxt.equals(edtAreaNamePincode.getText().toString().trim())){
									listArea.clear();
									listArea.addAll(rows);
									adapterCity.notifyDataSetChanged();
									// A single match is filled in and chosen at once. The watcher
									// is detached so setting the text starts no search and keeps
									// areaid, the cursor moves to the end, and the keyboard is
									// hidden.
									if(listArea.size()==1){
										edtAreaNamePincode.removeTextChangedListener(watcher);
										edtAreaNamePincode.setText(listArea.get(0).getText());
										edtAreaNamePincode.setSelection(edtAreaNamePincode.getText().toString().trim().length());
										GlobalApplicationClass.areaid=listArea.get(0).getAreaId();
										((InputMethodManager) PostWork_WithoutLogin_Step2.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(btnBack.getWindowToken(),0);
										btnClearSearch.setVisibility(View.VISIBLE);
										edtAreaNamePincode.addTextChangedListener(watcher);
									}else{
										adapterCity.notifyDataSetChanged();
									}
								}else if (CommonFunctions.isConnectedToInternet(getContext())) {
									if(edtAreaNamePincode.getText().toString().trim().length()>=3){
										objGetArea=new AsyncGetArea();
										objGetArea.execute();
									}
								}else{
									CommonFunctions.toastShort(getContext(),"No Internet Connection");
								}
							}else{
								if(!prevTxt.equals(edtAreaNamePincode.getText().toString().trim())){
									if (CommonFunctions.isConnectedToInternet(getContext())) {
										if(edtAreaNamePincode.getText().toString().trim().length()>=3){
											objGetArea=new AsyncGetArea();
											objGetArea.execute();
										}
									}else{
										CommonFunctions.toastShort(getContext(),"No Internet Connection");
									}
								}else{
									// An unchanged text with a non-"true" reply, such as a
									// response_code 0 message, still marks the search as finished,
									// and leaves no areas to offer.
									listArea.clear();
									adapterCity.notifyDataSetChanged();
									hasDataCome=true;
									forceShowDropDownList();
								}
							}
						} 

						
					}else {
						CommonFunctions.toastLong(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs for every reply, including skipped and failed ones, so the spinner set in
			// onPreExecute is hidden each time.
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Turns the stored LAT and LNG into an area through the lookup service while a modal animated
	 * progress dialog blocks the screen. Response 1 fills the area field and areaid, 0 opens the
	 * request-area dialog with the server message, and 7 shows the blocked-user alert.
	 */
	private class AsyncGetAreaFromLatLng extends AsyncTask<Void, Void, String> {
		int result = 0;
		private JSONObject json;
		private ProgressDialog pDialog = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(getContext());
			LinearLayout view = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);

			try {
				    ImageView imgV = (ImageView) view.findViewById(R.id.image);
				    imgV.setBackgroundResource(R.anim.custom_progress);
				    anim = (AnimationDrawable) imgV.getBackground();
				    anim.setOneShot(false);
				    anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// The custom view is set after show(), once the dialog has built its own layout, so it
			// replaces that layout.
			pDialog.setContentView(view);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String url = getString(R.string.connection)+ getString(R.string.service_get_area_from_latlong);
				HashMap<String, String> params1 = new HashMap<String, String>();
				JSONParser jParser = new JSONParser();
				params1.put("user_id", new AppPreferences(getContext()).getUserId());
				params1.put("email_id", new AppPreferences(getContext()).getEmailId());
				params1.put("latitude", LAT);
				params1.put("longitude", LNG);
				
				json = jParser.performPostServiceCall(url, params1,(Activity) getContext());

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always returns null; onPostExecute reads the json field instead of this result.
			return null;
		}

		@Override
		protected void onPostExecute(String strResponse) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if (json != null) {
						if (json.getString("response_code").equals("7")) {
							CommonFunctions.showAlertForBlockedUser(getContext(),json.getString("message"));
							
						} else if (json.getString("response_code").equals("1")) {
							// The watcher is detached so the filled-in name starts no search,
							// which would clear areaid in its onPreExecute.
							edtAreaNamePincode.removeTextChangedListener(watcher);
							edtAreaNamePincode.setText(json.getString("area_name"));
							btnClearSearch.setVisibility(View.VISIBLE);
							GlobalApplicationClass.areaid = json.getString("area_id");
							edtAreaNamePincode.addTextChangedListener(watcher);
														
						} else if (json.getString("response_code").equals("0")) {
							showCustomAlertForSuccess(json.getString("message"));
						}
						
					}else {
						CommonFunctions.toastLong(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared so the GPS button can start another lookup.
			objAsyncGetAreaFromLatLng=null;
			anim.stop();
			pDialog.dismiss();
		}
	}
	
	
	/**
	 * Hides the keyboard through btnBack's window token, which belongs to the same window as the
	 * focused field, before finishing.
	 */
	protected void closeActivity() {
		((InputMethodManager) PostWork_WithoutLogin_Step2.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
		finish();
	}



	/**
	 * Both return this, giving the anonymous listeners and tasks a short way to reach the
	 * activity.
	 */
	private Activity getActivity() {return this;}
	private Context getContext() {return this;}
}
