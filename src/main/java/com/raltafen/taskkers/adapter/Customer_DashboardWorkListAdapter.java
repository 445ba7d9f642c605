/*
 * Binds a list of TaskListDetail rows to list item views for the customer dashboard. The layout
 * and the fields shown depend on the static Customer_DashboardActivity.SelectedTab value ("0", "1"
 * or "2"). Row taps open a detail screen, reading the job from that activity's static list for the
 * current tab. On devices below Ice Cream Sandwich, each open or discarded row has a stop/start
 * quoting control. Tapping it records the row position in the shared pos field, asks for
 * confirmation, then runs AsyncDeleteResumeTask, which posts the job to the server. On success the
 * task moves the job between the open and discarded counts and refreshes the list;
 * objDeleteResumeTask keeps a second task from starting while one is running.
 */
package com.raltafen.taskkers.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.Customer_ClosedWorkDetailActivity;
import com.raltafen.taskkers.Customer_DashboardActivity;
import com.raltafen.taskkers.Customer_QuotesSuggestionsActivity;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.taskkers.objects.TaskListDetail;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

public class Customer_DashboardWorkListAdapter extends BaseAdapter {
	/**
	 * Stays null when the one-argument constructor is used; getCount treats null as an empty list,
	 * but clear() needs a non-null list.
	 */
	private LinkedList<TaskListDetail> data = null;
	private LayoutInflater mInflater;
	private ImageLoaderForUserProfile imageLoader;
	private Context context;
	/**
	 * Edge length in pixels of category thumbnails, used both to size the image loader and as the
	 * x/y values in each thumbnail URL.
	 */
	private int imagesize;
	/**
	 * Position of the last row whose stop/start control was tapped; AsyncDeleteResumeTask and
	 * updateCounts read it later instead of taking a parameter.
	 */
	private int pos;
	/**
	 * Non-null while a stop/start request is running; onPostExecute sets it back to null.
	 */
	private AsyncDeleteResumeTask objDeleteResumeTask = null;

	public Customer_DashboardWorkListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		// getDimension already returns pixels, which are doubled and truncated to int before the
		// density multiply; for example 30.0 px becomes 60, and a density of 2 gives 120.
		imagesize = (int) (context.getResources().getDimension(
				R.dimen.category_round) * 2.0F)
				* CommonFunctions.getDensityOfThisDevice(this.context);
		// The loader gets the application context rather than the activity, with a square target
		// of imagesize.
		imageLoader = new ImageLoaderForUserProfile(
				this.context.getApplicationContext(), imagesize, imagesize);
	}

	public Customer_DashboardWorkListAdapter(Context context,
			LinkedList<TaskListDetail> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;

		imagesize = (int) (context.getResources().getDimension(
				R.dimen.category_round) * 2.0F)
				* CommonFunctions.getDensityOfThisDevice(this.context);
		imageLoader = new ImageLoaderForUserProfile(
				this.context.getApplicationContext(), imagesize, imagesize);
	}

	/**
	 * Replaces the list reference instead of appending, so the adapter then shares the caller's
	 * list rather than holding a copy.
	 */
	public void add(LinkedList<TaskListDetail> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Empties the shared list in place, so the list the caller passed in is emptied too.
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		if (data == null)
			return 0;
		return data.size();
	}

	/**
	 * Returns the position itself, not the TaskListDetail at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Which layout is inflated, and which holder fields are filled, depends on SelectedTab at
	 * inflation time; a recycled view keeps the holder built then.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Tabs "0" and "2" use the open-style layout, with a separate layout below Ice Cream
			// Sandwich; any other tab value gets the closed layout.
			if (Customer_DashboardActivity.SelectedTab.equals("0")
					|| Customer_DashboardActivity.SelectedTab.equals("2")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					convertView = mInflater.inflate(R.layout.open_list_item,
							null);
				else
					convertView = mInflater.inflate(
							R.layout.customerdashboard_lower_api_item, null);
			} else {
				convertView = mInflater.inflate(R.layout.closed_list_item, null);
			}
			holder = new ViewHolder();
			holder.taskTitle = (TextView) convertView
					.findViewById(R.id.taskTitle);
			holder.taskTitle.setTypeface(CommonFunctions
					.getRegular(this.context));
			holder.imgCategory = (ImageView) convertView
					.findViewById(R.id.imgCategory);
			// Only these tabs look up the status and quote views, so for tab "1" those holder
			// fields stay null; they are only used under the same tab check further down.
			if (Customer_DashboardActivity.SelectedTab.equals("0")
					|| Customer_DashboardActivity.SelectedTab.equals("2")) {
				holder.tvStatus = (TextView) convertView
						.findViewById(R.id.tvStatus);
				holder.ll_status = (LinearLayout) convertView
						.findViewById(R.id.ll_status);
				holder.tv_jobhire_status = (TextView) convertView
						.findViewById(R.id.tvStatusHire);
				holder.txtQuotes = (TextView) convertView
						.findViewById(R.id.txtQuotes);
				holder.labelQuotes = (TextView) convertView
						.findViewById(R.id.labelQuotes);

				holder.txtQuotes.setTypeface(CommonFunctions
						.getRegular(this.context));
				holder.tvStatus.setTypeface(CommonFunctions
						.getBold(this.context));
				holder.labelQuotes.setTypeface(CommonFunctions
						.getRegular(this.context));
				holder.tv_jobhire_status.setTypeface(CommonFunctions
						.getRegular(this.context));
				// The stop/start text view exists only in the lower-API layout, so it is looked up
				// only there.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					holder.tvStopStartQuoting = (TextView) convertView
							.findViewById(R.id.tvStopStartQuoting);
					holder.tvStopStartQuoting
							.setTypeface(CommonFunctions.getBold(context));
				}
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is printed and the view is still returned, possibly only
		// partly filled.
		try {
			// Builds the thumbnail request as service + "?src=" + image base + category image
			// name; with imagesize 120 the suffix below is "&x=120&y=120&q=100&f=0".
			String thumbImageUrl = context.getString(R.string.service_thumb)
					+ "?src="
					+ context.getString(R.string.connection_category_image_url)
					+ data.get(position).getCatImgName();
			String url = thumbImageUrl + "&x=" + imagesize + "&y=" + imagesize
					+ "&q=100" + "&f=" + "0";

			imageLoader.DisplayImage(url, holder.imgCategory,
					context.getResources());
			if (Customer_DashboardActivity.SelectedTab.equals("0")
					|| Customer_DashboardActivity.SelectedTab.equals("2")) {
				holder.txtQuotes.setText(data.get(position).getTotalQuote());

				// The status shows only when it is non-null, non-empty and not the literal text
				// "null"; otherwise it is hidden and cleared so a recycled view does not keep the
				// previous row's text.
				if (data.get(position).getJobStatus() != null
						&& !data.get(position).getJobStatus().equals("")
						&& !data.get(position).getJobStatus().equals("null")) {
					holder.tvStatus.setText(data.get(position).getJobStatus());
					holder.tvStatus.setVisibility(View.VISIBLE);
					holder.ll_status.setVisibility(View.VISIBLE);
				} else {
					holder.tvStatus.setVisibility(View.GONE);
					holder.tvStatus.setText("");
					holder.ll_status.setVisibility(View.GONE);
				}
				if (data.get(position).getJobhirestatus() != null
						&& !data.get(position).getJobhirestatus().equals("")
						&& !data.get(position).getJobhirestatus().equals("null")) {
					holder.tv_jobhire_status.setText(data.get(position)
							.getJobhirestatus());
					holder.tv_jobhire_status.setVisibility(View.VISIBLE);
					// ll_status becomes visible if either status is present, which overrides the
					// GONE set above when only the hire status exists.
					holder.ll_status.setVisibility(View.VISIBLE);
				} else {
					holder.tv_jobhire_status.setVisibility(View.GONE);
					holder.tv_jobhire_status.setText("");
				}

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// The open tab offers Stop Quoting, sending type "1"; the discarded tab offers
					// Start Quoting, sending type "0".
					if (Customer_DashboardActivity.SelectedTab.equals("0")) {
						holder.tvStopStartQuoting.setText("Stop Quoting");
						holder.tvStopStartQuoting.setTextColor(context
								.getResources().getColor(R.color.button_red));
					} else {
						holder.tvStopStartQuoting.setText("Start Quoting");
						holder.tvStopStartQuoting
								.setTextColor(context.getResources().getColor(
										R.color.button_green));
					}

					holder.tvStopStartQuoting
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Stores the position at tap time, because the background task
									// reads pos after the dialog is confirmed.
									pos = position;
									if (Customer_DashboardActivity.SelectedTab
											.equals("0"))
										showDeleteResumeConfirmDialog(
												"Are you sure you want to Stop Quoting for this Work?",
												"1");
									else
										showDeleteResumeConfirmDialog(
												"Are you sure you want to Start Quoting for this Work?",
												"0");
								}
							});
				}
			}
			holder.taskTitle.setText(data.get(position).getJobTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A whole-row tap listener is set only on the closed tab or below Ice Cream Sandwich.
		if (Customer_DashboardActivity.SelectedTab.equals("1")
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callOnClick(position);
				}
			});

		return convertView;
	}

	/**
	 * Reads from the activity's static list for the current tab, not from data. The closed tab
	 * passes only id and title; the open tab, and any tab other than "0" or "1", also pass bids,
	 * suggestions and category.
	 */
	private void callOnClick(int pos) {
		String jobId = "", jobTitle = "", bids = "", suggestion = "", category = "";

		if (Customer_DashboardActivity.SelectedTab.equals("0")) {
			jobId = Customer_DashboardActivity.listOpenTask.get(pos).getJobId();
			jobTitle = Customer_DashboardActivity.listOpenTask.get(pos)
					.getJobTitle();
			bids = Customer_DashboardActivity.listOpenTask.get(pos)
					.getTotalQuote();
			suggestion = Customer_DashboardActivity.listOpenTask.get(pos)
					.getTotalSuggesstion();
			category = Customer_DashboardActivity.listOpenTask.get(pos)
					.getCategoryName();
		} else if (Customer_DashboardActivity.SelectedTab.equals("1")) {
			jobId = Customer_DashboardActivity.listClosedTask.get(pos)
					.getJobId();
			jobTitle = Customer_DashboardActivity.listClosedTask.get(pos)
					.getJobTitle();
		} else {
			jobId = Customer_DashboardActivity.listDiscardedTasks.get(pos)
					.getJobId();
			jobTitle = Customer_DashboardActivity.listDiscardedTasks.get(pos)
					.getJobTitle();
			bids = Customer_DashboardActivity.listDiscardedTasks.get(pos)
					.getTotalQuote();
			suggestion = Customer_DashboardActivity.listDiscardedTasks.get(pos)
					.getTotalSuggesstion();
			category = Customer_DashboardActivity.listDiscardedTasks.get(pos)
					.getCategoryName();
		}

		// Closed jobs open the closed-work detail screen; open and discarded jobs open the quotes
		// and suggestions screen with the extra values.
		if (Customer_DashboardActivity.SelectedTab.equals("1"))
			context.startActivity(new Intent(context,
					Customer_ClosedWorkDetailActivity.class).putExtra("JobId",
					jobId).putExtra("JobTitle", jobTitle));
		else
			context.startActivity(new Intent(context,
					Customer_QuotesSuggestionsActivity.class).putExtra("JobId",
					jobId).putExtra("JobTitle", jobTitle)
					.putExtra("category", category).putExtra("bids", bids)
					.putExtra("suggestion", suggestion));
	}

	/**
	 * type is passed through unchanged as the request type of AsyncDeleteResumeTask.
	 */
	protected void showDeleteResumeConfirmDialog(String msg, final String type) {
		final Dialog dialog = new Dialog(this.context);
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Copies the dialog window's current attributes first, then changes only the width and
		// height, so the popup spans the screen width.
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		TextView tvPopupMsg = (TextView) window.findViewById(R.id.tv_popup_msg);
		tvPopupMsg.setText(msg);
		tvPopupMsg.setTypeface(CommonFunctions.getRegular(context));
		Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
		btnOk.setText("Yes");
		btnOk.setTypeface(CommonFunctions.getBold(context));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (CommonFunctions.isConnectedToInternet(context)) {
					// While a task is in flight, confirming again starts nothing.
					if (objDeleteResumeTask == null) {
						objDeleteResumeTask = new AsyncDeleteResumeTask();
						objDeleteResumeTask.execute(type);
					}
				} else
					CommonFunctions.toastShort(context, "No Internet Connection");
			}
		});
		Button btnCancel = (Button) window
				.findViewById(R.id.btn_popup_cancel);
		btnCancel.setText("No");
		btnCancel.setTypeface(CommonFunctions.getBold(context));
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so only Yes or No closes the popup.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Moves one job between the two dashboard counters. On the open tab it removes the job at pos
	 * from the open list, adds one to the discarded count and lowers the open count; on other tabs
	 * it does the reverse. For example, open "5" and discarded "2" become "4" and "3". If a
	 * counter does not parse, the exception is printed after the list removal has already
	 * happened.
	 */
	public void updateCounts() {
		if (Customer_DashboardActivity.SelectedTab.equals("0")) {
			try {
				Customer_DashboardActivity.listOpenTask.remove(pos);
				int iOpenCount = Integer
						.parseInt(Customer_DashboardActivity.tvOpenCount
								.getText().toString().trim());
				int iDiscardedCount = Integer
						.parseInt(Customer_DashboardActivity.tvDiscardedJobCount
								.getText().toString().trim());

				Customer_DashboardActivity.tvDiscardedJobCount
						.setText(String.valueOf(iDiscardedCount + 1));

				// A count of 1 or less is written as "0", so the shown count never goes below
				// zero.
				if (iOpenCount > 1)
					Customer_DashboardActivity.tvOpenCount
							.setText(String.valueOf(iOpenCount - 1));
				else
					Customer_DashboardActivity.tvOpenCount.setText("0");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Customer_DashboardActivity.listDiscardedTasks.remove(pos);
				int iOpenCount = Integer
						.parseInt(Customer_DashboardActivity.tvOpenCount
								.getText().toString().trim());
				int iDiscardedCount = Integer
						.parseInt(Customer_DashboardActivity.tvDiscardedJobCount
								.getText().toString().trim());

				Customer_DashboardActivity.tvOpenCount
						.setText(String.valueOf(iOpenCount + 1));

				if (iDiscardedCount > 1)
					Customer_DashboardActivity.tvDiscardedJobCount
							.setText(String.valueOf(iDiscardedCount - 1));
				else
					Customer_DashboardActivity.tvDiscardedJobCount.setText("0");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On the open tab with an empty list, shows the post-new-task layout in place of the list; in
	 * every other case the list is shown and that layout is hidden.
	 */
	public void isShowNewTaskButton() {
		try {
			if (Customer_DashboardActivity.SelectedTab.equals("0")
					&& Customer_DashboardActivity.listOpenTask.size() <= 0) {
				Customer_DashboardActivity.layoutPostNewTask
						.setVisibility(View.VISIBLE);
				Customer_DashboardActivity.listview.setVisibility(View.GONE);
			} else {
				Customer_DashboardActivity.layoutPostNewTask
						.setVisibility(View.GONE);
				Customer_DashboardActivity.listview.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class ViewHolder {
		TextView taskTitle;
		ImageView imgCategory;
		TextView tvStatus;
		TextView tv_jobhire_status;
		LinearLayout ll_status;
		TextView txtQuotes;
		TextView labelQuotes;
		TextView tvStopStartQuoting;
	}

	/**
	 * Takes the request type as its only argument. It returns the server message, "error" on an
	 * exception, or null when there is no response, and stores the response code in success.
	 */
	private class AsyncDeleteResumeTask extends
			AsyncTask<String, Void, String> {
		ProgressDialog pDialog = null;
		/**
		 * Set only for response codes 1, 0, 6 and 7; any other code leaves it at 0.
		 */
		int success = 0;
		AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_progress,
					null);
			try {
				ImageView loaderImageView = (ImageView) layout
						.findViewById(R.id.image);
				// Loops the animation from R.anim.custom_progress; if this fails, the exception is
				// printed and the dialog is still shown.
				loaderImageView.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) loaderImageView.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// Called after show(), since the dialog installs its own content on first show and
			// would replace a layout set before it.
			pDialog.setContentView(layout);
		}

		protected String doInBackground(String... args) {
			try {
				String link = context.getString(R.string.connection)
						+ context.getString(R.string.service_delete_resume_task);
				HashMap<String, String> param = new HashMap<String, String>();
				JSONParser jsonParser = new JSONParser();
				// Uses the adapter's own list at the position captured at tap time, together with
				// the stored user id and email.
				param.put("job_id", data.get(pos).getJobId());
				param.put("type", args[0]);
				param.put("user_id",
						new AppPreferences(context).getUserId());
				param.put("email_id",
						new AppPreferences(context).getEmailId());
				// Casts context to Activity, so the adapter must be built with an Activity context
				// for this call to succeed.
				JSONObject obj = jsonParser.performPostServiceCall(link, param,
						(Activity) context);
				if (obj != null) {
					try {
						String code = obj.getString("response_code");
						if (code.equals("1"))
							success = 1;
						else if (code.equals("0"))
							success = 0;
						else if (code.equals("6"))
							success = 6;
						else if (code.equals("7"))
							success = 7;
						// The message is returned whatever the code, and onPostExecute decides how
						// to show it.
						return obj.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
						return "error";
					}
				} else
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
		}

		protected void onPostExecute(String message) {
			try {
				// When HANDLE_ONPOST is false, handling of this result is skipped once and the
				// flag is set back to true.
				if (Constant_Strings.HANDLE_ONPOST) {
					// A null response and "error" both lead to the connection-problem toast.
					if (message != null && !message.equals("error")) {
						// Code 7 shows the blocked-user alert; 1 updates the counts, refreshes the
						// rows and shows a toast; 6 shows a success alert; any other code shows
						// the message as a toast.
						if (success == 7)
							CommonFunctions.showAlertForBlockedUser(context,
									message);
						else if (success == 1) {
							updateCounts();
							notifyDataSetChanged();
							CommonFunctions.toastLong(context, message);
						} else if (success == 6) {
							CommonFunctions.showCustomAlertForSuccess(
									(Activity) context, message, false, false);
						} else {
							CommonFunctions.toastLong(context, message);
						}
					} else {
						CommonFunctions
								.toastShort(
										context,
										"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else
					Constant_Strings.HANDLE_ONPOST = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs whatever the result. Clearing objDeleteResumeTask lets the next confirmation
			// start a new request.
			isShowNewTaskButton();
			objDeleteResumeTask = null;
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
		}
	}
}
