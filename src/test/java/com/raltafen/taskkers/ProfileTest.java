/*
 * Drives the signed-in customer's profile screens under Robolectric against the in-process
 * backend. Each test makes an account through backend calls and reaches the profile by tapping the
 * side menu's header row. It then works the business-profile, password and e-mail screens and
 * checks both the views and the backend's user record. Db.User objects are the backend's own
 * records, so their fields show what a service call stored without another fetch.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.raltafen.taskkers.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.Db;

/** Jobs 36, 37, 38 and issue 11: my own profile from the menu header, the business profile, password, e-mail. */
public class ProfileTest extends AccountTestBase {

	/** A logged-in customer with country and timezone set. */
	private static Db.User customer() throws Exception {
		// The timezone call comes before logIn, so the login already finds a country and timezone
		// on the account.
		registerCustomer("cora@example.com", "pass123");
		Db.User cora = Db.userByEmail("cora@example.com");
		call("service_timezone_update", "user_id", cora.id, "country_id", "1", "timezone", "Australia/Sydney");
		logIn("cora@example.com", "pass123");
		return cora;
	}

	/** Taps the profile header row of the screen's left menu; returns the intent it started, or null. */
	private static Intent tapMenuHeader(Activity screen) {
		ListView menu = menuList(screen.getWindow().getDecorView());
		// getView(0, null, menu) builds a new view for the header position and clicks it, so the
		// row's own click handler runs without a touch; idle lets work posted by the click finish
		// before the started intent is read.
		menu.getAdapter().getView(0, null, menu).performClick();
		idle();
		// This is null when the tap started nothing, which is how the guest dashboard's header is
		// checked in the first test.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static Activity profileFromMenu() {
		Intent intent = tapMenuHeader(open(Customer_DashboardActivity.class));
		// Opening the profile with the header's own intent keeps its extras, such as "from", which
		// the first test shows is "customer" when the tap comes from the customer dashboard.
		return open(UserProfileCustomerActivity.class, intent);
	}

	@Test
	public void job38_issue11_profileFromMenuHeaderThenBusinessProfileSaved() throws Exception {
		Db.User cora = customer();
		// A guest dashboard's header starts no activity at all.
		assertNull(tapMenuHeader(open(DashboardWithoutLoginActivity.class)));

		Intent intent = tapMenuHeader(open(Customer_DashboardActivity.class));
		assertEquals("customer", intent.getStringExtra("from"));
		// The profile is built through a controller rather than open, so the test can pause and
		// resume it at the end and watch it reload.
		ActivityController<UserProfileCustomerActivity> controller = Robolectric.buildActivity(UserProfileCustomerActivity.class, intent).setup();
		idle();
		Activity profile = controller.get();
		assertEquals("Cora Buyer", text(profile, R.id.tvName));
		assertEquals("cora@example.com", text(profile, R.id.tvEmail));
		assertEquals("9876543210", text(profile, R.id.tvContactNo));
		assertEquals("Set Business Profile", text(profile, R.id.btnSetBusinessProfile));

		click(profile, R.id.btnSetBusinessProfile);
		Activity business = next(profile);
		assertEquals("Australia", text(business, R.id.btnChangeCountry));
		type(business, R.id.edtBusinessArea, "Surry");
		idle();
		type(business, R.id.edtBusinessName, "Cora Cleaning");
		type(business, R.id.edt_display_name_profile, "coraclean");
		idle();
		type(business, R.id.edtAbout, "Homes and offices cleaned");
		type(business, R.id.edt_b_signup_work_km, "25");
		click(business, R.id.btnChangeCategory);
		Activity industries = next(business);
		pick(industries, R.id.gridViewCategory, "Cleaning");
		click(industries, R.id.btnContinue);
		click(business, R.id.tv_currency);
		pick(next(business), R.id.listviewSearch, "$");
		type(business, R.id.edt_rate, "30");
		type(business, R.id.edt_unit, "hour");
		click(business, R.id.btnUpdate);
		// After the save dialog, the backend record itself holds the new business name and the
		// area and category ids.
		assertTrue(dialogText().contains("Your business profile has been updated"));
		assertEquals("Cora Cleaning", cora.businessname);
		assertEquals("7", cora.area_id);
		assertEquals("2", cora.categoryid);

		// Closing the business screen and cycling the profile through pause and resume makes it
		// load again; the button then reads "Update Business Profile" because a business profile
		// now exists.
		business.finish();
		controller.pause().resume();
		assertEquals("Update Business Profile", text(profile, R.id.btnSetBusinessProfile));
	}

	@Test
	public void job36_changesPassword() throws Exception {
		Db.User cora = customer();
		Activity profile = profileFromMenu();
		assertEquals("Change Password", text(profile, R.id.btnChangePassword));
		click(profile, R.id.btnChangePassword);
		Activity screen = next(profile);
		assertEquals("Change Password", text(screen, R.id.txtHeader));
		// The old password is wrong and the two new ones differ; the mismatch is reported on the
		// retype field before the old password is checked.
		type(screen, R.id.edtOldPwd, "wrong");
		type(screen, R.id.edtNewPwd, "newpass1");
		type(screen, R.id.edtRetypeNewPwd, "newpass2");
		click(screen, R.id.btnSubmit);
		assertEquals("Password & Retype Password Mismatch", error(screen, R.id.edtRetypeNewPwd));
		type(screen, R.id.edtRetypeNewPwd, "newpass1");
		// With matching new passwords the wrong old one reaches the backend, which refuses it and
		// leaves the stored password as it was.
		click(screen, R.id.btnSubmit);
		assertTrue(dialogText().contains("Old password is wrong"));
		assertEquals("pass123", cora.pwd);

		type(screen, R.id.edtOldPwd, "pass123");
		click(screen, R.id.btnSubmit);
		assertTrue(dialogText().contains("Your password has been changed"));
		// Confirming the success dialog closes the change-password screen, and the backend now
		// holds the new password.
		clickInDialog(R.id.btn_popup_ok);
		assertTrue(screen.isFinishing());
		assertEquals("newpass1", cora.pwd);
	}

	@Test
	public void job36_newPasswordIsNotKeptOnTheDevice() throws Exception {
		Db.User cora = customer();
		Activity screen = open(ChangePasswordActivity.class);
		type(screen, R.id.edtOldPwd, "pass123");
		type(screen, R.id.edtNewPwd, "newpass1");
		type(screen, R.id.edtRetypeNewPwd, "newpass1");
		click(screen, R.id.btnSubmit);
		assertEquals("newpass1", cora.pwd);
		// getAll().toString() flattens every key and value of the app's preferences file into one
		// string, so the check fails if the new password sits anywhere in it.
		assertFalse(app().getSharedPreferences("com.raltafen.taskkers", Context.MODE_PRIVATE).getAll().toString().contains("newpass1"));
		// Reopening the profile still offers "Change Password", so the account is still seen as
		// having a password.
		assertEquals("Change Password", text(profileFromMenu(), R.id.btnChangePassword));
	}

	@Test
	public void job38_profileWithoutAUnitStoresNone() throws Exception {
		// The backend record's unit is cleared before the profile loads; loading it must leave
		// getUnit returning an empty string.
		customer().unit = null;
		profileFromMenu();
		assertEquals("", new AppPreferences(app()).getUnit());
	}

	@Test
	public void job36_socialAccountSetsFirstPassword() throws Exception {
		// The social sign-up call makes an account with no password; loginParser then stores the
		// profile's first "data" entry in preferences, which logs the account in without the
		// sign-in screens.
		call("service_sign_up_sign_in_fb_gmail", "first_name", "Fiona", "email_id", "fiona@example.com", "register_from", "1");
		Db.User fiona = Db.userByEmail("fiona@example.com");
		call("service_timezone_update", "user_id", fiona.id, "country_id", "2", "timezone", "Asia/Kolkata");
		com.raltafen.taskkers.util.ObjectsFomJson.loginParser(app(),
				call("service_user_profile_get", "user_id", fiona.id).getJSONArray("data").getJSONObject(0));
		Activity profile = profileFromMenu();
		assertEquals("Set Password", text(profile, R.id.btnChangePassword));
		click(profile, R.id.btnChangePassword);
		Activity screen = next(profile);
		assertEquals("Set Password", text(screen, R.id.txtHeader));
		// For an account without a password the old-password field is hidden, and only the new one
		// and its retype are asked.
		assertEquals(View.GONE, screen.findViewById(R.id.edtOldPwd).getVisibility());
		type(screen, R.id.edtNewPwd, "first1");
		type(screen, R.id.edtRetypeNewPwd, "first1");
		click(screen, R.id.btnSubmit);
		assertTrue(dialogText().contains("Your password has been set"));
		// Logging in through the backend with the new password returns "1", which shows the
		// password was stored.
		assertEquals("1", call("service_login", "email_id", "fiona@example.com", "password", "first1").getString("response_code"));
	}

	@Test
	public void job37_changesPrimaryEmailAndCancelsPendingChange() throws Exception {
		Db.User cora = customer();
		Activity profile = profileFromMenu();
		click(profile, R.id.btnChangeEmail);
		Activity screen = next(profile);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_primary_email_id_new).getVisibility());
		// An address with nothing after the @ is refused on the field itself.
		type(screen, R.id.edt_change_primary_email, "new@");
		click(screen, R.id.btnSubmit);
		assertEquals("Invalid Email ID", error(screen, R.id.edt_change_primary_email));
		type(screen, R.id.edt_change_primary_email, "old@example.com");
		click(screen, R.id.btnSubmit);
		assertTrue(dialogText().contains("We have sent a confirmation link to old@example.com"));
		// After a valid submit the screen switches to the layout that shows the pending address.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_primary_email_id_old).getVisibility());

		// Reopening the screen shows the pending address from the previous submit instead of the
		// entry field.
		screen = open(ChangePrimaryEmailIDActivity.class);
		assertEquals("old@example.com", text(screen, R.id.tv_temp_email_id));
		click(screen, R.id.btn_change_primary_emailid);
		assertTrue(dialogText().contains("Are you sure you want to change this Email?"));
		// Confirming the change clears the pending address on the backend and brings the entry
		// field back.
		clickInDialog(R.id.btn_popup_ok);
		assertEquals("", cora.pending_email);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_primary_email_id_new).getVisibility());

		type(screen, R.id.edt_change_primary_email, "new@example.com");
		click(screen, R.id.btnSubmit);
		assertEquals("new@example.com", cora.pending_email);
		// The last mail in the backend's outbox is the confirmation just sent; opening its link
		// moves the pending address into the account's e-mail.
		openLink(BackendServer.outbox.get(BackendServer.outbox.size() - 1).link);
		assertEquals("new@example.com", cora.email);
	}
}
