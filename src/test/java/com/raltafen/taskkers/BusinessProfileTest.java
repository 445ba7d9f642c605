/*
 * Robolectric tests of a logged-in business's own screens: the balance of free quotes and points,
 * and the profile form with display-name availability, currency picker, rate, unit, working
 * distance and area suggestions. The profile tests share profile(), which logs in the seeded
 * business and stores its timezone and country through the service before opening the form.
 * Updates are checked in Db after the Update click. Validation failures are checked by field
 * errors and toasts, with the stored user left unchanged.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Db;

/** Jobs 34 and 35: the business's balance and profile. */
public class BusinessProfileTest extends BusinessTestBase {

	/**
	 * Reads a view on the screen itself; the inherited text(list, row, id) reads adapter rows
	 * instead.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void balanceShowsFreeQuotesAndPoints() throws Exception {
		customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		// Db.jobs.get(0) is the single work customerWithWorks just posted, and one quote leaves
		// the 4 free quotes asserted below.
		call("service_browse_work_apply", "user_id", business, "job_id", Db.jobs.get(0).id, "price", "900", "message", "Today");
		Activity balance = open(Business_TaskkersBalanceActivity.class);
		assertEquals("4", text(balance, R.id.tvRemainingBids));
		assertEquals("0", text(balance, R.id.tvPoints));
		// Only the trailing 10 Points of the suggestion label is checked.
		assertTrue(text(balance, R.id.lblSuggestion).endsWith("10 Points"));
	}

	@Test
	public void balanceOfflineSaysSo() throws Exception {
		logInBusiness();
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network the shadow manager knows is marked disconnected, so whichever one the app
		// queries reports no connection and the screen must toast instead of loading.
		for (NetworkInfo network : manager.getAllNetworkInfo())
			shadowOf(manager).setNetworkInfo(network.getType(),
					ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		open(Business_TaskkersBalanceActivity.class);
		assertEquals("No Internet Connection", toast());
	}

	private Activity profile() throws Exception {
		logInBusiness();
		// The timezone and country are stored before the form opens, so they load with the rest of
		// the profile.
		call("service_timezone_update", "user_id", business, "timezone", "Asia/Kolkata", "country_id", "2");
		return open(UserProfileBusinessActivity.class);
	}

	@Test
	public void businessCompletesItsProfile() throws Exception {
		Activity profile = profile();
		assertEquals("Raj Plumbers", text(profile, R.id.edtBusinessName));
		type(profile, R.id.edt_display_name_profile, "rajservices");
		// idle() lets the availability check started by typing return before the label is read.
		idle();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_available).getVisibility());
		click(profile, R.id.tv_currency);
		Activity currencies = next(profile);
		((ListView) currencies.findViewById(R.id.listviewSearch)).performItemClick(null, 1, 0);
		// Item 1 of the currency list shows as ₹ on the form and is stored as currency_id 2 after
		// the update.
		assertEquals("₹", text(profile, R.id.tv_currency));
		type(profile, R.id.edt_rate, "300");
		type(profile, R.id.edt_unit, "hour");
		type(profile, R.id.edt_b_signup_work_km, "30");
		click(profile, R.id.btnUpdate);

		assertTrue(dialogText().contains("Your business profile has been updated"));
		Db.User me = Db.user(business);
		assertEquals("rajservices", me.display_name);
		assertEquals("2", me.currency_id);
		assertEquals("300", me.price);
		assertEquals("30", me.workkm);
		// categoryid 7 is the category logInBusiness registered with, so the update keeps it.
		assertEquals("7", me.categoryid);
	}

	@Test
	public void aTakenDisplayNameIsShownNotAvailable() throws Exception {
		Activity profile = profile();
		Db.User other = new Db.User();
		other.id = "99";
		other.display_name = "plumbpro";
		// The other user holding the name is added after the form has opened, so the not-available
		// label can only come from a check made on typing.
		Db.users.add(other);
		type(profile, R.id.edt_display_name_profile, "plumbpro");
		idle();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_not_available).getVisibility());
	}

	@Test
	public void shortDisplayNameAndZeroRateGiveTheirMessages() throws Exception {
		Activity profile = profile();
		type(profile, R.id.edt_display_name_profile, "ra");
		click(profile, R.id.btnUpdate);
		// Two characters is one short of the minimum, and the error is set on the field itself.
		assertEquals("Minimum 3 Characters Required", String.valueOf(((EditText) profile.findViewById(R.id.edt_display_name_profile)).getError()));
		type(profile, R.id.edt_display_name_profile, "rajservices");
		idle();
		click(profile, R.id.tv_currency);
		((ListView) next(profile).findViewById(R.id.listviewSearch)).performItemClick(null, 1, 0);
		type(profile, R.id.edt_rate, "0");
		type(profile, R.id.edt_unit, "hour");
		click(profile, R.id.btnUpdate);
		// A rate of 0 passes the field checks but is refused with a toast, and nothing is saved:
		// display_name stays empty.
		assertEquals("Please Enter Valid Rate", toast());
		assertEquals("", Db.user(business).display_name);
	}

	@Test
	public void updateSendsTheProfileNameInTheFieldAndAreaSuggestionsChangeOnlyWhenShown() throws Exception {
		Activity profile = profile();
		AutoCompleteTextView area = (AutoCompleteTextView) profile.findViewById(R.id.edtBusinessArea);
		type(profile, R.id.edtBusinessArea, "Navrangpura");
		idle();
		// A single match sets the field's tag to that area's id, here 1 for Navrangpura.
		assertEquals("1", area.getTag());
		type(profile, R.id.edtBusinessArea, "Ahmedabad");
		// Before idle() the adapter still holds the previous single row; the three Ahmedabad
		// matches appear only once the result is published.
		assertEquals(1, area.getAdapter().getCount());
		idle();
		assertEquals(3, area.getAdapter().getCount());
		type(profile, R.id.edtBusinessArea, "Zzzz");
		idle();
		// A search with no match empties the suggestions.
		assertEquals(0, area.getAdapter().getCount());
		type(profile, R.id.edtBusinessArea, "Satellite");
		idle();

		click(profile, R.id.tv_currency);
		((ListView) next(profile).findViewById(R.id.listviewSearch)).performItemClick(null, 1, 0);
		type(profile, R.id.edt_rate, "300");
		type(profile, R.id.edt_unit, "hour");
		type(profile, R.id.edt_display_name_profile, "rajplumbers");
		// Two names are typed with no idle between them, so two availability checks are pending;
		// the update must send the text in the field at the click, rajplumbing.
		type(profile, R.id.edt_display_name_profile, "rajplumbing");
		profile.findViewById(R.id.btnUpdate).performClick();
		// idle() lets the update reply arrive before Db is read.
		idle();
		assertEquals("rajplumbing", Db.user(business).display_name);
	}
}
