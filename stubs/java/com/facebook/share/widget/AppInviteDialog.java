// Stand-in for the Facebook Android SDK's com.facebook.share.widget.AppInviteDialog (not the real SDK): app invites
// are retired, so canShow() is false and nothing is ever shown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public static final class Result {
	}

	public AppInviteDialog(Activity activity) {
	}

	public static boolean canShow() {
		return false;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
	}

	public static void show(Activity activity, AppInviteContent content) {
	}
}
