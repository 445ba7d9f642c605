package com.raltafen.taskkers.lazyloading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures from URLs into ImageViews off the UI thread. The memory cache, the workers and
 * the record of which url each view wants are shared by all loaders, since adapters make a new
 * loader for almost every row.
 */
public class ImageLoader {
	static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/* Daemon workers, so that pending fetches never keep the process alive */
	static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	/* The last url asked for each view; a recycled row's late picture is dropped */
	static final Map<ImageView, String> wanted = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	static final Handler handler = new Handler(Looper.getMainLooper());

	private final int width, height;

	public ImageLoader(Context context) {
		this(200, 200);
	}

	/** Pictures are decoded at no less than width x height, halving the size while it stays above. */
	ImageLoader(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Shows the picture at url in imageView: at once from the cache, otherwise when it has been
	 * fetched, and only if the view still wants that url. A failed fetch leaves the view as the
	 * caller set it. Call on the UI thread.
	 */
	public void DisplayImage(final String url, final ImageView imageView, final Resources res) {
		if (url == null || url.length() == 0) {
			wanted.remove(imageView);
			return;
		}
		final String key = url + "#" + width + "x" + height;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			wanted.remove(imageView);
			imageView.setImageDrawable(new BitmapDrawable(res, cached));
			return;
		}
		wanted.put(imageView, key);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null)
					return;
				memoryCache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(wanted.get(imageView))) {
							wanted.remove(imageView);
							imageView.setImageDrawable(new BitmapDrawable(res, bitmap));
						}
					}
				});
			}
		});
	}

	/* Fetches and decodes the picture; null on any failure */
	private Bitmap download(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) >= 0) {
				bos.write(buffer, 0, len);
			}
			is.close();
			con.disconnect();
			byte[] data = bos.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int scale = 1;
			while (width > 0 && height > 0 && options.outWidth / (scale * 2) >= width
					&& options.outHeight / (scale * 2) >= height) {
				scale *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
