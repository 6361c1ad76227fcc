/*
 * Shows a static about screen: it loads the ac_about layout, sets the shared title bar text to the
 * about label, and closes the activity when the title bar's back button is tapped.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pellarel.muslim.R;

public class AboutActivity extends Activity {

	private TextView titleTextView;
	private ImageButton title_back_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		// findView must run before registerListeners, because the listener is attached to the
		// button that findView looks up.
		findView();
		registerListeners();
	}

	private void findView() {
		titleTextView = (TextView) findViewById(R.id.title_back_tv);
		titleTextView.setText(getResources().getString(R.string.menu_about));
		title_back_btn = (ImageButton) findViewById(R.id.title_back_btn);

	}

	private void registerListeners() {
		title_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
