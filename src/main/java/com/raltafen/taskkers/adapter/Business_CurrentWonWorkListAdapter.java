/*
 * Backs a list of a business user's jobs whose row layout and actions depend on the static
 * Business_AppliedWorkActivity.SelectedTab. Tabs "0" and "1" show price, address, contact and
 * message details with buttons that start other activities, while tab "2" shows a description with
 * Confirm and Cancel buttons. Confirm or Cancel stores the row's job id and position in jobId and
 * pos, then showConfirmCancelDialog asks for approval and starts AsyncConfirmTask or
 * AsyncCancelTask. Each task posts jobId with the stored user id and email, maps response_code
 * into its success field, and for some codes removes the row and adjusts the activity's static
 * count views. The tasks cast the context to Activity, so the adapter must be built with an
 * Activity context.
 */
package com.raltafen.taskkers.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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

import com.raltafen.taskkers.Business_AppliedWorkActivity;
import com.raltafen.taskkers.Business_ApplyForWorkActivity;
import com.raltafen.taskkers.Business_WorkDetailActivity;
import com.raltafen.taskkers.CommentsActivity;
import com.raltafen.taskkers.Customer_PortfolioActivity;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.taskkers.objects.AppliedTaskListDetailBusiness;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

public class Business_CurrentWonWorkListAdapter extends BaseAdapter {

	/**
	 * Held by reference: add and the two-argument constructor store the caller's list itself, so
	 * clear, doForRemoveItem and the cancel task change that same list. It is null until a list is
	 * supplied, which getCount reports as zero rows.
	 */
	private LinkedList<AppliedTaskListDetailBusiness> data = null;
	private LayoutInflater mInflater;
	private Context c = null;
	/**
	 * jobId and pos are written by the Confirm and Cancel handlers and read later by the tasks,
	 * jobId in doInBackground and pos in onPostExecute, so they must still describe the tapped row
	 * while the task runs.
	 */
	private String jobId;
	private int pos;

	/**
	 * Non-null while a task of that kind is running; showConfirmCancelDialog starts a new one only
	 * when the field is null and onPostExecute sets it back to null, so at most one confirm and
	 * one cancel request run at once.
	 */
	private AsyncConfirmTask objConfirmTask = null;
	private AsyncCancelTask objCancelTask = null;

	private ImageLoaderForUserProfile imageLoader;

	/**
	 * Pixel edge of the square thumbnail, given to the image loader and appended to the thumbnail
	 * URL as both x and y.
	 */
	private int imagesize = 0;

	public Business_CurrentWonWorkListAdapter(Context c) {
		this.mInflater = LayoutInflater.from(c);
		this.c = c;
		// The int cast applies before multiplying by the density factor: a dimension of 24.5px
		// gives (int)49.0 = 49, and a density factor of 2 makes imagesize 98.
		imagesize = (int) (2 * c.getResources().getDimension(
				R.dimen.category_round))
				* CommonFunctions.getDensityOfThisDevice(this.c);
		// The loader gets the application context and imagesize for both width and height.
		imageLoader = new ImageLoaderForUserProfile(
				this.c.getApplicationContext(), imagesize, imagesize);
	}

	public Business_CurrentWonWorkListAdapter(Context c,
			LinkedList<AppliedTaskListDetailBusiness> data) {

		this.mInflater = LayoutInflater.from(c);
		this.data = data;
		this.c = c;

		imagesize = (int) (2 * c.getResources().getDimension(
				R.dimen.category_round))
				* CommonFunctions.getDensityOfThisDevice(this.c);

		imageLoader = new ImageLoaderForUserProfile(
				this.c.getApplicationContext(), imagesize, imagesize);

	}

	/**
	 * Replaces the held list with the given one rather than appending to it, then redraws the
	 * rows.
	 */
	public void add(LinkedList<AppliedTaskListDetailBusiness> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Empties the held list in place, which also empties the list the caller passed in; data must
	 * already be non-null here.
	 */
	public void clear() {
		this.data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Returns the position itself, boxed as an Integer, not the row object; this adapter reads
	 * rows from data by position instead.
	 */
	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Builds or reuses a row. A new row gets the layout for the current tab and a ViewHolder
	 * filled only with that layout's views; the fields for the other layout stay null, so the
	 * binding below must use the same tab test. Listeners are attached on every call and capture
	 * position, so a recycled row acts on the job it currently shows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder holder = null;
		if (convertView == null) {

			// Tabs "0" and "1" share one layout; any other SelectedTab value, including "2", gets
			// the confirmation layout.
			if (Business_AppliedWorkActivity.SelectedTab.equals("0")
					|| Business_AppliedWorkActivity.SelectedTab.equals("1"))
				convertView = mInflater.inflate(
						R.layout.business_applied_tasklist_item, null);
			else
				convertView = mInflater.inflate(
						R.layout.business_confirmjob_tasklist_item, null);

			holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTitle.setTypeface(CommonFunctions.getBold(c));

			holder.imgCategory = (ImageView) convertView
					.findViewById(R.id.imgCategory);

			if (Business_AppliedWorkActivity.SelectedTab.equals("0")
					|| Business_AppliedWorkActivity.SelectedTab.equals("1")) {

				holder.layoutNewMessage = (LinearLayout) convertView
						.findViewById(R.id.layoutNewMessage);
				holder.tvNewMsgCnt = (TextView) convertView
						.findViewById(R.id.tvNewMsgCnt);
				holder.tvNewMsgCnt.setTypeface(CommonFunctions.getRegular(c));

				holder.tvNewMsg = (TextView) convertView
						.findViewById(R.id.tvNewMsg);
				holder.tvNewMsg.setTypeface(CommonFunctions.getRegular(c));

				holder.tvStatus = (TextView) convertView
						.findViewById(R.id.tvStatus);
				// On tab "1" the status view is INVISIBLE rather than GONE, so it keeps its space
				// and the other views in the row do not shift.
				if (Business_AppliedWorkActivity.SelectedTab.equals("1"))
					holder.tvStatus.setVisibility(View.INVISIBLE);
				else {
					holder.tvStatus.setTypeface(CommonFunctions.getBold(c));
					holder.tvStatus.setVisibility(View.VISIBLE);
				}

				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvPrice);
				holder.tvPrice.setTypeface(CommonFunctions.getRegular(c));

				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.tvAddress);
				holder.tvAddress.setTypeface(CommonFunctions.getRegular(c));

				holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				holder.tvDate.setTypeface(CommonFunctions.getRegular(c));

				holder.tvContactNo = (TextView) convertView
						.findViewById(R.id.tvContactNo);
				holder.tvContactNo.setTypeface(CommonFunctions.getRegular(c));

				// The view with id tvWebUrl is kept as tvEmail and is later filled with the
				// contact's email id.
				holder.tvEmail = (TextView) convertView
						.findViewById(R.id.tvWebUrl);
				holder.tvEmail.setTypeface(CommonFunctions.getRegular(c));

				holder.btnMessage = (Button) convertView
						.findViewById(R.id.btnMessage);
				holder.btnMessage.setTypeface(CommonFunctions.getRegular(c));

				holder.btnJobDetail = (Button) convertView
						.findViewById(R.id.btnJobDetail);
				holder.btnJobDetail.setTypeface(CommonFunctions.getRegular(c));

				holder.btnViewProfile = (Button) convertView
						.findViewById(R.id.btnViewProfile);
				holder.btnViewProfile.setTypeface(CommonFunctions.getRegular(c));

				holder.layoutMail = (LinearLayout) convertView
						.findViewById(R.id.layoutMail);

			} else {
				holder.tvJobDescription = (TextView) convertView
						.findViewById(R.id.tvJobDescription);
				holder.tvJobDescription.setTypeface(CommonFunctions.getRegular(c));

				holder.btnConfirm = (Button) convertView
						.findViewById(R.id.btnConfirm);
				holder.btnConfirm.setTypeface(CommonFunctions.getBold(c));
				holder.btnCancel = (Button) convertView
						.findViewById(R.id.btnCancel);
				holder.btnCancel.setTypeface(CommonFunctions.getBold(c));

			}

			// Storing the holder on the row lets a recycled convertView skip the lookups and
			// typeface setup above.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A tap on the whole row opens details only on the confirmation tab. The other tabs
		// use the Job Detail button instead. Set on every bind, so a recycled row opens its own job.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Business_AppliedWorkActivity.SelectedTab.equals("2")) {
					openDetailScreen(position);
				}
			}
		});

		// Any exception while binding is printed and the row is still returned as far as it was
		// filled.
		try {

			// Example: with cat_image "a.png" and imagesize 98 the URL is service_thumb + "?src="
			// + the category image base + "a.png&x=98&y=98&q=100&f=0".
			String url = c.getString(R.string.service_thumb)
					+ "?"
					+ "src="
					+ c.getString(R.string.connection_category_image_url)
					+ data.get(position).getCat_image();

			String newUrl = url + "&x=" + imagesize + "&y=" + imagesize
					+ "&q=100&f=0";

			imageLoader.DisplayImage(newUrl, holder.imgCategory,
					c.getResources());

			holder.tvTitle.setText(data.get(position).getJob_title());

			// Only tab "2" binds the description and the Confirm and Cancel buttons, since those
			// fields exist only in the confirmation layout.
			if (Business_AppliedWorkActivity.SelectedTab.equals("2")) {
				holder.tvJobDescription.setText(data.get(position).getJob_desc());

				// Cancel passes type "1" and Confirm passes "0"; showConfirmCancelDialog treats
				// "0" as confirm and any other value as cancel.
				holder.btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						jobId = data.get(position).getJob_id();
						pos = position;
						showConfirmCancelDialog(
								"Are you sure you want to Cancel this Work?",
								"1");
					}
				});

				holder.btnConfirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						jobId = data.get(position).getJob_id();
						pos = position;
						showConfirmCancelDialog(
								"Are you sure you want to Confirm this Work?",
								"0");
					}
				});

			} else {

				// A message count that is not a number throws and is swallowed, leaving the badge
				// as the recycled row last had it. Example: "3" shows the badge with 3, "0" hides
				// it.
				try {
					if (Integer
							.parseInt(data.get(position).getMessage_count()) > 0) {
						holder.tvNewMsgCnt.setText(data.get(position)
								.getMessage_count());
						holder.layoutNewMessage.setVisibility(View.VISIBLE);
					} else {
						holder.layoutNewMessage.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}

				holder.tvStatus.setText(data.get(position).getJob_status());
				holder.tvPrice.setText(data.get(position).getPrice());
				holder.tvAddress.setText(data.get(position).getAddress());
				holder.tvDate.setText(CommonFunctions.formatOnlyDate(data.get(
						position).getQttime()));
				holder.tvContactNo.setText(data.get(position).getC_contactno());

				// Calls only when the contact text is a real number: an empty value, "Restricted"
				// or "Not Available" (the last two case-insensitive) does nothing. ACTION_CALL
				// places the call directly instead of opening the dialer, and any failure, such as
				// a denied call permission, is printed.
				holder.tvContactNo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (!data.get(position).getC_contactno().equals("")
									&& !data.get(position).getC_contactno()
											.equalsIgnoreCase("Restricted")
									&& !data.get(position).getC_contactno()
											.equalsIgnoreCase("Not Available")) {
								Intent myIntentCall = new Intent(
										Intent.ACTION_CALL);
								myIntentCall.setData(Uri.parse("tel:"
										+ data.get(position).getC_contactno()));

								c.startActivity(myIntentCall);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				holder.tvEmail.setText(data.get(position).getC_emailid());

				holder.btnJobDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						openDetailScreen(position);
					}
				});

				holder.btnViewProfile.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						c.startActivity(new Intent(c,
								Customer_PortfolioActivity.class).putExtra(
								"customerId", data.get(position).getUser_id()));
					}
				});

				// The "from" extra is "current" on tab "0", "won" on tab "1" and empty otherwise;
				// "type" is always "currentwon" and the position is sent as a string.
				holder.btnMessage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						String strType = "";

						if (Business_AppliedWorkActivity.SelectedTab
								.equals("0"))
							strType = "current";
						else if (Business_AppliedWorkActivity.SelectedTab
								.equals("1"))
							strType = "won";

						c.startActivity(new Intent(c, CommentsActivity.class)
								.putExtra("JobId", data.get(position).getJob_id())
								.putExtra("to_name",
										data.get(position).getUser_name())
								.putExtra("type", "currentwon")
								.putExtra("pos", String.valueOf(position))
								.putExtra("from", strType)
								.putExtra("to_user_id",
										data.get(position).getUser_id()));
					}
				});

				// Opens Business_ApplyForWorkActivity in mail mode with the job id and the
				// contact's email, tagged with the same current or won origin as the message
				// button.
				holder.layoutMail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						String strType = "";

						if (Business_AppliedWorkActivity.SelectedTab
								.equals("0"))
							strType = "current";
						else if (Business_AppliedWorkActivity.SelectedTab
								.equals("1"))
							strType = "won";

						c.startActivity(new Intent(c,
								Business_ApplyForWorkActivity.class).putExtra(
								"jobId", data.get(position).getJob_id())
								.putExtra("type", "mail")
								.putExtra("from", strType)
								.putExtra("email",
										data.get(position).getC_emailid()));

					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Opens the job detail screen for the row with the apply button hidden; the row tap on tab "2"
	 * and the Job Detail button on the other tabs both land here.
	 */
	protected void openDetailScreen(final int position) {
		c.startActivity(new Intent(c, Business_WorkDetailActivity.class)
				.putExtra("JobId", data.get(position).getJob_id())
				.putExtra("isShowApplyButton", false)
				.putExtra("userId", data.get(position).getUser_id()));
	}

	/**
	 * Looked-up views of one row; which fields are set depends on the layout chosen when the row
	 * was inflated.
	 */
	static class ViewHolder {

		ImageView imgCategory;
		TextView tvTitle, tvJobDescription, tvNewMsg, tvNewMsgCnt, tvStatus,
				tvPrice, tvAddress, tvEmail, tvDate, tvContactNo;
		Button btnCancel, btnConfirm, btnJobDetail, btnViewProfile, btnMessage;
		LinearLayout layoutNewMessage, layoutMail;

	}

	/**
	 * Shows a full-width, untitled yes/no popup. Yes closes it and, when online, starts the
	 * confirm task for type "0" or the cancel task otherwise, unless one of that kind is already
	 * running; offline it only shows a toast. No just closes it.
	 */
	protected void showConfirmCancelDialog(String strMsg, final String type) {

		final Dialog dialog = new Dialog(c);
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Copies the window's current attributes first, so only width and height change and the
		// other window settings keep their values.
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		// Replaces the default dialog background with a transparent one, so only the popup
		// layout's own content is drawn.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView tvPopUpMsg = (TextView) window.findViewById(R.id.tv_popup_msg);
		tvPopUpMsg.setText(strMsg);
		tvPopUpMsg.setTypeface(CommonFunctions.getRegular(c));

		Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
		btnOk.setText("Yes");
		btnOk.setTypeface(CommonFunctions.getBold(c));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				if (CommonFunctions.isConnectedToInternet(c)) {

					if (type.equals("0")) {
						if (objConfirmTask == null) {
							objConfirmTask = new AsyncConfirmTask();
							objConfirmTask.execute(type);
						}
					} else {
						if (objCancelTask == null) {
							objCancelTask = new AsyncCancelTask();
							objCancelTask.execute(type);
						}

					}
				} else {
					CommonFunctions.toastShort(c, "No Internet Connection");
				}
			}
		});

		Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
		btnCancel.setText("No");
		btnCancel.setTypeface(CommonFunctions.getBold(c));
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Not cancelable, so back or an outside tap won't close it; only Yes or No does.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Sends the confirm request for jobId. doInBackground runs off the UI thread and returns the
	 * server message or "error", and success carries the response code to onPostExecute on the UI
	 * thread.
	 */
	private class AsyncConfirmTask extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog = null;
		/**
		 * Stays 0 when response_code matches none of the listed values, so such a reply is handled
		 * like code 0.
		 */
		int success = 0;

		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(c);

			LayoutInflater mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout v = (LinearLayout) mInflater.inflate(
					R.layout.custom_progress, null);

			try {
				ImageView img = (ImageView) v.findViewById(R.id.image);
				img.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) img.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);

			pDialog.show();
			pDialog.setContentView(v);

		}

		@Override
		protected String doInBackground(String... params) {
			try {

				JSONObject json = null;
				String access_url = c.getString(R.string.connection)
						+ c.getString(R.string.service_browse_work_confirms_job);

				JSONParser jParser = new JSONParser();
				HashMap<String, String> attributes = new HashMap<String, String>();

				attributes.put("job_id", jobId);
				// The user id and email come from AppPreferences, read again for each request.
				attributes.put("user_id", new AppPreferences(c).getUserId());
				attributes.put("email_id", new AppPreferences(c).getEmailId());

				// The cast requires c to be an Activity.
				json = jParser.performPostServiceCall(access_url,
						attributes, (Activity) c);

				// A null response returns "error" too, so onPostExecute shows the connection
				// problem.
				if (json != null) {
					try {

						// Codes "1", "6", "2", "0" and "7" are copied into success. The message is
						// returned whatever the code, and a missing response_code or message field
						// returns "error".
						if (json.getString("response_code").equals("1"))
							success = 1;
						else if (json.getString("response_code").equals("6"))
							success = 6;
						else if (json.getString("response_code").equals("2"))
							success = 2;
						else if (json.getString("response_code").equals("0"))
							success = 0;
						else if (json.getString("response_code").equals("7"))
							success = 7;

						return json.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
						return "error";
					}
				} else {
					return "error";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
		}

		@Override
		protected void onPostExecute(String strMessageReturn) {
			try {
				// When HANDLE_ONPOST is false, this result is ignored and the flag is set back to
				// true; the cleanup after the try still runs.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (!strMessageReturn.equals("error")) {

						if (success == 7) {
							CommonFunctions.showAlertForBlockedUser(c,
									strMessageReturn);
						} else if (success == 6 || success == 1 || success == 2) {

							if (success != 6)
								doForRemoveItem();

							if (success == 1) {

								// Example: won "3" becomes "4" and current "5" becomes "4", while
								// current "1" or "0" becomes "0", so it does not go negative. A
								// non-numeric count throws and skips the rest of this block,
								// including the alert.
								int currentWonCount = Integer
										.parseInt(Business_AppliedWorkActivity.tvWonCount
												.getText().toString().trim());
								Business_AppliedWorkActivity.tvWonCount
										.setText(String
												.valueOf(currentWonCount + 1));

								int currentWorkCount = Integer
										.parseInt(Business_AppliedWorkActivity.tvCurrentCount
												.getText().toString().trim());
								if (currentWorkCount > 1)
									Business_AppliedWorkActivity.tvCurrentCount
											.setText(String
													.valueOf(currentWorkCount - 1));
								else
									Business_AppliedWorkActivity.tvCurrentCount
											.setText("0");

								// Empties the activity's static won and current lists after a code
								// 1 reply.
								Business_AppliedWorkActivity.listWonTask
										.clear();
								Business_AppliedWorkActivity.listCurrentTask
										.clear();
							}

							CommonFunctions.showCustomAlertForSuccess(
									(Activity) c, strMessageReturn, false,
									false);

						} else {
							CommonFunctions.toastLong(c, strMessageReturn);
						}

					} else {
						CommonFunctions
								.toastLong(c,
										"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset even after a failure, so the next Yes can start a new confirm task.
			objConfirmTask = null;
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
		}
	}

	/**
	 * Sends the cancel request for jobId, using the same progress dialog, request fields and
	 * "error" handling as AsyncConfirmTask but a different service and fewer response codes.
	 */
	private class AsyncCancelTask extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog = null;
		int success = 0;

		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(c);

			LayoutInflater mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout v = (LinearLayout) mInflater.inflate(
					R.layout.custom_progress, null);

			try {
				ImageView img = (ImageView) v.findViewById(R.id.image);
				img.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) img.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);

			pDialog.show();
			pDialog.setContentView(v);

		}

		@Override
		protected String doInBackground(String... params) {
			try {

				JSONObject json = null;
				String access_url = c.getString(R.string.connection)
						+ c.getString(R.string.service_browse_work_cancel_job);

				JSONParser jParser = new JSONParser();
				HashMap<String, String> attributes = new HashMap<String, String>();

				attributes.put("job_id", jobId);
				attributes.put("user_id", new AppPreferences(c).getUserId());
				attributes.put("email_id", new AppPreferences(c).getEmailId());

				json = jParser.performPostServiceCall(access_url,
						attributes, (Activity) c);

				if (json != null) {
					try {

						if (json.getString("response_code").equals("1"))
							success = 1;
						else if (json.getString("response_code").equals("0"))
							success = 0;
						else if (json.getString("response_code").equals("7"))
							success = 7;

						return json.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
						return "error";
					}
				} else {
					return "error";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
		}

		@Override
		protected void onPostExecute(String strMessageReturn) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if (!strMessageReturn.equals("error")) {

						// For code 7 the blocked-user alert appears and the toast below is still
						// shown, as it is for every reply other than "error".
						if (success == 7) {
							CommonFunctions.showAlertForBlockedUser(c,
									strMessageReturn);
						} else if (success == 1) {
							// The cancel path removes the row itself instead of calling
							// doForRemoveItem.
							data.remove(pos);
							// Same counting as doForRemoveItem: "4" becomes "3" while rows remain,
							// and the last removal sets "0" and shows tvTasksAvailable.
							if (data.size() > 0) {

								try {
									int currentTaskCnt = Integer
											.parseInt(Business_AppliedWorkActivity.tvConfirmJobCount
													.getText().toString()
													.trim());
									Business_AppliedWorkActivity.tvConfirmJobCount
											.setText(String
													.valueOf(currentTaskCnt - 1));
								} catch (Exception e) {
									e.printStackTrace();
								}

								notifyDataSetChanged();
							} else {
								Business_AppliedWorkActivity.tvTasksAvailable
										.setVisibility(View.VISIBLE);
								Business_AppliedWorkActivity.tvConfirmJobCount
										.setText("0");
								notifyDataSetChanged();
							}
						}
						CommonFunctions.toastLong(c, strMessageReturn);
					} else {
						CommonFunctions
								.toastLong(c,
										"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset whatever the outcome, so the next Yes can start a new cancel task.
			objCancelTask = null;
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
		}
	}

	/**
	 * Removes the row at pos, the row whose Confirm was tapped, and keeps tvConfirmJobCount in
	 * step. While rows remain, the shown count is decremented, e.g. "4" to "3"; when the list
	 * becomes empty, the count is set to "0" outright and tvTasksAvailable is shown. A non-numeric
	 * count is printed and left unchanged, and the list is redrawn in both cases.
	 */
	public void doForRemoveItem() {
		data.remove(pos);

		if (data.size() > 0) {

			try {
				int currentTaskCnt = Integer
						.parseInt(Business_AppliedWorkActivity.tvConfirmJobCount
								.getText().toString().trim());
				Business_AppliedWorkActivity.tvConfirmJobCount
						.setText(String.valueOf(currentTaskCnt - 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Business_AppliedWorkActivity.tvTasksAvailable
					.setVisibility(View.VISIBLE);
			Business_AppliedWorkActivity.tvConfirmJobCount.setText("0");
		}

		notifyDataSetChanged();
	}

}
