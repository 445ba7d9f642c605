/*
 * Shows the chosen categories, each with a delete button, and replaces an empty list with one
 * placeholder row. The notifyDataSetChanged override adds the placeholder whenever the list is
 * empty, and getView hides the delete button on that row by matching its name. Delete removes the
 * position from the static category list of either the profile screen or the signup screen, chosen
 * by isFromProfile, then refreshes.
 */
package com.raltafen.taskkers.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.R;
import com.raltafen.taskkers.SignupActivity_Business;
import com.raltafen.taskkers.UserProfileBusinessActivity;
import com.raltafen.taskkers.objects.Category;
import com.raltafen.taskkers.util.CommonFunctions;

import java.util.List;

/**
 * 
 * this class is an adapter for listing selected category
 * 
 */
public class SelectedCategoriesAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<Category> data = null;
	private Context c;
	/**
	 * Picks which screen's static category list the delete button removes from.
	 */
	boolean isFromProfile = false;
	
	public SelectedCategoriesAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		c=context;
	}
	
	public SelectedCategoriesAdapter(Context context , List<Category> data,boolean isFromProfile )
	{
		mInflater = LayoutInflater.from(context);
		this.data = data;
		c = context;
		this.isFromProfile = isFromProfile;
	}

	public void add(List<Category> data)
	{
		this.data = data;
		notifyDataSetChanged();
	}

	public void clear()
	{
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns 0 when no list has been set.
	 */
	public int getCount()
	{
		if(data==null)
		{
			return 0;
		}
		else
		{
			return data.size();
		}
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
			
		// Runs on every refresh, including those from add, clear and delete. data must be set
		// first, since the one-argument constructor leaves it null.
		if(data.size()<=0)
		{
			Category category=new Category();
			category.setCategory_name("No Categories Selected");
			data.add(category);
			// The second call sees the placeholder, size 1, so it adds nothing more.
			notifyDataSetChanged();
		}
	}
	
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_selects_subcat_item_gray, null);
			holder = new ViewHolder();
			holder.label= (TextView) convertView.findViewById(R.id.label);
			holder.label.setTypeface(CommonFunctions.getRegular(c));
			holder.btnDelete= (LinearLayout) convertView.findViewById(R.id.btnDelete);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		try
		{
			holder.label.setText(data.get(position).getCategory_name());
				
			// The placeholder is recognised by its name alone.
			if(data.get(position).getCategory_name().equals("No Categories Selected"))
			{
				holder.btnDelete.setVisibility(View.GONE);
				holder.label.setGravity(Gravity.CENTER);
			}
			else
			{
				holder.btnDelete.setVisibility(View.VISIBLE);
			}
			
			holder.btnDelete.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					// position is the row bound when this listener was set; getView sets a new
					// listener on each bind.
					if(isFromProfile) {
						UserProfileBusinessActivity.categoryList.remove(position);
					} else {
						SignupActivity_Business.categoryList.remove(position);
					}
					
					// This refreshes from data, so the row disappears only when data is the same
					// list as the static one removed from.
					notifyDataSetChanged();
				}
			});	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return convertView;
	}
	
	static class ViewHolder
	{	
		TextView label;
		LinearLayout btnDelete;
	}
}
