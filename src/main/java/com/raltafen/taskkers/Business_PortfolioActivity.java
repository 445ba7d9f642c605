/*
 * Shows one business's portfolio: name, area, contact, rate, overview, timeline share link, photo,
 * ratings and a feedback list that grows as the user scrolls. setViews starts
 * AsyncGetBusinessPortfolio, which posts the business id to the portfolio service, stores the
 * returned fields on the activity and puts the first feedback page in feedbacklist; its
 * onPostExecute fills the views and inflates one row per feedback. Reaching the scroll view's
 * exact bottom starts LoadMoreDataTask, which asks for the page after the last loaded feedback and
 * appends it. The global Constant_Strings.HANDLE_ONPOST flag can make either task skip one result.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class Business_PortfolioActivity extends Activity implements ScrollViewListener {
	
	private TextView tvHeader,tvBusinessName,tvAreaPincode,tv_contact_no,tv_rate;
	private TextView tvJobsDone,tvJobsDoneCount,tvRating,tvPercentageRate,lblOverview,tvOverview;
	private TextView lblFeedback,lbl_timeline;
	private ImageView btnBack,imgBPhoto;
	private RatingBar ratingBar;
	private LinearLayout layoutFeedbacks,ll_share_timeline;
	private TextView tv_timeline;

	private ProgressBar progressBar1;
	private CustomScrollView scollPortfolio;

	private TextView tvNoFeedbackAvailable;

	/**
	 * Holds every feedback loaded so far, in display order. Its size and last element drive the
	 * paging request, so it must stay in step with the rows shown.
	 */
	private LinkedList<MyFeedBack> feedbacklist 	= 	new LinkedList<MyFeedBack>();
	/**
	 * Non-null only while a page request is running; onScrollChanged checks it so that at most one
	 * page is fetched at a time.
	 */
	private LoadMoreDataTask objLoadMoreDataTask 	= 	null;

	private AppPreferences appPrefs;
	/**
	 * Read from the launching intent's "businessId" extra and sent as "b_id" with every request.
	 */
	private String businessId = "";

	/**
	 * Pixel sizes passed to the image loader and put into the thumbnail URLs for feedback photos
	 * and the business photo.
	 */
	private int imagesize,imagesizeB;
	/**
	 * Filled by AsyncGetBusinessPortfolio from the service response. org.json's getString turns a
	 * JSON null into the text "null", so the display code tests for that string as well as for
	 * empty.
	 */
	private String contactno = "", businesssname ,email, bphoto, area, babout, jobs_done, per_rating, star_rating,display_name = "";
	private String lat = "",lng = "",rate = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.business_portfolio_activity);
		
		try{
			appPrefs=new AppPreferences(getContext());
			// If the intent has no extras this throws, the catch below swallows it, and setViews
			// never runs, so the screen stays empty.
			businessId = getIntent().getExtras().getString("businessId");
			feedbacklist.clear();
			setViews();
			// These are set after setViews has started the fetch. The results are still applied on
			// the main thread, only after onCreate returns, so the sizes are ready before any
			// image is requested.
			imagesize	=	200;
			imagesizeB	=	200;
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setViews(){
		try{
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setText("Business Portfolio");
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

			tvBusinessName = (TextView) findViewById(R.id.tvBusinessName);
			tvBusinessName.setTypeface(CommonFunctions.getBold(getContext()));

			tvAreaPincode = (TextView) findViewById(R.id.tvAreaPincode);
			tvAreaPincode.setTypeface(CommonFunctions.getRegular(getContext()));

			tv_contact_no = (TextView) findViewById(R.id.tv_contact_no);
			tv_contact_no.setTypeface(CommonFunctions.getRegular(getContext()));

			tv_rate = (TextView) findViewById(R.id.tv_rate);
			tv_rate.setTypeface(CommonFunctions.getRegular(getContext()));

			tvJobsDone = (TextView) findViewById(R.id.tvJobsDone);
			tvJobsDone.setTypeface(CommonFunctions.getRegular(getContext()));

			tvJobsDoneCount = (TextView) findViewById(R.id.tvJobsDoneCount);
			tvJobsDoneCount.setTypeface(CommonFunctions.getRegular(getContext()));

			tvRating = (TextView) findViewById(R.id.tvRating);
			tvRating.setTypeface(CommonFunctions.getRegular(getContext()));

			tvPercentageRate = (TextView) findViewById(R.id.tvPercentageRate);
			tvPercentageRate.setTypeface(CommonFunctions.getRegular(getContext()));

			lblOverview = (TextView) findViewById(R.id.lblOverview);
			lblOverview.setTypeface(CommonFunctions.getBold(getContext()));

			tvOverview = (TextView) findViewById(R.id.tvOverview);
			tvOverview.setTypeface(CommonFunctions.getRegular(getContext()));
			
			tv_timeline = (TextView) findViewById(R.id.tv_share_timeline);
			tv_timeline.setTypeface(CommonFunctions.getRegular(getContext()));

			lblFeedback = (TextView) findViewById(R.id.lblFeedback);
			lblFeedback.setTypeface(CommonFunctions.getBold(getContext()));

			lbl_timeline =(TextView) findViewById(R.id.tv_share_timeline_lbl);
			lbl_timeline.setTypeface(CommonFunctions.getBold(getContext()));
			
			tvNoFeedbackAvailable = (TextView) findViewById(R.id.tvNoFeedbackAvailable);
			tvNoFeedbackAvailable.setTypeface(CommonFunctions.getRegular(getContext()));

			layoutFeedbacks = (LinearLayout) findViewById(R.id.layoutFeedbacks);
			
			ll_share_timeline = (LinearLayout) findViewById(R.id.ll_share_timeline);
			ll_share_timeline.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Shares whatever tv_timeline is showing, i.e. the timeline URL built in
					// setDataInViews.
					CommonFunctions.ShareOnOtherShare(getContext(), "Share Timeline", "Taskkers Timeline", "Check this Timeline Page : "+tv_timeline.getText().toString());
				}
			});

			ratingBar  = (RatingBar) findViewById(R.id.ratingBar);
			
			scollPortfolio = (CustomScrollView) findViewById(R.id.scollPortfolio);
			// Makes this activity receive onScrollChanged, which drives loading further feedback
			// pages.
			scollPortfolio.setScrollViewListener(this);
			progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
			
			imgBPhoto 			= (ImageView) findViewById(R.id.imgBPhoto); 

			btnBack=(ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeActivity();					
				}
			});
			
			try {
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					// Starts the portfolio fetch only if no fetch is already running.
					// onPostExecute sets the field back to null.
					if (objBusinessPortfolio == null) {
						objBusinessPortfolio = new AsyncGetBusinessPortfolio();
						objBusinessPortfolio.execute();
					}
				}else{
					CommonFunctions.toastShort(getContext(), "No Internet Connection");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Inflates one feedback row per item of list. isFromAnother is true for pages from
	 * LoadMoreDataTask, whose items must also be appended to feedbacklist. It is false for the
	 * first page, where list is feedbacklist itself, so appending would grow the list being looped
	 * over.
	 */
	private void setFeedbackData(LinkedList<MyFeedBack> list, boolean isFromAnother){
		try{
			if(list!=null && list.size()>0){
				tvNoFeedbackAvailable.setVisibility(View.GONE);
				
				for(int i=0;i<list.size();i++){
					try{
						if (isFromAnother) {
							feedbacklist.add(list.get(i));
						}
						LayoutInflater layoutInflater	= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View v							= layoutInflater.inflate(R.layout.business_portfolio_feedback_item, null);

						TextView tvName							= (TextView) v.findViewById(R.id.tvName);
						tvName.setTypeface(CommonFunctions.getBold(getContext()));
						tvName.setText(list.get(i).getBusinessName());

						TextView tvPercentageRate				= (TextView) v.findViewById(R.id.tvPercentageRate);
						tvPercentageRate.setTypeface(CommonFunctions.getBold(getContext()));
						tvPercentageRate.setText(list.get(i).getPerRating());

						ImageView imgPhoto 						= (ImageView) v.findViewById(R.id.imgPhoto);
						// The photo value decides the URL form. A Facebook graph URL gets
						// "?type=normal", another absolute http URL gets "?sz=200", and a relative
						// path goes through the thumbnail service. For example, "a.jpg" becomes
						// service_thumb + "?src=" + profile image base +
						// "a.jpg&x=200&y=200&q=100&f=0".
						if(list.get(i).getBusinessPhoto()!=null && list.get(i).getBusinessPhoto().length()>0 && !list.get(i).getBusinessPhoto().equals("null")){
							String p	=	"";
							if(list.get(i).getBusinessPhoto().startsWith("https://graph.facebook.com/")){
								p	=	list.get(i).getBusinessPhoto()+"?type=normal";
							}else if(list.get(i).getBusinessPhoto().startsWith("http")){
								p	=	list.get(i).getBusinessPhoto()+"?sz="+imagesize;
							} else {
								p	=	getString(R.string.service_thumb)+"?src="+getString(R.string.connection_profile_image_url)+list.get(i).getBusinessPhoto();
								p	=	p+"&x="+imagesize+"&y="+imagesize+"&q=100&f=0";
							}
							new ImageLoaderForUserProfile(getContext(), imagesize, imagesize).DisplayImage(p, imgPhoto,getContext().getResources());
						}else{
							imgPhoto.setImageResource(R.drawable.business_round_img);
						}

						RatingBar ratingBar						= (RatingBar) v.findViewById(R.id.rating_feedback);
						// parseFloat throws on a missing or non-numeric star rating. The per-item
						// catch then skips this row before it is added, and the loop goes on with
						// the next item.
						ratingBar.setRating(Float.parseFloat(list.get(i).getStarRating()));

						TextView tvFeedback						= (TextView) v.findViewById(R.id.tvFeedback);
						tvFeedback.setTypeface(CommonFunctions.getRegular(getContext()));
						tvFeedback.setText(list.get(i).getFeedBack());
						
						// Inserting at childCount-2 keeps the layout's last two children below
						// every feedback row, with each new row placed just above them.
						layoutFeedbacks.addView(v,(layoutFeedbacks.getChildCount()-2));

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}else if(!isFromAnother){
				tvNoFeedbackAvailable.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Copies the fields stored by AsyncGetBusinessPortfolio into the header views. Missing values,
	 * meaning empty or the text "null", get a "Not Available" style placeholder.
	 */
	private void setDataInViews(){
		try{
			if(!businesssname.equals("null")){
				tvBusinessName.setText(businesssname);
			}
			tvAreaPincode.setText(area);
			if(contactno.length()>0 && !contactno.equals("null")){
				tv_contact_no.setText("Contact No : "+contactno);				
			}else{
				tv_contact_no.setText("Contact No : "+"Not Available");
			}
			if(rate.length()>0 && !rate.equals("null")){
				tv_rate.setText("Rate : "+rate);
			}else{
				tv_rate.setText("Rate : "+"Not Available");
			}
			if(babout!=null && !babout.equals("") && !babout.equals("null")){
				tvOverview.setText(babout);
			}else{
				tvOverview.setText("Business Overview not Available");
				tvOverview.setTextColor(getResources().getColor(R.color.blue));
			}
			
			if(display_name!=null && display_name.length()>0 && !display_name.equals("null")){
				// The timeline URL is the configured base plus display_name. INVISIBLE rather than
				// GONE keeps the share row's space in the layout when there is no timeline.
				tv_timeline.setText(getString(R.string.business_timeline_url)+display_name);
				ll_share_timeline.setVisibility(View.VISIBLE);
			}else {
				tv_timeline.setText("No Timeline Available");
				ll_share_timeline.setVisibility(View.INVISIBLE);
			}
			
			
			tvJobsDoneCount.setText(jobs_done);

			tvPercentageRate.setText(per_rating);

			// A business without ratings yet may send no star rating; the bar then stays at its default.
			if(star_rating!=null && star_rating.length()>0 && !star_rating.equals("null")){
				ratingBar.setRating(Float.parseFloat(star_rating));
			}
			if(bphoto!=null && bphoto.length()>0 && !bphoto.equals("null")){
				String p	="";
				if(bphoto.startsWith("https://graph.facebook.com/")){
					p	=	bphoto+"?type=normal";
				}else if(bphoto.startsWith("http")){
					p	=	bphoto+"?sz="+imagesize;
				} else {
					// Relative business photo paths use the same thumbnail service form as
					// feedback photos, sized by imagesizeB.
					p	=	getString(R.string.service_thumb)+"?src="+getString(R.string.connection_profile_image_url)+bphoto;
					p	=	p+"&x="+imagesizeB+"&y="+imagesizeB+"&q=100&f=0";
				}
				new ImageLoaderForUserProfile(getContext(), imagesizeB, imagesizeB).DisplayImage(p,imgBPhoto,getContext().getResources());
			}else{
				imgBPhoto.setImageResource(R.drawable.business_round_img);
			}
		
		}catch(Resources.NotFoundException nfe){
			nfe.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private AsyncGetBusinessPortfolio objBusinessPortfolio = null;
	/**
	 * Fetches the portfolio and the first feedback page behind a modal progress dialog. It returns
	 * "true" on success, the server message for response codes 0 and 7, and null on any other
	 * code, a missing response or an exception.
	 */
	private class AsyncGetBusinessPortfolio extends AsyncTask<String, String, String> {

		int result=0;
		private ProgressDialog pDialog;
		private AnimationDrawable anim;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LinearLayout loadingLayout = (LinearLayout) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
				try{
					ImageView img = (ImageView)loadingLayout.findViewById(R.id.image);
					img.setBackgroundResource(R.anim.custom_progress);
					anim = (AnimationDrawable)img.getBackground();
					anim.setOneShot(false);
					anim.start();
				}catch(Exception e){
					e.printStackTrace();
				}
			
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
			// The custom animated layout replaces the dialog's content after show().
			pDialog.setContentView(loadingLayout);
		}
		@Override
		protected String doInBackground(String... params) {
			try{
				String URL	=	getString(R.string.connection) + getString(R.string.service_business_portfolio_get);
				HashMap<String, String> post_param = new HashMap<String, String>();
				//	pass parameters to service
				post_param.put("start_limit", "0");
				post_param.put("last_id", "0");
				post_param.put("b_id", businessId);
				post_param.put("user_id", appPrefs.getUserId());	
				post_param.put("email_id", appPrefs.getEmailId());
				JSONParser jParser		= 	new JSONParser();

				JSONObject json			=   jParser.performPostServiceCall(URL, post_param, getActivity());
				if(json!=null){
					try {
						if (json.getString("response_code").equals("1")) {
							businesssname=json.getString("businessname");
							email=json.getString("emailid");
							bphoto=json.getString("bphoto");
							area=json.getString("area");
							babout=json.getString("babout");
							jobs_done=json.getString("jobs_done");
							per_rating=json.getString("per_rating");
							star_rating=json.getString("star_rating");
							contactno = json.getString("contactno");
							lat=json.getString("lat");
							lng=json.getString("lng");
							rate=json.getString("rate");
							display_name = json.getString("display_name");
							try{
								JSONArray joData	=	json.getJSONArray("data");
								if(joData!=null){
									// Replaces the list object as a whole. A bad or missing "data"
									// array is caught here, so the header details still display
									// with no feedback.
									feedbacklist=ObjectsFomJson.convertFeedbackList(joData);	
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							return "true";
						}else if(json.getString("response_code").equals("0")){
							return json.getString("message");
						}else if(json.getString("response_code").equals("7")){
							// Code 7 is told apart from code 0 only through this field, because
							// both return the message text.
							result	=	7;
							return json.getString("message");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}catch(Exception e){				
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String response_msg) {
			try {
				// When another part of the app has cleared HANDLE_ONPOST, this result is dropped
				// and the flag is reset, so only one pending result is skipped.
				if(Constant_Strings.HANDLE_ONPOST){	 
					if(response_msg!=null){
						if(result==7){
							CommonFunctions.showAlertForBlockedUser(getContext(),response_msg);
						}else if(response_msg.equals("true")){
							setDataInViews();
							setFeedbackData(feedbacklist,false);
						}else{
							CommonFunctions.toastLong(getContext(), response_msg);
						}
					}else{
						CommonFunctions.toastShort(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					}
				}else{
					Constant_Strings.HANDLE_ONPOST=true;
				}
				anim.stop();
				if(pDialog!=null)
				pDialog.dismiss();
				// Clearing the field lets a later setViews call start a new fetch.
				objBusinessPortfolio = null;

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		switch(keyCode){ 
		// Back is consumed and simply finishes the activity.
		case KeyEvent.KEYCODE_BACK:
			closeActivity();					
			return true; 
		}
		return super.onKeyDown(keyCode, event); 
	}

	private void closeActivity(){
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loaded feedback is dropped only when the activity is really closing, not on a pause
		// it may return from.
		if (isFinishing()) {
			feedbacklist.clear();
		}
	}

	/**
	 * Fetches the feedback page that follows the ones in feedbacklist. It returns the new items,
	 * or null on failure. A code 7 response leaves its message in msg for onPostExecute.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, LinkedList<MyFeedBack>>{

		String msg	=	"";
		
		@Override
		protected LinkedList<MyFeedBack> doInBackground(Void... params) {
			if(isCancelled()){
				return null;
			}
			try{
					String URL	=	getString(R.string.connection) + getString(R.string.service_business_portfolio_get);
					HashMap<String, String> post_param = new HashMap<String, String>();
					//	pass parameters to service
					post_param.put("start_limit", String.valueOf(feedbacklist.size()));
					post_param.put("b_id", businessId);
					post_param.put("user_id", appPrefs.getUserId());	
					post_param.put("email_id", appPrefs.getEmailId());
					post_param.put("last_id", feedbacklist.get(feedbacklist.size()-1).getFeedBackId());
					JSONParser jParser		= 	new JSONParser();

					JSONObject json			=   jParser.performPostServiceCall(URL, post_param, getActivity());
					if(json!=null){
						try {
							if (json.getString("response_code").equals("1")) {
								JSONArray joData	=	json.getJSONArray("data");
								if(joData!=null){
									return ObjectsFomJson.convertFeedbackList(joData);
								}
							}else if(json.getString("response_code").equals("7")){
								msg	=	json.getString("message");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(LinkedList<MyFeedBack> result) {
			try{
				if(Constant_Strings.HANDLE_ONPOST){	
					// A blocked-user message takes priority over any items. Otherwise a null
					// result passes through setFeedbackData without effect.
					if(msg.length()>0){
						CommonFunctions.showAlertForBlockedUser(getContext(), msg);
					}else{
						setFeedbackData(result,true);
					}
				}else{
					Constant_Strings.HANDLE_ONPOST=true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// These run outside the try so the spinner always hides and the next page can always
			// be requested, even if showing the rows failed.
			objLoadMoreDataTask = null;
			progressBar1.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollChanged(CustomScrollView scrollView, int x, int y,int oldx, int oldy) {
		// This is zero only when the view is scrolled exactly to the end of its content. For
		// example, a content bottom of 1800 with a view height of 1000 and scrollY of 800 gives
		// 1800 - 1800 = 0.
		if((((scrollView.getChildAt(scrollView.getChildCount()-1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()))) == 0)){
			// scrolled to the bottom: load the next page of feedback
			if(objLoadMoreDataTask==null){
				// An empty list means the first page has not loaded or had nothing, and paging
				// needs a last feedback id.
				if(feedbacklist!=null && feedbacklist.size()>0){
					progressBar1.setVisibility(View.VISIBLE);
					objLoadMoreDataTask = new LoadMoreDataTask();
					objLoadMoreDataTask.execute();
				}
			}
		}
	}

	/**
	 * Lets the inner task classes pass the activity where their own "this" would be the task.
	 */
	private Activity getActivity(){
		return this;
	}

	private Context getContext(){
		return this;
	}

}
