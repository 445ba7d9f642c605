// Stand-in for the Facebook Android SDK's com.facebook.GraphResponse (not the real SDK).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject jsonObject;

	/** jsonObject is null when the request failed. */
	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}
}
