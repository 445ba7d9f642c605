/*
 * Walks the About Us and Issue / Suggestion screens reached from the customer dashboard's left
 * menu and checks what each row starts. Those are a share chooser, the market and Facebook links,
 * and WebView screens whose loaded URL must equal that page's string resource. Outgoing intents
 * are read from Robolectric's record of started activities, not run. Sent suggestions and issue
 * reports are checked in Db.messages, where each entry carries a kind, the text and the sender's
 * id.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import backend.Db;

/** Jobs 43 (About Us: invite, rate, like, company pages, more apps) and 44 (issue report or suggestion). */
public class InfoPagesTest extends MenuTestBase {

	private Activity aboutUs() throws Exception {
		customer();
		return menu(open(Customer_DashboardActivity.class), "About Us");
	}

	/** The page a WebView screen loaded, checked to be served by the backend's host. */
	private static String page(Activity screen) throws Exception {
		// This reads what the WebView was asked to load from its Robolectric shadow; nothing is
		// fetched.
		String url = shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl();
		openLink(url);
		return url;
	}

	@Test
	public void aboutUsInvitesFriendsAndOpensTheCompanyPages() throws Exception {
		Activity about = aboutUs();
		click(about, R.id.ll_about_us_invite);
		Activity share = next(about);
		click(share, R.id.btnOther);
		// The share button starts a chooser, and the real send intent travels inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Share App on..", chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("Download Taskkers App - Reach People Get People", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just downloaded TASKKERS app"));

		click(about, R.id.ll_about_us_rate_us);
		assertEquals(app().getString(R.string.market_taskkers), shadowOf(about).getNextStartedActivity().getDataString());
		click(about, R.id.ll_about_us_like_us);
		assertEquals(app().getString(R.string.url_facebook), shadowOf(about).getNextStartedActivity().getDataString());

		// rows, urls and titles are parallel arrays: index i of each belongs to the same page, so
		// a new page needs an entry in all three.
		int[] rows = { R.id.ll_about_us_contact_us, R.id.ll_about_us_t_and_c, R.id.ll_about_us_franchise };
		int[] urls = { R.string.url_contact_us, R.string.url_termsconditions, R.string.url_franchise_pooprtunity };
		String[] titles = { "Contact Us", "Terms & Conditions", "Franchise Opportunity" };
		for (int i = 0; i < rows.length; i++) {
			click(about, rows[i]);
			Activity page = next(about);
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.txtHeader)).getText().toString());
			assertEquals(app().getString(urls[i]), page(page));
		}
	}

	@Test
	public void tweetingWithoutATwitterAppAsksToInstallIt() throws Exception {
		Activity about = aboutUs();
		click(about, R.id.ll_about_us_invite);
		Activity share = next(about);
		// With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
		// handles an intent, and that is what sends the tap into the install-Twitter branch.
		shadowOf((android.app.Application) app()).checkActivities(true);
		click(share, R.id.btnTwitter);
		assertEquals("Please install twitter app for tweet", toast());
	}

	@Test
	public void moreAppsLoadsItsPageAndTellsWhenOffline() throws Exception {
		Activity about = aboutUs();
		click(about, R.id.ll_about_us_more_apps);
		Activity moreApps = next(about);
		assertEquals("More Apps", ((TextView) moreApps.findViewById(R.id.txtHeader)).getText().toString());
		assertEquals(app().getString(R.string.url_more_apps), page(moreApps));

		// Offline, the screen still opens, but it loads no URL and shows a toast instead.
		offline();
		click(about, R.id.ll_about_us_more_apps);
		moreApps = next(about);
		assertNull(shadowOf((WebView) moreApps.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals("No Internet Connection", toast());
	}

	@Test
	public void suggestionAndIssueReportReachTheServer() throws Exception {
		String cora = customer();
		Activity suggestions = menu(open(Customer_DashboardActivity.class), "Issue / Suggestion");
		type(suggestions, R.id.edtDescription, "Add Hindi language");
		click(suggestions, R.id.btnSend);
		assertEquals("Thank you for your suggestion", toast());
		// A sent suggestion clears the box, so the issue below is typed into an empty field.
		assertEquals("", ((EditText) suggestions.findViewById(R.id.edtDescription)).getText().toString());

		// The bug button switches the same screen to issue mode, and Db.messages keeps the order
		// of sending.
		click(suggestions, R.id.btnBug);
		assertEquals("Report an Issue", ((TextView) suggestions.findViewById(R.id.txtHeader)).getText().toString());
		type(suggestions, R.id.edtDescription, "The map does not open");
		click(suggestions, R.id.btnSend);
		assertEquals("Thank you for reporting the issue", toast());

		assertEquals(2, Db.messages.size());
		JSONObject suggestion = Db.messages.get(0), issue = Db.messages.get(1);
		assertEquals("suggestion Add Hindi language " + cora, suggestion.getString("kind") + " " + suggestion.getString("message") + " " + suggestion.getString("user_id"));
		assertEquals("issue The map does not open", issue.getString("kind") + " " + issue.getString("message"));
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		customer();
		Activity suggestions = menu(open(Customer_DashboardActivity.class), "Issue / Suggestion");
		EditText box = (EditText) suggestions.findViewById(R.id.edtDescription);
		// Spaces alone count as an empty message.
		type(suggestions, R.id.edtDescription, "   ");
		click(suggestions, R.id.btnSend);
		assertEquals("Enter Suggestions", box.getError().toString());
		// The error wording follows the mode, so the same empty send gives Enter Description once
		// the bug button is pressed.
		click(suggestions, R.id.btnBug);
		click(suggestions, R.id.btnSend);
		assertEquals("Enter Description", box.getError().toString());
		assertTrue(Db.messages.isEmpty());
	}
}
