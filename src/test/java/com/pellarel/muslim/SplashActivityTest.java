/*
 * Tests that SplashActivity unpacks geography.db and quran_v2.db into the app's files directory,
 * leaves them alone when they already exist, and then starts HomeActivity. A failed unpacking must
 * instead show the data_load_fail toast and finish the splash without starting anything. Both
 * tests wait by sleeping in real time while advancing the main looper, because the unpacking does
 * not finish within a single looper pass.
 */
package com.pellarel.muslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pellarel.muslim.activity.HomeActivity;
import com.pellarel.muslim.activity.SplashActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: the splash unpacks the bundled databases once, then opens home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** Runs the splash until it starts the next screen (10 s at most); returns that intent. */
	static Intent launchSplash() throws InterruptedException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		// At most 200 rounds: 50 ms of real sleep gives background work time to run, and 500 ms of
		// looper time releases delayed posts. That is about 10 s of wall time in total.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("splash did not start home", next);
		return next;
	}

	/** Splash, then the home screen it starts. */
	static HomeActivity launchHome() throws InterruptedException {
		// Home is built from the intent the splash started, so it receives whatever extras the
		// splash put in it.
		return Robolectric.buildActivity(HomeActivity.class, launchSplash()).setup().get();
	}

	@Test
	public void unpacksBothDatabasesOnceThenOpensHome() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		File geography = new File(app.getFilesDir(), "geography.db");
		File quran = new File(app.getFilesDir(), "quran_v2.db");
		// Precondition: neither database exists yet, so the first launch must create them.
		assertTrue(!geography.exists() && !quran.exists());

		Intent home = launchSplash();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(geography.length() > 0 && quran.length() > 0);

		// Stamps an old modification time. If the second launch rewrote either file the time would
		// change, so equal values afterwards show that unpacking was skipped.
		assertTrue(geography.setLastModified(1000000L) && quran.setLastModified(1000000L));
		home = launchSplash();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1000000L, geography.lastModified());
		assertEquals(1000000L, quran.lastModified());
	}

	@Test
	public void aFailedUnpackingIsShownAndTheSplashCloses() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// geography.db can't be written: a folder stands in its place
		assertTrue(new File(app.getFilesDir(), "geography.db").mkdirs());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits for the splash to finish rather than for a started activity, which never comes on
		// this path.
		for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertTrue(splash.isFinishing());
		// No next screen was started after the failure.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(app.getString(R.string.data_load_fail), ShadowToast.getTextOfLatestToast());
	}
}
