package com.raltafen.taskkers.util;

import android.app.Activity;
import android.content.Intent;

import com.raltafen.taskkers.UserProfileBusinessActivity;

public class CommonFunctions_DisplayName {

	/**
	 * The answer to reply code 9: the business has no display (profile) name yet. OK opens the
	 * business profile, where the name is set; Cancel only closes the dialog.
	 */
	public static void showCustomAlertForDisplayName(Activity activity) {
		CommonFunctions.showOkCancelDialog(activity, "Please set your Profile Name in your profile before attaching a file.", "Set Now",
				new Intent(activity, UserProfileBusinessActivity.class));
	}
}
