/*
 * Lets the user pick a location either automatically, from broadcasts sent back by
 * LocationService, or manually, by searching the geo database and tapping a result. Constructing
 * the dialog builds its views, registers a receiver for three location broadcast actions and
 * starts the service. Dismissing it unregisters the receiver and stops the service, so both live
 * only while the dialog exists. The chosen place name reaches the caller through
 * CallbackInterface, and both paths call AlarmUtil.registerAlarm. A radio group switches between
 * the auto and manual panels, which share one area of the layout.
 */
package com.pellarel.muslim.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.muslim.R;
import com.pellarel.muslim.bean.Location;
import com.pellarel.muslim.db.dao.IGeoDAO;
import com.pellarel.muslim.db.dao.impl.GeoDAOImpl;
import com.pellarel.muslim.service.LocationService;
import com.pellarel.muslim.util.AlarmUtil;
import com.pellarel.muslim.util.GenericViewHolder;

import java.util.List;

public class ChangeLocationDialog extends Dialog implements
		android.view.View.OnClickListener, android.content.DialogInterface.OnDismissListener {
	private static final String TAG = "ChangeLocationDialog";
	private ImageView mLoadingView;
	private Button mOkButton;
	private TextView infoTextView;
	/**
	 * Optional; when it is null, a choice still dismisses the dialog but no caller receives the
	 * place.
	 */
	private CallbackInterface callBack = null;

	/**
	 * Place name from the last success broadcast; it stays null until one arrives and is what the
	 * OK button hands to the callback.
	 */
	private String mPlace;

	private ListView mCityListView;
	private CityAdapter mCityAdapter = null;
	private Button searchButton;
	private String targetCity;
	/**
	 * Last search result; the adapter is given this same list, so a clicked row position indexes
	 * it directly.
	 */
	private List<Location> citysdata;
	private IGeoDAO geoDAO = null;
	private EditText searchText;
	private TextView nonePlaceTextView;

	private LinearLayout mManualLayout;
	private RelativeLayout mAutoLayout;
	private RadioGroup mGroup;
	private RadioButton autoRadioButton;

	private LocationBroadcastReceiver mReceiver = null;
	/**
	 * Set by any of the three broadcasts, failure included; once true, switching back to auto no
	 * longer restarts the spinner.
	 */
	private boolean mLocated = false;

	/**
	 * Receives the place name chosen by either path.
	 */
	public interface CallbackInterface {
		public void execute(String string);
	}

	/**
	 * The DAO is created before init because searches use it; performClick must come after init,
	 * since the radio button and its checked-change listener are set up there, and the click fires
	 * that listener to show the auto panel and start the spinner.
	 */
	public ChangeLocationDialog(Context context, int theme) {
		super(context, theme);
		geoDAO = new GeoDAOImpl(context);

		// init view
		init();

		// start auto mode
		autoRadioButton.performClick();
	}

	public void setCallBack(CallbackInterface callBack) {
		this.callBack = callBack;
	}

	/**
	 * findViews must precede registerListeners and fillAdapter, which use the found views; the
	 * receiver is registered before the service starts, so it is already listening when the
	 * service can first broadcast.
	 */
	private void init() {
		setupWindow();
		findViews();
		registerListeners();
		fillAdapter();

		registerReceiver();
		startLocationService();
	}

	private void setupWindow() {
		Context context = getContext();
		View layout = LayoutInflater.from(context).inflate(
				R.layout.dialog_change_city, null);
		setContentView(layout);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// Dialog width is 70% of the screen width, e.g. 756 px on a 1080 px wide display; the
		// height keeps the window's existing value.
		lp.width = (int) (d.widthPixels * 0.7);
		dialogWindow.setAttributes(lp);
	}

	private void findViews() {
		mLoadingView = (ImageView) findViewById(R.id.dlg_location_loading_circle);
		infoTextView = (TextView) findViewById(R.id.tv_city_name_loading);
		mOkButton = (Button) findViewById(R.id.dlg_location_finder_ok);
		searchText = (EditText) findViewById(R.id.et_search_place);
		nonePlaceTextView = (TextView) findViewById(R.id.tv_place_none);
		mCityListView = (ListView) findViewById(R.id.lv_place_change);
		searchButton = (Button) findViewById(R.id.btn_search_place);
		mManualLayout = (LinearLayout)findViewById(R.id.layout_manual);
		mAutoLayout = (RelativeLayout) findViewById(R.id.layout_auto);
		mGroup = (RadioGroup)findViewById(R.id.layout_menu);
		autoRadioButton = (RadioButton) findViewById(R.id.menu_auto);
	}

	private void registerListeners(){
		// The dialog listens to its own dismissal to release the receiver and the service.
		setOnDismissListener(this);
		mOkButton.setOnClickListener(this);
		mCityListView.setOnItemClickListener(mOnItemClickListener);
		searchButton.setOnClickListener(this);
		mGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}
	
	private void fillAdapter() {
		mCityAdapter = new CityAdapter(getContext());
		mCityListView.setAdapter(mCityAdapter);
	}

	private void registerReceiver(){
		mReceiver = new LocationBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pellarel.muslim.location.failed");
		intentFilter.addAction("com.pellarel.muslim.location.succeeded");
		intentFilter.addAction("com.pellarel.muslim.location.serviceUnavailable");
		getContext().registerReceiver(mReceiver, intentFilter);
	}
	
	private void startLocationService(){
		Intent intent = new Intent();
		intent.setClass(getContext(), LocationService.class);
		getContext().startService(intent);
	}
	
	private void unregisterReceiver(){
		getContext().unregisterReceiver(mReceiver);
	}
	
	/**
	 * Failure and service-unavailable show the same red "none" message; success shows the place in
	 * black, reveals OK and registers alarms. No other action arrives, because the filter lists
	 * only these three.
	 */
	private class LocationBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			mLocated = true;
			if ("com.pellarel.muslim.location.failed".equals(action)) {
				infoTextView.setText(getContext().getResources().getString(
										R.string.dlg_prayer_location_finder_none));
				infoTextView.setTextColor(Color.RED);
				mLoadingView.clearAnimation();
				// INVISIBLE, not GONE: the spinner keeps its space in the layout.
				mLoadingView.setVisibility(View.INVISIBLE);
			} else if ("com.pellarel.muslim.location.succeeded".equals(action)) {
				// getStringExtra returns null when the extra is absent, which would leave both
				// mPlace and the label empty.
				mPlace = intent.getStringExtra("Place");
				infoTextView.setText(mPlace);
				infoTextView.setTextColor(Color.BLACK);
				mLoadingView.clearAnimation();
				mLoadingView.setVisibility(View.INVISIBLE);
				mOkButton.setVisibility(View.VISIBLE);
				// Alarms are registered as soon as a location is found, before the user presses
				// OK.
				AlarmUtil.registerAlarm(getContext());
			} else if ("com.pellarel.muslim.location.serviceUnavailable"
					.equals(action)) {
				infoTextView.setText(getContext().getResources().getString(
										R.string.dlg_prayer_location_finder_none));
				infoTextView.setTextColor(Color.RED);
				mLoadingView.clearAnimation();
				mLoadingView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_location_finder_ok:
			Log.i(TAG, "btn_ok_clicked" + mPlace);
			if (callBack != null) {
				// mPlace holds the latest success result; the OK button is set visible only in the
				// receiver's success branch.
				callBack.execute(mPlace);
			}
			// Dismissal runs onDismiss, which releases the receiver and stops the service.
			dismiss();
			break;
		case R.id.btn_search_place:
			searchCity();
			break;
		default:
			break;
		}
	}

	/**
	 * An empty field shows a hint toast and leaves the list unchanged; otherwise the text goes to
	 * geoDAO.findLocation, the "none" label shows only for an empty result, and the adapter gets
	 * that same list and redraws.
	 */
	private void searchCity() {
		if (TextUtils.isEmpty(searchText.getText())) {
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.dlg_prayer_search_edit_text_hint), Toast.LENGTH_SHORT).show();
		} else {
			targetCity = searchText.getText().toString();
			Log.i(TAG, targetCity);
			citysdata = geoDAO.findLocation(targetCity);
			// The DAO result is dereferenced here, so findLocation must return a list, possibly
			// empty, rather than null.
			if (citysdata.isEmpty()) {
				nonePlaceTextView.setVisibility(View.VISIBLE);
			} else {
				nonePlaceTextView.setVisibility(View.GONE);
			}
			mCityAdapter.setCityDataList(citysdata);
			mCityAdapter.notifyDataSetChanged();
		}
	}

	private class CityAdapter extends BaseAdapter {
		private List<Location> mCityDataList = null;
		private LayoutInflater mInflater = null;

		public CityAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A count of 0 before the first search keeps getView from touching the null list.
			return mCityDataList != null ? mCityDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setCityDataList(List<Location> cityDataList) {
			this.mCityDataList = cityDataList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as is; a new one is inflated only when the list has none to
			// hand back.
			if (convertView == null) {
				v = mInflater.inflate(R.layout.dlg_location_search_listview_item, null);
			}

			TextView textView = GenericViewHolder.get(v, R.id.tv_settings_pray_item);

			Location cityData = mCityDataList.get(position);
			// Each row shows the name and the country name separated by two spaces.
			textView.setText(cityData.getName() + "  " + cityData.getCountry_name());

			return v;
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores clicks before any search has set the list.
			if (citysdata == null) {
				return;
			}

			// 保存城市经纬度和名称到本地
			SharedPreferences mPreferences = getContext().getSharedPreferences("loc.pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mPreferences.edit();
			Location city = citysdata.get(position);
			// The coordinates are cast to float because they are stored with putFloat.
			mEditor.putFloat("Latitude", (float) city.getLatitude());
			mEditor.putFloat("Longitude", (float) city.getLongitude());
			Log.i(TAG, "zoneId =" + city.getZoneId());
			mEditor.putString("zoneId", city.getZoneId());
			String place = citysdata.get(position).getName();
			mEditor.putString("Place", place);
			// commit writes synchronously, so the stored location is saved before the alarm
			// registration below.
			mEditor.commit();
			Log.i(TAG, "ItemClicked---" + citysdata.get(position).getName());

			// The manual path registers alarms and notifies the callback just as OK does in auto
			// mode, then dismisses.
			AlarmUtil.registerAlarm(getContext());
			if (callBack != null) {
				callBack.execute(citysdata.get(position).getName());
			}
			dismiss();
		}
	};
	/**
	 * Panels are swapped with INVISIBLE rather than GONE; choosing auto also starts the spinner's
	 * frame animation, but only while no broadcast has arrived yet.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			final Context context = getContext();
			switch(checkedId){
			case R.id.menu_manual:
				mAutoLayout.setVisibility(View.INVISIBLE);
				mManualLayout.setVisibility(View.VISIBLE);				
				break;
				
			case R.id.menu_auto:
				mManualLayout.setVisibility(View.INVISIBLE);
				mAutoLayout.setVisibility(View.VISIBLE);
				if (mLocated == false) {
					// start loading
					AnimationDrawable anim = (AnimationDrawable) mLoadingView.getDrawable();
					anim.start();
				}
				break;
			}
		}
	};

	//when dialog dismiss, unregister receiver and stop service.
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Pairs with registerReceiver and startLocationService in init, so the receiver and the
		// service last only as long as the dialog.
		unregisterReceiver();					
		Intent intent = new Intent(getContext(), LocationService.class);
		getContext().stopService(intent);
	}

}
