package com.raltafen.taskkers;

import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;

import backend.Db;

/** A customer with works in Ahmedabad and Mumbai, and a plumbing business in Ahmedabad (Satellite, 25 km). */
public abstract class BusinessTestBase extends AppTest {
	protected String customer, business;

	@Before
	public void resetBusinessScreens() {
		Business_AllWorkActivity.listTask.clear();
		Business_DiscardedWorkListActivity.listTask.clear();
		Business_WorkDetailActivity.isApplySuccess = false;
		Business_AdvanceSearchAllWorkActivity.isCategorySet = false;
	}

	/** Posts plumbing works for the customer: the first in Navrangpura (5 km away), the rest in Mumbai. */
	protected String[] customerWithWorks(String... titles) throws Exception {
		registerCustomer("cora@example.com", "secret1");
		customer = Db.userByEmail("cora@example.com").id;
		String[] ids = new String[titles.length];
		for (int i = 0; i < titles.length; i++)
			ids[i] = call("service_posted_task_add", "user_id", customer, "job_title", titles[i], "job_desc", "Please fix it soon, details on the phone.",
					"category_id", "7", "subcategory_id", "13", "areaid", i == 0 ? "1" : "4", "address", "12 Park Lane", "is_mobile", "0").getString("job_id");
		return ids;
	}

	/** Signs up, activates and logs in a plumbing business in Satellite, Ahmedabad. */
	protected void logInBusiness() throws Exception {
		call("service_sign_up_business_system", "email_id", "raj@example.com", "password", "secret2", "company_name", "Raj Plumbers",
				"b_about", "Leaks fixed fast", "area_id", "2", "category_id", "7", "workkm", "25", "first_name", "Raj", "country_id", "2");
		openLink(backend.BackendServer.outbox.get(backend.BackendServer.outbox.size() - 1).link);
		logIn("raj@example.com", "secret2");
		business = Db.userByEmail("raj@example.com").id;
	}

	protected static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	/** The text of the view with the given id in row i. */
	protected static String text(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** Taps the pull-to-refresh header; the request is done, its result not yet shown (no idle). */
	protected static void refresh(ListView list) {
		list.getAdapter().getView(0, null, list).performClick();
	}

	/** Drags the list to its end, which asks for the next page; its result is not yet shown (no idle). */
	protected static void loadMore(ListView list) {
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		((AbsListView.OnScrollListener) list).onScroll(list, 1, 2, 3);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	protected static void clickIn(View row, int id) {
		row.findViewById(id).performClick();
		idle();
	}
}
