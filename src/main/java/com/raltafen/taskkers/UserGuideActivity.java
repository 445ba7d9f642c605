/*
 * Shows an online user guide in a WebView, or closes at once with a toast when there is no
 * connection. WebClientClass opens an animated, cancelable progress dialog when each page starts
 * and dismisses it when the page finishes; the dialog and animation are activity fields so closing
 * the activity can stop them too. Skip and the Back key both go through closeActivity, which on
 * first install sets the flag to "1" and routes to the logged-in dashboard, timezone/country
 * screen or logged-out dashboard, the same choice the splash makes for returning users.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;

public class UserGuideActivity extends Activity {

	private WebView mWebView;
	private ProgressDialog pDialog;
	private Button btnSkip;
	private AppPreferences appPrefs;
	private AnimationDrawable anim;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_guide_activity);

		appPrefs = new AppPreferences(getContext());

		btnSkip = (Button)findViewById(R.id.btnSkip);
		btnSkip.setTypeface(CommonFunctions.getBold(getContext()));
		btnSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeActivity();	
			}
		});
		
		mWebView = (WebView) findViewById(R.id.webView1);
		try {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				mWebView.getSettings().setJavaScriptEnabled(true);

				mWebView.getSettings().setSupportZoom(false);
				mWebView.getSettings().setBuiltInZoomControls(false);

				mWebView.setWebViewClient(new WebViewClient());
				mWebView.loadUrl(getString(R.string.url_user_guide));

				WebClientClass wcc = new WebClientClass();
				// This replaces the plain client set above, so page start and finish events drive
				// the progress dialog.
				mWebView.setWebViewClient(wcc);

				final WebChromeClient client = new WebChromeClient();

				mWebView.setWebChromeClient(client);
			} else {
				CommonFunctions.toastShort(getContext(),
						"No Internet Connection");
				// Closing while offline still runs the first-install routing, so a first-time user
				// moves on instead of being stuck here.
				closeActivity();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class WebClientClass extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			try {
				// A page start before the last one finished closes that one's dialog first.
				if (pDialog != null)
					pDialog.dismiss();
				pDialog = new ProgressDialog(getContext());
				LinearLayout viewProgress = null;
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewProgress = (LinearLayout) inflater.inflate(
						R.layout.custom_progress, null);
				try {
					ImageView imageProgress = (ImageView) viewProgress
							.findViewById(R.id.image);
					imageProgress.setBackgroundResource(R.anim.custom_progress);
					anim = (AnimationDrawable) imageProgress.getBackground();
					anim.setOneShot(false);
					anim.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
				pDialog.setIndeterminate(false);
				// Unlike the suggestions dialog this one is cancelable, so the user can dismiss it
				// while a slow page loads.
				pDialog.setCancelable(true);
				pDialog.show();
				pDialog.setContentView(viewProgress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				if (anim.isRunning()) {
					anim.stop();
				}
				if (pDialog != null) {
					pDialog.dismiss();
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * Every call that asks whether the activity is finishing also stops the animation and
	 * dismisses the dialog before returning the framework's answer.
	 */
	@Override
	public boolean isFinishing() {
		try {
			if (anim.isRunning()) {
				anim.stop();
			}
			if (pDialog != null) {
				pDialog.dismiss();
			}
		} catch (Exception e) {

		}
		return super.isFinishing();
	}
	
	protected void closeActivity(){
		try {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			if (anim.isRunning()) {
				anim.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// After finish, routing runs only while the first-install flag is "0"; otherwise the
			// activity just closes and the previous screen shows.
			finish();
			
			if(appPrefs.getIsFirstInstall().equals("0")){
				
				// The flag is set before routing, so the splash no longer treats later launches as
				// a first install.
				appPrefs.setIsFirstInstall("1");
				
				Intent intent = null;					
				if (appPrefs.getUserId().length() > 0) {
					if(appPrefs.getTimezone().length() > 0 && appPrefs.getCountryId().length() > 0){
						intent =  new Intent(
								getContext(),
								DashboardAfterLoginActivity.class);
					}else{
						intent = new Intent(UserGuideActivity.this,
								SelectTimezoneCountryActivity.class);
					}
				} else {
					intent =  new Intent(
							getContext(),
							DashboardWithoutLoginActivity.class);
				}					
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			// Returning true consumes Back, so only closeActivity closes the activity and the
			// first-install routing is not skipped.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Passing true also deletes the WebView's cached files on disk, not only the in-memory
		// cache.
		mWebView.clearCache(true);
		super.onDestroy();
	}

	private Context getContext() {
		return UserGuideActivity.this;
	}
}
