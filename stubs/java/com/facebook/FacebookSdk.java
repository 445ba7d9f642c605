// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (not the real SDK): remembers the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		if (applicationContext == null) {
			applicationContext = context.getApplicationContext();
		}
	}
}
