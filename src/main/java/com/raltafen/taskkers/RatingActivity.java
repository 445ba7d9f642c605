/*
 * Shows a full-window prompt asking the user to rate the app, drawn over a transparent background.
 * Both buttons record false through AppPreferences.setIsShowRateDialog and close the prompt. Rate
 * Now also opens the store link held in the market_taskkers string resource with an ACTION_VIEW
 * intent.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;

public class RatingActivity extends Activity {
	private TextView tv_label1, tv_label2, tv_label3;
	private Button btn_ratenow, btn_later;
	private AppPreferences appPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating_activity);

		Window window = getWindow();

		// Copying the current attributes first keeps every other setting the window already has,
		// so applying them changes only width and height.
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(window.getAttributes());

		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

		window.setAttributes(wlp);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		setViews();

	}

	private void setViews() {
		// A failure while binding is only printed, so any view after the failing line stays
		// unbound and its button gets no listener.
		try {
			appPrefs = new AppPreferences(getContext());
			tv_label1 = (TextView) findViewById(R.id.rating_txt1);
			tv_label1.setTypeface(CommonFunctions.getBold(getContext()));
			tv_label2 = (TextView) findViewById(R.id.rating_txt2);
			tv_label2.setTypeface(CommonFunctions.getRegular(getContext()));
			tv_label3 = (TextView) findViewById(R.id.rating_txt3);
			tv_label3.setTypeface(CommonFunctions.getRegular(getContext()));
			btn_ratenow = (Button) findViewById(R.id.btn_rating_ratenow);
			btn_ratenow.setTypeface(CommonFunctions.getBold(getContext()));
			btn_ratenow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// finish() only schedules the close, so the preference write and the store
						// intent below still run in this click.
						CloseActivity();
						appPrefs.setIsShowRateDialog(false);
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri
								.parse(getString(R.string.market_taskkers)));
						startActivity(marketIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			btn_later = (Button) findViewById(R.id.btn_rating_later);
			btn_later.setTypeface(CommonFunctions.getBold(getContext()));
			btn_later.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						appPrefs.setIsShowRateDialog(false);
						CloseActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void CloseActivity() {
		RatingActivity.this.finish();

	}

	private Context getContext() {
		return RatingActivity.this;
	}
}
