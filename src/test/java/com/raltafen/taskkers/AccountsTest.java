package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import backend.BackendServer;
import backend.Db;

/** Jobs 5, 6, 7 and 9: request an area, register by e-mail, log in, recover access. */
public class AccountsTest extends AccountTestBase {

	/** Types into a sign-up field and presses Done, which reveals the next field. */
	private static void enter(Activity activity, int id, String text) {
		type(activity, id, text);
		((TextView) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Null in each new test instance until answerLogin runs; the handler reads it at every
	 * request, so a later call only changes the body.
	 */
	private String loginReply;

	/** Makes the running backend answer every login with the body, until the test ends. */
	private void answerLogin(String body) {
		// The context is created once per test, because HttpServer rejects a second context on the
		// same path.
		if (loginReply == null)
			((HttpServer) System.getProperties().get("taskkers.backend.server")).createContext("/service_login", ex -> {
				byte[] data = loginReply.getBytes("UTF-8");
				// The length is the byte count of the UTF-8 body, and the status must be 200
				// because performPostServiceCall returns null for any other.
				ex.sendResponseHeaders(200, data.length);
				ex.getResponseBody().write(data);
				ex.close();
			});
		loginReply = body;
	}

	@After
	public void normalAnswers() {
		// Only a test that installed the handler removes it; the server outlives this test, so a
		// handler left in place would answer the next test's logins.
		if (loginReply != null)
			((HttpServer) System.getProperties().get("taskkers.backend.server")).removeContext("/service_login");
	}

	/**
	 * Each sign-in opens a fresh login screen, so the returned screen carries only this attempt's
	 * started activity and finish state.
	 */
	private static Activity signIn(String email, String password) {
		Activity screen = open(SignInSignupActivity.class, new Intent(app(), SignInSignupActivity.class).putExtra("type", "login"));
		type(screen, R.id.edtEmail, email);
		type(screen, R.id.edtPwd, password);
		click(screen, R.id.btnSignin);
		return screen;
	}

	@Test
	public void job6_registersCustomerByEmailThenActivatesAndLogsIn() throws Exception {
		Activity screen = open(SignInSignupActivity.class, new Intent(app(), SignInSignupActivity.class).putExtra("type", "signup"));
		enter(screen, R.id.edtFname, "Asha");
		enter(screen, R.id.edtEmailSignup, "asha@example.com");
		enter(screen, R.id.edtPwdSignup, "secret1");
		type(screen, R.id.edtMobile, "9876543210");
		click(screen, R.id.btnSignup);
		// The first sign-up is turned away with a toast because no country code was chosen yet.
		assertEquals("Select Country Code", toast());

		click(screen, R.id.ll_signup_country);
		// Picking India in the search list opened from the country row shows +91 and, as the Db
		// checks below show, stores country_id 2.
		pick(next(screen), R.id.listviewSearch, "India");
		assertEquals("+91", text(screen, R.id.tvCountryCode));
		type(screen, R.id.edtMobile, "9876543210");
		click(screen, R.id.btnSignup);
		assertTrue(dialogText().contains("We have sent an activation link to asha@example.com"));
		clickInDialog(R.id.btn_popup_ok);
		Activity activate = next(screen);
		assertEquals(ResendActivationLinkActivity.class, activate.getClass());
		assertEquals("asha@example.com", text(activate, R.id.edtEmail));

		// The record is checked again after the link without a new lookup, so the test counts on
		// Db handing back the live record that activation changes.
		Db.User asha = Db.userByEmail("asha@example.com");
		assertEquals("Asha", asha.fname);
		assertEquals("9876543210", asha.contactno);
		assertEquals("2", asha.country_id);
		assertFalse(asha.active);
		openLink(BackendServer.outbox.get(0).link);
		assertTrue(asha.active);

		Activity login = signIn("asha@example.com", "secret1");
		// This account never set a timezone, so the first login leads to the timezone screen;
		// getNextStartedActivity only reads the intent and does not open that screen.
		assertEquals(SelectTimezoneCountryActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(asha.id, new AppPreferences(app()).getUserId());
	}

	@Test
	public void job7_logsInWithEmailAndPassword() throws Exception {
		registerCustomer("cora@example.com", "pass123");
		// Setting a timezone first makes the login go straight to the dashboard and gives the
		// stored timezone to check below.
		call("service_timezone_update", "user_id", Db.userByEmail("cora@example.com").id, "country_id", "1", "timezone", "Australia/Sydney");

		// A malformed address is caught as a field error on the screen, while the wrong password
		// comes back as a toast.
		Activity screen = signIn("cora@", "pass123");
		assertEquals("Invalid E-mail Address", error(screen, R.id.edtEmail));
		screen = signIn("cora@example.com", "wrong");
		assertEquals("Invalid E-mail or Password", toast());
		screen = signIn("cora@example.com", "pass123");
		assertEquals(DashboardAfterLoginActivity.class, next(screen).getClass());
		assertTrue(screen.isFinishing());
		AppPreferences prefs = new AppPreferences(app());
		assertEquals("cora@example.com", prefs.getEmailId());
		assertEquals("Australia/Sydney", prefs.getTimezone());
	}

	@Test
	public void job7_loginReplyWithAnUnknownCodeOrWithoutDataIsNoLogin() throws Exception {
		registerCustomer("cora@example.com", "pass123");
		// Code 3 is not one the login screen acts on, so it shows the generic connection toast and
		// stays open.
		answerLogin("{\"response_code\":\"3\",\"message\":\"Try later\"}");
		Activity screen = signIn("cora@example.com", "pass123");
		assertEquals("Problem in connecting to Internet. Please Try Again Later...", toast());
		assertFalse(screen.isFinishing());
		// Even code 1 is refused when the reply has no data array, and no user id is stored.
		answerLogin("{\"response_code\":\"1\",\"message\":\"Login successful\"}");
		screen = signIn("cora@example.com", "pass123");
		assertEquals("Problem in connecting to Internet. Please Try Again Later...", toast());
		assertFalse(screen.isFinishing());
		assertEquals("", new AppPreferences(app()).getUserId());
	}

	@Test
	public void job7_unactivatedAccountGetsResendPopup_job9_resendsActivationLink() throws Exception {
		// Registered through the service without opening its link, so the account stays inactive.
		call("service_register_customer", "first_name", "Ravi", "email_id", "ravi@example.com", "password", "pw1");
		Activity screen = signIn("ravi@example.com", "pw1");
		assertTrue(dialogText().contains("Your account is not activated yet"));
		assertTrue(dialogText().contains("RESEND"));
		clickInDialog(R.id.btn_popup_ok);
		Activity resend = next(screen);
		assertEquals("ravi@example.com", text(resend, R.id.edtEmail));
		assertTrue(resend.findViewById(R.id.edtEmail).isEnabled());

		click(resend, R.id.btnResend);
		assertTrue(dialogText().contains("We have sent the activation link to ravi@example.com"));
		clickInDialog(R.id.btn_popup_ok);
		assertTrue(resend.isFinishing());
		// Two mails: the one from registration and the one just resent; only the second link is
		// opened.
		assertEquals(2, BackendServer.outbox.size());
		openLink(BackendServer.outbox.get(1).link);
		assertTrue(Db.userByEmail("ravi@example.com").active);
		signIn("ravi@example.com", "pw1");
		assertEquals(Db.userByEmail("ravi@example.com").id, new AppPreferences(app()).getUserId());
	}

	@Test
	public void job9_forgottenPasswordSendsResetLink() throws Exception {
		registerCustomer("cora@example.com", "pass123");
		Activity screen = open(SignInSignupActivity.class, new Intent(app(), SignInSignupActivity.class).putExtra("type", "login"));
		click(screen, R.id.tvForgotPwd);
		Activity forgot = next(screen);
		assertEquals("Forgot Password", text(forgot, R.id.txtHeader));
		click(forgot, R.id.btnResend);
		assertEquals("Enter E-mail", error(forgot, R.id.edtEmail));
		type(forgot, R.id.edtEmail, "cora.example.com");
		click(forgot, R.id.btnResend);
		assertEquals("Invalid E-mail Address", error(forgot, R.id.edtEmail));
		type(forgot, R.id.edtEmail, "nobody@example.com");
		click(forgot, R.id.btnResend);
		assertTrue(dialogText().contains("This E-mail is not registered with Taskkers"));
		assertFalse(forgot.isFinishing());

		type(forgot, R.id.edtEmail, "cora@example.com");
		click(forgot, R.id.btnResend);
		assertTrue(dialogText().contains("We have sent a link to reset your password to cora@example.com"));
		BackendServer.Mail mail = BackendServer.outbox.get(BackendServer.outbox.size() - 1);
		assertEquals("cora@example.com", mail.to);
		openLink(mail.link);
		// The reset link changes the stored password; the login below sends that stored value as
		// it is, so it succeeds only while Db keeps the password in the form service_login
		// compares.
		String password = Db.userByEmail("cora@example.com").pwd;
		assertNotEquals("pass123", password);
		JSONObject login = call("service_login", "email_id", "cora@example.com", "password", password);
		assertEquals("1", login.getString("response_code"));
	}

	@Test
	public void job5_requestsMissingArea() throws Exception {
		Activity signup = open(SignupActivity_Business.class);
		click(signup, R.id.tvRequestArea);
		Activity request = next(signup);
		click(request, R.id.btnPost);
		// The first empty post only toasts about the country, before any text field is flagged.
		assertEquals("Select Country", toast());
		click(request, R.id.tvCountry);
		pick(next(request), R.id.listviewSearch, "India");
		type(request, R.id.edtCity, "Mumbai");
		click(request, R.id.btnPost);
		// State is the field flagged next, while area name, code and e-mail are still empty too.
		assertEquals("Enter State", error(request, R.id.edtState));

		type(request, R.id.edtState, "Maharashtra");
		type(request, R.id.edtAreaName, "Andheri East");
		type(request, R.id.edtAreaCode, "400069");
		type(request, R.id.edtEmail, "me@example.com");
		click(request, R.id.btnPost);
		assertTrue(dialogText().contains("Your request to add Andheri East has been sent"));
		// The request lands as the first entry in Db.messages; the India pick is sent as countryid
		// 2 and the area code as pincode.
		JSONObject asked = Db.messages.get(0);
		assertEquals("area_request", asked.getString("kind"));
		assertEquals("2", asked.getString("countryid"));
		assertEquals("400069", asked.getString("pincode"));
		assertEquals("me@example.com", asked.getString("email_id"));
		clickInDialog(R.id.btn_popup_ok);
		assertTrue(request.isFinishing());
	}
}
