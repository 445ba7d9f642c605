/*
 * Shows contest leaderboard rows from an ArrayList of EarningSummary. The position column shows
 * getTitle, the name column getFname, and the points column getContest_ponits followed by " CP".
 * The row whose user id equals the one stored in AppPreferences is drawn in a highlight colour,
 * and every other row in a default colour. add stores the caller's list without copying, and clear
 * empties that same list in place.
 */
package com.raltafen.taskkers.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltafen.taskkers.R;
import com.raltafen.taskkers.objects.EarningSummary;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;

import java.util.ArrayList;

public class Contest_LeaderboardAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<EarningSummary> data = null;
	private Context c;

	public Contest_LeaderboardAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.c = context;
	}

	public Contest_LeaderboardAdapter(Context context,
			ArrayList<EarningSummary> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.c = context;
	}

	public void add(ArrayList<EarningSummary> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		// 0 when no list has been set, for example after the one-argument constructor.
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contest_leaderboard_item,
					null);
			holder = new ViewHolder();
			holder.txtPoints = (TextView) convertView
					.findViewById(R.id.txtPoints);
			// Typefaces are set only when a row is first inflated; recycled rows keep them through
			// the holder.
			holder.txtPoints.setTypeface(CommonFunctions.getRegular(c));
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			holder.txtTitle.setTypeface(CommonFunctions.getRegular(c));
			holder.txtPosition = (TextView) convertView
					.findViewById(R.id.txtPosition);
			holder.txtPosition.setTypeface(CommonFunctions.getRegular(c));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			holder.txtPosition.setText(data.get(position).getTitle());
			holder.txtTitle.setText(data.get(position).getFname());
			// This is an exact, case-sensitive comparison, unlike the one in CommentAdapter. A
			// null user id throws and is caught below.
			if (data.get(position).getUser_id()
					.equals(new AppPreferences(c).getUserId())) {
				// Both branches set the name and points colours, so a recycled row that showed the
				// current user does not keep the highlight.
				holder.txtTitle.setTextColor(Color.parseColor("#55b755"));
				holder.txtPoints.setTextColor(Color.parseColor("#55b755"));
			} else {
				holder.txtTitle.setTextColor(Color.parseColor("#484747"));
				holder.txtPoints.setTextColor(Color.parseColor("#484747"));
			}
			// Points are appended with a space and "CP", so a value of 120 shows as "120 CP".
			holder.txtPoints.setText(data.get(position).getContest_ponits()
					+ " CP");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txtTitle, txtPosition, txtPoints;

	}
}
