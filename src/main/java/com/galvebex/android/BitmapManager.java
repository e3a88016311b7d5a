/*
 * Keeps one process-wide instance, an enum singleton, that downloads a URL on a new thread. It
 * scales the decoded bitmap to the requested width and height, caches it and sets it on the
 * ImageView from the UI thread. A cache hit sets the view at once on the calling thread.
 */
package com.galvebex.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads list thumbnails off the UI thread, scaled to the size each list asks for, and keeps them
 * for the rest of the run.
 */
public enum BitmapManager {
	INSTANCE;

	private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();

	public void loadBitmap(final String url, final ImageView imageView, final int width, final int height) {
		final String key = url + "@" + width + "x" + height;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Bound to the main looper, so setImageBitmap below runs on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						// Only the scaled copy is cached and shown; passing true turns filtering
						// on, which smooths the scaled image.
						final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
						cache.put(key, scaled);
						handler.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(scaled);
							}
						});
					}
				} catch (Exception e) {
					// On any failure the view is left as it was.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
