/*
 * Shows the comment thread for one job between the signed-in user and the user in to_user_id, and
 * lets the user post new comments. onCreate reads the intent extras, binds the views and starts
 * AsyncGetComments for the first page. Pull-to-refresh reloads from the start, load-more asks for
 * the next page using the last comment's id and the list size as a cursor, and the submit button
 * posts through AddComment. All four tasks share commentsArray, commentadapter and comments_Count.
 * Each task is tracked by a field that blocks a second copy while it runs, and each task applies
 * its response only while Constant_Strings.HANDLE_ONPOST is true.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.raltafen.taskkers.adapter.CommentAdapter;
import com.raltafen.taskkers.objects.Comments;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own back and submit taps through onClick; the inner AsyncTask classes read and write
 * this activity's fields directly.
 */
public class CommentsActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so the value is shared by every instance and is overwritten by the to_name extra of
	 * each new launch.
	 */
	public static String to_name = "";

	private PullAndLoadListView lvComments;
	private Button btnsubmit;

	private ImageView btnBack;
	private TextView txtHeader, tv_comment_count, tvcommentlimit;
	private EditText edtcomments;

	/**
	 * These keep their empty defaults if the extras cannot be read; from stays empty unless a
	 * "from" extra is present, and comments_Count holds the count as the server's string.
	 */
	private String jobId = "", to_user_id = "", from = "",
			comments_Count = "0";
	private JSONParser jsonParser;

	/**
	 * These task references act as single-run guards: each is non-null while its task is running
	 * and is set back to null at the end of onPostExecute.
	 */
	private AddComment objaddcomment = null;
	private LoadMoreComments objectloadmoredatatask = null;
	private PullToRefreshComments objectpulltorefresh = null;
	private AsyncGetComments objcommentsdetail = null;

	private AppPreferences apppref;

	/**
	 * New posts are inserted at index 0 and later pages are appended, so the last element's
	 * comment_id is the cursor that LoadMoreComments sends.
	 */
	private ArrayList<Comments> commentsArray = new ArrayList<Comments>();
	private CommentAdapter commentadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.comments_activity);
			jsonParser = new JSONParser();
			apppref = new AppPreferences(getContext());

			// If the intent has no extras, getExtras() returns null and the call throws; the catch
			// keeps the defaults. A missing key makes getString return null instead.
			try {
				jobId = getIntent().getExtras().getString("JobId");
				to_user_id = getIntent().getExtras().getString("to_user_id");
				to_name = getIntent().getExtras().getString("to_name");

				if (getIntent().getExtras().containsKey("from"))
					from = getIntent().getExtras().getString("from");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Must run before the load starts and before initListener, because those use
			// lvComments, tv_comment_count, btnsubmit and btnBack, which are assigned here.
			initComponent();

			if (CommonFunctions.isConnectedToInternet(getContext())) {
				// On a new instance the field is still null, so this branch starts the first load.
				if (objcommentsdetail == null) {
					objcommentsdetail = new AsyncGetComments();
					objcommentsdetail.execute();
				} else {
					objcommentsdetail = null;
				}
			} else {
				CommonFunctions.toastShort(getContext(),
						"No Internet Connection");
			}

			initListener();

			// When offline, onRefreshComplete is still called so the header stops spinning. While
			// a refresh task is running, further pulls start nothing, and that task releases the
			// header when it finishes.
			lvComments.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Do work to refresh the list here.
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						if (objectpulltorefresh == null) {
							objectpulltorefresh = new PullToRefreshComments();
							objectpulltorefresh.execute();
						}
					} else {
						lvComments.onRefreshComplete();
						CommonFunctions.toastShort(getContext(),
								"No Internet Connection");
					}
				}
			});

			// Same pattern as the refresh listener: offline releases the footer at once, and a
			// running load-more task blocks a second one.
			lvComments.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {

					// Do the background task to fetch next page of data.
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						if (objectloadmoredatatask == null) {
							objectloadmoredatatask = new LoadMoreComments();
							objectloadmoredatatask.execute();
						}

					} else {
						lvComments.onLoadMoreComplete();
						CommonFunctions.toastShort(getContext(),
								"No Internet Connection");
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initListener() {
		btnsubmit.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * The text is trimmed before the length check, so whitespace-only input such as "   " gives
	 * length 0, shows the error and keeps focus in the field.
	 */
	private boolean isDataValide() {

		if (edtcomments.getText().toString().trim().length() <= 0) {
			edtcomments.setError(getString(R.string.err_comment));
			edtcomments.requestFocus();
			return false;
		} else {
			// Clears any earlier error once the input is valid.
			edtcomments.setError(null);
		}

		return true;
	}

	/**
	 * Exceptions are printed and swallowed, so a missing view leaves later fields null.
	 */
	private void initComponent() {
		try {
			edtcomments = (EditText) findViewById(R.id.edtcomments);
			edtcomments.setTypeface(CommonFunctions.getRegular(getContext()));

			btnsubmit = (Button) findViewById(R.id.btnsubmit);
			btnsubmit.setTypeface(CommonFunctions.getBold(getContext()));

			btnBack = (ImageView) findViewById(R.id.btnBack);
			txtHeader = (TextView) findViewById(R.id.txtHeader);
			txtHeader.setTypeface(CommonFunctions.getBold(getContext()));
			tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
			tv_comment_count.setTypeface(CommonFunctions.getRegular(getContext()));
			tvcommentlimit = (TextView) findViewById(R.id.tvcommentlimit);
			tvcommentlimit.setTypeface(CommonFunctions.getRegular(getContext()));

			lvComments = (PullAndLoadListView) findViewById(R.id.lvComments);
			lvComments.setDividerHeight(0);

			tv_comment_count.setVisibility(View.VISIBLE);

			// Runs only after both views are bound, since it takes both of them.
			CommonFunctions.EditTextChangedListener(edtcomments, tvcommentlimit);
			txtHeader.setText(getString(R.string.comments));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the list adapter with a single-row placeholder. Clearing the item listener and
	 * using a transparent selector means the placeholder row cannot be clicked and shows no
	 * highlight. commentadapter is left as it was.
	 */
	public void setEmptyAdapter() {
		String[] arr = { getString(R.string.no_comments_available) };
		ArrayAdapter<String> arr_adap = new ArrayAdapter<String>(getContext(),
				R.layout.template_text, arr);
		lvComments.setAdapter(arr_adap);
		lvComments.setCacheColorHint(Color.TRANSPARENT);
		lvComments.setOnItemClickListener(null);
		lvComments.setSelector(android.R.color.transparent);
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before leaving the screen or sending, using the tapped view's
		// window token.
		switch (v.getId()) {
		case R.id.btnBack:
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;

		case R.id.btnsubmit:
			InputMethodManager imm1 = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// Connectivity is checked before validation, so tapping while offline only shows the
			// toast and sets no field error.
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if (isDataValide()) {
					// If a post is still running, this tap only clears the reference; the next tap
					// then starts a new AddComment.
					if (objaddcomment == null) {
						objaddcomment = new AddComment();
						objaddcomment.execute();
					} else {
						objaddcomment = null;
					}
				}
			} else
				CommonFunctions.toastShort(getContext(),
						"No Internet Connection");
			break;
		}
	}

	/**
	 * Posts the text in edtcomments. On success it adds the comment locally instead of reloading
	 * the thread.
	 */
	public class AddComment extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog;
		JSONObject jsonObject;
		String responcecode;

		// Animation used for custom progressbar.
		private AnimationDrawable anim;

		/**
		 * Builds a modal, non-cancelable progress dialog with an animated image. setContentView is
		 * called after show(), because ProgressDialog sets up its own layout when it is first
		 * shown.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pDialog = new ProgressDialog(getContext());
				LayoutInflater mInflater = (LayoutInflater) CommentsActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflate the Layout
				LinearLayout mLinearLayout = (LinearLayout) mInflater.inflate(
						R.layout.custom_progress, null);
				// If the animation setup fails, the dialog is still shown with the inflated
				// layout.
				try {
					ImageView mImageView = (ImageView) mLinearLayout
							.findViewById(R.id.image);
					mImageView
							.setBackgroundResource(R.anim.custom_progress);
					anim = (AnimationDrawable) mImageView.getBackground();
					anim.setOneShot(false);
					anim.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				pDialog.setContentView(mLinearLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread. from_user_id and user_id both carry the signed-in user's
			// id.
			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_comments_add);
				HashMap<String, String> postDataParams = new HashMap<String, String>();
				postDataParams.put("job_id", jobId);
				postDataParams.put("from_user_id", new AppPreferences(
						getContext()).getUserId());
				postDataParams.put("user_id", apppref.getUserId());
				postDataParams.put("email_id", apppref.getEmailId());
				postDataParams.put("to_user_id", to_user_id);
				postDataParams.put("device_type", "Android");
				postDataParams.put("message", edtcomments.getText().toString()
						.trim());

				// If the call fails or throws, jsonObject stays null and onPostExecute skips all
				// handling.
				jsonObject = jsonParser.performPostServiceCall(url,
						postDataParams, (Activity) getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				// When the flag is false, this one response is dropped and the flag is set back to
				// true, so later responses are handled again.
				if (Constant_Strings.HANDLE_ONPOST) {

					if (jsonObject != null) {

						responcecode = jsonObject.getString("response_code");

						// Response code "7" shows the blocked-user alert with the server's
						// message.
						if (responcecode.equals("7")) {

							CommonFunctions.showAlertForBlockedUser(
									getContext(),
									jsonObject.getString("message"));

						} else if (responcecode.equalsIgnoreCase("6")) {
							// Response code "6" clears cached lists in other screens: listBids
							// when no "type" extra was passed, and listCurrentTask or listWonTask
							// when from is "current" or "won". The empty catches ignore any
							// failure, and the success alert is shown afterwards.
							if (!getIntent().getExtras().containsKey("type")) {
								try {
									Customer_QuotesSuggestionsActivity.listBids
											.clear();
								} catch (Exception e) {
								}
							}
							try {
								if(from.length()>0){
									if(from.equals("current")){
										Business_AppliedWorkActivity.listCurrentTask.clear();
									}else if(from.equals("won")){
										Business_AppliedWorkActivity.listWonTask.clear();
									}
								}
							} catch (Exception e) {
							}
							CommonFunctions.showCustomAlertForSuccess(
									CommentsActivity.this,
									jsonObject.getString("message"), true,false);
						} else if (responcecode.equalsIgnoreCase("1")) {

							// Response code "1" takes the total from the server. For example, if
							// the server returns "4", the label shows "(4)".
							comments_Count = jsonObject
									.getString("comment_count");
							tv_comment_count.setText("(" + comments_Count + ")");

							// The new comment is built from the server's id, time and user ids
							// plus the locally typed text.
							Comments objComments = new Comments();

							objComments.setComment_id(jsonObject
									.getString("comment_id"));
							objComments.setMessage(edtcomments.getText()
									.toString().trim());

							// The field is cleared only after its text has been copied into the
							// comment.
							edtcomments.setText("");

							objComments.setPostedtime(jsonObject
									.getString("postedtime"));
							objComments.setFromUserId(jsonObject
									.getString("fromuserid"));
							objComments.setToUserId(jsonObject
									.getString("touserid"));

							// Index 0 puts the new comment first. With three comments already
							// loaded, the new one becomes element 0 and the others shift to 1 to
							// 3.
							commentsArray.add(0, objComments);

							// A new adapter replaces whatever the list showed, including the
							// no-comments placeholder from setEmptyAdapter.
							commentadapter = new CommentAdapter(getContext(),
									commentsArray, getResources());
							lvComments.setAdapter(commentadapter);
							commentadapter.notifyDataSetChanged();
						} else {
							// Any other response code only shows the server's message as a toast.
							CommonFunctions.toastShort(getContext(),
									jsonObject.getString("message"));
						}

					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs outside the try block, so the guard is reset and the dialog is dismissed even
			// if parsing throws.
			objaddcomment = null;
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
		}

	}

	/**
	 * Reloads the comments from the start of the list.
	 */
	private class PullToRefreshComments extends
			AsyncTask<Void, Void, Void> {

		/**
		 * Holds the response between doInBackground and onPostExecute; it stays null if the
		 * request fails.
		 */
		JSONObject jsonObject;
		JSONArray comments;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_comments_get);

				HashMap<String, String> postDataParams = new HashMap<String, String>();

				postDataParams.put("job_id", jobId);
				// With last_id and start_limit both "0", this sends the same request as the
				// initial load, so it returns the first page.
				postDataParams.put("last_id", "0");
				postDataParams.put("start_limit", "0");

				postDataParams.put("from_user_id", apppref.getUserId());

				postDataParams.put("user_id", apppref.getUserId());
				postDataParams.put("email_id", apppref.getEmailId());
				postDataParams.put("to_user_id", to_user_id);

				jsonObject = jsonParser.performPostServiceCall(url,
						postDataParams, (Activity) getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				if (Constant_Strings.HANDLE_ONPOST) {
					if (jsonObject != null) {

						String responcecode = jsonObject
								.getString("response_code");

						if (responcecode.equals("7")) {

							CommonFunctions.showAlertForBlockedUser(
									getContext(),
									jsonObject.getString("message"));

						} else {
							// The list is cleared before parsing. If "comments" is null or empty,
							// no adapter or placeholder is set here, unlike the initial load.
							commentsArray.clear();
							if (!jsonObject.isNull("comments")) {

								comments = jsonObject.getJSONArray("comments");

								for (int i = 0; i < comments.length(); i++) {

									JSONObject obj = comments.getJSONObject(i);
									Comments objComments = new Comments();

									objComments.setComment_id(obj.getString("comment_id"));
									objComments.setMessage(obj.getString("message"));
									objComments.setPostedtime(obj.getString("postedtime"));
									objComments.setFromUserId(obj.getString("fromuserid"));
									objComments.setToUserId(obj.getString("touserid"));
									commentsArray.add(objComments);

								}

								// The adapter is replaced whenever comments came back, so they also
								// take the place of the no-comments placeholder.
								if (!commentsArray.isEmpty()) {

									commentadapter = new CommentAdapter(getContext(), commentsArray, getResources());
									lvComments.setAdapter(commentadapter);
									commentadapter.notifyDataSetChanged();

								}
							}

							// comment_count is optional; if it is absent, the label keeps its
							// previous value.
							if (!jsonObject.isNull("comment_count")) {
								comments_Count = jsonObject
										.getString("comment_count");
								tv_comment_count.setText("(" + comments_Count
										+ ")");
							}
						}
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is outside the try block, so the header is released even after a parse error.
			lvComments.onRefreshComplete();
			objectpulltorefresh = null;
		}

		/**
		 * Runs instead of onPostExecute when the task is cancelled, so the header has to be
		 * released here too.
		 */
		@Override
		protected void onCancelled() {
			try {
				lvComments.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the next page of comments and appends it to the list.
	 */
	public class LoadMoreComments extends AsyncTask<Void, Void, Void> {

		JSONObject jsonObject;
		JSONArray comments;

		@Override
		protected Void doInBackground(Void... params) {

			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_comments_get);

				HashMap<String, String> postDataParams = new HashMap<String, String>();

				postDataParams.put("job_id", jobId);

				// The cursor is the last comment's id, and start_limit is the current size. With
				// 10 loaded comments, this sends start_limit "10". If the list is empty, get(-1)
				// throws, the catch runs, and no request is sent.
				postDataParams
						.put("last_id",
								commentsArray.get(commentsArray.size() - 1)
										.getComment_id());

				postDataParams.put("start_limit",
						String.valueOf(commentsArray.size()));
				postDataParams.put("from_user_id", apppref.getUserId());
				postDataParams.put("user_id", apppref.getUserId());
				postDataParams.put("email_id", apppref.getEmailId());
				postDataParams.put("to_user_id", to_user_id);

				jsonObject = jsonParser.performPostServiceCall(url,
						postDataParams, (Activity) getContext());
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				if (Constant_Strings.HANDLE_ONPOST) {
					if (jsonObject != null) {

						String responcecode = jsonObject
								.getString("response_code");

						if (responcecode.equals("7")) {

							CommonFunctions.showAlertForBlockedUser(
									getContext(),
									jsonObject.getString("message"));

						} else if (!jsonObject.isNull("comments")) {

							comments = jsonObject.getJSONArray("comments");
							// The size is recorded before appending. For example, with start 10
							// and 5 new rows, the list grows to 15 and setSelection(9) keeps the
							// row that was last in view.
							int start = commentsArray.size();

							for (int i = 0; i < comments.length(); i++) {
								JSONObject obj = comments.getJSONObject(i);
								Comments objComments = new Comments();
								objComments.setComment_id(obj.getString("comment_id"));
								objComments.setMessage(obj.getString("message"));
								objComments.setPostedtime(obj.getString("postedtime"));
								objComments.setFromUserId(obj.getString("fromuserid"));
								objComments.setToUserId(obj.getString("touserid"));
								commentsArray.add(objComments);
							}

							// Assumes commentadapter already exists, which holds once a load with
							// comments has created it.
							commentadapter.addAll(commentsArray);
							lvComments.setSelection(start - 1);
							commentadapter.notifyDataSetChanged();

						}

					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is outside the try block, so the footer is released and the guard is reset on
			// every path that reaches onPostExecute.
			lvComments.onLoadMoreComplete();
			objectloadmoredatatask = null;
		}

		@Override
		protected void onCancelled() {
			try {
				lvComments.onLoadMoreComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the first page behind the same modal progress dialog as AddComment. It shows either
	 * the comments or the placeholder and updates the count label.
	 */
	public class AsyncGetComments extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog;
		// Animation used for custom progressbar.
		private AnimationDrawable anim;
		String id = "", image = "", jobtitle = "", jobdesc = "", closeddate = "";
		String star_rating = "", per_rating = "";
		JSONObject jsonObject;
		JSONArray data;
		JSONArray comments;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pDialog = new ProgressDialog(getContext());
				LayoutInflater mInflater = (LayoutInflater) CommentsActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Inflate the Layout
				LinearLayout mLinearLayout = (LinearLayout) mInflater.inflate(
						R.layout.custom_progress, null);
				try {
					ImageView mImageView = (ImageView) mLinearLayout
							.findViewById(R.id.image);
					mImageView
							.setBackgroundResource(R.anim.custom_progress);
					anim = (AnimationDrawable) mImageView.getBackground();
					anim.setOneShot(false);
					anim.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				pDialog.setContentView(mLinearLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				String url = getString(R.string.connection)
						+ getString(R.string.service_comments_get);

				HashMap<String, String> postDataParams = new HashMap<String, String>();
				// These are the same parameters as the pull-to-refresh request; last_id "0" and
				// start_limit "0" ask for the first page.
				postDataParams.put("job_id", jobId);
				postDataParams.put("start_limit", "0");

				postDataParams.put("from_user_id", apppref.getUserId());

				postDataParams.put("user_id", apppref.getUserId());
				postDataParams.put("email_id", apppref.getEmailId());
				postDataParams.put("to_user_id", to_user_id);
				postDataParams.put("last_id", "0");
				jsonObject = jsonParser.performPostServiceCall(url,
						postDataParams, (Activity) getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				if (Constant_Strings.HANDLE_ONPOST) {
					if (jsonObject != null) {

						String responcecode = jsonObject
								.getString("response_code");

						if (responcecode.equals("7")) {

							CommonFunctions.showAlertForBlockedUser(
									getContext(),
									jsonObject.getString("message"));

						} else {
							// Clearing first means a reload replaces the list instead of adding to
							// it.
							commentsArray.clear();
							if (!jsonObject.isNull("comments")) {

								comments = jsonObject.getJSONArray("comments");

								for (int i = 0; i < comments.length(); i++) {
									JSONObject obj = comments.getJSONObject(i);
									Comments objComments = new Comments();
									objComments.setComment_id(obj.getString("comment_id"));
									objComments.setMessage(obj.getString("message"));
									objComments.setPostedtime(obj.getString("postedtime"));
									objComments.setFromUserId(obj.getString("fromuserid"));
									objComments.setToUserId(obj.getString("touserid"));
									commentsArray.add(objComments);

								}

								// An empty "comments" array shows the placeholder. Otherwise the
								// unread badge of the list row that opened this screen is reset
								// before the adapter is set.
								if (commentsArray.size() <= 0) {
									setEmptyAdapter();
								} else {
									// Reset the unread count of the list entry this screen was opened from.
									try {
										if (getIntent().getExtras().containsKey(
												"pos")) {
											// A "pos" value that is not numeric throws
											// NumberFormatException here, which is caught by the
											// outer catch. An index out of range is caught by the
											// inner empty catch.
											int pos = Integer.parseInt(getIntent()
													.getExtras()
													.getString("pos"));

											try {
												// A "type" extra selects the business lists, where
												// SelectedTab "0" picks the current tasks and
												// anything else picks the won tasks. Without "type",
												// the row in listBids is reset.
												if (getIntent().getExtras()
														.containsKey("type")) {
													if (Business_AppliedWorkActivity.SelectedTab
															.equals("0")) {
														Business_AppliedWorkActivity.listCurrentTask
																.get(pos)
																.setMessage_count(
																		"0");
													} else {
														Business_AppliedWorkActivity.listWonTask
																.get(pos)
																.setMessage_count(
																		"0");
													}
												} else {
													Customer_QuotesSuggestionsActivity.listBids
															.get(pos)
															.setTotal_comment(
																	"0");
												}
											} catch (Exception e) {
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									// This runs after both catches, so a failed badge reset does
									// not stop the comments from being shown.
									commentadapter = new CommentAdapter(
											getContext(), commentsArray,
											getResources());
									lvComments.setAdapter(commentadapter);
								}
							} else {
								// A null "comments" value is treated like an empty array.
								setEmptyAdapter();
							}
							if (!jsonObject.isNull("comment_count")) {
								comments_Count = jsonObject
										.getString("comment_count");
								tv_comment_count.setText("(" + comments_Count
										+ ")");
							}
						}

					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stops the animation, closes the dialog and clears the guard, so a later load can
			// run.
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
			objcommentsdetail = null;
		}
	}

	/**
	 * Returns the outer activity, which lets inner tasks get a Context and makes the cast to
	 * Activity in performPostServiceCall valid.
	 */
	private Context getContext() {
		return CommentsActivity.this;
	}
}
