// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager (not the real SDK). The login is for the
// account set up in system properties facebook.id, facebook.first_name, facebook.last_name, facebook.email, and is
// cancelled when facebook.id is not set. It goes through FacebookActivity with request code 64206 (0xFACE); the
// caller's onActivityResult hands the result to CallbackManager, which completes it here.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
	public static final int REQUEST_CODE = 64206;

	private static LoginManager instance;
	private List<String> pendingPermissions = new ArrayList<String>();

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** A field of the stand-in account ("id", "first_name", "last_name", "email"), or null when not set. */
	public static String account(String field) {
		String value = System.getProperty("facebook." + field);
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		pendingPermissions = new ArrayList<String>(permissions);
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				String id = account("id");
				if (resultCode != Activity.RESULT_OK || id == null) {
					callback.onCancel();
					return;
				}
				AccessToken.setCurrentAccessToken(new AccessToken("standin-" + id, id, pendingPermissions));
				callback.onSuccess(new LoginResult());
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
