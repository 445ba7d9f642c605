/*
 * Binds a list of MyFeedBack records to rows in one of two layouts, chosen by the static
 * FeedbackActivity.SelectedButton flag: "0" gives the received-feedback row with posted time, and
 * any other value gives the give-feedback row with a status label. getView inflates a row once,
 * caches its views in a ViewHolder tag, and then fills in the name, percentage, stars, feedback
 * text, photo and a click handler from the item at that position. Empty or literal "null" strings
 * fall back to placeholder text or a default image. In mode "1" a tap opens
 * FeedBackAddEditActivity with the row's fields as extras.
 */
package com.raltafen.taskkers.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltafen.taskkers.FeedBackAddEditActivity;
import com.raltafen.taskkers.FeedbackActivity;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.taskkers.objects.MyFeedBack;
import com.raltafen.taskkers.util.CommonFunctions;

import java.util.ArrayList;

/**
 * Show the list of My FeedBack and Give FeedBack
 * 
 */

public class FeedbackAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyFeedBack> feedbackList;
	private static LayoutInflater inflater = null;
	public Resources res;
	/**
	 * Pixel size used for both the width and the height of the profile photo, fixed at 200 by the
	 * constructor; it is passed to the image loader and written into the photo URLs.
	 */
	private int imagesize;

	public FeedbackAdapter(Context context, ArrayList<MyFeedBack> feedbackList,
			Resources res) {
		this.context = context;
		this.feedbackList = feedbackList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.res = res;
		imagesize = 200;
	}

	/**
	 * Swaps the backing list reference without notifying, so the new rows appear only once
	 * notifyDataSetChanged is called.
	 */
	public void addAll(ArrayList<MyFeedBack> feedbackList) {
		this.feedbackList = feedbackList;
	}

	@Override
	public int getCount() {
		return feedbackList.size();
	}

	@Override
	public Object getItem(int position) {
		return feedbackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id moves with its row whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		try {
			// A row is inflated only when there is no view to recycle. Its holder gets tvReview
			// and tvPostedTime in mode "0", or tvStatus otherwise, and the other mode's fields
			// stay null.
			if (view == null) {
				if (FeedbackActivity.SelectedButton.equalsIgnoreCase("0")) {
					view = inflater.inflate(R.layout.feedback_myfeedback_item,
							null);
				} else {
					view = inflater.inflate(
							R.layout.feedback_givefeedback_item, null);
				}
				holder = new ViewHolder();
				if (FeedbackActivity.SelectedButton.equalsIgnoreCase("0")) {
					holder.tvReview = (TextView) view
							.findViewById(R.id.tvReview);
					holder.tvReview.setTypeface(CommonFunctions
							.getBold(context));

					holder.tvPostedTime = (TextView) view
							.findViewById(R.id.tvPostedTime);
					holder.tvPostedTime.setTypeface(CommonFunctions
							.getRegular(context));
				} else {

					holder.tvStatus = (TextView) view
							.findViewById(R.id.tvStatus);
					holder.tvStatus.setTypeface(CommonFunctions
							.getBold(context));
				}

				holder.imgMyFeedback = (ImageView) view
						.findViewById(R.id.imgMyFeedback);

				holder.rating_feedback = (RatingBar) view
						.findViewById(R.id.rating_feedback);

				holder.tvName = (TextView) view.findViewById(R.id.tvName);
				holder.tvName.setTypeface(CommonFunctions.getBold(context));

				holder.tvPercentageRate = (TextView) view
						.findViewById(R.id.tvPercentageRate);
				holder.tvPercentageRate.setTypeface(CommonFunctions
						.getRegular(context));

				holder.tvFeedback = (TextView) view
						.findViewById(R.id.tvFeedback);
				holder.tvFeedback.setTypeface(CommonFunctions
						.getRegular(context));

				// Storing the holder as the tag lets recycled calls skip the findViewById lookups.
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// If getStarRating is not a number, Float.parseFloat throws, and the outer catch skips
			// the rest of the binding, including the feedback text, the photo and the click
			// listener.
			final MyFeedBack myfeedback = feedbackList.get(position);

			// Show User Name

			if (!myfeedback.getBusinessName().equalsIgnoreCase("null")
					&& !myfeedback.getBusinessName().equalsIgnoreCase("")) {
				holder.tvName.setText(myfeedback.getBusinessName());
			} else {
				holder.tvName.setText("User Name");
			}

			// Show Percentage
			holder.tvPercentageRate.setText(myfeedback.getPerRating());

			// Show FeedBack Rating
			holder.rating_feedback.setRating(Float.parseFloat(myfeedback
					.getStarRating()));

			// Show FeedBack
			if (!myfeedback.getFeedBack().equalsIgnoreCase("null")
					&& !myfeedback.getFeedBack().equalsIgnoreCase("")) {
				holder.tvFeedback.setText(myfeedback.getFeedBack());
			} else {
				holder.tvFeedback.setText("No Feedback Available");
			}

			// Mode "0" shows the posted time formatted by CommonFunctions.formatDate, or "Date
			// Time" when it is empty or "null".
			if (FeedbackActivity.SelectedButton.equalsIgnoreCase("0")) {
				// Show Posted Time
				if (!myfeedback.getPostedTime().equalsIgnoreCase("null")
						&& !myfeedback.getPostedTime().equalsIgnoreCase("")) {

					String pdate = CommonFunctions.formatDate(myfeedback
							.getPostedTime());
					holder.tvPostedTime.setText(pdate);
				} else {
					holder.tvPostedTime.setText("Date Time");
				}
			} else {
				// Show Status

				if (myfeedback.getStatus() != null
						&& !myfeedback.getStatus().equals("null")
						&& myfeedback.getStatus().length() > 0) {
					holder.tvStatus.setText(myfeedback.getStatus());
					holder.tvStatus.setVisibility(View.VISIBLE);
				} else {
					// The label is hidden and cleared so that a recycled row does not keep the
					// previous item's status.
					holder.tvStatus.setVisibility(View.GONE);
					holder.tvStatus.setText("");
				}
			}

			// Show User Photo
			if (myfeedback.getBusinessPhoto() != null
					&& !myfeedback.getBusinessPhoto().equals("null")
					&& myfeedback.getBusinessPhoto().length() > 0) {

				String strPhotoUrl = "";
				if (myfeedback.getBusinessPhoto().startsWith(
						"https://graph.facebook.com/")) {
					strPhotoUrl = myfeedback.getBusinessPhoto()
							+ "?type=normal";
				} else if (myfeedback.getBusinessPhoto().startsWith("http")) {
					strPhotoUrl = myfeedback.getBusinessPhoto() + "?sz="
							+ imagesize;
				} else {
					String imageUri = context
							.getString(R.string.service_thumb)
							+ "?src="
							+ context.getString(R.string.connection_profile_image_url)
							+ myfeedback.getBusinessPhoto();
					strPhotoUrl = imageUri + "&x=" + imagesize + "&y="
							+ imagesize + "&q=100&f=0";
				}

				// A new loader, sized 200 by 200, is built for each row that has a photo.
				ImageLoaderForUserProfile imageLoader = new ImageLoaderForUserProfile(
						context, imagesize, imagesize);

				imageLoader.DisplayImage(strPhotoUrl, holder.imgMyFeedback,
						context.getResources());

			} else {

				// Default picture when the item has no usable photo path.
				holder.imgMyFeedback
						.setImageResource(R.drawable.business_round_img);
			}

			// The listener is set again on every bind, so it captures this call's position and
			// item rather than those of a row the view showed earlier.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only mode "1" opens the editor; taps in any other mode do nothing. The
					// extras carry the position, the user and feedback ids, the name, the photo
					// path, both ratings and the feedback text, exactly as stored on the item.
					if (FeedbackActivity.SelectedButton.equalsIgnoreCase("1")) {

						context.startActivity(new Intent(context,
								FeedBackAddEditActivity.class)
								.putExtra("pos", position)
								.putExtra("UserId", myfeedback.getUserId())
								.putExtra("FeedbackId",
										myfeedback.getFeedBackId())
								.putExtra("Name", myfeedback.getBusinessName())
								.putExtra("Image",
										myfeedback.getBusinessPhoto())
								.putExtra("Star_rating",
										myfeedback.getStarRating())
								.putExtra("Per_rating", myfeedback.getPerRating())
								.putExtra("Feedback", myfeedback.getFeedBack()));
					}
				}
			});

		} catch (Exception ex) {
			// Any exception during inflation or binding is printed, and the view is returned as
			// far as it was built; it is null if inflation itself failed.
			ex.printStackTrace();
		}

		return view;
	}

	/**
	 * Fields absent from the inflated layout stay null.
	 */
	static class ViewHolder { // Represent Items of list.
		ImageView imgMyFeedback;
		RatingBar rating_feedback;
		TextView tvName;
		TextView tvPercentageRate;
		TextView tvFeedback;
		TextView tvReview;
		TextView tvPostedTime;
		TextView tvStatus;
		LinearLayout ll_feedback;
	}
}
