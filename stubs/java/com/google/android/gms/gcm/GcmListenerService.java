// Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (not the real library): a message
// started at the service (action com.google.android.c2dm.intent.RECEIVE, or none) is delivered at once to
// onMessageReceived, on the calling thread: the extra "from" is taken out, the rest is the data bundle.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null && (intent.getAction() == null || ACTION_RECEIVE.equals(intent.getAction()))) {
				Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
				String from = data.getString("from");
				data.remove("from");
				onMessageReceived(from, data);
			}
		} finally {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	public void onMessageReceived(String from, Bundle data) {
	}

	public void onDeletedMessages() {
	}

	public void onMessageSent(String msgId) {
	}

	public void onSendError(String msgId, String error) {
	}
}
