/*
 * Edits four audio preferences kept in the "user_pref.pref" file: auto scroll, keep screen on,
 * play rule and repeat rule. onCreate reads them once into fields. Each row click changes only its
 * field and redraws that row, and onPause writes all four fields back. The play and repeat rules
 * are stored as indexes into two string arrays and are picked from a non-cancelable dialog whose
 * list uses SettingItemAdapter.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.adapter.SettingItemAdapter;
import com.pellarel.muslim.util.SharedPrefUtil;

public class AudioSettingActivity extends Activity implements View.OnClickListener {

	private TextView mTitleTextView = null;
	private View mBackButtonView = null;
	private View mAutoScrollView = null;
	private View mScreenOnView = null;
	private View mPlayRullView = null;
	private View mRepeatView = null;
	private CheckBox mScrollCheckBox = null;
	private CheckBox mScreenOnCheckBox = null;
	private TextView mPlayerRuleSubView = null;
	private TextView mRepeatSubView = null;

	/**
	 * Working copies of the preferences: the UI shows them and saveData stores them, and initData
	 * fills them from storage.
	 */
	private boolean mAutoScroll = false;
	private boolean mScreenOn = false;
	/**
	 * mPlayRule indexes R.array.quran_audio_play_cycle_rule and mRepeat indexes
	 * R.array.quran_audio_play_repeat_rule, so a stored value must be below the length of its
	 * array for setupPlayRuleView and setupRepeatView to read it.
	 */
	private int mPlayRule = 0;
	private int mRepeat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_setting);
		// findViews must come first because every later step uses the views it looks up; initData
		// must run before setupUI so the rows show stored values rather than the field defaults.
		findViews();
		registerListeners();
		setTitle();
		initData();
		setupUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving here rather than on each click stores all four values in one pass whenever the
		// screen leaves the foreground, including after finish.
		saveData();
	}

	private void saveData() {
		SharedPrefUtil.putBoolean(getApplicationContext(), "user_pref.pref",
				"pref_auto_scroll", mAutoScroll);

		SharedPrefUtil.putBoolean(getApplicationContext(), "user_pref.pref",
				"pref_keep_screen_on", mScreenOn);

		SharedPrefUtil.putInt(getApplicationContext(), "user_pref.pref",
				"pref_play_rule", mPlayRule);

		SharedPrefUtil.putInt(getApplicationContext(), "user_pref.pref",
				"pref_repeat", mRepeat);
	}


	private void findViews() {
		mTitleTextView = (TextView) findViewById(R.id.title_back_tv);
		mBackButtonView = findViewById(R.id.title_back_btn);
		mAutoScrollView = findViewById(R.id.audio_setting_auto_scoll_rl);
		mScreenOnView = findViewById(R.id.audio_setting_screen_on_rl);
		mPlayRullView = findViewById(R.id.audio_setting_play_rule_ll);
		mRepeatView = findViewById(R.id.audio_setting_repeate_rule_ll);
		mScrollCheckBox = (CheckBox) findViewById(R.id.audio_setting_auto_scoll_cb);
		mScreenOnCheckBox = (CheckBox) findViewById(R.id.audio_setting_screen_on_cb);
		mPlayerRuleSubView = (TextView) findViewById(R.id.audio_setting_play_rule_tv);
		mRepeatSubView = (TextView) findViewById(R.id.audio_setting_repeat_rule_tv);
	}

	private void setTitle() {
		mTitleTextView.setText(getResources().getString(
				R.string.quran_audio_setting_title));
	}

	private void initData() {
		// These defaults apply when a key is absent: auto scroll and keep screen on default to
		// true, play rule to index 2 and repeat to index 0.
		mAutoScroll = SharedPrefUtil.getBoolean(getApplicationContext(),
				"user_pref.pref", "pref_auto_scroll", true);
		mScreenOn = SharedPrefUtil.getBoolean(getApplicationContext(),
				"user_pref.pref", "pref_keep_screen_on", true);
		mPlayRule = SharedPrefUtil.getInt(getApplicationContext(),
				"user_pref.pref", "pref_play_rule", 2);
		mRepeat = SharedPrefUtil.getInt(getApplicationContext(),
				"user_pref.pref", "pref_repeat", 0);
	}

	private void setupUI() {
		setupAutoScrollView();
		setupScreenOnView();
		setupPlayRuleView();
		setupRepeatView();
	}

	private void setupAutoScrollView() {
		// The keep-screen-on row is shown only while auto scroll is on; turning auto scroll off
		// hides the row but leaves mScreenOn unchanged, so that value is still saved.
		if (mAutoScroll) {
			mScreenOnView.setVisibility(View.VISIBLE);
			mScrollCheckBox.setChecked(true);
		} else {
			mScreenOnView.setVisibility(View.GONE);
			mScrollCheckBox.setChecked(false);
		}
	}

	private void setupScreenOnView() {
		if (mScreenOn) {
			mScreenOnCheckBox.setChecked(true);
		} else {
			mScreenOnCheckBox.setChecked(false);
		}
	}

	private void setupPlayRuleView() {
		String[] playRules = getResources().getStringArray(
				R.array.quran_audio_play_cycle_rule);
		// For example, with the default mPlayRule of 2 the row shows the third entry of the cycle
		// rule array.
		mPlayerRuleSubView.setText(playRules[mPlayRule]);
	}

	private void setupRepeatView() {
		String[] repeatRules = getResources().getStringArray(
				R.array.quran_audio_play_repeat_rule);
		mRepeatSubView.setText(repeatRules[mRepeat]);
	}


	private void registerListeners() {
		// The listeners are set on the whole rows, and the check boxes are then set from the
		// toggled fields.
		mBackButtonView.setOnClickListener(this);
		mAutoScrollView.setOnClickListener(this);
		mScreenOnView.setOnClickListener(this);
		mPlayRullView.setOnClickListener(this);
		mRepeatView.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_back_btn) {
			finish();
		} else if (id == R.id.audio_setting_auto_scoll_rl) {
			onAutoScrollClicked();
		} else if (id == R.id.audio_setting_screen_on_rl) {
			onScreenOnClicked();
		} else if (id == R.id.audio_setting_play_rule_ll) {
			onRuleClicked();
		} else if (id == R.id.audio_setting_repeate_rule_ll) {
			onRepeatClicked();
		}
	}

	private void onAutoScrollClicked() {
		mAutoScroll = !mAutoScroll;
		setupAutoScrollView();
	}

	private void onScreenOnClicked() {
		mScreenOn = !mScreenOn;
		setupScreenOnView();
	}

	private void onRuleClicked() {
		Dialog dialog = new Dialog(this, R.style.DialogTheme);

		setupRuleDialog(dialog);
		// The dialog is non-cancelable, so the back key and outside taps do not close it; only the
		// cancel button or picking an item dismisses it.
		dialog.setCancelable(false);

		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = getResources().getDisplayMetrics();
		// This makes the dialog 70% of the screen width, for example 756 px on a 1080 px wide
		// display; the attributes are changed after setContentView and before show.
		lp.width = (int) (d.widthPixels * 0.7);
		dialogWindow.setAttributes(lp);

		dialog.show();
	}

	private void setupRuleDialog(final Dialog dialog) {
		if (dialog != null) {
			View view = getLayoutInflater()
					.inflate(R.layout.dialog_play_rule, null);
			dialog.setContentView(view);

			View cancelView = view.findViewById(R.id.cancelButton);
			ListView listView = (ListView) view.findViewById(R.id.listView);

			String[] titles = getResources().getStringArray(
					R.array.quran_audio_play_cycle_rule);

			// The adapter is given the current mPlayRule along with the titles.
			final SettingItemAdapter adapter = new SettingItemAdapter(
					getApplicationContext(), titles, mPlayRule);

			listView.setAdapter(adapter);
			cancelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The list position indexes the same array the row text is read from, so it is
					// stored as is; it reaches storage only in onPause.
					mPlayRule = position;
					dialog.dismiss();
					setupPlayRuleView();
				}
			});

		}
	}

	private void onRepeatClicked() {
		Dialog dialog = new Dialog(this, R.style.DialogTheme);

		setupRepeatDialog(dialog);
		dialog.setCancelable(false);

		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = getResources().getDisplayMetrics();
		lp.width = (int) (d.widthPixels * 0.7);
		dialogWindow.setAttributes(lp);

		dialog.show();
	}

	private void setupRepeatDialog(final Dialog dialog) {
		if (dialog != null) {
			View view = getLayoutInflater().inflate(R.layout.dialog_repeat,
					null);
			dialog.setContentView(view);

			View cancelView = view.findViewById(R.id.cancelButton);
			ListView listView = (ListView) view.findViewById(R.id.listView);

			String[] titles = getResources().getStringArray(
					R.array.quran_audio_play_repeat_rule);

			final SettingItemAdapter adapter = new SettingItemAdapter(
					getApplicationContext(), titles, mRepeat);

			listView.setAdapter(adapter);
			cancelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// As in the play rule dialog, the tapped position becomes mRepeat and the row
					// text is refreshed at once.
					mRepeat = position;
					dialog.dismiss();
					setupRepeatView();
				}
			});

		}
	}

}
