package com.raltafen.taskkers.util;

import android.app.Activity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls a backend service. Holds no state, so one instance can serve several tasks; every call
 * blocks and belongs in doInBackground.
 */
public class JSONParser {
	static final int TIMEOUT_MS = 30000;

	/**
	 * POSTs params form-encoded (UTF-8, a null value sent empty) and returns the reply parsed as a
	 * JSON object, or null on any network, HTTP or parse failure.
	 *
	 * A reply with response_code "10" announces the running contest instead of answering the call:
	 * the contest dialog is shown on the activity, once until the next logout, and HANDLE_ONPOST
	 * is set false so the caller's onPostExecute skips this result. The activity may be null.
	 */
	public JSONObject performPostServiceCall(String url, HashMap<String, String> params, final Activity activity) {
		HttpURLConnection con = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0)
						body.append("&");
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
					body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");

			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT_MS);
			con.setReadTimeout(TIMEOUT_MS);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			con.setFixedLengthStreamingMode(data.length);
			OutputStream os = con.getOutputStream();
			os.write(data);
			os.close();

			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) >= 0) {
				bos.write(buffer, 0, len);
			}
			is.close();
			JSONObject json = new JSONObject(new String(bos.toByteArray(), "UTF-8"));

			if ("10".equals(json.optString("response_code"))) {
				Constant_Strings.HANDLE_ONPOST = false;
				if (activity != null) {
					AppPreferences appPrefs = new AppPreferences(activity);
					if (!appPrefs.getISResponseCode10Get()) {
						appPrefs.setISResponseCode10Get(true);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (!activity.isFinishing())
										CommonFunctions.showContestDialog(activity);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}
}
