/*
 * Edits a saved job search filter (work name, category, distance from 0 to 5000 km, and country)
 * that is kept in AppPreferences, and reports through the activity result whether anything
 * changed. setViews fills the views from the stored filter and wires every listener. The km field
 * is driven by typing, by plus/minus taps (step 1) and by holds (step 100 every 50 ms through
 * RepetitiveUpdater on a Handler). Country text of three or more characters starts
 * AsyncGetCountry, whose results replace listArea behind the dropdown adapter, and picking an
 * entry stores its id and name at once. Apply stores the other fields, checks the km range and
 * returns RESULT_OK only when isEditedFilter was set.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import com.raltafen.taskkers.util.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business_AdvanceSearchAllWorkActivity extends Activity {

	private EditText edtWorkName, edt_work_km;
	private AutoCompleteTextView edtSearchCountry;
	private LinearLayout layoutIndustry;
	/**
	 * Read when Apply is pressed: when true, the tag and text of tvIndustry are saved as the
	 * category id and name. Being static, it lasts beyond this instance until onPause resets it at
	 * finish.
	 */
	public static boolean isCategorySet;
	private AppPreferences appPrefs = null;
	private TextView tvHeader, tvSubTitle, tv_selected_work_km;
	private Button btnApply, btn_work_km_plus, btn_work_km_minus;
	private ImageView btnBack, btnClearWorkName, btnClearSearch;
	/**
	 * Static view whose tag carries the category id and whose text carries the category name;
	 * setViews fills both from the stored filter.
	 */
	public static TextView tvIndustry;
	ProgressDialog pDialog;
	private ProgressBar progressBar;
	private ArrayList<Area> listArea = new ArrayList<Area>();
	private CityListAdapter adapterCity;
	/**
	 * Non-null while a country lookup is running. The country watcher starts a new lookup only
	 * when this is null, and onPostExecute sets it back to null, so at most one request is in
	 * flight.
	 */
	private AsyncGetCountry objGetCountry = null;
	// boolean variable used to check whether the search filter was edited or not
	private boolean isEditedFilter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_advanced_search_task_activity);
		try {
			appPrefs = new AppPreferences(getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run after setContentView, because it looks views up by id, and after appPrefs is
		// created, because it reads the saved filter values.
		setViews();
	}

	private void setViews() {
		try {
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
			tvHeader.setText("Search");
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);

			tv_selected_work_km = (TextView) findViewById(R.id.tvSlideNum);
			tv_selected_work_km.setTypeface(CommonFunctions
					.getRegular(getContext()));
			tv_selected_work_km.setText(appPrefs.getSearchFilter_WorkKm()
					+ " KM");
			btn_work_km_plus = (Button) findViewById(R.id.btn_b_signup_work_km_plus);
			btn_work_km_minus = (Button) findViewById(R.id.btn_b_signup_work_km_minus);
			edt_work_km = (EditText) findViewById(R.id.edt_b_signup_work_km);

			// Keeps the typed km value within 0..5000 and keeps the label and the plus/minus
			// button states in step with it.
			edt_work_km.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (edt_work_km.getText().toString().trim().length() > 0) {
						String number = edt_work_km.getText().toString().trim();
						// Example: typing "50001" drops the last character to give "5000". That
						// setText runs this watcher again, which sets the label to "5000 KM" and
						// disables plus; the outer call then goes on with 50001 and enables minus.
						if (Integer.parseInt(number) > 5000) {
							edt_work_km.setText(number
									.substring(0, number.length() - 1));
							edt_work_km.setSelection(edt_work_km.getText()
									.length());
						} else {
							tv_selected_work_km.setText(edt_work_km.getText()
									.toString().trim() + " KM");
						}
						// Button states follow the value as typed, so any value strictly between 0
						// and 5000 leaves both buttons enabled and red, while each end greys out
						// one button.
						if (Integer.parseInt(number) < 5000) {
							btn_work_km_plus.setEnabled(true);
							btn_work_km_plus
									.setBackgroundResource(R.drawable.button_red);
						}
						if (Integer.parseInt(number) == 5000) {
							btn_work_km_plus.setEnabled(false);
							btn_work_km_plus
									.setBackgroundResource(R.drawable.button_dark_gray);
						}
						if (Integer.parseInt(number) > 0) {
							btn_work_km_minus.setEnabled(true);
							btn_work_km_minus
									.setBackgroundResource(R.drawable.button_red);
						}
						if (Integer.parseInt(number) == 0) {
							btn_work_km_minus.setEnabled(false);
							btn_work_km_minus
									.setBackgroundResource(R.drawable.button_dark_gray);
						}
					} else {
						// An empty field leaves the label showing only " KM".
						tv_selected_work_km.setText(edt_work_km.getText()
								.toString().trim() + " KM");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
			tvSubTitle.setTypeface(CommonFunctions.getRegular(getContext()));
			btnClearWorkName = (ImageView) findViewById(R.id.btnClearWorkName);
			btnClearSearch = (ImageView) findViewById(R.id.btnClearSearch);
			tvIndustry = (TextView) findViewById(R.id.tvIndustry);
			tvIndustry.setTypeface(CommonFunctions.getRegular(getContext()));

			// The category is restored only when a name was saved; the tag keeps the id so that
			// Apply can save it back.
			if (appPrefs.getSearchFilter_CategoryName().length() > 0) {
				tvIndustry.setText(appPrefs.getSearchFilter_CategoryName());
				tvIndustry.setTag(appPrefs.getSearchFilter_CategoryId());
			}
			((TextView) findViewById(R.id.btn_lbl1)).setTypeface(CommonFunctions.getRegular(getContext()));
			((TextView) findViewById(R.id.btn_lbl2)).setTypeface(CommonFunctions.getRegular(getContext()));
			
			edtWorkName = (EditText) findViewById(R.id.edtWorkName);
			edtWorkName.setTypeface(CommonFunctions.getRegular(getContext()));
			if (appPrefs.getSearchFilter_WorkName().length() > 0) {
				edtWorkName.setText(appPrefs.getSearchFilter_WorkName());
				btnClearWorkName.setVisibility(View.VISIBLE);
			}

			((LinearLayout) findViewById(R.id.layoutTooltipWorkKillometer)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonFunctions.showCustomAlertForSuccess(getActivity(),getString(R.string.work_killometer_tooltip), false, false);
				}
			});
			
			// Filling the field here also runs the km watcher above, so the button states match
			// the restored value.
			if (appPrefs.getSearchFilter_WorkKm().length() > 0) {
				edt_work_km.setText(appPrefs.getSearchFilter_WorkKm());
				tv_selected_work_km.setText(edt_work_km.getText().toString()
						.trim() + " KM");
			}

			edtSearchCountry = (AutoCompleteTextView) findViewById(R.id.edtSearchArea);
			if (appPrefs.getSearchFilter_CountryName().length() > 0) {
				edtSearchCountry.setText(appPrefs.getSearchFilter_CountryName());
				btnClearSearch.setVisibility(View.VISIBLE);
			}
			edtSearchCountry.setTypeface(CommonFunctions.getRegular(getContext()));
			edtSearchCountry.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Three characters matches the dropdown threshold set below, so a lookup
					// starts only when the dropdown can show results.
					if (edtSearchCountry.getText().toString().trim().length() >= 3) {
						// Text other than the picked country's name invalidates the pick as well; a
						// pick from the dropdown stores its id and name again after this runs.
						if (appPrefs.getSearchFilter_CountryName().length() > 0
								&& !edtSearchCountry.getText().toString().trim().equals(appPrefs.getSearchFilter_CountryName())) {
							isEditedFilter = true;
							appPrefs.setSearchFilter_CountryId("");
							appPrefs.setSearchFilter_CountryName("");
						}
						// While a lookup is in flight, further typing starts no other request; the
						// list fills from whichever lookup is running.
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							if (objGetCountry == null) {
								objGetCountry = new AsyncGetCountry();
								objGetCountry.execute();
							}
						} else {
							CommonFunctions.toastShort(getContext(), "No Internet Connection");
						}
					} else {
						// Below three characters the stored country is cleared and the filter
						// counts as edited; the clear button hides only when the field is fully
						// empty.
						if (edtSearchCountry.getText().toString().trim().length() == 0) {
							btnClearSearch.setVisibility(View.GONE);
						}
						isEditedFilter = true;
						appPrefs.setSearchFilter_CountryId("");
						appPrefs.setSearchFilter_CountryName("");
					}
				}
			});
			edtSearchCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View vw,
						int position, long id) {
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(vw.getWindowToken(), 0);
						// The country is written to preferences here, at pick time, not on Apply.
						// The position indexes listArea, the same list the adapter was built on.
						isEditedFilter = true;
						btnClearSearch.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);

						appPrefs.setSearchFilter_CountryId(listArea.get(
								position).getAreaId());
						appPrefs.setSearchFilter_CountryName(listArea.get(
								position).getText());
						edtSearchCountry.setError(null);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			// The adapter wraps listArea itself, so the clear and addAll in onPostExecute followed
			// by notifyDataSetChanged update the dropdown.
			adapterCity = new CityListAdapter(getContext(),R.layout.search_list_item, listArea);
			edtSearchCountry.setAdapter(adapterCity);
			edtSearchCountry.setThreshold(3);

			layoutIndustry = (LinearLayout) findViewById(R.id.layoutIndustry);
			layoutIndustry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the category screen with extra "from" = "business_search". No result
					// is requested; Apply reads the static isCategorySet and tvIndustry instead.
					startActivity(new Intent(getContext(),
							PostWork_WithoutLogin_Step1.class).putExtra("from",
							"business_search"));
				}
			});

			btnApply = (Button) findViewById(R.id.btnApply);
			btnApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Work name and km are written to preferences only on Apply. Country was
					// already written by its listeners, so it is not touched here.
					boolean isEveryThingValidate = true;
					if (!appPrefs.getSearchFilter_WorkName().equals(
							edtWorkName.getText().toString().trim())) {
						isEditedFilter = true;
						appPrefs.setSearchFilter_WorkName(edtWorkName.getText()
								.toString().trim());
					}
					if (isCategorySet) {
						isEditedFilter = true;
						appPrefs.setSearchFilter_CategoryId(tvIndustry.getTag()
								.toString().trim());
						appPrefs.setSearchFilter_CategoryName(tvIndustry
								.getText().toString().trim());
					}
					// An empty field is saved as "0" and always counts as an edit, even when "0"
					// was already stored.
					if (!(edt_work_km.getText().toString().trim().length() > 0)) {
						isEditedFilter = true;
						appPrefs.setSearchFilter_WorkKm("0");
					} else if (!((Integer.parseInt(edt_work_km.getText()
							.toString().trim()) <= 5000)
							&& (Integer.parseInt(edt_work_km.getText()
									.toString().trim()) >= 0))) {
						// Out of range keeps the screen open with an error on the field and saves
						// nothing further.
						edt_work_km.setError("Limit is upto 5000");
						edt_work_km.requestFocus();
						isEveryThingValidate = false;
					} else {
						edt_work_km.setError(null);
						if (!appPrefs.getSearchFilter_WorkKm().equals(
								edt_work_km.getText().toString().trim())) {
							isEditedFilter = true;
							// Saving the parsed value normalises the text: the field "007" against
							// a stored "7" counts as a change and saves "7".
							appPrefs.setSearchFilter_WorkKm(String
									.valueOf(Integer.parseInt(edt_work_km
											.getText().toString().trim())));
						}
					}
					// isEditedFilter may already be true from km taps or from country typing and
					// picks made before Apply.
					if (isEveryThingValidate) {
						if (isEditedFilter) {
							setResult(RESULT_OK);
						} else {
							setResult(RESULT_CANCELED);
						}
						closeActivity();
					}
				}
			});

			btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves without saving work name, km or category; any country changes were
					// already written when made.
					setResult(RESULT_CANCELED);
					closeActivity();
				}
			});

			btnClearWorkName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					edtWorkName.setText("");
					btnClearWorkName.setVisibility(View.GONE);
				}
			});

			btnClearSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					edtSearchCountry.setText("");
					btnClearSearch.setVisibility(View.GONE);
				}
			});

			btn_work_km_plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					increment(true);
				}
			});

			// Returning false leaves the long press unconsumed, so the click listener also adds 1
			// when the finger lifts.
			btn_work_km_plus.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					autoIncrement = true;
					repeatUpdateHandler.post(new RepetitiveUpdater());
					return false;
				}
			});

			// Returns false so that click and long-press detection still get the event.
			btn_work_km_plus.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Lifting the finger, or a cancelled gesture, stops the repeat loop; the next
					// RepetitiveUpdater run sees the flag off and posts nothing more.
					if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
							&& autoIncrement) {
						autoIncrement = false;
					}
					return false;
				}
			});

			btn_work_km_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					decrement(true);
				}
			});

			btn_work_km_minus.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					autoDecrement = true;
					repeatUpdateHandler.post(new RepetitiveUpdater());
					return false;
				}
			});

			btn_work_km_minus.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
							&& autoDecrement) {
						autoDecrement = false;
					}
					return false;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed on the UI thread, so each RepetitiveUpdater runs
	 * there and may touch views.
	 */
	private Handler repeatUpdateHandler = new Handler();
	/**
	 * Shared by the long-press and touch listeners, RepetitiveUpdater, increment and decrement.
	 * Each updater run checks them, so clearing a flag ends the loop.
	 */
	private boolean autoIncrement = false, autoDecrement = false;

	// Repeats the step every 50 ms while a plus/minus button is held down
	class RepetitiveUpdater implements Runnable {
		@Override
		public void run() {
			// Each run posts a fresh updater. increment clears autoIncrement at the cap and
			// decrement clears autoDecrement at zero, so a hold stops there by itself.
			if (autoIncrement) {
				increment(false);
				repeatUpdateHandler.postDelayed(new RepetitiveUpdater(), 50);
			} else if (autoDecrement) {
				decrement(false);
				repeatUpdateHandler.postDelayed(new RepetitiveUpdater(), 50);
			}
		}
	}

	/**
	 * An empty field counts as 0. A tap adds 1 and a held button adds 100 per tick. Example: a
	 * hold from 4950 gives 5050, which is over 5000, so the field is set to 5000, plus is disabled
	 * and the loop stops.
	 */
	private void increment(boolean isClickedOneTime) {
		try {
			int currentValue = 0;

			if (edt_work_km.getText().toString().trim().length() > 0) {
				currentValue = Integer.parseInt(edt_work_km.getText()
						.toString().trim());
			}

			if (isClickedOneTime) {
				currentValue = currentValue + 1;
			} else {
				currentValue = currentValue + 100;
			}

			if (currentValue > 5000) {
				autoIncrement = false;
				btn_work_km_plus.setEnabled(false);
				btn_work_km_plus
						.setBackgroundResource(R.drawable.button_dark_gray);
				// In this branch isEditedFilter is not set here; the setText still runs the km
				// watcher, which refreshes the label.
				edt_work_km.setText(String.valueOf(5000));
			} else {
				btn_work_km_plus.setEnabled(true);
				btn_work_km_plus.setBackgroundResource(R.drawable.button_red);
				edt_work_km.setText(String.valueOf(currentValue));
				edt_work_km.setSelection(edt_work_km.getText().length());
				isEditedFilter = true;
				tv_selected_work_km.setText(String.valueOf(currentValue)
						+ " KM");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of increment with a floor of 0. Example: a hold from 60 gives -40, so the field is
	 * set to 0, minus is disabled and the loop stops.
	 */
	private void decrement(boolean isClickedOneTime) {
		try {
			int currentValue = 0;

			if (edt_work_km.getText().toString().trim().length() > 0) {
				currentValue = Integer.parseInt(edt_work_km.getText()
						.toString().trim());
			}

			if (isClickedOneTime) {
				currentValue = currentValue - 1;
			} else {
				currentValue = currentValue - 100;
			}

			// Zero itself takes this branch, so stepping down to exactly 0 does not set
			// isEditedFilter here.
			if (currentValue <= 0) {
				edt_work_km.setText(String.valueOf(0));
				btn_work_km_minus.setEnabled(false);
				btn_work_km_minus
						.setBackgroundResource(R.drawable.button_dark_gray);
				autoDecrement = false;
			} else {
				btn_work_km_minus.setEnabled(true);
				btn_work_km_minus.setBackgroundResource(R.drawable.button_red);
				isEditedFilter = true;
				edt_work_km.setText(String.valueOf(currentValue));
				edt_work_km.setSelection(edt_work_km.getText().length());
				tv_selected_work_km.setText(String.valueOf(currentValue)
						+ " KM");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like the back button: cancel and close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			closeActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Static state is reset only when the screen is finishing, so a later instance starts with
		// isCategorySet false and without this screen's view.
		if (isFinishing()) {
			tvIndustry = null;
			isCategorySet = false;
		}
	}

	private void closeActivity() {
		// Remove virtual keyboard before closing search filter activity
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses btnBack's window token, so setViews must have run before any path reaches here.
		imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
		finish();
	}

	private Activity getActivity() {
		return Business_AdvanceSearchAllWorkActivity.this;
	}

	private Context getContext() {
		return Business_AdvanceSearchAllWorkActivity.this;
	}

	private class AsyncGetCountry extends AsyncTask<Void, Void, String> {
		/**
		 * Set to 7 when the server reports a blocked user; onPostExecute then shows the
		 * blocked-user alert instead of a toast.
		 */
		int result = 0;
		// The countries read in the background; they replace listArea, which the dropdown's
		// adapter reads, on the UI thread in onPostExecute.
		ArrayList<Area> listReceived = new ArrayList<Area>();

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... args) {
			try {
				// The URL joins two string resources. The request posts the current search text
				// with the user id and email from preferences.
				String serviceURL = getString(R.string.connection)
						+ getString(R.string.service_get_country_list);

				JSONParser jParser = new JSONParser();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("search_text", edtSearchCountry.getText().toString()
						.trim());
				params.put("user_id", appPrefs.getUserId());
				params.put("email_id", appPrefs.getEmailId());

				JSONObject json = jParser.performPostServiceCall(serviceURL, params, getActivity());

				if (json != null) {
					try {
						// Code "1" parses "data" into listReceived and returns "true". Code "0"
						// returns the server message, and "7" also marks result. Any other code, a
						// JSON error or a null reply falls through to null, which onPostExecute
						// reports as a connection problem.
						if (json.getString("response_code").equals("1")) {
							JSONArray jArray = json.getJSONArray("data");
							if (jArray.length() > 0) {
								for (int i = 0; i < jArray.length(); i++) {
									Area area = new Area();
									JSONObject obj = jArray.getJSONObject(i);
									area.setAreaId(obj.getString("country_id"));
									area.setText(obj.getString("country_name"));

									listReceived.add(area);
								}
							}
							return "true";
						} else if (json.getString("response_code").equals("0")) {
							return json.getString("message");
						} else if (json.getString("response_code").equals("7")) {
							// condition for user has been blocked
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

		@Override
		protected void onPostExecute(String response) {
			try {
				progressBar.setVisibility(View.GONE);
				// When the shared HANDLE_ONPOST flag is false, this reply is ignored entirely and
				// the flag is set true again; objGetCountry is still cleared below.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (response != null) {
						if (result == 7) {
							CommonFunctions.showAlertForBlockedUser(getContext(), response);
						} else {
							if (response.equals("true")) {
								// A successful but empty reply keeps the previous entries in the
								// dropdown.
								if (listReceived.size() > 0) {
									listArea.clear();
									listArea.addAll(listReceived);
								}
								adapterCity.notifyDataSetChanged();
							} else {
								CommonFunctions.toastLong(getContext(), response);
							}
						}
					} else {
						CommonFunctions.toastLong(getContext(),
								"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
				objGetCountry = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
