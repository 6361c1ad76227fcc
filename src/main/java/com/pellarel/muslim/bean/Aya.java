/*
 * Holds one aya's Arabic text and its translation; either stays null when built with the
 * no-argument constructor, and a null translation makes the list row hide its translation.
 */
package com.pellarel.muslim.bean;

public class Aya {

	/**
	 * Arabic content
	 */
	private String mArabicText = null;
	/**
	 * Translate content
	 */
	private String mTranslationText = null;

	public Aya() {

	}

	public Aya(String arabic, String translate) {
		mArabicText = arabic;
		mTranslationText = translate;
	}

	/**
	 * @return the arabicText
	 */
	public String getArabicText() {
		return mArabicText;
	}

	public void setArabicText(String arabicText) {
		this.mArabicText = arabicText;
	}

	/**
	 * @return the translationText
	 */
	public String getTranslationText() {
		return mTranslationText;
	}

	public void setTranslationText(String translationText) {
		this.mTranslationText = translationText;
	}

}
