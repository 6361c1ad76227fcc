/*
 * Describes one chapter: its number kept as a string, its Arabic name and its count of ayas. The
 * transliteration is set separately, since neither constructor fills it.
 */
package com.pellarel.muslim.bean;

public class Sura {
	/**
	 * Number order
	 */
	private String mSura;
	/**
	 * Null until set when built with the no-argument constructor.
	 */
	private String mArabicName;
	/**
	 * Transliteration of ArabicName
	 */
	private String mTransliteration;
	/**
	 * Left at 0 by the no-argument constructor until setAyasCount is called.
	 */
	private int ayasCount;

	public Sura() {

	}

	public Sura(String sura, String arabicName, int ayasCount) {
		this.mSura = sura;
		this.mArabicName = arabicName;
		this.ayasCount = ayasCount;
	}

	public String getSura() {
		return mSura;
	}

	public void setSura(String sura) {
		this.mSura = sura;
	}

	public String getArabicName() {
		return mArabicName;
	}

	public void setArabicName(String arabicName) {
		this.mArabicName = arabicName;
	}

	public int getAyasCount() {
		return ayasCount;
	}

	public void setAyasCount(int ayasCount) {
		this.ayasCount = ayasCount;
	}

	/**
	 * @return the transliteration
	 */
	public String getTransliteration() {
		return mTransliteration;
	}

	/**
	 * @param transliteration
	 *            the transliteration to set
	 */
	public void setTransliteration(String transliteration) {
		this.mTransliteration = transliteration;
	}

}
