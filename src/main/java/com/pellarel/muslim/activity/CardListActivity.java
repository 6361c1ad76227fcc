package com.pellarel.muslim.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pellarel.muslim.R;

public class CardListActivity extends AbsListViewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private static final String TAG = "CardListActivity";
	
	/**
	 * The grid follows the order of this array, so the tapped position sent as the "position"
	 * extra is the card's index here.
	 */
	private String[] imgUrls = new String[]{
			"drawable://" + R.drawable.img_card1,
			"drawable://" + R.drawable.img_card2,
			"drawable://" + R.drawable.img_card3,
			"drawable://" + R.drawable.img_card4,
			"drawable://" + R.drawable.img_card5,
			"drawable://" + R.drawable.img_card6,
			"drawable://" + R.drawable.img_card7,
			"drawable://" + R.drawable.img_card8,
	};

	DisplayImageOptions mImageptions = null;
	private ImageButton mBackButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_card);
		
		findViews();
		fillAdapter();
		registerListeners();
		// getView reads mImageptions, so the options must be built before the grid binds its first
		// rows; the grid does that during layout, after onCreate returns.
		initImageOptions();
	}

	private void findViews() {
		TextView titleTextView = (TextView) findViewById(R.id.title_back_tv);
		titleTextView.setText(getResources().getString(R.string.main_card_label));
		
		mBackButton = (ImageButton) findViewById(R.id.title_back_btn);
		listView = (GridView) findViewById(R.id.ac_card_gv);
	}
	
	private void fillAdapter(){
		((GridView) listView).setAdapter(new ImageAdapter(imgUrls));
	}
	
	private void registerListeners(){
		mBackButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the back button is registered with this listener, so every call here closes the
		// screen.
		finish();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getApplicationContext(), CardPreviewActivity.class);
		intent.putExtra("position", position);
		startActivity(intent);
	}
	
	private void initImageOptions(){
		// Memory and disk caching avoid decoding the same drawable again when cells scroll back
		// into view; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, at the cost of
		// transparency.
		mImageptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.resetViewBeforeLoading(true)
		.showImageForEmptyUri(R.drawable.pic_empty_icon)
		.showImageOnFail(R.drawable.pic_empty_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	public class ImageAdapter extends BaseAdapter {

		private String[] mUrls = null;

		public ImageAdapter(String[] urls) {
			mUrls = urls;
		}

		@Override
		public int getCount() {
			return mUrls != null ? mUrls.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				// The root of the item_card layout must be an ImageView; it is inflated against
				// the parent for layout params but not attached, because the grid adds it itself.
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_card, parent, false);
			} else {
				imageView = (ImageView) convertView;
			}
			// resetViewBeforeLoading clears a recycled cell before the new image loads, so the
			// previous card is not shown in its place.
			imageLoader.displayImage(mUrls[position], imageView, mImageptions);
			return imageView;
		}
	}
}
