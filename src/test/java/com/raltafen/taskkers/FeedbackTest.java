/*
 * Drives the customer's feedback screen against the backend's Db: each test builds closed works
 * through service calls, opens the screen from the dashboard's left menu and reads its rows
 * straight from the list adapter. Reviews that businesses write arrive through
 * service_feedback_write_review with type 1. Feedback the customer gives through the star form is
 * stored in Db.reviews with type 0 and a percent. The row helpers read the adapter without laying
 * the list out. The last test builds the activity by hand so it can destroy it while its loading
 * dialog is still up.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Db;
import backend.Db.Review;

/** Jobs 39 (read the feedback others gave me) and 40 (give and edit star feedback). */
public class FeedbackTest extends MenuTestBase {

	/** A business that quoted on a work of the customer, was hired and confirmed, so the work is closed between them. */
	private static String closedWork(String customer, String company, String email) throws Exception {
		// Each step runs as the user who would take it. The business signs up, the customer posts,
		// the business quotes 40, the customer hires it with type 0 and the business confirms. One
		// customer can call this again with a new email for each business.
		call("service_sign_up_business_system", "email_id", email, "password", "secret2", "company_name", company, "b_about", "Leaks fixed fast",
				"area_id", "2", "category_id", "7", "workkm", "25", "first_name", "Raj", "country_id", "2");
		// The id the service assigned is needed as user_id for the quote and the confirm below.
		String business = Db.userByEmail(email).id;
		String job = call("service_posted_task_add", "user_id", customer, "job_title", "Fix the tap for " + company, "job_desc",
				"The kitchen tap drips all night.", "category_id", "7", "subcategory_id", "13", "areaid", "1", "address", "12 Park Lane",
				"is_mobile", "0").getString("job_id");
		call("service_browse_work_apply", "user_id", business, "job_id", job, "price", "40", "message", "Today after five");
		call("service_posted_task_hire_unhire", "user_id", customer, "job_id", job, "assign_user_id", business, "type", "0");
		call("service_browse_work_confirms_job", "user_id", business, "job_id", job);
		return business;
	}

	private static ListView list(Activity feedback) {
		return (ListView) feedback.findViewById(R.id.lv_feedback);
	}

	private static View row(Activity feedback, int i) {
		// The list wraps its adapter in a HeaderViewListAdapter once it has a header or footer, so
		// that adapter is unwrapped to make index i count data rows only.
		ListAdapter adapter = list(feedback).getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		// A null convertView inflates a fresh row on every call, so a row read before a change
		// must be fetched again to see the change.
		return adapter.getView(i, null, list(feedback));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private Activity feedback() {
		return menu(open(Customer_DashboardActivity.class), "Feedback From Businesses");
	}

	@Test
	public void feedbackFromBusinessesIsListed() throws Exception {
		String cora = customer();
		for (String[] b : new String[][] { { "Raj Plumbers", "raj@example.com", "60", "Paid on time" }, { "Tap Kings", "kings@example.com", "100", "Very clear brief" } })
			call("service_feedback_write_review", "from_user_id", closedWork(cora, b[0], b[1]), "to_user_id", cora, "type", "1", "rating", b[2], "comment", b[3]);

		Activity feedback = feedback();
		assertEquals("Feedback From Businesses", text(feedback.getWindow().getDecorView(), R.id.txtHeader));
		// The wrapping adapter's count includes the footer views, so they are subtracted to leave
		// the two reviews.
		assertEquals(2, list(feedback).getAdapter().getCount() - list(feedback).getFooterViewsCount());
		View first = row(feedback, 0), second = row(feedback, 1);
		// Tap Kings, reviewed second and with 100, is row 0, ahead of Raj Plumbers with 60.
		assertEquals("Tap Kings 100% Very clear brief", text(first, R.id.tvName) + " " + text(first, R.id.tvPercentageRate) + " " + text(first, R.id.tvFeedback));
		// 100 percent shows as 5 stars, one star for each 20 percent.
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.rating_feedback)).getRating(), 0);
		assertEquals("Raj Plumbers 60% Paid on time", text(second, R.id.tvName) + " " + text(second, R.id.tvPercentageRate) + " " + text(second, R.id.tvFeedback));
	}

	@Test
	public void noFeedbackShowsThePlaceholder() throws Exception {
		customer();
		Activity feedback = feedback();
		// With no reviews the adapter still holds one row, and that row is the placeholder
		// TextView itself rather than a feedback row layout.
		assertEquals(1, list(feedback).getAdapter().getCount() - list(feedback).getFooterViewsCount());
		assertEquals("No Feedback Available", ((TextView) row(feedback, 0)).getText().toString());
	}

	@Test
	public void starFeedbackIsGivenAndEdited() throws Exception {
		String cora = customer();
		String raj = closedWork(cora, "Raj Plumbers", "raj@example.com");
		closedWork(cora, "Tap Kings", "kings@example.com");
		Activity feedback = feedback();
		// The give-feedback button turns the same list into the businesses the customer closed
		// work with, Tap Kings first.
		click(feedback, R.id.btnGiveFeedBack);
		assertEquals("Tap Kings", text(row(feedback, 0), R.id.tvName));
		assertEquals("Raj Plumbers", text(row(feedback, 1), R.id.tvName));

		// Row 1 is Raj Plumbers, whose id the stored review must name as its target.
		row(feedback, 1).performClick();
		Activity form = next(feedback);
		((RatingBar) form.findViewById(R.id.rating_feedback)).setRating(4);
		// The percent label follows the stars at once: 4 stars times 20 gives (80%).
		assertEquals("(80%)", text(form.getWindow().getDecorView(), R.id.tvPercentageRate));
		type(form, R.id.edtaddfeedback, "Quick and tidy");
		click(form, R.id.btnSave);
		assertEquals("Thank you for your feedback", toast());
		assertTrue(form.isFinishing());
		// This Review object is kept and checked again after the edit.
		Review review = Db.reviews.get(0);
		// Customer-to-business feedback is type 0 and stores the percent, 80, not the star count.
		assertEquals(cora + " " + raj + " 0 80 Quick and tidy", review.from + " " + review.to + " " + review.type + " " + review.percent + " " + review.comment);
		assertEquals("Quick and tidy", text(row(feedback, 1), R.id.tvFeedback));

		// Opening a business that already has feedback fills the form with its earlier comment and
		// its 4 stars.
		row(feedback, 1).performClick();
		form = next(feedback);
		assertEquals("Quick and tidy", text(form.getWindow().getDecorView(), R.id.edtaddfeedback));
		assertEquals(4f, ((RatingBar) form.findViewById(R.id.rating_feedback)).getRating(), 0);
		((RatingBar) form.findViewById(R.id.rating_feedback)).setRating(5);
		click(form, R.id.btnSave);
		// Saving the edit adds no second review. It changes the same Review object read earlier,
		// so 5 stars become 100.
		assertEquals(1, Db.reviews.size());
		assertEquals("100 Quick and tidy", review.percent + " " + review.comment);
	}

	@Test
	public void feedbackNeedsTextAndStars() throws Exception {
		String cora = customer();
		closedWork(cora, "Raj Plumbers", "raj@example.com");
		Activity feedback = feedback();
		click(feedback, R.id.btnGiveFeedBack);
		row(feedback, 0).performClick();
		Activity form = next(feedback);
		((RatingBar) form.findViewById(R.id.rating_feedback)).setRating(3);
		click(form, R.id.btnSave);
		assertEquals("Enter Feedback", ((EditText) form.findViewById(R.id.edtaddfeedback)).getError().toString());
		((RatingBar) form.findViewById(R.id.rating_feedback)).setRating(0);
		type(form, R.id.edtaddfeedback, "Quick and tidy");
		click(form, R.id.btnSave);
		assertEquals(app().getString(R.string.err_rating), toast());
		assertTrue(Db.reviews.isEmpty());
	}

	@Test
	public void feedbackLeftWhileLoadingClosesItsDialogAndTakesNoReply() throws Exception {
		String cora = customer();
		call("service_feedback_write_review", "from_user_id", closedWork(cora, "Raj Plumbers", "raj@example.com"), "to_user_id", cora, "type", "1",
				"rating", "60", "comment", "Paid on time");
		// The activity is only created, so its request for the list is still pending and the
		// loading dialog is up.
		ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).create();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		controller.destroy();
		assertFalse(loading.isShowing());
		// idle lets the pending reply arrive after destroy, and the static feedbacklist must stay
		// empty, so a late reply adds no rows.
		idle();
		assertTrue(FeedbackActivity.feedbacklist.isEmpty());
	}
}
