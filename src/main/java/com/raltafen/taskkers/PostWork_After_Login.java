package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * A logged-in customer posts a work. It is PostWork_WithoutLogin_Step2's form (area by search or
 * GPS, request area, address, title and description with their limits, share-my-number box) with
 * category and subcategory rows added on top, and Continue posts the work to the server instead of
 * handing over to sign-in. With "from" = "confirm" it first loads the work the user composed as a
 * guest, which the server kept as pending at login.
 */
public class PostWork_After_Login extends PostWork_WithoutLogin_Step2 {
	/**
	 * The tag holds the chosen category id. PostWork_WithoutLogin_Step1 ("after_login") sets text
	 * and tag.
	 */
	public static TextView tv_select_cat;
	/**
	 * The tag holds the chosen subcategory ids, comma-joined. MultipleSelectionActivity
	 * ("after_login") sets it and fills arraylist_subcat.
	 */
	public static TextView tv_select_subcat;
	public static ArrayList<SubCategory> arraylist_subcat = new ArrayList<SubCategory>();

	private String from = "";
	private AppPreferences appPrefs;
	private AsyncPostWork objPostWork = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Step2's area search keeps the chosen area in GlobalApplicationClass.areaid, so the shared
		// job fields start empty.
		GlobalApplicationClass.clearJobDetails();
		arraylist_subcat.clear();
		super.onCreate(savedInstanceState);
		appPrefs = new AppPreferences(getContext());
		if (getIntent().hasExtra("from")) {
			from = getIntent().getExtras().getString("from");
		}
		setViewsCategory();
		// The pending work is fetched once; the pref is reset so later logins or timezone updates
		// go to the dashboard.
		if (from.equals("confirm")) {
			appPrefs.setIsTempJobAvail("");
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				new AsyncGetTempWork().execute();
			} else {
				CommonFunctions.toastShort(getContext(), "No Internet Connection");
			}
		}
	}

	private void setViewsCategory() {
		try {
			((TextView) findViewById(R.id.txtHeader)).setText("Post New Work");
			((Button) findViewById(R.id.btnContinue)).setText("Post Work");

			// The category rows go at the top of Step2's form, above the area field.
			ViewGroup form = (ViewGroup) findViewById(R.id.tvAreaNameTitle).getParent();
			form.addView(getLayoutInflater().inflate(R.layout.postwork_after_login_activity, form, false), 0);

			tv_select_cat = (TextView) findViewById(R.id.tv_select_cat);
			tv_select_cat.setTypeface(CommonFunctions.getRegular(getContext()));
			tv_select_cat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getContext(), PostWork_WithoutLogin_Step1.class).putExtra("from", "after_login"));
				}
			});

			tv_select_subcat = (TextView) findViewById(R.id.tv_select_subcat);
			tv_select_subcat.setTypeface(CommonFunctions.getRegular(getContext()));
			tv_select_subcat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tv_select_cat.getTag() == null) {
						CommonFunctions.toastShort(getContext(), "Please Select Category First");
					} else {
						// MultipleSelectionActivity lists the subcategories of this category.
						GlobalApplicationClass.category_id = tv_select_cat.getTag().toString();
						startActivity(new Intent(getContext(), MultipleSelectionActivity.class).putExtra("from", "after_login"));
					}
				}
			});

			findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// As in Step2, taps are ignored while an area search is pending.
					if (findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE && objPostWork == null) {
						if (tv_select_cat.getTag() == null) {
							CommonFunctions.toastShort(getContext(), "Please Select Category");
						} else if (validateData() && validateWorkDescriptionData()) {
							if (CommonFunctions.isConnectedToInternet(getContext())) {
								objPostWork = new AsyncPostWork();
								objPostWork.execute();
							} else {
								CommonFunctions.toastShort(getContext(), "No Internet Connection");
							}
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pickers change the statics while this screen is hidden.
		showSubcategories();
	}

	private void showSubcategories() {
		String names = "";
		for (SubCategory subCategory : arraylist_subcat) {
			names += (names.length() > 0 ? ", " : "") + subCategory.getSubcategory_name();
		}
		tv_select_subcat.setText(names.length() > 0 ? names : "Select Sub Category");
	}

	private void fillForm(JSONObject work) throws JSONException {
		tv_select_cat.setText(work.getString("category_name"));
		tv_select_cat.setTag(work.getString("category_id"));
		String ids = "";
		JSONArray subcategories = work.getJSONArray("subcategories");
		for (int i = 0; i < subcategories.length(); i++) {
			SubCategory subCategory = new SubCategory();
			subCategory.setSubcategory_id(subcategories.getJSONObject(i).getString("subcategory_id"));
			subCategory.setSubcategory_name(subcategories.getJSONObject(i).getString("subcategory_name"));
			arraylist_subcat.add(subCategory);
			ids += (i > 0 ? "," : "") + subCategory.getSubcategory_id();
		}
		tv_select_subcat.setTag(ids);
		showSubcategories();

		((EditText) findViewById(R.id.edtWorkTitle)).setText(work.getString("job_title"));
		((EditText) findViewById(R.id.edtDescription)).setText(work.getString("job_desc"));
		((EditText) findViewById(R.id.edtAddress)).setText(work.getString("address"));
		((CheckBox) findViewById(R.id.chkContactNo)).setChecked(work.getString("is_mobile").equals("0"));
		// The area text starts Step2's area search, which clears areaid at once; the stored id is
		// set after it, so the area counts as chosen.
		((AutoCompleteTextView) findViewById(R.id.edtAreaNamePincode)).setText(work.getString("area_name"));
		GlobalApplicationClass.areaid = work.getString("area_id");
		findViewById(R.id.btnClearSearch).setVisibility(View.VISIBLE);
	}

	/**
	 * The dashboard refreshes on RESULT_OK. The confirm route has no dashboard behind it, so it
	 * opens one. Then the share step; its back key opens RatingActivity once ("rate").
	 */
	private void workPosted(String title) {
		setResult(RESULT_OK);
		if (from.equals("confirm")) {
			startActivity(new Intent(getContext(), Customer_DashboardActivity.class));
		}
		startActivity(new Intent(getContext(), ShareActivity.class).putExtra("from", "1").putExtra("title", title)
				.putExtra("category", tv_select_cat.getText().toString()).putExtra("rate", "1"));
		GlobalApplicationClass.clearJobDetails();
		finish();
	}

	/**
	 * Leaving the confirm route without posting goes on to the home screen, as a login does.
	 */
	@Override
	protected void closeActivity() {
		if (from.equals("confirm")) {
			startActivity(new Intent(getContext(), DashboardAfterLoginActivity.class));
		}
		GlobalApplicationClass.clearJobDetails();
		super.closeActivity();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private class AsyncGetTempWork extends AsyncTask<Void, Void, JSONObject> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = CommonFunctions.showProgress(getContext());
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());
				return new JSONParser().performPostServiceCall(getString(R.string.connection) + getString(R.string.service_posted_task_temp_get), map, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if (json == null) {
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					} else if (json.getString("response_code").equals("7")) {
						CommonFunctions.showAlertForBlockedUser(getContext(), json.getString("message"));
					} else if (json.getString("response_code").equals("1")) {
						fillForm(json.getJSONArray("data").getJSONObject(0));
					} else {
						// "0": nothing pending, the form stays empty.
						CommonFunctions.toastLong(getContext(), json.getString("message"));
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.dismiss();
		}
	}

	private class AsyncPostWork extends AsyncTask<Void, Void, String> {
		int result = 0;
		private ProgressDialog pDialog;
		private HashMap<String, String> map = new HashMap<String, String>();

		@Override
		protected void onPreExecute() {
			// The form is read here, on the UI thread.
			map.put("user_id", appPrefs.getUserId());
			map.put("email_id", appPrefs.getEmailId());
			map.put("job_title", ((EditText) findViewById(R.id.edtWorkTitle)).getText().toString().trim());
			map.put("job_desc", ((EditText) findViewById(R.id.edtDescription)).getText().toString().trim());
			map.put("category_id", tv_select_cat.getTag().toString());
			map.put("subcategory_id", tv_select_subcat.getTag() == null ? "" : tv_select_subcat.getTag().toString());
			map.put("areaid", GlobalApplicationClass.areaid);
			map.put("address", ((EditText) findViewById(R.id.edtAddress)).getText().toString().trim());
			// A ticked box shares the mobile number and is sent as "0", as in Step2.
			map.put("is_mobile", ((CheckBox) findViewById(R.id.chkContactNo)).isChecked() ? "0" : "1");
			pDialog = CommonFunctions.showProgress(getContext());
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				JSONObject json = new JSONParser().performPostServiceCall(getString(R.string.connection) + getString(R.string.service_posted_task_add), map, getActivity());
				if (json != null) {
					if (json.getString("response_code").equals("1")) {
						result = 1;
					} else if (json.getString("response_code").equals("7")) {
						result = 7;
					}
					return json.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String message) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if (message == null) {
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					} else if (result == 7) {
						CommonFunctions.showAlertForBlockedUser(getContext(), message);
					} else if (result == 1) {
						CommonFunctions.toastLong(getContext(), message);
						workPosted(map.get("job_title"));
					} else {
						CommonFunctions.showCustomAlertForSuccess(getActivity(), message, false, false);
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.dismiss();
			objPostWork = null;
		}
	}

	private Activity getActivity() {
		return this;
	}

	private Context getContext() {
		return this;
	}
}
