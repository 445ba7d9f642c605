/*
 * Logs at error level under tag Taskkers; null logs as "null".
 */
package com.raltafen.taskkers.util;

import android.util.Log;

/**
 * Error-level logging.
 */
public class Debugger {
	public static void debugE(String msg) {
		Log.e("Taskkers", String.valueOf(msg));
	}
}
