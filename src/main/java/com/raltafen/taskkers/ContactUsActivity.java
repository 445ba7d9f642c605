/*
 * Shows one web page in a WebView, chosen by the "type" extra. "franchise", "t&c" and
 * "contestpolicy" each select their own URL and header, and an Intent with no extras or no "type"
 * key gets the contact page. An animated progress dialog appears when a page starts and is
 * dismissed when it finishes. The header back button and the hardware back key both stop that
 * dialog and finish the activity.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.util.CommonFunctions;

public class ContactUsActivity extends Activity {

	private String url = "",title="";
	private TextView txtTitle;
	private ImageView btnBack;
	private AnimationDrawable anim;

	private WebView mWebView;
	private ProgressDialog pDialog;

	// Life Cycle Function Start
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_activity);

		// A "type" value that matches none of the three cases leaves both url and title as "", so
		// the WebView is asked to load an empty URL.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("type")) {
			if (getIntent().getExtras().getString("type").equals("franchise")) {
				title="Franchise Opportunity";
				url = getString(R.string.url_franchise_pooprtunity);
			} else if (getIntent().getExtras().getString("type").equals("t&c")) {
				title="Terms & Conditions";
				url = getString(R.string.url_termsconditions);
			}
			else if (getIntent().getExtras().getString("type").equals("contestpolicy")) {
				title="Contest Policy";
				url = getString(R.string.url_contest_policy);
			}
		} else {
			url = getString(R.string.url_contact_us);
			title="Contact Us";
		}

		setViews();

		try {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				// JavaScript is enabled and zoom is turned off. WebClientClass replaces the plain
				// client so that page start and finish drive the progress dialog.
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setSupportZoom(false);
				mWebView.getSettings().setBuiltInZoomControls(false);
				mWebView.setWebViewClient(new WebViewClient());
				mWebView.loadUrl(url);

				final WebClientClass wcc = new WebClientClass();
				mWebView.setWebViewClient(wcc);

				WebChromeClient wvcc = new WebChromeClient();
				mWebView.setWebChromeClient(wvcc);
			} else {
				CommonFunctions.toastShort(getContext(),
						"No Internet Connection");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// set Views Function Start
	private void setViews() {
		txtTitle =(TextView)findViewById(R.id.txtHeader);
		txtTitle.setTypeface(CommonFunctions.getRegular(getContext()));
		txtTitle.setText(title);
		
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		mWebView = (WebView) findViewById(R.id.webView1);

	}

	// Back Button Function Start
	private void closeActivity() {
		// anim stays null until a page has started, for example with no connection. The stop call
		// then throws inside this try, and finish() still runs.
		try {
			anim.stop();
			if (pDialog != null) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	// Hardware Back Button Function Start
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so it closes the screen instead of going back through the
		// WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Web Client Class Start
	public class WebClientClass extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			try {
				// A new dialog is made on every page start and replaces the field, once the
				// previous one is closed. Unlike the request spinners, this one is cancelable.
				if (pDialog != null)
					pDialog.dismiss();
				pDialog = new ProgressDialog(getContext());
				LinearLayout layout = null;
				LayoutInflater inflater = (LayoutInflater) getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflater.inflate(
						R.layout.custom_progress, null);
				try {
					ImageView imageViewObj = (ImageView) layout
							.findViewById(R.id.image);
					imageViewObj.setBackgroundResource(R.anim.custom_progress);
					anim = (AnimationDrawable) imageViewObj.getBackground();
					anim.setOneShot(false);
					anim.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.show();
				pDialog.setContentView(layout);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Stops the animation from the most recent onPageStarted before dismissing its dialog.
			anim.stop();
			if (pDialog != null) {
				pDialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the WebView's cache and destroys it, then dismisses any dialog still open so none
		// outlives the activity.
		mWebView.clearCache(true);
		mWebView.destroy();
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}

	// Context Fnction Start
	private Context getContext() {
		return this;
	}
}
