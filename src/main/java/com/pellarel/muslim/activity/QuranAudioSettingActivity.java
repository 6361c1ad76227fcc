/*
 * Empty activity with no behaviour beyond the Activity defaults.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;

public class QuranAudioSettingActivity extends Activity {

}
