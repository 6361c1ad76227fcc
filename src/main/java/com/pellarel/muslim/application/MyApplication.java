package com.pellarel.muslim.application;

import android.app.Application;
import android.graphics.Typeface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the typeface of the Arabic text views and sets up the image loader of the card list.
 */
public class MyApplication extends Application {

	public Typeface typeface = null;

	@Override
	public void onCreate() {
		super.onCreate();
		typeface = Typeface.DEFAULT;
		// The loader must be initialised once before any getInstance() caller displays an image;
		// doing it here covers every screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
