/*
 * Lets the user write or edit a text review with a one-to-five star rating for another user, then
 * posts it to a web service. onCreate binds the widgets, wires the buttons, then fills the fields
 * from the intent extras, in that order. Save checks the input and connectivity, then starts
 * FeedBackWriteReview, which posts the comment and the percentage in the background. On a success
 * code it writes the result into FeedbackActivity.givefeedbacklist at the intent's position and
 * closes the screen. perrate and star_rating are shared by the rating listener, the task and that
 * success path.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackAddEditActivity extends Activity implements View.OnClickListener{
	private TextView txtHeader,tvName,tvPercentageRate,tvfeedbacklimit;
	private ImageView btnBack, imgFeedback;
	private EditText edtaddfeedback;
	private Button btnSave,btnCancel;
	private RatingBar rating_feedback;
    private ImageLoaderForUserProfile imageLoader;
    private int imagesize;
    private JSONParser jsonparser;
	private AppPreferences appPrefs;
	private String name,image,star_rating,per_rating,feedback,userid,feedback_id;
	private int pos;
	/**
	 * Percentage sent to the server as "rating". It starts at "0" and is replaced by setValue or
	 * by the rating listener.
	 */
	private String perrate="0";
	/**
	 * Set while a save request is in flight so that repeated Save taps do not start a second
	 * request; onPostExecute clears it.
	 */
	private FeedBackWriteReview objfeedbackwritereview=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.feedback_edit_add_activity);
			appPrefs = new AppPreferences(getContext());
			jsonparser = new JSONParser();
			imagesize = 200;
			setViews();
			initListner();
			// Must run after setViews, because it writes into the views bound there.
			setValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setValue() 
	{
		try {
			pos=getIntent().getExtras().getInt("pos");
			userid=getIntent().getExtras().getString("UserId");
			feedback_id=getIntent().getExtras().getString("FeedbackId");
			name=getIntent().getExtras().getString("Name");
			image=getIntent().getExtras().getString("Image");
			star_rating=getIntent().getExtras().getString("Star_rating");
			per_rating=getIntent().getExtras().getString("Per_rating");
			feedback=getIntent().getExtras().getString("Feedback");
			
			// A FeedbackId of "null" or "" marks new feedback, so the text is cleared and perrate
			// stays at 0. A missing FeedbackId extra makes this call throw; the catch at the end
			// then skips the name, the image and the rating listener.
			if(getIntent().getExtras().getString("FeedbackId").equalsIgnoreCase("null") || getIntent().getExtras().getString("FeedbackId").equalsIgnoreCase(""))
			{
				edtaddfeedback.setText("");
				perrate="0";
			}
			else
			{
				edtaddfeedback.setText(feedback);
				// A non-numeric star_rating throws here, and the rest of setValue is skipped
				// through the outer catch.
				rating_feedback.setRating(Float.valueOf(star_rating));
				tvPercentageRate.setText(per_rating);
				 // keep only the digits of the percentage text, e.g. "(80%)" -> "80"
				 StringBuilder builder=new StringBuilder();
				 for(int i=0;i<per_rating.length();i++)
				 {
					 if(Character.isDigit(per_rating.charAt(i)))
					 {
						 builder.append(per_rating.charAt(i));
					 }
				 }
				 perrate=builder.toString();
			}
			
			tvName.setText(name);
			// The literal text "null" is treated the same as no image.
			if (image != null && image.length() > 0 && !image.equals("null")) {
				String imagepath;
				// Full URLs only get a size query. Bare file names go through the thumbnail
				// service; for example "a.jpg" becomes the service URL with src set to the profile
				// image URL plus "a.jpg", then "&x=200&y=200&q=100&f=0".
				if (image.startsWith("http")) {
					imagepath = image+"?sz="+imagesize;
				} else {
					String Uri = getString(R.string.service_thumb)+ "?src="+ getString(R.string.connection_profile_image_url)+ image;
					imagepath = Uri+ "&x="+imagesize+"&y="+imagesize+"&q=100&f=0";
				}
				imageLoader = new ImageLoaderForUserProfile(getContext(), imagesize, imagesize);
				imageLoader.DisplayImage(imagepath, imgFeedback, getResources());
			}
			else
			{
				imgFeedback.setImageResource(R.drawable.business_round_img);
			}
				
			// each star is worth 20 percent
			rating_feedback.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					 // Only whole-star values match here. Any other value leaves perrate and
					 // star_rating unchanged, but the label is still rewritten from perrate.
					 if (rating == 1.0) {
						 // Example: a rating of 3.0 sets perrate to "60" and star_rating to "3",
						 // and the label reads "(60%)".
						 perrate="20";
						 star_rating="1";
					 }
					 else if (rating == 2.0) {
						 perrate="40";
						 star_rating="2";
					 }
					 else if (rating == 3.0) {
						 perrate="60";
						 star_rating="3";
					 }
					 else if (rating == 4.0) {
						 perrate="80";
						 star_rating="4";
					 }
					 else if (rating == 5.0) {
						 perrate="100";
						 star_rating="5";
					 }
					 tvPercentageRate.setText("("+perrate+"%)");
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initListner() {
		try {
			btnSave.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			btnBack.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void setViews() {
		try {
			tvName=(TextView)findViewById(R.id.tvName);
			tvPercentageRate=(TextView)findViewById(R.id.tvPercentageRate);
			txtHeader=(TextView)findViewById(R.id.txtHeader);
			txtHeader.setText(getString(R.string.feedback));
			
			
			txtHeader.setTypeface(CommonFunctions.getBold(getContext()));
			tvName.setTypeface(CommonFunctions.getBold(getContext()));
			tvPercentageRate.setTypeface(CommonFunctions.getBold(getContext()));
			
			imgFeedback=(ImageView)findViewById(R.id.imgFeedback);
			btnBack=(ImageView)findViewById(R.id.btnBack);
			btnSave=(Button)findViewById(R.id.btnSave);
			btnCancel=(Button)findViewById(R.id.btnCancel);
			edtaddfeedback=(EditText)findViewById(R.id.edtaddfeedback);
			rating_feedback=(RatingBar)findViewById(R.id.rating_feedback);
			tvfeedbacklimit=(TextView)findViewById(R.id.tvfeedbacklimit);
			
			CommonFunctions.EditTextChangedListener(edtaddfeedback, tvfeedbacklimit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) { 
		try {
			switch (v.getId())
			{
				// Each branch hides the soft keyboard before leaving or saving.
				case R.id.btnBack:
					InputMethodManager imm1 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
					finish();
				break;
				case R.id.btnCancel:
					InputMethodManager imm2 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm2.hideSoftInputFromWindow(btnCancel.getWindowToken(), 0);
					finish();
				break;
				case R.id.btnSave:
					InputMethodManager imm3 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm3.hideSoftInputFromWindow(btnSave.getWindowToken(), 0);
					if (isDataValide()) 
					{
						if (CommonFunctions.isConnectedToInternet(getContext())) 
						{
							// A tap while the field is set starts nothing and only clears the
							// field, so the next tap starts a new task.
							if(objfeedbackwritereview==null)
							{
								objfeedbackwritereview=new FeedBackWriteReview();
								objfeedbackwritereview.execute();
							}
							else
							{
								objfeedbackwritereview=null;
							}
						} else {
							CommonFunctions.toastShort(getContext(),"No Internet Connection");
						}
				     }
					break;
				default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the save request. onPreExecute shows a blocking dialog, doInBackground posts the form,
	 * and onPostExecute reads the response code and always dismisses the dialog.
	 */
	public class FeedBackWriteReview extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog pDialog = null;
		JSONObject jsonObject; 
		String response_code;
		
		private AnimationDrawable anim;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			// A custom layout with a looping frame animation is used as the dialog's content; it
			// is set after show().
			LinearLayout v = (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			try {
				ImageView image = (ImageView)v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress); 
				anim = (AnimationDrawable)image.getBackground();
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
		protected Void doInBackground(Void... params) {
			try {
				String serviceUrl = getString(R.string.connection)+ getString(R.string.service_feedback_write_review);
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("from_user_id", appPrefs.getUserId());
				// The type sent is the opposite of the stored user type: "0" sends "1", and any
				// other value sends "0".
				if(appPrefs.getUserType().equals("0")){
					param.put("type", "1");
				} else {
					param.put("type", "0");
				}
				param.put("to_user_id",userid);
				param.put("user_id", appPrefs.getUserId());
				param.put("email_id", appPrefs.getEmailId());
				// The comment is trimmed. rating carries the percentage (for example "80"), not
				// the star count.
				param.put("comment", edtaddfeedback.getText().toString().trim());
				param.put("rating", perrate);
				param.put("device_type", "Android");
				// Any exception leaves jsonObject null, which onPostExecute reports as a
				// connection problem.
				jsonObject = jsonparser.performPostServiceCall(serviceUrl, param, (Activity)getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) { 
			try {
				// When HANDLE_ONPOST is false, this one response is ignored and the flag is reset
				// to true, so the next response is handled normally.
				if (Constant_Strings.HANDLE_ONPOST) { 
					if (jsonObject != null) {
						response_code = jsonObject.getString("response_code");
						// Code "7" shows the blocked-user alert and "6" a success alert. Code "1"
						// updates the list and closes the screen. Any other code only shows the
						// server message.
						if (response_code.equals("7")) 
						{
							CommonFunctions.showAlertForBlockedUser(getContext(),jsonObject.getString("message"));
						} 
						else if(response_code.equalsIgnoreCase("6"))
						{
							CommonFunctions.showCustomAlertForSuccess(FeedBackAddEditActivity.this,jsonObject.getString("message"), true, false);
						}
						else if (response_code.equalsIgnoreCase("1")) 
						{
							// Keeps the incoming id unless the server returns one, so a new review
							// picks up the id the server created.
							if(!jsonObject.isNull("feedback_id"))
				    		{
				    			feedback_id = jsonObject.getString("feedback_id");
				    		}
							
							MyFeedBack objMyFeedBack=new MyFeedBack();
							objMyFeedBack.setUserId(userid);
							objMyFeedBack.setFeedBackId(feedback_id);
							objMyFeedBack.setBusinessName(name);
							objMyFeedBack.setBusinessPhoto(image);
							objMyFeedBack.setStarRating(star_rating);
							// The label text, such as "(80%)", is stored. setValue strips it back
							// to digits when this entry is edited again.
							objMyFeedBack.setPerRating(tvPercentageRate.getText().toString().trim());
							objMyFeedBack.setFeedBack(edtaddfeedback.getText().toString().trim());
							
							FeedbackActivity.SelectedButton="1";
							// Replaces the entry at the position passed in the intent. If pos is
							// outside the list, the exception is caught, and the toast and finish
							// below are skipped.
							FeedbackActivity.givefeedbacklist.set(pos, objMyFeedBack);
							
							CommonFunctions.toastShort(getContext(), jsonObject.getString("message"));
							FeedBackAddEditActivity.this.finish();
						} 
						else 
						{
							CommonFunctions.toastShort(getContext(), jsonObject.getString("message"));
						}
					} else {
						CommonFunctions.toastShort(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					}
				} else { 
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs outside the try, so the dialog is dismissed and the task reference is cleared
			// whatever the response was.
			anim.stop();
			if(pDialog != null) { 
				pDialog.dismiss(); 
			}
			objfeedbackwritereview=null;
		}
	}
	
	/**
	 * Returns false when the trimmed text is empty (and marks the field with an error) or when no
	 * star is chosen. If an exception is thrown inside the checks, it still returns true.
	 */
	private boolean isDataValide()
	{
		try
		{
			if(edtaddfeedback.getText().toString().trim().length()<=0)
			{
				edtaddfeedback.setError("Enter Feedback");
				edtaddfeedback.requestFocus();
				return false;
			}
			else
			{
				edtaddfeedback.setError(null);
			}
			// A rating of 0 means the user has not chosen any star.
			if(rating_feedback.getRating()==0)
			{
				CommonFunctions.toastShort(getContext(),getString(R.string.err_rating));
				return false;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Returns the activity itself. doInBackground casts it to Activity for the service call.
	 */
	private Context getContext() {
		return FeedBackAddEditActivity.this;
	}
}
