/*
 * Supplies area suggestions for an autocomplete list: each row shows an Area's text in the regular
 * typeface and stores its area id as the TextView's tag. Filtering does a case-insensitive prefix
 * match against itemsAll, a copy taken in the constructor or in addAll. publishResults then
 * replaces the shown list with the matches; that list is the one the constructor passed to super.
 * Because the matches come from the copy, typing a shorter prefix after a longer one can bring
 * back items that an earlier pass removed.
 */
package com.raltafen.taskkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.raltafen.taskkers.R;
import com.raltafen.taskkers.objects.Area;
import com.raltafen.taskkers.util.CommonFunctions;

import java.util.ArrayList;

/**
 * Adapter for area suggestions. Matches are searched in a snapshot of the starting list (or of the
 * one given to addAll), and the displayed list is replaced with the matches.
 */
public class CityListAdapter extends ArrayAdapter<Area> implements
		Filterable {
	private LayoutInflater mInflater;
	private Context c;
	private ArrayList<Area> items;
	private ArrayList<Area> itemsAll;
	private ArrayList<Area> suggestions;

	public CityListAdapter(Context context, int textViewResourceId,
			ArrayList<Area> items) {
		super(context, textViewResourceId, items);
		this.mInflater = LayoutInflater.from(context);
		c = context;
		this.items = items;
		// A copy, so that the clear() and add() calls in publishResults, which change the shown
		// list, do not shrink the set that later searches look through.
		this.itemsAll = (ArrayList<Area>) items.clone();
		this.suggestions = new ArrayList<Area>();
	}

	/**
	 * Fills the shown list (the one given to super) with data, and filtering then searches a
	 * snapshot of data.
	 */
	public void addAll(ArrayList<Area> data) {
		this.itemsAll = (ArrayList<Area>) data.clone();
		clear();
		super.addAll(itemsAll);
		notifyDataSetChanged();
	}

	public int getCount() {
		return items == null ? -1 : items.size();
	}

	public Area getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_list_item, null);
			holder = new ViewHolder();
			holder.tvArea = (TextView) convertView
					.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvArea.setText(items.get(position).getText());
		holder.tvArea.setTypeface(CommonFunctions.getRegular(c));
		holder.tvArea.setTag(items.get(position).getAreaId());
		convertView.setPadding(0, 0, 0, 0);
		return convertView;
	}

	static class ViewHolder {
		TextView tvArea;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			return ((Area) resultValue).getText();
		}	

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			if (constraint != null) {
				// A new list for each pass, so the previous results are not changed while shown.
				suggestions = new ArrayList<Area>();
				for (Area item : itemsAll) {
					// Case-insensitive prefix match: the constraint "ab" keeps "Abcd" but not
					// "Cab".
					if (item.getText().toLowerCase()
							.startsWith(constraint.toString().toLowerCase())) {
						suggestions.add(item);
					}
				}
				FilterResults filterResults = new FilterResults();
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
				return filterResults;
			} else {

				// A null constraint gives empty results with count 0, so publishResults leaves the
				// shown list unchanged.
				return new FilterResults();
			}
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			@SuppressWarnings("unchecked")
			ArrayList<Area> filteredList = (ArrayList<Area>) results.values;
			// Only a non-empty result replaces the shown list. A prefix with no matches leaves the
			// previous suggestions visible.
			if (results != null && results.count > 0) {
				// clear() and add() change the list given to super, which items also refers to, so
				// getCount and getView see the new matches.
				clear();
				for (Area area : filteredList) {
					add(area);
				}
				notifyDataSetChanged();
			}
		}
	};

}
