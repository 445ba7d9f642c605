// Stand-in for Google's OAuth2 profile server (userinfo, R.string.google_userinfo_url), served by BackendServer at
// /oauth2/v1/userinfo?access_token=...: a token that the GoogleAuthUtil stand-in issued (it records each one as the
// system property google.token.<token>) answers with the profile of the account it was issued for; any other token
// answers 401, as does the token of an account whose system property google.<account>.disabled is "true". The names
// come from the system properties google.<account>.given_name and google.<account>.family_name (without them, the
// e-mail's local part and no family_name field); the picture is a placeholder that BackendServer draws.
package backend;

import org.json.JSONObject;

import java.net.URLEncoder;

final class GoogleUserInfo {
	private GoogleUserInfo() {
	}

	/** The profile of the token's account, or null for a token that was not issued. */
	static JSONObject profile(String token) throws Exception {
		String account = token == null ? null : System.getProperty("google.token." + token);
		if (account == null || Boolean.getBoolean("google." + account + ".disabled"))
			return null;
		return new JSONObject().put("email", account)
				.put("given_name", System.getProperty("google." + account + ".given_name", account.substring(0, account.indexOf('@'))))
				.putOpt("family_name", System.getProperty("google." + account + ".family_name"))
				.put("picture", BackendServer.base() + "images/google/" + URLEncoder.encode(account, "UTF-8") + ".png");
	}
}
