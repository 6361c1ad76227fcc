package com.pellarel.muslim.bean;

/**
 * A saved bookmark: sura and aya numbers plus a time string kept as given.
 */
public class Bookmark {

	private int mId;
	private int mSura;
	private int mAya;
	private String mTime;

	public Bookmark() {

	}

	/**
	 * The ayas argument is stored as the aya number.
	 */
	public Bookmark(int id, int sura, int ayas, String time) {
		mId = id;
		mSura = sura;
		mAya = ayas;
		mTime = time;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return mId;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		mId = id;
	}

	/**
	 * @return the sura
	 */
	public int getSura() {
		return mSura;
	}

	/**
	 * @param sura
	 *            the sura to set
	 */
	public void setSura(int sura) {
		mSura = sura;
	}

	/**
	 * @return the ayas
	 */
	public int getAya() {
		return mAya;
	}

	/**
	 * @param ayas
	 *            the ayas to set
	 */
	public void setAya(int ayas) {
		mAya = ayas;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return mTime;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(String time) {
		mTime = time;
	}

}
