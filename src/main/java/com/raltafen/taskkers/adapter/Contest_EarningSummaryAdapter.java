/*
 * Shows earning summary rows from a LinkedList of EarningSummary. Each row shows the entry's first
 * name and title, its earn type as a coloured badge, and a date formatted by
 * CommonFunctions.formatOnlyDate1 from getContest_ponits. add replaces the list and notifies the
 * view. clear empties the current list in place, and because add stores the caller's list rather
 * than a copy, the caller's list is emptied as well.
 */
package com.raltafen.taskkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltafen.taskkers.R;
import com.raltafen.taskkers.objects.EarningSummary;
import com.raltafen.taskkers.util.CommonFunctions;

import java.util.LinkedList;

public class Contest_EarningSummaryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private LinkedList<EarningSummary> data = null;
	private Context c;

	/**
	 * Leaves data null. getCount returns 0 until add() supplies a list, and clear() would throw
	 * before then.
	 */
	public Contest_EarningSummaryAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.c = context;
	}

	public Contest_EarningSummaryAdapter(Context context,
			LinkedList<EarningSummary> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.c = context;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it appear on the next
	 * redraw.
	 */
	public void add(LinkedList<EarningSummary> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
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
			convertView = mInflater.inflate(R.layout.contest_earning_summery_item,
					null);
			holder = new ViewHolder();
			holder.txtDateTime = (TextView) convertView
					.findViewById(R.id.txtDateTime);
			holder.txtDateTime.setTypeface(CommonFunctions.getRegular(c));
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			holder.txtTitle.setTypeface(CommonFunctions.getBold(c));
			// lblRefferel is only styled here; getView never sets its text, so it keeps whatever
			// the layout gives it.
			holder.lblRefferel = (TextView) convertView
					.findViewById(R.id.lblRefferel);
			holder.lblRefferel.setTypeface(CommonFunctions.getBold(c));
			holder.tv_earn_type = (TextView) convertView
					.findViewById(R.id.tv_contest_earn_type);

			holder.tv_earn_type.setTypeface(CommonFunctions.getRegular(c));
			holder.txtReferral = (TextView) convertView
					.findViewById(R.id.txtReferral);
			holder.txtReferral.setTypeface(CommonFunctions.getRegular(c));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Any exception from a row's data, such as a null entry, is printed, and the row is
			// returned showing what the recycled view last held.
			holder.txtReferral.setText(data.get(position).getFname());
			holder.txtTitle.setText(data.get(position).getTitle());
			// "purchase" in any letter case gets the dark blue badge, and every other type, a null
			// one too, gets orange.
			if ("purchase".equalsIgnoreCase(data.get(position)
					.getEarn_type())) {
				holder.tv_earn_type.setBackgroundResource(R.drawable.btn_blue_dark);
			} else {
				holder.tv_earn_type
						.setBackgroundResource(R.drawable.button_orange);
			}
			// The badge text is the raw earn type in its original letter case, even though the
			// colour test ignores case.
			holder.tv_earn_type.setText(data.get(position).getEarn_type());
			// The date shown is derived from the value returned by getContest_ponits.
			holder.txtDateTime.setText(CommonFunctions.formatOnlyDate1(data
					.get(position).getContest_ponits()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txtTitle, lblRefferel, txtReferral, txtDateTime, tv_earn_type;

	}
}
