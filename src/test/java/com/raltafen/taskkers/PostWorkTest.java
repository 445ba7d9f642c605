/*
 * Covers posting a work in two ways. A logged-in user posts through PostWork_After_Login from the
 * customer dashboard. A guest goes through the category list and the details form, then signs in
 * so the saved draft comes back for confirmation. The tests drive the screens with typed text and
 * clicks, then check the stored Db.Job, the user's temp_job on the server and the app preferences.
 * The last two tests show that the category list's pages, its search results and the area
 * suggestions change only after idle() runs the work posted on the main looper.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.taskkers.adapter.MultiSelectionAdapter;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.GlobalApplicationClass;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Db;

/** Jobs 4 and 17: post a work as a guest and confirm it after login; post a work while logged in. */
public class PostWorkTest extends CustomerTestBase {
	/**
	 * This is the one area that typing Navrangpura suggests, and picking it stores area id 1.
	 */
	private static final String NAVRANGPURA = "Navrangpura - 380009, Ahmedabad";
	/**
	 * Every post uses this description, so failures come only from the title or the area.
	 */
	private static final String DESC = "The kitchen tap drips all night; please replace the washer and check the pipe.";

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String error(Activity activity, int id) {
		// getError is null when no error is set, and this helper returns null in that case instead
		// of throwing.
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** Types an area; a single match fills the field and counts as picked. */
	private static void area(Activity activity, String text) {
		type(activity, R.id.edtAreaNamePincode, text);
		// idle lets the suggestion filter run, so a single match can fill the field.
		idle();
	}

	private static void details(Activity activity, String title) {
		type(activity, R.id.edtWorkTitle, title);
		type(activity, R.id.edtDescription, DESC);
	}

	private static Db.Job work(String title) {
		// Returns the first job whose title matches exactly, or null.
		for (Db.Job j : Db.jobs)
			if (j.title.equals(title))
				return j;
		return null;
	}

	@Test
	public void job17_postsWorkWhileLoggedInAndSeesItInOpenList() throws Exception {
		logInCustomer();
		Activity dashboard = open(Customer_DashboardActivity.class);
		click(dashboard, R.id.btnPostWork);
		// The intent is kept so the same one can start the posting screen and later be echoed back
		// as the dashboard's result.
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		// setup runs create, start and resume with that intent, and idle then lets the screen's
		// first loads finish.
		ActivityController<PostWork_After_Login> controller = Robolectric.buildActivity(PostWork_After_Login.class, intent).setup();
		idle();
		PostWork_After_Login post = controller.get();

		click(post, R.id.tv_select_cat);
		pick((AdapterView<?>) next(post).findViewById(R.id.listView), "Plumbing");
		click(post, R.id.tv_select_subcat);
		Activity subcategories = next(post);
		// The subcategory list has no id of its own, so it is taken as the first child of
		// layoutList.
		AdapterView<?> list = (AdapterView<?>) ((android.view.ViewGroup) subcategories.findViewById(R.id.layoutList)).getChildAt(0);
		pick(list, "Leak Repair");
		pick(list, "Bathroom Fitting");
		click(subcategories, R.id.btnContinue);
		// The chosen labels are checked only after a pause and resume of the posting screen, the
		// cycle it goes through while the pickers are in front.
		controller.pause().resume();
		assertEquals("Plumbing", text(post, R.id.tv_select_cat));
		assertEquals("Leak Repair, Bathroom Fitting", text(post, R.id.tv_select_subcat));

		area(post, "Navrangpura");
		assertEquals(NAVRANGPURA, text(post, R.id.edtAreaNamePincode));
		details(post, "Fix leaking kitchen tap");
		((CheckBox) post.findViewById(R.id.chkContactNo)).setChecked(true);
		click(post, R.id.btnContinue);
		assertEquals("Your work has been posted. Businesses near you will send you quotes.", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		assertTrue(post.isFinishing());
		assertEquals(ShareActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());

		Db.Job job = work("Fix leaking kitchen tap");
		assertEquals(customer, job.owner);
		assertEquals("7", job.category_id);
		// Subcategory ids are joined with a comma in the order they were picked: Leak Repair is
		// 13, Bathroom Fitting 14.
		assertEquals("13,14", job.subcategory_id);
		assertEquals("1", job.area_id);
		assertEquals("0", job.is_mobile);

		// Delivering RESULT_OK for the post intent makes the dashboard reload, so the new work
		// appears and the open count reads 1.
		shadowOf(dashboard).receiveResult(intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(rows((AdapterView<?>) dashboard.findViewById(R.id.listViewTasks)).contains("Fix leaking kitchen tap"));
		assertEquals("1", text(dashboard, R.id.tvOpenCount));
		pick((AdapterView<?>) dashboard.findViewById(R.id.listViewTasks), "Fix leaking kitchen tap");
		assertEquals(Customer_QuotesSuggestionsActivity.class, next(dashboard).getClass());
	}

	@Test
	public void subcategoryRowsAddedByLabelAloneShowUnticked() {
		MultiSelectionAdapter adapter = new MultiSelectionAdapter(app());
		adapter.AddIteams(new ArrayList<String>(Arrays.asList("Leak Repair", "Bathroom Fitting")));
		// Row 1 is the second label, and with no checked state given it shows unticked.
		View row = adapter.getView(1, null, null);
		assertEquals("Bathroom Fitting", ((TextView) row.findViewById(R.id.label)).getText().toString());
		assertFalse(((CheckBox) row.findViewById(R.id.check)).isChecked());
	}

	@Test
	public void job17_mistakes_categoryFirstAndTitleUnderMinimum() throws Exception {
		logInCustomer();
		Activity post = open(PostWork_After_Login.class, new Intent(app(), PostWork_After_Login.class).putExtra("from", "new_task"));
		// Choosing a subcategory before a category gives a toast, and Continue with nothing chosen
		// asks for the category first.
		click(post, R.id.tv_select_subcat);
		assertEquals("Please Select Category First", toast());
		click(post, R.id.btnContinue);
		assertEquals("Please Select Category", toast());

		click(post, R.id.tv_select_cat);
		pick((AdapterView<?>) next(post).findViewById(R.id.listView), "Plumbing");
		area(post, "Navrangpura");
		details(post, "Fix tap");
		click(post, R.id.btnContinue);
		// "Fix tap" has 7 characters, under the minimum of 10, so nothing is stored.
		assertEquals("Title Must be 10-50 Characters Long", error(post, R.id.edtWorkTitle));
		assertTrue(Db.jobs.isEmpty());
	}

	@Test
	public void job4_guestPostsWorkThenLogsInAndConfirmsIt() throws Exception {
		registerCustomer("cora@example.com", "secret1");
		customer = Db.userByEmail("cora@example.com").id;
		call("service_timezone_update", "user_id", customer, "country_id", "2", "timezone", "Asia/Kolkata");

		Activity guest = open(DashboardWithoutLoginActivity.class);
		click(guest, R.id.layoutPostJob);
		Activity step1 = next(guest);
		pick((AdapterView<?>) step1.findViewById(R.id.listView), "Plumbing");
		Activity step2 = next(step1);
		// Ahmedabad matches several areas, so no area is picked and Continue asks for one from the
		// list.
		area(step2, "Ahmedabad");
		details(step2, "Fix leaking kitchen tap");
		click(step2, R.id.btnContinue);
		assertEquals("Please Select Your Area from List", toast());
		area(step2, "Navrangpura");
		details(step2, "Fix tap");
		click(step2, R.id.btnContinue);
		assertEquals("Title Must be 10-50 Characters Long", error(step2, R.id.edtWorkTitle));
		// Only with a picked area and a title of 10 to 50 characters does Continue move on to the
		// login screen.
		details(step2, "Fix leaking kitchen tap");
		click(step2, R.id.btnContinue);

		Activity login = next(step2);
		click(login, R.id.tvSignin);
		type(login, R.id.edtEmail, "cora@example.com");
		type(login, R.id.edtPwd, "secret1");
		click(login, R.id.btnSignin);
		// Signing in saves the guest's draft on the server as the user's temp_job before any job
		// exists.
		assertEquals("Fix leaking kitchen tap", Db.user(customer).temp_job.getString("job_title"));

		Activity confirm = next(login);
		assertEquals(PostWork_After_Login.class, confirm.getClass());
		// The preference flag is emptied once the draft has been loaded into the confirm screen.
		assertEquals("", new AppPreferences(app()).getIsTempJobAvail());
		assertEquals("Plumbing", text(confirm, R.id.tv_select_cat));
		assertEquals(NAVRANGPURA, text(confirm, R.id.edtAreaNamePincode));
		assertEquals("Fix leaking kitchen tap", text(confirm, R.id.edtWorkTitle));
		assertEquals(DESC, text(confirm, R.id.edtDescription));
		click(confirm, R.id.btnContinue);

		// Confirming turns the draft into a real job and clears temp_job.
		assertNull(Db.user(customer).temp_job);
		assertEquals("1", work("Fix leaking kitchen tap").area_id);
		// The new work also appears in the public list that needs no login.
		assertTrue(call("service_browse_work_alltask_list_without_login").toString().contains("Fix leaking kitchen tap"));
		assertEquals(ShareActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		Activity dashboard = next(confirm);
		assertEquals(Customer_DashboardActivity.class, dashboard.getClass());
		assertTrue(rows((AdapterView<?>) dashboard.findViewById(R.id.listViewTasks)).contains("Fix leaking kitchen tap"));
	}

	/** Rows the category list shows, its load-more footer left out. */
	private static int shown(LoadMoreListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void job4_categoryPagesAndSearchResultsChangeOnlyWhenShown() throws Exception {
		// This adds 15 categories, ids 210 to 224, named Repair 10 to Repair 24, all using one
		// image.
		for (int i = 10; i < 25; i++)
			Db.ref.getJSONArray("categories").put(new JSONObject().put("id", "2" + i).put("name", "Repair " + i).put("image", "carpentry.png"));
		Activity guest = open(DashboardWithoutLoginActivity.class);
		click(guest, R.id.layoutPostJob);
		Activity step1 = next(guest);
		LoadMoreListView list = (LoadMoreListView) step1.findViewById(R.id.listView);
		// The first page shows 20 rows.
		assertEquals(20, shown(list));
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// A first visible row of 15 plus 6 visible rows reaches the total of 21, the end of the
		// list, which asks for the next page.
		list.onScroll(list, 15, 6, 21);
		// The loaded page waits for idle, and after it all 23 categories show.
		assertEquals(20, shown(list));
		idle();
		assertEquals(23, shown(list));

		click(step1, R.id.btnSearch);
		type(step1, R.id.edtSearch, "Plumb");
		idle();
		// Search results also wait for idle, so typing Repair keeps the single Plumbing row until
		// idle, and then 10 rows show.
		assertEquals(1, shown(list));
		type(step1, R.id.edtSearch, "Repair");
		assertEquals(1, shown(list));
		idle();
		assertEquals(10, shown(list));
		type(step1, R.id.edtSearch, "Zzzz");
		idle();
		// A search that matches nothing hides the list and shows the empty label.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, step1.findViewById(R.id.tvNoCategoryAvailable).getVisibility());

		// Gar is replaced by Plu before idle runs, so only the results for the last text show.
		type(step1, R.id.edtSearch, "Gar");
		type(step1, R.id.edtSearch, "Plu");
		idle();
		assertEquals(1, shown(list));
		row(list, "Plumbing");
		// Back closes the search and at once brings back all 23 rows, even with a new search just
		// typed.
		type(step1, R.id.edtSearch, "Clean");
		click(step1, R.id.btnBack);
		assertEquals(23, shown(list));
	}

	@Test
	public void job4_areaSuggestionsChangeOnlyWhenShownAndAWordMatchingNothingLeavesNone() throws Exception {
		Activity guest = open(DashboardWithoutLoginActivity.class);
		click(guest, R.id.layoutPostJob);
		Activity step1 = next(guest);
		pick((AdapterView<?>) step1.findViewById(R.id.listView), "Plumbing");
		Activity step2 = next(step1);
		AutoCompleteTextView field = (AutoCompleteTextView) step2.findViewById(R.id.edtAreaNamePincode);
		area(step2, "Navrangpura");
		assertEquals(NAVRANGPURA, field.getText().toString());
		// The old suggestion stays until idle, and then Ahmedabad shows its 3 matches.
		type(step2, R.id.edtAreaNamePincode, "Ahmedabad");
		assertEquals(1, field.getAdapter().getCount());
		idle();
		assertEquals(3, field.getAdapter().getCount());
		area(step2, "Navrangpura");
		// Zzzz matches nothing, so there are no suggestions, the text stays as typed and the area
		// id picked before is emptied.
		area(step2, "Zzzz");
		assertEquals(0, field.getAdapter().getCount());
		assertEquals("Zzzz", field.getText().toString());
		assertEquals("", GlobalApplicationClass.areaid);
	}
}
