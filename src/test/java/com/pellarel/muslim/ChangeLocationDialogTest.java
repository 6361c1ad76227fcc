/*
 * Each test launches home through splash, which shows the location dialog on first launch, and
 * then drives that dialog. In manual mode it searches places by name and saves the picked row. In
 * auto mode it sets which location providers are on, runs the service the dialog started and, with
 * GPS on, feeds it a fix. Saved places are checked in "loc.pref" under Place, Latitude, Longitude
 * and zoneId, and in home's location text.
 */
package com.pellarel.muslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.activity.HomeActivity;
import com.pellarel.muslim.receiver.PrayerTimeReceiver;
import com.pellarel.muslim.service.LocationService;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The first-launch location dialog: manual search of geography.db, or a fix reverse-geocoded by
 * the stub (run `bash stubs/start.sh` first).
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeLocationDialogTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HomeActivity home;
	private Dialog dialog;

	/**
	 * Captured when the test instance is made, before any test changes the JVM-wide default; JUnit
	 * makes one instance per test.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Before
	public void launch() throws InterruptedException {
		home = SplashActivityTest.launchHome();
		dialog = ShadowDialog.getLatestDialog();
		// Every test starts with the location dialog showing, as the first launch leaves it.
		assertTrue(dialog.isShowing());
	}

	private String text(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private SharedPreferences loc() {
		return app.getSharedPreferences("loc.pref", 0);
	}

	/** The device's location settings; then the system runs the service the dialog started. */
	private ServiceController<LocationService> runLocationService(boolean gpsOn) {
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// The network provider is always off, so GPS is the only source when gpsOn is true and
		// there is none when it is false.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		ServiceController<LocationService> service = Robolectric
				.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Idling runs whatever the service start posted to the main thread before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void manualSearchAndPickSavesThePlaceAndSchedulesTheAlarm() {
		dialog.findViewById(R.id.menu_manual).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_manual).getVisibility());
		((TextView) dialog.findViewById(R.id.et_search_place)).setText("Cairo");
		dialog.findViewById(R.id.btn_search_place).performClick();

		ListView list = (ListView) dialog.findViewById(R.id.lv_place_change);
		// Exactly one city matches "Cairo"; the row text joins name and country with two spaces.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Cairo  Egypt", ((TextView) row.findViewById(R.id.tv_settings_pray_item)).getText().toString());
		list.performItemClick(row, 0, 0);

		assertEquals("Cairo", loc().getString("Place", null));
		// Coordinates are stored as floats, so they are compared within 1e-4 degrees.
		assertEquals(30.0444f, loc().getFloat("Latitude", 0), 1e-4);
		assertEquals(31.2357f, loc().getFloat("Longitude", 0), 1e-4);
		assertEquals("Africa/Cairo", loc().getString("zoneId", null));
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Picking a place schedules exactly one alarm. Its target is read from the saved intent of
		// the alarm's pending intent and must be PrayerTimeReceiver.
		assertEquals(1, alarms.size());
		assertEquals(PrayerTimeReceiver.class.getName(),
				shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
		assertFalse(dialog.isShowing());
		assertEquals("Cairo", ((TextView) home.findViewById(R.id.location)).getText().toString());
	}

	@Test
	public void searchWithoutTextOnlyShowsTheHintWithoutMatchSaysNoneAndWithMatchesNoLonger() {
		dialog.findViewById(R.id.menu_manual).performClick();
		dialog.findViewById(R.id.btn_search_place).performClick();
		assertEquals(app.getString(R.string.dlg_prayer_search_edit_text_hint), ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) dialog.findViewById(R.id.lv_place_change);
		assertEquals(0, list.getAdapter().getCount());
		// A search with empty text leaves the "none" text hidden, so that text only marks a search
		// that ran and found nothing.
		assertTrue(dialog.findViewById(R.id.tv_place_none).getVisibility() != View.VISIBLE);

		((TextView) dialog.findViewById(R.id.et_search_place)).setText("Atlantis");
		dialog.findViewById(R.id.btn_search_place).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_place_none).getVisibility());
		assertEquals(0, list.getAdapter().getCount());

		((TextView) dialog.findViewById(R.id.et_search_place)).setText("Cairo");
		dialog.findViewById(R.id.btn_search_place).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// A later match hides the "none" text again, so its visibility is reset on each search.
		assertTrue(dialog.findViewById(R.id.tv_place_none).getVisibility() != View.VISIBLE);
	}

	@Test
	public void autoModeShowsTheGeocodedPlaceAndOkSavesIt() throws InterruptedException {
		// on a device whose locale writes decimals with a comma
		Locale.setDefault(Locale.GERMANY);
		ServiceController<LocationService> service = runLocationService(true);
		// The fix is at London's coordinates, with accuracy, wall time and elapsed realtime set,
		// as a complete location needs.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5074);
		fix.setLongitude(-0.1278);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		View ok = dialog.findViewById(R.id.dlg_location_finder_ok);
		// The geocoded place arrives only after real time passes. Up to 200 passes, each a 50 ms
		// sleep plus a looper run, wait for OK to show.
		for (int i = 0; i < 200 && ok.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("England, Westminster", text(R.id.tv_city_name_loading));
		// The place and coordinates are already saved before OK is clicked, and the German default
		// locale must not change the stored latitude.
		assertEquals("England, Westminster", loc().getString("Place", null));
		assertEquals(51.5074f, loc().getFloat("Latitude", 0), 1e-4);
		ok.performClick();
		service.destroy();
		assertFalse(dialog.isShowing());
		assertEquals("England, Westminster", ((TextView) home.findViewById(R.id.location)).getText().toString());
	}

	@Test
	public void autoModeWithoutAnyProviderShowsTheFailureText() {
		// The service is started and destroyed at once, so the failure text must already be set by
		// then.
		runLocationService(false).destroy();
		assertEquals(app.getString(R.string.dlg_prayer_location_finder_none), text(R.id.tv_city_name_loading));
		assertTrue(dialog.findViewById(R.id.dlg_location_finder_ok).getVisibility() != View.VISIBLE);
	}
}
