/*
 * Robolectric tests of business registration. The guest dashboard leads to the signup form, the
 * industry picker fills its categories, and the area is set by GPS or by typed search before the
 * account is created in Db. signupWith walks the form up to the company details, first checking
 * that signing up without an industry is refused, and fillPerson adds the personal fields; the
 * tests then vary country, area, kilometres and contact. Two tests check list behaviour on its
 * own: area and country adapters filtering rows given to addAll, and the industry grid paging on
 * scroll and loading search results.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.GridView;

import com.raltafen.taskkers.adapter.CityListAdapter;
import com.raltafen.taskkers.adapter.SearchListAdapter;
import com.raltafen.taskkers.objects.Area;
import com.raltafen.taskkers.objects.Country;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import backend.Db;

/** Job 10: register as a business (industries, area by GPS and by search, kilometres, contact). */
public class BusinessSignupTest extends AccountTestBase {

	private static Activity signupWith(String... industries) {
		Activity guest = open(DashboardWithoutLoginActivity.class);
		click(guest, R.id.layoutApplyWork);
		Activity signup = next(guest);
		click(signup, R.id.btnSignup);
		// A Signup click before any industry is chosen must toast the industry-required string, so
		// every test using this helper checks it.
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

	/** Filters the adapter as typing does and waits until its rows are published. */
	private static void filter(Filterable adapter, String text) throws InterruptedException {
		// A one-element array lets the lambda set the flag, because a lambda can only capture
		// effectively final locals.
		final boolean[] done = { false };
		adapter.getFilter().filter(text, count -> done[0] = true);
		// Filtering runs on a worker thread and publishes on the main looper, so the loop
		// alternates a sleep with idle(). It gives up quietly after 500 rounds, about 5 seconds,
		// and the asserts then fail on the old count.
		for (int i = 0; i < 500 && !done[0]; i++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void areaAndCountryListsFilterTheRowsGivenToAddAll() throws Exception {
		CityListAdapter areas = new CityListAdapter(app(), R.layout.search_list_item, new ArrayList<Area>());
		ArrayList<Area> given = new ArrayList<Area>();
		for (String name : new String[] { "Navrangpura", "Satellite" }) {
			Area area = new Area();
			area.setText(name);
			given.add(area);
		}
		// The adapter starts with an empty list and gets both areas through addAll, so the filter
		// must search what addAll added.
		areas.addAll(given);
		filter(areas, "sat");
		assertEquals(1, areas.getCount());
		assertEquals("Satellite", areas.getItem(0).getText());

		ArrayList<Country> first = new ArrayList<Country>(), later = new ArrayList<Country>();
		for (String name : new String[] { "Australia", "Austria", "India" }) {
			Country country = new Country();
			country.setCountry_name(name);
			later.add(country);
			if (name.equals("India"))
				first.add(country);
		}
		// The constructor gets only India while addAll adds all three countries; "aus" matching
		// Australia and Austria shows the filter searches the added rows.
		SearchListAdapter countries = new SearchListAdapter(app(), R.layout.search_list_item, first, "select_country");
		countries.addAll(later);
		filter(countries, "aus");
		assertEquals(2, countries.getCount());
		filter(countries, "tria");
		assertEquals(1, countries.getCount());
		assertEquals("Austria", countries.getItem(0).getCountry_name());
	}

	@Test
	public void job10_registersBusinessWithIndustriesAndAreaByGps() throws Exception {
		Activity signup = signupWith("Plumbing", "Electrical");
		// 25 km lies inside the 5000 limit checked in the next test.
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
		// Fine location permission, an enabled GPS provider and a last-known fix in Andheri are
		// all in place before the button is pressed, since the test supplies no later location.
		click(signup, R.id.btn_profile_use_gps);
		assertTrue(text(signup, R.id.edtAreaPincode).contains("Andheri West"));
		// The GPS lookup also fills the country, India, and leaves the mobile field empty for the
		// user.
		assertEquals("India", text(signup, R.id.tvCountryID));
		assertEquals("", text(signup, R.id.edtMobile));
		type(signup, R.id.edtMobile, "9876543210");

		click(signup, R.id.btnSignup);
		assertTrue(dialogText().contains("Thank you for registering your business"));
		clickInDialog(R.id.btn_popup_ok);
		// OK on the thank-you popup starts the activation screen, whose from extra says a business
		// registered.
		Intent activate = shadowOf(signup).getNextStartedActivity();
		assertEquals(ResendActivationLinkActivity.class.getName(), activate.getComponent().getClassName());
		assertEquals("business", activate.getStringExtra("from"));

		Db.User raj = Db.userByEmail("raj@example.com");
		assertEquals("Raj Services", raj.businessname);
		// Plumbing and Electrical are stored as comma-joined category ids, Andheri West as area 4,
		// and India as country 2.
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
		// 0 km is refused with the limit error.
		assertEquals("Limit is upto 5000", error(signup, R.id.edt_b_signup_work_km));
		type(signup, R.id.edt_b_signup_work_km, "6000");
		// Typing 6000 leaves 600 in the field: the fourth digit is not kept.
		assertEquals("600", text(signup, R.id.edt_b_signup_work_km));
		fillPerson(signup);
		click(signup, R.id.layoutCountry);
		pick(next(signup), R.id.listviewSearch, "India");

		type(signup, R.id.edtAreaPincode, "Ahmedabad");
		idle();
		click(signup, R.id.btnSignup);
		// Ahmedabad gives several suggestions but none is chosen, so Signup is refused until an
		// area comes from the list; Andheri then ends with Andheri West in the field.
		assertEquals("Please Select Your Area from List", toast());
		type(signup, R.id.edtAreaPincode, "Andheri");
		idle();
		assertTrue(text(signup, R.id.edtAreaPincode).contains("Andheri West"));

		click(signup, R.id.btnSignup);
		// The email was registered as a customer at the start, so signup is refused with a popup.
		// OK opens login without its tab header, and the stored user gains no business name.
		assertTrue(dialogText().contains("This E-mail is already registered with Taskkers"));
		clickInDialog(R.id.btn_popup_ok);
		Activity login = next(signup);
		assertEquals(SignInSignupActivity.class, login.getClass());
		assertEquals(View.GONE, login.findViewById(R.id.layoutTabHeader).getVisibility());
		assertEquals("", Db.userByEmail("raj@example.com").businessname);
	}

	@Test
	public void job10_gpsInTheSouthWestIsAskedForAndAreaSuggestionsChangeOnlyWhenShown() throws Exception {
		Activity signup = signupWith("Plumbing");
		LocationManager locations = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location rio = new Location(LocationManager.GPS_PROVIDER);
		rio.setLatitude(-22.9);
		rio.setLongitude(-43.2);
		rio.setTime(System.currentTimeMillis());
		shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A fix near Rio has negative latitude and longitude; the lookup still runs and reports
		// that the area is not available.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, rio);
		click(signup, R.id.btn_profile_use_gps);
		assertTrue(dialogText().contains("Your area is not available in our system"));

		AutoCompleteTextView field = (AutoCompleteTextView) signup.findViewById(R.id.edtAreaPincode);
		type(signup, R.id.edtAreaPincode, "Andheri");
		idle();
		// A single match tags the field with its area id, 4 for Andheri, the same id the GPS
		// registration stored.
		assertEquals("4", field.getTag());
		type(signup, R.id.edtAreaPincode, "Ahmedabad");
		// Before idle() the suggestions still show the previous single row; after it, the three
		// Ahmedabad matches.
		assertEquals(1, field.getAdapter().getCount());
		idle();
		assertEquals(3, field.getAdapter().getCount());
		type(signup, R.id.edtAreaPincode, "Zzzz");
		idle();
		assertEquals(0, field.getAdapter().getCount());
		// A search with no match empties the suggestions and opens a popup saying the area doesn't
		// exist.
		assertTrue(dialogText().contains("doesn't exist in our system"));
	}

	@Test
	public void job10_industrySearchResultsShowOnArrivalAndPageOnTheirOwn() throws Exception {
		// Fourteen extra categories named Roofing 1 to Roofing 14 are appended to the reference
		// data before the picker opens, giving enough rows to page.
		for (int i = 1; i <= 14; i++)
			Db.ref.getJSONArray("categories").put(new JSONObject().put("id", String.valueOf(100 + i)).put("name", "Roofing " + i).put("image", ""));
		Activity picker = open(Business_SelectMultipleCategory.class, new Intent(app(), Business_SelectMultipleCategory.class).putExtra("from", "signup"));
		GridView grid = (GridView) picker.findViewById(R.id.gridViewCategory);
		// The grid's scroll listener is read from its private field so the test can report
		// scrolling to the end of what is loaded; three rounds of that plus idle() give 22 rows.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		for (int page = 0; page < 3; page++) {
			scroll.onScroll(grid, 0, 4, grid.getAdapter().getCount());
			idle();
		}
		assertEquals(22, grid.getAdapter().getCount());

		// Search is clicked once before typing and again to run the search.
		click(picker, R.id.btnSearch);
		type(picker, R.id.edtSearch, "Roofing 1");
		click(picker, R.id.btnSearch);
		// "Roofing 1" matches Roofing 1 and Roofing 10 to 14, six rows, shown straight away.
		assertEquals(6, grid.getAdapter().getCount());
		type(picker, R.id.edtSearch, "Roof");
		picker.findViewById(R.id.btnSearch).performClick();
		// Before idle() the grid still holds the six earlier rows.
		assertEquals(6, grid.getAdapter().getCount());
		idle();
		scroll.onScroll(grid, 0, 4, grid.getAdapter().getCount());
		idle();
		// After the result arrives, one scroll to the end and another idle() bring all fourteen
		// Roofing rows.
		assertEquals(14, grid.getAdapter().getCount());
	}
}
