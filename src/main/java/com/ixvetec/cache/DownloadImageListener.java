package com.ixvetec.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives the images that download(url, target) fetches. Every onPreDownload is followed by one
 * onImageAvailable, on the main thread; the image is null when the url is empty or the download
 * fails. Images are kept in a bounded memory cache shared by all listeners.
 */
public abstract class DownloadImageListener {

	private static final String TAG = DownloadImageListener.class.getSimpleName();

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	public abstract void onPreDownload(String imageURL, Object target);

	public abstract void onImageAvailable(String imageURL, Object target, Bitmap image);

	/**
	 * Shows the image at imageURL in target (for example an ImageView). Call on the main thread.
	 */
	public void download(final String imageURL, final Object target) {
		onPreDownload(imageURL, target);
		Bitmap cached = imageURL == null ? null : CACHE.get(imageURL);
		if (cached != null || imageURL == null || imageURL.length() == 0) {
			onImageAvailable(imageURL, target, cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(imageURL).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					Log.w(TAG, "image download failed: " + imageURL, e);
				}
				if (bitmap != null) {
					CACHE.put(imageURL, bitmap);
				}
				final Bitmap image = bitmap;
				MAIN_HANDLER.post(new Runnable() {
					public void run() {
						onImageAvailable(imageURL, target, image);
					}
				});
			}
		});
	}
}
