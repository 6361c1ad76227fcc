/*
 * Tests the Quran text settings screen: the Arabic style and text size dialogs and their effect on
 * the reader, and the translation list whose rows download a translation into the database and
 * select it. The failure paths covered are no network, no external storage, an unwritable target
 * file and a server that stops sending. Downloads finish off the main thread, so waitForToast
 * polls the latest toast while idling the main looper. Preference values are read back from the
 * same preferences file the screen writes.
 */
package com.pellarel.muslim.activity;

import static com.pellarel.muslim.activity.QuranTestSupport.idle;
import static com.pellarel.muslim.activity.QuranTestSupport.openReader;
import static com.pellarel.muslim.activity.QuranTestSupport.query;
import static com.pellarel.muslim.activity.QuranTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.http.DownloadTask;
import com.pellarel.muslim.http.IDownloadStateListener;
import com.pellarel.muslim.util.MD5Util;
import com.pellarel.muslim.view.SetArabicDialog;
import com.pellarel.muslim.view.SetTextSizeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The downloads need the stub server (bash stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class QuranTextSettingActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The screen's preferences file, read back to check pref_language (the selected table's index)
	 * and lang_<table> (1 once downloaded).
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("user_pref.pref", Context.MODE_PRIVATE);
	/**
	 * Translation table names in list order; table k sits at list position k + 1 because of the
	 * header row.
	 */
	private final List<String> tables = Arrays.asList(app.getResources().getStringArray(R.array.quran_translation_values));
	private QuranTextSettingActivity settings;

	@Before
	public void setUp() throws Exception {
		QuranTestSupport.setUp();
		// Storage is mounted by default, since a download with removed storage only shows
		// toast_sd_none.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private void openSettings() {
		settings = Robolectric.setupActivity(QuranTextSettingActivity.class);
		idle();
	}

	/** Opens the dialog of a header row and taps one of its choices. */
	private Dialog choose(int rowId, int choice) {
		settings.findViewById(rowId).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView choices = dialog.findViewById(R.id.listView);
		// Each choice's child index equals its position, because the dialog list isn't scrolled.
		choices.performItemClick(choices.getChildAt(choice), choice, choice);
		idle();
		return dialog;
	}

	private View row(String table) {
		ListView list = settings.findViewById(R.id.translation_listview);
		// ListView children cover only visible rows, so the first visible position is subtracted.
		// For example, table index 3 at list position 4 with the list scrolled by 2 is child 2.
		return list.getChildAt(tables.indexOf(table) + 1 - list.getFirstVisiblePosition()); // + 1: the header
	}

	/** Taps a translation and answers OK in the download dialog; returns the dialog's question. */
	private String download(String table) {
		int position = tables.indexOf(table) + 1;
		ListView list = settings.findViewById(R.id.translation_listview);
		list.performItemClick(row(table), position, position);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The question is read before OK is pressed.
		String question = text(dialog.getWindow().getDecorView(), R.id.title);
		dialog.findViewById(R.id.okButton).performClick();
		idle();
		return question;
	}

	private static int drawableOf(View view, int id) {
		// Robolectric records the resource a drawable was created from, so it can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Polls every 20 ms for up to 20 s, idling the main looper each time so callbacks the
		// download thread posts can show their toast. The final assert reports the last toast if
		// time runs out.
		for (long end = System.currentTimeMillis() + 20000; !text.equals(ShadowToast.getTextOfLatestToast())
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static View firstAya(QuranContentActivity reader) {
		return ((ListView) reader.findViewById(R.id.quran_content)).getChildAt(0);
	}

	private static float arabicSp(QuranContentActivity reader) {
		TextView arabic = firstAya(reader).findViewById(R.id.suraNameArabicTextView);
		// Text size in pixels divided by pixels per 1 sp gives the size in sp, so 24 sp reads as
		// 24 at any screen density.
		return arabic.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, reader.getResources().getDisplayMetrics());
	}

	@Test
	public void arabicStyleAndTextSizeDialogsSaveTheirChoiceAndTheReaderFollowsIt() {
		ActivityController<QuranContentActivity> reader = openReader(0, 0);
		assertEquals(query("select text from quran_simple where sura=1 and aya=1").get(0) + "{١}",
				text(firstAya(reader.get()), R.id.suraNameArabicTextView));
		assertEquals(24f, arabicSp(reader.get()), 0.01f);
		// The reader is only paused and stopped, so restarting it later shows whether it picks up
		// settings changed meanwhile.
		reader.pause().stop();

		openSettings();
		assertEquals("Simple", text(settings, R.id.arabic_text_style_tv));
		assertEquals("Normal", text(settings, R.id.quran_text_size_tv));
		// Choice 2 in the style dialog is Uthmani, and picking it closes the dialog.
		Dialog dialog = choose(R.id.arabic_text_style_rl, 2);
		assertTrue(dialog instanceof SetArabicDialog);
		assertFalse(dialog.isShowing());
		assertEquals("Uthmani", text(settings, R.id.arabic_text_style_tv));
		assertTrue(choose(R.id.quran_text_size_rl, 1) instanceof SetTextSizeDialog);
		assertEquals("Large", text(settings, R.id.quran_text_size_tv));
		// Cancelling the style dialog keeps the earlier choice.
		settings.findViewById(R.id.arabic_text_style_rl).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
		idle();
		assertEquals("Uthmani", text(settings, R.id.arabic_text_style_tv));

		reader.restart().resume();
		idle();
		assertEquals(query("select text from quran_uthmani where sura=1 and aya=1").get(0) + "{١}",
				text(firstAya(reader.get()), R.id.suraNameArabicTextView));
		// Large makes the Arabic text 30 sp, against 24 sp for Normal.
		assertEquals(30f, arabicSp(reader.get()), 0.01f);
	}

	@Test
	public void aTranslationDownloadsIntoTheDatabaseIsSelectedAndTheReaderShowsIt() throws Exception {
		openSettings();
		// The list holds one entry more than there are tables: the header.
		assertEquals(tables.size() + 1, ((ListView) settings.findViewById(R.id.translation_listview)).getAdapter().getCount());
		assertEquals("English", text(row("en"), R.id.translation_language_tv));
		assertEquals(R.drawable.ic_britain, drawableOf(row("en"), R.id.translation_flag_iv));
		assertEquals(R.drawable.ic_download, drawableOf(row("en"), R.id.translation_operate_iv));

		// The dialog's question includes the download size.
		assertEquals("Download this translation (282.0KB)?", download("en"));
		waitForToast("古兰经译本已下载");
		// After the download, en is selected by its index and flagged as downloaded.
		assertEquals(tables.indexOf("en"), prefs.getInt("pref_language", -1));
		assertEquals(1, prefs.getInt("lang_en", 0));
		assertEquals(R.drawable.ic_selected, drawableOf(row("en"), R.id.translation_operate_iv));
		// The translation is stored as a table named after it in quran_v2.db, so it can be queried
		// directly.
		assertEquals("6236", query("select count(*) from en").get(0));
		// a tap on the header (list position 0) leaves the selection as it is
		ListView list = settings.findViewById(R.id.translation_listview);
		// Position 0 is the header row.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(tables.indexOf("en"), prefs.getInt("pref_language", -1));

		QuranContentActivity reader = openReader(0, 0).get();
		String line = text(firstAya(reader), R.id.tranlationTextView);
		// The reader prefixes the translation with the aya number and ". ".
		assertEquals("1. " + query("select text from en where sura=1 and aya=1").get(0), line);
		assertTrue(line, line.startsWith("1. In the name of Allah"));
		// The reader's settings button shows the flag of the selected translation.
		assertEquals(R.drawable.ic_britain, drawableOf(reader.getWindow().getDecorView(), R.id.chapterSettingButton));
	}

	@Test
	public void aFailedDownloadShowsTheFailureAndSelectsNothing() throws Exception {
		openSettings();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The current network is kept so it can be restored after this case.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		download("fr");
		// Checked at once with no wait, so this toast is raised on the main thread before any
		// download starts.
		assertEquals("The network is not available", ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		download("fr");
		assertEquals(app.getString(R.string.toast_sd_none), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// The file the zip is saved to can't be written: a directory with a file in it is in its place.
		String url = "http://files.textpack.example/download/quran/translation/fr.sql.zip";
		// The zip is saved under the external storage cache, named by the MD5 of its URL. Making
		// that path a non-empty directory makes the write fail.
		File target = new File(Environment.getExternalStorageDirectory(),
				"android/data/data/" + app.getPackageName() + "/cache/" + MD5Util.encodeMD5String(url));
		assertTrue(new File(target, "in-the-way").mkdirs());
		download("fr");
		waitForToast("下载失败");
		// After the failure nothing is selected, fr isn't flagged as downloaded, the row shows the
		// download icon again and its progress bar is hidden.
		assertEquals(-1, prefs.getInt("pref_language", -1));
		assertEquals(0, prefs.getInt("lang_fr", 0));
		assertEquals(R.drawable.ic_download, drawableOf(row("fr"), R.id.translation_operate_iv));
		assertEquals(View.GONE, row("fr").findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void aDownloadWhoseServerStopsSendingMidwayFails() throws Exception {
		final CountDownLatch failed = new CountDownLatch(1);
		// Port 0 takes any free port, and a backlog of 1 is enough for the single connection.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				// The response promises 1000 bytes but sends only a few, then keeps the socket
				// open until the failure is reported or 30 s pass.
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n-- the first".getBytes("UTF-8"));
				socket.getOutputStream().flush();
				failed.await(30, TimeUnit.SECONDS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort() + "/fr.sql.zip";
		// The task is given the local server's URL and a target file in the app cache directory.
		DownloadTask task = new DownloadTask(url, new File(app.getCacheDir(), "fr.sql.zip").getPath());
		task.addDownloadListener(new IDownloadStateListener() {
			// Success is ignored: only a failure counts the latch down.
			public void downloadSucceeded(String u, String path) {
			}

			public void downloadFailed(String u, int error) {
				failed.countDown();
			}
		});
		new Thread(task).start();
		// The failure must be reported within 20 s, while the server still holds the connection
		// open.
		assertTrue(failed.await(20, TimeUnit.SECONDS));
		server.close();
	}
}
