// Stand-in for Google Play services' com.google.android.gms.gcm.GcmPubSub (not the real library): checks the token
// and topic name as the service does; no messages are sent to topics here.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {
	private GcmPubSub() {
	}

	public static GcmPubSub getInstance(Context context) {
		return new GcmPubSub();
	}

	public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
		if (registrationToken == null || registrationToken.length() == 0) {
			throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
		}
		if (topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]{1,900}")) {
			throw new IllegalArgumentException("Invalid topic name: " + topic);
		}
	}
}
