/*
 * Shows the home screen for a logged-in user, who picks either the business side (browse and apply
 * for work) or the customer side (post work). onCreate loads preferences, stores this activity's
 * context in a static field of GlobalApplicationClass, then calls checkTimezoneIsSet, which either
 * builds the views or finishes and sends the user to choose a timezone and country first. On
 * Android M and later it then checks runtime permissions. One yes/no popup serves both logout and
 * exit, switched by an int option. A second popup sends users without a full business profile to
 * the profile screen.
 */
package com.raltafen.taskkers;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.GlobalApplicationClass;

public class DashboardAfterLoginActivity extends Activity{

	private ImageView btnLogout;
	private LinearLayout layoutApplyWork, layoutPostJob;
	private TextView tvHeader, tvPostedWork, tvPostedWorkDetail;
	private TextView tvBrowseWork, tvBrowseWorkDetail, tvOr, tv_business_panel, tv_customer_panel;
	private AppPreferences appPrefs = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_after_login_activity);
		// An exception from any step here is only printed, and the steps after it are skipped.
		try {
			//Initialized Preference
			appPrefs = new AppPreferences(getContext());
			//Create Context Static Class
			GlobalApplicationClass.ctxPostworkDashboardAfterLogin = getContext();
			//Check Timezone, Country Code Values
			checkTimezoneIsSet();
			//Check Application of All Permission.
			checkAllPermission();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back does not leave at once: it opens the exit confirmation with option 1, and returning
		// true consumes the key. Every other key gets the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.showConfirmDialog("Exit Taskkers?", 1);
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/*
	 * Method for check timezone is set or not
	 */
	public void checkTimezoneIsSet() {
		try {
			// Both the timezone and the country id must be non-empty. A null from either getter
			// throws, and the catch below then calls setViews, so the dashboard is still shown.
			if (appPrefs.getTimezone().length()>0 && appPrefs.getCountryId().length()>0) {
				setViews();
			} else {
				// The views are never built in this branch, yet onCreate still goes on to
				// checkAllPermission. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
				// existing instance of the timezone screen.
				closeActivity();
				Intent intent=new Intent(getContext(), SelectTimezoneCountryActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setViews();
		}
	}

	/*
	 * Method for check all permission
	 */
	private void checkAllPermission() {
		try {
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				if(!CommonFunctions.hasPermissions(getContext(), Constant_Strings.PERMISSION_ALL)){
					// False means the permission was never asked for or was denied with "don't ask
					// again", so the first dialog lists the permissions not yet granted. True
					// means it was denied once, so the second dialog points the user to system
					// settings. Both pass request code 0.
					boolean isShow=shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
					if(!isShow){
						CommonFunctions.showPermissionFirstDialog(getContext(), "We would like to get Permission access to provide you Better Functioning of " + getString(R.string.app_name) +".", CommonFunctions.returnUnAllowedPermission(getContext()), 0);
					}else{	
						CommonFunctions.showPermissionSecondDialog(getContext(), "We would like to get Permission access to provide you Better Functioning of " + getString(R.string.app_name) +". Please go to settings ->" +getString(R.string.app_name)+" -> Permissions" , 0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the code given to both dialogs in checkAllPermission. super is
		// still called for every code.
		if(requestCode==0){
			CommonFunctions.hasPermissions(getContext(), Constant_Strings.PERMISSION_ALL);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request codes other than 0 reach the default handling.
		if (requestCode == 0) {
			CommonFunctions.hasPermissions(getContext(), Constant_Strings.PERMISSION_ALL);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/*
	 * Method used for close the DashboardAfterLoginActivity
	 */
	private void closeActivity() {
		finish();
	}

	/*
	 * Method for initializing all views
	 */
	private void setViews() {
		// Runs only when timezone and country are set, or when that check threw. The lookups rely
		// on the layout set in onCreate.
		tvHeader = (TextView)findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvPostedWork = (TextView)findViewById(R.id.txtPostedWork);
		tvPostedWork.setTypeface(CommonFunctions.getBold(getContext()));
		tv_business_panel = (TextView) findViewById(R.id.txtPostedWorkBusinessPanel);
		tv_business_panel.setTypeface(CommonFunctions.getRegular(getContext()));
		tv_customer_panel = (TextView) findViewById(R.id.txtPostedWorkCustomerPanel);
		tv_customer_panel.setTypeface(CommonFunctions.getRegular(getContext()));
		tvPostedWorkDetail = (TextView)findViewById(R.id.txtPostedWorkDetail);
		tvPostedWorkDetail.setTypeface(CommonFunctions.getRegular(getContext()));
		tvBrowseWork = (TextView)findViewById(R.id.txtBrowseWork);
		tvBrowseWork.setTypeface(CommonFunctions.getBold(getContext()));
		tvBrowseWorkDetail = (TextView)findViewById(R.id.txtBrowseWorkDetail);
		tvBrowseWorkDetail.setTypeface(CommonFunctions.getRegular(getContext()));
		tvOr = (TextView)findViewById(R.id.txtOr);
		tvOr.setTypeface(CommonFunctions.getRegular(getContext()));
		btnLogout = (ImageView)findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog("Are you sure you want to Logout?", 0);
			}
		});

		layoutApplyWork = (LinearLayout)findViewById(R.id.layoutApplyWork);
		layoutApplyWork.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All five business-profile preferences must be non-empty. This activity finishes
				// before the business dashboard opens, so Back there does not return here.
				if (appPrefs.getBusinessName().length()>0 && appPrefs.getAreaId().length()>0 && appPrefs.getAreaName().length()>0 && appPrefs.getBAbout().length()>0 && appPrefs.getCategoryId().length()>0) {
					closeActivity();
					startActivity(new Intent(getContext(), Business_DashboardActivity.class));
				} else {
					showCustomAlertForCompleteProfile();
				}
			}
		});

		layoutPostJob = (LinearLayout)findViewById(R.id.layoutPostJob);
		layoutPostJob.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The customer side has no profile requirement. It also finishes this screen
				// first.
				closeActivity();
				startActivity(new Intent(getContext(), Customer_DashboardActivity.class));
			}
		});

		// The flag is saved right after the overlay is shown, so the overlay appears only on the
		// first visit.
		if(!appPrefs.getIsHelpShownDashboardWithLogin()){
			showOverLay();
			appPrefs.setIsHelpShownDashboardWithLogin(true);
		}
	}
	
	//Method for show help overlay
	private void showOverLay() {
		CommonFunctions.showHelpOverLay(false, getContext(), R.layout.help_dashboard_after_login_activity);
	}
	
	/*
	 * Method for show custom alert dialog 
	 */
	protected void showConfirmDialog(String strMessage, final int option) {
		final Dialog d= new Dialog(getContext());
		Window w1 = d.getWindow();
		// Android requires window features to be requested before setContentView, or it throws.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.popup_ok_cancel);
		// Copies the current window attributes and overrides only the size, so the popup spans the
		// screen width. The transparent background leaves only the layout's own drawing visible.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w1.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w1.setAttributes(lp);
		w1.setBackgroundDrawableResource(android.R.color.transparent);  
		TextView tv=(TextView)w1.findViewById(R.id.tv_popup_msg);
		tv.setText(strMessage);
		tv.setTypeface(CommonFunctions.getRegular(getContext()));
		Button btn_ok=(Button)w1.findViewById(R.id.btn_popup_ok);
		btn_ok.setText("Yes");
		btn_ok.setTypeface(CommonFunctions.getBold(getContext()));
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				// Logout initialises the Facebook SDK before using LoginManager, signs out, clears
				// preferences, and opens the guest dashboard.
				if(option==0){
					FacebookSdk.sdkInitialize(getApplicationContext()); 
					LoginManager.getInstance().logOut();
					CommonFunctions.clearPrefrence(getContext());
					closeActivity();
					Intent intent = new Intent(getContext(), DashboardWithoutLoginActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else{
					finish();
				}
			}
		});
		Button btn_cancel=(Button)w1.findViewById(R.id.btn_popup_cancel);
		btn_cancel.setText("No");
		btn_cancel.setTypeface(CommonFunctions.getBold(getContext()));
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		// Only Yes or No can close this popup. The back key does not.
		d.setCancelable(false);
		d.show();
	}
	
	/*
	 * Method for show custom alert dialog for Complete Profile
	 */
	protected void showCustomAlertForCompleteProfile() {
		final Dialog d= new Dialog(getContext());
		Window w1 = d.getWindow();
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w1.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w1.setAttributes(lp);
		w1.setBackgroundDrawableResource(android.R.color.transparent);  
		TextView tv=(TextView)w1.findViewById(R.id.tv_popup_msg);
		tv.setText("It seems you haven't setup your business profile yet. Please provide business information in order to browse Work of your interest.");
		tv.setTypeface(CommonFunctions.getRegular(getContext()));
		Button btn_ok=(Button)w1.findViewById(R.id.btn_popup_ok);
		btn_ok.setText("Ok");
		btn_ok.setTypeface(CommonFunctions.getBold(getContext()));
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				appPrefs.setUserType("0");
				startActivity(new Intent(getContext(), UserProfileBusinessActivity.class));
			}
		});
		Button btn_cancel=(Button)w1.findViewById(R.id.btn_popup_cancel);
		btn_cancel.setVisibility(View.GONE);
		d.setCancelable(true);
		d.show();
	}

	//Get Context
	private Context getContext() {
		return DashboardAfterLoginActivity.this;
	}
}
