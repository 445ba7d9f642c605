/*
 * Shows the guest home screen before login, offering business signup or posting work without an
 * account. The layout sits inside a MenuDrawer that slides from the start edge behind the window.
 * Its menu list is rebuilt on every onResume with a LeftMenuAdapter labelled "Guest". onCreate
 * checks runtime permissions on Android M and later and shows a help overlay once, tracked by a
 * preference flag. onResume also stores this context in a static GlobalApplicationClass field.
 */
package com.raltafen.taskkers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.taskkers.adapter.LeftMenuAdapter;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.GlobalApplicationClass;

import net.simonvt.menudrawer.MenuDrawer;

public class DashboardWithoutLoginActivity extends Activity {
	private TextView tvHeader, tvPostedWork, tvPostedWorkDetail;
	private TextView tvApplyWork, tvApplyWorkDetail, tvOr;
	private LinearLayout layoutApplyWork, layoutPostJob;
	private MenuDrawer mMenuDrawer;
	private ListView mList;
	private LeftMenuAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The drawer must be attached before its content view is set. setViews runs afterwards so
		// its findViewById lookups find the layout's views.
		mMenuDrawer = MenuDrawer.attach(DashboardWithoutLoginActivity.this, MenuDrawer.Type.BEHIND, net.simonvt.menudrawer.Position.START, MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setContentView(R.layout.dashboard_without_login_activity);

		setViews();
		//Check Application of All Permission.
		checkAllPermission();
		AppPreferences appPref = new AppPreferences(getContext());
		if(!appPref.getIsHelpShownDashboardWithoutLogin()){
			showOverLay();
			appPref.setIsHelpShownDashboardWithoutLogin(true);
		}
	}

	//Method for show help overlay
	private void showOverLay() {
		CommonFunctions.showHelpOverLay(false, getContext(), R.layout.help_dashboard_without_login_activity);
	}

	/**
	 * Opens or closes the drawer menu depending on its current state. Errors are only printed.
	 */
	public void click(View v) {
		try {
			mMenuDrawer.toggleMenu();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLeftMenuAdapter() {
		try {
			// A new ListView and adapter are built on each call, and onResume calls this, so the
			// menu view is replaced every time the screen resumes.
			mList = new ListView(DashboardWithoutLoginActivity.this);
			mAdapter= new LeftMenuAdapter(DashboardWithoutLoginActivity.this,mMenuDrawer,"Guest");
			mList.setAdapter(mAdapter);
			mList.setDividerHeight(0);
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {
					// Redraws the drawer while the menu list scrolls.
					mMenuDrawer.invalidate();
				}
			});
			mMenuDrawer.setMenuView(mList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// An open or opening menu is closed, but finish() runs either way, so Back always
			// leaves this screen.
			final int drawerState = mMenuDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN							|| drawerState == MenuDrawer.STATE_OPENING) {
				mMenuDrawer.closeMenu();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Method for check all permission
	 */
	private void checkAllPermission() {
		try {
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				if(!CommonFunctions.hasPermissions(getContext(), Constant_Strings.PERMISSION_ALL)){
					// False (never asked, or "don't ask again") shows the first dialog listing the
					// missing permissions. True shows the settings dialog.
					boolean isShow=shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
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
		// Request code 0 matches the dialogs' request code. super is called for every code.
		if(requestCode==0){
			CommonFunctions.hasPermissions(getContext(), Constant_Strings.PERMISSION_ALL);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 0 skips the default handling.
		if (requestCode == 0) {
			CommonFunctions.hasPermissions(getContext(), Constant_Strings.PERMISSION_ALL);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so the menu is rebuilt whenever the screen returns, for
		// example after signup.
		setLeftMenuAdapter();
		GlobalApplicationClass.ctxPostworkDashboardWhithoutLogin = getContext();
		super.onResume();
	}

	private void setViews() {
		tvHeader = (TextView)findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvPostedWork = (TextView)findViewById(R.id.txtPostedWork);
		tvPostedWork.setTypeface(CommonFunctions.getBold(getContext()));
		tvPostedWorkDetail = (TextView)findViewById(R.id.txtPostedWorkDetail);
		tvPostedWorkDetail.setTypeface(CommonFunctions.getBold(getContext()));
		tvApplyWork = (TextView)findViewById(R.id.txtApplyWork);
		tvApplyWork.setTypeface(CommonFunctions.getBold(getContext()));
		tvApplyWorkDetail = (TextView)findViewById(R.id.txtApplyWorkDetail);
		tvApplyWorkDetail.setTypeface(CommonFunctions.getBold(getContext()));
		tvOr = (TextView)findViewById(R.id.txtOr);
		tvOr.setTypeface(CommonFunctions.getRegular(getContext()));

		layoutApplyWork = (LinearLayout)findViewById(R.id.layoutApplyWork);
		layoutApplyWork.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished, so Back from signup returns here.
				startActivity(new Intent(getContext(), SignupActivity_Business.class));
			}
		});

		layoutPostJob = (LinearLayout)findViewById(R.id.layoutPostJob);
		layoutPostJob.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting work needs no account. This screen stays in the back stack.
				startActivity(new Intent(getContext(), PostWork_WithoutLogin_Step1.class));
			}
		});
	}

	//Get Context
	private Context getContext() {
		return DashboardWithoutLoginActivity.this;
	}
}
