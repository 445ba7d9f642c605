/*
 * Checks both ends of push messaging: registering the device token with the server, and showing
 * pushed messages. Launch starts RegistrationIntentService, whose token is saved for the logged-in
 * user and kept in GlobalApplicationClass.registrationId, so a later login by another user sends
 * the same token. The deliver helper feeds RECEIVE intents into MyGcmListenerService and returns
 * every notification posted so far. tapAndOk opens PushNotificationDialog from a notification's
 * content intent, checks its title and text, presses OK and returns the activity OK started.
 */
package com.raltafen.taskkers.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.raltafen.taskkers.AppTest;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.SignInSignupActivity;
import com.raltafen.taskkers.SplashActivity;
import com.raltafen.taskkers.util.GlobalApplicationClass;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Db;

/** Issue 14 and job 45: the device token reaches the server; a pushed message opens PushNotificationDialog. */
public class PushTest extends AppTest {

	/** Hands a message to MyGcmListenerService as GCM does; keys and values alternate. */
	private static List<Notification> deliver(String... keysAndValues) {
		// The "from" extra carries the app's own GCM sender id, as a real delivery would.
		Intent message = new Intent(app(), MyGcmListenerService.class).setAction("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("from", app().getString(R.string.gcm_sender_id));
		// The loop stops at i + 1 < length, so an unpaired trailing key is dropped.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
		// Returns all notifications posted so far, not just this message's, so two calls in a row
		// give a list of 2.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Opens the dialog the way a tap on the notification does, and taps OK. */
	private static Intent tapAndOk(Notification notification, String title, String message) {
		// The saved intent of the notification's PendingIntent opens the dialog just as a tap
		// would.
		PushNotificationDialog dialog = open(PushNotificationDialog.class, shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals(title, ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(message, ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
		click(dialog, R.id.btnOk);
		assertTrue(dialog.isFinishing());
		return shadowOf(dialog).getNextStartedActivity();
	}

	@Test
	public void launchLeavesTheTokenWithTheServerAndALaterLoginSendsIt() throws Exception {
		registerCustomer("cora@example.com", "secret1");
		registerCustomer("ben@example.com", "secret2");
		logIn("cora@example.com", "secret1");
		open(SplashActivity.class);
		Intent start = shadowOf((Application) app()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
		// Runs onHandleIntent directly on the test thread, then idle lets the token upload finish
		// before the checks.
		Robolectric.buildIntentService(RegistrationIntentService.class, start).create().get().onHandleIntent(start);
		idle();
		String token = GlobalApplicationClass.registrationId;
		assertTrue(token.length() > 0);
		assertEquals(token, Db.userByEmail("cora@example.com").device_token);

		// Wipes the app's preferences so the login screen starts without a saved session; the
		// token survives in GlobalApplicationClass.
		app().getSharedPreferences("com.raltafen.taskkers", Context.MODE_PRIVATE).edit().clear().commit();
		SignInSignupActivity login = open(SignInSignupActivity.class, new Intent(app(), SignInSignupActivity.class).putExtra("type", "login"));
		type(login, R.id.edtEmail, "ben@example.com");
		type(login, R.id.edtPwd, "secret2");
		click(login, R.id.btnSignin);
		// The second account gets the same token because the token belongs to the device, not the
		// user.
		assertEquals(token, Db.userByEmail("ben@example.com").device_token);
	}

	@Test
	public void aPushedMessageOpensItsDialogWhoseOkOpensTheUrlOrTheApp() {
		// Resets the shared static count before delivering, so earlier tests leave no value
		// behind.
		GlobalApplicationClass.count = 0;
		String url = "http://localhost:8787/pages/offer.html";
		deliver("title", "Monsoon offer", "msg", "Five free quotes this week", "url", url, "push", "1");
		List<Notification> posted = deliver("title", "New feature", "msg", "Chat with businesses", "push", "1");
		assertEquals(2, posted.size());
		assertEquals("Monsoon offer", shadowOf(posted.get(0)).getContentTitle().toString());

		Intent browser = tapAndOk(posted.get(0), "Monsoon offer", "Five free quotes this week");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		// A message without "url" makes OK open SplashActivity instead of a browser view.
		assertEquals(SplashActivity.class.getName(), tapAndOk(posted.get(1), "New feature", "Chat with businesses").getComponent().getClassName());
	}

	@Test
	public void aMessageWithAnEmptyOrNullTitleOrTextPostsNothing() {
		deliver("title", "", "msg", "Five free quotes this week");
		deliver("title", "Monsoon offer", "msg", "null");
		// The list is cumulative, so 0 means none of the three messages posted; an empty title or
		// the literal string "null" in either field suppresses the notification.
		assertEquals(0, deliver("title", "null", "msg", "Five free quotes this week").size());
	}
}
