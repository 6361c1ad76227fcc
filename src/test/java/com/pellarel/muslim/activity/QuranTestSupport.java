package com.pellarel.muslim.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.service.MediaPlayService;
import com.pellarel.muslim.util.ZipUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** What the Quran screens' tests share: the unpacked databases, the bound service, the reader, SQL reads. */
final class QuranTestSupport {

	private QuranTestSupport() {
	}

	/**
	 * Unpacks assets/db.zip into the files dir as SplashActivity does, lets bindService reach the real
	 * MediaPlayService, and puts the windows in touch mode, as on a phone used by touch.
	 */
	static void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		InputStream in = app.getAssets().open("db.zip");
		try {
			// The screens and query() read quran_v2.db from the files dir, so it must be unpacked
			// before any of them opens.
			ZipUtil.unzipFile(in, app.getFilesDir().getAbsolutePath());
		} finally {
			// Closed in finally so a failed unzip still releases the asset stream.
			in.close();
		}
		MediaPlayService service = Robolectric.buildService(MediaPlayService.class).create().get();
		// Without this, the screens' bindService gets no binder. One service instance is created,
		// and its binder answers every bind to that component.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaPlayService.class), service.onBind(null));
	}

	/** The first column of each row of a query on quran_v2.db. */
	static List<String> query(String sql, String... args) {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "quran_v2.db");
		// Opened read-only for each call, so every query sees what the app has written by then,
		// such as bookmarks and downloaded tables.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> rows = new ArrayList<String>();
		Cursor c = db.rawQuery(sql, args);
		// No rows gives an empty list, and callers' get(0) would then throw.
		while (c.moveToNext()) {
			rows.add(c.getString(0));
		}
		c.close();
		db.close();
		return rows;
	}

	/** The reader as the chapter list and the bookmarks open it: sura number - 1, aya number - 1. */
	static ActivityController<QuranContentActivity> openReader(int suraPosition, int scrollPosition) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuranContentActivity.class)
				.putExtra("sura", suraPosition).putExtra("scrollPosition", scrollPosition);
		ActivityController<QuranContentActivity> reader = Robolectric.buildActivity(QuranContentActivity.class, intent).setup();
		idle();
		return reader;
	}

	/** Taps a visible row of the aya list and returns the aya dialog it opens. */
	static Dialog tapAya(ListView ayas, int position) {
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one. The position must be on screen.
		ayas.performItemClick(ayas.getChildAt(position - ayas.getFirstVisiblePosition()), position, position);
		idle();
		// This is the latest dialog shown anywhere. It is the aya dialog only if the tap opened
		// one.
		return ShadowDialog.getLatestDialog();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
