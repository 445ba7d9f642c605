/*
 * Loads one fixed web page, the "More Apps" page, and covers each page load with a custom spinner
 * dialog. onCreate sets the title and back button. When online, it turns on JavaScript, installs
 * WebClientClass and loads the page's URL. WebClientClass shows the dialog on each page start and
 * dismisses it on page finish, through the shared pDialog field. onDestroy dismisses any dialog
 * still open. When offline, only a toast is shown, and the WebView stays empty.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.util.CommonFunctions;

/**
 * Shows the "more apps" page (url_more_apps) in a WebView. It shares the header, WebView and
 * page-load spinner of ContactUsActivity, and its layout.
 */
public class MoreAppsActivity extends Activity {

	private WebView mWebView;
	/**
	 * Each page start assigns a new dialog to this field, and page finish and onDestroy dismiss
	 * the one it holds.
	 */
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_activity);

		TextView txtTitle = (TextView) findViewById(R.id.txtHeader);
		txtTitle.setTypeface(CommonFunctions.getRegular(getContext()));
		txtTitle.setText("More Apps");

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.webView1);
		try {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				mWebView.getSettings().setJavaScriptEnabled(true);
				// The client is installed before loadUrl, so the first page start already shows
				// the spinner.
				mWebView.setWebViewClient(new WebClientClass());
				mWebView.loadUrl(getString(R.string.url_more_apps));
			} else {
				CommonFunctions.toastShort(getContext(), "No Internet Connection");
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
				pDialog = new ProgressDialog(getContext());
				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_progress, null);
				ImageView imageViewObj = (ImageView) layout.findViewById(R.id.image);
				imageViewObj.setBackgroundResource(R.anim.custom_progress);
				((AnimationDrawable) imageViewObj.getBackground()).start();
				pDialog.setIndeterminate(false);
				// Cancelable, so the user can close the spinner while the page keeps loading.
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
			// The null check covers a page finish with no dialog created, such as when the
			// inflation above threw.
			if (pDialog != null) {
				pDialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy() so no dialog stays attached to the destroyed
		// activity's window.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	private Context getContext() {
		return this;
	}
}
