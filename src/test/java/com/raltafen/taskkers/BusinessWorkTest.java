/*
 * Drives the business-side work screens under Robolectric against the in-memory backend. These
 * cover the suggestion dashboard, the all-work list, advanced search, the work detail with its
 * attachment download and sharing, and discarding and resuming work. Each test seeds works with
 * customerWithWorks and logs in with logInBusiness where needed. It then opens a screen, clicks or
 * types, and calls idle so queued background results land before it checks rows, dialogs, toasts,
 * AppPreferences or Db. Several tests assert that a list keeps its old rows until idle runs, so
 * the order of action, assertion and idle in them matters.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;

import org.junit.Test;

import backend.Db;

/** Jobs 22-26 and 28: the business finds, filters, reads, shares and discards work. */
public class BusinessWorkTest extends BusinessTestBase {

	/**
	 * Walks every row of Db.discards and matches this test's business in column 1 and the job in
	 * column 2; column 0 is never compared. This lets a test confirm that a discard or resume
	 * reached the backend, not only the shown list.
	 */
	private boolean discarded(String job) {
		for (String[] d : Db.discards)
			if (d[1].equals(business) && d[2].equals(job))
				return true;
		return false;
	}

	/**
	 * Reads the list from a static field of the dashboard class rather than looking it up through
	 * an activity, so callers need no screen reference.
	 */
	private static ListView dashboardList() {
		return Business_DashboardActivity.listview;
	}

	@Test
	public void suggestedWorkWithinTheChosenRadius() throws Exception {
		// Of the two seeded works only the first is listed at first, while a 600 km radius lists
		// both, so the assertions depend on the two works lying at different distances.
		customerWithWorks("Leaking kitchen tap", "Bathroom pipe burst");
		logInBusiness();
		Business_DashboardActivity screen = open(Business_DashboardActivity.class);
		assertEquals(1, rows(dashboardList()).getCount());
		assertEquals("Leaking kitchen tap", text(dashboardList(), 0, R.id.tvTitle));

		type(screen, R.id.edt_b_signup_work_km, "600");
		click(screen, R.id.btnSearch);
		assertEquals(2, rows(dashboardList()).getCount());
		// Searching is expected to leave the free-bid count kept in AppPreferences at 5.
		assertEquals("5", new AppPreferences(app()).getRemainingFreeBids());
	}

	@Test
	public void workKilometresAreChecked() throws Exception {
		logInBusiness();
		Business_DashboardActivity screen = open(Business_DashboardActivity.class);
		EditText km = (EditText) screen.findViewById(R.id.edt_b_signup_work_km);
		type(screen, R.id.edt_b_signup_work_km, "");
		click(screen, R.id.btnSearch);
		// An empty radius puts an error on the field itself instead of running a search.
		assertEquals("Set/Enter Work Kilometers", String.valueOf(km.getError()));
		// The field keeps only 600 of the typed 6000, so the limit is applied while typing, before
		// any search.
		type(screen, R.id.edt_b_signup_work_km, "6000");
		assertEquals("600", km.getText().toString());
	}

	@Test
	public void guestBrowsesAllWorkAndIsSentToSignInToApply() throws Exception {
		customerWithWorks("Leaking kitchen tap", "Bathroom pipe burst");
		Business_AllWorkActivity screen = open(Business_AllWorkActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listViewTasks);
		assertEquals(2, rows(list).getCount());
		// A guest gets neither the search button nor the per-row discard control.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnSearch).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.layoutDiscard).getVisibility());

		call("service_posted_task_add", "user_id", customer, "job_title", "Garden tap drips", "job_desc", "Outdoor tap drips all day long.",
				"category_id", "7", "areaid", "3", "is_mobile", "1");
		// The reload started from position 0 replaces the rows only after idle, and the newest
		// work then comes first.
		list.getAdapter().getView(0, null, list).performClick(); // the pull-to-refresh header
		idle();
		assertEquals(3, rows(list).getCount());
		assertEquals("Garden tap drips", text(list, 0, R.id.tvTitle));

		// Applying as a guest starts the sign-in screen instead of sending a quote.
		clickIn(row(list, 0), R.id.btnApply);
		assertEquals(SignInSignupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void businessBrowsesAllWorkOfEveryDistance() throws Exception {
		customerWithWorks("Leaking kitchen tap", "Bathroom pipe burst");
		logInBusiness();
		Business_AllWorkActivity screen = open(Business_AllWorkActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listViewTasks);
		// Logged in as a business, the same screen lists every work and also exposes search and
		// discard.
		assertEquals(2, rows(list).getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSearch).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layoutDiscard).getVisibility());
	}

	@Test
	public void advancedSearchFiltersAllWorkAndResetShowsAllAgain() throws Exception {
		customerWithWorks("Leaking kitchen tap", "Bathroom tap broken", "Bathroom pipe burst");
		logInBusiness();
		Business_AllWorkActivity allWork = open(Business_AllWorkActivity.class);
		ListView list = (ListView) allWork.findViewById(R.id.listViewTasks);
		assertEquals(3, rows(list).getCount());

		// Search starts the advanced search as a separate activity, and the industry row starts
		// another picker activity on top of it.
		click(allWork, R.id.btnSearch);
		Activity search = next(allWork);
		type(search, R.id.edtWorkName, "tap");
		click(search, R.id.layoutIndustry);
		PostWork_WithoutLogin_Step1 industry = (PostWork_WithoutLogin_Step1) next(search);
		ListView categories = (ListView) industry.findViewById(R.id.listView);
		// Clicking row 6 of the picker sets the industry label on the search screen, as the next
		// assertion shows.
		categories.performItemClick(null, 6, 0); // Plumbing
		assertEquals("Plumbing", ((TextView) search.findViewById(R.id.tvIndustry)).getText().toString());
		// Country suggestions arrive only after idle, and the item listener is then invoked
		// directly on position 0 to pick the first suggestion.
		type(search, R.id.edtSearchArea, "Ind");
		idle();
		AutoCompleteTextView country = (AutoCompleteTextView) search.findViewById(R.id.edtSearchArea);
		country.getOnItemClickListener().onItemClick(null, country, 0, 0);
		type(search, R.id.edt_b_signup_work_km, "50");
		// Valid input makes apply finish the search screen.
		click(search, R.id.btnApply);
		assertTrue(search.isFinishing());

		// The filter travels through AppPreferences: the picked country and industry are stored as
		// ids, with industry stored as 7.
		AppPreferences prefs = new AppPreferences(app());
		assertEquals("2", prefs.getSearchFilter_CountryId());
		assertEquals("7", prefs.getSearchFilter_CategoryId());
		// Robolectric does not hand the result back by itself, so the search screen's result code
		// is passed to allWork by hand; the list reloads with the stored filter after idle.
		shadowOf(allWork).receiveResult(new Intent(allWork, Business_AdvanceSearchAllWorkActivity.class), shadowOf(search).getResultCode(), null);
		idle();
		// Only one of the two titles containing "tap" survives the combined filter, and the reset
		// link becomes visible.
		assertEquals(1, rows(list).getCount());
		assertEquals("Leaking kitchen tap", text(list, 0, R.id.tvTitle));
		assertEquals(View.VISIBLE, allWork.findViewById(R.id.tvResetFilter).getVisibility());

		// Reset brings back all three rows without waiting for idle and clears the stored work
		// name.
		click(allWork, R.id.tvResetFilter);
		assertEquals(3, rows(list).getCount());
		assertEquals("", prefs.getSearchFilter_WorkName());
	}

	@Test
	public void advancedSearchRejectsKilometresOutOfRange() throws Exception {
		logInBusiness();
		Business_AdvanceSearchAllWorkActivity search = open(Business_AdvanceSearchAllWorkActivity.class);
		type(search, R.id.edt_b_signup_work_km, "-5");
		click(search, R.id.btnApply);
		// A value of -5 is refused with the range message, and the screen stays open so the value
		// can be corrected.
		assertEquals("Limit is upto 5000", String.valueOf(((EditText) search.findViewById(R.id.edt_b_signup_work_km)).getError()));
		assertTrue(!search.isFinishing());
	}

	/**
	 * Opens the dashboard, taps the detail button of its first row and returns the screen that tap
	 * starts; it needs the dashboard to show at least one row.
	 */
	private Activity detailFromDashboard() {
		Business_DashboardActivity dashboard = open(Business_DashboardActivity.class);
		clickIn(row(dashboardList(), 0), R.id.btnJobDetail);
		return next(dashboard);
	}

	@Test
	public void workDetailShowsTheWorkAndDownloadsItsAttachment() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		// The attachment name on the job and the bytes stored under user_<customer>/ in Db.files
		// must agree for the download to succeed; the next test leaves the bytes out.
		Db.job(jobs[0]).attachment = "plan.pdf";
		Db.files.put("user_" + customer + "/plan.pdf", "%PDF-1.4 plan".getBytes());
		logInBusiness();
		Activity detail = detailFromDashboard();
		assertEquals("Leaking kitchen tap", ((TextView) detail.findViewById(R.id.tvTaskTitle)).getText().toString());
		assertEquals("( Plumbing )", ((TextView) detail.findViewById(R.id.tvCategoryName)).getText().toString());
		assertEquals("( Leak Repair )", ((TextView) detail.findViewById(R.id.tvSubCategoryName)).getText().toString());
		// The address is shown as Restricted when a business views the work.
		assertEquals("Restricted", ((TextView) detail.findViewById(R.id.tvAddress)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutAttachment).getVisibility());

		// The dialog's first line holds the saved path after a fixed prefix, and reading that file
		// back shows the bytes were written to disk.
		click(detail, R.id.layoutAttachment);
		assertTrue(dialogText().startsWith("File is downloaded on : "));
		String path = dialogText().split("\n")[0].substring("File is downloaded on : ".length());
		assertEquals("%PDF-1.4 plan", new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())));
		// OK starts a chooser that wraps an ACTION_VIEW intent of type application/pdf.
		clickInDialog(R.id.btn_popup_ok);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void attachmentMissingOnTheServerGivesItsMessage() throws Exception {
		// This uses the same setup as the previous test but with no bytes in Db.files, so the
		// download fails and only a toast is shown.
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		Db.job(jobs[0]).attachment = "plan.pdf";
		logInBusiness();
		Activity detail = detailFromDashboard();
		click(detail, R.id.layoutAttachment);
		assertEquals("Problem in downloading attachment", toast());
	}

	@Test
	public void shareWorkOnWhatsApp() throws Exception {
		customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		Activity detail = detailFromDashboard();
		click(detail, R.id.btnShare);
		Activity share = next(detail);
		click(share, R.id.btnWhatsapp);
		// The share intent targets the WhatsApp package, and its text names the work and its
		// category.
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals("com.whatsapp", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi Friends, Apply for new Work \"Leaking kitchen tap\" available in \"Plumbing\""));
	}

	@Test
	public void shareWithoutWhatsAppAsksToInstallIt() throws Exception {
		customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		Activity detail = detailFromDashboard();
		click(detail, R.id.btnShare);
		Activity share = next(detail);
		// checkActivities(true) makes Robolectric reject intents that no installed activity
		// handles, so the WhatsApp intent fails and the app shows its install toast.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		click(share, R.id.btnWhatsapp);
		assertEquals("Please Install WhatsApp", toast());
	}

	@Test
	public void discardWorkThenResumeItFromTheDiscardedList() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		Business_DashboardActivity dashboard = open(Business_DashboardActivity.class);
		// Discard asks for confirmation, then removes the row from the dashboard at once and
		// records the discard in Db.
		clickIn(row(dashboardList(), 0), R.id.layoutDiscard);
		assertTrue(dialogText().contains("Are you sure you want to Discard this Work?"));
		clickInDialog(R.id.btn_popup_ok);
		assertEquals("Work discarded", toast());
		assertEquals(0, rows(dashboardList()).getCount());
		assertTrue(discarded(jobs[0]));

		// The discarded list offers resume through the row's apply button, and confirming removes
		// the Db record and finishes the list screen.
		Business_DiscardedWorkListActivity discarded = open(Business_DiscardedWorkListActivity.class);
		ListView list = (ListView) discarded.findViewById(R.id.listViewTasks);
		assertEquals("Leaking kitchen tap", text(list, 0, R.id.tvTitle));
		clickIn(row(list, 0), R.id.btnApply);
		assertTrue(dialogText().contains("Are you sure you want to Resume this Work?"));
		clickInDialog(R.id.btn_popup_ok);
		assertEquals("Work resumed", toast());
		assertTrue(!discarded(jobs[0]));
		assertTrue(discarded.isFinishing());
	}

	@Test
	public void answeringNoKeepsTheWork() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		open(Business_DashboardActivity.class);
		clickIn(row(dashboardList(), 0), R.id.layoutDiscard);
		// Cancel in the confirmation leaves both the row and Db untouched.
		clickInDialog(R.id.btn_popup_cancel);
		assertEquals(1, rows(dashboardList()).getCount());
		assertTrue(!discarded(jobs[0]));
	}

	/**
	 * Builds n distinct titles, Tap job 1 through Tap job n; with n = 12 the lists below fill a
	 * first page of 10 and a second page of 2.
	 */
	private static String[] titles(int n) {
		String[] titles = new String[n];
		for (int i = 0; i < n; i++)
			titles[i] = "Tap job " + (i + 1);
		return titles;
	}

	@Test
	public void listsChangeOnlyWhenTheNewPageIsShown() throws Exception {
		customerWithWorks(titles(12));
		logInBusiness();
		Business_DashboardActivity dashboard = open(Business_DashboardActivity.class);
		// shown holds the adapter from before the search, and the click alone leaves its single
		// row in place, so the new page is swapped in only during idle.
		ListAdapter shown = rows(dashboardList());
		assertEquals(1, shown.getCount());
		type(dashboard, R.id.edt_b_signup_work_km, "600");
		dashboard.findViewById(R.id.btnSearch).performClick();
		assertEquals(1, shown.getCount());
		idle();
		// The first page holds 10 of the 12 works, and loadMore keeps those 10 until idle appends
		// the last 2.
		assertEquals(10, rows(dashboardList()).getCount());
		loadMore(dashboardList());
		assertEquals(10, rows(dashboardList()).getCount());
		idle();
		assertEquals(12, rows(dashboardList()).getCount());
		dashboard.finish();

		Business_AllWorkActivity allWork = open(Business_AllWorkActivity.class);
		ListView list = (ListView) allWork.findViewById(R.id.listViewTasks);
		loadMore(list);
		assertEquals(10, rows(list).getCount());
		idle();
		assertEquals(12, rows(list).getCount());
		// After a new work is posted, refresh keeps the 12 rows until idle, then replaces them
		// with a fresh first page of 10 led by the new work.
		call("service_posted_task_add", "user_id", customer, "job_title", "Garden tap drips", "job_desc", "Outdoor tap drips all day long.",
				"category_id", "7", "areaid", "3", "is_mobile", "1");
		refresh(list);
		assertEquals(12, rows(list).getCount());
		idle();
		assertEquals(10, rows(list).getCount());
		assertEquals("Garden tap drips", text(list, 0, R.id.tvTitle));
	}

	@Test
	public void discardedListGrowsOnlyWhenTheNextPageIsShown() throws Exception {
		String[] jobs = customerWithWorks(titles(12));
		logInBusiness();
		// Each of the 12 works is discarded straight through the service with type 0, which gives
		// the discarded list two pages.
		for (String job : jobs)
			call("service_browse_work_suggestions_alltask_discard_resume", "user_id", business, "job_id", job, "type", "0");
		Business_DiscardedWorkListActivity discarded = open(Business_DiscardedWorkListActivity.class);
		ListView list = (ListView) discarded.findViewById(R.id.listViewTasks);
		// The first page shows 10 rows, and the next page is added only once idle runs.
		assertEquals(10, rows(list).getCount());
		loadMore(list);
		assertEquals(10, rows(list).getCount());
		idle();
		assertEquals(12, rows(list).getCount());
	}

	@Test
	public void countrySuggestionsShowOnArrivalAndOtherTextDropsThePickedCountry() throws Exception {
		logInBusiness();
		Business_AdvanceSearchAllWorkActivity search = open(Business_AdvanceSearchAllWorkActivity.class);
		AutoCompleteTextView country = (AutoCompleteTextView) search.findViewById(R.id.edtSearchArea);
		// Suggestions are fetched in the background, so the adapter is empty right after typing
		// and holds one entry after idle.
		type(search, R.id.edtSearchArea, "Ind");
		assertEquals(0, country.getAdapter().getCount());
		idle();
		assertEquals(1, country.getAdapter().getCount());
		country.getOnItemClickListener().onItemClick(null, country, 0, 0);
		AppPreferences prefs = new AppPreferences(app());
		assertEquals("2", prefs.getSearchFilter_CountryId());

		// Typing text other than the picked country clears both the stored country id and name, so
		// no stale country reaches the filter.
		type(search, R.id.edtSearchArea, "Australia");
		idle();
		assertEquals("", prefs.getSearchFilter_CountryId());
		assertEquals("", prefs.getSearchFilter_CountryName());
		// With no country picked, apply still finishes with RESULT_OK.
		click(search, R.id.btnApply);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
	}
}
