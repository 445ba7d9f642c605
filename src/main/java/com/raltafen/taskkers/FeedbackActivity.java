/*
 * Shows a two-tab list of feedback: entries received (SelectedButton "0") and entries given
 * (SelectedButton "1"), held in public static lists. AllFeedBack posts the user's id, email and
 * type to the endpoint for the current tab and fills the matching list from the first page.
 * LoadMoreFeedBack appends later pages when the list scrolls to its end. Tab buttons switch the
 * label, button styling and SelectedButton, and fetch only if that tab's list is still empty. A
 * null check on each task field keeps to one first-page load and one page load at a time, and each
 * task nulls its field when it finishes.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.taskkers.adapter.FeedbackAdapter;
import com.raltafen.taskkers.objects.MyFeedBack;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener{
	/**
	 * Static, so these lists outlive any single instance and can be reached from other classes;
	 * onCreate clears them and onPause clears them again when the screen is finishing.
	 */
	public static ArrayList<MyFeedBack> feedbacklist=new ArrayList<MyFeedBack>();
	public static ArrayList<MyFeedBack> givefeedbacklist=new ArrayList<MyFeedBack>();
	private LoadMoreListView lv_feedback;
	private Button btnMyFeedback;
	private Button btnGiveFeedBack;
	private TextView tvHeader;
	private TextView tvLabel;
	private FeedbackAdapter feedbackadapter;
	private JSONParser jsonParser;
	private AppPreferences appPrefs;
	/**
	 * Ids of the other users already added to givefeedbacklist, used to keep one given entry per
	 * user across the first page and later pages.
	 */
	private ArrayList<String> listUserId = new ArrayList<String>();
	/**
	 * "0" selects received feedback and "1" selects given feedback; it picks the endpoint, the
	 * list that parsed items go into and the list the adapter shows.
	 */
	public static String SelectedButton="0";
	private ImageView btnBack;
	/**
	 * Each field is non-null only while its task runs, and the start sites check for null before
	 * creating a task.
	 */
	private AllFeedBack objallfeedback=null;
	private LoadMoreFeedBack objloadmorefeedback=null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		try {
			appPrefs = new AppPreferences(getContext());
			jsonParser = new JSONParser();
			// Clearing before setViews means the first load begins from empty lists even if a
			// previous instance left entries behind.
			feedbacklist.clear();
			givefeedbacklist.clear();
			SelectedButton="0";

			setViews();
			initListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		try{
			// The adapter is null until a non-empty list has been shown, so the exception here is
			// swallowed; otherwise the view picks up any change made to the shared lists while
			// paused.
			feedbackadapter.notifyDataSetChanged();
		}catch(Exception e){

		}
		super.onResume();
	}
	private void initListener() {
		try{
			btnBack.setOnClickListener(this);
			btnMyFeedback.setOnClickListener(this);
			btnGiveFeedBack.setOnClickListener(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void setViews() {
		try{
			tvHeader=(TextView)findViewById(R.id.txtHeader);
			tvLabel=(TextView)findViewById(R.id.tv_feedback_my_label);
			tvLabel.setTypeface(CommonFunctions.getRegular(getContext()));
			// User type "0" gets the customers header and the business label; any other value gets
			// the businesses header and the customer label.
			if(appPrefs.getUserType().equals("0")){
				tvHeader.setText("Feedback From Customers");
				tvLabel.setText(getString(R.string.my_feedback_label_business));
			}else{
				tvHeader.setText("Feedback From Businesses");
				tvLabel.setText(getString(R.string.my_feedback_label_customer));
			}
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
			btnMyFeedback=(Button)findViewById(R.id.btnMyFeedback);
			btnGiveFeedBack=(Button)findViewById(R.id.btnGiveFeedBack);
			btnBack=(ImageView)findViewById(R.id.btnBack);
			lv_feedback=(LoadMoreListView) findViewById(R.id.lv_feedback);
			lv_feedback.setDividerHeight(0);
			lv_feedback.setFadingEdgeLength(0);
			lv_feedback.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					// only one load-more request at a time
					if(objloadmorefeedback==null){
						if(CommonFunctions.isConnectedToInternet(getContext())){
							objloadmorefeedback=new LoadMoreFeedBack();
							objloadmorefeedback.execute();
						}else{
							// Offline, the footer's loading state is ended at once so a later
							// scroll can trigger load-more again.
							lv_feedback.onLoadMoreComplete();
							CommonFunctions.toastShort(getContext(), "No Internet Connection");
						}
					}
				}
			});
			clearList();
			if(CommonFunctions.isConnectedToInternet(getContext())){
				// Starts the first page for the default received tab; offline, only a toast is
				// shown and the list gets no adapter.
				if(objallfeedback==null){
					objallfeedback=new AllFeedBack();
					objallfeedback.execute();
				}
			}else{
				CommonFunctions.toastShort(getContext(), "No Internet Connection");

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void clearList(){
		try{
			feedbacklist.clear();
			givefeedbacklist.clear();
			listUserId.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public class AllFeedBack extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
		String feedbackurl;
		JSONObject jsonObject;
		JSONArray data;
		String response_code;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LayoutInflater inflater = (LayoutInflater) FeedbackActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
			try{
				ImageView progress = (ImageView)layout.findViewById(R.id.image);
				progress.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable)progress.getBackground();
				anim.setOneShot(false);
				anim.start();
			}catch(Exception e){
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			// The dialog can't be cancelled by the user, so it stays until onPostExecute or
			// onDestroy dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
			// setContentView comes after show so the custom animated layout replaces the content
			// the dialog builds when first shown.
			pDialog.setContentView(layout);
		}

		@Override
		protected Void doInBackground(Void... params) {					
			try{
				HashMap<String, String> param=new HashMap<String, String>();
				// Given feedback uses its own endpoint and restarts the per-user duplicate check;
				// received feedback sends last_id "0" to ask for the first page.
				if(SelectedButton.equalsIgnoreCase("1"))
				{
					feedbackurl=getString(R.string.connection)+getString(R.string.service_feedback_give_review_list);
					listUserId.clear();
				}else
				{
					feedbackurl=getString(R.string.connection)+getString(R.string.service_feedback_get_list);
					param.put("last_id","0");
				}
				param.put("user_id", appPrefs.getUserId());
				param.put("email_id", appPrefs.getEmailId());
				param.put("type", appPrefs.getUserType());
				param.put("start_limit", "0");
				// Any failure here is caught, leaving jsonObject null, so onPostExecute skips
				// parsing and only closes the dialog.
				jsonObject=jsonParser.performPostServiceCall(feedbackurl, param,(Activity)getContext());
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// When the flag is false the result is ignored and the flag is set back to true,
				// so only one post-execute is skipped per reset.
				if(Constant_Strings.HANDLE_ONPOST){
					if (jsonObject != null) {

						response_code = jsonObject.getString("response_code");
						// Code "7" shows the server's message as a blocked-user alert; code "1"
						// parses data; any other code shows the empty placeholder.
						if (response_code.equals("7")) {
							CommonFunctions.showAlertForBlockedUser(getContext(), jsonObject.getString("message"));
						} else 							
							if(response_code.equalsIgnoreCase("1")){

								if (!jsonObject.isNull("data")) {
									data = jsonObject.getJSONArray("data");
								
								// Every key but job_id and block must be present; a missing one
								// throws, the outer catch stops the loop, and setAdapter is not
								// reached, leaving the entries parsed so far without a new
								// adapter.
								for (int i = 0; i < data.length(); i++) {
									JSONObject item=data.getJSONObject(i);
									MyFeedBack feedback=new MyFeedBack();
									feedback.setUserId(item.getString("otheruser"));
									// job_id and block are optional, so a missing key just leaves
									// that field unset.
									try{
										feedback.setJob_id(item.getString("job_id"));
									}catch(Exception e){

									}
									try{
										feedback.setStatus(item.getString("block"));
									}catch(Exception e){
										
									}
									
									feedback.setFeedBackId(item.getString("feedback_id"));
									feedback.setBusinessName(item.getString("b_name"));
									feedback.setBusinessPhoto(item.getString("b_photo"));
									feedback.setPerRating(item.getString("per_rating"));
									feedback.setStarRating(item.getString("star_rating"));
									feedback.setPostedTime(item.getString("postedtime"));
									feedback.setFeedBack(item.getString("feedback"));


									if(SelectedButton.equalsIgnoreCase("1"))
									{
										// keep only one entry per user
										if(listUserId.indexOf(feedback.getUserId())==-1)
										{
											listUserId.add(feedback.getUserId());
											givefeedbacklist.add(feedback);
										}

									}else
									{
										feedbacklist.add(feedback);
									}
								}
								setAdapter();
								}
								else
								{
									setEmptyAdapter();
								}
							}else	
							{
								setEmptyAdapter();
							}
					}
				}else{
					Constant_Strings.HANDLE_ONPOST=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try block, so the animation and dialog are closed on every parse
			// outcome.
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
			// Nulling the field lets a tab switch start a new first-page load.
			objallfeedback=null;
		}
	}
	@Override
	public void onClick(View v) {
		try{
			// Tab buttons only restyle and decide whether to load; the back button finishes the
			// activity.
			switch(v.getId()){
				case R.id.btnMyFeedback:
					setMyFeedBackButtonSelected();
					break;
				case R.id.btnGiveFeedBack:
					setGiveFeedBackButtonSelected();
					break;
				case R.id.btnBack:
					closeActivity();
					break;

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void setMyFeedBackButtonSelected(){
		try{
			if(appPrefs.getUserType().equals("1")){
				tvLabel.setText(getString(R.string.my_feedback_label_customer));
			}else{
				tvLabel.setText(getString(R.string.my_feedback_label_business));
			}
			btnMyFeedback.setBackgroundResource(R.drawable.feedbacktabbuttonbg);
			btnMyFeedback.setTextAppearance(getContext(), R.style.feedbackButtonFont);
			// The selected tab gets the tab background and font style; the other loses its
			// background and takes the green text colour.
			btnGiveFeedBack.setBackgroundResource(0);
			btnGiveFeedBack.setTextColor(getResources().getColor(R.color.button_green));
			SelectedButton="0";
			checkLoadData();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void setGiveFeedBackButtonSelected(){
		try{
			if(appPrefs.getUserType().equals("1")){
				tvLabel.setText(getString(R.string.give_feedback_label_customer));
			}else{
				tvLabel.setText(getString(R.string.give_feedback_label_business));
			}
			btnGiveFeedBack.setBackgroundResource(R.drawable.feedbacktabbuttonbg);
			btnGiveFeedBack.setTextAppearance(getContext(), R.style.feedbackButtonFont);
			btnMyFeedback.setBackgroundResource(0);
			btnMyFeedback.setTextColor(getResources().getColor(R.color.button_green));
			SelectedButton="1";
			checkLoadData();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void checkLoadData(){
		// A fetch happens only when the newly selected tab's list is empty; a tab that already has
		// entries is shown from memory.
		if((SelectedButton.equals("0") && feedbacklist.size()<=0)
				|| (SelectedButton.equals("1") && givefeedbacklist.size()<=0)){
			if(CommonFunctions.isConnectedToInternet(getContext())){
				if(objallfeedback==null){
					objallfeedback=new AllFeedBack();
					objallfeedback.execute();
				}else{
					CommonFunctions.toastShort(getContext(), "No Internet Connection");
				}
			}else{
				// Offline with an empty list, setAdapter falls through to the placeholder.
				setAdapter();
			}
		}else{
			setAdapter();
		}
	}

	public void setAdapter(){
		try{
			// A non-empty list gets a FeedbackAdapter; an empty list gets the placeholder row.
			if(SelectedButton.equals("0")){
				if(feedbacklist!=null && feedbacklist.size()>0){
					setListAdapterMyFeedback();
				}else{
					setEmptyAdapter();
				}
			}else if(SelectedButton.equals("1")){
				if(givefeedbacklist!=null && givefeedbacklist.size()>0){
					setListAdapterGiveFeedBack();
				}else{
					setEmptyAdapter();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void setListAdapterMyFeedback(){
		try{
			// The adapter wraps the shared list itself, so entries LoadMoreFeedBack appends appear
			// after notifyDataSetChanged on this adapter.
			feedbackadapter=new FeedbackAdapter(getContext(),feedbacklist,getResources());
			lv_feedback.setAdapter(feedbackadapter);
			feedbackadapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void setListAdapterGiveFeedBack(){
		try{
			feedbackadapter=new FeedbackAdapter(getContext(),givefeedbacklist,getResources());
			lv_feedback.setAdapter(feedbackadapter);
			feedbackadapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setEmptyAdapter(){
		try{
			// A single-row adapter holding the no-feedback text, with no click handler and a
			// transparent selector, so the row shows no press highlight and does nothing on tap.
			lv_feedback.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.template_text, new String[]{getString(R.string.no_feedback_available)}));
			lv_feedback.setCacheColorHint(Color.TRANSPARENT);
			lv_feedback.setOnItemClickListener(null);
			lv_feedback.setSelector(android.R.color.transparent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public class LoadMoreFeedBack extends AsyncTask<Void, Void, Void> {
		String feedbackurl;
		JSONObject jsonObject;
		JSONArray data;
		String response_code;

		@Override
		protected Void doInBackground(Void... params) {	
			// A task cancelled before it runs skips the network call.
			if(isCancelled()){
				return null;
			}
			try{
				HashMap<String, String> param=new HashMap<String, String>();
				if(SelectedButton.equalsIgnoreCase("1"))
				{
					feedbackurl=getString(R.string.connection)+getString(R.string.service_feedback_give_review_list);					
				}else
				{
					feedbackurl=getString(R.string.connection)+getString(R.string.service_feedback_get_list);
					// Received feedback pages by the id of the last loaded entry; with an empty
					// list the get throws, the catch leaves jsonObject null, and onPostExecute
					// only ends the footer.
					param.put("last_id", feedbacklist.get(feedbacklist.size()-1).getFeedBackId());
				}
				param.put("user_id", appPrefs.getUserId());
				param.put("email_id", appPrefs.getEmailId());
				param.put("type", appPrefs.getUserType());
				// start_limit is the size of the current tab's list: with 10 received entries it
				// is "10"; for given feedback, 10 rows with 2 repeated users give 8 entries and
				// "8".
				param.put("start_limit", String.valueOf(SelectedButton.equalsIgnoreCase("1") ? givefeedbacklist.size() : feedbacklist.size()));
				jsonObject=jsonParser.performPostServiceCall(feedbackurl, param,(Activity)getContext());
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if(Constant_Strings.HANDLE_ONPOST){
					if (jsonObject != null) {
						response_code = jsonObject.getString("response_code");
						if (response_code.equals("7")) {
							CommonFunctions.showAlertForBlockedUser(getContext(), jsonObject.getString("message"));
						} else 							
							if(response_code.equalsIgnoreCase("1")){
								if (!jsonObject.isNull("data")) {
									data = jsonObject.getJSONArray("data");
									for (int i = 0; i < data.length(); i++) {
										JSONObject item=data.getJSONObject(i);
										MyFeedBack feedback=new MyFeedBack();
										feedback.setUserId(item.getString("otheruser"));
										try{
											feedback.setJob_id(item.getString("job_id"));
										}catch(Exception e){

										}
										try{
											feedback.setStatus(item.getString("block"));
										}catch(Exception e){
											
										}
										feedback.setFeedBackId(item.getString("feedback_id"));
										feedback.setBusinessName(item.getString("b_name"));
										feedback.setBusinessPhoto(item.getString("b_photo"));
										feedback.setPerRating(item.getString("per_rating"));
										feedback.setStarRating(item.getString("star_rating"));
										feedback.setPostedTime(item.getString("postedtime"));
										feedback.setFeedBack(item.getString("feedback"));

										if(SelectedButton.equalsIgnoreCase("1"))
										{

											if(listUserId.indexOf(feedback.getUserId())==-1)
											{
												listUserId.add(feedback.getUserId());
												givefeedbacklist.add(feedback);
											}
										}else
										{
											feedbacklist.add(feedback);
										}
									}
									// Refreshes the adapter that is current, which is the one set
									// for the tab shown when the data was displayed.
									feedbackadapter.notifyDataSetChanged();
								}
							}
					}
				}else{
					Constant_Strings.HANDLE_ONPOST=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both steps run after every outcome, so the next scroll to the end can start another
			// page load.
			objloadmorefeedback=null;
			lv_feedback.onLoadMoreComplete();
		}
		
		@Override
		protected void onCancelled() {
			try{
				// Only ends the footer's loading state.
				lv_feedback.onLoadMoreComplete();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed here and finishes the activity the same way as the on-screen back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeActivity() {

		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		 // Only a real finish clears the shared state, so a pause that comes back keeps the loaded
		 // lists.
		 if(isFinishing()){
			 listUserId.clear();
			 feedbacklist.clear();
			 givefeedbacklist.clear();
			 SelectedButton = null;
	      }
	}
	@Override
	protected void onDestroy() {
		// A first load still running is cancelled and its dialog closed, so neither outlives
		// this screen and its result never reaches the destroyed views.
		if(objallfeedback!=null){
			objallfeedback.cancel(true);
			objallfeedback.pDialog.dismiss();
		}
		super.onDestroy();
	}
	private Context getContext(){
		// The activity is its own context, which is why doInBackground can cast this value to
		// Activity.
		return this;
	}
}
