package com.pellarel.muslim.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/** TEMPORARY placeholder so the build compiles; replaced by the praytime branch. */
public class PrayTimeUtil {
	public static ArrayList<String> Util_Praytime(Context context, double latitude, double longitude, double timeZone) {
		return new ArrayList<String>(Arrays.asList("05:00", "06:30", "12:30", "15:45", "18:30", "20:00"));
	}
}
