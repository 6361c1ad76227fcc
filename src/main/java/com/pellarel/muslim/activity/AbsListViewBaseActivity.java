package com.pellarel.muslim.activity;

import android.app.Activity;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the screens that show images of a list or grid through the image loader.
 */
public abstract class AbsListViewBaseActivity extends Activity {

	protected AbsListView listView;

	/**
	 * The loader is a process-wide singleton; MyApplication initialises it in
	 * Application.onCreate, which runs before any activity is created.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
