/*
 * Shows job categories fetched page by page from a web service, lets the user switch between a
 * list and a grid, search categories by text, and pick one. setViews wires the widgets and starts
 * getCategoryData, which fills categorylistArray from offset 0. getCategoryDataLoadMore then
 * appends later pages, using the current list size as the offset; the list's load-more callback or
 * the grid's EndlessScrollListener starts it. Search mode shows categorylistArraySearch through
 * the shared lazyAdapter, filled by getCategoryDataSearch. A pick is written to static fields of
 * other screens or to a global holder, chosen by the "from" extra, and a new task of each kind
 * starts only while its field is null.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.taskkers.adapter.LazyAdapter;
import com.raltafen.taskkers.objects.Category;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.GlobalApplicationClass;
import com.raltafen.taskkers.util.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostWork_WithoutLogin_Step1 extends Activity
{
	private EditText edtSearch;
	private ImageView btnBack, btnSearch, imgListGridToggle;
	private LinearLayout layoutSearch, layoutListGridToggle;
	private TextView tvHeader, tvCategoryTitle, tvNoCategoryAvailable;
	private LoadMoreListView listView;
	private GridView gridViewCategory;
	private ProgressBar progressBarSearch, progressBar1;
	private LazyAdapter lazyAdapter;

	/**
	 * Item count the grid had when the last awaited page arrived; EndlessScrollListener compares
	 * it with the current total to tell when that page has landed.
	 */
	private int previousTotal = 0;
	/**
	 * visibleThreshold is how close to the end, in items, the grid may scroll before the next page
	 * is asked for; selectionCount is the first visible position, saved before an adapter is
	 * rebuilt so setCategoryAdapter can scroll back to it.
	 */
	private int visibleThreshold = 20, selectionCount = 0;
	/**
	 * loading starts true so the first onScroll records the initial total before any page is
	 * requested; isDisplaySearch changes what Back does and which list doOnClick indexes.
	 */
	private boolean loading = true, isGridDisplayed = false, isDisplaySearch = false;
	/**
	 * Every browsing page loaded so far, in server order; its size is sent as the offset for the
	 * next page.
	 */
	private ArrayList<Category> categorylistArray = new ArrayList<Category>();
	/**
	 * Rows for the current search text only; replaced as a whole after each search and cleared
	 * when search mode ends.
	 */
	private ArrayList<Category> categorylistArraySearch = new ArrayList<Category>();

	private getCategoryData objAsyncTaskCategory = null;
	private getCategoryDataSearch objAsyncTaskCategorySearch = null;

	/**
	 * Stays empty when the intent has no "from" extra; "business_search" and "after_login" change
	 * the header and what picking a category does.
	 */
	private String from = "";
	/**
	 * Non-null while a next page is being fetched; both the list's load-more callback and the
	 * grid's scroll listener check it before asking for another page.
	 */
	private getCategoryDataLoadMore objCategoryDataLoadMore = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postwork_withoutlogin_step1);

		// Read before setViews, because setViews picks the header text from it.
		Intent intent = getIntent();
		if (intent.hasExtra("from"))
		{
			from = intent.getExtras().getString("from");
		}

		setViews();
	}

	private void setViews()
	{
		layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);

		edtSearch = (EditText) findViewById(R.id.edtSearch);
		// Every edit reruns callSearchService, which itself ignores text shorter than three
		// characters.
		edtSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				callSearchService();
			}
		});

		progressBarSearch = (ProgressBar) findViewById(R.id.progressBarSearch);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		gridViewCategory = (GridView) findViewById(R.id.gridViewCategory);
		gridViewCategory.setVisibility(View.GONE);

		tvCategoryTitle = (TextView) findViewById(R.id.tvCategoryTitle);
		tvCategoryTitle.setTypeface(CommonFunctions.getRegular(getContext()));

		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

		// In business search mode the header shows the industry string and the category title is
		// hidden; any other value shows the default header.
		if (from.equals("business_search"))
		{
			tvHeader.setText(getString(R.string.industry));
			tvCategoryTitle.setVisibility(View.GONE);
		} else
		{
			tvHeader.setText("What do You Need?");

			tvCategoryTitle.setVisibility(View.VISIBLE);
		}

		listView = (LoadMoreListView) findViewById(R.id.listView);
		listView.setVisibility(View.VISIBLE);
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);

		addLoadMoreListener();

		// Both views show rows of the same data, so one handler serves both; doOnClick picks the
		// search list or the browsing list by isDisplaySearch.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				doOnClick(position);
			}
		});

		gridViewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				doOnClick(position);
			}
		});

		tvNoCategoryAvailable = (TextView) findViewById(R.id.tvNoCategoryAvailable);
		tvNoCategoryAvailable.setTypeface(CommonFunctions.getRegular(getContext()));

		imgListGridToggle = (ImageView) findViewById(R.id.imgListGridToggle);

		layoutListGridToggle = (LinearLayout) findViewById(R.id.layoutListGridToggle);
		layoutListGridToggle.setVisibility(View.VISIBLE);
		layoutListGridToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// The position is saved before isGridDisplayed flips, because
					// setAdapterVisibleCount reads whichever view is showing now. For example,
					// with row 40 at the top of the list, toggling builds the grid and calls
					// setSelection(40) on it.
					setAdapterVisibleCount();
					// Hides the grid's page spinner so it does not stay up when switching to the
					// list, which uses its own footer.
					progressBar1.setVisibility(View.GONE);

					isGridDisplayed = !isGridDisplayed;

					setCategoryAdapter();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back first leaves search mode; only a press outside search mode closes the
				// screen.
				if (!isDisplaySearch)
				{
					closeActivity();
				} else
				{
					hideSearch();
				}
			}
		});

		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.VISIBLE);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				if (!isDisplaySearch)
				{
					viewSearch();
				}
			}
		});

		// Without a connection no fetch starts and the toggle is hidden, since there is nothing to
		// switch.
		if (CommonFunctions.isConnectedToInternet(getContext()))
		{
			if (objAsyncTaskCategory == null)
			{
				objAsyncTaskCategory = new getCategoryData();
				objAsyncTaskCategory.execute();
			}
		} else
		{
			CommonFunctions.toastShort(getContext(), "No Internet Connection");
			layoutListGridToggle.setVisibility(View.INVISIBLE);
		}

		// The grid has no load-more callback of its own, so this scroll listener does its paging;
		// the list pages through the LoadMoreListView callback.
		gridViewCategory.setOnScrollListener(new EndlessScrollListener());
	}

	/**
	 * viewSearch removes this listener and hideSearch calls this again, so search results never
	 * trigger a browsing page fetch.
	 */
	private void addLoadMoreListener()
	{
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// Do the work to load more items at the end of list here
				if (objCategoryDataLoadMore == null)
				{
					// Skipped while a page is in flight; the toast appears only when a request
					// would otherwise have started.
					if (CommonFunctions.isConnectedToInternet(getContext()))
					{
						objCategoryDataLoadMore = new getCategoryDataLoadMore();
						objCategoryDataLoadMore.execute();
					} else
					{
						CommonFunctions.toastShort(getContext(), "No Internet Connection");
					}
				}
			}
		});
	}

	protected void setAdapterVisibleCount()
	{
		if (!isGridDisplayed)
		{
			selectionCount = listView.getFirstVisiblePosition();
		} else
		{
			selectionCount = gridViewCategory.getFirstVisiblePosition();
		}
	}

	/**
	 * The position is saved before both adapters are cleared, so hideSearch can rebuild the
	 * browsing list at the same row. The toggle is hidden because search results are shown only as
	 * a list.
	 */
	protected void viewSearch()
	{
		setAdapterVisibleCount();

		btnSearch.setVisibility(View.GONE);
		tvHeader.setVisibility(View.GONE);

		layoutSearch.setVisibility(View.VISIBLE);
		// Clearing the text fires afterTextChanged, and callSearchService with empty text clears
		// any earlier search rows.
		edtSearch.setText("");
		edtSearch.requestFocus();
		isDisplaySearch = true;

		listView.setAdapter(null);
		gridViewCategory.setAdapter(null);
		layoutListGridToggle.setVisibility(View.INVISIBLE);
		progressBar1.setVisibility(View.GONE);

		listView.setOnLoadMoreListener(null);
	}

	/**
	 * categorylistArray is left untouched, so the browsing list is rebuilt from the pages already
	 * loaded, at selectionCount, with no new request.
	 */
	protected void hideSearch()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);

		btnSearch.setVisibility(View.VISIBLE);
		tvHeader.setVisibility(View.VISIBLE);

		layoutSearch.setVisibility(View.GONE);
		isDisplaySearch = false;

		categorylistArraySearch.clear();

		setCategoryAdapter();
		addLoadMoreListener();
	}

	protected void closeActivity()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);

		finish();
	}

	/**
	 * Grid paging. loading starts true; the first callback with totalItemCount at or above
	 * previousTotal (0) sets it false and records the total. A page is asked for when
	 * totalItemCount - visibleItemCount <= firstVisibleItem + 20. Example: 30 items with 12
	 * visible gives 18 <= 20, so it fires at once; with 100 items and 12 visible it fires once row
	 * 68 is first visible.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if (objCategoryDataLoadMore == null)
			{
				if (loading)
				{
					// Equal counts also pass, so a page that adds nothing sets loading false again
					// and the next scroll near the end asks once more.
					if (totalItemCount >= previousTotal)
					{
						loading = false;
						previousTotal = totalItemCount;
					}
				}
				if (!loading && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold))
				{
					// I load the next page of data
					if (CommonFunctions.isConnectedToInternet(getContext()))
					{
						objCategoryDataLoadMore = new getCategoryDataLoadMore();
						objCategoryDataLoadMore.execute();
						loading = true;
					}
				}

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}
	}

	/**
	 * AsyncTask Class to fetch category list data
	 * */
	private class getCategoryData extends AsyncTask<String, String, String>
	{
		/**
		 * Blocking dialog with an animated image, shown while the first page loads; onPostExecute
		 * stops the animation and dismisses it.
		 */
		private ProgressDialog pDialog;
		private int result = 0;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());

			LinearLayout loadingView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.custom_progress, null);
			ImageView image;
			// If the image or its animation cannot be set up, the exception is printed and the
			// dialog is still shown.
			try
			{
				image = (ImageView) loadingView.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// The custom layout is applied after show(), once the dialog has built its own
			// content.
			pDialog.setContentView(loadingView);
		}

		@Override
		protected String doInBackground(String... args)
		{
			try
			{
				HashMap<String, String> params = new HashMap<String, String>();
				// Full address is the base connection string followed by the category-list service
				// path.
				String url = getString(R.string.connection) + getString(R.string.service_get_category_list);

				params.put("start_limit", "0");
				params.put("user_id", new AppPreferences(getContext()).getUserId());
				params.put("email_id", new AppPreferences(getContext()).getEmailId());

				// Getting JSON from URL
				JSONObject jsonObject = new JSONParser().performPostServiceCall(url, params, (Activity) getContext());

				// Code "1" means success with a "data" array string; "0" returns the server
				// message; "7" also returns the message but sets result to 7 for the blocked-user
				// alert. Any other code or an exception ends in null, which onPostExecute reports
				// as a connection problem.
				if (jsonObject.getString("response_code").equals("1"))
				{
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++)
					{
						// A row missing a field is skipped; the rest of the page is kept.
						try
						{
							JSONObject json = jsonArray.getJSONObject(i);
							Category category = new Category();
							category.setCategory_id(json.getString("category_id"));
							category.setCategory_name(json.getString("category_name"));
							category.setImage_name(json.getString("image_name"));

							// Rows go straight into categorylistArray, from which onPostExecute
							// builds the adapter.
							categorylistArray.add(category);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					}

					return "true";
				} else if (jsonObject.getString("response_code").equals("0"))
				{
					return jsonObject.getString("message");
				} else if (jsonObject.getString("response_code").equals("7"))
				{
					result = 7;
					return jsonObject.getString("message");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// When the shared static flag is not true, this call only sets it true and skips
				// the UI handling; the dialog is still dismissed and the task field still cleared
				// below.
				if (Constant_Strings.HANDLE_ONPOST != true)
				{
					Constant_Strings.HANDLE_ONPOST = true;
				} else
				{
					if (result != null)
					{
						// this.result is the task's code field, set to 7 by doInBackground; the
						// parameter result is the returned string.
						if (this.result == 7)
						{
							CommonFunctions.showAlertForBlockedUser(getContext(), result);
						} else
						{
							// Reset so the first list built starts at the top.
							selectionCount = 0;
							setCategoryAdapter();
						}
					} else
					{
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			if (pDialog != null)
			{
				anim.stop();
				pDialog.dismiss();
			}

			// Cleared last; setViews is the only place that checks it.
			objAsyncTaskCategory = null;
		}
	}

	/**
	 * The trimmed text must have at least three characters. "ab " trims to two, so no request is
	 * made and the spinner is hidden; empty text also clears the search rows and the list adapter.
	 * If a search is already running, a new one is not started here; that task compares its text
	 * on completion and calls back in.
	 */
	public void callSearchService()
	{
		try
		{
			if (edtSearch.getText().toString().trim().length() >= 3)
			{
				if (CommonFunctions.isConnectedToInternet(getContext()))
				{
					if (objAsyncTaskCategorySearch == null)
					{
						objAsyncTaskCategorySearch = new getCategoryDataSearch();
						objAsyncTaskCategorySearch.execute();
					}
				} else
				{
					CommonFunctions.toastShort(getContext(), "No Internet Connection");
				}
			} else
			{
				progressBarSearch.setVisibility(View.GONE);
				if (edtSearch.getText().toString().trim().length() <= 0)
				{
					listView.setAdapter(null);

					categorylistArraySearch.clear();
					tvNoCategoryAvailable.setVisibility(View.GONE);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * AsyncTask Class to fetch category list data matching the search text
	 * */
	private class getCategoryDataSearch extends AsyncTask<String, String, String>
	{
		/**
		 * Text at the time the task was created; onPostExecute compares it with the box to tell
		 * whether these results are stale.
		 */
		String prevTxt = edtSearch.getText().toString().trim();
		private int result = 0;
		/**
		 * This search's rows, kept apart from categorylistArraySearch until onPostExecute decides
		 * to show them.
		 */
		private ArrayList<Category> rows = new ArrayList<Category>();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressBarSearch.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... args)
		{
			try
			{
				HashMap<String, String> params = new HashMap<String, String>();
				String url = getString(R.string.connection) + getString(R.string.service_search_category);

				params.put("search_text", edtSearch.getText().toString().trim());
				params.put("start_limit", "0");
				params.put("type", "1");
				params.put("user_id", new AppPreferences(getContext()).getUserId());
				params.put("email_id", new AppPreferences(getContext()).getEmailId());

				// Getting JSON from URL
				JSONObject jsonObject = new JSONParser().performPostServiceCall(url, params, (Activity) getContext());

				if (jsonObject.getString("response_code").equals("1"))
				{
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					int totalLength = jsonArray.length();

					// The rows are gathered here and replace the shown results in onPostExecute,
					// on the UI thread; an empty "data" array leaves no results.
					for (int i = 0; i < totalLength; i++)
					{
						try
						{
							JSONObject json = jsonArray.getJSONObject(i);
							Category category = new Category();
							category.setCategory_id(json.getString("category_id"));
							category.setCategory_name(json.getString("category_name"));

							rows.add(category);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					}

					return "true";
				} else if (jsonObject.getString("response_code").equals("0"))
				{
					return jsonObject.getString("message");
				} else if (jsonObject.getString("response_code").equals("7"))
				{
					result = 7;
					return jsonObject.getString("message");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Cleared first so that the follow-up search started below can run.
			objAsyncTaskCategorySearch = null;
			try
			{
				progressBarSearch.setVisibility(View.GONE);

				// Results that arrive after search mode has ended are dropped.
				if (Constant_Strings.HANDLE_ONPOST != true)
				{
					Constant_Strings.HANDLE_ONPOST = true;
				} else if (isDisplaySearch)
				{
					if (result != null)
					{
						if (this.result == 7)
						{
							CommonFunctions.showAlertForBlockedUser(getContext(), result);
						} else
						{
							// Example: a search started for "pai" and the user has since typed
							// "pain"; the "pai" rows are discarded and callSearchService starts a
							// search for "pain". When the text is unchanged, the keyboard is
							// hidden and the rows are shown.
							if (result.equals("true"))
							{
								if (prevTxt.equals(edtSearch.getText().toString().trim()))
								{
									InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);

									categorylistArraySearch.clear();
									categorylistArraySearch.addAll(rows);
									setCategoryAdapterForSearch();
								} else
								{
									callSearchService();
								}
							} else
							{
								// A non-"true" result, such as a code "0" message, reruns the
								// search if the text changed; otherwise it shows an empty result,
								// which brings up tvNoCategoryAvailable.
								if (!prevTxt.equals(edtSearch.getText().toString().trim()))
								{
									callSearchService();
								} else
								{
									categorylistArraySearch.clear();
									setCategoryAdapterForSearch();
								}
							}
						}
					} else
					{
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new adapter over categorylistArray, with the list or grid row layout, and shows it
	 * in the matching view at selectionCount. With no categories, both views and the toggle are
	 * hidden and the "none available" text is shown.
	 */
	public void setCategoryAdapter()
	{
		try
		{
			int resourceId;
			if (!isGridDisplayed)
			{
				// The icon shows the mode a tap would switch to: the grid icon while the list is
				// showing.
				imgListGridToggle.setImageResource(R.drawable.grid);
				resourceId = R.layout.list_item;
			} else
			{
				imgListGridToggle.setImageResource(R.drawable.list);
				resourceId = R.layout.category_item;
			}

			if (categorylistArray.size() > 0)
			{
				lazyAdapter = new LazyAdapter(getContext(), resourceId, categorylistArray, isGridDisplayed);
			} else
			{
				lazyAdapter = null;
			}

			if (lazyAdapter != null && lazyAdapter.getCount() > 0)
			{
				if (!isGridDisplayed)
				{
					gridViewCategory.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(lazyAdapter);
					listView.setSelection(selectionCount);
				} else
				{
					listView.setVisibility(View.GONE);
					gridViewCategory.setVisibility(View.VISIBLE);
					gridViewCategory.setAdapter(lazyAdapter);
					gridViewCategory.setSelection(selectionCount);
				}

				tvNoCategoryAvailable.setVisibility(View.GONE);
				layoutListGridToggle.setVisibility(View.VISIBLE);

				lazyAdapter.notifyDataSetChanged();
			} else
			{
				gridViewCategory.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				layoutListGridToggle.setVisibility(View.INVISIBLE);
				tvNoCategoryAvailable.setVisibility(View.VISIBLE);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Always uses the list layout and the list view, whatever isGridDisplayed holds; the toggle
	 * stays as viewSearch left it.
	 */
	public void setCategoryAdapterForSearch()
	{
		try
		{
			if (categorylistArraySearch.size() > 0)
			{
				lazyAdapter = new LazyAdapter(getContext(), R.layout.list_item, categorylistArraySearch, false);
			} else
			{
				lazyAdapter = null;
			}

			if (lazyAdapter != null && lazyAdapter.getCount() > 0)
			{
				gridViewCategory.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(lazyAdapter);

				tvNoCategoryAvailable.setVisibility(View.GONE);

				lazyAdapter.notifyDataSetChanged();
			} else
			{
				gridViewCategory.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				tvNoCategoryAvailable.setVisibility(View.VISIBLE);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * position indexes the rows being shown: search rows in search mode, otherwise
	 * categorylistArray. For "business_search" the name and id go to that screen's tvIndustry and
	 * the screen closes. For "after_login" a different name clears that screen's subcategory
	 * choices and stores the new category before closing. Any other value opens step two and keeps
	 * this screen open.
	 */
	protected void doOnClick(int position)
	{
		try
		{
			if (from.equals("business_search"))
			{
				if (isDisplaySearch)
				{
					Business_AdvanceSearchAllWorkActivity.tvIndustry.setText(categorylistArraySearch.get(position).getCategory_name());
					Business_AdvanceSearchAllWorkActivity.tvIndustry.setTag(categorylistArraySearch.get(position).getCategory_id());
				} else
				{
					Business_AdvanceSearchAllWorkActivity.tvIndustry.setText(categorylistArray.get(position).getCategory_name());
					Business_AdvanceSearchAllWorkActivity.tvIndustry.setTag(categorylistArray.get(position).getCategory_id());
				}

				Business_AdvanceSearchAllWorkActivity.isCategorySet = true;
				closeActivity();

			} else
			{
				String category_name = "";

				if (isDisplaySearch)
				{
					GlobalApplicationClass.category_id = categorylistArraySearch.get(position).getCategory_id();
					category_name = categorylistArraySearch.get(position).getCategory_name();
				} else
				{
					GlobalApplicationClass.category_id = categorylistArray.get(position).getCategory_id();
					category_name = categorylistArray.get(position).getCategory_name();
				}

				if (from.length() > 0 && from.equals("after_login"))
				{
					// Picking the category already shown leaves the chosen subcategories as they
					// are.
					if (!PostWork_After_Login.tv_select_cat.getText().toString().trim().equals(category_name))
					{
						PostWork_After_Login.arraylist_subcat.clear();
						PostWork_After_Login.tv_select_subcat.setTag(null);
						PostWork_After_Login.tv_select_cat.setTag(GlobalApplicationClass.category_id);
						PostWork_After_Login.tv_select_cat.setText(category_name);
					}
					closeActivity();
				} else
				{
					// This activity is stored as the global category context before step two
					// starts; finish() is not called, so it stays on the back stack.
					GlobalApplicationClass.ctxPostworkCategory = getContext();
					Intent intent = new Intent(getContext(), PostWork_WithoutLogin_Step2.class);
					startActivity(intent);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the next page, with start_limit set to the number of rows already loaded; for
	 * example, 40 loaded rows sends "40". Rows are kept in rows until onPostExecute appends them
	 * to categorylistArray and notifies lazyAdapter.
	 */
	private class getCategoryDataLoadMore extends AsyncTask<String, String, String>
	{
		int result = 0;
		ArrayList<Category> rows = new ArrayList<Category>();

		@Override
		protected void onPreExecute()
		{
			// The spinner is shown only in grid mode; the list shows its own footer, which
			// onLoadMoreComplete ends.
			if (isGridDisplayed)
			{
				progressBar1.setVisibility(View.VISIBLE);
			}

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args)
		{
			try
			{
				HashMap<String, String> params = new HashMap<String, String>();
				String url = getString(R.string.connection) + getString(R.string.service_get_category_list);

				params.put("start_limit", String.valueOf(categorylistArray.size()));
				params.put("user_id", new AppPreferences(getContext()).getUserId());
				params.put("email_id", new AppPreferences(getContext()).getEmailId());

				// Getting JSON from URL
				JSONObject jsonObject = new JSONParser().performPostServiceCall(url, params, (Activity) getContext());

				if (jsonObject.getString("response_code").equals("1"))
				{
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++)
					{
						try
						{
							JSONObject json = jsonArray.getJSONObject(i);
							Category category = new Category();
							category.setCategory_id(json.getString("category_id"));
							category.setCategory_name(json.getString("category_name"));
							category.setImage_name(json.getString("image_name"));

							rows.add(category);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					}

					return "true";
				} else if (jsonObject.getString("response_code").equals("0"))
				{
					return jsonObject.getString("message");
				} else if (jsonObject.getString("response_code").equals("7"))
				{
					result = 7;
					return jsonObject.getString("message");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				if (Constant_Strings.HANDLE_ONPOST != true)
				{
					Constant_Strings.HANDLE_ONPOST = true;
				} else
				{
					if (result != null)
					{
						if (this.result == 7)
						{
							CommonFunctions.showAlertForBlockedUser(getContext(), result);
						} else
						{
							if (result.equals("true"))
							{
								categorylistArray.addAll(rows);
								lazyAdapter.notifyDataSetChanged();
							}
						}
					}
					// The spinner or footer is reset for every result, including null and error
					// codes, but not when the HANDLE_ONPOST flag was not true.
					if (isGridDisplayed)
					{
						progressBar1.setVisibility(View.GONE);
					} else
					{
						listView.onLoadMoreComplete();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Cleared last so the list callback and the grid scroll listener can ask for the next
			// page.
			objCategoryDataLoadMore = null;
		}

		/**
		 * Resets both the list footer and the grid spinner, since either may be showing.
		 */
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			try
			{
				listView.onLoadMoreComplete();
				progressBar1.setVisibility(View.GONE);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives the helpers and the inner tasks this activity as their Context.
	 */
	private Context getContext()
	{
		return PostWork_WithoutLogin_Step1.this;
	}

}
