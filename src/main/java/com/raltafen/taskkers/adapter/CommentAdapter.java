/*
 * Shows a comment thread in which each row holds two layouts: one for the current user's own
 * messages and one for the other party's. getView compares a comment's sender id with the user id
 * stored in AppPreferences, ignoring case, and shows only the matching layout. Own messages are
 * labelled "Me", and others take the static CommentsActivity.to_name. Typefaces are set once, when
 * a row is inflated. Text and visibility are set on every call because rows are reused.
 */
package com.raltafen.taskkers.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.CommentsActivity;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.objects.Comments;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Comments> commentsList;
	public Resources res;
	/**
	 * Static, so it is shared by all instances and replaced on each constructor call.
	 */
	private static LayoutInflater inflater = null;

	public static class ViewHolder {
		LinearLayout llFrom, llTo;
		TextView tvFromName, tvFromDateTime, tvFromComment;
		TextView tvToName, tvToDateTime, tvToComment;
	}

	public CommentAdapter(Context context, ArrayList<Comments> commentsList,
			Resources resLocal) {
		this.context = context;
		this.commentsList = commentsList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.res = resLocal;
	}
	/**
	 * Replaces only the list reference and does not notify. getCount and getView use the new list
	 * once notifyDataSetChanged is called or the list is redrawn.
	 */
	public void addAll(ArrayList<Comments> commentsList){
		this.commentsList =commentsList;
	}
	public int getCount() {
		return commentsList.size();
	}

	public Object getItem(int position) {
		return commentsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;

		try {
			if (convertView == null) {
				vi = inflater.inflate(R.layout.comments_item, null);
				holder = new ViewHolder();

				holder.llTo = (LinearLayout) vi.findViewById(R.id.llTo);
				holder.llFrom = (LinearLayout) vi.findViewById(R.id.llFrom);

				holder.tvFromName = (TextView) vi.findViewById(R.id.tvFromName);
				holder.tvFromName.setTypeface(CommonFunctions
						.getBold(context));
				holder.tvFromDateTime = (TextView) vi
						.findViewById(R.id.tvFromDateTime);
				holder.tvFromDateTime.setTypeface(CommonFunctions
						.getRegular(context));
				holder.tvFromComment = (TextView) vi
						.findViewById(R.id.tvFromComment);
				holder.tvFromComment.setTypeface(CommonFunctions
						.getRegular(context));

				holder.tvToName = (TextView) vi.findViewById(R.id.tvToName);
				holder.tvToName.setTypeface(CommonFunctions.getBold(context));
				holder.tvToDateTime = (TextView) vi
						.findViewById(R.id.tvToDateTime);
				holder.tvToDateTime.setTypeface(CommonFunctions
						.getRegular(context));
				holder.tvToComment = (TextView) vi.findViewById(R.id.tvToComment);
				holder.tvToComment.setTypeface(CommonFunctions
						.getRegular(context));
				// The holder keeps the looked-up views, so a recycled row skips findViewById and
				// the typeface setup.
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();
			Comments comment = commentsList
					.get(position);
			AppPreferences pref = new AppPreferences(context);
			// Own comments go to the llTo layout. A null sender id throws here and is caught
			// below.
			if (comment.getFromUserId().equalsIgnoreCase(
					pref.getUserId())) {
				// Both layouts get an explicit visibility because a recycled row may have shown
				// the other side before.
				holder.llTo.setVisibility(View.VISIBLE);
				holder.llFrom.setVisibility(View.GONE);
				holder.tvToName.setText("Me");
				holder.tvToDateTime.setText(CommonFunctions.CommentsDateConversion(comment
						.getPostedtime()));
				holder.tvToComment.setText(comment.getMessage());
			} else {
				holder.llFrom.setVisibility(View.VISIBLE);
				holder.llTo.setVisibility(View.GONE);
				holder.tvFromName.setText(CommentsActivity.to_name);
				holder.tvFromDateTime.setText(CommonFunctions.CommentsDateConversion(comment
						.getPostedtime()));
				holder.tvFromComment.setText(comment.getMessage());
				
			}

		} catch (Exception e) {
			// Failures are only printed. The row is still returned and may keep text from the item
			// it showed before.
			e.printStackTrace();
		}

		return vi;
	}

}
