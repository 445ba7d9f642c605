package com.raltafen.taskkers.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The application class, used only for its static state: the work a guest is posting before
 * logging in, the GCM token, the last push message, and the screens other screens finish.
 */
public class GlobalApplicationClass extends Application {
	/* The work a guest posts, sent with the login that follows; is_task_available "0" means one is pending */
	public static String job_title = "", job_desc = "", category_id = "", subcategory_id = "", areaid = "",
			address = "", is_mobile = "", is_task_available = "";

	/* GCM token, sent as device_token */
	public static String registrationId = "";

	/* The last push message and the count used as its notification id */
	public static String notiMsg = "", notiTitle = "", notiUrl = "", notiPush = "";
	public static int count = 0;

	/* Dashboards finished on logout */
	public static Context ctxCustomerDashboard, ctxBusinessDashboard, ctxPostworkDashboardAfterLogin;

	/* The guest's post-a-work screens, finished by clearContext() once the user has logged in */
	public static Context ctxPostworkDashboardWhithoutLogin, ctxPostworkCategory, ctxPostworkSubCategory,
			ctxPostworkAreaPincode, ctxPostworkWorkDesc, ctxPostworkConfirmRcvQuote;

	public static void clearJobDetails() {
		job_title = "";
		job_desc = "";
		category_id = "";
		subcategory_id = "";
		areaid = "";
		address = "";
		is_mobile = "";
		is_task_available = "";
	}

	/**
	 * Finishes the guest's post-a-work screens and forgets them. The dashboards are left to the
	 * caller. Safe from a worker thread: each finish runs on the UI thread.
	 */
	public static void clearContext() {
		Context[] contexts = { ctxPostworkDashboardWhithoutLogin, ctxPostworkCategory, ctxPostworkSubCategory,
				ctxPostworkAreaPincode, ctxPostworkWorkDesc, ctxPostworkConfirmRcvQuote };
		ctxPostworkDashboardWhithoutLogin = null;
		ctxPostworkCategory = null;
		ctxPostworkSubCategory = null;
		ctxPostworkAreaPincode = null;
		ctxPostworkWorkDesc = null;
		ctxPostworkConfirmRcvQuote = null;
		for (Context context : contexts) {
			if (context instanceof Activity) {
				final Activity activity = (Activity) context;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.finish();
					}
				});
			}
		}
	}
}
