/*
 * Shows Category items as image tiles, each with a tick layer that is visible when the item's
 * isSelected flag is true. getView inflates category_item once per recycled view and caches its
 * image, name and tick views in a Viewholder tag. On every bind it then sets the name, the tick
 * visibility and a thumbnail fetched through the shared ImageLoader. Selection state lives on the
 * Category objects, so ticks change only when rows are redrawn, for example after addAll.
 */
package com.raltafen.taskkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.R;
import com.raltafen.taskkers.lazyloading.ImageLoader;
import com.raltafen.taskkers.objects.Category;
import com.raltafen.taskkers.util.CommonFunctions;

import java.util.ArrayList;

/**
 * Used for showing categories with a tick image on each selected item.
 * 
 */

public class LazyAdapterMultiSelection extends ArrayAdapter<Category> {

	private Context context;
	private ArrayList<Category> items;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader;
	/**
	 * Thumbnail sizes sent in the URL. Each is a dimen in pixels, doubled, truncated to int, then
	 * multiplied by the CommonFunctions density factor; for example, 100.0 px with a factor of 3
	 * gives (int)200.0 * 3 = 600.
	 */
	private int x, y;

	public LazyAdapterMultiSelection(Context context, int textViewResourceId,
			ArrayList<Category> items) {
		// The superclass gets this list, but getCount, getItem and getView read the items field,
		// which addAll may replace.
		super(context, textViewResourceId, items);
		this.context = context;

		// Use for Image size
		x = ((int) (context.getResources()
				.getDimension(R.dimen.margin_150_dp) * 2f))
				* CommonFunctions.getDensityOfThisDevice(context);
		y = ((int) (context.getResources()
				.getDimension(R.dimen.margin_100_dp) * 2f))
				* CommonFunctions.getDensityOfThisDevice(context);

		this.items = items;
		inflater = LayoutInflater.from(context);
		// A single loader is shared by every tile of this adapter.
		imageLoader = new ImageLoader(context);
	}

	/**
	 * add items in list
	 * 
	 * @param list
	 */
	public void addAll(ArrayList<Category> list) {
		// Replaces the list reference, keeping whatever selection flags the new items carry, and
		// redraws at once.
		this.items = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items == null) ? -1 : items.size();
	}

	@Override
	public Category getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		Viewholder holder = null;
		
		try {
			if (view == null) {
				view = inflater.inflate(R.layout.category_item, null);
				holder = new Viewholder();
				holder.categoryImage = (ImageView) view
						.findViewById(R.id.imgCategory);
				holder.tvCategoryName = (TextView) view
						.findViewById(R.id.tvCategoryName);
				
				holder.tvCategoryName.setTypeface(CommonFunctions.getRegular(context));
				
				// The tick overlay is looked up once per inflated view; its visibility is then set
				// on every bind.
				holder.layoutTick = (LinearLayout) view.findViewById(R.id.layoutTick);
				view.setTag(holder);
			} else {
				holder = (Viewholder) view.getTag();
				// Reset the recycled image to the default while the URL image loads
				holder.categoryImage.setImageResource(R.drawable.default_category);
			}

			// Bind category name with views
			holder.tvCategoryName.setText(items.get(position)
					.getCategory_name());

			// Both branches set the visibility, so a recycled tile never keeps the previous item's
			// tick. INVISIBLE hides the tick but keeps its space in the layout.
			if(!items.get(position).isSelected()){
				holder.layoutTick.setVisibility(View.INVISIBLE);
			} else {
				holder.layoutTick.setVisibility(View.VISIBLE);
			}
				
			
			// Show Images from URLS on view
			
			String imageUri = context.getString(R.string.service_thumb)
					+ "?src="
					+ context
							.getString(R.string.connection_category_image_url)
					+ items.get(position).getImage_name();

			// For an image name such as b.png, this gives service_thumb?src=<category
			// base>b.png&x=<x>&y=<y>&q=100&f=0, with x and y from the constructor.
			String uri = imageUri + "&x=" + x + "&y=" + y + "&q=100&f=0";

			imageLoader.DisplayImage(uri, holder.categoryImage,
					context.getResources());

		} catch (Exception e) {
			// Errors are printed, and the view is returned as far as it was bound.
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Holds the three views looked up at inflation so that rebinding skips findViewById.
	 */
	public class Viewholder { // Represent Items of list.

		private ImageView categoryImage;
		private TextView tvCategoryName;
		private LinearLayout layoutTick;

	}

}
