/*
 * Tests FeedbackActivity's submit button. Text made only of whitespace sets an error on the field
 * and starts nothing. Other text starts an ACTION_SENDTO mail to the configured receiver, with the
 * configured subject and the text after "Content:". If no app can take that intent, a tip toast is
 * shown.
 */
package com.pellarel.muslim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pellarel.muslim.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	private FeedbackActivity activity;
	private EditText content;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		content = (EditText) activity.findViewById(R.id.feedback_content);
	}

	@Test
	public void blankTextIsRefusedOnTheField() {
		// Spaces and a newline only, so the check must ignore whitespace, not just empty text.
		content.setText("  \n ");
		activity.findViewById(R.id.feedback_submit).performClick();
		assertEquals(activity.getString(R.string.feekback_null_tip), content.getError().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void textIsMailedToTheFeedbackAddress() {
		content.setText("Thanks");
		activity.findViewById(R.id.feedback_submit).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + activity.getString(R.string.feekback_receiver), mail.getDataString());
		assertEquals(activity.getString(R.string.feekback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Content:Thanks", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutAMailAppATipIsShown() {
		// With checkActivities on, starting an intent that no installed activity resolves fails,
		// as on a device with no mail app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		content.setText("Thanks");
		activity.findViewById(R.id.feedback_submit).performClick();
		assertEquals(activity.getString(R.string.feekback_tip), ShadowToast.getTextOfLatestToast());
	}
}
