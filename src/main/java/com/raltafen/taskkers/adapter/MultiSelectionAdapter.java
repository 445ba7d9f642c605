/*
 * Backs a list of checkbox rows with three parallel lists (labels, ticked flags and ids), kept
 * aligned by index so each position describes one row. Rows are added one at a time or in bulk, or
 * all three lists are swapped in at once. Flags change by position or all together. getView reads
 * the label and flag at a position to set the text and tick, so a caller changes a tick through
 * setFlags.
 */
package com.raltafen.taskkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltafen.taskkers.R;
import com.raltafen.taskkers.util.CommonFunctions;

import java.util.ArrayList;

public class MultiSelectionAdapter extends BaseAdapter
{
	private Context context;
	

	private LayoutInflater mInflater;
	/**
	 * Items, Flags and id must stay the same size, because selectAllFlags, isSelectedAll and
	 * getView index Flags by positions counted from Items.
	 */
	private ArrayList<String> Items = new ArrayList<String>();
	private ArrayList<Boolean> Flags = new ArrayList<Boolean>();
	private ArrayList<String> id = new ArrayList<String>();
	
	public MultiSelectionAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount()
	{
		return Items.size();
	}
	
	public void selectAllFlags(boolean b) {
		for(int i=0;i<Items.size();i++) {
			Flags.set(i, b);
		}
		
		notifyDataSetChanged();
		
	}
	
	/**
	 * An empty list yields true, since the loop never runs.
	 */
	public boolean isSelectedAll() {
		boolean b = true;
		for(int i=0;i<Items.size();i++) {
			if(Flags.get(i).booleanValue()==false) {
				b = false;
				break;
			}
		}
		return b;
	}
	
	
	/**
	 * Adds the labels unticked and with an empty id, so the three lists stay aligned.
	 */
	public void AddIteams(ArrayList<String> list) {
		Items.addAll(list);
		for (int i = 0; i < list.size(); i++) {
			id.add("");
			Flags.add(false);
		}
	}
	
	public void addIteam(String item, String id, boolean b)
	{
		this.Items.add(item);
		this.id.add(id);
		Flags.add(b);
		notifyDataSetChanged();
	}
	
	/**
	 * The three lists are held by reference, not copied, so they must match in size, and a
	 * caller's later changes to them show after the next notify.
	 */
	public void addAll(ArrayList<String> list, ArrayList<String> id
			, ArrayList<Boolean> Flags)
	{
		this.Items=list;
		this.id = id;
		this.Flags = Flags;
		notifyDataSetChanged();
	}
	
	public void setFlags(boolean b, int position) {
		
		Flags.set(position, b);
		notifyDataSetChanged();
	}
	
	public void clearAll()
	{
		Items.clear();
		id.clear();
		Flags.clear();
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_multiple_selection_checkbox_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.label);
			holder.text.setTypeface(CommonFunctions.getRegular(context));
			holder.chkselect = (CheckBox) convertView.findViewById(R.id.check);
			
			final float scale = context.getResources().getDisplayMetrics().density;

			// Converts 10 dp to pixels, rounding to nearest: at density 1.5, 10 * 1.5 + 0.5 =
			// 15.5, cast to 15 px; at density 2.0 it gives 20 px.
			int padding_in_dp = 10;
			int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
			
			// Set only when the row is first inflated, so recycled rows don't gain extra left
			// padding on each bind.
			holder.chkselect.setPadding(holder.chkselect.getPaddingLeft() + padding_in_px, holder.chkselect.getPaddingTop(), holder.chkselect.getPaddingRight(), holder.chkselect.getPaddingBottom());
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text.setText(Items.get(position).toString());
		
		// A focusable or clickable checkbox inside a list row takes the touch, and the row's own
		// item click would not fire.
		holder.chkselect.setFocusable(false);
		holder.chkselect.setClickable(false);
		
		if(Flags.get(position).booleanValue()==true) {
			holder.chkselect.setChecked(true);
		} else {
			holder.chkselect.setChecked(false);
		}

		return convertView;
	}
	
	static class ViewHolder
	{	
		TextView text;
		CheckBox chkselect;
		
	}

	public Object getItem(int position)
	{	
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

}
