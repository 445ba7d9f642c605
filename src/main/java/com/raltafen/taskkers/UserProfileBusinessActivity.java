/*
 * Lets a user edit a business profile: the form is prefilled from AppPreferences, refreshed from
 * the profile service, checked, and posted back. Five AsyncTask inner classes do the network work.
 * Each is held in a field that is set when it starts and cleared in onPostExecute, and a new one
 * starts only while that field is null. UserProfileGet loads the profile, AsyncGetArea feeds area
 * suggestions, AsyncGetAreaFromLatLng turns a GPS fix into an area and country,
 * AsyncCheckDisplayNameAvailability checks the profile name, and AsyncUpdateProfile sends the
 * form. The chosen area, country and currency ids are kept as view tags, which validation and the
 * update read back.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.raltafen.taskkers.util.JSONParser;
import com.raltafen.taskkers.util.ObjectsFomJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileBusinessActivity extends Activity {
	private ImageView btnBack,btnClearSearch;
	private ProgressBar progressBar,pb;
	/**
	 * Static field. Its text is the typed or chosen area, and its tag is the chosen area id as a
	 * String. The tag is null while the text does not come from a suggestion, the saved profile or
	 * a GPS lookup, and isDataValid refuses to submit in that state.
	 */
	public static AutoCompleteTextView edtBusinessArea;
	public static EditText edtContactNumber;
	private TextView tvBusinessProf, tvHeader,tvRequestArea,tv_profile_url;
	private EditText edtBusinessName, edtAbout, edtWebUrl, edt_work_km,edt_display_name;
	/**
	 * On btncountry_id the text is the dialling code, and the literal "Code" counts as no choice.
	 * Its tag is the country id that is sent as country_id. The text of btnChangeTimeZone is sent
	 * as the timezone, so its placeholder strings must be rejected before submit.
	 */
	public static Button btncountry_id,btnChangeTimeZone,btnChangeCountry;
	private Button btnUpdate;
	private CheckBox checkboxEmail;
	private CityListAdapter adapterCity;
	/**
	 * Latitude and longitude of the last GPS fix, kept as strings and posted by
	 * AsyncGetAreaFromLatLng. They stay empty until the GPS button obtains a location.
	 */
	private String LAT = "", LNG = "";
	private TextWatcher watcher;
	
	private LinearLayout layoutCategories;
	private TextView tvMoreCategory,tvWorkKilometers,tvEmailNotification,tv_selected_work_km;
	private Button btn_work_km_plus, btn_work_km_minus,btnChangeCategory,btn_use_gps;
	/**
	 * Its tag is the selected currency id and its text is the currency symbol. watcher_rate is
	 * attached to it, so changing the symbol refreshes the rate preview.
	 */
	public static TextView tv_currency;
	private TextView tv_display_rate1, tv_display_rate2,
			tv_available,tv_not_available;
	private EditText edt_rate, edt_unit;

	/**
	 * Backing list of adapterCity. The position passed to the dropdown's onItemClick is used
	 * directly as an index into this list, so the list and the adapter must stay in the same
	 * order.
	 */
	private  ArrayList<Area> listArea = new ArrayList<Area>();
	private  AsyncGetArea objGetArea = null;
	/**
	 * False while an area search is in flight. forceShowDropDownList opens the dropdown only when
	 * this is true, so stale suggestions are not offered while new ones are loading.
	 */
	private boolean hasDataCome = true;
	private AsyncUpdateProfile objupdateprofile = null;
	private UserProfileGet objuserprofileget = null;
	private AppPreferences appPrefs = null;
	private AsyncCheckDisplayNameAvailability objAsyncCheckDisplayNameAvailability = null;
	/**
	 * Static list of chosen industries, shared by the dialog adapter, the row builder and the
	 * update. A single entry named "No Categories Selected" is treated as a placeholder and
	 * removed before the list is used.
	 */
	public static ArrayList<Category> categoryList = new ArrayList<Category>();
	private AsyncGetAreaFromLatLng objAsyncGetAreaFromLatLng = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// appPrefs must exist before the two setView methods run, because both prefill views
			// from it. The profile request starts last, because its onPostExecute writes into
			// those views.
			setContentView(R.layout.user_profile_business_activity);
			appPrefs = new AppPreferences(getContext());
			// Both setup methods look up edtContactNumber and btncountry_id. The second lookup
			// returns the same views, so listeners attached in the first method stay in place.
			setViewsChangeLocation();
			setViewsBusiness();
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if (objuserprofileget == null) {
					objuserprofileget = new UserProfileGet();
					objuserprofileget.execute();
				}
			} else {
				CommonFunctions.toastShort(getContext(), "No Internet Connection");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the header, the GPS button, the area autocomplete, the contact number, and the country
	 * and timezone pickers. It then restores the last saved values from appPrefs without starting
	 * an area search.
	 */
	private void setViewsChangeLocation() {
		try {
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
			tvHeader.setText("My Business Profile");
			
			TextView tvUpdateLocationInfo = (TextView) findViewById(R.id.tvUpdateLocationInfo);
			tvUpdateLocationInfo.setTypeface(CommonFunctions.getBold(getContext()));
			
			btnClearSearch = (ImageView) findViewById(R.id.btnClearSearch);
			btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					closeActivity();
				}
			});
			
			btn_use_gps = (Button) findViewById(R.id.btn_profile_use_gps);
			btn_use_gps.setTypeface(CommonFunctions.getRegular(getActivity()));
			btn_use_gps.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							// Network is checked before GPS because a fix is useful only once it
							// can be sent to the lat/long lookup. When no provider is enabled,
							// GPSTracker is asked to show its own confirm dialog.
							GPSTracker objGpsTracker = new GPSTracker(getActivity());
							if (objGpsTracker.canGetLocation()) {
								LAT = String.valueOf(objGpsTracker.getLatitude());
								LNG = String.valueOf(objGpsTracker.getLongitude());		
								// A 0,0 fix means no location was obtained
								if(objGpsTracker.getLatitude()==0 && objGpsTracker.getLongitude()==0) {
									CommonFunctions.showCustomAlertForSuccess(getActivity(),"Not able to get location. Try after some time or change the location.", false, false);
								} else {
									if(CommonFunctions.isConnectedToInternet(getContext())) {
										// A second tap while a lookup is running does nothing,
										// because the field is cleared only in that task's
										// onPostExecute.
										if(objAsyncGetAreaFromLatLng==null) {
											objAsyncGetAreaFromLatLng = new AsyncGetAreaFromLatLng();
											objAsyncGetAreaFromLatLng.execute();
										}
									}else {
										CommonFunctions.toastShort(getContext(),"No Internet Connection");
									}
								}
							} else {
								objGpsTracker.showConfirmDialog();
							}
						} else {
							CommonFunctions.toastShort(getContext(),"No Internet Connection");
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				
			});
			
			LinearLayout layoutTooltipArea = (LinearLayout) findViewById(R.id.layoutTooltipArea);
			layoutTooltipArea.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CommonFunctions.showCustomAlertForSuccess(UserProfileBusinessActivity.this, getString(R.string.area_tooltip), false,false);
				}
			});
			
			tvRequestArea = (TextView) findViewById(R.id.tvRequestArea);
			tvRequestArea.setTypeface(CommonFunctions.getRegular(getContext()));
			tvRequestArea.setText(CommonFunctions.getUnderlinedText(getString(R.string.request_area)));
			tvRequestArea.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getContext(),RequestAreaPincodeActivity.class));
				}
			});
			
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			
			edtContactNumber = (EditText) findViewById(R.id.edtContactNumber);
			edtContactNumber.setTypeface(CommonFunctions.getRegular(getContext()));
			btncountry_id = (Button) findViewById(R.id.btncountry_id);
			btnChangeCountry = (Button) findViewById(R.id.btnChangeCountry);
			btnChangeTimeZone = (Button) findViewById(R.id.btnChangeTimeZone);

			btnUpdate = (Button) findViewById(R.id.btnUpdate);
			
			edtBusinessArea = (AutoCompleteTextView) findViewById(R.id.edtBusinessArea);
			edtBusinessArea.setTypeface(CommonFunctions.getRegular(getContext()));
			watcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int after, int count){}
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				public void afterTextChanged(Editable s) {
					// Three characters is the same threshold as setThreshold(3) below. For
					// example, typing "ab" shows nothing, and typing "abc" starts a search.
					if (edtBusinessArea.getText().toString().trim().length()>= 3) {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							// While a search runs, more typing does not start another one.
							// AsyncGetArea compares its starting text with the current text when
							// it finishes, and searches again if they differ.
							if (objGetArea == null) {
								objGetArea = new AsyncGetArea();
								objGetArea.execute();
							}
						} else {
							CommonFunctions.toastShort(getContext(),"No Internet Connection");
						}
					} else {
						// The cached suggestions are dropped only when the box is emptied. For 1
						// or 2 characters they are kept, but the picked area is dropped and the
						// spinner is hidden.
						if (edtBusinessArea.getText().toString().trim().length()== 0) {
							btnClearSearch.setVisibility(View.GONE);
							listArea.clear();
						}
						// Once the text is shorter than three characters it no longer matches any
						// chosen suggestion, so the area id is dropped and validation will ask for
						// a new choice.
						edtBusinessArea.setTag(null);
						progressBar.setVisibility(View.GONE);
					}
				}
			};
			edtBusinessArea.addTextChangedListener(watcher);
			edtBusinessArea.setOnFocusChangeListener(new OnFocusChangeListener() {
						public void onFocusChange(View v,boolean hasFocus) {
							if (!hasFocus) {
								// When focus leaves the field with suggestions loaded but none
								// picked, the dropdown is reopened so the user still has to choose
								// from the list. This is skipped while a search is still running.
								if (progressBar.getVisibility() != View.VISIBLE)
									forceShowDropDownList();
							}
						}
					});
			edtBusinessArea.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> a,View v, int position, long arg3) {
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),0);
								btnClearSearch.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								// The area id comes from listArea by the clicked position. Setting
								// the tag here is what lets isDataValid accept the typed area.
								edtBusinessArea.setTag(listArea.get(position).getAreaId());
								edtBusinessArea.setError(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			btnClearSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The watcher is detached while the text is cleared so the empty text does not
					// run the short-text branch. The tag is then reset so the cleared field cannot
					// pass validation with an old id.
					edtBusinessArea.removeTextChangedListener(watcher);
					edtBusinessArea.setText("");
					edtBusinessArea.addTextChangedListener(watcher);
					edtBusinessArea.requestFocus();
					edtBusinessArea.setTag(null);
					btnClearSearch.setVisibility(View.GONE);
				}
			});
			// The adapter shares listArea, so AsyncGetArea refills that list and calls
			// notifyDataSetChanged rather than building a new adapter.
			adapterCity = new CityListAdapter(getContext(),R.layout.search_list_item, listArea);
			edtBusinessArea.setAdapter(adapterCity);
			edtBusinessArea.setThreshold(3);
			btncountry_id.setTypeface(CommonFunctions.getRegular(getContext()));
			btnChangeTimeZone.setTypeface(CommonFunctions.getRegular(getContext()));
			btnChangeCountry.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					try {
						Intent searchlist_intent = new Intent(getContext(), SearchListActivity.class);
						searchlist_intent.putExtra("type","select_country_profile");
						startActivity(searchlist_intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			btnChangeTimeZone.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					try {
						// The timezone list is filtered by the selected country id. If no country
						// tag is set, toString on the null tag throws, and the catch leaves the
						// picker closed.
						startActivity(new Intent(getContext(),SearchListActivity.class)
								.putExtra("type", "select_timezone_profile")
								.putExtra("countryId", btncountry_id.getTag().toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			btncountry_id.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					try {
						Intent searchlist_intent = new Intent(getContext(), SearchListActivity.class);
						searchlist_intent.putExtra("type","select_country_profile");
						startActivity(searchlist_intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			btnUpdate.setTypeface(CommonFunctions.getBold(getContext()));
			btnUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A visible progressBar means an area search has not finished. Taps on
						// Update are ignored until it finishes, because the area tag may still
						// change.
						if (progressBar.getVisibility() != View.VISIBLE) {
							if (CommonFunctions.isConnectedToInternet(getContext())) {
								// isDataValidBusiness also rebuilds catId, which
								// AsyncUpdateProfile sends. Both checks must pass before the task
								// starts, and each check reports its own first failing field.
								if (isDataValid() && isDataValidBusiness()) {
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
									if (objupdateprofile == null) {
										objupdateprofile = new AsyncUpdateProfile();
										objupdateprofile.execute();
									}
								}
							} else {
								CommonFunctions.toastShort(getContext(),"No Internet Connection");
							}
						}
					} catch (Exception e) {
					}
				}
			});

			// The area id is restored only when a saved area name exists. Without a name the tag
			// stays null and an area must be picked again.
			if (appPrefs.getAreaName().length() > 0) {
				edtBusinessArea.setTag(appPrefs.getAreaId());
				btnClearSearch.setVisibility(View.VISIBLE);
			}
			if (appPrefs.getCountryCode().length() > 0)
				btncountry_id.setText(appPrefs.getCountryCode());
			// The watcher is detached so that restoring a saved area name of three or more
			// characters does not trigger a network search.
			edtBusinessArea.removeTextChangedListener(watcher);
			edtBusinessArea.setText(appPrefs.getAreaName());
			edtBusinessArea.addTextChangedListener(watcher);
			edtContactNumber.setText(appPrefs.getContactNo());
			if (appPrefs.getCountryId().length() > 0) {
				btnChangeCountry.setText(appPrefs.getCountryName());
				btncountry_id.setTag(appPrefs.getCountryId());
			}
			btnChangeTimeZone.setText(appPrefs.getTimezone());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViewsBusiness() {
		try {
			// categoryList is static, so entries from an earlier instance of this screen are
			// dropped before the profile reloads them.
			categoryList.clear();
			
			layoutCategories = (LinearLayout)findViewById(R.id.layoutCategories);
			TextView btn_lbl1 = (TextView) findViewById(R.id.btn_lbl1);
			btn_lbl1.setTypeface(CommonFunctions.getRegular(getContext()));
			TextView btn_lbl2 = (TextView) findViewById(R.id.btn_lbl2);
			btn_lbl2.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tvMoreCategory = (TextView) findViewById(R.id.tvMoreCategory);
			tvMoreCategory.setTypeface(CommonFunctions.getRegular(getContext()));
			tvMoreCategory.setText(CommonFunctions.getUnderlinedText("More..."));
			tvMoreCategory.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSelectedCategoryListDialog();
				}
			});
			
			checkboxEmail = (CheckBox) findViewById(R.id.checkboxEmail);
			// Converts 10 dp to pixels with rounding. For example, a density of 2.0 gives (int)(20
			// + 0.5) = 20 px of extra left padding on the checkbox.
			float density = getResources().getDisplayMetrics().density;
			int paddingPixel = (int) (10 * density + 0.5f);
			checkboxEmail.setPadding(checkboxEmail.getPaddingLeft() + paddingPixel, checkboxEmail.getPaddingTop(), checkboxEmail.getPaddingRight(), checkboxEmail.getPaddingBottom());
			
			tvBusinessProf=(TextView)findViewById(R.id.tvBusinessProf);
			tvBusinessProf.setTypeface(CommonFunctions.getBold(getContext()));
			
			tvWorkKilometers = (TextView) findViewById(R.id.tvWorkKilometers);
			tvWorkKilometers.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tv_selected_work_km = (TextView) findViewById(R.id.tvSlideNum);
			tv_selected_work_km.setTypeface(CommonFunctions.getBold(getContext()));
			
			edtContactNumber = (EditText) findViewById(R.id.edtContactNumber);
			edtContactNumber.setTypeface(CommonFunctions.getRegular(getContext()));
			
			edtBusinessName = (EditText) findViewById(R.id.edtBusinessName);
			edtBusinessName.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tv_available=(TextView)findViewById(R.id.tv_available);
			tv_available.setTypeface(CommonFunctions.getBold(getContext()));
			tv_not_available=(TextView)findViewById(R.id.tv_not_available);
			tv_not_available.setTypeface(CommonFunctions.getBold(getContext()));
			tv_profile_url = (TextView) findViewById(R.id.tv_popup_url);
			tv_profile_url.setText(getString(R.string.taskkers_web_url));
			tv_profile_url.setTypeface(CommonFunctions.getRegular(getActivity()));
			tv_profile_url.setVisibility(View.VISIBLE);
			pb = (ProgressBar) findViewById(R.id.pb);
			
			// watcher_display_name keeps the profile URL preview in step with each edit and starts
			// availability checks.
			edt_display_name = (EditText) findViewById(R.id.edt_display_name_profile);
			edt_display_name.setTypeface(CommonFunctions.getRegular(getContext()));
			edt_display_name.addTextChangedListener(watcher_display_name);
			
			edtAbout = (EditText) findViewById(R.id.edtAbout);
			edtAbout.setTypeface(CommonFunctions.getRegular(getContext()));
			// The business description is capped at 500 characters while typing, so longer pasted
			// text is cut at 500.
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(500);
			edtAbout.setFilters(filters);

			edtWebUrl = (EditText) findViewById(R.id.edtWebUrl);
			edtWebUrl.setTypeface(CommonFunctions.getRegular(getContext()));
			
			btncountry_id = (Button) findViewById(R.id.btncountry_id);
			btncountry_id.setTypeface(CommonFunctions.getRegular(getContext()));
			btnChangeCategory = (Button) findViewById(R.id.btnChangeCategory);
			btnChangeCategory.setTypeface(CommonFunctions.getRegular(getContext()));
			btnChangeCategory.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							try {
								// The placeholder entry is removed before the multi-select screen
								// opens, so that screen does not show it as a real industry.
								if (categoryList.size() == 1
										&& categoryList.get(0).getCategory_name().equals("No Categories Selected")) {
									categoryList.clear();
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The screen is opened even if the placeholder check throws, since both
						// try blocks end before this line.
						startActivity(new Intent(getContext(),Business_SelectMultipleCategory.class).putExtra("from", "edit_profile"));
				}
			});
			
			tvEmailNotification = (TextView) findViewById(R.id.tvEmailNotification);
			tvEmailNotification.setTypeface(CommonFunctions.getRegular(getContext()));
			tvEmailNotification.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Tapping the label toggles the checkbox, so the whole text works as part
						// of the control.
						boolean isChecked = !checkboxEmail.isChecked();
						checkboxEmail.setChecked(isChecked);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			LinearLayout layoutTooltipWorkKillometer = (LinearLayout) findViewById(R.id.layoutTooltipWorkKillometer);
			layoutTooltipWorkKillometer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CommonFunctions.showCustomAlertForSuccess(getActivity(), getString(R.string.work_killometer_tooltip), false,false);
				}
			});
			
			LinearLayout layoutTooltipTargetIndustry = (LinearLayout) findViewById(R.id.layoutTooltipTargetIndustry);
			layoutTooltipTargetIndustry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CommonFunctions.showCustomAlertForSuccess(getActivity(), getString(R.string.target_industry_tooltip), false,false);
				}
			});
			
			edt_work_km = (EditText) findViewById(R.id.edt_b_signup_work_km);
			edt_work_km.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable arg0) {
				}

				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,int before, int count) {
					// Text above 5000 loses its last character. For example, "50001" becomes
					// "5000", and that setText re-enters this watcher with 5000. After that the
					// plus button is enabled below 5000 and greyed at exactly 5000, and minus is
					// enabled above 0 and greyed at 0. Non-empty text is parsed with
					// Integer.parseInt, so it must be digits.
					if (edt_work_km.getText().toString().trim().length() > 0) {
						String str = "";
						str = edt_work_km.getText().toString().trim();
						if (Integer.parseInt(str) > 5000) {
							edt_work_km.setText(str.substring(0, str.length() - 1));
							edt_work_km.setSelection(edt_work_km.getText().length());
						} else {
							tv_selected_work_km.setText(edt_work_km.getText().toString().trim() + " KM");
						}

						// PLUS VALIDATION
						if (Integer.parseInt(str) < 5000) {
							btn_work_km_plus.setEnabled(true);
							btn_work_km_plus.setBackgroundResource(R.drawable.button_red);
						}
						if (Integer.parseInt(str) == 5000) {
							btn_work_km_plus.setEnabled(false);
							btn_work_km_plus.setBackgroundResource(R.drawable.button_dark_gray);
						}

						// MINUS VALIDATION
						if (Integer.parseInt(str) > 0) {
							btn_work_km_minus.setEnabled(true);
							btn_work_km_minus.setBackgroundResource(R.drawable.button_red);
						}
						if (Integer.parseInt(str) == 0) {
							btn_work_km_minus.setEnabled(false);
							btn_work_km_minus.setBackgroundResource(R.drawable.button_dark_gray);
						}

					} else {
						tv_selected_work_km.setText(edt_work_km.getText().toString().trim() + " KM");
					}
				}
			});

			try {
				btn_work_km_plus = (Button) findViewById(R.id.btn_b_signup_work_km_plus);
				btn_work_km_plus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						increment(true);
					}

				});
				// A long press sets autoIncrement and starts the repeating updater. Returning
				// false leaves the long press unconsumed, so the platform may also deliver the
				// normal click on release.
				btn_work_km_plus.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						autoIncrement = true;
						repeatUpdateHandler.post(new RepetitiveUpdater());
						return false;
					}
				});

				btn_work_km_plus.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						// Lifting the finger ends the automatic stepping. Returning false lets the
						// long-click and click handling see the same events.
						if (motionEvent.getAction() == MotionEvent.ACTION_UP
								&& autoIncrement) {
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
				btn_work_km_minus.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (motionEvent.getAction() == MotionEvent.ACTION_UP
								&& autoDecrement) {
							autoDecrement = false;
						}
						return false;
					}
				});
				

				// The currency label, rate and unit all share watcher_rate, so any of them
				// changing rebuilds the "symbol rate per unit" preview.
				tv_currency = (TextView) findViewById(R.id.tv_currency);
				tv_currency.addTextChangedListener(watcher_rate);
				tv_currency.setTypeface(CommonFunctions.getRegular(getContext()));
				
				TextView tv_rate_label = (TextView) findViewById(R.id.tv_rate_label);
				tv_rate_label.setTypeface(CommonFunctions.getRegular(getContext()));
				
				tv_display_rate1 = (TextView) findViewById(R.id.tv_display_rate1);
				tv_display_rate1.setTypeface(CommonFunctions.getRegular(getContext()));
				tv_display_rate2 = (TextView) findViewById(R.id.tv_display_rate2);
				tv_display_rate2.setTypeface(CommonFunctions.getRegular(getContext()));
				edt_rate = (EditText) findViewById(R.id.edt_rate);
				edt_rate.addTextChangedListener(watcher_rate);
				edt_rate.setTypeface(CommonFunctions.getRegular(getContext()));
				edt_unit = (EditText) findViewById(R.id.edt_unit);
				edt_unit.addTextChangedListener(watcher_rate);
				edt_unit.setTypeface(CommonFunctions.getRegular(getContext()));

				// Rate fields are restored only when a currency id is saved, which keeps the
				// currency tag and the rate values consistent.
				if (appPrefs.getCurrencyID().length() > 0) {
					tv_currency.setTag(appPrefs.getCurrencyID());
					tv_currency.setText(appPrefs.getSymbol());
					edt_rate.setText(appPrefs.getRatePrice());
					edt_unit.setText(appPrefs.getUnit());
				}
				tv_currency.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent searchlist_intent = new Intent(getContext(),SearchListActivity.class);
							searchlist_intent.putExtra("type", "select_rate");
							startActivity(searchlist_intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared between the touch and long-click listeners and RepetitiveUpdater. At most one of them
	 * should be true, since the updater checks increment first.
	 */
	private boolean autoIncrement = false,autoDecrement=false;
	/**
	 * Created as the activity is constructed on the main thread, so its posted runnables run on
	 * the UI thread and may touch views.
	 */
	private Handler repeatUpdateHandler = new Handler();
	/**
	 * Each run takes one step of 100 km and posts a fresh updater 50 ms later while its flag is
	 * still set. For example, holding plus from 0 reaches 5000 after about 50 steps, roughly 2.5
	 * seconds. The chain stops when ACTION_UP or a bound clears the flag.
	 */
	class RepetitiveUpdater implements Runnable {
		public void run() {
			if (autoIncrement) {
				increment(false);
				repeatUpdateHandler.postDelayed(new RepetitiveUpdater(), 50);
			}else if(autoDecrement){
				decrement(false);
				repeatUpdateHandler.postDelayed(new RepetitiveUpdater(), 50);
			}
		}
	}

	/**
	 * A tap (clicked true) adds 1 and a repeated step adds 100, starting from the parsed field
	 * value or 0 when empty. For example, 4950 plus 100 gives 5050, which is above 5000, so the
	 * field is clamped to 5000, the plus button is greyed and auto stepping stops. In that branch
	 * the KM label is updated by the field's watcher.
	 */
	private void increment(boolean clicked) {
		try {
			int temp = 0;

			if (edt_work_km.getText().toString().trim().length() > 0)
				temp = Integer.parseInt(edt_work_km.getText().toString().trim());
			else
				temp = 0;
			if (clicked)
				temp = temp + 1;
			else
				temp = temp + 100;

			if (temp > 5000) {
				autoIncrement = false;
				btn_work_km_plus.setEnabled(false);
				btn_work_km_plus.setBackgroundResource(R.drawable.button_dark_gray);
				edt_work_km.setText("5000");
			} else {
				btn_work_km_plus.setEnabled(true);
				btn_work_km_plus.setBackgroundResource(R.drawable.button_red);
				edt_work_km.setText(String.valueOf(temp));
				edt_work_km.setSelection(edt_work_km.getText().length());
				tv_selected_work_km.setText(String.valueOf(temp)+" KM");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Mirrors increment. For example, 50 minus 100 gives -50, which is not above 0, so the field
	 * becomes "0", the minus button is greyed and auto stepping stops. Zero therefore always lands
	 * in the clamp branch.
	 */
	private void decrement(boolean clicked) {
		try {
			int temp = 0;
			if (edt_work_km.getText().toString().trim().length() > 0)
				temp = Integer.parseInt(edt_work_km.getText().toString().trim());
			else
				temp = 0;

			if (clicked)
				temp = temp - 1;
			else
				temp = temp - 100;

			if (temp <= 0) {
				edt_work_km.setText("0");
				btn_work_km_minus.setEnabled(false);
				btn_work_km_minus.setBackgroundResource(R.drawable.button_dark_gray);
				autoDecrement = false;
			} else {
				btn_work_km_minus.setEnabled(true);
				btn_work_km_minus.setBackgroundResource(R.drawable.button_red);
				edt_work_km.setText(String.valueOf(temp));
				edt_work_km.setSelection(edt_work_km.getText().length());				
				tv_selected_work_km.setText(String.valueOf(temp)+" KM");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows every selected industry in a list, while the inline rows show at most five. The dialog
	 * cannot be cancelled, and OK redraws the rows from categoryList in case the adapter changed
	 * the list.
	 */
	protected void showSelectedCategoryListDialog() {
		final Dialog dialog = new Dialog(getContext());
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_single_choice);
		LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(window.getAttributes());
		wlp.width = LayoutParams.MATCH_PARENT;
		wlp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView tv_msg = (TextView) window.findViewById(R.id.tv_popup_msg);
		tv_msg.setTypeface(CommonFunctions.getBold(getContext()));
		tv_msg.setText("Selected Industries");
		ListView listView = (ListView) window.findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		SelectedCategoriesAdapter adapter = new SelectedCategoriesAdapter(getContext(), categoryList,true);
		listView.setAdapter(adapter);
		TextView txtCancel = (TextView) window.findViewById(R.id.txtCancel);
		txtCancel.setText("OK");
		txtCancel.setTypeface(CommonFunctions.getRegular(getContext()));
		txtCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						if (categoryList.size() == 1
								&& categoryList.get(0).getCategory_name().equals("No Categories Selected")) {
							categoryList.clear();
						}
						addCategoryDataInViews(false);
					}
				});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Sorts in place, ignoring case, by comparing lower-cased names. For example, "apple" comes
	 * before "Banana", while a plain compareTo would put "Banana" first.
	 */
	protected void sort(ArrayList<Category> list) {
		Collections.sort(list, new Comparator<Category>() {
			public int compare(Category v1, Category v2) {
				return v1.getCategory_name().toLowerCase().compareTo(v2.getCategory_name().toLowerCase());
			}
		});

	}

	/**
	 * Rebuilds the category rows from categoryList. The list is sorted only when the argument is
	 * false. UserProfileGet passes true to keep the server order, and every other caller passes
	 * false. At most five rows are drawn; for example, with seven categories the first five are
	 * shown and "More..." becomes visible.
	 */
	private void addCategoryDataInViews(boolean sort) {
		try {
			if (categoryList.size() > 0) {
				if (sort == false) {
					sort(categoryList);
				}
				btnChangeCategory.setText("Selected Industries*");
				layoutCategories.removeAllViews();
				int end = 5;
				if (categoryList.size() > 5) {
					tvMoreCategory.setVisibility(View.VISIBLE);
				} else {
					tvMoreCategory.setVisibility(View.GONE);
					end = categoryList.size();
				}
				for (int i = 0; i < end; i++) {
					try {
						LayoutInflater vi = (LayoutInflater)getSystemService(UserProfileBusinessActivity.this.LAYOUT_INFLATER_SERVICE);
						final LinearLayout vi_LL = (LinearLayout)vi.inflate(R.layout.list_selects_subcat_item_gray, null);
						
						TextView label=(TextView)vi_LL.findViewById(R.id.label);
						label.setTypeface(CommonFunctions.getRegular(getContext()));
						label.setText(categoryList.get(i).getCategory_name().toString());
						
						// The row's tag is its index in categoryList. After a delete the rows are
						// rebuilt, so the tags are renumbered and still match the list.
						vi_LL.setTag(i);

						LinearLayout btnDelete = (LinearLayout)vi_LL.findViewById(R.id.btnDelete);
						btnDelete.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										try {
											int tag=Integer.parseInt(vi_LL.getTag().toString());
											layoutCategories.removeView(vi_LL);
								    		// Removes by int index, not by object, using the tag
								    		// read above.
								    		categoryList.remove(tag);
											if (categoryList.size() > 0) {
												addCategoryDataInViews(false);
											} else {
												// Among the lines shown, user type "0" gets the
												// R.string.industry_estric label and any other type
												// gets R.string.industry.
												if (appPrefs.getUserType().equals("0")) {
													btnChangeCategory.setText(getString(R.string.industry_estric));
												} else {
													btnChangeCategory.setText(getString(R.string.industry));
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

						layoutCategories.addView(vi_LL);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// With no categories the rows and "More..." are hidden and the button falls back
				// to its type-specific label.
				layoutCategories.removeAllViews();
				tvMoreCategory.setVisibility(View.GONE);
				if (appPrefs.getUserType().equals("0")) {
					btnChangeCategory.setText(getString(R.string.industry_estric));
				} else {
					btnChangeCategory.setText(getString(R.string.industry));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected boolean isDataValid() {
		// The checks run in order, and the first failure shows a message and returns false. The
		// order is country, timezone placeholder or empty, area text, area chosen from the list,
		// area id present, dialling code, and then the contact number format.
		if (btnChangeCountry.getText().toString().trim().equalsIgnoreCase(getString(R.string.select_country))) {
			CommonFunctions.toastShort(getContext(), "Select Country");
			return false;
		} else if (btnChangeTimeZone.getText().toString().trim().equals(getString(R.string.change_timezone)) || btnChangeTimeZone.getText().toString().trim().equals(getString(R.string.select_timezone))
				|| btnChangeTimeZone.getText().toString().trim().length()<=0) {
			CommonFunctions.toastShort(getContext(), "Select Timezone");
			return false;
		} else if (edtBusinessArea.getText().toString().trim().length() > 0 == false) {
			CommonFunctions.toastShort(getContext(), "Enter Business Area or Pin/Postal Code");
			return false;
		} else if (forceShowDropDownList() == false) {
			// forceShowDropDownList has already opened the dropdown, because suggestions exist but
			// none was picked.
			CommonFunctions.toastShort(getContext(), "Please Select Your Area from List");
			return false;
		} else if (edtBusinessArea.getText().toString().trim().length() > 0
				&& (edtBusinessArea.getTag() == null || edtBusinessArea.getTag().toString().length() > 0 == false)) {
			// Reached when text is present but no id is set, for example when no suggestions came
			// back or a search is still pending. The user is offered a request to add the area.
			btnClearSearch.setVisibility(View.VISIBLE);
			showCustomAlertForSuccess("The Pincode or Business Area you have entered doesn't exist in our system. Request us to Add your Area or Pincode");
			return false;
		} else if (btncountry_id.getText().toString().equalsIgnoreCase("Code")) {
			CommonFunctions.toastShort(getContext(), "Select Country Code");
			return false;
		} else if (edtContactNumber.getText().toString().trim().length() > 0) {			
			// The contact number is optional and is validated only when non-empty.
			if (CommonFunctions.isMobileValid(edtContactNumber.getText().toString().trim()) == false) {
				edtContactNumber.setError("Invalid Contact Number");
				edtContactNumber.requestFocus();
				return false;
			}
		} else {
			edtContactNumber.setError(null);
		}
		// Its result is not used here; the Update click checks it on its own. Calling it also
		// refreshes catId.
		isDataValidBusiness();
		return true;
	}

	/**
	 * Returns false after opening the dropdown when loaded suggestions exist and no area id is
	 * set. It returns true otherwise, including while a search is in flight or when no suggestions
	 * exist, and then validation falls through to the area-id check.
	 */
	protected boolean forceShowDropDownList() {
		// Opens the suggestion list while an area is typed but none was picked from it
		if (hasDataCome && listArea.size() > 0 && edtBusinessArea.getText().toString().trim().length() > 0
				&& (edtBusinessArea.getTag() == null || edtBusinessArea.getTag().toString().trim().length() <= 0)) {
			// With a 0 ms delay, showDropDown runs in a later pass of the main looper, after the
			// focus or click handling in progress has finished.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					edtBusinessArea.showDropDown();
				}
			}, 0);
			return false;
		} else {
			return true;
		}
		
	}
	
	/**
	 * Checks the business fields in order: name, profile name (at least three characters after
	 * trimming), description, work km between 1 and 5000, at least one category, then currency,
	 * rate above zero and unit. The first failure sets an error or toast and returns false.
	 */
	private boolean isDataValidBusiness() {
		try {
			if (edtBusinessName.getText().toString().trim().length() > 0 == false) {
				edtBusinessName.setError("Enter Business Name OR Full Name");
				edtBusinessName.requestFocus();
				return false;
			} else{
				edtBusinessName.setError(null);
						
				if (edt_display_name.getText().toString().trim().length() > 0 == false) {
					edt_display_name.setError("Enter Profile Name");
					edt_display_name.requestFocus();
					return false;
				} else {
					edt_display_name.setError(null);
					if (edt_display_name.getText().toString().trim().length() < 3) {
						edt_display_name.setError("Minimum 3 Characters Required");
						edt_display_name.requestFocus();
						return false;
					} else {
						edt_display_name.setError(null);
						if (edtAbout.getText().toString().trim().length() > 0 == false) {
							edtAbout.setError("Enter Business Detail");
							edtAbout.requestFocus();
							return false;
						} else{
							edtAbout.setError(null);
									
							// An empty field gets its own message. Any other value outside 1 to
							// 5000, including 0 from the minus button, gets the limit message
							// below.
							if (edt_work_km.getText().toString().trim().length() == 0) 
							{	
								edt_work_km.setError("Set/Enter Work Kilometers");
								edt_work_km.requestFocus();
								return false;
							}
							else if (!(edt_work_km.getText().toString().trim().length() > 0
									&& Integer.parseInt(edt_work_km.getText().toString()
											.trim()) > 0 && Integer.parseInt(edt_work_km.getText() .toString().trim()) <= 5000)) 
							{
								edt_work_km.setError("Limit is upto 5000");
								edt_work_km.requestFocus();
								return false;
							} 
							else {
								
								edt_work_km.setError(null);
								
								try {
									// catId is rebuilt from scratch on every call. For example,
									// ids 4, 9 and 12 give "4,9,12," and the trailing comma is
									// then cut to "4,9,12".
									catId = "";
									for (int i = 0; i < categoryList.size(); i++) {
										catId += categoryList.get(i).getCategory_id() + ",";
									}
									try {
										// For an empty list catId is "", substring(0, -1) throws,
										// and catId stays "", which fails the check just after
										// this.
										catId = catId.substring(0,catId.length() - 1);
									} catch (Exception e) {
										catId = "";
									}
								} catch (Exception e) {
									catId = "";
									e.printStackTrace();
								}
								
								if (catId.length() <= 0) {
									CommonFunctions.toastShort(getContext(), getString(R.string.industry_estric));
									return false;
								} 
							}
						}
					}
				} 
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// A null tag means no currency was chosen, neither from the saved profile nor from the
		// picker.
		if (tv_currency.getTag() == null) {
			CommonFunctions.toastShort(getContext(), "Please Select Currency");
			tv_currency.requestFocus();
			return false;
		} else if (edt_rate.getText().toString().trim().length() == 0|| Double.parseDouble(edt_rate.getText().toString().trim()) <= 0) {
			// The rate must be positive. For example, "0" or "0.00" is refused.
			CommonFunctions.toastShort(getContext(), "Please Enter Valid Rate");
			edt_rate.requestFocus();
			return false;
		} else if (edt_unit.getText().toString().trim().length() == 0) {
			CommonFunctions.toastShort(getContext(), "Please Enter Unit.");
			edt_unit.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Two-button popup offered when the area is not known. "Add my area" closes it and opens
	 * RequestAreaPincodeActivity, and "Not now" only closes it.
	 */
	private void showCustomAlertForSuccess(String msg) {
		try {
			final Dialog dialog = new Dialog(getContext());
			Window window = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_ok_cancel);
			LayoutParams wlp = new WindowManager.LayoutParams();
			wlp.copyFrom(window.getAttributes());
			wlp.width = LayoutParams.MATCH_PARENT;
			wlp.height = LayoutParams.WRAP_CONTENT;
			window.setAttributes(wlp);
			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView txtMsg = (TextView) window.findViewById(R.id.tv_popup_msg);
			txtMsg.setText(msg);
			txtMsg.setTypeface(CommonFunctions.getRegular(getContext()));
			Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
			btnOk.setText(getString(R.string.add_my_area));
			btnOk.setTypeface(CommonFunctions.getBold(getContext()));
			btnOk.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							startActivity(new Intent(getContext(),RequestAreaPincodeActivity.class));
						}
					});
			Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
			btnCancel.setText(getString(R.string.not_now));
			btnCancel.setTypeface(CommonFunctions.getBold(getContext()));
			btnCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			// With setCancelable(false), back and outside taps do not dismiss it, so one of the
			// two buttons must be pressed.
			dialog.setCancelable(false);
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	TextWatcher watcher_rate = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			try {
				// Builds the preview from the three fields. For example, symbol "$", rate "25" and
				// unit "hour" give "$ " and "25 per hour".
				tv_display_rate1.setText(tv_currency.getText().toString().trim() + " ");
				tv_display_rate2.setText(edt_rate.getText().toString().trim()+ " per "+ edt_unit.getText().toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}
	};

	@Override
	protected void onResume() {
		// The null checks matter because onPause clears these static fields when the activity
		// finishes.
		if (edtBusinessArea != null && btnClearSearch != null
				&& edtBusinessArea.getText().toString().trim().length() <= 0) {
			btnClearSearch.setVisibility(View.GONE);
		}
		// Runs on every return to the front, including the first after onCreate, so changes to the
		// static categoryList made while the screen was hidden appear here. Passing false sorts
		// the list.
		addCategoryDataInViews(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The views are cleared only when the activity is finishing, so the static fields no
		// longer refer to views of a closed screen. A plain pause keeps them.
		if (isFinishing()) {
			edtContactNumber = null;
			btncountry_id = null;
			btnChangeTimeZone = null;
			edtBusinessArea = null;
			btnChangeCountry = null;
		}
	}

	private class AsyncGetArea extends AsyncTask<Void, Void, String> {
		/**
		 * Captured when the task is constructed on the UI thread. onPostExecute compares it with
		 * the current text to tell a fresh result from a stale one.
		 */
		String prevTxt = edtBusinessArea.getText().toString().trim();
		int result = 0;
		ArrayList<Area> rows = new ArrayList<Area>();

		protected void onPreExecute() {
			// Clearing the tag and hasDataCome before the request means a pending search cannot
			// pass validation with an old id.
			edtBusinessArea.setTag(null);
			hasDataCome = false;
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
					String strUrl = getString(R.string.connection) + getString(R.string.service_search_areaname_pincode);
					JSONParser jParser = new JSONParser();
				
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("search_text",edtBusinessArea.getText().toString().trim());
					map.put("user_id", new AppPreferences(getContext()).getUserId());
					map.put("email_id",new AppPreferences(getContext()).getEmailId());
					try {
						// country_id is optional. With no country tag, toString throws and the
						// request is sent without it.
						map.put("country_id", btncountry_id.getTag().toString().trim());
					} catch (Exception e) {
					}
					JSONObject json = jParser.performPostServiceCall(strUrl,map, (Activity) getContext());
					if (json != null) {
						try {
							// "1" is success, "0" returns the server message, and "7" marks a
							// blocked user through result. Any other code, or a JSON error,
							// returns null, which onPostExecute reports as a connection problem.
							if (json.getString("response_code").equals("1")) {
								JSONArray arr = json.getJSONArray("data");
								// The areas are gathered here; onPostExecute puts them in listArea on
								// the UI thread, and an empty result empties it.
								if (arr.length() > 0) {
									for (int i = 0; i < arr.length(); i++) {
										Area area = new Area();
										area.setText(String.valueOf(Html.fromHtml(arr.getJSONObject(i).getString("text"))));
										area.setAreaId(arr.getJSONObject(i).getString("area_id"));
										rows.add(area);
									}
								}
								// Only this success path sets hasDataCome in the background. For
								// other outcomes onPostExecute sets it, or it stays false.
								hasDataCome = true;
								return "true";
							} else if (json.getString("response_code").equals("0")) {
								return json.getString("message");
							} else if (json.getString("response_code").equals("7")) {
								result = 7;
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

		protected void onPostExecute(String strResult) {
			progressBar.setVisibility(View.GONE);
			// The field is cleared first so that the retries below can start a new search.
			objGetArea = null;
			try {
				// When the shared flag Constant_Strings.HANDLE_ONPOST is false, the result is
				// ignored and the flag is set back to true. The next completion to see it is
				// skipped, whichever task that is.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (strResult != null) {
						if (result == 7) {
							CommonFunctions.showAlertForBlockedUser(getContext(), strResult);
						} else if (strResult.equals("true")) {
							// The rows are applied only if the text did not change during the
							// request. Otherwise the search restarts for the current text.
							if (prevTxt.equals(edtBusinessArea.getText()
									.toString().trim())) {
								listArea.clear();
								listArea.addAll(rows);
								adapterCity.notifyDataSetChanged();
								// A single match is chosen at once. Its text replaces the typed
								// text, with the watcher detached so this does not start another
								// search, its id becomes the tag, and the keyboard is hidden.
								if (listArea.size() == 1) 
								{
									edtBusinessArea.removeTextChangedListener(watcher);
									edtBusinessArea.setText(listArea.get(0).getText());
									edtBusinessArea.setSelection(edtBusinessArea.getText()
														.toString().trim().length());
									edtBusinessArea.setTag(listArea.get(0).getAreaId());
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
									btnClearSearch.setVisibility(View.VISIBLE);
									edtBusinessArea.addTextChangedListener(watcher);
								} else{
									
									adapterCity.notifyDataSetChanged();
									
								}
							} else 
							{
								
								// The text changed while the request ran, so the rows are dropped
								// and a new search starts for the current text if it still has
								// three or more characters.
								if (CommonFunctions.isConnectedToInternet(getContext()))
								{
									if (edtBusinessArea.getText().toString().trim().length() >= 3)
									{
										objGetArea = new AsyncGetArea();
										objGetArea.execute();
									}
								} else 
								{
									CommonFunctions.toastShort(getContext(),"No Internet Connection");
								}
							}
						} else
						{
							if (prevTxt.equals(edtBusinessArea.getText().toString().trim())) 
							{
								// The search returned a message, for example no matches, for
								// unchanged text. Results count as arrived again, and no earlier
								// list is offered.
								listArea.clear();
								adapterCity.notifyDataSetChanged();
								hasDataCome = true;
								forceShowDropDownList();
							} else
							{
								if (CommonFunctions
										.isConnectedToInternet(getContext()))
								{
									if (edtBusinessArea.getText().toString()
											.trim().length() >= 3)
									{
										objGetArea = new AsyncGetArea();
										objGetArea.execute();
									}
								} else
								{
									CommonFunctions.toastShort(getContext(),
											"No Internet Connection");
								}
							}
						}
					} else {
						// A null result here means the request failed or came back with an
						// unexpected code.
						CommonFunctions.toastShort(
								getContext(),
								"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the saved profile and fills every field on the screen from appPrefs, then rebuilds the
	 * category rows from catlist. A non-cancelable animated dialog stays up for the whole request.
	 */
	public class UserProfileGet extends AsyncTask<Void, Void, Void> {
		JSONObject jobj;
		JSONArray data;
		String response_code;
		ProgressDialog pDialog;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pDialog = new ProgressDialog(getContext());
				LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflate.inflate(R.layout.custom_progress, null);
				try {
					ImageView image = (ImageView) layout.findViewById(R.id.image);
					image.setBackgroundResource(R.anim.custom_progress);
					anim = (AnimationDrawable) image.getBackground();
					anim.setOneShot(false);
					anim.start();
				} catch (Exception ef) {
					ef.printStackTrace();
				}
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				// show() comes before setContentView, because ProgressDialog installs its own
				// layout when first shown, which would replace a layout set earlier.
				pDialog.show();
				pDialog.setContentView(layout);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
					String strurl = getString(R.string.connection) + getString(R.string.service_user_profile_get);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("user_id", appPrefs.getUserId());
					map.put("email_id", appPrefs.getEmailId());
					// jobj stays null when the call throws or fails, and onPostExecute then shows
					// the connection toast.
					jobj = new JSONParser().performPostServiceCall(strurl,map, (Activity) getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if (jobj != null) {
						response_code = jobj.getString("response_code");
						
						if (response_code.equals("7")) {
							CommonFunctions.showAlertForBlockedUser(getContext(),jobj.getString("message"));
						} else if (response_code.equalsIgnoreCase("1")) {
							if (!jobj.isNull("data")) {
								data = jobj.getJSONArray("data");
								JSONObject jobjData = data.getJSONObject(0);
								// The fields below are filled from appPrefs after this call has
								// handled the profile object, so it must run first.
								ObjectsFomJson.loginParserProfile(getContext(),jobjData);
								if(appPrefs.getCountryCode().length()>0)
									btncountry_id.setText(appPrefs.getCountryCode());
								
								// The watcher is detached so that loading the saved name does not
								// start an availability check.
								edt_display_name.removeTextChangedListener(watcher_display_name);
								edt_display_name.setText(appPrefs.getDisplayName());
								tv_profile_url.setText(getString(R.string.taskkers_web_url)+edt_display_name.getText().toString().trim());
								edt_display_name.addTextChangedListener(watcher_display_name);
								
								// display_name is the name last sent for an availability check. It
								// is seeded here with the loaded name and changes only when a check
								// starts.
								display_name=edt_display_name.getText().toString();
								
								// The country id is restored into the tag, which the timezone
								// picker and the update both read.
								btncountry_id.setTag(appPrefs.getCountryId());
								edtContactNumber.setText(appPrefs.getContactNo());
								edtBusinessName.setText(appPrefs.getBusinessName());
								edtAbout.setText(appPrefs.getBAbout());
								edtWebUrl.setText(appPrefs.getWebUrl());
								btnChangeTimeZone.setText(appPrefs.getTimezone());
								if(appPrefs.getCountryId().length()>0){
									btnChangeCountry.setText(appPrefs.getCountryName());
								}
								if (appPrefs.getAreaName().length() > 0) {
									edtBusinessArea.removeTextChangedListener(watcher);
									edtBusinessArea.setText(appPrefs.getAreaName());
									edtBusinessArea.addTextChangedListener(watcher);
									edtBusinessArea.setTag(appPrefs.getAreaId());
								} else {
									edtBusinessArea.removeTextChangedListener(watcher);
									edtBusinessArea.addTextChangedListener(watcher);
								}
								// The stored flag is inverted: "0" means the box is checked.
								// AsyncUpdateProfile sends "0" for checked in the same way.
								if (appPrefs.getMailForNewTask().equals("0")) {
									checkboxEmail.setChecked(true);
								}
								// An empty work km is saved as "0", so the field and the label
								// show "0 KM" rather than blanks.
								if (appPrefs.getWorkKm().length() == 0
										|| appPrefs.getWorkKm().equals("0")) {
									appPrefs.setWorkKm("0");
								}
								edt_work_km.setText(appPrefs.getWorkKm());
								tv_selected_work_km.setText(appPrefs.getWorkKm()+" KM");
								if (appPrefs.getCurrencyID().length() > 0) {
									tv_currency.setTag(appPrefs.getCurrencyID());
									tv_currency.setText(appPrefs
											.getSymbol());
									edt_rate.setText(appPrefs.getRatePrice());
									edt_unit.setText(appPrefs.getUnit());
								}
							}
						}

						// catlist is read for any response code, outside the success branch. An
						// empty array leaves categoryList as it was.
						if (!jobj.isNull("catlist")) {
							JSONArray arr = jobj.getJSONArray("catlist");
							if (arr.length() > 0) {
								categoryList.clear();
								// The ids are joined with commas and the trailing comma is cut.
								// For example, ids 3 and 7 are stored as "3,7".
								String catID = "";
								for (int i = 0; i < arr.length(); i++) {
									Category objcat = new Category();
									objcat.setCategory_id(arr.getJSONObject(i).getString("cat_id"));
									objcat.setCategory_name(arr.getJSONObject(i).getString("cat_name"));
									catID += arr.getJSONObject(i).getString("cat_id")+ ",";
									categoryList.add(objcat);
									
								}								
								try {
									appPrefs.setCategoryId(catID.substring(0,catID.length() - 1));
								} catch (Exception e) {
									appPrefs.setCategoryId("");
								}
								// true keeps the server order of the categories instead of sorting
								// them.
								addCategoryDataInViews(true);
							}
						}
					} else {
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This cleanup runs after the try, so the field is cleared and the dialog dismissed
			// even when parsing failed.
			objuserprofileget = null;
			anim.stop();
			if (pDialog != null) {
				pDialog.dismiss();
			}

		}
	}
	/**
	 * Posts the whole form. It relies on the Update click having validated first, so the country,
	 * area and currency tags are non-null and catId holds the current ids.
	 */
	public class AsyncUpdateProfile extends AsyncTask<Void, Void, Void> {
		JSONObject jobj;
		private String response_code;
		String response = "";
		ProgressDialog pDialog;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pDialog = new ProgressDialog(getContext());
				LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflate.inflate(R.layout.custom_progress, null);
				try {
					ImageView image = (ImageView) layout.findViewById(R.id.image);
					image.setBackgroundResource(R.anim.custom_progress);
					anim = (AnimationDrawable) image.getBackground();
					anim.setOneShot(false);
					anim.start();
				} catch (Exception ef) {
					ef.printStackTrace();
				}
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				pDialog.setContentView(layout);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String strurl = getString(R.string.connection) + getString(R.string.service_user_profile_edit_business);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());
				map.put("country_id", btncountry_id.getTag().toString().trim());
				map.put("contactno", edtContactNumber.getText().toString().trim());
				map.put("b_name", edtBusinessName.getText().toString().trim());
				map.put("b_about", edtAbout.getText().toString().trim());
				map.put("weburl", edtWebUrl.getText().toString().trim());
				map.put("workkm", edt_work_km.getText().toString().trim());
				// Sends the area id from the tag, not the visible text.
				map.put("area_id",edtBusinessArea.getTag().toString().trim());
				map.put("timezone", btnChangeTimeZone.getText().toString().trim());
				map.put("device_type", "Android");
				map.put("display_name", edt_display_name.getText().toString());
				map.put("currency", tv_currency.getTag().toString());//currency id
				map.put("price", edt_rate.getText().toString().trim());
				map.put("unit", edt_unit.getText().toString().trim());
				map.put("category_id", catId);
				// A stored user type of "0" is sent as "2". Any other value, including an empty
				// one, is sent unchanged.
				if(appPrefs.getDBUserType().length()>0 && appPrefs.getDBUserType().equals("0")){
					map.put("user_type", "2");
				}else{
					map.put("user_type", appPrefs.getDBUserType());
				}
				// The same inversion as when loading: a checked box sends "0" and an unchecked box
				// sends "1".
				if (checkboxEmail.isChecked()) {
					map.put("is_get_newtask_mail", "0");
				} else {
					map.put("is_get_newtask_mail", "1");
				}

					jobj = new JSONParser().performPostServiceCall(strurl,map, (Activity) getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					
					if (jobj != null) {	
						response_code = jobj.getString("response_code");
						if (response_code.equals("7")) {
							CommonFunctions.showAlertForBlockedUser(getContext(),jobj.getString("message"));
						} else if (response_code.equalsIgnoreCase("1")) {							
							// On success the returned profile goes to ObjectsFomJson before the
							// message is shown. Any code other than "1" or "7" also shows the
							// server message.
							if (!jobj.isNull("data")) {
								JSONArray data = jobj.getJSONArray("data");
								JSONObject jobjData = data.getJSONObject(0);											
								ObjectsFomJson.loginParserProfile(getContext(),jobjData);
							}														
							CommonFunctions.showCustomAlertForSuccess(getActivity(),jobj.getString("message"), false,false);
						}
						else {							
							CommonFunctions.showCustomAlertForSuccess(getActivity(),jobj.getString("message"), false,false);							
						}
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
			// This runs after the try, so another update can start however the response turned
			// out.
			objupdateprofile = null;
			anim.stop();
			// Whatever the result, the button on UserProfileCustomerActivity is relabelled through
			// its static field, when that screen has been opened.
			if (UserProfileCustomerActivity.btnSetBusinessProfile != null)
				UserProfileCustomerActivity.btnSetBusinessProfile.setText("Update Business Profile");
			if (pDialog != null) {
				pDialog.dismiss();
			}
		}
	}

	/**
	 * catId is the comma-joined category id list rebuilt by isDataValidBusiness and sent by
	 * AsyncUpdateProfile.
	 */
	String display_name = "",catId="";
	/**
	 * Every edit refreshes the profile URL preview. At three or more characters, counting spaces,
	 * a check starts unless one is running. At zero characters both indicators and the spinner are
	 * hidden. At one or two characters the indicators keep their last state.
	 */
	TextWatcher watcher_display_name = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			tv_profile_url.setText(getString(R.string.taskkers_web_url)+edt_display_name.getText().toString().trim());
			if (edt_display_name != null && edt_display_name.getText() != null && edt_display_name.getText().toString().length()>= 3) {
				if (CommonFunctions.isConnectedToInternet(getActivity())) {
					if (objAsyncCheckDisplayNameAvailability == null) {
						display_name = edt_display_name.getText().toString();
						objAsyncCheckDisplayNameAvailability = new AsyncCheckDisplayNameAvailability();
						objAsyncCheckDisplayNameAvailability.execute();
					}
				} else {
					CommonFunctions.toastShort(getActivity(),"No Internet Connection");
				}
			} else if (edt_display_name != null && edt_display_name.getText() != null && edt_display_name.getText().toString().length()== 0) {
				tv_available.setVisibility(View.GONE);
				tv_not_available.setVisibility(View.GONE);
				pb.setVisibility(View.GONE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
	};
	
	/**
	 * Posts the display_name snapshot, not the live text, so the result belongs to the name that
	 * was sent. On completion it rechecks if the text has since changed.
	 */
	private class AsyncCheckDisplayNameAvailability extends AsyncTask<String,String, String> {

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        pb.setVisibility(View.VISIBLE);
	    }
	    JSONObject json = null;
	    int result = 0;
	    @Override
	    protected String doInBackground(String... params) {
	        try {
	            String url = getString(R.string.connection)+getString(R.string.service_check_display_name);
	            HashMap<String, String> map = new HashMap<String, String>();
	            map.put("user_id", new AppPreferences(getContext()).getUserId());
	            map.put("display_name", display_name);
	            JSONParser jParser = new JSONParser();
	            json = jParser.performPostServiceCall(url, map,getActivity());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return null;
	    }

	    @Override
	    protected void onPostExecute(String strResult) {
	        try {
	        	// The field is cleared first so that the recheck below can start a new task.
	        	objAsyncCheckDisplayNameAvailability=null;
	        	pb.setVisibility(View.GONE);
	        	if (Constant_Strings.HANDLE_ONPOST) {
	        		if(json != null) {
		        		// If the field has been emptied in the meantime, the result is discarded
		        		// and both indicators are hidden.
		        		if (edt_display_name != null && edt_display_name.getText() != null && edt_display_name.getText().toString().length()>= 1) {
			        		 if (json.getString("response_code").equals("1")) {
			                     tv_available.setVisibility(View.VISIBLE);
			                     tv_not_available.setVisibility(View.GONE);
			                 } else if (json.getString("response_code").equals("0")) {
			                     tv_available.setVisibility(View.GONE);
			                     tv_not_available.setVisibility(View.VISIBLE);
			                 }
		        		
			                // The name was edited while the check ran, so check the current one
			                if (!(edt_display_name.getText().toString().equals(display_name))) {
			                	// Refreshing display_name before starting keeps the snapshot equal
			                	// to the name being checked. The chain stops once a result arrives
			                	// for unchanged text.
			                	if (CommonFunctions.isConnectedToInternet(getContext())) {
									if(objAsyncCheckDisplayNameAvailability ==null){
										display_name=edt_display_name.getText().toString();
										objAsyncCheckDisplayNameAvailability = new AsyncCheckDisplayNameAvailability();
										objAsyncCheckDisplayNameAvailability.execute();
									}
								
								} else {
									CommonFunctions.toastShort(getContext(), "No Internet Connection");
								}
			                }
			        	} else {
			        		tv_available.setVisibility(View.GONE);
		                    tv_not_available.setVisibility(View.GONE);
			        	}
		        	} else {
		        		CommonFunctions.toastLong(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
		        	}
	        	} else {
	        		Constant_Strings.HANDLE_ONPOST = true;
	        	}
	    	} catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Sends the GPS coordinates from LAT and LNG, then fills the area, country name and dialling
	 * code from the reply. A "0" reply opens the add-area popup.
	 */
	private class AsyncGetAreaFromLatLng extends AsyncTask<Void,Void, String> {
		JSONObject json;
		int result=0;
		private AnimationDrawable anim;
		private ProgressDialog pDialog = null;
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflate.inflate(R.layout.custom_progress, null);
			try{
				ImageView image=(ImageView)layout.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim= (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
				anim.start();
			}catch (Exception ef) {
				ef.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(layout);
		}

		@Override
		protected String doInBackground(Void... params) {
			try{
				String url = getString(R.string.connection)+getString(R.string.service_get_area_from_latlong);
				HashMap<String, String> map=new HashMap<String, String>();
				
				JSONParser jParser=new JSONParser();
				
				map.put("user_id",new AppPreferences(getContext()).getUserId());
				map.put("email_id",new AppPreferences(getContext()).getEmailId());
				map.put("latitude", LAT);
				map.put("longitude", LNG);
				json=jParser.performPostServiceCall(url, map,(Activity)getContext());
			} catch (Exception e){
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try{
				if(Constant_Strings.HANDLE_ONPOST){
					if(json!=null)
					{
						if(json.getString("response_code").equals("7"))
						{
							CommonFunctions.showAlertForBlockedUser(getContext(), json.getString("message"));
						}
						else if(json.getString("response_code").equals("1"))
						{
							String country=json.getString("country_id");
							String current_country=btncountry_id.getTag().toString();
							
							// If the returned country differs from the saved one or from the
							// current one, the timezone is reset to its placeholder, which
							// isDataValid refuses until a new timezone is chosen.
							if(!country.equals(new AppPreferences(getContext()).getCountryId()) || !country.equals(current_country)){
								btnChangeTimeZone.setText(getString(R.string.select_timezone));
								btnChangeTimeZone.setTag(null);
							}
							
							// The country tag and the area tag are both set from the reply, so the
							// result passes the area-id check without picking from the list.
							btncountry_id.setTag(country);							
							edtBusinessArea.setTag(json.getString("area_id"));
							edtBusinessArea.removeTextChangedListener(watcher);
							edtBusinessArea.setText(json.getString("area_name"));
							btnClearSearch.setVisibility(View.VISIBLE);
							edtBusinessArea.addTextChangedListener(watcher);
							
							btnChangeCountry.setText(json.getString("country_name"));
							btncountry_id.setText(json.getString("country_code"));
						}
						else if(json.getString("response_code").equals("0"))
						{
							showCustomAlertForSuccess(json.getString("message"));
						}
					}
					else
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
				else{
					Constant_Strings.HANDLE_ONPOST = true;
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			// This runs after the try, so the GPS button can start a new lookup even after an
			// error.
			objAsyncGetAreaFromLatLng = null;
			anim.stop();
			pDialog.dismiss();
		}
	}
	
	private void closeActivity() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token of the back button is used to hide the keyboard, whichever field had
		// focus.
		imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
		finish();
	}
	
	/**
	 * Returns the activity itself, so code inside anonymous listeners and inner tasks can reach it
	 * without naming the outer class.
	 */
	private Activity getActivity() {
		return this;
	}

	private Context getContext() {
		return this;
	}
}
