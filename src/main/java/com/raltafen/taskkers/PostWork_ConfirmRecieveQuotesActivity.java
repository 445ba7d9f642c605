/*
 * Confirms how a poster will be contacted about quotes and then sends them to sign-in. The screen
 * binds its views in onCreate, lets a tap anywhere on the mobile row flip the contact-number
 * checkbox, and on Continue writes the choice into static fields of GlobalApplicationClass before
 * opening SignInSignupActivity with type "login". Back only finishes this screen, while Continue
 * leaves it on the back stack.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.GlobalApplicationClass;

public class PostWork_ConfirmRecieveQuotesActivity extends Activity {

	private TextView tvHeader;
	private ImageView btnBack;
	private TextView tvSubTitle;
	private TextView tvreceiveQuotes;
	private TextView labelEmail;
	private TextView labelContactNo;
	private CheckBox chkContactNo;
	private LinearLayout layoutMobile;
	private Button btnContinue;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postwork_confirm_receive_quote_activity);
		setViews();
	}

	private void setViews() {
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
		tvHeader.setText("Share Contact Details");

		tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
		tvSubTitle.setTypeface(CommonFunctions.getRegular(getContext()));

		tvreceiveQuotes = (TextView) findViewById(R.id.tvreceiveQuotes);
		tvreceiveQuotes.setTypeface(CommonFunctions.getRegular(getContext()));

		labelEmail = (TextView) findViewById(R.id.labelEmail);
		labelEmail.setTypeface(CommonFunctions.getRegular(getContext()));

		labelContactNo = (TextView) findViewById(R.id.labelContactNo);
		labelContactNo.setTypeface(CommonFunctions.getRegular(getContext()));

		chkContactNo = (CheckBox) findViewById(R.id.chkContactNo);

		layoutMobile = (LinearLayout) findViewById(R.id.layoutMobile);

		// The listener is on the surrounding row rather than the checkbox, so tapping the label
		// area flips the box too; tapping the box itself toggles it on its own.
		layoutMobile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chkContactNo.setChecked(!chkContactNo.isChecked());
			}
		});

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setTypeface(CommonFunctions.getBold(getContext()));
		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked stores "0" and unchecked stores "1" in is_mobile; both values are
				// strings, not booleans.
				if(chkContactNo.isChecked())
					GlobalApplicationClass.is_mobile = "0";
					else
					GlobalApplicationClass.is_mobile = "1";
				
					GlobalApplicationClass.is_task_available = "0";
					// The global keeps a reference to this activity, which stays alive underneath
					// the sign-in screen because finish() is not called on this path.
					GlobalApplicationClass.ctxPostworkConfirmRcvQuote = getContext();
					startActivity(new Intent(getContext(),
							SignInSignupActivity.class).putExtra("type",
							"login"));

			}
		});
	}

	protected void closeActivity() {
		finish();
	}

	private Context getContext() {
		return PostWork_ConfirmRecieveQuotesActivity.this;
	}

}
