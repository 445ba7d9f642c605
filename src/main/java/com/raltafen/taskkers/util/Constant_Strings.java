package com.raltafen.taskkers.util;

import android.Manifest;

/**
 * Values shared by every screen.
 */
public class Constant_Strings {
	/**
	 * One-shot switch for the AsyncTasks' onPostExecute: while true a result is handled; false
	 * skips the next result, whose handler sets it back to true. JSONParser sets it false when the
	 * server answers with the contest code "10" instead of the call's own reply.
	 */
	public static boolean HANDLE_ONPOST = true;

	/**
	 * The runtime permissions the dashboards ask for on API 23 and later: phone calls to the other
	 * party, the phone state whose rationale decides the dialog, location for GPSTracker, storage
	 * for downloaded and uploaded documents, and the Google accounts for the Gmail login. Each is
	 * declared in the manifest.
	 */
	public static String[] PERMISSION_ALL = {
			Manifest.permission.CALL_PHONE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.GET_ACCOUNTS };
}
