/*
 * Lists the prayer names from pray_name_list_en, and each row shows a fixed "0 min" adjustment.
 * onCreate runs findView, initData, fillAdapter and registerListener in that order. The inner
 * adapter writes the activity's mInflater and mList fields in its constructor and reads them in
 * getView. A row click only shows a toast with the row id.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.muslim.R;
import com.pellarel.muslim.util.GenericViewHolder;

public class ManualAdjustActivity extends Activity {
	private ListView mListView = null;
	private String[] mList = null;
	private LayoutInflater mInflater = null;
	private MyAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_manualset);
		
		findView();
		
		initData();
		
		fillAdapter();
		
		registerListener();
	}

	private void findView() {
		mListView = (ListView) findViewById(R.id.lv_adjuest_pray_times_settings);
	}

	private void initData() {
		mList = getResources().getStringArray(R.array.pray_name_list_en);
	}

	private void fillAdapter() {
		mAdapter = new MyAdapter(getApplicationContext(),mList);
		mListView.setAdapter(mAdapter);
	}

	private void registerListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The id shown equals the row position, since getItemId returns the position.
				Toast.makeText(getApplicationContext(), "position clicked"+id, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Non-static inner adapter: it uses the activity's mList and mInflater fields rather than
	 * fields of its own.
	 */
	private class MyAdapter extends BaseAdapter {
		private MyAdapter(Context context,String[] list){
			mInflater = LayoutInflater.from(context);
			mList = list;
		}
			
		public int getCount() {
			// A null list yields zero rows.
			return mList!=null?mList.length:0;
		}

		public Object getItem(int position) {
			// An out-of-range position or a null list gives null rather than an exception.
			return mList!=null && position>=0 && position<mList.length?mList[position]:null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in; a recycled view is reused
			// and given new labels.
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.item_setting_manual_correction, null);
			}
			TextView prayerName = GenericViewHolder.get(convertView, R.id.tv_settings_pray_adjuest_name);
			TextView adjustSpan = GenericViewHolder.get(convertView, R.id.tv_settings_pray_adjuest_time);
			prayerName.setText(mList[position]);
			adjustSpan.setText("0 min");
			
			return convertView;
		}
	}
}
