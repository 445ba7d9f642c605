package com.raltafen.taskkers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raltafen.taskkers.adapter.LeftMenuAdapter;

import backend.Db;

/** A logged-in customer on the home screen, reaching the other screens through the left menu. */
public abstract class MenuTestBase extends AppTest {

	/** Registers, activates and logs in the customer Cora; returns her id. */
	protected static String customer() throws Exception {
		registerCustomer("cora@example.com", "secret1");
		logIn("cora@example.com", "secret1");
		return Db.userByEmail("cora@example.com").id;
	}

	/** Taps the left-menu row with the given label on a dashboard and opens the screen it starts. */
	protected static Activity menu(Activity dashboard, String label) {
		ListView list = menuList(dashboard.getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (label.equals(list.getAdapter().getItem(i))) {
				list.getAdapter().getView(i, null, list).performClick();
				idle();
				return next(dashboard);
			}
		throw new AssertionError("no menu row " + label);
	}

	private static ListView menuList(View view) {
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

	/** Takes every network away, as when the device is offline. */
	protected static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
	}
}
