/*
 * Shows a list of nearby places found by a web search around a stored location. onCreate reads the
 * coordinates from the loc.pref preferences and wires the list to MosqueAdapter. requestNearby
 * then starts a GetNearByTask with one search URL per keyword. The task reports back through
 * onRequestSucceeded or onRequestFailed, which hide the progress bar and either fill the adapter
 * or show a toast. mGetNearByTask holds at most one task, which killTask cancels on a new request,
 * on success and in onDestroy.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.muslim.R;
import com.pellarel.muslim.bean.Mosque;
import com.pellarel.muslim.http.GetNearByTask;
import com.pellarel.muslim.util.GenericViewHolder;
import com.pellarel.muslim.util.SharedPrefUtil;

import java.util.List;
import java.util.Locale;

public class NearbyActivity extends Activity implements GetNearByTask.IGetNearByTaskListener {
	private static final String TAG = "NearbyActivity";
	private ListView mListView = null;
	private TextView titleTextView;
    private ImageButton titleBackButton;
	private float mLng = 0f;
	private float mLat = 0f;
	private MosqueAdapter mMosqueAdapter = null;
	private GetNearByTask mGetNearByTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_nearby);

		// initData must run before requestNearby, because the query URLs are built from mLat and
		// mLng.
		initData();
		findViews();
		fillAdapter();
		registerListeners();
		requestNearby();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		killTask();
	}

	private void initData() {
		// Default is in Shanghai
		mLng = SharedPrefUtil.getFloat(getApplicationContext(),
				"loc.pref", "Longitude", 121.373726f);
		mLat = SharedPrefUtil.getFloat(getApplicationContext(),
				"loc.pref", "Latitude", 31.110397f);
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.nearby_list);
        titleTextView = (TextView)findViewById(R.id.title_back_tv);
    	titleBackButton = (ImageButton)findViewById(R.id.title_back_btn);
    	titleTextView.setText(getResources().getString(R.string.main_nearby_label));
    	mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void fillAdapter() {
		mMosqueAdapter = new MosqueAdapter(this);
		mListView.setAdapter(mMosqueAdapter);
	}
	private void registerListeners() {
        titleBackButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
	}
	

	/**
	 * Builds one query per keyword, each centred on the same point with a 15000 m radius, and
	 * hands both URLs to a single task. %g rounds to six significant digits, so a latitude of
	 * 31.110397 is sent as 31.1104 and a longitude of 121.373726 as 121.374.
	 */
	private void requestNearby() {

		String[] urls = new String[2];
		String[] keywords = { "mosque", "halal" };
		for (int i = 0; i < urls.length; i++) {
			// Locale.US keeps '.' as the decimal separator in the query.
			String url = String.format(Locale.US,
					"https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=%g,%g&radius=15000&keyword=%s&sensor=false&key=YOUR_API_KEY",
					mLat, mLng, keywords[i]);
			urls[i] = url;
		}

		// Cancelling any earlier task first means mGetNearByTask only ever refers to the newest
		// request.
		killTask();
		
		// Show progress bar.
		mProgressBar.setVisibility(View.VISIBLE);
		
		// The coordinates go to the task alongside the URLs, and this activity is passed as its
		// listener.
		mGetNearByTask = new GetNearByTask(this, mLat, mLng);
		mGetNearByTask.execute(urls);
	}
	
	/**
	 * Does nothing when no task is held; otherwise it cancels the task with interruption allowed
	 * and drops the reference.
	 */
	private void killTask() {
		if (mGetNearByTask != null) {
			mGetNearByTask.cancel(true);
			mGetNearByTask = null;
		}
	}

	private ProgressBar mProgressBar;
	
	@Override
	public void onRequestSucceeded(List<Mosque> mosques) {
		// The task has already delivered its result, so this call mainly clears the reference and
		// leaves onDestroy nothing to cancel.
		killTask();
		
		// Hide progress bar.
		mProgressBar.setVisibility(View.GONE);
		
		// The list is stored as given, and notifyDataSetChanged makes the ListView rebuild its
		// rows from it.
		mMosqueAdapter.setDataList(mosques);
		mMosqueAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestFailed() {
		mProgressBar.setVisibility(View.GONE);
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.data_load_fail),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Binds the Mosque list to item_nearby rows. getCount returns 0 until setDataList is called,
	 * so getView never reads the list while it is null.
	 */
	private class MosqueAdapter extends BaseAdapter {

		private List<Mosque> mDataList = null;
		private LayoutInflater mInflater = null;

		private MosqueAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setDataList(List<Mosque> dataList) {
			mDataList = dataList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row offered by the ListView is reused, and the GenericViewHolder lookups then run
			// on that recycled row.
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_nearby, null);
			}

			TextView nameTextView = GenericViewHolder.get(view, R.id.name);
			TextView viciTextView = GenericViewHolder.get(view, R.id.vicinity);
			TextView distTextView = GenericViewHolder.get(view, R.id.distance);
			ImageView suraNumberImageView = GenericViewHolder.get(view, R.id.suraNumberImageView);

			Mosque mosque = mDataList.get(position);
			nameTextView.setText("" + mosque.getName());
			viciTextView.setText("" + mosque.getVicinity());
			distTextView.setText(mosque.getDistance() + "Km");
			// Type 0 gets the mosque icon; any other type gets the canteen icon.
			if (mosque.getType() == 0) 
				suraNumberImageView.setImageResource(R.drawable.ic_mosque);
			else 
				suraNumberImageView.setImageResource(R.drawable.ic_canteen);
			return view;
		}
	}
}
