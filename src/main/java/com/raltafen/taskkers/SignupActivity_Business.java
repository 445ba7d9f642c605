/*
 * Runs the business signup screen: it collects the business details, a work radius in kilometres,
 * the owner's name, email, password, country, area and an optional mobile number and referral
 * code, then posts them to the server. The area field is an autocomplete backed by a server search
 * (AsyncGetArea), and a GPS button can fill area and country in one request instead
 * (AsyncGetAreaFromLatLng). Selected categories live in the static categoryList, are re-rendered
 * as removable chips on every onResume, and are joined into catId during validation. The signup
 * button runs validateSignupFields, whose checks stop at the first failure, and then AsyncSignup.
 * Each task is guarded by its reference field, so only one of each kind runs, and each task nulls
 * that field in onPostExecute.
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
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltafen.taskkers.adapter.CityListAdapter;
import com.raltafen.taskkers.adapter.SelectedCategoriesAdapter;
import com.raltafen.taskkers.objects.Area;
import com.raltafen.taskkers.objects.Category;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.GlobalApplicationClass;
import com.raltafen.taskkers.util.JSONParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity_Business extends Activity{
	private ImageView btnBack,btnClearSearch;
	private TextView tvRequestArea,tvIndustry,tvHeader,tv_selected_work_km,tvWorkKilometers;
	private Button btnSignup,btnCancel;
	/**
	 * Public static, like the country views, area field and category list below, so other classes
	 * can reach it while this screen exists; onPause sets these to null once the activity is
	 * finishing.
	 */
	public static EditText edtMobile;
	private EditText edtPwd, edtFname, edtRefrralCode,edtCompanyName,edtAbout,edtEmail;
	/**
	 * The country code text "Code" (compared ignoring case) means no code was picked. The tag of
	 * tvCountryID carries the country id that is sent as country_id.
	 */
	public static TextView tvCountryCode,tvCountryID;
	private ImageView imgShowPwd;
	private ProgressBar progressBar;
	/**
	 * Its tag holds the id of the chosen area. A null or empty tag means the typed text has not
	 * been matched to a known area, and validation then refuses signup.
	 */
	public static AutoCompleteTextView edtAreaPincode;
	private Button btn_work_km_minus,btn_work_km_plus;
	private EditText edt_work_km;
	/**
	 * Comma-joined category ids built by validateSignupFields and sent by AsyncSignup; for
	 * categories with ids 4 and 9 it becomes "4,9".
	 */
	String catId = "";
	private boolean isShowPwd = false;
	private LinearLayout layoutShowPassword,layoutCountry,layoutCategories;
	private AsyncSignup objAsyncSignup=null;
	/**
	 * Static, so it outlives a single instance; onCreate and a finishing onPause both clear it so
	 * an earlier signup's choices do not reappear.
	 */
	public static ArrayList<Category> categoryList = new ArrayList<Category>();
	/**
	 * Backing list of adapterCity; it is only changed on the UI thread, in the watcher,
	 * onPostExecute and the clear paths.
	 */
	private ArrayList<Area> listArea = new ArrayList<Area>();
	/**
	 * Non-null while an area search is running; the watcher and onPostExecute use it so at most
	 * one search is in flight.
	 */
	private AsyncGetArea objGetArea=null;
	/**
	 * Set false when a search starts and true once a usable answer arrives; forceShowDropDownList
	 * only opens the list when it is true.
	 */
	private boolean hasDataCome=true;
	private CityListAdapter adapterCity;
	/**
	 * Kept in a field so code that sets the area text itself can detach it first and keep the text
	 * change from starting a new search or clearing the tag.
	 */
	private TextWatcher watcher;
	/**
	 * Drives the long-press auto repeat of the kilometre buttons together with the two flags
	 * below, which RepetitiveUpdater reads on each tick.
	 */
	private Handler repeatUpdateHandler = new Handler();
    private boolean autoIncrement = false;
    private boolean autoDecrement = false;
    private Button btn_use_gps;
    private TextView tvMoreCategory;
    private AsyncGetAreaFromLatLng objAsyncGetAreaFromLatLng;
    /**
     * Coordinates as strings, written by the GPS button on the UI thread and read by
     * AsyncGetAreaFromLatLng when it builds its request.
     */
    private String LAT="",LNG="";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_activity_business);
		// Drops categories left over from an earlier instance, because the list is static.
		categoryList.clear();
		setViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-renders the chips every time the screen becomes visible, so changes made to
		// categoryList on the category picker show up on return.
		loadCategories();
		
	}
	
	
	 /**
	  * Sorts in place by name, ignoring case, so "bakery" comes before "Catering"; loadCategories
	  * relies on this order for the chip indexes.
	  */
	 protected void sort(ArrayList<Category> list) 
	 {      
	        Collections.sort(list,new Comparator<Category>() 
	        {
	      public int compare(Category one, Category other) 
	      {

	       return one.getCategory_name().toLowerCase().compareTo(other.getCategory_name()
	    		   .toLowerCase());
	      }
	       }

	        );
	        
	 }
	
	/**
	 * Shows at most the first five sorted categories as chips and reveals the More... link when
	 * there are more; with 7 selected, 5 chips appear and the rest are seen in the dialog. An
	 * empty list restores the placeholder heading.
	 */
	private void loadCategories()
    {
		try {
			if (categoryList.size() > 0) {
				sort(categoryList);
				tvIndustry.setText("Selected Industries");
				layoutCategories.removeAllViews();
				int end=0;
				if (categoryList.size() > 5) {
					tvMoreCategory.setVisibility(View.VISIBLE);
					end=5;
				}else{
					tvMoreCategory.setVisibility(View.GONE);
					end=categoryList.size();
				}
				for (int k = 0; k < end; k++) {
					try {
						final LinearLayout vi = (LinearLayout) ((LayoutInflater) getSystemService(
								Context.LAYOUT_INFLATER_SERVICE)).inflate(
								R.layout.list_selected_subcat_item, null);
						TextView tvSelectedCat = (TextView) vi
								.findViewById(R.id.label);
						tvSelectedCat.setTypeface(CommonFunctions
								.getRegular(getContext()));
						tvSelectedCat.setText(categoryList.get(k)
								.getCategory_name().toString());
						// The tag stores this chip's index in the sorted list, which the delete
						// handler uses to remove the matching entry.
						vi.setTag(k);
						ImageView btnDelete = (ImageView) vi
								.findViewById(R.id.btnDelete);

						btnDelete.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								try {
									// The index comes from the tag, not from the view's current
									// position; after a removal the whole row set is rebuilt so
									// every remaining tag matches the list again.
									int pos = Integer.parseInt(vi.getTag()
											.toString());
									layoutCategories.removeView(vi);
									categoryList.remove(pos);
									// When the last chip is removed, only the heading needs
									// resetting, because the view was already removed above.
									if (categoryList.size() <= 0) {
										tvIndustry
												.setText(getString(R.string.industry_estric));
									} else {
										loadCategories();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						layoutCategories.addView(vi);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				tvIndustry.setText(getString(R.string.industry_estric));
				layoutCategories.removeAllViews();
				tvMoreCategory.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews()
    {
		layoutCategories=(LinearLayout)findViewById(R.id.layoutCategories);
		tvHeader=(TextView)findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText("New User - Business");
		
		tv_selected_work_km = (TextView)findViewById(R.id.tvSlideNum);
		tv_selected_work_km.setTypeface(CommonFunctions.getBold(getContext()));
		
		tvWorkKilometers=(TextView)findViewById(R.id.tvWorkKilometers);
		tvWorkKilometers.setTypeface(CommonFunctions.getRegular(getContext()));
		
		((TextView)findViewById(R.id.btn_lbl1)).setTypeface(CommonFunctions.getRegular(getContext()));
		((TextView)findViewById(R.id.btn_lbl2)).setTypeface(CommonFunctions.getRegular(getContext()));
		
		edt_work_km = (EditText)findViewById(R.id.edt_b_signup_work_km);
		edt_work_km.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			// Values above 5000 lose their last typed digit, so typing "50001" leaves "5000". That
			// setText runs this watcher again with the shorter text, which then updates the label
			// and buttons.
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				if (edt_work_km.getText().toString().trim().length() > 0) {
					String str = edt_work_km.getText().toString().trim();
					if (Integer.parseInt(str) > 5000) {
						edt_work_km.setText(str.substring(0, str.length() - 1));
						edt_work_km.setSelection(edt_work_km.getText().length());
					} else {
						tv_selected_work_km.setText(edt_work_km
								.getText().toString().trim()
								+ " KM");
					}

					// Button states follow the value: plus is disabled at 5000 and minus at 0, and
					// both are red in between.
					if (Integer.parseInt(str) < 5000) {
						btn_work_km_plus.setEnabled(true);
						btn_work_km_plus
								.setBackgroundResource(R.drawable.button_red);
					}
					if (Integer.parseInt(str) == 5000) {
						btn_work_km_plus.setEnabled(false);
						btn_work_km_plus
								.setBackgroundResource(R.drawable.button_dark_gray);
					}
					if (Integer.parseInt(str) > 0) {
						btn_work_km_minus.setEnabled(true);
						btn_work_km_minus
								.setBackgroundResource(R.drawable.button_red);
					}
					if (Integer.parseInt(str) == 0) {
						btn_work_km_minus.setEnabled(false);
						btn_work_km_minus
								.setBackgroundResource(R.drawable.button_dark_gray);
					}
				} else {
					// With an empty field the label reads just " KM".
					tv_selected_work_km.setText(edt_work_km
							.getText().toString().trim()
							+ " KM");
				}
			}
		});
		
		tvMoreCategory = (TextView) findViewById(R.id.tvMoreCategory);
		tvMoreCategory.setText(CommonFunctions.getUnderlinedText("More..."));
		tvMoreCategory.setTypeface(CommonFunctions.getRegular(getContext()));
		// Opens a dialog with every selected category, including those beyond the first five
		// chips.
		tvMoreCategory.setOnClickListener(new OnClickListener() {

			@Override

			public void onClick(View arg0) {
				showSelectedCategoryListDialog();

			}
		});
		
        // A fix counts as missing only when both coordinates are zero. Only one lookup
        // runs at a time, and the task clears its reference when done.
        btn_use_gps = (Button) findViewById(R.id.btn_profile_use_gps);
        btn_use_gps.setTypeface(CommonFunctions.getRegular(getActivity()));
        btn_use_gps.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            try {
                                    if (!(CommonFunctions
                                                    .isConnectedToInternet(getContext()))) {
                                            CommonFunctions.toastShort(getContext(),
                                                            "No Internet Connection");
                                    } else {
                                            // When the tracker cannot give a location, its confirm
                                            // dialog is shown instead of any lookup.
                                            GPSTracker objGps = new GPSTracker(getActivity());
                                            if (objGps.canGetLocation()) {

                                                    // Stored before the zero check so the lookup task
                                                    // can read them when it builds its request.
                                                    LAT = String.valueOf(objGps.getLatitude());
                                                    LNG = String.valueOf(objGps.getLongitude());
                                                    if (objGps.getLatitude() == 0
                                                                    && objGps.getLongitude() == 0) {
                                                            CommonFunctions
                                                                            .showCustomAlertForSuccess(
                                                                                            getActivity(),
                                                                                            "Not able to get location. Try after some time or change the location.",
                                                                                            false, false);
                                                    } else {
                                                            if (CommonFunctions
                                                                            .isConnectedToInternet(getContext())) {
                                                                    if (objAsyncGetAreaFromLatLng == null) {
                                                                            objAsyncGetAreaFromLatLng = new AsyncGetAreaFromLatLng();
                                                                            objAsyncGetAreaFromLatLng.execute();
                                                                    }
                                                            } else {
                                                                    CommonFunctions.toastShort(  getContext(), "No Internet Connection");
                                                            }
                                                    }
                                            } else {
                                                    objGps.showConfirmDialog();
                                            }
                                    }
                            } catch (Exception e) {
                                    e.printStackTrace();
                            }

                    }
            });
        
		progressBar=(ProgressBar)findViewById(R.id.progressBar1);
		edtAbout=(EditText)findViewById(R.id.edtAbout);
		edtAbout.setTypeface(CommonFunctions.getRegular(getContext()));
		// Caps the business description at 500 characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(500) };
		edtAbout.setFilters(filters);
		tvCountryCode=(TextView)findViewById(R.id.tvCountryCode);
		tvCountryCode.setTypeface(CommonFunctions.getRegular(getContext()));
		tvCountryCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The country code picker and the country row (below) both open
				// SearchListActivity, with different "type" extras: register_country_business here
				// and register_select_country_business for the row.
				startActivity(new Intent(getContext(),SearchListActivity.class).putExtra("type", "register_country_business"));
			}
		});
		tvCountryID=(TextView)findViewById(R.id.tvCountryID);
		tvCountryID.setTypeface(CommonFunctions.getRegular(getContext()));
		LinearLayout layoutIndustry=(LinearLayout) findViewById(R.id.layoutIndustry);
        layoutIndustry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				try 
				{
					// A lone "No Categories Selected" entry is a placeholder, not a real category,
					// so it is removed before the picker opens.
					if (categoryList.size()==1&& categoryList.get(0).getCategory_name()
							.equals("No Categories Selected")) 
					{
						categoryList.clear();
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				startActivity(new Intent(getContext(),Business_SelectMultipleCategory.class).putExtra("from", "signup"));
				
			}
		});
        LinearLayout layoutTooltipArea=(LinearLayout) findViewById(R.id.layoutTooltipArea);
        layoutTooltipArea.setOnClickListener(new OnClickListener() 
    	{
			
			@Override
			public void onClick(View v) 
			{
				CommonFunctions.showCustomAlertForSuccess(SignupActivity_Business.this,
						getString(R.string.area_tooltip),false,false);
				
			}
		});
        
        LinearLayout layoutTooltipWorkKillometer=(LinearLayout) findViewById(R.id.layoutTooltipWorkKillometer);
        layoutTooltipWorkKillometer.setOnClickListener(new OnClickListener() 
    	{
			
			@Override
			public void onClick(View v) 
			{
				CommonFunctions.showCustomAlertForSuccess(SignupActivity_Business.this,
						getString(R.string.work_killometer_tooltip),false,false);
				
			}
		});
        
        LinearLayout layoutTooltipTargetIndustry=(LinearLayout) findViewById(R.id.layoutTooltipTargetIndustry);
        layoutTooltipTargetIndustry.setOnClickListener(new OnClickListener() 
    	{
			
			@Override
			public void onClick(View v) 
			{
				CommonFunctions.showCustomAlertForSuccess(SignupActivity_Business.this,
						getString(R.string.target_industry_tooltip),false,false);
				
			}
		});
     
		edtRefrralCode=(EditText)findViewById(R.id.edtRefrralCode);
		edtRefrralCode.setTypeface(CommonFunctions.getRegular(getContext()));
		tvRequestArea=(TextView)findViewById(R.id.tvRequestArea);
		tvRequestArea.setText(CommonFunctions.getUnderlinedText(getString(R.string.request_area)));
		tvRequestArea.setTypeface(CommonFunctions.getBold(getContext()));
		tvRequestArea.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(),RequestAreaPincodeActivity.class));
			}
		});
		tvIndustry=(TextView)findViewById(R.id.tvIndustry);
		tvIndustry.setTypeface(CommonFunctions.getRegular(getContext()));
		edtEmail=(EditText)findViewById(R.id.edtEmail);
		edtEmail.setTypeface(CommonFunctions.getRegular(getContext()));
		btnClearSearch=(ImageView)findViewById(R.id.btnClearSearch);
		edtAreaPincode = (AutoCompleteTextView) findViewById(R.id.edtAreaPincode);
		edtAreaPincode.setTypeface(CommonFunctions.getRegular(getContext()));
		watcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try 
				{
					// A pick from the drop-down also changes the text; returning here leaves that
					// case to onItemClick, which sets the area id.
					if(edtAreaPincode.isPerformingCompletion())
					{
						return;
					}
					// Three or more characters start a search unless one is already running; the
					// text typed meanwhile is picked up in onPostExecute by comparing it with
					// prevTxt. Typing "Ab" only clears the tag, while "Abc" starts a search.
					if(edtAreaPincode.getText().toString().trim().length()>=3)
					{
						if(CommonFunctions.isConnectedToInternet(getContext()))
						{
							if(objGetArea==null)
							{
								objGetArea=new AsyncGetArea();
								objGetArea.execute();
							}
						}
						else
						{
							CommonFunctions.toastShort(getContext(), "No Internet Connection");
						}
					}
					else
					{
						// Clearing the text also hides the clear button and drops the old
						// suggestions; any text shorter than three characters removes the area id
						// so a stale selection cannot pass validation.
						if(edtAreaPincode.getText().toString().trim().length()==0)
						{
							btnClearSearch.setVisibility(View.GONE);
							listArea.clear();
						}
						edtAreaPincode.setTag(null);
						progressBar.setVisibility(View.GONE);
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
			}
		};

		edtAreaPincode.addTextChangedListener(watcher);
		edtAreaPincode.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the field, suggestions are shown again unless a search is still
				// running, as a nudge to pick an area from the list.
				if(!hasFocus)
				{
					if(progressBar.getVisibility()!=View.VISIBLE)
					{
						forceShowDropDownList();
					}
				}
			}
		});
		
		edtAreaPincode.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					progressBar.setVisibility(View.GONE);
					btnClearSearch.setVisibility(View.VISIBLE);
					// The tapped position is used as an index into listArea to take that row's
					// area id.
					edtAreaPincode.setTag(listArea.get(position).getAreaId());
					edtAreaPincode.setError(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		
		btnClearSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The watcher is detached while the text is emptied so setText("") does not run
				// it; listArea is therefore left unchanged.
				edtAreaPincode.removeTextChangedListener(watcher);
				edtAreaPincode.setText("");
				edtAreaPincode.setTag(null);
				btnClearSearch.setVisibility(View.GONE);
				edtAreaPincode.addTextChangedListener(watcher);
			}
		});
		
		adapterCity= new CityListAdapter(getContext(), R.layout.search_list_item, listArea);
		edtAreaPincode.setAdapter(adapterCity);
		// Matches the three-character search trigger in the watcher.
		edtAreaPincode.setThreshold(3);
		edtCompanyName=(EditText)findViewById(R.id.edtCompanyName);
		edtCompanyName.setTypeface(CommonFunctions.getRegular(getContext()));
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		edtPwd.setTypeface(CommonFunctions.getRegular(getContext()));
		edtFname = (EditText) findViewById(R.id.edtFname);
		edtFname.setTypeface(CommonFunctions.getRegular(getContext()));
		edtMobile = (EditText) findViewById(R.id.edtMobile);
		edtMobile.setTypeface(CommonFunctions.getRegular(getContext()));
		btnSignup = (Button) findViewById(R.id.btnSignup);
		btnSignup.setTypeface(CommonFunctions.getBold(getContext()));
		btnSignup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A visible progress bar means an area search is still running, so signup taps are
				// ignored until it ends.
				if (progressBar.getVisibility() != View.VISIBLE) 
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					if (validateSignupFields()) {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							// A second tap while a signup request is running does nothing.
							if(objAsyncSignup==null)
							{
								objAsyncSignup = new AsyncSignup();
								objAsyncSignup.execute();
							}
						} else {
							CommonFunctions.toastShort(getContext(),
									"No Internet Connection");
						}
					}
				}
			}
		});
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setTypeface(CommonFunctions.getBold(getContext()));
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				closeActivity();
			}
		});
		imgShowPwd = (ImageView) findViewById(R.id.showPwd);
		layoutShowPassword = (LinearLayout) findViewById(R.id.layoutShowPassword);
		layoutShowPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips between plain and masked password, and the cursor is moved back
				// to the end of the text after the switch.
				isShowPwd = !isShowPwd;
				if (isShowPwd) {
					imgShowPwd.setBackgroundResource(R.drawable.pswd_hide);
					edtPwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					edtPwd.setSelection(edtPwd.length());
				} else {
					imgShowPwd.setBackgroundResource(R.drawable.pswd_show);
					edtPwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					edtPwd.setSelection(edtPwd.length());
				}
				
			}

		});
		layoutCountry=(LinearLayout)findViewById(R.id.layoutCountry);
		layoutCountry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(),SearchListActivity.class).putExtra("type", "register_select_country_business"));
			}
		});
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				closeActivity();

			}
		});
		btn_work_km_plus = (Button) findViewById(R.id.btn_b_signup_work_km_plus);
		btn_work_km_plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				increment(true);
			}
		});

		btn_work_km_plus.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				autoIncrement = true;
                // Starts the 50 ms repeat loop. Returning false lets the ordinary click still fire
                // when the finger lifts, adding one more single step.
                repeatUpdateHandler.post(new RepetitiveUpdater());
				return false;
			}
		});

		btn_work_km_plus.setOnTouchListener(new OnTouchListener() 
		{
			@Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		        // Lifting the finger stops the repeat loop. Returning false leaves click and
		        // long-click handling to run as usual.
		        if( event.getAction() == MotionEvent.ACTION_UP && autoIncrement )
		        {
		            autoIncrement = false;
		        }
		        return false;
		    }
		});

		btn_work_km_minus = (Button) findViewById(R.id.btn_b_signup_work_km_minus);
		btn_work_km_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				decrement(true);
			}
		});

		btn_work_km_minus.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				autoDecrement = true;
                repeatUpdateHandler.post(new RepetitiveUpdater());
				return false;
			}
		});

		
		btn_work_km_minus.setOnTouchListener(new OnTouchListener() 
		{
			@Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		        if( event.getAction() == MotionEvent.ACTION_UP && autoDecrement )
		        {
		            autoDecrement = false;
		        }
		        return false;
		    }
		});
	}

	/**
	 * An empty field counts as 0. The step is 1 for a tap and 100 for auto repeat. Going past 5000
	 * stops the repeat and stores "5000", so 4950 + 100 = 5050 becomes 5000. Landing on exactly
	 * 5000 takes the else branch, and the text watcher then disables plus.
	 */
	private void increment(boolean isOneKm) {
		try {
			int temp = 0;
			if (edt_work_km.getText().toString().trim().length() > 0) {
				temp = Integer.parseInt(edt_work_km.getText().toString().trim());

			}
			if (isOneKm) {
				temp++;
			} else {
				temp = temp + 100;
			}

			if (temp > 5000) {

				autoIncrement = false;
				btn_work_km_plus.setEnabled(false);
				btn_work_km_plus
						.setBackgroundResource(R.drawable.button_dark_gray);
				edt_work_km.setText("5000");
			} else {
				btn_work_km_plus.setEnabled(true);
				btn_work_km_plus.setBackgroundResource(R.drawable.button_red);
				edt_work_km.setText(String.valueOf(temp));
				edt_work_km.setSelection(edt_work_km.getText().length());
				tv_selected_work_km.setText(String.valueOf(temp) + " KM");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirror of increment: any result of 0 or less is stored as "0", disables minus and stops the
	 * repeat, so 60 - 100 = -40 becomes 0.
	 */
	private void decrement(boolean isOneKm) {
		try {
			int temp = 0;
			if (edt_work_km.getText().toString().trim().length() > 0) {
				temp = Integer.parseInt(edt_work_km.getText().toString().trim());

			}
			if (isOneKm) {
				temp--;
			} else {
				temp = temp - 100;
			}

			if (temp <= 0) {
				edt_work_km.setText("0");
				btn_work_km_minus.setEnabled(false);
				btn_work_km_minus
						.setBackgroundResource(R.drawable.button_dark_gray);
				autoDecrement = false;
			} else {
				btn_work_km_minus.setEnabled(true);
				btn_work_km_minus.setBackgroundResource(R.drawable.button_red);
				edt_work_km.setText(String.valueOf(temp));
				edt_work_km.setSelection(edt_work_km.getText().length());
				tv_selected_work_km.setText(String.valueOf(temp) + " KM");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each tick moves the value by 100 and reposts itself after 50 ms while its flag is set, so
	 * going from 0 to 5000 takes 50 ticks, about 2.5 seconds. Increment is checked first when both
	 * flags are set.
	 */
	class RepetitiveUpdater implements Runnable {
        public void run() {
            if( autoIncrement ){
            	increment(false);
                repeatUpdateHandler.postDelayed( new RepetitiveUpdater(), 50);
            } 
            else if( autoDecrement ){
            	decrement(false);
                repeatUpdateHandler.postDelayed( new RepetitiveUpdater(), 50);
            }
           
        }
    }

	/**
	 * Returns false when it opens the drop-down, which happens when a search has finished,
	 * suggestions exist, text is present and no area id is set. Returns true otherwise. Validation
	 * treats false as "the user must still pick an area". Posting with zero delay defers
	 * showDropDown to a later pass of the main looper.
	 */
	protected boolean forceShowDropDownList() {
		if (hasDataCome && listArea.size() > 0
				&& edtAreaPincode.getText().toString().trim().length() > 0
				&& (edtAreaPincode.getTag() == null || edtAreaPincode.getTag().toString()
						.trim().length() <= 0)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					edtAreaPincode.showDropDown();
				}
			}, 0);
			return false;
		}
		return true;
	}
	

	protected void showSelectedCategoryListDialog() 
	{
		final Dialog dialog;
		dialog = new Dialog(getContext());

		Window window = dialog.getWindow();
		// Requests no title, sizes the window full width and content high, and makes its
		// background transparent; the other popups here are built the same way.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// Hide the title
		// Inflate xml file
		dialog.setContentView(R.layout.popup_single_choice);
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(window.getAttributes());
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// Popup Text
		TextView tv_popup_msg = (TextView) window.findViewById(R.id.tv_popup_msg);
		tv_popup_msg.setTypeface(CommonFunctions.getBold(getContext()));
		tv_popup_msg.setText("Selected Industries");

		// List View
		ListView list_view = (ListView) window.findViewById(R.id.listView);
		list_view.setDivider(null);
		list_view.setDividerHeight(0);
		// Lists every entry of categoryList, not only the five shown as chips.
		list_view.setAdapter(new SelectedCategoriesAdapter(getContext(),
				categoryList, false));
		
		// close Ok button
		TextView btn_popup_ok = (TextView) window.findViewById(R.id.txtCancel);
		btn_popup_ok.setText("OK");
		btn_popup_ok.setTypeface(CommonFunctions.getRegular(getContext()));
		
		btn_popup_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				dialog.dismiss();
				
				// Drops the placeholder entry if it is all that remains, then rebuilds the chips
				// from the current list.
				if (categoryList.size()==1&& categoryList.get(0).getCategory_name()
						.equals("No Categories Selected")) 
				{
					categoryList.clear();
				}
				
				loadCategories();
				
			}
		}); // End Ok button listener

		// Not cancelable, so the OK button is the only way out and the chips are always refreshed.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/*
	 * Signup Success dialog
	 */
	private void showCustomAlertForSignup(String strMsg) {
		// Shown after a successful signup when the server asks for its message to be displayed; OK
		// dismisses it, finishes this screen and opens the activation screen.
		try {
			final Dialog dialog = new Dialog(getContext());
			Window window = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// Hide the title
			dialog.setContentView(R.layout.popup_ok_cancel);
			WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
			wlp.copyFrom(window.getAttributes());
			wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(wlp);
			window.setBackgroundDrawableResource(android.R.color.transparent);
			
			TextView tv_popup_msg = (TextView) window.findViewById(R.id.tv_popup_msg);
			tv_popup_msg.setText(strMsg);
			tv_popup_msg.setTypeface(CommonFunctions.getRegular(getContext()));
			Button btn_popup_ok = (Button) window.findViewById(R.id.btn_popup_ok);
			btn_popup_ok.setTypeface(CommonFunctions.getBold(getContext()));
			btn_popup_ok.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();
					closeActivity();
					navigate();
				}
			}); 
			Button btn_popup_cancel = (Button) window.findViewById(R.id.btn_popup_cancel);
			// Only the OK button is kept, so confirming is the only choice.
			btn_popup_cancel.setVisibility(View.GONE);

			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void navigate()
	{
		// Passes the trimmed email and "from"=business to the activation-link screen. finish()
		// does not end the calling method, so the start still happens when called right after
		// closeActivity.
		startActivity(new Intent(getContext(), ResendActivationLinkActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from", "business")
				.putExtra("email", edtEmail.getText().toString().trim()));
	}
	
	
	/*
	 * Alert dialog for success:show area button
	 */
	  private void showCustomAlertForSuccess(String strMsg)
      {
              // Shown when the entered area is unknown; "add my area" opens
              // RequestAreaPincodeActivity, and "not now" only dismisses so the user can edit the
              // area.
              try 
              {
                      final Dialog dialog = new Dialog(getContext());
                      Window window = dialog.getWindow();
                      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// Hide the title
                      dialog.setContentView(R.layout.popup_ok_cancel);
                      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                      wlp.copyFrom(window.getAttributes());
                      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                      window.setAttributes(wlp);
                      window.setBackgroundDrawableResource(android.R.color.transparent);
                      
                      TextView tv_popup_msg = (TextView) window.findViewById(R.id.tv_popup_msg);
                      tv_popup_msg.setText(strMsg);
                      tv_popup_msg.setTypeface(CommonFunctions.getRegular(getContext()));

                      Button btn_popup_ok = (Button) window.findViewById(R.id.btn_popup_ok);
                      btn_popup_ok.setText(getString(R.string.add_my_area));
                      btn_popup_ok.setTypeface(CommonFunctions.getBold(getContext()));
                      btn_popup_ok.setOnClickListener(new OnClickListener() 
                      {
                              @Override
                              public void onClick(View v) 
                              {
                                      dialog.dismiss();
                                      startActivity(new Intent(getContext(),RequestAreaPincodeActivity.class));
                              }
                      }); 
                      
                      Button btn_popup_cancel = (Button) window.findViewById(R.id.btn_popup_cancel);
                      btn_popup_cancel.setText(getString(R.string.not_now));
                      btn_popup_cancel.setTypeface(CommonFunctions.getBold(getContext()));
                      btn_popup_cancel.setOnClickListener(new OnClickListener() 
                      {
                              @Override
                              public void onClick(View v) 
                              {
                                      dialog.dismiss();
                              }
                      }); 
                      
                      dialog.setCancelable(false);
                      dialog.show();
              } catch (Exception e) 
              {
                      e.printStackTrace();
              }
      }

	/**
	 * Checks run in a fixed order and stop at the first failure: categories, business name,
	 * description, work km, first name, email, password, country, area text, area picked, area id,
	 * then the country code and mobile pair. Field errors set an error and focus the field; the
	 * others show a toast or dialog.
	 */
	protected boolean validateSignupFields() {
		try {

			catId = "";
			for (int i = 0; i < categoryList.size(); i++) {
				catId = catId + categoryList.get(i).getCategory_id() + ",";
			}
			try {
				// With no categories, catId is "" and substring(0, -1) throws; the catch leaves it
				// empty, and the check below then rejects signup.
				catId = catId.substring(0, catId.length() - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (catId.length() <= 0) {

			CommonFunctions.toastShort(getContext(),
					getString(R.string.industry_estric));
			return false;
		}
		
		if(edtCompanyName.getText().toString().trim().length()<=0)
		{
			edtCompanyName.setError("Enter Business Name OR Full Name");
			edtCompanyName.requestFocus();
			return false;
		}
		else
		{
			edtCompanyName.setError(null);
		}
		
		if(edtAbout.getText().toString().trim().length()<=0)
		{
			edtAbout.setError("Enter Business Detail");
			edtAbout.requestFocus();
			return false;
		}
		else
		{
			edtAbout.setError(null);
		}

		if (edt_work_km.getText().toString().trim().length() == 0) {

			edt_work_km.setError("Set/Enter Work Kilometers");
			edt_work_km.requestFocus();
			return false;

		} else if (Integer.parseInt(edt_work_km.getText().toString().trim()) <= 0
				|| Integer.parseInt(edt_work_km.getText().toString().trim()) > 5000) {
			edt_work_km.setError("Limit is upto 5000");
			edt_work_km.requestFocus();
			return false;
		} else {
			edt_work_km.setError(null);
		}
		
		if (edtFname.getText().toString().trim().length() <= 0) {
			edtFname.setError("Enter First Name");
			edtFname.requestFocus();
			return false;
		}
		else
		{
			edtFname.setError(null);
		}
		
		if (edtEmail.getText().toString().trim().length() <= 0) {
			edtEmail.setError("Enter E-mail");
			edtEmail.requestFocus();
			return false;
		}
		else if (!CommonFunctions.isEmailValid(edtEmail.getText()
				.toString().trim())) {
			edtEmail.setError("Invalid E-mail Address");
			edtEmail.requestFocus();
			return false;
		}
		else
		{
			edtEmail.setError(null);
		}
		
		if (edtPwd.getText().toString().trim().length() <= 0) {
			edtPwd.setError("Enter Password");
			edtPwd.requestFocus();
			return false;
		}
		else
		{
			edtPwd.setError(null);
		}

		
		// A country counts as chosen only when its view has both an id in the tag and some text.
		if (tvCountryID.getTag()==null|| tvCountryID.getText().toString().trim()
				.length() <= 0) {
			 CommonFunctions.toastShort(getContext(),
			 "Select Country");
			 return false;

		}
		
		if (edtAreaPincode.getText().toString().trim().length() <= 0) {
			CommonFunctions.toastShort(getContext(),
					 "Enter Business Area or Pin/Postal Code");
			 return false;
		}
		
		// A false result means suggestions were just shown and none has been picked yet.
		if (!forceShowDropDownList()) {
			 CommonFunctions.toastShort(getContext(),
			 "Please Select Your Area from List");
			 return false;

		} 
		
		// Reached when no suggestion list can be shown but the area still has no id, for example
		// after a search found nothing; the clear button and the request dialog are offered.
		if (edtAreaPincode.getText().toString().trim().length() > 0
				&& (edtAreaPincode.getTag() == null || edtAreaPincode.getTag().toString()
						.length() <= 0)) {
			btnClearSearch.setVisibility(View.VISIBLE);
			showCustomAlertForSuccess("The Pincode or Business Area you have entered doesn't exist in our system. Request us to Add your Area or Pincode");
			return false;
		}
		else {
			edtAreaPincode.setError(null);
	
		}
		
		// Mobile is optional: with no code and no number the checks pass. A number needs a code, a
		// code needs a number, and when both are given the number must pass isMobileValid.
		if(tvCountryCode.getText().toString().equalsIgnoreCase("Code") 
				&& edtMobile.getText().toString().trim().length() > 0)
		{
			CommonFunctions.toastShort(getContext(), "Select Country Code");
		     return false;
		}
		
		if(!tvCountryCode.getText().toString().equalsIgnoreCase("Code") 
				&& edtMobile.getText().toString().trim().length() <= 0)
		{
			edtMobile.setError("Enter Contact Number");
			edtMobile.requestFocus();
			return false;
		}
		
		if(!tvCountryCode.getText().toString().equalsIgnoreCase("Code") && edtMobile.getText().toString().trim().length() > 0
				&& !CommonFunctions.isMobileValid(edtMobile.getText()
						.toString().trim())) {
			edtMobile.setError("Invalid Contact Number");
			edtMobile.requestFocus();
			return false;
		} 
		else {
			edtMobile.setError(null);
		}
	
		return true;
	}
	
	/**
	 * Used for the already-registered reply; OK closes this screen and opens SignInSignupActivity
	 * in login mode with "from"=business.
	 */
	public void showMessage(String msg)
	{
		final Dialog dialog;
		dialog = new Dialog(getContext());

		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// Hide the title
		// Inflate xml file
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(window.getAttributes());
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// Popup Text
		TextView tv_popup_msg = (TextView) window.findViewById(R.id.tv_popup_msg);
		tv_popup_msg.setText(msg);
		tv_popup_msg.setTypeface(CommonFunctions.getRegular(getContext()));
		
		Button btn_popup_ok = (Button) window.findViewById(R.id.btn_popup_ok);
		btn_popup_ok.setText("Ok");
		btn_popup_ok.setTypeface(CommonFunctions.getBold(getContext()));
		btn_popup_ok.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				try
				{
					closeActivity();
					Intent goToSignInSignUpActivity = new Intent(getContext(), SignInSignupActivity.class);
					goToSignInSignUpActivity.putExtra("type", "login");
					goToSignInSignUpActivity.putExtra("from", "business");
					goToSignInSignUpActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(goToSignInSignUpActivity);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// hide cancel button

		Button btn_popup_cancel = (Button) window
				.findViewById(R.id.btn_popup_cancel);
		btn_popup_cancel.setVisibility(View.GONE);

		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	
	
	// ----- Handling back key press ---
	protected void closeActivity() {
		// The keyboard is hidden through btnBack's window token before finishing, so it does not
		// stay open over the previous screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes the screen through the same path as the cancel and back buttons; the key is
		// still passed on to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeActivity();
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only when the activity is really finishing are the static views released and the
		// categories cleared, so a paused but living screen keeps its state.
		if(isFinishing())
		{
			tvCountryCode=null;
			tvCountryID=null;
			edtMobile=null;
			edtAreaPincode=null;
			categoryList.clear();
		}
	}
	
	/**
	 * This activity serves as the context, and the method below returns it as the activity.
	 */
	private Context getContext() 
	{
		return this;
	}
	
	private Activity getActivity() 
	{
		return this;
	}
	
	/*
	 * ASYNC TASK START HERE
	 */
	private class AsyncGetArea extends AsyncTask<Void, Void, String>
	{
		int result=0;
		/**
		 * Captured on the UI thread when the task is created, so onPostExecute can tell whether
		 * the user kept typing during the request.
		 */
		String prevTxt=edtAreaPincode.getText().toString().trim();
		ArrayList<Area> rows=new ArrayList<Area>();
		
		@Override
		protected void onPreExecute() {
			// Clears the area id and marks data as pending before the request; the spinner is
			// hidden again in onPostExecute.
			edtAreaPincode.setTag(null);
			hasDataCome=false;
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) 
		{
			try 
			{
				String serviceURLMain = (getString(R.string.connection) + getString(R.string.service_search_areaname_pincode));
				JSONParser jsonParser = new JSONParser();
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				// Sends the trimmed search text, the stored user id and email, and the country id
				// when one is chosen.
				nameValuePairs.put("search_text", edtAreaPincode.getText().toString().trim());
				nameValuePairs.put("user_id", new AppPreferences(getContext()).getUserId());
				nameValuePairs.put("email_id", new AppPreferences(getContext()).getEmailId());
				if(tvCountryID.getTag()!=null&&tvCountryID.getTag().toString().length()>0)
				{
					nameValuePairs.put("country_id", tvCountryID.getTag().toString().trim());

				}
				JSONObject json = jsonParser.performPostServiceCall(serviceURLMain, nameValuePairs,getActivity());
				
				if(json!= null)
				{
					try 
					{
						// Code "1" returns "true" even with an empty data array; code "0" returns
						// the server message; code "7" also sets result to 7. Any other code,
						// missing key or parse error ends in null.
						if(json.getString("response_code").equals("1"))
						{
							JSONArray areaArray=json.getJSONArray("data");
							if(areaArray.length()>0)
							{
								// The areas are gathered here; onPostExecute replaces the
								// suggestions with them on the UI thread, none leaving none.
								for(int i=0;i<areaArray.length();i++)
								{
									Area objArea=new Area();
									objArea.setText(String.valueOf(Html.fromHtml(areaArray.getJSONObject(i).getString("text"))));
									objArea.setAreaId(areaArray.getJSONObject(i).getString("area_id"));
									rows.add(objArea);
								}
							}
							
							// Marked only on a "1" reply; the code "0" path sets it later in
							// onPostExecute when the text is unchanged.
							hasDataCome=true;
							
							return "true";
						}
						else if(json.getString("response_code").equals("0"))
						{
							return json.getString("message");
						}
						else if(json.getString("response_code").equals("7"))
						{
							//Account Suspended
							result=7;
							return json.getString("message");
						}
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String msg)
		{
			progressBar.setVisibility(View.GONE);
			// Cleared first so this method can start a follow-up search for newer text.
			objGetArea=null;

			try 
			{
				// When the flag is false, this result is skipped and the flag is set back to true,
				// so the flag suppresses just one result.
				if(Constant_Strings.HANDLE_ONPOST)
				{
					if(msg != null)
					{
						if(result==7)
						{
							CommonFunctions.showAlertForBlockedUser(getContext(), msg);
						}
						else if (msg.equals("true")) 
						{
							// Results apply only if the text still equals prevTxt. If the user
							// started with "Abc" and now has "Abcd", the rows are dropped and a
							// new search runs for "Abcd", given it has three or more characters.
							if(prevTxt.equals(edtAreaPincode.getText().toString().trim()))
							{
								listArea.clear();
								listArea.addAll(rows);
								adapterCity.notifyDataSetChanged();
								// A single match is picked at once: the watcher is detached while
								// its text is written, so no new search starts, its id goes into
								// the tag, and the keyboard is hidden.
								if(listArea.size()==1)
								{
									/*AUTOCOMPLETE TEXTVIEW*/
									edtAreaPincode.removeTextChangedListener(watcher);
									edtAreaPincode.setText(listArea.get(0).getText());
									edtAreaPincode.setSelection(edtAreaPincode.getText().toString().trim().length());
									edtAreaPincode.setTag(listArea.get(0).getAreaId());
									/*AUTOCOMPLETE TEXTVIEW*/
									
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
									btnClearSearch.setVisibility(View.VISIBLE);
									edtAreaPincode.addTextChangedListener(watcher);
									
								}
								else
								{
									/*AUTOCOMPLETE TEXTVIEW*/
									adapterCity.notifyDataSetChanged();
								}
							}
							else
							{
								if(CommonFunctions.isConnectedToInternet(getContext()))
								{
									if(edtAreaPincode.getText().toString().trim().length()>=3)
									{
										objGetArea=new AsyncGetArea();
										objGetArea.execute();
									}
								}
								else
								{
									CommonFunctions.toastShort(getContext(), "No Internet Connection");
								}
							}
						}
						else
						{
							// A server message (code "0") triggers a retry if the text changed;
							// otherwise the suggestions are emptied and the request-your-area
							// dialog is shown.
							if(!prevTxt.equals(edtAreaPincode.getText().toString().trim()))
							{
								if(CommonFunctions.isConnectedToInternet(getContext()))
								{
									if(edtAreaPincode.getText().toString().trim().length()>=3)
									{
										objGetArea=new AsyncGetArea();
										objGetArea.execute();
									}
								}
								else
								{
									CommonFunctions.toastShort(getContext(), "No Internet Connection");
								}
							
							}
							else
							{
								listArea.clear();
								adapterCity.notifyDataSetChanged();
								hasDataCome=true;
								showCustomAlertForSuccess("The Pincode or Business Area you have entered doesn't exist in our system. Request us to Add your Area or Pincode");
							
							}
							
						}
					} 
					else
					{
						// A null result covers no reply, an unknown response code and a parse
						// failure alike.
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					}
				}
				else 
				{
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/*
	 * Signup with Business Account
	 */
	private class AsyncSignup extends AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		ProgressDialog pDialog = null;
		String msg = "";
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a non-cancelable progress dialog whose content is an inflated looping frame
			// animation; it is dismissed at the end of onPostExecute.
			pDialog = new ProgressDialog(getContext());

			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);
			try {
				ImageView img = (ImageView) v.findViewById(R.id.image);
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
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String serviceURLMain = (getString(R.string.connection) + getString(R.string.service_sign_up_business_system));
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();

				nameValuePairs.put("first_name", edtFname.getText().toString()
						.trim());
				nameValuePairs.put("b_about", edtAbout.getText().toString()
						.trim());
				// The tag is read without a null check; validation refuses signup while it is null
				// or empty.
				nameValuePairs.put("area_id", edtAreaPincode.getTag().toString());
				nameValuePairs.put("category_id", catId);
				nameValuePairs.put("workkm", edt_work_km.getText()
						.toString().trim());
				nameValuePairs.put("email_id", edtEmail.getText().toString()
						.trim());
				nameValuePairs.put("company_name", edtCompanyName.getText()
						.toString().trim());
				// The contact number is sent only when a country code has been picked; validation
				// already requires a number in that case.
				if(!tvCountryCode.getText().toString().equalsIgnoreCase("code"))
				{
					nameValuePairs.put("contactno", edtMobile.getText()
						.toString().trim());
				}
				if(edtRefrralCode.getText().toString().trim().length()>0)
				{
					// A referral code is sent as sp_code together with type "0".
					nameValuePairs.put("sp_code", edtRefrralCode.getText().toString().trim());
					nameValuePairs.put("type", "0");
				}
				nameValuePairs.put("country_id", tvCountryID.getTag().toString().trim());
				nameValuePairs.put("password", edtPwd.getText().toString());
				nameValuePairs.put("device_type", "Android");
				nameValuePairs.put("device_token", GlobalApplicationClass.registrationId);

				JSONParser jsonParser = new JSONParser();
				json = jsonParser.performPostServiceCall(serviceURLMain, nameValuePairs,getActivity());

				if (json != null) {
					// Code "0" returns the message for a plain alert, "2" returns "Already
					// Registered" and "7" returns "blocked", the last two keeping the server text
					// in the msg field. Any other code, including success, returns null, and
					// onPostExecute tells success from failure by whether json is set.
					if (json.getString("response_code").equals("0")) {
						return json.getString("message");
					} else if (json.getString("response_code").equals("2")) {
						msg = json.getString("message");

						return "Already Registered";

					} 
					else if(json.getString("response_code").equals("7"))
					{
						msg = json.getString("message");

						 return "blocked";
						 
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String msg) {

			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					// A null json means no reply came at all, which is a connection problem
					// whatever msg holds.
					if (json == null) {
						CommonFunctions
								.toastLong(
										getContext(),
										"Problem in connecting to Internet. Please Try Again Later...");
					}

					else if (msg != null) {
						if(msg.equals("blocked"))
						{
							// The parameter msg hides the field of the same name, so this.msg is
							// needed to show the server text.
							CommonFunctions.showAlertForBlockedUser(getContext(), this.msg);
						}
						else if (msg.equals("Already Registered")) {
							showMessage(this.msg);
						} 
						else {
							CommonFunctions.showCustomAlertForSuccess(
									SignupActivity_Business.this, msg, false,false);
						}
					} else {

						// On success, display_msg "1" shows the server message first, and its OK
						// button navigates; otherwise the screen closes and the activation screen
						// opens straight away.
						if (json.has("display_msg")
								&& json.getString("display_msg").equals("1")) {
							showCustomAlertForSignup(json
									.getString("message"));
						} else {
							closeActivity();
							navigate();
						}
					}
				}else 
				{
					Constant_Strings.HANDLE_ONPOST = true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs after every outcome, so another signup can be started and the progress dialog
			// goes away.
			objAsyncSignup = null;
			anim.stop();
			if (pDialog != null) {
				pDialog.dismiss();
			}

		}

	}
	
	/**
	 * Sends the stored coordinates with the user id and email. doInBackground always returns null;
	 * the reply is kept in json and read by onPostExecute.
	 */
	private class AsyncGetAreaFromLatLng  extends AsyncTask<Void, Void, String> {

		private AnimationDrawable anim;

		private ProgressDialog pDialog = null;
		int result = 0;
		JSONObject json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());

			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);
			try {
				ImageView img = (ImageView) v.findViewById(R.id.image);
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
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String serviceURLMain = (getString(R.string.connection)
						+ getString(R.string.service_get_area_from_latlong));
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				JSONParser jsonParser = new JSONParser();
				nameValuePairs.put("user_id",
						new AppPreferences(getContext()).getUserId());
				nameValuePairs.put("email_id",
						new AppPreferences(getContext()).getEmailId());
				nameValuePairs.put("latitude", LAT);
				nameValuePairs.put("longitude", LNG);

				json = jsonParser.performPostServiceCall(serviceURLMain,
						nameValuePairs, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String msg) {

			try 
			{
				if (Constant_Strings.HANDLE_ONPOST) 
				{
					if (json != null) 
					{
						if (json.getString("response_code").equals("7")) 
						{
							CommonFunctions.showAlertForBlockedUser(getContext(),json.getString("message"));
						} 
						else if (json.getString("response_code").equals("1")) 
						{
							String strCountryID=json.getString("country_id");
							
							// The country code is replaced, and the mobile number cleared, only
							// when the code view already carries a tag.
							if(tvCountryCode.getTag()!=null)
							{
								edtMobile.setText("");
								tvCountryCode.setText(json.getString("country_code"));
								tvCountryCode.setTag(strCountryID);
							}
							
							
							// The area id is set before the text and the watcher is detached, so
							// writing the area name neither starts a search nor clears the id
							// again.
							edtAreaPincode.setTag(json.getString("area_id"));
							edtAreaPincode.removeTextChangedListener(watcher);
							edtAreaPincode.setText(json.getString("area_name"));
							btnClearSearch.setVisibility(View.VISIBLE);
							edtAreaPincode.addTextChangedListener(watcher);
							
							// Fills the country from the same reply, so the country check in
							// validation passes with the found country.
							tvCountryID.setText(json.getString("country_name"));
							tvCountryID.setTag(strCountryID);
						}
						else if (json.getString("response_code").equals("0")) 
						{
							showCustomAlertForSuccess(json.getString("message"));
						}
					} 
					else
					{
						CommonFunctions.toastLong(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
					}
				} 
				else 
				{
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// Cleared after every outcome so the GPS button can start another lookup.
			objAsyncGetAreaFromLatLng=null;
			anim.stop();
			pDialog.dismiss();

		}
	}

}
