// Stand-in for Google Play services' com.google.android.gms.auth.UserRecoverableAuthException (not the real library):
// the intent to start for the user's consent. The stand-in GoogleAuthUtil never asks for consent.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
