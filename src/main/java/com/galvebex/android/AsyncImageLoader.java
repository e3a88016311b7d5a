/*
 * Fetches an image URL into a Drawable on a new thread for each call and keeps each success in one
 * static map keyed by URL, which every instance shares. It hands each newly loaded drawable to a
 * CallbackImpl on the UI thread. A cache hit returns the drawable at once; a miss returns null,
 * and the caller's callback fills the view later.
 */
package com.galvebex.android;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads row thumbnails off the UI thread. The cache is shared by every loader, since the adapters
 * make a new loader per row.
 */
public class AsyncImageLoader {
	private static final Map<String, Drawable> imageCache = new ConcurrentHashMap<String, Drawable>();

	/**
	 * Returns the cached drawable for imageUrl, or null after starting a background load that hands
	 * the drawable to callback on the UI thread.
	 */
	public Drawable loadDrawable(final String imageUrl, final CallbackImpl callback) {
		Drawable cached = imageCache.get(imageUrl);
		if (cached != null) {
			return cached;
		}
		// Bound to the main looper rather than to the caller's looper, so the posted callback
		// always runs on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(imageUrl).openStream();
					final Drawable drawable = Drawable.createFromStream(in, imageUrl);
					in.close();
					// A stream that does not decode gives null, so nothing is cached and the
					// callback is not called.
					if (drawable != null) {
						imageCache.put(imageUrl, drawable);
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.imageLoaded(drawable);
							}
						});
					}
				} catch (Exception e) {
					// Network and URL failures end here, so the callback is not called for them
					// either.
					e.printStackTrace();
				}
			}
		}).start();
		return null;
	}
}
