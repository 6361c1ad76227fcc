/*
 * Gathers names shared across the app: shared-preference file names and keys, database file names
 * and the recitation download address.
 */
package com.pellarel.muslim.constant;

public class Constants {

	/**
	 * Name of the user preference file; location values have their own file, PREF_FILE_LOCATION.
	 */
	public static final String PREF_FILE_NAME = "user_pref.pref";

	public static final String PREF_FILE_LOCATION = "loc.pref";

	/**
	 * Shared preference keys
	 */
	public static final String PREF_LANGUAGE = "pref_language";
	public static final String PREF_LAST_SURA = "pref_sura";
	public static final String PREF_LAST_AYA = "pref_aya";
	public static final String PREF_PLAY_RULE = "pref_play_rule";
	public static final String PREF_REPEAT = "pref_repeat";
	public static final String PREF_TEXT_SIZE = "pref_text_size";
	public static final String PREF_AUTO_SCROLL = "pref_auto_scroll";
	public static final String PREF_ARABIC = "pref_arabic";
	public static final String PREF_SCREEN_ON = "pref_keep_screen_on";
	/**
	 * Keys for prayer-time settings; the stored strings, not the constant names, are what existing
	 * preference files contain, so changing a value loses saved settings.
	 */
	public static final String PREF_SETTING_CALCULATION_METHOD = "pref_setting_calculation_method";
	public static final String PREF_SETTING_JURISTIC_METHOD = "pref_setting_Juristic_method";
	public static final String PREF_SETTING_HIGHLAT_ADJUST = "pref_setting_highlat_adjust";
	public static final String PREF_SETTING_MANUAL_CORRECTION = "pref_setting_manual_corrction";
	public static final String PREF_SETTING_PRAY_NAME_LANG = "pref_setting_prayername_lang";
	public static final String PREF_SETTING_TIMEFORMAT = "pref_setting_time_format";
	public static final String PREF_SETTING_HIJRI_ADJUST = "pref_setting_hijri_adjust";
	public static final String PREF_DATE_OFFSET = "pref_date_offset";

	/**
	 * Location preference keys
	 */
	public static final String PREF_LOC_PLACE = "Place";
	/**
	 * Latitude and longitude keys for the saved place, stored beside its name under
	 * PREF_LOC_PLACE.
	 */
	public static final String PREF_LOC_LATITUDE = "Latitude";
	public static final String PREF_LOC_LONGITUDE = "Longitude";
	public static final String PREF_LOC_ALTITUDE = "Altitude";
	/**
	 * Time zone key, written in camel case unlike the capitalised keys above it.
	 */
	public static final String PREF_ZONE_ID = "zoneId";

	/**
	 * Geography database
	 */
	public static final String GEO_DB_NAME = "geography.db";

	/**
	 * Database name
	 */
	public static final String QURAN_DB_NAME = "quran_v2.db";

	/**
	 * Download url
	 */
	public static final String DOWNLOAD_URL_FORMAT = "http://download.recitations.example/download/quran/Alafasy_v2/%03d%03d.mp3";

}
