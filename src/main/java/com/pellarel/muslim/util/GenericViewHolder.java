package com.pellarel.muslim.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks a row's child view up once and keeps it in the row's tag.
 */
public class GenericViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View row, int id) {
		// The row's tag must be unset or hold this SparseArray; any other tag makes the cast fail.
		SparseArray<View> holder = (SparseArray<View>) row.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			row.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = row.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
