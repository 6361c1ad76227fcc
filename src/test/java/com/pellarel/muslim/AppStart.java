/*
 * Drives the whole first launch in one method. It waits for splash to start home, turns on GPS
 * alone and feeds the started location service a fix at Mecca's coordinates. It then waits for the
 * dialog's OK button, clicks it, renders home's window to a PNG and prints its texts. Each wait is
 * a bounded loop that both sleeps in real time and runs the main looper, so work needing
 * wall-clock time and the tasks it posts can both finish.
 */
package com.pellarel.muslim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.pellarel.muslim.activity.HomeActivity;
import com.pellarel.muslim.activity.SplashActivity;
import com.pellarel.muslim.service.LocationService;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The start (not part of the test run): `mvn test -Dtest=AppStart` after `bash stubs/start.sh`.
 * Launches the app in Robolectric on a device in Mecca: splash, home, the first-launch location
 * dialog answered by a GPS fix (reverse-geocoded by the stub), OK. Saves target/home.png and
 * prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The device zone is set to Mecca's zone, so the times and dates home shows are local to
		// the fix.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
		Application app = RuntimeEnvironment.getApplication();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent toHome = null;
		// The loop runs up to 400 passes, each of 50 ms real time and 500 ms of looper time, until
		// splash has started an activity. The intent it started then builds home.
		for (int i = 0; i < 400 && toHome == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			toHome = shadowOf(splash).getNextStartedActivity();
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();

		// The device: location on, GPS only; the system runs the service the dialog started.
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setLocationEnabled(true);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ServiceController<LocationService> service = Robolectric
				.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(21.4225);
		fix.setLongitude(39.8262);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// Both wall time and elapsed realtime are set, so the fix reads as fresh and complete.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		gps.simulateLocation(fix);

		Dialog dialog = ShadowDialog.getLatestDialog();
		View ok = dialog.findViewById(R.id.dlg_location_finder_ok);
		// The OK button turns visible once a place has been found; the loop gives up after 400
		// passes of 50 ms.
		for (int i = 0; i < 400 && ok.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Location dialog: " + ((TextView) dialog.findViewById(R.id.tv_city_name_loading)).getText());
		ok.performClick();
		service.destroy();
		// A second of looper time lets home handle the saved place before it is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View screen = home.getWindow().getDecorView();
		// The bitmap takes the decor view's measured size. Drawing real pixels into it needs the
		// NATIVE graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Current prayer: " + text(home, R.id.tv_period));
		System.out.println("Time left:      " + text(home, R.id.tv_left_time));
		System.out.println("Date:           " + text(home, R.id.date_week) + " " + text(home, R.id.date_date));
		System.out.println("Hijri date:     " + text(home, R.id.date_muslim));
		System.out.println("Place:          " + text(home, R.id.location));
		System.out.println("Screenshot:     target/home.png");
	}

	private static CharSequence text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText();
	}
}
