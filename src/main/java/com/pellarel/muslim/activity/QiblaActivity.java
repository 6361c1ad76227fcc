/*
 * Shows a rotating compass and a second pointer aimed at a fixed target bearing, driven by the
 * orientation sensor and the location saved in the loc.pref preferences. Each sensor reading is
 * negated, normalized to 0–360 and posted to mHandler. mHandler starts a rotate animation on the
 * compass and, once the first compass rotation has finished, on the pray pointer. A new animation
 * starts only after the view's previous one has ended, so readings that arrive mid-animation are
 * dropped. The sensor listener is registered in onResume only when saved coordinates exist, or
 * after the location dialog calls back through execute, and it is removed in onPause.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.view.ChangeLocationDialog;

public class QiblaActivity extends Activity implements SensorEventListener,
		ChangeLocationDialog.CallbackInterface {

	public static final String TAG = "Qibla";

	/**
	 * Message codes for mHandler; the sensor callback sends the degree as a boxed Float in
	 * msg.obj.
	 */
	public static final int MSG_UPDATE_COMPASS = 1;
	public static final int MSG_UPDATE_PRAY_POINTER = 2;

	/**
	 * Milliseconds per rotation; the pray pointer's first rotation uses twice this, 1000 ms.
	 */
	private static final int ROTATION_ANIMATION_DURATION = 500;

	private ImageView mCompassView = null;
	private ImageView mPrayPointerView = null;
	private TextView mLocation;

	private TextView titleTextView = null;
	private View backButton;

	private SensorManager mSensorManager = null;
	private Sensor mOrientationSensor = null;

	private ChangeLocationDialog mLocationDialog;

	/**
	 * Receives the degrees posted by onSensorChanged and routes each to the compass or
	 * pray-pointer update by msg.what; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_COMPASS) {
				updateCompass((Float) msg.obj);
			} else if (msg.what == MSG_UPDATE_PRAY_POINTER) {
				updatePrayPointer((Float) msg.obj);
			}
		}
	};

	// compass animation need if for rotate first time.
	private boolean mCompassAnimfirstTime = true;
	/**
	 * Cleared after the pray pointer's first rotation, which is given double duration.
	 */
	private boolean mPrayAnimfirstTime = true;

	// pray pointer depend on rorate compass first.
	private boolean canUpdatePrayPointer = false;

	private final AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();
	private final DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();

	/**
	 * Start angles for the next rotation of each view. They are written only in an animation's
	 * onAnimationEnd, so they lag the on-screen angle while a rotation runs.
	 */
	private float mCurrentCompassDegree = 0f;
	private float mCurrentPrayPointerDegree = 0f;
	private TextView qibla_tV ;
	
    /**
     * Saved coordinates in degrees; 1000, the default when the preference is absent, means no
     * location has been set.
     */
    private float lng;
    private float lat;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_qibla);

		findViews();

		registerListeners();

		initSensors();
		
		initTitle();
		
	}

	private void initTitle() {
		titleTextView.setText(getResources().getString(R.string.main_qibla_label));
	}

	/**
	 * Called from every onResume so a location changed elsewhere is picked up; the label falls
	 * back to the main_location_set string when no place is stored.
	 */
	private void initLocationData() {
		SharedPreferences sp = getSharedPreferences("loc.pref",
				Context.MODE_PRIVATE);
		lng = sp.getFloat("Longitude", 1000f);
		lat = sp.getFloat("Latitude", 1000f);
		String loc_place = sp.getString("Place",
				getResources().getString(R.string.main_location_set));

		mLocation.setText(loc_place);
	}

	private void findViews() {
		mCompassView = (ImageView) findViewById(R.id.compass_pointer);
		mPrayPointerView = (ImageView) findViewById(R.id.pray_pionter);
		mLocation = (TextView) findViewById(R.id.txt_loc);
		qibla_tV = (TextView) findViewById(R.id.qibal_tv) ;
		titleTextView = (TextView) findViewById(R.id.title_back_tv) ;
		backButton = findViewById(R.id.title_back_btn) ;
	}

	private void registerListeners() {
		mLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each click, and only the latest one is kept in
				// mLocationDialog for dismissal in onDestroy.
				mLocationDialog = new ChangeLocationDialog(QiblaActivity.this,
						R.style.dialog);
				mLocationDialog.setCallBack(QiblaActivity.this);
				mLocationDialog.setCanceledOnTouchOutside(false);
				mLocationDialog.show();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}) ;
	}

	private void initSensors() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION may be absent on a device, leaving mOrientationSensor null; every
		// register and unregister call here checks for that.
		mOrientationSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	@Override
	protected void onResume() {
		super.onResume();

		initLocationData();

		// 1000 marks a location that has not been set yet
		if ((lat >= 1000) || (lng >= 1000)) {
			return;
		}
		if (mOrientationSensor != null) {
			mSensorManager.registerListener(this, mOrientationSensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mOrientationSensor != null) {
			// Unregisters this listener from all sensors, which also undoes a registration made by
			// execute.
			mSensorManager.unregisterListener(this);
		}
		// it's important to remove message from message queue. otherwise the
		// below animation will
		// be called even if the QiblaActivity has paused.
		mHandler.removeMessages(MSG_UPDATE_COMPASS);
		mHandler.removeMessages(MSG_UPDATE_PRAY_POINTER);
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-showing dialog before the activity is destroyed avoids leaking its
		// window.
		if (mLocationDialog != null && mLocationDialog.isShowing()) {
			mLocationDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// values[0] is the azimuth in degrees from magnetic north. It is negated so the
			// compass image turns opposite to the heading and its north keeps pointing north.
			float direction = event.values[0] * -1.0f;

			// Example: azimuth 90 gives -90, and (-90 + 720) % 360 = 270.
			float degree = normalizeDegree(direction);

			// On the first reading the pray pointer is held back until the first compass rotation
			// ends and its listener sets canUpdatePrayPointer.
			if (mCompassAnimfirstTime) {
				mCompassAnimfirstTime = false;
				canUpdatePrayPointer = false;
			}

			Message msg = mHandler.obtainMessage();
			msg.what = MSG_UPDATE_COMPASS;
			msg.obj = degree;
			mHandler.sendMessage(msg);

			// Both views receive the same compass degree; updatePrayPointer adds the target
			// bearing to it.
			if (canUpdatePrayPointer) {
				msg = mHandler.obtainMessage();
				msg.what = MSG_UPDATE_PRAY_POINTER;
				msg.obj = degree;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void updateCompass(final float degree) {
		// getAnimation still returns a finished animation, so hasEnded is checked too. While a
		// rotation runs, this reading is dropped rather than queued.
		Animation animation = mCompassView.getAnimation();

		if (animation == null || animation.hasEnded()) {
			float toDegree = calculateNearestDegree(mCurrentCompassDegree,
					degree);
			RotateAnimation rotateAnimation = new RotateAnimation(
					mCurrentCompassDegree, toDegree,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);

			// Fill-after keeps the view drawn at the end angle once the animation stops; without
			// it the image would snap back to its unrotated position.
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setInterpolator(mInterpolator);
			rotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
			mCompassView.startAnimation(rotateAnimation);

			rotateAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Stores the normalized degree, not toDegree. The two may differ by
							// 360, which is the same on-screen angle, and the next rotation starts
							// from this value.
							mCurrentCompassDegree = degree;

							if (!canUpdatePrayPointer) {
								canUpdatePrayPointer = true;
							}
						}
					});
		}
	}

	private void updatePrayPointer(final float degree) {
		Animation animation = mPrayPointerView.getAnimation();
		if (animation == null || animation.hasEnded()) {

			int duration = ROTATION_ANIMATION_DURATION;

			if (mPrayAnimfirstTime) {
				duration = ROTATION_ANIMATION_DURATION * 2;
				mPrayAnimfirstTime = false;
			}

			// The target is the compass degree plus the bearing, so it can exceed 360 and is
			// stored unnormalized. Example: compass 270 and bearing 120 give 390.
			final float targetDegree = degree + calcQibla(lat, lng);

			float toDegree = calculateNearestDegree(
					mCurrentPrayPointerDegree, targetDegree);

			RotateAnimation rotateAnimation = new RotateAnimation(
					mCurrentPrayPointerDegree, toDegree,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);

			rotateAnimation.setFillAfter(true);
			rotateAnimation.setInterpolator(mDecelerateInterpolator);
			rotateAnimation.setDuration(duration);
			mPrayPointerView.startAnimation(rotateAnimation);

			rotateAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mCurrentPrayPointerDegree = targetDegree;
						}
					});
		}
	}

	/**
	 * Computes the initial great-circle bearing in degrees, clockwise from north, from (lat, lng)
	 * to the fixed point (latk, lngk) using atan2(sin Δλ, cos φ·tan φk − sin φ·cos Δλ). The result
	 * is mapped to 0–360 and rounded, and it is also written to qibla_tV on every call.
	 */
	private int calcQibla(double lat, double lng) {
		double latk = 21.42252d;
		double lngk = 39.82621d;
		double pi = 3.1415d;
		double qibladir;

		qibladir = Math.atan2(
				Math.sin((lngk - lng) * pi / 180),
				Math.cos(lat * pi / 180) * Math.tan(latk * pi / 180)
						- Math.sin(lat * pi / 180) * Math.cos((lngk - lng)
								* pi / 180)) * 180 / pi;
		// atan2 returns a value from -180 to 180; for example, -60 becomes 300.
		if (qibladir < 0) {
			qibladir = qibladir + 360;
		}
		qibla_tV.setText(String.valueOf((int) Math.round(qibladir)) + "°");
		return (int) Math.round(qibladir);
	}

	private float normalizeDegree(float degree) {
		// Adding 720 keeps the operand positive for inputs down to -720, because Java's % keeps
		// the dividend's sign; results lie from 0 up to, but not including, 360.
		return (degree + 720) % 360;
	}

	private float calculateNearestDegree(float fromDegree, float toDegree) {
		// Shifts the target by 360 so the rotation takes the short way round. Example: from 350 to
		// 10, 10 - 350 = -340 < -180, so toDegree becomes 370 and the view turns +20 rather than
		// -340. One shift brings only differences within ±540 into ±180.
		if (toDegree - fromDegree > 180) {
			toDegree = toDegree - 360;
		} else if (toDegree - fromDegree < -180) {
			toDegree = toDegree + 360;
		}
		return toDegree;
	}

	@Override
	public void execute(String place) {
		mLocation.setText(place);
		SharedPreferences sp = getSharedPreferences("loc.pref",
				Context.MODE_PRIVATE);

		lng = sp.getFloat("Longitude", 1000f);
		lat = sp.getFloat("Latitude", 1000f);

		if (mOrientationSensor != null) {
			mSensorManager.registerListener(this, mOrientationSensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}
}
