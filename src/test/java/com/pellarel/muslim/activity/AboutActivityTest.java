/*
 * Checks that AboutActivity's title bar reads "About" and that its back button finishes the
 * activity.
 */
package com.pellarel.muslim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pellarel.muslim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsItsTitleAndBackClosesIt() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("About", ((TextView) about.findViewById(R.id.title_back_tv)).getText().toString());
		about.findViewById(R.id.title_back_btn).performClick();
		assertTrue(about.isFinishing());
	}
}
