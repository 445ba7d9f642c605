// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest (not the real SDK): only the /me request, answered
// from the stand-in account (system properties facebook.id, facebook.first_name, facebook.last_name, facebook.email)
// with every field, whatever "fields" asks for.
// The e-mail is given only when the login was granted the "email" permission.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
	}

	/** Answers on the main thread, as the SDK does for a request made there. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = execute();
				if (callback != null) {
					callback.onCompleted(response.getJSONObject(), response);
				}
			}
		});
	}

	private GraphResponse execute() {
		if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
			return new GraphResponse(null);
		}
		try {
			JSONObject me = new JSONObject();
			me.put("id", accessToken.getUserId());
			String first = LoginManager.account("first_name"), last = LoginManager.account("last_name");
			if (first != null) {
				me.put("first_name", first);
			}
			if (last != null) {
				me.put("last_name", last);
			}
			String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
			if (name.length() > 0) {
				me.put("name", name);
			}
			String email = LoginManager.account("email");
			if (email != null && accessToken.getPermissions().contains("email")) {
				me.put("email", email);
			}
			return new GraphResponse(me);
		} catch (Exception e) {
			return new GraphResponse(null);
		}
	}
}
