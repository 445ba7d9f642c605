package com.raltafen.taskkers.InApp;

/**
 * The outcome of an in-app billing operation: the billing response code and a message. The
 * message carries the code, e.g. "Purchase failed (response: 6)".
 */
public class IabResult {
	private String message;

	public IabResult(int response, String message) {
		this.message = message + " (response: " + response + ")";
	}

	public String getMessage() {
		return message;
	}
}
