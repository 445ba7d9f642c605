// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (not the real SDK): nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}
}
