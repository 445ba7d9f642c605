/*
 * Starts the registration service again whenever the token is refreshed, so the new token is
 * fetched and resent.
 */
package com.raltafen.taskkers.pushnotification;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}
}
