// Stand-in for the Facebook Android SDK's com.facebook.FacebookActivity (not the real SDK): the login screen, which
// returns at once, RESULT_OK when a stand-in account is set up (system property facebook.id), RESULT_CANCELED otherwise.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.login.LoginManager;

public class FacebookActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(LoginManager.account("id") != null ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
