/*
 * Drives the business's quote-template screens under Robolectric and checks the outcome both on
 * screen and in the backend's in-memory Db state. Each test first logs in as the business. It then
 * seeds templates through the service_template_insert call or creates them in the UI. The tests
 * cover listing, search, deletion, attachment upload, download and removal, validation messages,
 * picking a template as an activity result, and paging. The helpers open the manage screen with
 * "from" set to "0", reach its ListView, write sized files into the cache directory and answer the
 * file chooser.
 */
package com.raltafen.taskkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import backend.Db;

/** Jobs 32 and 33: the business keeps quote templates, with attachments. */
public class TemplatesTest extends BusinessTestBase {

	private void template(String name, String message) {
		// Seeds one template for the logged-in business through the backend service, always with
		// an empty subject, so the list has rows without going through the create screen.
		call("service_template_insert", "user_id", business, "name", name, "subject", "", "message", message);
	}

	private static ListView list(Activity templates) {
		return (ListView) templates.findViewById(R.id.listviewSearch);
	}

	private static Activity manageTemplates() {
		return open(Business_ManageTemplateActivity.class, new Intent(app(), Business_ManageTemplateActivity.class).putExtra("from", "0"));
	}

	@Test
	public void listSearchAndDeleteTemplates() throws Exception {
		logInBusiness();
		template("Plumbing visit", "I will come with the parts.");
		template("Painting quote", "Two coats, paint included.");
		Activity templates = manageTemplates();
		assertEquals(2, rows(list(templates)).getCount());

		// A search of only spaces must still show both rows, so blank input counts as no filter.
		type(templates, R.id.edtSeachText, "   ");
		click(templates, R.id.imgSearch);
		assertEquals(2, rows(list(templates)).getCount());
		// The lowercase "plumb" has to match "Plumbing visit", so the search ignores case and
		// matches part of the name.
		type(templates, R.id.edtSeachText, "plumb");
		click(templates, R.id.imgSearch);
		assertEquals(1, rows(list(templates)).getCount());
		assertEquals("Plumbing visit", text(list(templates), 0, R.id.tvTemplateName));

		clickIn(row(list(templates), 0), R.id.imgDelete);
		assertTrue(dialogText().contains("Are sure you want to delete \"Plumbing visit\"?"));
		clickInDialog(R.id.btn_popup_ok);
		assertEquals("Template deleted", toast());
		// After the delete, Db.templates itself must shrink to the one remaining template, not
		// just the visible list.
		assertEquals(1, Db.templates.size());
		assertEquals("Painting quote", Db.templates.get(0).name);
	}

	/**
	 * Writes a zero-filled file of exactly size bytes, so size alone decides the limit checks; the
	 * extension decides the format check.
	 */
	private File file(String name, int size) throws Exception {
		File file = new File(app().getCacheDir(), name);
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	private void pick(Activity create, File file) {
		click(create, R.id.layoutAttachment);
		// Clicking the attachment area starts an activity for result; taking that intent lets the
		// test answer it as the chooser would.
		Intent chooser = shadowOf(create).getNextStartedActivityForResult().intent;
		shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Lets the posted work run, such as the upload prompt or the size and format toasts,
		// before the caller checks them.
		idle();
	}

	@Test
	public void createATemplateWithAnAttachmentThenDownloadAndDeleteIt() throws Exception {
		logInBusiness();
		Db.user(business).display_name = "rajservices";
		Activity templates = manageTemplates();
		click(templates, R.id.btnAdd);
		Activity create = next(templates);
		type(create, R.id.edtTitle, "Standard quote");
		type(create, R.id.edtTemplateText, "Fixed price, parts included.");
		// 1024 * 1024 = 1,048,576 bytes, under the 2 MB limit that the big.pdf case trips, so the
		// upload prompt appears instead of a toast.
		pick(create, file("quote.pdf", 1024 * 1024));
		assertTrue(dialogText().contains("Are you sure you want to Upload this attachment?"));
		clickInDialog(R.id.btn_popup_ok);
		click(create, R.id.btnSave);
		assertEquals("Template saved", toast());
		assertTrue(create.isFinishing());
		Db.Template saved = Db.templates.get(0);
		assertTrue(saved.attachedfile.endsWith("quote.pdf"));
		// Builds the Db.files key in its "user_<id>/<name>" form, so the upload can be found and
		// later checked for removal.
		String stored = "user_" + business + "/" + saved.attachedfile;
		// The stored bytes must be the full 1,048,576, so the upload arrives whole.
		assertEquals(1024 * 1024, Db.files.get(stored).length);

		templates = manageTemplates();
		clickIn(row(list(templates), 0), R.id.imgEdit);
		Activity edit = next(templates);
		click(edit, R.id.layoutAttachment);
		// Tapping an existing attachment downloads it and reports where; cancel only closes that
		// dialog.
		assertTrue(dialogText().startsWith("File is downloaded on : "));
		clickInDialog(R.id.btn_popup_cancel);
		click(edit, R.id.btnDeleteAttachment);
		assertTrue(dialogText().contains("Are you sure you want to Delete attachment?"));
		clickInDialog(R.id.btn_popup_ok);
		assertTrue(!Db.files.containsKey(stored));
	}

	@Test
	public void tooLargeFileAndEmptyNameGiveTheirMessages() throws Exception {
		logInBusiness();
		Activity create = open(Business_CreateTemplateActivity.class);
		// 3 * 1024 * 1024 = 3,145,728 bytes is over the 2 MB limit, so the size toast appears.
		pick(create, file("big.pdf", 3 * 1024 * 1024));
		assertEquals("Max File Size limit is 2 MB.", toast());
		// Ten bytes pass the size check, so only the .txt extension causes the format toast.
		pick(create, file("notes.txt", 10));
		assertEquals("This File Format is Not Supported", toast());
		type(create, R.id.edtTemplateText, "Fixed price.");
		click(create, R.id.btnSave);
		assertEquals("Enter Template Name", String.valueOf(((EditText) create.findViewById(R.id.edtTitle)).getError()));
		// None of the rejected picks or the nameless save may leave a file or a template behind.
		assertTrue(Db.files.isEmpty() && Db.templates.isEmpty());
	}

	@Test
	public void aTemplateCanBePickedAfterASearchFoundNone() throws Exception {
		logInBusiness();
		template("Plumbing visit", "I will come with the parts.");
		// Opened without the "from" extra, unlike manageTemplates, so tapping a row returns the
		// template to the caller.
		Activity templates = open(Business_ManageTemplateActivity.class);
		type(templates, R.id.edtSeachText, "roofing");
		click(templates, R.id.imgSearch);
		// Clearing the text must bring the full list back without pressing search; idle lets that
		// update run.
		type(templates, R.id.edtSeachText, "");
		idle();
		assertEquals(1, rows(list(templates)).getCount());
		// Taps the first row; the screen finishes and returns the name under "template_name".
		list(templates).performItemClick(null, 0, 0);
		assertTrue(templates.isFinishing());
		assertEquals("Plumbing visit", shadowOf(templates).getResultIntent().getStringExtra("template_name"));
	}

	@Test
	public void theNextPageOfTemplatesShowsFromTheLastRow() throws Exception {
		logInBusiness();
		// Twelve templates give one full first page of ten and a second page of two.
		for (int i = 1; i <= 12; i++)
			template("Template " + i, "Text " + i);
		Activity templates = manageTemplates();
		assertEquals(10, rows(list(templates)).getCount());
		loadMore(list(templates));
		// Right after loadMore the count is still 10, so the next page arrives later; idle lets it
		// land, giving 10 + 2 = 12.
		assertEquals(10, rows(list(templates)).getCount());
		idle();
		assertEquals(12, rows(list(templates)).getCount());
		// The list stays scrolled away from the top after the page is added, so the user keeps
		// their place.
		assertTrue(list(templates).getFirstVisiblePosition() > 0);
	}
}
