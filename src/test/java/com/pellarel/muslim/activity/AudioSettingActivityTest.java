/*
 * Tests AudioSettingActivity from its defaults through each control to what it stores. The two
 * checkboxes are toggled by clicking their rows, and the play and repeat rules are picked from a
 * list dialog with choose. Once the screen is closed and destroyed, the choices must be in
 * user_pref.pref, and a new instance must show them. The shown rule texts are checked against the
 * quran_audio_play_cycle_rule and quran_audio_play_repeat_rule string arrays, indexed by the
 * stored int.
 */
package com.pellarel.muslim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingActivityTest {

    /** Picks a row of the choice dialog the given settings row opens. */
    private static void choose(AudioSettingActivity activity, int rowId, int position) {
        activity.findViewById(rowId).performClick();
        // Idling shows the dialog the click requested, so getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // A ListView in a test has no laid-out children until populateItems runs, so
        // getChildAt(position) would be null without this.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a row must also close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savesAutoScrollScreenOnPlayRuleAndRepeat() {
        ActivityController<AudioSettingActivity> controller =
                Robolectric.buildActivity(AudioSettingActivity.class).setup();
        AudioSettingActivity activity = controller.get();
        String[] rules = activity.getResources().getStringArray(R.array.quran_audio_play_cycle_rule);
        String[] repeats = activity.getResources().getStringArray(R.array.quran_audio_play_repeat_rule);
        TextView ruleText = (TextView) activity.findViewById(R.id.audio_setting_play_rule_tv);
        TextView repeatText = (TextView) activity.findViewById(R.id.audio_setting_repeat_rule_tv);
        CheckBox scroll = (CheckBox) activity.findViewById(R.id.audio_setting_auto_scoll_cb);
        CheckBox screenOn = (CheckBox) activity.findViewById(R.id.audio_setting_screen_on_cb);

        // Defaults: both on, next sura, no repeat.
        assertEquals(activity.getString(R.string.quran_audio_setting_title),
                ((TextView) activity.findViewById(R.id.title_back_tv)).getText().toString());
        assertTrue(scroll.isChecked());
        assertTrue(screenOn.isChecked());
        // The default play rule is index 2 of the rule array, and the default repeat rule is index
        // 0.
        assertEquals(rules[2], ruleText.getText().toString());
        assertEquals(repeats[0], repeatText.getText().toString());

        // Clicking the surrounding row, not the checkbox itself, flips the checkbox.
        activity.findViewById(R.id.audio_setting_screen_on_rl).performClick();
        assertFalse(screenOn.isChecked());
        activity.findViewById(R.id.audio_setting_auto_scoll_rl).performClick();
        assertFalse(scroll.isChecked());
        // With auto-scroll off, the screen-on row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.audio_setting_screen_on_rl).getVisibility());
        choose(activity, R.id.audio_setting_play_rule_ll, 1);
        assertEquals(rules[1], ruleText.getText().toString());
        choose(activity, R.id.audio_setting_repeate_rule_ll, 2);
        assertEquals(repeats[2], repeatText.getText().toString());

        activity.findViewById(R.id.title_back_btn).performClick();
        assertTrue(activity.isFinishing());
        // The lifecycle is run to destroy before the preferences are read, so the test passes
        // whether values are saved on click or in a lifecycle callback.
        controller.pause().stop().destroy();

        SharedPreferences pref = activity.getSharedPreferences("user_pref.pref", 0);
        // The defaults passed here (true and -1) are the opposite of what is expected, so a
        // missing key fails the assertion.
        assertFalse(pref.getBoolean("pref_auto_scroll", true));
        assertFalse(pref.getBoolean("pref_keep_screen_on", true));
        assertEquals(1, pref.getInt("pref_play_rule", -1));
        assertEquals(2, pref.getInt("pref_repeat", -1));

        // A new screen shows what was saved.
        AudioSettingActivity again = Robolectric.buildActivity(AudioSettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.audio_setting_auto_scoll_cb)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.audio_setting_screen_on_cb)).isChecked());
        assertEquals(rules[1], ((TextView) again.findViewById(R.id.audio_setting_play_rule_tv)).getText().toString());
        assertEquals(repeats[2], ((TextView) again.findViewById(R.id.audio_setting_repeat_rule_tv)).getText().toString());
    }
}
