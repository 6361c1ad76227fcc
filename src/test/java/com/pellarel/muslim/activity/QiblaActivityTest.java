/*
 * Checks that the qibla screen shows the saved place's name and its bearing to Mecca, using
 * Robolectric's shadow sensor manager to feed the screen orientation readings. Before each test an
 * orientation sensor is registered. turn() then builds the activity, sends it eight readings,
 * reads the two text views and tears the activity down, so each call sees the place saved just
 * before it.
 */
package com.pellarel.muslim.activity;

import static com.pellarel.muslim.activity.PrayTimeActivityTest.savePlace;
import static com.pellarel.muslim.activity.PrayTimeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.pellarel.muslim.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QiblaActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private SensorManager sensors;
	private Sensor orientation;

	@Before
	public void addOrientationSensor() {
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added here, before any activity is built, because turn() creates the
		// activity only after this method has run.
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
	}

	/** Opens the screen, turns the device for a few seconds, returns place and bearing shown. */
	private String[] turn() {
		ActivityController<QiblaActivity> c = Robolectric.buildActivity(QiblaActivity.class).setup();
		// Eight readings with azimuth 40 to 47 and timestamps 0 to 3.5 s in nanoseconds (i ×
		// 500000000). Idling the main looper for 500 ms after each one lets UI updates posted with
		// a delay run before the next reading.
		for (int i = 0; i < 8; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
					.setValues(new float[] { 40f + i, 0f, 0f }).setTimestamp(i * 500000000L).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		String[] shown = { text(c.get().getWindow().getDecorView(), R.id.txt_loc),
				text(c.get().getWindow().getDecorView(), R.id.qibal_tv) };
		// Destroying the activity lets a later turn() in the same test build a new one that reads
		// the place saved in between.
		c.pause().stop().destroy();
		return shown;
	}

	@Test
	public void showsTheBearingToMeccaForTheSavedPlace() {
		savePlace(app, "London", 51.5074f, -0.1278f, "Europe/London");
		String[] london = turn();
		assertEquals("London", london[0]);
		assertEquals("119°", london[1]);
		// The second place is saved over the first, and the new activity built by turn() must show
		// its bearing.
		savePlace(app, "New York", 40.7128f, -74.006f, "America/New_York");
		assertEquals("58°", turn()[1]);
	}

	@Test
	public void showsNoBearingBeforeAPlaceIsSaved() {
		// No place has been saved in this test, so the place view shows the location prompt string
		// and the bearing view stays empty.
		String[] shown = turn();
		assertEquals(app.getString(R.string.main_location_set), shown[0]);
		assertEquals("", shown[1]);
	}
}
