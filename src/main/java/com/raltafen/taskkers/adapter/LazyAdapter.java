/*
 * Shows Category items either as a grid of image tiles or as a plain text list, chosen once
 * through isGridDisplayed. getView inflates category_item or list_item, caches the views in a
 * Viewholder tag and sets the category name. In grid mode it also asks the shared ImageLoader for
 * a thumbnail whose URL joins service_thumb, the category image base and the item's image name.
 * addAll swaps the backing list and redraws.
 */
package com.raltafen.taskkers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.taskkers.R;
import com.raltafen.taskkers.lazyloading.ImageLoader;
import com.raltafen.taskkers.objects.Category;
import com.raltafen.taskkers.util.CommonFunctions;

import java.util.ArrayList;

public class LazyAdapter extends ArrayAdapter<Category> {

	private Context context;
	private ArrayList<Category> items;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader;
	/**
	 * Thumbnail width and height sent in the URL. Each is a dimen in pixels, doubled, truncated to
	 * int, then multiplied by the CommonFunctions density factor; for example, 150.0 px with a
	 * factor of 2 gives (int)300.0 * 2 = 600.
	 */
	private int x, y;
	/**
	 * Fixed for the adapter's lifetime, it decides both which layout is inflated and whether
	 * images load, so every recycled view matches it.
	 */
	private boolean isGridDisplayed;

	public LazyAdapter(Context context, int textViewResourceId,
			ArrayList<Category> items, boolean isGridDisplayed) {
		// The superclass receives the same list, but counting and lookup below read the items
		// field, which addAll can later replace.
		super(context, textViewResourceId, items);
		this.context = context;

		// Use for Image size
		x = ((int) (context.getResources()
				.getDimension(R.dimen.margin_150_dp) * 2f))
				* CommonFunctions.getDensityOfThisDevice(context);
		y = ((int) (context.getResources()
				.getDimension(R.dimen.margin_100_dp) * 2f))
				* CommonFunctions.getDensityOfThisDevice(context);

		this.isGridDisplayed = isGridDisplayed;
		this.items = items;
		inflater = LayoutInflater.from(context);
		// One loader is created per adapter and reused for every row.
		imageLoader = new ImageLoader(context);
	}

	public void addAll(ArrayList<Category> list) {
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
				holder = new Viewholder();
				if (isGridDisplayed) {
					view = inflater.inflate(R.layout.category_item, null);
					holder.categoryImage = (ImageView) view
							.findViewById(R.id.imgCategory);
					holder.tvCategoryName = (TextView) view
							.findViewById(R.id.tvCategoryName);

				} else {
					view = inflater.inflate(R.layout.list_item, null);
					// The list layout has no image view, so categoryImage stays null in this mode
					// and is never used.
					holder.tvCategoryName = (TextView) view
							.findViewById(R.id.txttemplate);
				}
				
				holder.tvCategoryName.setTypeface(CommonFunctions.getRegular(context));
				
				view.setTag(holder);
			} else {
				holder = (Viewholder) view.getTag();
				// A recycled grid tile shows the default image until the new thumbnail arrives,
				// instead of the previous category's picture.
				if (isGridDisplayed) {
					holder.categoryImage.setImageResource(R.drawable.default_category);
				}
			}

			// Show category name on views
			holder.tvCategoryName.setText(items.get(position)
					.getCategory_name());

			// Show Images from URLS on view
			if (isGridDisplayed) {
				String imageUri = context.getString(R.string.service_thumb)
						+ "?src="
						+ context
								.getString(R.string.connection_category_image_url)
						+ items.get(position).getImage_name();

				// With the sizes above and an image name such as a.png, this gives
				// service_thumb?src=<category base>a.png&x=600&y=400&q=100&f=0.
				String uri = imageUri + "&x=" + x + "&y=" + y + "&q=100&f=0";

				imageLoader.DisplayImage(uri, holder.categoryImage,
						context.getResources());
			}

		} catch (Exception e) {
			// Failures are printed, and the view is returned as far as it was bound.
			e.printStackTrace();
		}
		return view;
	}

	public class Viewholder { // Represent Items of list.

		private ImageView categoryImage;
		private TextView tvCategoryName;
	}

}
