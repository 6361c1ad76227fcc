/*
 * Tests the Quran reader: a sura's ayas with their numbers, moving between suras, and the aya
 * dialog's bookmark, copy and share actions. Expected verse texts are read from the unpacked
 * quran_v2.db with query(), so the assertions compare against the database rather than literal
 * verses. idle() runs work the screen posts to the main looper before each check.
 */
package com.pellarel.muslim.activity;

import static com.pellarel.muslim.activity.QuranTestSupport.idle;
import static com.pellarel.muslim.activity.QuranTestSupport.openReader;
import static com.pellarel.muslim.activity.QuranTestSupport.query;
import static com.pellarel.muslim.activity.QuranTestSupport.tapAya;
import static com.pellarel.muslim.activity.QuranTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.bean.Aya;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QuranContentActivityTest {

	@Before
	public void setUp() throws Exception {
		QuranTestSupport.setUp();
	}

	@Test
	public void showsTheSuraAyasWithTheirNumbersAndMovesToNextAndPreviousSura() {
		// Positions are sura number minus one, so (0, 0) opens sura 1 at its first aya.
		QuranContentActivity activity = openReader(0, 0).get();
		ListView list = activity.findViewById(R.id.quran_content);
		View row = list.getChildAt(0);
		assertEquals("1. Al-Fatihah", text(activity, R.id.sura_sub_tv));
		assertEquals(query("select name_arabic from chapters where sura=1").get(0), text(activity, R.id.sura_title_tv));
		assertEquals(7, list.getAdapter().getCount());
		// The displayed Arabic text is the database text followed by the aya number in
		// Arabic-Indic digits inside braces, here {١} for aya 1.
		assertEquals(query("select text from quran_simple where sura=1 and aya=1").get(0) + "{١}",
				text(row, R.id.suraNameArabicTextView));
		// No translation is selected in this test, so the translation line is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.tranlationTextView).getVisibility());

		// On the first sura, the previous button leaves the reader on sura 1.
		activity.findViewById(R.id.prevChapterButton).performClick();
		assertEquals("1. Al-Fatihah", text(activity, R.id.sura_sub_tv));

		activity.findViewById(R.id.nextChapterButton).performClick();
		// The new sura is loaded through work posted to the main looper, so the looper is idled
		// before checking.
		idle();
		assertEquals("2. Al-Baqarah", text(activity, R.id.sura_sub_tv));
		assertEquals(286, list.getAdapter().getCount());
		// Item 285 is the last of sura 2's 286 ayas, so its suffix is {٢٨٦}.
		assertEquals(query("select text from quran_simple where sura=2 and aya=286").get(0) + "{٢٨٦}",
				((Aya) list.getAdapter().getItem(285)).getArabicText());

		activity.findViewById(R.id.prevChapterButton).performClick();
		idle();
		assertEquals("1. Al-Fatihah", text(activity, R.id.sura_sub_tv));
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void ayaDialogAddsAndRemovesABookmarkCopiesAndSharesTheAya() {
		QuranContentActivity activity = openReader(1, 0).get();
		ListView list = activity.findViewById(R.id.quran_content);

		// Position 2 is aya 3 of sura 2, which is why the bookmark table below holds "2:3".
		Dialog dialog = tapAya(list, 2);
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.bookmarkImageView).getVisibility());
		dialog.findViewById(R.id.add_bookmark_tv).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
		// The query joins sura and aya into one column, because query() returns only the first
		// column of each row.
		assertEquals(Collections.singletonList("2:3"), query("select sura || ':' || aya from bookmark"));
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.bookmarkImageView).getVisibility());
		// Only the tapped row gets the bookmark icon.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.bookmarkImageView).getVisibility());

		dialog = tapAya(list, 2);
		// On an aya that is already bookmarked, the same dialog entry reads Remove bookmark, and
		// clicking it deletes the row.
		assertEquals("Remove bookmark", text(dialog.getWindow().getDecorView(), R.id.add_bookmark_tv));
		dialog.findViewById(R.id.add_bookmark_tv).performClick();
		idle();
		assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
		assertTrue(query("select aya from bookmark").isEmpty());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.bookmarkImageView).getVisibility());

		// Position 0 is aya 1, so the copied text ends in {١}.
		dialog = tapAya(list, 0);
		dialog.findViewById(R.id.copy_to_clipboard_tv).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(query("select text from quran_simple where sura=2 and aya=1").get(0) + "{١}",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Aya copied to the clipboard", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		dialog = tapAya(list, 1);
		dialog.findViewById(R.id.share_tv).performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND intent. Its EXTRA_TEXT is the aya
		// text with its number suffix.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(query("select text from quran_simple where sura=2 and aya=2").get(0) + "{٢}",
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(dialog.isShowing());
	}
}
