/*
 * Checks where the app goes after SplashActivity. A first install gets the five-page introduction
 * and the web user guide. Later launches go to a dashboard or to the timezone screen, depending on
 * the login. A newer version on the backend leads to the upgrade screen. Each test sets its state
 * first, in AppPreferences or in Db.ref, and then calls launch(), which runs the splash delay by
 * idling the main looper and returns the next activity. Swipes are real touch events sent to the
 * intro page.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import backend.Db;

/** Jobs 1-3: the launch through SplashActivity, the introduction and user guide, the upgrade route. */
public class LaunchTest extends AppTest {

	/** Opens SplashActivity, lets its 3 s delay pass and opens the screen it routes to. */
	private static Activity launch() {
		SplashActivity splash = open(SplashActivity.class);
		// idleFor advances Robolectric's clock, so the posted delay runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return next(splash);
	}

	/** A horizontal drag of dx pixels in 40 ms on the given view. */
	private static void swipe(View view, float dx) {
		long t = SystemClock.uptimeMillis();
		// A DOWN at x 500, a MOVE halfway and an UP at 500 plus dx form the drag. With dx -300 the
		// pointer ends at x 200, a leftward drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
		// idle runs whatever the gesture posted, so the page text has changed before the caller
		// reads it.
		idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstLaunchShowsTheFiveStepsThenTheGuideThenTheGuestDashboardAskingForPermissions() {
		Activity intro = launch();
		assertEquals(FirstTimeIntroductionActivity.class, intro.getClass());
		View page = intro.findViewById(R.id.layoutMain);
		assertEquals("Post Your Work Which You Like to Get Done", text(intro, R.id.txtDescription));
		// A drag of -80 leaves the page as it is, while each -300 in the loop moves one page on.
		swipe(page, -80);
		assertEquals("a short swipe is ignored", "Post Your Work Which You Like to Get Done", text(intro, R.id.txtDescription));
		String[] steps = { "Local Business & Service People Will Contact You for Posted Work", "Select the Best Person to Complete the Job",
				"Rate the Person who have Completed the Job", "Be Part of the Fast Growing Company by Becoming our Franchise Partner" };
		// The first page plus these four steps make five pages, and Skip is checked before each
		// forward swipe.
		for (String step : steps) {
			assertEquals("Skip", text(intro, R.id.btnSkip));
			swipe(page, -300);
			assertEquals(step, text(intro, R.id.txtDescription));
		}
		// A rightward drag goes back from the fifth page to the fourth. The forward drag after it
		// returns to the last page, where the button reads Done.
		swipe(page, 300);
		assertEquals(steps[2], text(intro, R.id.txtDescription));
		swipe(page, -300);
		assertEquals("Done", text(intro, R.id.btnSkip));

		click(intro, R.id.btnSkip);
		Activity guide = next(intro);
		assertEquals(UserGuideActivity.class, guide.getClass());
		assertEquals(app().getString(R.string.url_user_guide), shadowOf((WebView) guide.findViewById(R.id.webView1)).getLastLoadedUrl());

		click(guide, R.id.btnSkip);
		// Leaving the guide stores "1" as the first-install flag, the value the later tests set to
		// skip the introduction.
		assertEquals("1", new AppPreferences(app()).getIsFirstInstall());
		Activity guest = next(guide);
		assertEquals(DashboardWithoutLoginActivity.class, guest.getClass());
		Dialog ask = null;
		// Several dialogs may have been shown. The one holding tv_popup_msg is the permission
		// prompt, and the last such dialog is kept.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.findViewById(R.id.tv_popup_msg) != null)
				ask = dialog;
		assertEquals("We would like to get Permission access to provide you Better Functioning of Taskkers.",
				((TextView) ask.findViewById(R.id.tv_popup_msg)).getText().toString());
		ask.findViewById(R.id.btn_popup_ok).performClick();
		// OK on the prompt sends one request, with code 0, for five permissions in this order.
		PermissionsRequest request = shadowOf(guest).getLastRequestedPermission();
		assertEquals(0, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS }, request.requestedPermissions);
	}

	@Test
	public void laterLaunchesRouteGuestsAndUsersByTheirAccount() throws Exception {
		new AppPreferences(app()).setIsFirstInstall("1");
		assertEquals(DashboardWithoutLoginActivity.class, launch().getClass());

		registerCustomer("cora@example.com", "secret1");
		logIn("cora@example.com", "secret1");
		// A logged-in user with no timezone yet is routed to pick one.
		assertEquals(SelectTimezoneCountryActivity.class, launch().getClass());

		// The user logs in again after the timezone is saved, and only that launch reaches the
		// logged-in dashboard.
		call("service_timezone_update", "user_id", Db.userByEmail("cora@example.com").id, "email_id", "cora@example.com",
				"timezone", "Asia/Kolkata", "country_id", "1");
		logIn("cora@example.com", "secret1");
		assertEquals(DashboardAfterLoginActivity.class, launch().getClass());
	}

	@Test
	public void aRunningContestIsShownOnTheCustomerHomeAndAnEndedOneIsNot() throws Exception {
		AppPreferences prefs = new AppPreferences(app());
		prefs.setIsFirstInstall("1");
		registerCustomer("cora@example.com", "secret1");
		call("service_timezone_update", "user_id", Db.userByEmail("cora@example.com").id, "email_id", "cora@example.com",
				"timezone", "Asia/Kolkata", "country_id", "1");
		logIn("cora@example.com", "secret1");
		prefs.setIsHelpShownDashboardWithLogin(true);

		Activity home = launch();
		click(home, R.id.layoutPostJob);
		assertEquals(Customer_DashboardActivity.class, next(home).getClass());
		// dialogText is also the assert message, so a failure prints what the dialog said.
		assertTrue(dialogText(), dialogText().contains("$500"));
		clickInDialog(R.id.btnOk);

		// This moves the contest's end into the past in the backend data.
		Db.ref.getJSONObject("contest").put("ends", "2000-01-01 00:00:00");
		// Clearing Robolectric's recorded dialogs keeps the first launch's contest dialog from
		// answering the checks below.
		ShadowDialog.reset();
		home = launch();
		click(home, R.id.layoutPostJob);
		assertEquals(Customer_DashboardActivity.class, next(home).getClass());
		assertFalse(prefs.getISContestLive());
		assertFalse(dialogText().contains("$500"));
	}

	@Test
	public void aNewerServerVersionRoutesToTheUpgradeWithItsReleaseNote() throws Exception {
		// Server version 2 is newer than the app's 1.0, which the upgrade screen shows below.
		Db.ref.getJSONObject("version").put("version", "2").put("desc", "Faster quotes");
		Activity upgrade = launch();
		assertEquals(AppVersionUpgrade.class, upgrade.getClass());
		// The release note is put into the WebView as data through loadDataWithBaseURL, not loaded
		// as a URL.
		assertTrue(shadowOf((WebView) upgrade.findViewById(R.id.webview_version_upgrade)).getLastLoadDataWithBaseURL().data.contains("Faster quotes"));
		assertEquals("Current Version : 1.0", text(upgrade, R.id.tv_version_upgrade_current_version));
		click(upgrade, R.id.btn_app_version_update);
		Intent store = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(app().getString(R.string.market_taskkers), store.getDataString());

		// A desc holding the text "null" counts as no note: the WebView is hidden and the image
		// shows in its place.
		Db.ref.getJSONObject("version").put("desc", "null");
		upgrade = launch();
		assertEquals(View.GONE, upgrade.findViewById(R.id.webview_version_upgrade).getVisibility());
		assertEquals(View.VISIBLE, upgrade.findViewById(R.id.imageView1).getVisibility());
	}
}
