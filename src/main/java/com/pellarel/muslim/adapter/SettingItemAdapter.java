/*
 * Backs a single-choice list with one row per string, inflated from item_basic_selection. The
 * radio image shows as selected only on the row whose position equals the index given at
 * construction. That index is fixed for the adapter's life, so showing a new choice needs a new
 * adapter.
 */
package com.pellarel.muslim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.util.GenericViewHolder;

/**
 * One row per choice of a setting dialog; the row of the selected index shows the selected mark.
 */
public class SettingItemAdapter extends BaseAdapter {

	private String[] mItems = null;
	/**
	 * -1, or any index outside the items, leaves every row unmarked.
	 */
	private int mSelectedIndex = -1;
	private LayoutInflater mInflater = null;

	public SettingItemAdapter(Context context, String[] items, int selectedIndex) {
		mItems = items;
		mSelectedIndex = selectedIndex;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_basic_selection, parent, false);
		}
		TextView titleTextView = GenericViewHolder.get(view, R.id.title);
		ImageView selectedImageView = GenericViewHolder.get(view, R.id.selectedImageView);
		titleTextView.setText(mItems[position]);
		// The mark is set on every bind, not only when a row is inflated, because a recycled row
		// may still carry the mark of the row it showed before.
		selectedImageView.setImageResource(position == mSelectedIndex ? R.drawable.radio_button_selected
				: R.drawable.radio_button_notselected);
		return view;
	}
}
