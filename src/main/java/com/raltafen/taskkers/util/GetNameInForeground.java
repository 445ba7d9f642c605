package com.raltafen.taskkers.util;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.raltafen.taskkers.SignInSignupActivity;

import java.io.IOException;

/**
 * Fetches the Google access token for the account the user picked, while the login screen is
 * in front.
 */
public class GetNameInForeground extends AbstractGetNameTask {

	public GetNameInForeground(SignInSignupActivity activity, String email, String scope) {
		super(activity, email, scope);
	}

	/**
	 * Runs on the task's worker thread. On any failure the user is told to try again, and null
	 * means nothing more is fetched. The error is reported here rather than thrown, because the
	 * error handlers touch views and must run on the UI thread.
	 */
	@Override
	protected String fetchToken() throws IOException {
		try {
			return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
		} catch (final Exception e) {
			e.printStackTrace();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						onErrorAskRetry("Problem in login with gmail", e);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return null;
	}
}
