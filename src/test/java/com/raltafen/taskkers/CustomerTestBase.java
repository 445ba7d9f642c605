package com.raltafen.taskkers;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;

import backend.BackendServer;
import backend.Db;

/** A logged-in customer (Cora) and plumbing businesses in Ahmedabad that quote on her works. */
public abstract class CustomerTestBase extends AppTest {
	protected String customer;

	@Before
	public void resetCustomerScreens() {
		Customer_DashboardActivity.isClosed = false;
		PostWork_After_Login.arraylist_subcat.clear();
	}

	/** Cora, activated, with country and timezone set, logged in. */
	protected void logInCustomer() throws Exception {
		registerCustomer("cora@example.com", "secret1");
		customer = Db.userByEmail("cora@example.com").id;
		call("service_timezone_update", "user_id", customer, "country_id", "2", "timezone", "Asia/Kolkata");
		logIn("cora@example.com", "secret1");
	}

	/** A plumbing work of Cora's in Navrangpura, Ahmedabad. */
	protected String postWork(String title) throws Exception {
		return call("service_posted_task_add", "user_id", customer, "job_title", title, "job_desc", "Please fix it soon, details on the phone.",
				"category_id", "7", "subcategory_id", "13", "areaid", "1", "address", "12 Park Lane", "is_mobile", "0").getString("job_id");
	}

	/** An activated plumbing business in Satellite, Ahmedabad (25 km). */
	protected static String business(String email, String name, String contactno) throws Exception {
		call("service_sign_up_business_system", "email_id", email, "password", "secret2", "company_name", name, "b_about", "Leaks fixed fast",
				"area_id", "2", "category_id", "7", "workkm", "25", "first_name", name, "country_id", "2", "contactno", contactno);
		openLink(BackendServer.outbox.get(BackendServer.outbox.size() - 1).link);
		return Db.userByEmail(email).id;
	}

	protected static void quote(String business, String job, String price) {
		call("service_browse_work_apply", "user_id", business, "job_id", job, "price", price, "message", "I can come tomorrow");
	}

	/** Cora hires the business on a work it quoted on, and the business confirms: the work is closed. */
	protected void closeWork(String job, String business) {
		quote(business, job, "500");
		call("service_posted_task_hire_unhire", "user_id", customer, "job_id", job, "assign_user_id", business, "type", "0");
		call("service_browse_work_confirms_job", "user_id", business, "job_id", job);
	}

	/** Drags a finger across a view from one point to another in small, slow steps, then lifts it. */
	protected static void drag(View list, float x, float y, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float step = Math.min(i, 5) / 5f;
			MotionEvent event = MotionEvent.obtain(down, down + i * 200, action, x + (toX - x) * step, y + (toY - y) * step, 0);
			list.dispatchTouchEvent(event);
			event.recycle();
			idle();
		}
	}

	/** Swipes the row with the given text across most of its width. */
	protected static void swipe(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				float y = row.getTop() + row.getHeight() / 2f;
				drag(list, row.getWidth() / 10f, y, row.getWidth() * 0.8f, y);
				return;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in sight");
	}

	/** Taps the row of a list whose texts contain the given one, as a user picks it. */
	protected static void pick(AdapterView<?> list, String text) {
		View row = row(list, text);
		int i = (Integer) row.getTag(R.id.image);
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
		idle();
	}

	/** The row (its view, freshly bound, position in its tag R.id.image) whose texts contain the given one. */
	protected static View row(AdapterView<?> list, String text) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text)) {
				row.setTag(R.id.image, i);
				return row;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in " + rows(list));
	}

	/** The texts of the list's rows (headers and footers too), joined by new lines. */
	protected static String rows(AdapterView<?> list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			text.append(texts(((ListAdapter) list.getAdapter()).getView(i, null, list)));
		return text.toString();
	}

	protected static String texts(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(texts(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}

	protected static void clickIn(View row, int id) {
		row.findViewById(id).performClick();
		idle();
	}
}
