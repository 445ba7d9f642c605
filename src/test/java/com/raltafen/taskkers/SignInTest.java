/*
 * Checks Facebook and Google sign-in, the referral code asked of new social accounts, the country
 * and timezone screen and logging out, under Robolectric against the in-process backend. Each test
 * sets social account details as system properties before its sign-in, and answerSocialLogin can
 * swap the backend's reply for the social sign-in service. The @After method clears these
 * properties, the override and the current Facebook token. Results are checked on screen, in
 * AppPreferences and on the backend's users in Db.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.raltafen.taskkers.util.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Db;

/** Jobs 8 (Facebook and Google sign-in, contest referral code), 11 (country and timezone) and 14 (log out). */
public class SignInTest extends AccountTestBase {

	@After
	public void forgetFacebookAccount() {
		// Clears every property logInWithFacebook or the Google tests may set, so none carries
		// into the next test.
		for (String field : new String[] { "id", "first_name", "last_name", "email" })
			System.clearProperty("facebook." + field);
		System.clearProperty("google.asha@gmail.com.given_name");
		System.clearProperty("google.asha@gmail.com.family_name");
		System.clearProperty("google.asha@gmail.com.disabled");
		AccessToken.setCurrentAccessToken(null);
		// The override context exists only if answerSocialLogin ran, which a set socialReply
		// shows.
		if (socialReply != null)
			((HttpServer) System.getProperties().get("taskkers.backend.server")).removeContext("/service_sign_up_sign_in_fb_gmail");
	}

	/**
	 * Reply body for the overridden service; the handler reads it on each request, so a later call
	 * changes the reply without registering the path twice.
	 */
	private String socialReply;

	/** Makes the running backend answer every Facebook or Google sign-in with the body, until the test ends. */
	private void answerSocialLogin(String body) {
		// The context is created only on the first call, because HttpServer.createContext refuses
		// a path it already has.
		if (socialReply == null)
			((HttpServer) System.getProperties().get("taskkers.backend.server")).createContext("/service_sign_up_sign_in_fb_gmail", ex -> {
				byte[] data = socialReply.getBytes("UTF-8");
				ex.sendResponseHeaders(200, data.length);
				ex.getResponseBody().write(data);
				ex.close();
			});
		socialReply = body;
	}

	private static Activity loginScreen() {
		return open(SignInSignupActivity.class, new Intent(app(), SignInSignupActivity.class).putExtra("type", "login"));
	}

	/** Taps "Log in with Facebook" and hands the stand-in login screen's result back, as the system does. */
	private static void logInWithFacebook(Activity screen, String id, String email) {
		System.setProperty("facebook.id", id);
		System.setProperty("facebook.first_name", "Fiona");
		System.setProperty("facebook.last_name", "Khan");
		// When email is null the property is left unset, giving a Facebook account with no email.
		if (email != null)
			System.setProperty("facebook.email", email);
		click(screen, R.id.login_button);
		// The login button starts an activity for result; that request is opened as
		// FacebookActivity, and its result code and intent are handed to the sign-in screen
		// through receiveResult.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity facebook = open(FacebookActivity.class, request);
		shadowOf(screen).receiveResult(request, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
		idle();
	}

	@Test
	public void job8_signsUpWithFacebookAndEntersReferralCode() throws Exception {
		registerCustomer("cora@example.com", "pass123");
		Db.User cora = Db.userByEmail("cora@example.com");
		Activity screen = loginScreen();
		logInWithFacebook(screen, "555", "fiona@example.com");

		// A new social account is asked for a referral code in a dialog; submitting it empty sets
		// an error on the code field.
		Dialog referral = ShadowDialog.getLatestDialog();
		TextView code = (TextView) referral.findViewById(R.id.edtReferralCode);
		clickInDialog(R.id.btn_popup_ok);
		assertEquals("Enter Referral Code", code.getError().toString());
		code.setText(cora.referralCode());
		clickInDialog(R.id.btn_popup_ok);
		// With a valid code from an existing account, sign-up goes on to the country and timezone
		// screen, as the new account has neither.
		assertEquals(SelectTimezoneCountryActivity.class, next(screen).getClass());

		Db.User fiona = Db.userByEmail("fiona@example.com");
		assertEquals("1", fiona.register_from);
		// The account's photo URL is built from the Facebook id.
		assertEquals("https://graph.facebook.com/555/picture", fiona.bphoto);
		// The referral is recorded on both accounts: the new one is marked referred, and the
		// referrer's points and free count change.
		assertTrue(fiona.referred);
		assertEquals(10, cora.points);
		assertEquals(5 + 2, cora.free);
		assertEquals(fiona.id, new AppPreferences(app()).getUserId());
	}

	@Test
	public void job8_facebookAccountWithoutEmailIsRefused_returningUserSkipsReferral() throws Exception {
		Activity screen = loginScreen();
		logInWithFacebook(screen, "556", null);
		assertTrue(dialogText().contains("Sorry, Failed to retrieve your Facebook account details."));
		// A Facebook account without an email leaves no token and no backend user.
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals(0, Db.users.size());

		// The same account is made on the backend with a timezone, so signing in again goes
		// straight to the signed-in dashboard and adds no user.
		call("service_sign_up_sign_in_fb_gmail", "first_name", "Fiona", "email_id", "fiona@example.com", "register_from", "1");
		call("service_timezone_update", "user_id", Db.userByEmail("fiona@example.com").id, "country_id", "2", "timezone", "Asia/Kolkata");
		screen = loginScreen();
		logInWithFacebook(screen, "555", "fiona@example.com");
		assertEquals(DashboardAfterLoginActivity.class, next(screen).getClass());
		assertEquals(1, Db.users.size());
	}

	@Test
	public void job8_facebookReplyWithAnUnknownCodeOrMissingFieldIsNoLogin() throws Exception {
		// Code "3" is not one the app accepts, and code "1" comes without any data; each gives the
		// connection toast, keeps the screen open and leaves no token.
		answerSocialLogin("{\"response_code\":\"3\",\"message\":\"Try later\"}");
		Activity screen = loginScreen();
		logInWithFacebook(screen, "555", "fiona@example.com");
		assertEquals("Problem in connecting to Internet. Please Try Again Later...", toast());
		assertFalse(screen.isFinishing());
		answerSocialLogin("{\"response_code\":\"1\",\"message\":\"Login successful\"}");
		screen = loginScreen();
		logInWithFacebook(screen, "555", "fiona@example.com");
		assertEquals("Problem in connecting to Internet. Please Try Again Later...", toast());
		assertFalse(screen.isFinishing());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void job8_googleSignIn_noAccountThenPickerThenProfile() throws Exception {
		Activity screen = loginScreen();
		click(screen, R.id.layoutSigninGoogle);
		assertEquals("0", toast());
		// With no Google account on the device, sign-in shows a dialog asking to set one up.
		assertTrue(dialogText().contains("Google Account Not Configured. Please Set Your Google Account From Settings & Try Again."));

		AccountManager accounts = AccountManager.get(app());
		shadowOf(accounts).addAccount(new Account("asha@gmail.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("asha.work@gmail.com", "com.google"));
		click(screen, R.id.layoutSigninGoogle);
		// With two accounts, a picker dialog lists each one on its own line.
		assertTrue(dialogText().contains("asha@gmail.com\n"));
		assertTrue(dialogText().contains("asha.work@gmail.com\n"));

		// The account is gone by the time it is picked: no token, so the profile server is never asked.
		shadowOf(accounts).removeAllAccounts();
		// The accounts are removed before the pick, so the picked one can get no token and no user
		// is made.
		pickGoogleAccount(0);
		assertEquals("Please Click Login With Gmail Button Again To Login", toast());
		assertEquals(0, Db.users.size());

		shadowOf(accounts).addAccount(new Account("asha@gmail.com", "com.google"));
		System.setProperty("google.asha@gmail.com.given_name", "Asha");
		System.setProperty("google.asha@gmail.com.family_name", "Rao");
		click(screen, R.id.layoutSigninGoogle);
		pickGoogleAccount(0);
		// Cancelling the referral dialog skips the code, and sign-up still goes on.
		clickInDialog(R.id.btn_popup_cancel); // no referral code
		assertEquals(SelectTimezoneCountryActivity.class, next(screen).getClass());
		Db.User asha = Db.userByEmail("asha@gmail.com");
		assertEquals("2", asha.register_from);
		assertEquals("Asha", asha.fname);
		assertEquals("Rao", asha.lname);
		// The photo path ends with the email in URL-encoded form, with @ written as %40.
		assertTrue(asha.bphoto.endsWith("/images/google/asha%40gmail.com.png"));
		assertEquals(asha.id, new AppPreferences(app()).getUserId());
	}

	@Test
	public void job8_googleRefusedProfileIsReported_profileWithoutFamilyNameKeepsItsPicture() throws Exception {
		shadowOf(AccountManager.get(app())).addAccount(new Account("asha@gmail.com", "com.google"));
		Activity screen = loginScreen();
		// With this property set the profile lookup is refused; the flow must report it, hide its
		// progress bar and create no user.
		System.setProperty("google.asha@gmail.com.disabled", "true");
		click(screen, R.id.layoutSigninGoogle);
		pickGoogleAccount(0);
		assertEquals("Please Click Login With Gmail Button Again To Login", toast());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(0, Db.users.size());

		System.clearProperty("google.asha@gmail.com.disabled");
		click(screen, R.id.layoutSigninGoogle);
		pickGoogleAccount(0);
		// With only a given name, the family name is stored as empty and the photo is still set.
		assertEquals(1, Db.users.size());
		Db.User asha = Db.userByEmail("asha@gmail.com");
		assertEquals("", asha.lname);
		assertTrue(asha.bphoto.endsWith("/images/google/asha%40gmail.com.png"));
	}

	private static void pickGoogleAccount(int row) {
		// The picker is the latest dialog; its row is built fresh from the adapter and clicked
		// through performItemClick with the row index as both position and id.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	@Test
	public void job11_setsCountryAndTimezoneAfterFirstLogin() throws Exception {
		call("service_register_customer", "first_name", "Asha", "email_id", "asha@example.com", "password", "pw1");
		// The account is made active directly on the backend record before logIn.
		Db.userByEmail("asha@example.com").active = true;
		logIn("asha@example.com", "pw1");
		Activity screen = open(SelectTimezoneCountryActivity.class);
		// A timezone cannot be picked before a country, and Done is refused until a timezone is
		// picked.
		click(screen, R.id.layoutTimezone);
		assertEquals("Select Country First", toast());
		click(screen, R.id.layoutCountryName);
		pick(next(screen), R.id.listviewSearch, "India");
		click(screen, R.id.btnDone);
		assertEquals("Select Timezone", toast());

		click(screen, R.id.layoutTimezone);
		pick(next(screen), R.id.listviewSearch, "Asia/Kolkata");
		click(screen, R.id.btnDone);
		assertEquals("Your country and timezone have been saved", toast());
		assertEquals(DashboardAfterLoginActivity.class, next(screen).getClass());
		Db.User asha = Db.userByEmail("asha@example.com");
		// Choosing India stores country id "2" on the backend, and the country name and its dial
		// code in preferences.
		assertEquals("2", asha.country_id);
		assertEquals("Asia/Kolkata", asha.timezone);
		AppPreferences prefs = new AppPreferences(app());
		assertEquals("India", prefs.getCountryName());
		assertEquals("+91", prefs.getCountryCode());
	}

	@Test
	public void job11_storedCountryIsKeptAndOnlyItsTimezonesOffered() throws Exception {
		registerCustomer("cora@example.com", "pass123");
		logIn("cora@example.com", "pass123");
		Activity screen = open(SelectTimezoneCountryActivity.class);
		// An account made by registerCustomer already has a country, which the screen shows and
		// refuses to change here.
		assertEquals("Australia", text(screen, R.id.tvCountryName));
		click(screen, R.id.layoutCountryName);
		assertTrue(dialogText().contains("You can change Country from your Profile"));
		click(screen, R.id.layoutTimezone);
		Activity zones = next(screen);
		// Only that country's timezones are offered: two here.
		assertEquals(2, ((ListView) zones.findViewById(R.id.listviewSearch)).getAdapter().getCount());
		pick(zones, R.id.listviewSearch, "Australia/Perth");
		click(screen, R.id.btnDone);
		assertEquals("Australia/Perth", Db.userByEmail("cora@example.com").timezone);
	}

	@Test
	public void job14_logsOutAfterConfirming() throws Exception {
		registerCustomer("cora@example.com", "pass123");
		call("service_timezone_update", "user_id", Db.userByEmail("cora@example.com").id, "country_id", "1", "timezone", "Australia/Sydney");
		logIn("cora@example.com", "pass123");
		// A Facebook token is set so that logout must also clear it.
		AccessToken.setCurrentAccessToken(new AccessToken("t", "555", Arrays.asList("email")));
		Activity home = open(DashboardAfterLoginActivity.class);

		click(home, R.id.btnLogout);
		assertTrue(dialogText().contains("Are you sure you want to Logout?"));
		// Cancelling keeps the screen open and the stored session.
		clickInDialog(R.id.btn_popup_cancel);
		assertFalse(home.isFinishing());
		assertEquals("cora@example.com", new AppPreferences(app()).getEmailId());

		click(home, R.id.btnLogout);
		clickInDialog(R.id.btn_popup_ok);
		// Confirming finishes the screen, opens the guest dashboard and clears both the user id
		// and the Facebook token.
		assertTrue(home.isFinishing());
		assertEquals(DashboardWithoutLoginActivity.class, next(home).getClass());
		assertEquals("", new AppPreferences(app()).getUserId());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void job14_logsOutFromTheSideMenuIntoANewTask() throws Exception {
		registerCustomer("cora@example.com", "pass123");
		call("service_timezone_update", "user_id", Db.userByEmail("cora@example.com").id, "country_id", "1", "timezone", "Australia/Sydney");
		logIn("cora@example.com", "pass123");
		Activity dashboard = open(Customer_DashboardActivity.class);
		tapMenu(dashboard, "Log Out");
		clickInDialog(R.id.btn_popup_ok);
		Intent guest = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(DashboardWithoutLoginActivity.class.getName(), guest.getComponent().getClassName());
		// Masking checks that both flags are set, whatever other flags the intent carries; a new
		// task with the old one cleared means Back cannot return to the signed-in screens.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(flags, guest.getFlags() & flags);
		assertEquals("", new AppPreferences(app()).getUserId());
	}
}
