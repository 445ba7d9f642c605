// Stand-in for Google Play services' com.google.android.gms.iid.InstanceIDListenerService (not the real library): a
// start with action com.google.android.gms.iid.InstanceID (or none) calls onTokenRefresh() at once.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
	public static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null && (intent.getAction() == null || ACTION_INSTANCE_ID.equals(intent.getAction()))) {
				onTokenRefresh();
			}
		} finally {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	public void onTokenRefresh() {
	}
}
