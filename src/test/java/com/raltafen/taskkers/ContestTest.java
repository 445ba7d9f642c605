/*
 * Tests the customer's Share & Earn contest screens. These cover the referral code and its copy
 * and share actions, the leaderboard, the earning summary with paging, and buying contest point
 * packs. Referral chains are built straight through backend calls in referred, and the screens are
 * then opened from the customer dashboard's menu. InAppBillingService.paid is a static switch that
 * the purchase test turns on, so unpaid resets it after each test to keep the next one unpaid.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.costum.android.widget.LoadMoreListView;
import com.raltafen.taskkers.util.AppPreferences;

import org.junit.After;
import org.junit.Test;

import backend.Db;

/** Jobs 41 (Share & Earn, referral code) and 42 (leaderboard, earning summary, buying contest points). */
public class ContestTest extends MenuTestBase {
	/**
	 * Set by leaderboard, so a test can go back from the leaderboard to the Share & Earn screen it
	 * was opened from.
	 */
	private Activity shareEarn;

	@After
	public void unpaid() {
		InAppBillingService.paid = false;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A new account that signs up with the referral code of the given user. */
	private static void referred(String first, String email, String by) {
		// Registers the account, then links it through the referral code of by; each such link
		// earns by 10 CP, as the leaderboard test shows.
		call("service_register_customer", "first_name", first, "last_name", "Lee", "email_id", email, "password", "secret9",
				"contactno", "9876543211", "country_id", "2");
		call("service_contest_after_fb_gmail_register", "user_id", Db.userByEmail(email).id, "spcode", Db.user(by).referralCode());
	}

	private Activity shareAndEarn() throws Exception {
		// Needs a logged-in customer, since it opens the customer dashboard and picks Share & Earn
		// from its menu.
		return menu(open(Customer_DashboardActivity.class), "Share & Earn");
	}

	/** Cora has brought in Ben and Ann (20 CP), Ben has brought in Dan (10 CP). Opens Cora's leaderboard. */
	private Activity leaderboard() throws Exception {
		String cora = customer();
		referred("Ben", "ben@example.com", cora);
		referred("Ann", "ann@example.com", cora);
		// Dan's referral counts for Ben rather than Cora, which gives Ben 10 CP and second place.
		referred("Dan", "dan@example.com", Db.userByEmail("ben@example.com").id);
		shareEarn = shareAndEarn();
		click(shareEarn, R.id.btnViewLeaderboard);
		return next(shareEarn);
	}

	@Test
	public void shareAndEarnShowsTheCodeToCopyAndShare() throws Exception {
		String code = Db.user(customer()).referralCode();
		Activity shareEarn = shareAndEarn();
		// A fresh customer starts with 0 contest points.
		assertEquals("$500", text(shareEarn, R.id.txtReward));
		assertEquals("0", text(shareEarn, R.id.txtCurrentContestPoint));

		click(shareEarn, R.id.btnShareAndEarn);
		Activity shareCode = next(shareEarn);
		assertEquals(code, text(shareCode, R.id.txtCode));
		assertEquals("Friend Joins, Friend Get 2 Free Quote & You Get 2 Free Quotes & 10 Contest Points", text(shareCode, R.id.lblDescription));
		// Copying puts the exact code on the system clipboard as the first clip item.
		click(shareCode, R.id.img_copy_icon);
		assertEquals("Your Referral Code is Copied", toast());
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		click(shareCode, R.id.btnOther);
		Intent send = shadowOf(shareCode).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Use my referral code " + code));
		assertEquals("Taskkers - Use My Referral Code to WIN $500", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// With checkActivities on, the WhatsApp intent finds no handler, so the install prompt is
		// toasted.
		shadowOf((android.app.Application) app()).checkActivities(true);
		click(shareCode, R.id.btnWhatsapp);
		assertEquals("Please Install WhatsApp", toast());

		click(shareEarn, R.id.lblContestPolicy);
		Activity policy = next(shareEarn);
		assertEquals("Contest Policy", text(policy, R.id.txtHeader));
		assertEquals(app().getString(R.string.url_contest_policy), shadowOf((WebView) policy.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void guestIsSentToSignUpAndNoContestShowsTheServerMessage() throws Exception {
		// A guest who picks Share & Earn lands on sign-in with type signup.
		Activity guestMenu = menu(open(DashboardWithoutLoginActivity.class), "Share & Earn");
		assertEquals(SignInSignupActivity.class, guestMenu.getClass());
		assertEquals("signup", guestMenu.getIntent().getStringExtra("type"));

		customer();
		// The contest end is set in the past while AppPreferences still says the contest is live;
		// opening the screen shows the no-contest text, hides the leaderboard button and clears
		// the live flag.
		new AppPreferences(app()).setISContestLive(true);
		Db.ref.getJSONObject("contest").put("ends", "2000-01-01 00:00:00");
		Activity shareEarn = shareAndEarn();
		assertEquals("No contest is running right now. Stay tuned!", text(shareEarn, R.id.lblNoContest));
		assertEquals(View.GONE, shareEarn.findViewById(R.id.btnViewLeaderboard).getVisibility());
		assertFalse(new AppPreferences(app()).getISContestLive());
	}

	@Test
	public void leaderboardAndEarningSummaryShowThePoints() throws Exception {
		Activity board = leaderboard();
		// Cora leads with 20 CP and is shown in the header, not in the list.
		assertEquals("1", text(board, R.id.txtFirstPosition));
		assertEquals("Cora is a Current Leader to", text(board, R.id.lblTitleTop));
		assertEquals("Win $500 With 20 CP", text(board, R.id.lblTitleBottom));
		// The list holds only the places after the leader, so Ben at position 2 is its single row.
		ListView rest = (ListView) board.findViewById(R.id.listview);
		assertEquals(1, rest.getAdapter().getCount());
		View ben = rest.getAdapter().getView(0, null, rest);
		assertEquals("2 Ben 10 CP", ((TextView) ben.findViewById(R.id.txtPosition)).getText() + " "
				+ ((TextView) ben.findViewById(R.id.txtTitle)).getText() + " " + ((TextView) ben.findViewById(R.id.txtPoints)).getText());
		// Reads the static label on Contest_ShareEarnActivity to check that the points there were
		// refreshed after the leaderboard loaded.
		assertEquals("20 CP", Contest_ShareEarnActivity.txtCurrentContestPoint.getText().toString());

		click(shareEarn, R.id.layoutCurrentContestPoints);
		Activity summary = next(shareEarn);
		assertEquals("20 CP", text(summary, R.id.txtCurrentContestPoint));
		ListView rows = (ListView) summary.findViewById(R.id.listview);
		View first = rows.getAdapter().getView(0, null, rows), second = rows.getAdapter().getView(1, null, rows);
		// Summary rows list the newest referral first, so Ann, who was referred after Ben, is row
		// 0.
		assertEquals("Ann Referral 10 CP  + 2 Free Quotes", ((TextView) first.findViewById(R.id.txtReferral)).getText() + " "
				+ ((TextView) first.findViewById(R.id.tv_contest_earn_type)).getText() + " " + ((TextView) first.findViewById(R.id.txtTitle)).getText());
		assertEquals("Ben", ((TextView) second.findViewById(R.id.txtReferral)).getText().toString());
	}

	@Test
	public void earningSummaryNextPageReachesTheListWhenItIsShown() throws Exception {
		String cora = customer();
		// Eleven referrals fill one page of 10 plus one more.
		for (int i = 1; i <= 11; i++)
			referred("Friend" + i, "friend" + i + "@example.com", cora);
		Activity summary = open(Contest_EarningSummaryActivity.class);
		LoadMoreListView rows = (LoadMoreListView) summary.findViewById(R.id.listview);
		assertEquals(11, rows.getCount());
		// These calls reproduce a scroll that brings the footer into sight, which requests the
		// next page.
		rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		rows.onScroll(rows, 5, 6, 11); // the footer in sight: the next page is asked for
		rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The adapter count includes the footer, hence the minus one; Friend1, the oldest
		// referral, ends up at index 10.
		assertEquals(10, rows.getAdapter().getCount() - 1);
		idle();
		assertEquals(11, rows.getAdapter().getCount() - 1);
		assertEquals("Friend1", ((TextView) rows.getAdapter().getView(10, null, rows).findViewById(R.id.txtReferral)).getText().toString());
	}

	@Test
	public void leaderboardOfflineGivesTheAlert() throws Exception {
		customer();
		Activity shareEarn = shareAndEarn();
		// Offline, the leaderboard button shows the No Internet dialog and starts no activity.
		offline();
		click(shareEarn, R.id.btnViewLeaderboard);
		assertTrue(dialogText().contains("No Internet Connection"));
		assertEquals(null, shadowOf(shareEarn).getNextStartedActivity());
	}

	@Test
	public void buyingAPackEndsUnpaidOrNotVerifiedAndRecordsNothing() throws Exception {
		Activity board = leaderboard();
		click(board, R.id.img2);
		Activity purchase = next(board);
		assertEquals("Win $500", text(purchase, R.id.txtReward));
		// With paid off, the billing stub reports response 1.
		click(purchase, R.id.btnPack1);
		assertEquals("Purchase cancelled or item unavailable (response: 1)", toast());

		// A paid but unverified purchase reports -1003 and leaves Cora's 20 CP and the 6 rows
		// already in Db.earnings unchanged.
		InAppBillingService.paid = true;
		click(purchase, R.id.btnPack2);
		assertEquals("Purchase not verified (response: -1003)", toast());
		assertEquals(20, Db.userByEmail("cora@example.com").points);
		assertEquals(6, Db.earnings.size());
	}
}
