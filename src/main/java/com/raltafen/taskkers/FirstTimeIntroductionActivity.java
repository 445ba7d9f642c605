/*
 * Runs a five-step swipeable introduction that shows a picture, a caption, a background colour and
 * position dots for the current step. A touch listener on the main layout passes every event to a
 * GestureDetector. Its fling handler moves the step counter forward or back, and each move redraws
 * the screen through setLayout and setData with a slide animation. The skip button, which reads
 * Done on the last step, finishes the screen and opens UserGuideActivity, and a flag stops this
 * from happening twice.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.util.CommonFunctions;

public class FirstTimeIntroductionActivity extends Activity {

	private TextView txtBusinessOpportunity,txtDescription,txtManyMore;
	private ImageView imgUserGuide,img1,img2,img3,img4,img5;
	private LinearLayout layout,layoutMain;
	private Button btnSkip;
	/**
	 * Current step, from 1 to 5. swipeRight and swipeLeft keep it in that range, and setData reads
	 * it to choose the content.
	 */
	private int cntCurrent=1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.first_time_introduction_activity);

		setViews();
	}

	private void setViews() {

		txtBusinessOpportunity=(TextView)findViewById(R.id.txtBusinessOpportunity);
		txtBusinessOpportunity.setTypeface(CommonFunctions.getRegular(getContext()));
		txtDescription=(TextView)findViewById(R.id.txtDescription);
		txtDescription.setTypeface(CommonFunctions.getRegular(getContext()));
		txtManyMore=(TextView)findViewById(R.id.txtManyMore);
		txtManyMore.setTypeface(CommonFunctions.getRegular(getContext()));

		imgUserGuide=(ImageView)findViewById(R.id.imgUserGuide);

		img1=(ImageView)findViewById(R.id.img1);
		img2=(ImageView)findViewById(R.id.img2);
		img3=(ImageView)findViewById(R.id.img3);
		img4=(ImageView)findViewById(R.id.img4);
		img5=(ImageView)findViewById(R.id.img5);

		layout=(LinearLayout)findViewById(R.id.layout);
		layoutMain=(LinearLayout)findViewById(R.id.layoutMain);
		layoutMain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, including the down event, so the layout
				// keeps receiving the whole gesture and the detector can recognise a fling.
				detector.onTouchEvent(event);
				return true;
			}
		});

		btnSkip=(Button)findViewById(R.id.btnSkip);
		btnSkip.setTypeface(CommonFunctions.getBold(getContext()));
		btnSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				closeActivity(); 
			}
		});

		// Draws step 1 without animation, because tag 1 makes setLayout skip both animation
		// branches.
		setLayout(false,1);
	}

	/**
	 * Finishes this screen and starts UserGuideActivity with FLAG_ACTIVITY_CLEAR_TOP. The isclosed
	 * check makes every tap after the first do nothing.
	 */
	protected void closeActivity() {

		try{
			if(!isclosed)
			{
				isclosed=true;

				finish();

				Intent in=new Intent(getContext(),UserGuideActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs for a right-to-left fling. It advances one step, up to 5, and attaches the left_in
	 * animation. At step 5 further flings change nothing.
	 */
	public void swipeRight()
	{
		try
		{
			if(cntCurrent<5)
			{
				cntCurrent++;
				setLayout(true, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs for a left-to-right fling. It goes back one step, down to 1, and attaches the right_out
	 * animation.
	 */
	public void swipeLeft()
	{
		try {
			if(cntCurrent>1)
			{
				cntCurrent--;
				setLayout(false,0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Refreshes the content for cntCurrent first, then chooses an animation. Tag 1 means none;
	 * otherwise flag true loads left_in and flag false loads right_out, and the chosen one is
	 * attached to the content layout.
	 */
	private void setLayout(boolean flag,int tag)
	{
		try
		{
			setData();

			if(!flag && tag!=1)
			{
				Animation anim=AnimationUtils.loadAnimation(this, R.anim.right_out);
				layout.setAnimation(anim);
			}

			if(flag && tag!=1)
			{
				Animation anim=AnimationUtils.loadAnimation(this, R.anim.left_in);
				layout.setAnimation(anim);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Sets the background colour, caption, picture and dots for cntCurrent. Exactly one of img1 to
	 * img5 gets the black fill, matching the step number. txtManyMore shows only on step 1 and
	 * txtBusinessOpportunity only on step 5. A value outside 1 to 5 changes nothing.
	 */
	private void setData()
	{
		if(cntCurrent==1)
		{
			layout.setBackgroundColor(getResources().getColor(R.color.step1));
			txtManyMore.setVisibility(View.VISIBLE);
			txtBusinessOpportunity.setVisibility(View.GONE);
			txtDescription.setText("Post Your Work Which You Like to Get Done");
			imgUserGuide.setBackgroundResource(R.drawable.step_one);

			img1.setBackgroundResource(R.drawable.round_black_fill);
			img2.setBackgroundResource(R.drawable.round_white_fill);
			img3.setBackgroundResource(R.drawable.round_white_fill);
			img4.setBackgroundResource(R.drawable.round_white_fill);
			img5.setBackgroundResource(R.drawable.round_white_fill);

			btnSkip.setText("Skip");
		}
		else if(cntCurrent==2)
		{
			layout.setBackgroundColor(getResources().getColor(R.color.step2));
			txtManyMore.setVisibility(View.GONE);
			txtBusinessOpportunity.setVisibility(View.GONE);
			txtDescription.setText("Local Business & Service People Will Contact You for Posted Work");
			imgUserGuide.setBackgroundResource(R.drawable.step_two);

			img1.setBackgroundResource(R.drawable.round_white_fill);
			img2.setBackgroundResource(R.drawable.round_black_fill);
			img3.setBackgroundResource(R.drawable.round_white_fill);
			img4.setBackgroundResource(R.drawable.round_white_fill);
			img5.setBackgroundResource(R.drawable.round_white_fill);

			btnSkip.setText("Skip");
		}
		else if(cntCurrent==3)
		{
			layout.setBackgroundColor(getResources().getColor(R.color.step3));
			txtManyMore.setVisibility(View.GONE);
			txtBusinessOpportunity.setVisibility(View.GONE);
			txtDescription.setText("Select the Best Person to Complete the Job");
			imgUserGuide.setBackgroundResource(R.drawable.step_three);

			img1.setBackgroundResource(R.drawable.round_white_fill);
			img2.setBackgroundResource(R.drawable.round_white_fill);
			img3.setBackgroundResource(R.drawable.round_black_fill);
			img4.setBackgroundResource(R.drawable.round_white_fill);
			img5.setBackgroundResource(R.drawable.round_white_fill);

			btnSkip.setText("Skip");
		}
		else if(cntCurrent==4)
		{
			layout.setBackgroundColor(getResources().getColor(R.color.step4));
			txtManyMore.setVisibility(View.GONE);
			txtBusinessOpportunity.setVisibility(View.GONE);
			txtDescription.setText("Rate the Person who have Completed the Job");
			imgUserGuide.setBackgroundResource(R.drawable.step_four);

			img1.setBackgroundResource(R.drawable.round_white_fill);
			img2.setBackgroundResource(R.drawable.round_white_fill);
			img3.setBackgroundResource(R.drawable.round_white_fill);
			img4.setBackgroundResource(R.drawable.round_black_fill);
			img5.setBackgroundResource(R.drawable.round_white_fill);

			btnSkip.setText("Skip");
		}
		else if(cntCurrent==5)
		{
			layout.setBackgroundColor(getResources().getColor(R.color.step5));
			txtManyMore.setVisibility(View.GONE);
			txtBusinessOpportunity.setVisibility(View.VISIBLE);
			txtDescription.setText("Be Part of the Fast Growing Company by Becoming our Franchise Partner");
			imgUserGuide.setBackgroundResource(R.drawable.step_five);

			img1.setBackgroundResource(R.drawable.round_white_fill);
			img2.setBackgroundResource(R.drawable.round_white_fill);
			img3.setBackgroundResource(R.drawable.round_white_fill);
			img4.setBackgroundResource(R.drawable.round_white_fill);
			img5.setBackgroundResource(R.drawable.round_black_fill);

			// The last step only relabels the button; its click still calls closeActivity, the
			// same as Skip.
			btnSkip.setText("Done");
		}
	}

	private Context getContext() {

		return FirstTimeIntroductionActivity.this;
	}

	/**
	 * Minimum horizontal travel in pixels, and minimum horizontal speed in pixels per second, for
	 * a fling to count as a swipe.
	 */
	private final int SWIPE_MIN_DISTANCE = 120;
	private final int SWIPE_THRESHOLD_VELOCITY = 200;
	private final GestureDetector detector = new GestureDetector(new SwipeGestureDetector());	
	/**
	 * Set once closeActivity has run, so the screen cannot finish and launch the guide twice.
	 */
	boolean isclosed=false;

	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{

		/**
		 * Example: a finger moving from x=400 to x=250 at -900 px/s travels 150 > 120 at a speed
		 * of 900 > 200, so swipeRight is called. Vertical travel and velocityY are ignored.
		 * Returns true only when a swipe was handled.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {

			try { 
				//right to left swipe 
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
				{ 
					swipeRight(); 
					return true;
				}  
				//left to right swipe 
				else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
				{ 
					swipeLeft();
					return true;
				} 
			} catch (Exception e) { 
				e.printStackTrace(); 
			}  
			return false;			
		}
	}
}
