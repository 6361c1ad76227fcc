/*
 * Tests the sura list screen: the chapter tab with all 114 suras, and the bookmarks tab with the
 * last read place and saved bookmarks. A tap on a row doesn't launch the reader itself. tapAndOpen
 * takes the intent the list started and builds the reader from it, so the reader runs with exactly
 * the extras the list sent. Reader state written in one activity is expected to show up in a list
 * opened afterwards.
 */
package com.pellarel.muslim.activity;

import static com.pellarel.muslim.activity.QuranTestSupport.idle;
import static com.pellarel.muslim.activity.QuranTestSupport.openReader;
import static com.pellarel.muslim.activity.QuranTestSupport.query;
import static com.pellarel.muslim.activity.QuranTestSupport.tapAya;
import static com.pellarel.muslim.activity.QuranTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuranSuraListActivityTest {

	@Before
	public void setUp() throws Exception {
		QuranTestSupport.setUp();
	}

	private static QuranSuraListActivity openList() {
		QuranSuraListActivity activity = Robolectric.setupActivity(QuranSuraListActivity.class);
		idle();
		return activity;
	}

	/** Taps a row and opens the reader the way the list starts it. */
	private static QuranContentActivity tapAndOpen(QuranSuraListActivity activity, ListView list, int position) {
		// The row's position is passed both as the position and as the id.
		list.performItemClick(list.getChildAt(position), position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuranContentActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records started intents without launching them, so the reader is built from
		// the recorded intent.
		QuranContentActivity reader = Robolectric.buildActivity(QuranContentActivity.class, intent).setup().get();
		idle();
		return reader;
	}

	@Test
	public void chapterListShowsThe114SurasAndATapOpensThatSura() {
		QuranSuraListActivity activity = openList();
		assertEquals("Quran", text(activity, R.id.title_back_tv));
		ListView list = activity.findViewById(R.id.chapterListView);
		assertEquals(114, list.getAdapter().getCount());
		View row = list.getChildAt(1);
		// The number view holds the number followed by a dot and a space.
		assertEquals("2. ", text(row, R.id.suraNumberTextView));
		assertEquals("Al-Baqarah", text(row, R.id.suraNameTranslationTextView));
		// The detail line is the sura's English meaning, followed by its aya count in parentheses.
		assertEquals("The Cow(286)", text(row, R.id.suraDetailTextView));
		assertEquals(query("select name_arabic from chapters where sura=2").get(0), text(row, R.id.suraNameArabicTextView));
		// Only rows on screen are children of the ListView, so the 114th row is built directly
		// from the adapter.
		View last = list.getAdapter().getView(113, null, list);
		assertEquals("114. ", text(last, R.id.suraNumberTextView));
		assertEquals("Mankind(6)", text(last, R.id.suraDetailTextView));

		QuranContentActivity reader = tapAndOpen(activity, list, 1);
		assertEquals("2. Al-Baqarah", text(reader, R.id.sura_sub_tv));
		assertEquals(286, ((ListView) reader.findViewById(R.id.quran_content)).getAdapter().getCount());
	}

	@Test
	public void bookmarksTabShowsLastReadPositionAndBookmarksAndATapReopensThatPlace() {
		// Read sura 3 from aya 5 on (as a bookmark row opens it), bookmark aya 7 and leave.
		ActivityController<QuranContentActivity> controller = openReader(2, 4);
		ListView ayas = controller.get().findViewById(R.id.quran_content);
		// openReader(2, 4) scrolls to list position 4, which is aya 5.
		assertEquals(4, ayas.getFirstVisiblePosition());
		// Position 6 is aya 7. tapAya subtracts the first visible position 4, so it taps child 2.
		tapAya(ayas, 6).findViewById(R.id.add_bookmark_tv).performClick();
		// Leaving the reader through pause, stop and destroy is what the last-read row checked
		// below must come from.
		controller.pause().stop().destroy();

		QuranSuraListActivity activity = openList();
		TextView chapterTab = activity.findViewById(R.id.chapterButton);
		TextView bookmarkTab = activity.findViewById(R.id.bookmarkButton);
		bookmarkTab.performClick();
		idle();
		// Pager page 1 is the bookmarks page, and the tab colours swap so the selected tab is
		// highlighted.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(Color.parseColor("#5cceaa"), bookmarkTab.getCurrentTextColor());
		assertEquals(Color.WHITE, chapterTab.getCurrentTextColor());

		String[] sura3 = {query("select name_arabic from chapters where sura=3").get(0),
				query("select name_transliteration from chapters where sura=3").get(0)};
		ListView list = activity.findViewById(R.id.bookmarkListView);
		// Two rows: the last read position first, then the one bookmark.
		assertEquals(2, list.getAdapter().getCount());
		View lastRead = list.getChildAt(0);
		assertEquals("Last read position", text(lastRead, R.id.bookmark_title_tv));
		assertEquals(sura3[0], text(lastRead, R.id.bookmark_arabic_title_tv));
		assertEquals(sura3[1], text(lastRead, R.id.bookmark_arabic_sub_title_tv));
		View bookmark = list.getChildAt(1);
		assertEquals(sura3[1], text(bookmark, R.id.bookmark_title_tv));
		assertEquals("Verse 7", text(bookmark, R.id.bookmark_sub_title_tv));
		assertEquals(sura3[0], text(bookmark, R.id.bookmark_arabic_title_tv));
		// The last-read row is passed back in as the recycled view for the bookmark row. This
		// checks that the adapter clears the Arabic subtitle, which the bookmark row leaves empty.
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("", text(recycled, R.id.bookmark_arabic_sub_title_tv));

		QuranContentActivity reader = tapAndOpen(activity, list, 1);
		assertEquals("3. " + sura3[1], text(reader, R.id.sura_sub_tv));
		// The bookmark reopens sura 3 at aya 7 (position 6), and the last-read row reopens it at
		// position 4, where the reader was left.
		assertEquals(6, ((ListView) reader.findViewById(R.id.quran_content)).getFirstVisiblePosition());
		reader = tapAndOpen(activity, list, 0);
		assertEquals(4, ((ListView) reader.findViewById(R.id.quran_content)).getFirstVisiblePosition());
	}
}
