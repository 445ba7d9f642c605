package com.raltafen.taskkers.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raltafen.taskkers.R;
import com.raltafen.taskkers.UserProfileBusinessActivity;

public class CommonFunctions_DisplayName {

	/**
	 * The answer to reply code 9: the business has no display (profile) name yet. OK opens the
	 * business profile, where the name is set; Cancel only closes the dialog.
	 */
	public static void showCustomAlertForDisplayName(final Activity activity) {
		try {
			final Dialog dialog = new Dialog(activity);
			Window window = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_ok_cancel);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView tv_popup_msg = (TextView) window.findViewById(R.id.tv_popup_msg);
			tv_popup_msg.setText("Please set your Profile Name in your profile before attaching a file.");
			tv_popup_msg.setTypeface(CommonFunctions.getRegular(activity));

			Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
			btnOk.setText("Set Now");
			btnOk.setTypeface(CommonFunctions.getBold(activity));
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					activity.startActivity(new Intent(activity, UserProfileBusinessActivity.class));
				}
			});

			Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
			btnCancel.setTypeface(CommonFunctions.getBold(activity));
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
