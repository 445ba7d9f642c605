/*
 * Exercises a customer's quote list for a posted work and the screens reached from it, under
 * Robolectric against the in-process backend. Most tests start from workWithTwoQuotes, which logs
 * the customer in, posts one work and has two businesses quote on it; the quotes screen is then
 * reached by picking that work's row on the dashboard. Checks read both the views and the
 * backend's records in Db, whose quotes and comments are changed directly where a test needs an
 * odd value such as an empty time. Customer_QuotesSuggestionsActivity.listBids is a static list
 * the quotes screen fills, and some tests read or reuse it after the screen has loaded.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltafen.taskkers.adapter.Customer_BidsListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Db;

/** Jobs 18 to 21: a work's quotes and suggestions, hiring, the closed work, a business's portfolio, the comments. */
public class QuotesTest extends CustomerTestBase {
	/**
	 * Ids of the posted work and of the two quoting businesses; workWithTwoQuotes sets them and
	 * the tests pass them to backend calls and Db lookups.
	 */
	private String job, raj, sam;

	/**
	 * Casts the view to TextView, so it throws for an id that is missing or is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Cora's work with quotes from Raj (who gives his number) and Sam (who does not). */
	private void workWithTwoQuotes() throws Exception {
		logInCustomer();
		job = postWork("Fix leaking kitchen tap");
		raj = business("raj@example.com", "Raj Plumbers", "9876500001");
		// The second business gets an empty contact number, which is how the tests check that its
		// contact button starts no call.
		sam = business("sam@example.com", "Sam Pipes", "");
		quote(raj, job, "500");
		quote(sam, job, "450");
	}

	private static Activity openRow(Activity dashboard, String title) {
		pick((AdapterView<?>) dashboard.findViewById(R.id.listViewTasks), title);
		// Returns whatever activity the row's click started, as next reports it.
		return next(dashboard);
	}

	private static int reviews(View feedbacks) {
		// Counts the "Review no " markers in all text under the view: split gives one more piece
		// than there are markers, so "Review no 1\nReview no 2\n" splits into three pieces and
		// yields 2.
		return texts(feedbacks).split("Review no ").length - 1;
	}

	private static ListView bids(Activity quotes) {
		return (ListView) quotes.findViewById(R.id.listViewBids);
	}

	@Test
	public void job18_comparesQuotesCallsAndHiresThenTheWorkMovesToClosed() throws Exception {
		workWithTwoQuotes();
		business("tom@example.com", "Tom Taps", "");
		// A controller is used so the dashboard can be paused and resumed at the end to make it
		// reload.
		ActivityController<Customer_DashboardActivity> controller = Robolectric.buildActivity(Customer_DashboardActivity.class).setup();
		idle();
		Activity dashboard = controller.get();
		Activity quotes = openRow(dashboard, "Fix leaking kitchen tap");
		assertEquals("Fix leaking kitchen tap", text(quotes, R.id.txtHeader));
		assertEquals("2", text(quotes, R.id.tvQuotesCount));
		String rows = rows(bids(quotes));
		assertTrue(rows, rows.contains("Raj Plumbers") && rows.contains("500") && rows.contains("Sam Pipes") && rows.contains("450"));
		// A business that has not quoted does not appear among the quotes.
		assertFalse(rows.contains("Tom Taps"));

		clickIn(row(bids(quotes), "Sam Pipes"), R.id.layoutContact);
		// Contact on the business with no number starts nothing, while the other starts a call to
		// its number.
		assertNull(shadowOf(quotes).getNextStartedActivity());
		clickIn(row(bids(quotes), "Raj Plumbers"), R.id.layoutContact);
		Intent call = shadowOf(quotes).getNextStartedActivity();
		// Action and data are compared as one string, so a failure shows both.
		assertEquals(Intent.ACTION_CALL + " tel:9876500001", call.getAction() + " " + call.getData());

		clickIn(row(bids(quotes), "Sam Pipes"), R.id.btnHire);
		assertTrue(dialogText().contains("Your request has been sent to Sam Pipes."));
		clickInDialog(R.id.btn_popup_ok);
		// Hiring sets the work's hired field on the backend straight away; the row then waits for
		// the business and offers Unhire.
		assertEquals(sam, Db.job(job).hired);
		String sams = texts(row(bids(quotes), "Sam Pipes"));
		assertTrue(sams, sams.contains("Waiting for Business to Accept request") && sams.contains("Unhire"));

		// Switching to suggestions lists the business with no quote; switching back restores the
		// quotes for the hire taps below.
		click(quotes, R.id.layoutSuggestions);
		assertTrue(rows(bids(quotes)).contains("Tom Taps"));
		click(quotes, R.id.layoutQuotes);

		// The hired business confirms the job on the backend, which closes the work; a hire tap
		// after that gets a closed notice and, once dismissed, finishes the quotes screen.
		call("service_browse_work_confirms_job", "user_id", sam, "job_id", job);
		clickIn(row(bids(quotes), "Sam Pipes"), R.id.btnHire);
		assertTrue(dialogText().contains("This work is already closed"));
		clickInDialog(R.id.btn_popup_ok);
		assertTrue(quotes.isFinishing());

		// Pausing and resuming reloads the dashboard, which then lists the work only under the
		// closed tab and counts no open works.
		controller.pause().resume();
		idle();
		assertFalse(rows((AdapterView<?>) dashboard.findViewById(R.id.listViewTasks)).contains("Fix leaking kitchen tap"));
		click(dashboard, R.id.layoutClosedJob);
		assertTrue(rows((AdapterView<?>) dashboard.findViewById(R.id.listViewTasks)).contains("Fix leaking kitchen tap"));
		assertEquals("0", text(dashboard, R.id.tvOpenCount));
	}

	@Test
	public void job18_onlyOneBusinessIsPendingAndUnhireWithdrawsIt() throws Exception {
		workWithTwoQuotes();
		Activity quotes = openRow(open(Customer_DashboardActivity.class), "Fix leaking kitchen tap");
		clickIn(row(bids(quotes), "Raj Plumbers"), R.id.btnHire);
		// Hiring a second business replaces the first: only one is pending, and the first row goes
		// back to "Hire Me".
		clickIn(row(bids(quotes), "Sam Pipes"), R.id.btnHire);
		assertEquals(sam, Db.job(job).hired);
		assertTrue(texts(row(bids(quotes), "Raj Plumbers")).contains("Hire Me"));
		assertTrue(texts(row(bids(quotes), "Sam Pipes")).contains("Unhire"));

		// Tapping the hire button of the pending business unhires it and sets hired to an empty
		// string.
		clickIn(row(bids(quotes), "Sam Pipes"), R.id.btnHire);
		assertTrue(dialogText().contains("Sam Pipes has been unhired"));
		assertEquals("", Db.job(job).hired);
		assertTrue(texts(row(bids(quotes), "Sam Pipes")).contains("Hire Me"));
	}

	@Test
	public void aQuotesAdapterFilledThroughAddLoadsTheBusinessPhoto() throws Exception {
		workWithTwoQuotes();
		Activity quotes = openRow(open(Customer_DashboardActivity.class), "Fix leaking kitchen tap");
		// The first bid's photo URL is pointed at an image the backend serves, then a new adapter
		// is filled through add with the list the quotes screen loaded.
		Customer_QuotesSuggestionsActivity.listBids.get(0).setB_photo(BackendServer.base() + "images/google/raj.png");
		Customer_BidsListAdapter adapter = new Customer_BidsListAdapter(quotes);
		adapter.add(Customer_QuotesSuggestionsActivity.listBids);
		ImageView photo = (ImageView) adapter.getView(0, null, bids(quotes)).findViewById(R.id.imgBPhoto);
		// The image loads asynchronously, so the loop idles in 10 ms steps for at most 500 rounds,
		// about five seconds, until a drawable is set.
		for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertNotNull(photo.getDrawable());
	}

	@Test
	public void job19_viewsTheClosedWorkAndItsBusiness() throws Exception {
		workWithTwoQuotes();
		// The work is closed with the business that gave its number, so that business appears on
		// the closed-work screen.
		closeWork(job, raj);
		Activity dashboard = open(Customer_DashboardActivity.class);
		click(dashboard, R.id.layoutClosedJob);
		Activity closed = openRow(dashboard, "Fix leaking kitchen tap");
		assertEquals(Customer_ClosedWorkDetailActivity.class, closed.getClass());
		assertEquals("Fix leaking kitchen tap", text(closed, R.id.tvtitle));
		assertEquals("Please fix it soon, details on the phone.", text(closed, R.id.tvdescription));
		assertEquals("Raj Plumbers", text(closed, R.id.tvName));

		click(closed, R.id.layoutProfile);
		// The portfolio and comments taps are checked through their started intents: businessId
		// and to_user_id both carry that business's id.
		assertEquals(raj, shadowOf(closed).getNextStartedActivity().getStringExtra("businessId"));
		click(closed, R.id.btnComments);
		Intent comments = shadowOf(closed).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName() + " " + raj, comments.getComponent().getClassName() + " " + comments.getStringExtra("to_user_id"));

		// Offline, opening the detail screen again only shows the no-connection toast.
		offline();
		open(Customer_ClosedWorkDetailActivity.class, new Intent(app(), Customer_ClosedWorkDetailActivity.class).putExtra("JobId", job));
		assertEquals("No Internet Connection", toast());
	}

	@Test
	public void job20_checksPortfolioPagesReviewsByScrollAndSharesTimeline() throws Exception {
		logInCustomer();
		raj = business("raj@example.com", "Raj Plumbers", "9876500001");
		call("service_user_profile_edit_business", "user_id", raj, "b_name", "Raj Plumbers", "b_about", "Leaks fixed fast", "area_id", "2",
				"category_id", "7", "workkm", "25", "country_id", "2", "contactno", "9876500001", "display_name", "rajservices");
		Db.user(raj).free = 20; // a quote on each of the 11 works
		for (int i = 1; i <= 11; i++) {
			registerCustomer("c" + i + "@example.com", "secret1");
			// customer is pointed at each new account so the feedback call below is written from
			// that account.
			customer = Db.userByEmail("c" + i + "@example.com").id;
			closeWork(postWork("Work no " + i), raj);
			call("service_feedback_write_review", "from_user_id", customer, "to_user_id", raj, "type", "0", "rating", "80", "comment", "Review no " + i);
		}
		Activity portfolio = open(Business_PortfolioActivity.class, new Intent(app(), Business_PortfolioActivity.class).putExtra("businessId", raj));
		assertEquals("Raj Plumbers", text(portfolio, R.id.tvBusinessName));
		assertEquals("Contact No : 9876500001", text(portfolio, R.id.tv_contact_no));
		assertEquals("Leaks fixed fast", text(portfolio, R.id.tvOverview));
		assertEquals("11", text(portfolio, R.id.tvJobsDoneCount));
		View feedbacks = portfolio.findViewById(R.id.layoutFeedbacks);
		// Only a first page of ten entries is shown; the trailing newline keeps "Review no 1" from
		// matching inside "Review no 10" or "Review no 11".
		assertEquals(10, reviews(feedbacks));
		assertFalse(texts(feedbacks).contains("Review no 1\n"));

		ScrollView scroll = (ScrollView) portfolio.findViewById(R.id.scollPortfolio);
		// Each drag moves the content up from near the bottom to near the top, at most 20 times,
		// until the eleventh entry has loaded.
		for (int i = 0; i < 20 && reviews(feedbacks) < 11; i++)
			drag(scroll, scroll.getWidth() / 2f, scroll.getHeight() - 10, scroll.getWidth() / 2f, 10);
		assertEquals(11, reviews(feedbacks));
		assertTrue(texts(feedbacks).contains("Review no 1\n"));

		click(portfolio, R.id.ll_share_timeline);
		// The click starts a chooser whose EXTRA_INTENT holds the share intent; its text is built
		// from the business's display name.
		Intent share = shadowOf(portfolio).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Check this Timeline Page : http://localhost:8787/timeline/rajservices", share.getStringExtra(Intent.EXTRA_TEXT));

		// A business signed up without an about text gets the placeholder overview.
		call("service_sign_up_business_system", "email_id", "sam@example.com", "password", "secret2", "company_name", "Sam Pipes",
				"area_id", "2", "category_id", "7", "workkm", "25", "first_name", "Sam", "country_id", "2");
		portfolio = open(Business_PortfolioActivity.class,
				new Intent(app(), Business_PortfolioActivity.class).putExtra("businessId", Db.userByEmail("sam@example.com").id));
		assertEquals("Business Overview not Available", text(portfolio, R.id.tvOverview));
	}

	@Test
	public void job18_job21_quoteMadeAtNoonShowsPm_commentWithoutATimeStillShowsItsText() throws Exception {
		workWithTwoQuotes();
		for (Db.Quote q : Db.quotes)
			q.time = "2026-03-01 12:30:00";
		call("service_comments_add", "user_id", raj, "job_id", job, "to_user_id", customer, "message", "I can bring the washer.");
		// The comment's time is emptied; the thread must still show its message.
		Db.comments.get(0).time = "";
		Activity quotes = openRow(open(Customer_DashboardActivity.class), "Fix leaking kitchen tap");
		assertTrue(texts(row(bids(quotes), "Raj Plumbers")).contains("01-Mar-2026 12:30 PM"));
		clickIn(row(bids(quotes), "Raj Plumbers"), R.id.btnComment);
		assertTrue(rows((ListView) next(quotes).findViewById(R.id.lvComments)).contains("I can bring the washer."));
	}

	@Test
	public void job21_talksAboutAWorkInItsCommentsThread() throws Exception {
		workWithTwoQuotes();
		call("service_comments_add", "user_id", raj, "job_id", job, "to_user_id", customer, "message", "I can bring the washer.");
		Activity quotes = openRow(open(Customer_DashboardActivity.class), "Fix leaking kitchen tap");
		// The row shows the comment count, one here, followed by a newline in the joined texts.
		assertTrue(texts(row(bids(quotes), "Raj Plumbers")).contains("1\n"));

		clickIn(row(bids(quotes), "Raj Plumbers"), R.id.btnComment);
		Activity comments = next(quotes);
		ListView thread = (ListView) comments.findViewById(R.id.lvComments);
		assertTrue(rows(thread).contains("I can bring the washer."));
		assertEquals("0", Customer_QuotesSuggestionsActivity.listBids.get(0).getTotal_comment());

		// Sending an empty comment sets the err_comment text as the field's error.
		click(comments, R.id.btnsubmit);
		assertEquals(app().getString(R.string.err_comment), ((TextView) comments.findViewById(R.id.edtcomments)).getError().toString());
		type(comments, R.id.edtcomments, "Can you come Tuesday 10 am?");
		click(comments, R.id.btnsubmit);
		assertTrue(rows(thread).contains("Can you come Tuesday 10 am?"));
		assertEquals("(2)", text(comments, R.id.tv_comment_count));
		// The stored comment runs from the customer to the business and carries the typed text.
		assertEquals(customer + " " + raj + " Can you come Tuesday 10 am?",
				Db.comments.get(1).from + " " + Db.comments.get(1).to + " " + Db.comments.get(1).message);

		call("service_comments_add", "user_id", raj, "job_id", job, "to_user_id", customer, "message", "Yes, Tuesday works.");
		// The business's reply reaches the backend only; each drag pulls the list down from its
		// top, at most five times, until the reload shows it.
		for (int i = 0; i < 5 && !rows(thread).contains("Yes, Tuesday works."); i++)
			drag(thread, thread.getWidth() / 2f, 10, thread.getWidth() / 2f, thread.getHeight() - 10);
		assertTrue(rows(thread).contains("Yes, Tuesday works."));
	}

	@Test
	public void commentsPulledInReplaceTheNoCommentsRow() throws Exception {
		workWithTwoQuotes();
		Activity comments = open(CommentsActivity.class, new Intent(app(), CommentsActivity.class).putExtra("JobId", job).putExtra("to_user_id", raj));
		ListView thread = (ListView) comments.findViewById(R.id.lvComments);
		// A thread with no comments shows a single no-comments row.
		assertTrue(rows(thread).contains(app().getString(R.string.no_comments_available)));
		call("service_comments_add", "user_id", raj, "job_id", job, "to_user_id", customer, "message", "I can bring the washer.");
		thread.getAdapter().getView(0, null, thread).performClick(); // taps the refresh header
		idle();
		assertTrue(rows(thread).contains("I can bring the washer."));
		// After the reload that row is gone and the comment takes its place.
		assertFalse(rows(thread).contains(app().getString(R.string.no_comments_available)));
	}

	@Test
	public void closedWorkLeftWhileLoadingClosesItsDialogAndTakesNoReply() throws Exception {
		workWithTwoQuotes();
		closeWork(job, raj);
		// Only create runs, so the screen has started its load and shows the loading dialog
		// without being resumed.
		ActivityController<Customer_ClosedWorkDetailActivity> controller = Robolectric.buildActivity(Customer_ClosedWorkDetailActivity.class,
				new Intent(app(), Customer_ClosedWorkDetailActivity.class).putExtra("JobId", job)).create();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Destroying the screen must dismiss the dialog; the reply that arrives on idle is then
		// not applied, so the title stays empty.
		controller.destroy();
		assertFalse(loading.isShowing());
		idle();
		assertEquals("", text(controller.get(), R.id.tvtitle));
	}
}
