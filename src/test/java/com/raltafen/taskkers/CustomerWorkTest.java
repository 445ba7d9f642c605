/*
 * Tests the customer-side screens: the home screen and its exit prompt, switching between customer
 * and business panels, and the work list. The work list has open, closed and discarded tabs with
 * paging and refresh, and rows can be swiped to stop or restart quoting. Works are created through
 * postWork and other backend calls. The screens are then driven with touch events or direct scroll
 * callbacks and checked against row texts, the three tab counts and the job status in Db. After
 * each panel switch the user type in AppPreferences is checked, 1 for customer and 0 for business.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.raltafen.taskkers.util.AppPreferences;

import org.junit.Test;

import backend.Db;

/**
 * Jobs 12, 13, 15 and 16: the customer's home and panels, the work list (tabs, counts, pull-to-refresh and
 * load-more of the list widgets), stopping and restarting quoting.
 */
public class CustomerWorkTest extends CustomerTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the open, closed and discarded counts with spaces, so "12 1 1" means 12 open, 1 closed
	 * and 1 discarded.
	 */
	private static String counts(Activity dashboard) {
		return text(dashboard, R.id.tvOpenCount) + " " + text(dashboard, R.id.tvClosedCount) + " " + text(dashboard, R.id.tvDiscardedJobCount);
	}

	private static ListView works(Activity dashboard) {
		return (ListView) dashboard.findViewById(R.id.listViewTasks);
	}

	/**
	 * Reads the status straight from Db, so swipe actions are checked against the backend and not
	 * only the list.
	 */
	private static String status(String job) {
		return Db.job(job).status;
	}

	@Test
	public void job12_homeOpensTheCustomerPanelAndBackAsksToExit() throws Exception {
		logInCustomer();
		Activity home = open(DashboardAfterLoginActivity.class);
		// Post Job finishes home, opens the customer dashboard and sets user type 1.
		click(home, R.id.layoutPostJob);
		assertTrue(home.isFinishing());
		assertEquals(Customer_DashboardActivity.class, next(home).getClass());
		assertEquals("1", new AppPreferences(app()).getUserType());

		home = open(DashboardAfterLoginActivity.class);
		// Back is sent through onKeyDown, the exit dialog appears after idle, and cancelling keeps
		// home alive.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(dialogText().contains("Exit Taskkers?"));
		clickInDialog(R.id.btn_popup_cancel);
		assertFalse(home.isFinishing());
	}

	@Test
	public void job12_13_incompleteBusinessProfileIsAskedForFromHomeAndMenu() throws Exception {
		logInCustomer();
		Activity home = open(DashboardAfterLoginActivity.class);
		// Cora has no business profile, so Apply Work asks for one and OK opens the business
		// profile screen.
		click(home, R.id.layoutApplyWork);
		assertTrue(dialogText().contains("It seems you haven't setup your business profile yet. Please provide business information"));
		clickInDialog(R.id.btn_popup_ok);
		assertEquals(UserProfileBusinessActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		Activity dashboard = open(Customer_DashboardActivity.class);
		tapMenu(dashboard, "Switch to Business Panel");
		assertTrue(dialogText().contains("It seems you haven't setup your business profile yet."));
		clickInDialog(R.id.btn_popup_ok);
		assertEquals(UserProfileBusinessActivity.class, next(dashboard).getClass());
		// When the switch comes from the menu, the dashboard stays open beneath the profile
		// screen.
		assertFalse(dashboard.isFinishing());
	}

	@Test
	public void job13_switchesPanelsFromTheLeftMenu() throws Exception {
		String raj = business("raj@example.com", "Raj Plumbers", "");
		call("service_timezone_update", "user_id", raj, "country_id", "2", "timezone", "Asia/Kolkata");
		logIn("raj@example.com", "secret2");
		Activity customerPanel = open(Customer_DashboardActivity.class);
		tapMenu(customerPanel, "Switch to Business Panel");
		assertTrue(customerPanel.isFinishing());
		Activity businessPanel = next(customerPanel);
		assertEquals(Business_DashboardActivity.class, businessPanel.getClass());
		assertEquals("0", new AppPreferences(app()).getUserType());

		tapMenu(businessPanel, "Switch to Customer Panel");
		assertTrue(businessPanel.isFinishing());
		assertEquals(Customer_DashboardActivity.class, next(businessPanel).getClass());
		assertEquals("1", new AppPreferences(app()).getUserType());
	}

	@Test
	public void job15_issue6_reviewsWorksByTabWithLoadMoreAndPullToRefresh() throws Exception {
		logInCustomer();
		// Seeds one closed work, one work removed with type 1 so it counts as discarded, and 12
		// open works.
		String closed = postWork("Clean the water tank");
		closeWork(closed, business("raj@example.com", "Raj Plumbers", ""));
		call("service_delete_resume_task", "user_id", customer, "job_id", postWork("Paint the fence"), "type", "1");
		for (int i = 1; i <= 12; i++)
			postWork("Fix leaking tap no " + i);

		Activity dashboard = open(Customer_DashboardActivity.class);
		ListView list = works(dashboard);
		// getCount includes the pull header and the load-more footer, so 12 means a first page of
		// 10; the trailing newline keeps "no 2" from matching "no 12".
		assertEquals("12 1 1", counts(dashboard));
		assertEquals(12, list.getCount());
		assertTrue(rows(list).contains("Fix leaking tap no 12"));
		assertFalse(rows(list).contains("Fix leaking tap no 2\n"));

		// Drags upward at most ten times until the footer loads the next page, which gives 12
		// works plus header and footer.
		for (int i = 0; i < 10 && list.getCount() < 14; i++)
			drag(list, list.getWidth() / 2f, list.getHeight() - 10, list.getWidth() / 2f, 10);
		assertEquals(14, list.getCount());
		assertTrue(rows(list).contains("Fix leaking tap no 1\n"));

		postWork("Fix the door bell");
		// Drags down from the top to pull to refresh until the new work shows; the refresh shrinks
		// the list back to one page.
		for (int i = 0; i < 10 && !rows(list).contains("Fix the door bell"); i++)
			drag(list, list.getWidth() / 2f, 10, list.getWidth() / 2f, list.getHeight() - 10);
		assertEquals("13 1 1", counts(dashboard));
		assertEquals(12, list.getCount());
		assertTrue(rows(list).contains("Fix the door bell"));

		click(dashboard, R.id.layoutClosedJob);
		assertTrue(rows(list).contains("Clean the water tank"));
		click(dashboard, R.id.layoutDiscardedJob);
		assertTrue(rows(list).contains("Paint the fence"));

		click(dashboard, R.id.layoutOpenJob);
		// Offline, switching to the discarded tab only toasts, and the list is not emptied.
		offline();
		click(dashboard, R.id.layoutDiscardedJob);
		assertEquals("No Internet Connection", toast());
		assertTrue(rows(list).contains("Paint the fence"));
	}

	@Test
	public void job15_loadMoreAndRefreshChangeTheShownRowsOnlyWhenTheyAreShown() throws Exception {
		logInCustomer();
		for (int i = 1; i <= 12; i++)
			postWork("Fix leaking tap no " + i);
		Activity dashboard = open(Customer_DashboardActivity.class);
		PullAndLoadListView list = (PullAndLoadListView) works(dashboard);
		// Drives the list's scroll callbacks directly instead of dragging: a touch scroll starts,
		// the footer comes into sight, and the scroll goes idle.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 6, 6, 12); // the footer in sight: the next page is asked for
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// listOpenTask stays at 10 until idle runs the fetch; then 12 works plus header and footer
		// give 14.
		assertEquals(10, Customer_DashboardActivity.listOpenTask.size());
		idle();
		assertEquals(12, Customer_DashboardActivity.listOpenTask.size());
		assertEquals(14, list.getCount());

		postWork("Fix the door bell");
		// The refresh keeps the old rows until idle, then the door bell work leads a single page
		// of 10, or 12 with header and footer.
		list.getAdapter().getView(0, null, list).performClick(); // taps the refresh header
		assertEquals("Fix leaking tap no 12", Customer_DashboardActivity.listOpenTask.get(0).getJobTitle());
		assertEquals(12, Customer_DashboardActivity.listOpenTask.size());
		idle();
		assertEquals("Fix the door bell", Customer_DashboardActivity.listOpenTask.get(0).getJobTitle());
		assertEquals(12, list.getCount());
	}

	@Test
	public void job16_stopsAndRestartsQuotingBySwipingARow() throws Exception {
		logInCustomer();
		String tap = postWork("Fix leaking kitchen tap");
		postWork("Paint the fence");
		Activity dashboard = open(Customer_DashboardActivity.class);
		ListView list = works(dashboard);

		// Swiping a row prompts for confirmation, and cancelling keeps the work open and listed.
		swipe(list, "Fix leaking kitchen tap");
		assertTrue(dialogText().contains("Are you sure you want to Stop Quoting for this Work?"));
		clickInDialog(R.id.btn_popup_cancel);
		assertEquals("open", status(tap));
		assertTrue(rows(list).contains("Fix leaking kitchen tap"));

		// Confirming stops quoting: the status becomes stopped, the row disappears, and one count
		// moves from open to discarded.
		swipe(list, "Fix leaking kitchen tap");
		clickInDialog(R.id.btn_popup_ok);
		assertEquals("Quoting stopped for this work", toast());
		assertEquals("stopped", status(tap));
		assertFalse(rows(list).contains("Fix leaking kitchen tap"));
		assertEquals("1 0 1", counts(dashboard));

		// The stopped work appears in the discarded tab, where swiping offers to start quoting
		// instead; confirming reopens it and both works count as open again.
		click(dashboard, R.id.layoutDiscardedJob);
		swipe(list, "Fix leaking kitchen tap");
		assertTrue(dialogText().contains("Are you sure you want to Start Quoting for this Work?"));
		clickInDialog(R.id.btn_popup_ok);
		assertEquals("Quoting started again for this work", toast());
		assertEquals("open", status(tap));
		assertEquals("2 0 0", counts(dashboard));
	}
}
