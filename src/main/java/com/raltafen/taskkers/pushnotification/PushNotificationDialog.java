/*
 * Shows a pushed message as a full-screen activity with a transparent window. Its title, message
 * and url come from the extras set by the message listener service. The OK button opens the url in
 * a viewer if it is not blank, and otherwise returns to SplashActivity. The back key closes the
 * activity.
 */
package com.raltafen.taskkers.pushnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raltafen.taskkers.R;
import com.raltafen.taskkers.SplashActivity;
import com.raltafen.taskkers.util.CommonFunctions;

public class PushNotificationDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_push_notification);

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// The current window attributes are copied first, so only the width and height below
		// change.
		layoutParams.copyFrom(window.getAttributes());

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);

		// The transparent window background leaves only the layout's own views visible over the
		// screen behind.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		try {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();

			// If the extras bundle is missing, the exception is caught, so the views keep their
			// layout defaults and the button gets no listener.
			final String title = bundle.getString("title");
			String message = bundle.getString("message");
			final String url = bundle.getString("url");

			/* Assigning the title */
			TextView txtTitle = (TextView) findViewById(R.id.txt_title);
			txtTitle.setTypeface(CommonFunctions.getBold(this));
			txtTitle.setText(title);

			/* assigning the message */
			TextView txtMsg = (TextView) findViewById(R.id.txt_message);
			txtMsg.setTypeface(CommonFunctions.getRegular(this));
			txtMsg.setText(message);

			/* Onclick event */
			Button btn = (Button) findViewById(R.id.btnOk);
			btn.setTypeface(CommonFunctions.getBold(this));
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A url that is null, empty or only spaces falls through to the else branch.
					if (url != null && url.trim().length() > 0) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
						finish();
					} else {
						Intent in = new Intent(PushNotificationDialog.this,SplashActivity.class);
						// If SplashActivity is already in the task, the activities above it are
						// cleared rather than a second copy being stacked on top.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Closes the dialog when the back button is pressed */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* Returns this activity as the context */
	protected Context getContext() {
		return PushNotificationDialog.this;
	}
}
