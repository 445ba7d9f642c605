/*
 * Shows one customer's profile: name, email, completed-jobs count, ratings, photo and a list of
 * feedback entries. onCreate reads the customer id from the launching intent and calls setViews,
 * which binds the views and, when online, starts one AsyncGetCustomerProfile. That task posts the
 * customer id with the stored user id and email, then writes the reply into this activity's string
 * fields and feedbacklist on the background thread. Its onPostExecute later fills the screen on
 * the UI thread through setDataInViews and then setFeedbackData. The on-screen back button and the
 * back key both finish the activity.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltafen.taskkers.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.taskkers.objects.MyFeedBack;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;
import com.raltafen.taskkers.util.ObjectsFomJson;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer_PortfolioActivity extends Activity{
	/**
	 * Pixel sizes for downloaded photos; imagesize is used for feedback photos and for the main
	 * photo's "sz" URL case, imagesizeB for the main photo's thumbnail and loader.
	 */
	private int imagesize,imagesizeB;
	private ImageView btnBack,imgBPhoto;
	private TextView tvHeader,tvBusinessName,tvEmail,tvJobsDone,tvJobsDoneCount,tvRating,tvPercentageRate,lblFeedback,
						tvNoFeedbackAvailable,lblemail;
	private RatingBar ratingBar;
	private LinearLayout layoutFeedbacks;
	/**
	 * Apart from customerId, these stay null until a successful fetch fills them, so
	 * setDataInViews must only run after that.
	 */
	private String customerId ="",fname,lname,email,bphoto,completed,total,per_rating,star_rating;
	private LinkedList<MyFeedBack> feedbacklist = new LinkedList<MyFeedBack>();
	/**
	 * Non-null while a fetch is running; it guards against a second start and lets onDestroy reach
	 * the task and its dialog.
	 */
	private AsyncGetCustomerProfile objCustomerProfile = null;
	private AppPreferences appPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_profile_activity);
		
		try {
			appPrefs=new AppPreferences(getContext());
			// An intent without extras makes getExtras() return null; the outer catch then skips
			// setViews, so the views are never bound and no fetch starts.
			customerId = getIntent().getExtras().getString("customerId");
			
			//size to resize the image as per activity
 			imagesize=200;
			imagesizeB=200;
			feedbacklist.clear();
			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		try {
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setText("Customer Profile");
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
			
			tvBusinessName = (TextView) findViewById(R.id.tvBusinessName);
			tvBusinessName.setTypeface(CommonFunctions.getBold(getContext()));
			
			tvEmail = (TextView) findViewById(R.id.tvEmail);
			tvEmail.setTypeface(CommonFunctions.getRegular(getContext()));
			
			lblemail = (TextView) findViewById(R.id.lblemail);
			lblemail.setTypeface(CommonFunctions.getBold(getContext()));
			
			tvJobsDone = (TextView) findViewById(R.id.tvJobsDone);
			tvJobsDone.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tvJobsDoneCount = (TextView) findViewById(R.id.tvJobsDoneCount);
			tvJobsDoneCount.setTypeface(CommonFunctions.getBold(getContext()));
			
			tvRating = (TextView) findViewById(R.id.tvRating);
			tvRating.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tvPercentageRate = (TextView) findViewById(R.id.tvPercentageRate);
			tvPercentageRate.setTypeface(CommonFunctions.getBold(getContext()));
			
			lblFeedback = (TextView) findViewById(R.id.lblFeedback);
			lblFeedback.setTypeface(CommonFunctions.getBold(getContext()));
			
			tvNoFeedbackAvailable = (TextView) findViewById(R.id.tvNoFeedbackAvailable);
			tvNoFeedbackAvailable.setTypeface(CommonFunctions.getRegular(getContext()));
			
			layoutFeedbacks = (LinearLayout) findViewById(R.id.layoutFeedbacks);
			
			ratingBar= (RatingBar) findViewById(R.id.ratingBar);
			
			
			imgBPhoto = (ImageView)findViewById(R.id.imgBPhoto);
			
			btnBack = (ImageView)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});
			
			try {
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					
					// Starts at most one fetch; the field is cleared again at the end of
					// onPostExecute.
					if (objCustomerProfile == null) {
						objCustomerProfile = new AsyncGetCustomerProfile();
						objCustomerProfile.execute();
					}
				} else {
					// When offline, nothing is fetched and the views keep their layout defaults.
					CommonFunctions.toastShort(getContext(), "No Internet Connection");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * private void setFeedbackData(LinkedList<MyFeedBack> feedbacklist)
	 * 
	 * This method is used to display customer's feedbacks in linearlayout.
	 * 
	 */
	private void setFeedbackData(LinkedList<MyFeedBack> feedbacklist) {
		try {
			// A null or empty list shows only the "no feedback" label and adds no rows.
			if(feedbacklist!=null && feedbacklist.size()>0) {
				tvNoFeedbackAvailable.setVisibility(View.GONE);
				for(int i=0;i<feedbacklist.size();i++) {
					try {
						LinearLayout v = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.business_portfolio_feedback_item, null);
						
						TextView tvName = (TextView) v.findViewById(R.id.tvName);
						tvName.setTypeface(CommonFunctions.getBold(getContext()));
						tvName.setText(feedbacklist.get(i).getBusinessName());
						
						TextView tvPercentageRate = (TextView) v.findViewById(R.id.tvPercentageRate);
						tvPercentageRate.setTypeface(CommonFunctions.getBold(getContext()));
						tvPercentageRate.setText(feedbacklist.get(i).getPerRating());
						
						ImageView imgPhoto = (ImageView) v.findViewById(R.id.imgPhoto);
						
						// The literal "null" is treated as missing because org.json getString
						// returns "null" for a JSON null value; a missing photo gets the default
						// drawable.
						if(feedbacklist.get(i).getBusinessPhoto()!=null && feedbacklist.get(i).getBusinessPhoto().length()>0 
								&& !feedbacklist.get(i).getBusinessPhoto().equals("null")) {
							String imageUrl;
							// Three URL forms: graph.facebook.com links get "?type=normal", other
							// http links get "?sz=200", and a bare name such as "a.jpg" becomes
							// service_thumb + "?src=" + connection_profile_image_url +
							// "a.jpg&x=200&y=200&q=100&f=0".
							if(feedbacklist.get(i).getBusinessPhoto().startsWith("https://graph.facebook.com/")) {
								imageUrl=feedbacklist.get(i).getBusinessPhoto()+"?type=normal";
							} else if(feedbacklist.get(i).getBusinessPhoto().startsWith("http")) {
								imageUrl=feedbacklist.get(i).getBusinessPhoto()+"?sz="+imagesize;
							} else {
								imageUrl=getString(R.string.service_thumb) +"?src="+
										getString(R.string.connection_profile_image_url)+feedbacklist.get(i).getBusinessPhoto();
								
								imageUrl=imageUrl+"&x="+imagesize+"&y="+imagesize+"&q=100&f=0";
							}
							
							ImageLoaderForUserProfile imageLoader=new ImageLoaderForUserProfile(getContext(), imagesize, imagesize);
							imageLoader.DisplayImage(imageUrl, imgPhoto,getContext().getResources());
						
						} else {
							imgPhoto.setImageResource(R.drawable.business_round_img);
						}
						
						RatingBar rating_feedback = (RatingBar)v.findViewById(R.id.rating_feedback) ;
						// A star rating that is not a number throws here; the inner catch then
						// drops only this row, since addView below is never reached.
						rating_feedback.setRating(Float.parseFloat(feedbacklist.get(i).getStarRating()));
						
						TextView tvFeedback = (TextView) v.findViewById(R.id.tvFeedback);
						tvFeedback.setTypeface(CommonFunctions.getRegular(getContext()));
						tvFeedback.setText(feedbacklist.get(i).getFeedBack());
						
						// Inserts before the layout's last child, so that child stays at the
						// bottom; in an empty layout the index is -1, which addView treats as
						// append.
						layoutFeedbacks.addView(v,layoutFeedbacks.getChildCount()-1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				tvNoFeedbackAvailable.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 
	 * private void setDataInViews()
	 * 
	 * This method is used to display account details in views.
	 * 
	 */
	private void setDataInViews() {
		
		// A missing last name arrives as the string "null", so only the first name is shown.
		if(!lname.equals("null")){
			tvBusinessName.setText(fname+" "+lname);
		}else{
			tvBusinessName.setText(fname);
		}
		
		tvEmail.setText(email);
		// Counts are shown as received, e.g. completed "3" and total "5" give "3 / 5".
		tvJobsDoneCount.setText(completed+" / "+total);
		tvPercentageRate.setText(per_rating);
		// A non-numeric star_rating throws here; onPostExecute's catch absorbs it, so the photo
		// and the feedback list are not shown.
		ratingBar.setRating(Float.parseFloat(star_rating));
		
		// Same three URL forms as the feedback photos, but the thumbnail case and the loader use
		// imagesizeB.
		if(bphoto!=null && bphoto.length()>0 && !bphoto.equals("null")) {
			String imageUrl;
			if(bphoto.startsWith("https://graph.facebook.com/")) {
				imageUrl=bphoto+"?type=normal";
			} else if(bphoto.startsWith("http")) {
				imageUrl=bphoto+"?sz="+imagesize;
			} else {
				imageUrl=getString(R.string.service_thumb) +"?src="+
						getString(R.string.connection_profile_image_url)+bphoto;
				
				imageUrl=imageUrl+"&x="+imagesizeB+"&y="+imagesizeB+"&q=100&f=0";
			}
			
			ImageLoaderForUserProfile imageLoader=new ImageLoaderForUserProfile(getContext(), imagesizeB, imagesizeB);
			imageLoader.DisplayImage(imageUrl, imgBPhoto,getContext().getResources());
		} else {
			imgBPhoto.setImageResource(R.drawable.default_category_image_tasklist);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the on-screen back button; other keys keep default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The list is dropped only when the activity is really closing, not on an ordinary pause.
		if(isFinishing()){
			feedbacklist.clear();
		}
	}
	
	@Override
	protected void onDestroy() {
		// A fetch still running is cancelled and its dialog closed, so neither outlives this
		// screen and its result never reaches the destroyed views.
		if(objCustomerProfile!=null){
			objCustomerProfile.cancel(true);
			objCustomerProfile.pDialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void closeActivity() {
		finish();
	}
	
	/**
	 * The activity itself serves as the Context for helpers and for the inner task.
	 */
	private Context getContext() {
		return this;
	}
	
	/**
	 * AsyncGetCustomerProfile - get the customer details and his task
	 *          completion details by calling a POST service via background thread.
	 */
	private class AsyncGetCustomerProfile extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		private AnimationDrawable anim;
		/**
		 * Set to 7 when the server reports a blocked user; it is separate from the String result
		 * passed to onPostExecute.
		 */
		private int result=0;
		
		@Override  
		protected void onPreExecute() {  
			super.onPreExecute();
			//Display progress dialog till the time it takes server to respond..
			pDialog = new ProgressDialog(getContext());
	        LinearLayout v = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress,null);
	        //animation for progress view
	        try
	        {
	        	ImageView img = (ImageView)v.findViewById(R.id.image);
	        	img.setBackgroundResource(R.anim.custom_progress);
	        	anim = (AnimationDrawable)img.getBackground();
	        	anim.setOneShot(false);
	        	anim.start();
	        }catch(Exception e){
	        	e.printStackTrace();
	        }	
	        pDialog.setIndeterminate(false);
			// The dialog cannot be dismissed by the user, so it stays until onPostExecute or
			// onDestroy closes it.
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(v);
			
		}

		@Override
		protected String doInBackground(String... arg0) {
			String url=null;
			try {
				// Service URL is the base connection string followed by the customer-portfolio
				// endpoint path.
				url=getString(R.string.connection) + getString(R.string.service_customer_portfolio_get);
				HashMap<String ,String> params=new HashMap<String ,String>();
				params.put("customer_id", customerId);
				params.put("user_id",appPrefs.getUserId());
				params.put("email_id", appPrefs.getEmailId());
				
				JSONParser jsonParser=new JSONParser();
				JSONObject jsonObj=jsonParser.performPostServiceCall(url, params, (Activity)getContext());
				if (jsonObj!= null) {
					try {
						// Code "1" returns "true", "0" returns the server message, and "7" also
						// returns the message but flags a blocked user; any other code, a null
						// reply or a JSON error falls through to null.
						if (jsonObj.getString("response_code").equals("1")) {
							fname = jsonObj.getString("fname");
							lname = jsonObj.getString("lname");
							email = jsonObj.getString("emailid");
							bphoto = jsonObj.getString("bphoto");
							completed = jsonObj.getString("completed");
							total = jsonObj.getString("total");
							per_rating = jsonObj.getString("per_rating");
							star_rating = jsonObj.getString("star_rating");
							
							try {
								JSONArray jsonArray = jsonObj.getJSONArray("data");
								if (jsonArray!=null) {
									// A failure reading "data" is caught here, so the profile
									// still counts as loaded and the list keeps its earlier
									// contents.
									feedbacklist = ObjectsFomJson.convertFeedbackListCustomerProfile(jsonArray);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return "true";
						} else if (jsonObj.getString("response_code").equals("0")) {
							return jsonObj.getString("message");
						} else if (jsonObj.getString("response_code").equals("7")) {
							result=7;
							//Blocked User
							return jsonObj.getString("message");
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// When this flag is false, the outcome of this run is ignored and the flag is
				// reset so the next completion is handled; the dialog is still closed below.
				if(Constant_Strings.HANDLE_ONPOST){
					if (result != null) {
						//blocked user alert
						if(this.result == 7){
							// The blocked-user flag is checked before the "true" test, and the
							// server message is shown in an alert.
							CommonFunctions.showAlertForBlockedUser(getContext(), result);
						}else{
							if (result.equals("true")) {
								// Header fields are set before the feedback rows; an exception in
								// setDataInViews skips setFeedbackData.
								setDataInViews();
								setFeedbackData(feedbacklist);
							} else {
								CommonFunctions.toastLong(getContext(), result);
							}
						}
					} else {
						// A null result covers network failure, an unknown response code and parse
						// errors alike.
						CommonFunctions.toastShort(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					}
				}else{
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//stopping animation
			anim.stop();
			//dismissing dialog
			if(pDialog!=null)
				pDialog.dismiss();
			// Clearing the reference means onDestroy will not cancel a finished task, and setViews
			// could start a new fetch.
			objCustomerProfile=null;
		}
	}
}
