package com.raltafen.taskkers.lazyloading;

import android.content.Context;

/**
 * An {@link ImageLoader} for profile photos and category thumbnails, decoding each picture at
 * about the size it is shown.
 */
public class ImageLoaderForUserProfile extends ImageLoader {

	public ImageLoaderForUserProfile(Context context, int width, int height) {
		super(width, height);
	}
}
