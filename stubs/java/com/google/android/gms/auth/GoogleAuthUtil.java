// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (not the real library): a token for an
// account of type "com.google" that the device's AccountManager holds, the same for the same account and scope;
// GoogleAuthException("BadUsername") for any other name. Each token it gives is recorded JVM-wide, as the system property
// google.token.<token> = account name, so that the stand-in of Google's profile server (backend.GoogleUserInfo) can
// tell the account it was issued for.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				String token = "standin-" + UUID.nameUUIDFromBytes((accountName + "|" + scope).getBytes("UTF-8"));
				System.setProperty("google.token." + token, accountName);
				return token;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
