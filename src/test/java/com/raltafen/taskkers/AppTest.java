package com.raltafen.taskkers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.taskkers.adapter.LeftMenuAdapter;

import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.GlobalApplicationClass;
import com.raltafen.taskkers.util.JSONParser;
import com.raltafen.taskkers.util.ObjectsFomJson;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Runs the app's screens against the backend stand-in in this JVM. AsyncTasks run at once on the calling thread, so
 * a click followed by {@link #idle()} has the request done and its result shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startBackend() {
		BackendServer.start();
		BackendServer.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Constant_Strings.HANDLE_ONPOST = true;
		GlobalApplicationClass.clearJobDetails();
		GlobalApplicationClass.registrationId = "";
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app(), screen));
	}

	/** Opens the screen that the given one started last, with the intent it was given. */
	protected static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text of the dialog shown last, joined by new lines. */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null)
			return "";
		StringBuilder text = new StringBuilder();
		texts(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	/** Clicks the view with the given id in the dialog shown last. */
	protected static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	private static void texts(View view, StringBuilder text) {
		if (view instanceof TextView)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), text);
	}

	/** Takes every network away, as when the device is offline. */
	protected static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
	}

	/** Taps the left-menu row with the given label on a dashboard. */
	protected static void tapMenu(Activity dashboard, String label) {
		ListView list = menuList(dashboard.getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (label.equals(list.getAdapter().getItem(i))) {
				list.getAdapter().getView(i, null, list).performClick();
				idle();
				return;
			}
		throw new AssertionError("no menu row " + label);
	}

	/** The left menu's list under the given view. */
	protected static ListView menuList(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof LeftMenuAdapter)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = menuList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Posts to a backend service the way the app does; keys and values alternate. */
	protected static JSONObject call(String service, String... keysAndValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		return new JSONParser().performPostServiceCall(BackendServer.base() + service, params, null);
	}

	/** Opens a link from the backend's outbox (an activation link, say), as a mail reader would. */
	protected static void openLink(String link) throws Exception {
		try (InputStream in = new URL(link).openStream()) {
			in.readAllBytes();
		}
	}

	/** A customer account registered and activated through the backend. */
	protected static void registerCustomer(String email, String password) throws Exception {
		call("service_register_customer", "first_name", "Cora", "last_name", "Buyer", "email_id", email, "password", password,
				"contactno", "9876543210", "country_id", "1");
		openLink(BackendServer.outbox.get(BackendServer.outbox.size() - 1).link);
	}

	/** Logs in through the backend and stores the account the way the login screen does. */
	protected static JSONObject logIn(String email, String password) throws Exception {
		JSONObject reply = call("service_login", "email_id", email, "password", password, "device_token", "");
		ObjectsFomJson.loginParser(app(), reply.getJSONArray("data").getJSONObject(0));
		return reply;
	}
}
