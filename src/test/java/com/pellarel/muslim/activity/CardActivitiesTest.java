/*
 * Tests CardListActivity's grid of eight card images and CardPreviewActivity's preview and
 * download. The grid's bitmaps are loaded off the main thread, so idleUntil sleeps and drains the
 * main looper until a condition holds. Native graphics mode gives the bitmaps real pixels, and
 * each shown image is compared with the colour of its drawable resource. The download test
 * switches the external storage state and expects either a "no card" toast or a JPEG file written
 * under the storage directory.
 */
package com.pellarel.muslim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.pellarel.muslim.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardActivitiesTest {

	/** Runs the main looper until the condition holds, while background threads do their work. */
	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// 10 s of wall time at most. The sleep lets background threads run, and idle runs what
		// they post back to the main thread.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static int cardColour(int index) {
		// Resource ids img_card1 + index are used for the eight cards, so the test relies on them
		// being consecutive. The colour is the top-left pixel of the decoded resource.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
				R.drawable.img_card1 + index).getPixel(0, 0);
	}

	private static void assertColour(int expected, int actual) {
		// Cells are decoded as RGB_565, which keeps 5 or 6 bits of each channel.
		assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 9
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 9
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 9);
	}

	@Test
	public void gridShowsTheEightCardsAndATapPreviewsThatCard() throws Exception {
		CardListActivity list = Robolectric.buildActivity(CardListActivity.class).setup().get();
		final GridView grid = (GridView) list.findViewById(R.id.ac_card_gv);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, grid.getChildCount());
		// The grid is ready only once every cell's drawable is a decoded BitmapDrawable.
		idleUntil(() -> {
			for (int i = 0; i < 8; i++) {
				if (!(((ImageView) grid.getChildAt(i)).getDrawable() instanceof BitmapDrawable)) return false;
			}
			return true;
		});
		for (int i = 0; i < 8; i++) {
			Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap();
			assertColour(cardColour(i), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		}

		// Tapping cell 5 must start CardPreviewActivity; the preview is built from that intent, so
		// it gets the chosen card.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Intent preview = shadowOf(list).getNextStartedActivity();
		assertEquals(CardPreviewActivity.class.getName(), preview.getComponent().getClassName());
		CardPreviewActivity card = Robolectric.buildActivity(CardPreviewActivity.class, preview).setup().get();
		Drawable shown = ((ImageView) card.findViewById(R.id.img_preview)).getDrawable();
		// Unlike the grid cells, this pixel is compared exactly.
		assertEquals(cardColour(5), ((BitmapDrawable) shown).getBitmap().getPixel(10, 10));
		card.findViewById(R.id.container).performClick();
		assertTrue(card.isFinishing());
	}

	@Test
	public void downloadSavesTheCardAsJpegOnlyWhenStorageIsMounted() throws Exception {
		// position 2 picks the third card; the saved file is named after it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardPreviewActivity.class)
				.putExtra("position", 2);
		CardPreviewActivity card = Robolectric.buildActivity(CardPreviewActivity.class, intent).setup().get();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		card.findViewById(R.id.btn_download).performClick();
		// With storage removed, the click only shows a toast.
		assertEquals(card.getString(R.string.toast_sd_none), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		card.findViewById(R.id.btn_download).performClick();
		final String saved = card.getString(R.string.save_image_succeeded);
		// Saving runs in the background; success is seen through its toast.
		idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		File jpeg = new File(Environment.getExternalStorageDirectory(), "muslim/download/image2.jpg");
		byte[] bytes = java.nio.file.Files.readAllBytes(jpeg.toPath());
		// 0xFFD8 is the JPEG start-of-image marker, so the file is a JPEG and not another format.
		assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
		Bitmap written = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The written image is 240 px wide, and a central pixel must match the card's colour.
		assertEquals(240, written.getWidth());
		assertColour(cardColour(2), written.getPixel(120, 160));
	}
}
