/*
 * Tests NearbyActivity, which searches for places around the latitude and longitude saved in
 * loc.pref and lists them. startAndWait runs the looper until the progress bar stops being
 * visible, which happens on success and on failure. The first test expects the fixed results of a
 * local stub server, sorted by distance with mosque and canteen icons. The second forces every
 * connection to fail and expects a toast and an empty list.
 */
package com.pellarel.muslim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Needs the stub server (bash stubs/start.sh), which answers the Places search. */
@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {

	/** Starts the screen and runs the main looper until the search has come back. */
	private static NearbyActivity startAndWait() throws Exception {
		NearbyActivity activity = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		View progress = activity.findViewById(R.id.progressBar);
		long end = System.currentTimeMillis() + 20000;
		// The progress bar stays visible while the search runs; waiting is capped at 20 s.
		while (progress.getVisibility() == View.VISIBLE) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void listsMosquesAndHalalPlacesAroundTheSavedPointNearestFirst() throws Exception {
		// Mecca
		RuntimeEnvironment.getApplication().getSharedPreferences("loc.pref", Context.MODE_PRIVATE).edit()
				.putFloat("Latitude", 21.4225f).putFloat("Longitude", 39.8262f).commit();
		NearbyActivity activity = startAndWait();
		assertEquals("Nearby", ((TextView) activity.findViewById(R.id.title_back_tv)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.nearby_list);
		// Nearest first; distances are whole kilometres with "Km", so places under 1 km read
		// "0Km".
		String[][] expected = {
				{ "Masjid al-Haram", "Al Haram, Mecca", "0Km" },
				{ "Al Baik (sample)", "Ibrahim Al Khalil Street, Mecca", "0Km" },
				{ "Masjid al-Jinn", "Al Hajun, Mecca", "1Km" },
				{ "Masjid Aisha", "At Tan'im, Mecca", "6Km" } };
		assertEquals(expected.length, list.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.vicinity)).getText().toString());
			assertEquals(expected[i][2], ((TextView) row.findViewById(R.id.distance)).getText().toString());
			// Only the second row, the restaurant, gets the canteen icon. ConstantState equality
			// shows both drawables come from the same resource.
			int icon = i == 1 ? R.drawable.ic_canteen : R.drawable.ic_mosque;
			assertEquals(activity.getResources().getDrawable(icon).getConstantState(),
					((ImageView) row.findViewById(R.id.suraNumberImageView)).getDrawable().getConstantState());
		}
		// No toast at all, so the success path showed no failure message.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsTheFailureToastWhenNoServerAnswers() throws Exception {
		// As on a device without a network: every connection is refused, here by routing the JVM's
		// sockets through a proxy port that nothing listens on. The stub server keeps running.
		int closedPort;
		// Port 0 asks the system for a free port; closing the socket at once leaves that port with
		// no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// socksProxyHost and socksProxyPort are JVM-wide settings read by java.net sockets. They
		// are cleared in finally so later tests connect directly.
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", String.valueOf(closedPort));
		try {
			NearbyActivity activity = startAndWait();
			assertEquals(activity.getString(R.string.data_load_fail), ShadowToast.getTextOfLatestToast());
			// On failure the list stays empty.
			assertEquals(0, ((ListView) activity.findViewById(R.id.nearby_list)).getCount());
		} finally {
			System.clearProperty("socksProxyHost");
			System.clearProperty("socksProxyPort");
		}
	}
}
