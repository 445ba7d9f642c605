// Stand-in for the Facebook Android SDK's com.facebook.login.LoginResult (not the real SDK); the app reads the token
// from AccessToken.getCurrentAccessToken() instead.
package com.facebook.login;

public class LoginResult {
}
