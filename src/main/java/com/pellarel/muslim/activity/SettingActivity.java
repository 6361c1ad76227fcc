/*
 * Shows a settings screen with seven rows: six open a list dialog of choices from a string array,
 * and one opens ManualAdjustActivity. Each choice is held as an int index field. initData loads
 * the indices from user_pref.pref in onCreate, the dialogs change them in memory, and saveData
 * writes them all back in onPause, so a choice is stored only once the screen pauses. findView
 * must run before registerListener and setTitle, since both use the views it looks up. Every list
 * dialog is built by setupGenericDialog, so they share its layout, cancel button and width.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.muslim.R;
import com.pellarel.muslim.adapter.SettingItemAdapter;
import com.pellarel.muslim.util.SharedPrefUtil;

public class SettingActivity extends Activity implements View.OnClickListener {
	private TextView titleTextView;
	private ImageButton title_back_btn;
	/**
	 * Row views that open a setting. Each is looked up in findView and routed through onClick.
	 */
	private View mPrayernames = null;
	private View mManualCorrection = null;
	private View mJuristicMethod = null;
	private View mCalculationMethod = null;
	private View mHighLatAdjust = null;
	private View mHijriCorrection = null;
	private View mTimeFormat = null;

	/**
	 * Selected positions within the matching string arrays. initData overwrites these zeros before
	 * any dialog can open.
	 */
	private int mIndexPrayerNameLang = 0;
	private int mIndexManualCorrection = 0;
	private int mIndexJuristicMethod = 0;
	private int mIndexCalculationMethod = 0;
	private int mIndexHighLatAdjust = 0;
	private int mIndexHijriCorrection = 0;
	private int mIndexTimeFormat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView has to come first, because registerListener and setTitle dereference the views
		// it assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_setting);
		findView();
		registerListener();
		setTitle();
		initData();
	}
	@Override
	protected void onPause() {
		// Saving here, not on each tap, means leaving by the back button or by finish() still
		// stores every index picked so far.
		super.onPause();
		saveData();
	}
	/**
	 * Each index is written under the same file and key that initData reads it from. If a key
	 * differs between the two methods, a saved choice is not restored.
	 */
	private void saveData() {
		Context mAppContext = getApplicationContext();
		SharedPrefUtil.putInt(mAppContext,"user_pref.pref","pref_setting_prayername_lang",this.mIndexPrayerNameLang);
		SharedPrefUtil.putInt(mAppContext,"user_pref.pref","pref_setting_manual_corrction", mIndexManualCorrection);
		SharedPrefUtil.putInt(mAppContext,"user_pref.pref","pref_setting_Juristic_method",  mIndexJuristicMethod);
		SharedPrefUtil.putInt(mAppContext,"user_pref.pref","pref_setting_calculation_method", mIndexCalculationMethod);
		SharedPrefUtil.putInt(mAppContext,"user_pref.pref","pref_setting_highlat_adjust",mIndexHighLatAdjust);
		SharedPrefUtil.putInt(mAppContext,"user_pref.pref","pref_setting_hijri_adjust",mIndexHijriCorrection);
		// The prayer and calendar screens read the day shift of that choice (-2..+2 days).
		SharedPrefUtil.putInt(mAppContext,"user_pref.pref","pref_date_offset",mIndexHijriCorrection - 2);
		SharedPrefUtil.putInt(mAppContext,"user_pref.pref","pref_setting_time_format", this.mIndexTimeFormat);      
	}
	
	/**
	 * The defaults apply only to keys never saved: the calculation method starts at index 3, and
	 * the Hijri correction starts at 2, which saveData turns into a zero day shift. The other
	 * settings start at 0.
	 */
	private void initData() {
		Context mAppContext = getApplicationContext();
		mIndexPrayerNameLang = SharedPrefUtil.getInt(mAppContext,"user_pref.pref","pref_setting_prayername_lang", 0);  
		mIndexManualCorrection = SharedPrefUtil.getInt(mAppContext,"user_pref.pref","pref_setting_manual_corrction", 0);     
		mIndexJuristicMethod = SharedPrefUtil.getInt(mAppContext,"user_pref.pref","pref_setting_Juristic_method", 0);     
		mIndexCalculationMethod = SharedPrefUtil.getInt(mAppContext,"user_pref.pref","pref_setting_calculation_method", 3);    
		mIndexHighLatAdjust = SharedPrefUtil.getInt(mAppContext,"user_pref.pref","pref_setting_highlat_adjust", 0);     
		mIndexHijriCorrection = SharedPrefUtil.getInt(mAppContext,"user_pref.pref","pref_setting_hijri_adjust", 2);     
		mIndexTimeFormat = SharedPrefUtil.getInt(mAppContext,"user_pref.pref","pref_setting_time_format", 0);   
	}

	private void setTitle() {
		titleTextView.setText(getResources().getString(R.string.menu_setting));
	}

	private void registerListener() {
		title_back_btn.setOnClickListener(this);
		mPrayernames.setOnClickListener(this);
		mManualCorrection.setOnClickListener(this);
		mJuristicMethod.setOnClickListener(this);
		mCalculationMethod.setOnClickListener(this);
		mHighLatAdjust.setOnClickListener(this);
		mHijriCorrection.setOnClickListener(this);
		mTimeFormat.setOnClickListener(this);
	}

	private void findView() {
		titleTextView = (TextView) findViewById(R.id.title_back_tv);
		title_back_btn = (ImageButton) findViewById(R.id.title_back_btn);
		mPrayernames = findViewById(R.id.layout_prayer_names_setting);
		mManualCorrection = findViewById(R.id.layout_manual_settings);
		mJuristicMethod = findViewById(R.id.layout_juristic_method_settings);
		mCalculationMethod = findViewById(R.id.layout_calculation_method_settings);
		mHighLatAdjust = findViewById(R.id.layout_higher_latitude_settings);
		mHijriCorrection = findViewById(R.id.layout_hijri_adjust_settings);
		mTimeFormat = findViewById(R.id.layout_time_format_settings);
	}
	@Override
	public void onClick(View mView) {
		// Routing is by view id. Ids not listed fall to default and do nothing.
		int mViewId = mView.getId();
		switch (mViewId) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.layout_prayer_names_setting:
			onPrayerNamesClicked();
			break;
		case R.id.layout_manual_settings:
			onManualSetClicked();
			break;
		case R.id.layout_juristic_method_settings:
			onJuristicMethodClicked();
			break;
		case R.id.layout_calculation_method_settings:
			onCalculationMethodClicked();
			break;
		case R.id.layout_higher_latitude_settings:
			onHighLatClicked();
			break;
		case R.id.layout_hijri_adjust_settings:
			onHijriAdjustClicked();
			break;
		case R.id.layout_time_format_settings:
			onTimeFormatClicked();
			break;
		default:
			break;
		} 
	}

	/**
	 * This opens a separate screen rather than a dialog. mIndexManualCorrection is never changed
	 * in this class, so saveData writes back the value initData read.
	 */
	private void onManualSetClicked() {
		Intent mIntent = new Intent(this,ManualAdjustActivity.class);
		startActivity(mIntent);
	}
	private void onTimeFormatClicked() {
		// Each tap builds a fresh Dialog. Its item listener stores the tapped position and
		// dismisses it.
		final int genericSettingItemsRes = R.array.time_format;
		final Dialog mDialog = new Dialog(this,R.style.DialogTheme);
		setupGenericDialog(mDialog, genericSettingItemsRes, mIndexTimeFormat, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mIndexTimeFormat = position;
				Toast.makeText(getApplicationContext(), "mIndexTimeFormat:"+position, Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
			}
		});
	}

	private void onHijriAdjustClicked() {
		final int genericSettingItemsRes = R.array.hijri_adjust;
		final Dialog mDialog = new Dialog(this,R.style.DialogTheme);
		setupGenericDialog(mDialog, genericSettingItemsRes, mIndexHijriCorrection,new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Tapped position p becomes a day shift of p - 2 in saveData.
						mIndexHijriCorrection = position;
						mDialog.dismiss();
					}
		});
	}

	private void onHighLatClicked() {
		final int genericSettingItemsRes = R.array.higher_latitude;
		final Dialog mDialog = new Dialog(this,R.style.DialogTheme);
		setupGenericDialog(mDialog, genericSettingItemsRes,mIndexHighLatAdjust, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mIndexHighLatAdjust = position;
						mDialog.dismiss();
					}
		});
	}

	private void onCalculationMethodClicked() {
		final int genericSettingItemsRes = R.array.calculation_method;
		final Dialog mDialog = new Dialog(this,R.style.DialogTheme);
		// The field defaults to 3 when nothing is saved, so that row is the one handed to the
		// adapter on first use.
		setupGenericDialog(mDialog, genericSettingItemsRes,mIndexCalculationMethod,new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mIndexCalculationMethod = position;
						mDialog.dismiss();
					}
		});
	}

	private void onJuristicMethodClicked() {
		final int genericSettingItemsRes = R.array.juristic_method;
		final Dialog mDialog = new Dialog(this,R.style.DialogTheme);
		setupGenericDialog(mDialog, genericSettingItemsRes, mIndexJuristicMethod,new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mIndexJuristicMethod = position;
						mDialog.dismiss();
					}
		});
	}

	private void onPrayerNamesClicked() {
		final int genericSettingItemsRes = R.array.pray_name_list;
		final Dialog mDialog = new Dialog(this, R.style.DialogTheme);
		setupGenericDialog(mDialog, genericSettingItemsRes, mIndexPrayerNameLang,new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mIndexPrayerNameLang = position;
						mDialog.dismiss();
					}
		});
	}

	/**
	 * Inflates the shared dialog layout, fills its list from the string array given by resource
	 * id, and shows it. The caller's listener decides which field a tap changes. If mDialog is
	 * null, nothing is shown.
	 */
	private void setupGenericDialog(final Dialog mDialog,int itemsArrayRes, int selectedItemIdx, AdapterView.OnItemClickListener clickListener) {
		if (mDialog != null) {
			View v = this.getLayoutInflater().inflate(R.layout.dialog_setting_generic, null);
			mDialog.setContentView(v);
			View cancelBt = v.findViewById(R.id.cancelButton);
			ListView listView = (ListView) v.findViewById(R.id.listView);
			String[] items = getResources().getStringArray(itemsArrayRes);
			SettingItemAdapter adapter = new SettingItemAdapter(
					getApplicationContext(), items, selectedItemIdx);
			listView.setAdapter(adapter);
			cancelBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only dismisses, so the index field keeps its previous value.
					mDialog.dismiss();
				}
			});
			listView.setOnItemClickListener(clickListener);
			// The dialog is not cancelable, so back presses and outside touches leave it open.
			// Only the cancel button or an item tap closes it.
			mDialog.setCancelable(false);
			// dialog takes 80% of the screen width
			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = getResources().getDisplayMetrics();
			// For example, a screen 1080 px wide gives a dialog 864 px wide.
			lp.width = (int) (d.widthPixels * 0.8);
			dialogWindow.setAttributes(lp);
			// show() runs after the width is set, so the dialog first appears at that width.
			mDialog.show();
		}
	}
}
