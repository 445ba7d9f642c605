package com.raltafen.taskkers;

import android.app.Activity;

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
		tapMenu(dashboard, label);
		return next(dashboard);
	}
}
