/*
 * Pins down behaviour several screens share, under Robolectric against the in-process backend. Two
 * answer helpers replace the backend's reply for one service path with a custom handler on its
 * HttpServer and record the path in answered, so it can be removed before it is added again and
 * after the test. The first two tests use them to feed failed and contest replies. The last test
 * drives the customer's work list with made-up touch events through touch and swipe, then reads
 * each work's status from the backend's job list.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.Constant_Strings;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Db;
import backend.Db.Job;

/**
 * Rules the jobs rest on: JSONParser's null on a failed call and its contest code "10" (the caller
 * skips that one result), and ListViewSwipeGesture's taps and swipes on the customer's work list.
 */
public class RulesTest extends MenuTestBase {
	/**
	 * Paths this test has overridden; HttpServer.createContext refuses a path that already has a
	 * context, so each one is removed before it is created again, and all are removed after the
	 * test.
	 */
	private final List<String> answered = new ArrayList<String>();

	/** Makes the running backend answer the given path with the handler, until the test ends. */
	private void answer(String service, HttpHandler handler) {
		// The backend's HttpServer is kept in the system properties under this key.
		HttpServer server = (HttpServer) System.getProperties().get("taskkers.backend.server");
		if (answered.remove(service))
			server.removeContext("/" + service);
		server.createContext("/" + service, handler);
		answered.add(service);
	}

	private void answer(String service, int status, String body) {
		answer(service, ex -> {
			byte[] data = body.getBytes("UTF-8");
			// The content length is the byte count of the UTF-8 body, not its character count, so
			// bodies with non-ASCII text are sent whole.
			ex.sendResponseHeaders(status, data.length);
			ex.getResponseBody().write(data);
			ex.close();
		});
	}

	@After
	public void normalAnswers() {
		// Removing the path contexts returns the services to the backend's normal replies, which
		// the contest test relies on midway.
		HttpServer server = (HttpServer) System.getProperties().get("taskkers.backend.server");
		for (String service : answered)
			server.removeContext("/" + service);
	}

	private Activity suggestions() throws Exception {
		customer();
		Activity suggestions = menu(open(Customer_DashboardActivity.class), "Issue / Suggestion");
		type(suggestions, R.id.edtDescription, "Add Hindi language");
		return suggestions;
	}

	private static int contestDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			n += d.findViewById(R.id.btnViewMore) != null ? 1 : 0;
		return n;
	}

	@Test
	public void failedCallIsReportedAsAConnectionProblem() throws Exception {
		Activity suggestions = suggestions();
		// A 500 status with a valid success body, an HTML page with status 200, and an exchange
		// closed with no reply must each give the same toast and store no message.
		answer("service_user_message", 500, "{\"response_code\":\"1\",\"message\":\"Saved\"}");
		click(suggestions, R.id.btnSend);
		assertEquals("Problem in connecting to Internet. Please Try Again Later...", toast());

		// Clearing the toasts makes the next check see only this attempt's toast.
		ShadowToast.reset();
		answer("service_user_message", 200, "<html>Service down for maintenance</html>");
		click(suggestions, R.id.btnSend);
		assertEquals("Problem in connecting to Internet. Please Try Again Later...", toast());

		ShadowToast.reset();
		// Closing without sending headers ends the exchange with no response at all.
		answer("service_user_message", ex -> ex.close());
		click(suggestions, R.id.btnSend);
		assertEquals("Problem in connecting to Internet. Please Try Again Later...", toast());
		assertTrue(Db.messages.isEmpty());
	}

	@Test
	public void contestCodeShowsTheContestDialogOnceAndTheCallerSkipsThatResult() throws Exception {
		customer();
		new AppPreferences(app()).setContestReward("$500");
		Activity dashboard = open(Customer_DashboardActivity.class);
		answer("service_contest_info_get", 200, "{\"response_code\":\"10\",\"message\":\"A contest is running\"}");
		menu(dashboard, "Share & Earn");
		// Code "10" shows the contest dialog with the reward kept in preferences, shows no toast
		// and sets HANDLE_ONPOST.
		assertEquals(1, contestDialogs());
		assertEquals("$500", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblReward)).getText().toString());
		assertNull(toast());
		assertTrue(Constant_Strings.HANDLE_ONPOST);

		// A second tap must not show the dialog again: the count of contest dialogs stays at one.
		menu(dashboard, "Share & Earn");
		assertEquals(1, contestDialogs());
		assertNull(toast());

		// answered is cleared after restoring, so the @After method does not remove the same
		// contexts twice, which HttpServer refuses for a path with no context.
		normalAnswers();
		answered.clear();
		Activity shareEarn = menu(dashboard, "Share & Earn");
		assertEquals("$500", ((TextView) shareEarn.findViewById(R.id.txtReward)).getText().toString());
	}

	// ListViewSwipeGesture on the customer's work list: row 0 is the pull-to-refresh header.

	private static void touch(ListView list, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same moment and no meta keys are set; the event is
		// recycled once dispatched, and idle lets posted work run.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** Swipes the row at the given list position sideways by the given share of its width. */
	private static String swipe(ListView list, int position, float share) {
		// The child index is the list position minus the first visible one, so positions count the
		// header too.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// It starts at the row's vertical centre, a tenth of its width in, and moves in four equal
		// steps, so share 0.6 on a 1000 px row goes 100, 250, 400, 550, 700 and lifts at 700.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() / 10f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++)
			touch(list, MotionEvent.ACTION_MOVE, x + row.getWidth() * share * i / 4, y);
		touch(list, MotionEvent.ACTION_UP, x + row.getWidth() * share, y);
		return ((TextView) row.findViewById(R.id.taskTitle)).getText().toString();
	}

	private static String status(String title) {
		for (Job j : Db.jobs)
			if (j.title.equals(title))
				return j.status;
		return null;
	}

	@Test
	public void rowsAreTappedAndSwipedAtTheirOwnPositions() throws Exception {
		String cora = customer();
		for (String title : new String[] { "Paint the fence", "Fix the tap", "Mow the lawn" })
			call("service_posted_task_add", "user_id", cora, "job_title", title, "job_desc", "Details on the phone, please call.", "category_id", "7",
					"subcategory_id", "13", "areaid", "1", "address", "12 Park Lane", "is_mobile", "0");
		Activity dashboard = open(Customer_DashboardActivity.class);
		ListView list = (ListView) dashboard.findViewById(R.id.listViewTasks);
		// One header sits at position 0, so the works start at position 1.
		assertEquals(1, list.getHeaderViewsCount());

		list.performItemClick(list.getChildAt(2), 2, 2);
		Activity quotes = next(dashboard);
		assertEquals("Fix the tap", quotes.getIntent().getStringExtra("JobTitle"));

		int shown = ShadowDialog.getShownDialogs().size();
		// A swipe of a fifth of the row opens no dialog, while 0.6 asks to stop quoting.
		assertEquals("Fix the tap", swipe(list, 2, 0.2f));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals("Fix the tap", swipe(list, 2, 0.6f));
		assertTrue(dialogText().contains("Are you sure you want to Stop Quoting for this Work?"));
		clickInDialog(R.id.btn_popup_ok);
		// Only the swiped work is stopped; the other two stay open.
		assertEquals("stopped open open", status("Fix the tap") + " " + status("Paint the fence") + " " + status("Mow the lawn"));

		// On the discarded tab the stopped work is the first row after the header, and the same
		// swipe asks to start quoting again.
		click(dashboard, R.id.layoutDiscardedJob);
		assertEquals("Fix the tap", swipe(list, 1, 0.6f));
		assertTrue(dialogText().contains("Are you sure you want to Start Quoting for this Work?"));
		clickInDialog(R.id.btn_popup_ok);
		assertEquals("open", status("Fix the tap"));
	}
}
