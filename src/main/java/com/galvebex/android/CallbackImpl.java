/*
 * Holds the ImageView given at construction and sets on it whatever drawable imageLoaded receives;
 * AsyncImageLoader calls imageLoaded on the UI thread once a download succeeds.
 */
package com.galvebex.android;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a drawable that AsyncImageLoader has loaded into its row's ImageView.
 */
public class CallbackImpl {
	private ImageView imageView;

	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	public void imageLoaded(Drawable imageDrawable) {
		imageView.setImageDrawable(imageDrawable);
	}
}
