/*
 * Builds the dialog from dialog_text_size, fills its list with the quran_font_size_choices strings
 * with the saved index marked, and sizes the window to 60% of the screen width. Picking a row
 * writes its position and closes the dialog; cancel closes it without writing.
 */
package com.pellarel.muslim.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.adapter.SettingItemAdapter;
import com.pellarel.muslim.util.SharedPrefUtil;

/**
 * Dialog listing the text size choices. The chosen index is stored as "pref_text_size" in
 * "user_pref.pref".
 */
public class SetTextSizeDialog extends Dialog{
	
	private int mSelectedIndex = 0;

	public SetTextSizeDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	/**
	 * The content is set before the window attributes are read and changed. The width becomes 60%
	 * of the display's pixels, e.g. 648 on a 1080-pixel-wide screen.
	 */
	private void init(){
		View content = getLayoutInflater().inflate(R.layout.dialog_text_size, null);

		setContentView(content);
		setupView(content);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = getContext().getResources().getDisplayMetrics();
		lp.width = (int) (d.widthPixels * 0.6);
		dialogWindow.setAttributes(lp);
	}

	private void setupView(View content) {
		View cancelView = content.findViewById(R.id.cancelButton);
		ListView listView = (ListView)content.findViewById(R.id.listView);
		
		// With nothing saved, the first choice, index 0, is marked.
		mSelectedIndex = SharedPrefUtil.getInt(getContext(), "user_pref.pref", "pref_text_size", 0);
		SettingItemAdapter adapter = new SettingItemAdapter(getContext(), getContext().getResources().getStringArray(R.array.quran_font_size_choices), mSelectedIndex);
		listView.setAdapter(adapter);
		
		// Nothing here tells other screens of the change; they see it only when they next read the
		// preference.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The list position is saved directly as the index into quran_font_size_choices, so
				// reordering that array changes what saved values mean.
				SharedPrefUtil.putInt(getContext(), "user_pref.pref", "pref_text_size", position);
				dismiss();
			}
		});
		
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
