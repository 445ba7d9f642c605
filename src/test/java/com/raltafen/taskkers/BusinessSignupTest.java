package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.junit.Test;

import backend.Db;

/** Job 10: register as a business (industries, area by GPS and by search, kilometres, contact). */
public class BusinessSignupTest extends AccountTestBase {

	private static Activity signupWith(String... industries) {
		Activity guest = open(DashboardWithoutLoginActivity.class);
		click(guest, R.id.layoutApplyWork);
		Activity signup = next(guest);
		click(signup, R.id.btnSignup);
		assertEquals(signup.getString(R.string.industry_estric), toast());
		click(signup, R.id.layoutIndustry);
		Activity picker = next(signup);
		for (String industry : industries)
			pick(picker, R.id.gridViewCategory, industry);
		click(picker, R.id.btnContinue);
		type(signup, R.id.edtCompanyName, "Raj Services");
		type(signup, R.id.edtAbout, "Plumbing and wiring for homes");
		return signup;
	}

	private static void fillPerson(Activity signup) {
		type(signup, R.id.edtFname, "Raj");
		type(signup, R.id.edtEmail, "raj@example.com");
		type(signup, R.id.edtPwd, "rajpass");
	}

	@Test
	public void job10_registersBusinessWithIndustriesAndAreaByGps() throws Exception {
		Activity signup = signupWith("Plumbing", "Electrical");
		type(signup, R.id.edt_b_signup_work_km, "25");
		fillPerson(signup);
		click(signup, R.id.tvCountryCode);
		pick(next(signup), R.id.listviewSearch, "India");

		LocationManager locations = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location andheri = new Location(LocationManager.GPS_PROVIDER);
		andheri.setLatitude(19.14);
		andheri.setLongitude(72.83);
		andheri.setTime(System.currentTimeMillis());
		shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, andheri);
		click(signup, R.id.btn_profile_use_gps);
		assertTrue(text(signup, R.id.edtAreaPincode).contains("Andheri West"));
		assertEquals("India", text(signup, R.id.tvCountryID));
		assertEquals("", text(signup, R.id.edtMobile));
		type(signup, R.id.edtMobile, "9876543210");

		click(signup, R.id.btnSignup);
		assertTrue(dialogText().contains("Thank you for registering your business"));
		clickInDialog(R.id.btn_popup_ok);
		Intent activate = shadowOf(signup).getNextStartedActivity();
		assertEquals(ResendActivationLinkActivity.class.getName(), activate.getComponent().getClassName());
		assertEquals("business", activate.getStringExtra("from"));

		Db.User raj = Db.userByEmail("raj@example.com");
		assertEquals("Raj Services", raj.businessname);
		assertEquals("3,7", raj.categoryid);
		assertEquals("4", raj.area_id);
		assertEquals("25", raj.workkm);
		assertEquals("2", raj.country_id);
		assertEquals("9876543210", raj.contactno);
	}

	@Test
	public void job10_kilometreLimitsAreaPickedFromListAndAlreadyRegistered() throws Exception {
		registerCustomer("raj@example.com", "old");
		Activity signup = signupWith("Plumbing");
		type(signup, R.id.edt_b_signup_work_km, "0");
		click(signup, R.id.btnSignup);
		assertEquals("Limit is upto 5000", error(signup, R.id.edt_b_signup_work_km));
		type(signup, R.id.edt_b_signup_work_km, "6000");
		assertEquals("600", text(signup, R.id.edt_b_signup_work_km));
		fillPerson(signup);
		click(signup, R.id.layoutCountry);
		pick(next(signup), R.id.listviewSearch, "India");

		type(signup, R.id.edtAreaPincode, "Ahmedabad");
		idle();
		click(signup, R.id.btnSignup);
		assertEquals("Please Select Your Area from List", toast());
		type(signup, R.id.edtAreaPincode, "Andheri");
		idle();
		assertTrue(text(signup, R.id.edtAreaPincode).contains("Andheri West"));

		click(signup, R.id.btnSignup);
		assertTrue(dialogText().contains("This E-mail is already registered with Taskkers"));
		clickInDialog(R.id.btn_popup_ok);
		Activity login = next(signup);
		assertEquals(SignInSignupActivity.class, login.getClass());
		assertEquals(View.GONE, login.findViewById(R.id.layoutTabHeader).getVisibility());
		assertEquals("", Db.userByEmail("raj@example.com").businessname);
	}
}
