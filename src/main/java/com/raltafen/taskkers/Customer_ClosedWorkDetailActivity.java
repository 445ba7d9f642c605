/*
 * Shows the details of one closed job to a customer. The job id comes from the launching intent
 * and is posted, with the stored user id and email, to a service on a background task. The first
 * entry of the response's data array fills the title, description, close date, business name,
 * ratings and photo. The business id and name go into static fields that the comments button and
 * the profile tap pass on to other screens, and they are cleared when the screen finishes.
 * objclosedtaskdetail holds the running task from start to finish, so onDestroy can cancel a load
 * still in flight.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltafen.taskkers.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Customer_ClosedWorkDetailActivity extends Activity {

	private TextView		tvdescription, tvtitle, txtHeader,
					tvTaskCloseDate,  tvName,tvPercentageRate;
	private LinearLayout	layoutProfile;
	private ImageView		imgTaskclosedetail,  btnBack;

	private RatingBar		rating_taskclose;

	private Button			btnComments;

	private String			jobId	= "";
	/**
	 * Set by onPostExecute and read by the click listeners. Until a load succeeds they hold null,
	 * or whatever an earlier screen left, and those values are passed on as they are.
	 */
	public static String	business_id, businessname;
	private AppPreferences	appPrefs;
	private JSONParser		jsonParser;
	private int				imagesize;

	/**
	 * Non-null only while a load is running. onPostExecute sets it back to null.
	 */
	private ClosedTaskDetail	objclosedtaskdetail			= null;

	/**
	 * Stops a quick double tap on the profile from opening the portfolio twice. onResume clears it
	 * again.
	 */
	private boolean					isPortfolioOpened	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.closed_taskdetaill_activity);
			initComponent();
			jsonParser = new JSONParser();
			appPrefs = new AppPreferences(getContext());

			try {
				// If the intent has no extras, getExtras() returns null and the exception is
				// caught, so jobId stays the empty string and the service gets an empty job_id.
				jobId = getIntent().getExtras().getString("JobId");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Used both as the loader's target size and in the image URL query, e.g. "?sz=200" or
			// "&x=200&y=200".
			imagesize = 200;
			// Without a connection only a toast is shown, and the views keep their layout
			// defaults.
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if (objclosedtaskdetail == null) {
					objclosedtaskdetail = new ClosedTaskDetail();
					objclosedtaskdetail.execute();
				} else {
					objclosedtaskdetail = null;
				}
			} else {
				CommonFunctions.toastShort(getContext(), "No Internet Connection");
			}
			btnComments.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), CommentsActivity.class);
					intent.putExtra("JobId", jobId);
					intent.putExtra("to_user_id", business_id);
					intent.putExtra("to_name", businessname);
					// If CommentsActivity is already in the back stack, the activities above it
					// are removed and that instance is brought forward.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeActivity();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * this method closes activity
	 */
	protected void closeActivity() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The statics are cleared only when this screen is really going away, not when it is just
		// covered by another activity, so a later screen does not see this job's business.
		if (isFinishing()) {

			businessname = null;
			business_id = null;
		}
	}

	@Override
	protected void onDestroy() {
		// A load still running is cancelled and its dialog closed, so neither outlives this
		// screen and its result never reaches the destroyed views.
		if (objclosedtaskdetail != null) {
			objclosedtaskdetail.cancel(true);
			objclosedtaskdetail.pDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Lets the profile tap open the portfolio again after returning from it.
		isPortfolioOpened = false;
		super.onResume();
	}

	/**
	 * this method go to its corresponding layout element
	 */
	private void initComponent() {
		try {
			btnComments = (Button) findViewById(R.id.btnComments);
			btnComments.setTypeface(CommonFunctions.getBold(getContext()));

			layoutProfile = (LinearLayout) findViewById(R.id.layoutProfile);
			layoutProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isPortfolioOpened) {
						isPortfolioOpened = true;
						// Passes the business_id static, which is filled only after the detail
						// load has finished.
						startActivity(new Intent(getContext(), Business_PortfolioActivity.class).putExtra("businessId", business_id));
					}
				}
			});
			txtHeader = (TextView) findViewById(R.id.txtHeader);
			txtHeader.setTypeface(CommonFunctions.getBold(getContext()));
			txtHeader.setText("Closed Work Detail");
			tvtitle = (TextView) findViewById(R.id.tvtitle);
			tvtitle.setTypeface(CommonFunctions.getBold(getContext()));

			tvdescription = (TextView) findViewById(R.id.tvdescription);
			tvdescription.setTypeface(CommonFunctions.getRegular(getContext()));

			TextView lblDesc = (TextView) findViewById(R.id.lblDesc);
			lblDesc.setTypeface(CommonFunctions.getRegular(getContext()));

			TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
			lblTitle.setTypeface(CommonFunctions.getRegular(getContext()));

			TextView lblCloseDate = (TextView) findViewById(R.id.lblCloseDate);
			lblCloseDate.setTypeface(CommonFunctions.getRegular(getContext()));
			
			TextView lblHireByYou = (TextView) findViewById(R.id.lblHireByYou);
			lblHireByYou.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tvName = (TextView) findViewById(R.id.tvName);
			tvName.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tvPercentageRate = (TextView) findViewById(R.id.tvPercentageRate);
			tvPercentageRate.setTypeface(CommonFunctions.getRegular(getContext()));

			tvTaskCloseDate = (TextView) findViewById(R.id.tvTaskCloseDate);
			tvTaskCloseDate.setTypeface(CommonFunctions.getBold(getContext()));

			rating_taskclose = (RatingBar) findViewById(R.id.rating_taskclose);
			imgTaskclosedetail = (ImageView) findViewById(R.id.imgTaskclosedetail);

			btnBack = (ImageView) findViewById(R.id.btnBack);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Context getContext() {
		return Customer_ClosedWorkDetailActivity.this;
	}

	/**
	 * Runs the detail request off the main thread and fills the views on completion. The string
	 * fields hold the parsed job values between steps.
	 */
	public class ClosedTaskDetail extends AsyncTask<Void, Void, Void> {

		JSONObject	jsonObject;
		JSONArray	data, comments;
		private AnimationDrawable	anim;
		

		String	id, jobtitle, jobdesc, closeddate, per_rating, star_rating, image;

		ProgressDialog	pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pDialog = new ProgressDialog(getContext());
				// A custom layout with a looping frame animation replaces the default progress
				// content.
				LayoutInflater	inflater	= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout	layout		= (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
				try {
					ImageView imageview = (ImageView) layout.findViewById(R.id.image);
					imageview.setBackgroundResource(R.anim.custom_progress);
					anim = (AnimationDrawable) imageview.getBackground();
					anim.setOneShot(false);
					anim.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				pDialog.setIndeterminate(false);
				// Back presses do not close the dialog; it is closed only by onPostExecute or
				// onDestroy.
				pDialog.setCancelable(false);
				pDialog.show();

				// ProgressDialog builds its own content when first shown, so the custom layout is
				// set after show() to replace it.
				pDialog.setContentView(layout);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String url = getString(R.string.connection) + getString(R.string.service_closed_task_detail);
				HashMap<String, String> args = new HashMap<String, String>();
				args.put("job_id", jobId);
				args.put("user_id", appPrefs.getUserId());
				args.put("email_id", appPrefs.getEmailId());
				// Any failure here is caught and leaves jsonObject null, and onPostExecute then
				// changes no views.
				jsonObject = jsonParser.performPostServiceCall(url, args, (Activity) getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// When the shared flag is false, this one result is ignored and the flag is reset
				// to true, so later loads are handled again.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (jsonObject != null) {
						// Response code "7" shows the blocked-user alert instead of the details.
						if (jsonObject.getString("response_code").equals("7")) {
							CommonFunctions.showAlertForBlockedUser(getContext(), jsonObject.getString("message"));
						} else if (!jsonObject.isNull("data")) {

							data = jsonObject.getJSONArray("data");

							// Only the first entry is used. An empty array throws here, and the
							// catch below skips all view updates.
							JSONObject jobObj = data.getJSONObject(0);
							id = jobObj.getString("job_id");
							business_id = jobObj.getString("business_id");
							jobtitle = jobObj.getString("jobtitle");
							jobdesc = jobObj.getString("jobdesc");
							closeddate =jobObj.getString("closeddate");
								

							businessname = jobObj.getString("b_name");
							per_rating = jobObj.getString("per_rating");
							star_rating =jobObj.getString("star_rating");
							image = jobObj.getString("b_photo");

							// The server may send the literal text "null" for a missing photo, and
							// that falls back to the default drawable.
							if (null != image && image.length() > 0 && !image.equals("null")) {

								String imageurl;
								// Facebook URLs ask for the normal size. Other absolute URLs get
								// "?sz=200". A bare name such as "a.jpg" becomes the thumb service
								// URL plus "?src=" plus the profile base plus
								// "a.jpg&x=200&y=200&q=100&f=0".
								if (image.startsWith("https://graph.facebook.com/")) {
									imageurl = image + "?type=normal";
								}

								else if (image.startsWith("http")) {
									imageurl = image + "?sz=" + imagesize;
								} else {
									imageurl = getString(R.string.service_thumb) + "?src=" + getString(R.string.connection_profile_image_url) + image;
									imageurl = imageurl + "&x=" + imagesize + "&y=" + imagesize + "&q=100&f=0";
								}
								new ImageLoaderForUserProfile(getContext(), imagesize, imagesize).DisplayImage(imageurl, imgTaskclosedetail, getResources());

							} else {
								imgTaskclosedetail.setImageResource(R.drawable.business_round_img);
							}
							
							// For example, per_rating "85" is shown as "(85)".
							tvPercentageRate.setText("("+per_rating+")");
							// An empty or non-numeric star_rating leaves only the stars unset.
							try {
								rating_taskclose.setRating(Float.parseFloat(star_rating));
							} catch (Exception e) {
								e.printStackTrace();
							}

							tvtitle.setText(jobtitle);
							tvdescription.setText(jobdesc);
							
							tvName.setText(businessname);

							// The raw close date from the server is reformatted by
							// CommonFunctions.formatDate before it is displayed.
							closeddate = CommonFunctions.formatDate(closeddate);
							tvTaskCloseDate.setText(closeddate);

						} else {
							CommonFunctions.toastLong(getContext(), jsonObject.getString("message"));
						}
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs whatever the outcome above, so the dialog is closed after both success and
			// failure.
			anim.stop();
			if (null != pDialog) {
				pDialog.dismiss();
			}

			// Clearing the reference tells onDestroy there is no load left to cancel.
			objclosedtaskdetail = null;
			
			
		}
	}
	
}
