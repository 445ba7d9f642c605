/*
 * Robolectric tests of the business side of a quote: a business applies to a customer's work,
 * mails the customer with a saved template, confirms or declines a work it was hired for, and
 * opens the customer's profile. Each test seeds the backend through BusinessTestBase, calling
 * customerWithWorks before logInBusiness because the work ids and the customer and business ids
 * come from them. It then either drives the screens by clicks and typed text or calls backend
 * services directly to reach a state quickly. Assertions read both the screens and the in-memory
 * Db and BackendServer outbox, so the interface and the stored result are checked together.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Db;

/** Job 27 and issue 10 (apply, mail), jobs 29-31: the business quotes, follows its work, confirms and checks the customer. */
public class ApplyTest extends BusinessTestBase {

	/**
	 * Submits a quote through the service with price 900, skipping the apply screen; tests that
	 * read the applied list expect that 900, and business must already be set by logInBusiness.
	 */
	private void quote(String job) {
		call("service_browse_work_apply", "user_id", business, "job_id", job, "price", "900", "message", "Can do it today");
	}

	/**
	 * Has the customer hire the business for the work through the service. Afterwards the work is
	 * counted on the confirm tab, as businessConfirmsAnAwardedWork checks, so it runs only after
	 * both customer and business ids exist.
	 */
	private void hire(String job) {
		call("service_posted_task_hire_unhire", "user_id", customer, "job_id", job, "assign_user_id", business, "type", "0");
	}

	/**
	 * The applied, won and confirm tabs all fill this one list, so tests look it up again after
	 * switching tabs rather than keeping old rows.
	 */
	private static ListView appliedList(Activity screen) {
		return (ListView) screen.findViewById(R.id.listViewTasks);
	}

	/**
	 * Reads a view on the screen itself, unlike the inherited text(list, row, id), which builds a
	 * row through the adapter.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void businessAppliesFromTheWorkDetailAndTheCustomerSeesTheQuote() throws Exception {
		// Only one work is posted, in Navrangpura, within the business's 25 km, so it is row 0 of
		// the dashboard.
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		Business_DashboardActivity dashboard = open(Business_DashboardActivity.class);
		clickIn(row(Business_DashboardActivity.listview, 0), R.id.btnJobDetail);
		// Each screen here is the one started by the click before it, so the clicks must run in
		// this order.
		Activity detail = next(dashboard);
		click(detail, R.id.btnApply);
		Activity apply = next(detail);
		type(apply, R.id.edtPrice, "1500");
		type(apply, R.id.edtSubject, "Tap repair");
		type(apply, R.id.edtMessage, "I can come tomorrow at 10 am.");
		click(apply, R.id.btnSend);

		// The toast, the finishing screen, the static success flag and the emptied dashboard list
		// together show that the send went through and reached the other screens; isApplySuccess
		// is reset in BusinessTestBase's @Before so an earlier test cannot make it pass.
		assertEquals("Your quote has been sent to the customer", toast());
		assertTrue(apply.isFinishing());
		assertTrue(Business_WorkDetailActivity.isApplySuccess);
		assertEquals(0, Business_DashboardActivity.listTask.size());
		// The spent bid must also show in the stored preferences, and the balance screen test
		// expects the same 4 after one quote.
		assertEquals("4", new AppPreferences(app()).getRemainingFreeBids());
		// After a quote a rating screen is started and the preference that asks for it is now
		// false.
		assertEquals(RatingActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!new AppPreferences(app()).getIsShowRateDialogApplyWork());

		// Logging in as the customer in the same test checks the quote end to end: the typed 1500,
		// not quote()'s 900, appears against the business name.
		logIn("cora@example.com", "secret1");
		Activity quotes = open(Customer_QuotesSuggestionsActivity.class,
				new Intent(app(), Customer_QuotesSuggestionsActivity.class).putExtra("JobId", jobs[0]).putExtra("JobTitle", "Leaking kitchen tap"));
		ListView list = (ListView) quotes.findViewById(R.id.listViewBids);
		assertEquals(1, rows(list).getCount());
		assertEquals("Raj Plumbers", text(list, 0, R.id.tvBName));
		assertEquals("1500", text(list, 0, R.id.tvPrice));
	}

	@Test
	public void emptyPriceOrMessageGivesItsMessage() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		Activity apply = open(Business_ApplyForWorkActivity.class,
				new Intent(app(), Business_ApplyForWorkActivity.class).putExtra("type", "apply").putExtra("jobId", jobs[0]));
		// Price is left empty first, so only the price error is expected; a message of a single
		// space then still counts as empty.
		type(apply, R.id.edtMessage, "I can come tomorrow.");
		click(apply, R.id.btnSend);
		assertEquals("Enter Price", String.valueOf(((EditText) apply.findViewById(R.id.edtPrice)).getError()));
		type(apply, R.id.edtPrice, "1500");
		type(apply, R.id.edtMessage, " ");
		click(apply, R.id.btnSend);
		assertEquals("Enter Message", String.valueOf(((EditText) apply.findViewById(R.id.edtMessage)).getError()));
		// Neither refused send may create a quote in the backend.
		assertTrue(Db.quotes.isEmpty());
	}

	@Test
	public void aBusinessWithoutFreeQuotesIsToldSo() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		// The quota is cut directly in Db after logging in, so the refusal can only be decided
		// when the send reaches the backend.
		Db.user(business).free = 0;
		Activity apply = open(Business_ApplyForWorkActivity.class,
				new Intent(app(), Business_ApplyForWorkActivity.class).putExtra("type", "apply").putExtra("jobId", jobs[0]));
		type(apply, R.id.edtPrice, "1500");
		type(apply, R.id.edtMessage, "I can come tomorrow.");
		click(apply, R.id.btnSend);
		assertTrue(dialogText().contains("You have no free quotes left."));
		// On refusal the apply screen stays open, unlike after a successful send.
		assertTrue(!apply.isFinishing());
		assertEquals("0", new AppPreferences(app()).getRemainingFreeBids());
		assertTrue(Db.quotes.isEmpty());
	}

	@Test
	public void businessMailsTheCustomerWithATemplate() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		// The applied list is filled from the business's quotes, so quote() comes first; the
		// template is inserted through the service so the picker has exactly one row.
		quote(jobs[0]);
		call("service_template_insert", "user_id", business, "name", "Visit", "subject", "About your tap", "message", "I will bring the parts.");
		Business_AppliedWorkActivity applied = open(Business_AppliedWorkActivity.class);
		assertEquals("Leaking kitchen tap", text(appliedList(applied), 0, R.id.tvTitle));
		assertEquals("900", text(appliedList(applied), 0, R.id.tvPrice));
		clickIn(row(appliedList(applied), 0), R.id.layoutMail);
		Activity mail = next(applied);
		// The mail screen hides the price row, so no price is entered or sent with the mail.
		assertEquals(View.GONE, mail.findViewById(R.id.layoutPrice).getVisibility());

		click(mail, R.id.btnSelectTemplate);
		Activity templates = next(mail);
		((ListView) templates.findViewById(R.id.listviewSearch)).performItemClick(null, 0, 0);
		assertTrue(templates.isFinishing());
		// receiveResult finds the request code by matching this intent against the one the mail
		// screen started for a result, so its target must stay Business_ManageTemplateActivity.
		shadowOf(mail).receiveResult(new Intent(mail, Business_ManageTemplateActivity.class), Activity.RESULT_OK, shadowOf(templates).getResultIntent());
		assertEquals("I will bring the parts.", text(mail, R.id.edtMessage));
		click(mail, R.id.btnSend);

		assertEquals("Your mail has been sent to the customer", toast());
		// The activation mail from logInBusiness is also in the outbox, so the newest entry is the
		// one sent here.
		BackendServer.Mail sent = BackendServer.outbox.get(BackendServer.outbox.size() - 1);
		assertEquals("cora@example.com", sent.to);
		assertEquals("About your tap", sent.subject);
		assertTrue(sent.body.contains("I will bring the parts."));
	}

	@Test
	public void wonWorkShowsTheCustomerNumberAndOpensTheMessages() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		// Quote, hire, then the business's own confirm call, in that order, put the work on the
		// won tab.
		quote(jobs[0]);
		hire(jobs[0]);
		call("service_browse_work_confirms_job", "user_id", business, "job_id", jobs[0]);
		Business_AppliedWorkActivity applied = open(Business_AppliedWorkActivity.class);
		click(applied, R.id.layoutWonJob);
		ListView list = appliedList(applied);
		// With the work won the number is shown in clear; with only a quote it reads Restricted,
		// as the next test checks.
		assertEquals("9876543210", text(list, 0, R.id.tvContactNo));
		clickIn(row(list, 0), R.id.tvContactNo);
		// Tapping the number starts an intent whose data is the tel: URI of that number.
		assertEquals("tel:9876543210", shadowOf(applied).getNextStartedActivity().getData().toString());
		clickIn(row(list, 0), R.id.btnMessage);
		Intent comments = shadowOf(applied).getNextStartedActivity();
		// The comments screen is addressed by the work id and the customer's user id.
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(jobs[0], comments.getStringExtra("JobId"));
		assertEquals(customer, comments.getStringExtra("to_user_id"));
	}

	@Test
	public void aRestrictedNumberIsNotDialled() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		quote(jobs[0]);
		Business_AppliedWorkActivity applied = open(Business_AppliedWorkActivity.class);
		// With only a quote the number is masked, and tapping it starts no activity.
		assertEquals("Restricted", text(appliedList(applied), 0, R.id.tvContactNo));
		clickIn(row(appliedList(applied), 0), R.id.tvContactNo);
		assertNull(shadowOf(applied).getNextStartedActivity());
	}

	@Test
	public void businessConfirmsAnAwardedWork() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		quote(jobs[0]);
		hire(jobs[0]);
		Business_AppliedWorkActivity applied = open(Business_AppliedWorkActivity.class);
		click(applied, R.id.layoutConfirmJob);
		// One hire gives a confirm count of 1; confirming later turns it to 0 and the won count to
		// 1.
		assertEquals("1", text(applied, R.id.tvConfirmJobCount));
		clickIn(row(appliedList(applied), 0), R.id.btnConfirm);
		assertTrue(dialogText().contains("Are you sure you want to Confirm this Work?"));
		// The work is confirmed only through OK in the popup. Afterwards Db records the business
		// as closed_by, and a congratulation popup names the work.
		clickInDialog(R.id.btn_popup_ok);

		assertTrue(dialogText().contains("Congratulations! The work \"Leaking kitchen tap\" is yours."));
		assertEquals(business, Db.job(jobs[0]).closed_by);
		assertEquals("1", text(applied, R.id.tvWonCount));
		assertEquals("0", text(applied, R.id.tvConfirmJobCount));
	}

	@Test
	public void businessCancelsAnAwardedWorkOnlyAfterYes() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		quote(jobs[0]);
		hire(jobs[0]);
		Business_AppliedWorkActivity applied = open(Business_AppliedWorkActivity.class);
		click(applied, R.id.layoutConfirmJob);
		// The row view is built once and clicked twice, so its listener must still refer to this
		// work after the first, declined popup.
		View row = row(appliedList(applied), 0);
		clickIn(row, R.id.btnCancel);
		assertTrue(dialogText().contains("Are you sure you want to Cancel this Work?"));
		// Cancel in the popup keeps the hire. OK later clears hired to an empty string and empties
		// the confirm tab.
		clickInDialog(R.id.btn_popup_cancel);
		assertEquals(business, Db.job(jobs[0]).hired);

		clickIn(row, R.id.btnCancel);
		clickInDialog(R.id.btn_popup_ok);
		assertEquals("You have declined this work", toast());
		assertEquals("", Db.job(jobs[0]).hired);
		assertEquals(0, rows(appliedList(applied)).getCount());
	}

	@Test
	public void aRecycledRowOnTheConfirmTabOpensItsOwnWork() throws Exception {
		// Two works give two rows, needed to recycle one row's view for the other.
		String[] jobs = customerWithWorks("Leaking kitchen tap", "Bathroom pipe burst");
		logInBusiness();
		for (String job : jobs) {
			quote(job);
			hire(job);
		}
		Business_AppliedWorkActivity applied = open(Business_AppliedWorkActivity.class);
		click(applied, R.id.layoutConfirmJob);
		ListView list = appliedList(applied);
		View first = row(list, 0);
		first.performClick();
		String firstJob = shadowOf(applied).getNextStartedActivity().getStringExtra("JobId");
		// getView receives the first row as its convertView, as a list does when recycling; the
		// click must then report the second row's job id, not one left on the reused view.
		rows(list).getView(1, first, list).performClick();
		String secondJob = shadowOf(applied).getNextStartedActivity().getStringExtra("JobId");
		// The test does not fix the row order, so it only requires two different job ids, both
		// from this customer.
		assertTrue(firstJob + " " + secondJob, !firstJob.equals(secondJob) && Arrays.asList(jobs).contains(secondJob));
	}

	@Test
	public void businessChecksTheCustomersReputation() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap", "Bathroom pipe burst");
		logInBusiness();
		quote(jobs[0]);
		hire(jobs[0]);
		call("service_browse_work_confirms_job", "user_id", business, "job_id", jobs[0]);
		// The business reviews the customer with rating 80, which the profile shows as 80% and as
		// its single feedback entry.
		call("service_feedback_write_review", "from_user_id", business, "to_user_id", customer, "type", "1", "rating", "80", "comment", "Clear brief, paid on time");
		Business_AppliedWorkActivity applied = open(Business_AppliedWorkActivity.class);
		click(applied, R.id.layoutWonJob);
		clickIn(row(appliedList(applied), 0), R.id.btnViewProfile);
		Activity profile = next(applied);
		assertEquals("Cora Buyer", text(profile, R.id.tvBusinessName));
		// The count reads closed over posted works: here one of two works was confirmed, and in
		// the next test none of one.
		assertEquals("1 / 2", text(profile, R.id.tvJobsDoneCount));
		assertEquals("80%", text(profile, R.id.tvPercentageRate));
		LinearLayout feedbacks = (LinearLayout) profile.findViewById(R.id.layoutFeedbacks);
		assertEquals(1, feedbacks.getChildCount());
		assertEquals("Clear brief, paid on time", ((TextView) feedbacks.getChildAt(0).findViewById(R.id.tvFeedback)).getText().toString());
	}

	@Test
	public void aCustomerWithoutFeedbackShowsTheNoFeedbackLabel() throws Exception {
		customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		// Opened directly with the customerId extra and no quote, so the customer has no reviews
		// and no closed works.
		Activity profile = open(Customer_PortfolioActivity.class, new Intent(app(), Customer_PortfolioActivity.class).putExtra("customerId", customer));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.tvNoFeedbackAvailable).getVisibility());
		assertEquals("0 / 1", text(profile, R.id.tvJobsDoneCount));
	}

	@Test
	public void appliedWorkChangesOnlyWhenTheRefreshedPageIsShown() throws Exception {
		String[] jobs = customerWithWorks("Leaking kitchen tap", "Bathroom pipe burst");
		logInBusiness();
		quote(jobs[0]);
		Business_AppliedWorkActivity applied = open(Business_AppliedWorkActivity.class);
		assertEquals(1, rows(appliedList(applied)).getCount());
		quote(jobs[1]);
		// The second quote was made after the list loaded. Refresh sends the request, but the
		// adapter keeps its single old row until idle() runs the posted result.
		refresh(appliedList(applied));
		assertEquals(1, rows(appliedList(applied)).getCount());
		idle();
		assertEquals(2, rows(appliedList(applied)).getCount());
		// After the refresh the newer work is listed first.
		assertEquals("Bathroom pipe burst", text(appliedList(applied), 0, R.id.tvTitle));
	}

	@Test
	public void customerProfileLeftWhileLoadingClosesItsDialogAndTakesNoReply() throws Exception {
		customerWithWorks("Leaking kitchen tap");
		logInBusiness();
		// create() alone shows the loading dialog while the request is pending. Destroying before
		// idle must dismiss it, and the reply that arrives on idle must not fill the screen: the
		// field still reads 0, not the 0 / 1 a handled reply gives.
		ActivityController<Customer_PortfolioActivity> controller = Robolectric.buildActivity(Customer_PortfolioActivity.class,
				new Intent(app(), Customer_PortfolioActivity.class).putExtra("customerId", customer)).create();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		controller.destroy();
		assertFalse(loading.isShowing());
		idle();
		assertEquals("0", text(controller.get(), R.id.tvJobsDoneCount));
	}
}
