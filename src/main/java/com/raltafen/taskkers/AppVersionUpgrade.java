/*
 * Shows an update prompt with a bold button that opens the store URI from resources. The screen
 * shows either stored release notes in a WebView or a fallback image. It ends by showing the
 * installed version name. Everything runs in one try, so an exception at any step skips the steps
 * after it.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;

public class AppVersionUpgrade extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.version_upgrade);
			((TextView) findViewById(R.id.tv_app_need_update))
					.setText(Html
							.fromHtml("Your Application needs an update. <b>Update</b> Your app to get new features."));

			Button btnAppUpdate = ((Button) findViewById(R.id.btn_app_version_update));
			btnAppUpdate.setTypeface(CommonFunctions.getBold(getContext()));
			btnAppUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(getString(R.string.market_taskkers)));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
			WebView webViewVersionUpgrade = (WebView) findViewById(R.id.webview_version_upgrade);
			AppPreferences appPrefs = new AppPreferences(getContext());
			// Notes show only when the stored text is non-empty and is not the literal string
			// "null". For example, "Bug fixes" becomes <html><body><p align="justify">Bug
			// fixes</p></body></html>, while "" or "null" shows the image instead.
			if (appPrefs.getLatestAppVersionDesc().length() > 0
					&& !appPrefs.getLatestAppVersionDesc().equals("null")) {
				String notesHtml = String.format(
						"<html><body><p align=\"justify\">%s</p></body></html>",
						appPrefs.getLatestAppVersionDesc());
				webViewVersionUpgrade.setVisibility(View.VISIBLE);
				imageView1.setVisibility(View.GONE);
				// loadDataWithBaseURL with a null base treats the text as plain HTML, so a '%' or
				// '#' in the notes is not read as URL escaping, as it can be with loadData.
				webViewVersionUpgrade.loadDataWithBaseURL(null, notesHtml, "text/html", "UTF-8", null);
			} else {
				webViewVersionUpgrade.setVisibility(View.GONE);
				imageView1.setVisibility(View.VISIBLE);
			}
			// Flags 0 ask for no extra package details, since only versionName is read.
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			((TextView) findViewById(R.id.tv_version_upgrade_current_version))
					.setText("Current Version : " + pInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Context getContext() {
		return this;
	}
}
