/*
 * Shows countries by name and filters them as text is typed, keeping a snapshot of the full list
 * apart from the displayed list. The filter searches the snapshot on each pass. publishResults
 * then empties the shown list and refills it with the matches through the superclass, so the
 * displayed list shrinks and grows while the snapshot stays whole. getView, getCount and getItem
 * read the shown list by position.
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
import com.raltafen.taskkers.objects.Country;
import com.raltafen.taskkers.util.CommonFunctions;

import java.util.ArrayList;

/**
 * Country list adapter whose filter matches names against the list held at construction or given
 * to addAll.
 */
public class SearchListAdapter extends ArrayAdapter<Country> implements Filterable	
{
	private LayoutInflater mInflater;
	private ArrayList<Country> items;
	private Context c;

	/**
	 * suggestions holds the latest filter matches; itemsAll is the full list the filter searches.
	 */
	private ArrayList<Country> suggestions,itemsAll;
	private String from = "";
	public SearchListAdapter(Context context, int textViewResourceId, ArrayList<Country> _items, String from)
	{
		super(context, textViewResourceId, _items);
		mInflater = LayoutInflater.from(context);
		
		items=_items;
		c=context;
		this.from= from;
		
		// Shallow snapshot used as the search source; addAll replaces it.
		itemsAll=(ArrayList<Country>) items.clone(); 
		
		suggestions= new ArrayList<Country>();
	}

	public void addAll(ArrayList<Country> list)
	{
		// items is the list given to the superclass, which clear() and add() in publishResults
		// change, so it is filled in place.
		itemsAll=(ArrayList<Country>) list.clone();
		clear();
		super.addAll(itemsAll);
		notifyDataSetChanged();
	}

	public int getCount()
	{
		if(items==null)
		{
			return -1;
		}
		else
		{
			// Counts the list shared with the superclass, so it follows the clear() and add()
			// calls made after filtering.
			return items.size();
		}
	}

	public Country getItem(int position)
	{
		return items.get(position);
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
			convertView = mInflater.inflate(R.layout.search_list_item, null);
			holder = new ViewHolder();
			holder.tv_countryname= (TextView) convertView.findViewById(R.id.item);
			holder.tv_countryname.setTypeface(CommonFunctions.getRegular(c));
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_countryname.setText(items.get(position).getCountry_name());
		holder.country_code = items.get(position).getCountry_code();
		holder.countryid = items.get(position).getCountry_id();
		convertView.setPadding(0,0,0,0);
		return convertView;
	}

	static class ViewHolder
	{	
		String countryid;
		String country_code;
		TextView tv_countryname;
		
	}
	
	@Override
	public Filter getFilter() {
		return nameFilter;
		
	}
	
	
	Filter nameFilter = new Filter() {
	    @Override
	    public String convertResultToString(Object resultValue) {
	        // With an AutoCompleteTextView, this is the text placed in the field when a suggestion
	        // is picked.
	        return ((Country)(resultValue)).getCountry_name();
	    }
	    @Override
	    protected FilterResults performFiltering(CharSequence constraint) {
	        if(constraint != null) {
	            // A new suggestions list for each pass, so the previous results are not changed while shown.
	            suggestions = new ArrayList<Country>();
	            for (Country country : itemsAll) {
	                // Case-insensitive substring match: typing "an" keeps "Canada" and "Japan" but
	                // not "Peru".
	                if(country.getCountry_name().toLowerCase().contains(constraint.toString().toLowerCase())){
	                    suggestions.add(country);
	                }
	            }
	            FilterResults filterResults = new FilterResults();
	            filterResults.values = suggestions;
	            filterResults.count = suggestions.size();
	            return filterResults;
	        } else {
	            // A null constraint gives empty results with count 0, which publishResults
	            // ignores.
	            return new FilterResults();
	        }
	    }
	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
	        ArrayList<Country> filteredList = (ArrayList<Country>) results.values;
	        // With no matches the shown list is left as it was, so the last non-empty result stays
	        // on screen.
	        if(results != null && results.count > 0) {
	            // clear() and add() change items while itemsAll is untouched, so later searches
	            // still see every country.
	            clear();
	            for (Country country : filteredList) {
	                add(country);
	            }
	            notifyDataSetChanged();
	        }
	    }
	    };
}
