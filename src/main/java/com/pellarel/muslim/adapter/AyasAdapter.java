/*
 * Feeds a list view with one row per aya of the current sura: each row shows the Arabic text in
 * the application's typeface, an optional numbered translation and a bookmark icon. The caller
 * loads rows with setAyas, and setSura, setPlayingSura, setPlayingAya, setBookmarks and
 * setTextSizeOption set what getView reads on the next redraw. None of these setters refreshes the
 * list by itself.
 */
package com.pellarel.muslim.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.application.MyApplication;
import com.pellarel.muslim.bean.Aya;
import com.pellarel.muslim.util.GenericViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AyasAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Aya numbers counted from 1, so the row at position 0 is checked as 1.
	 */
	private List<Integer> mBookmarks = null;
	private List<Aya> mAyasList = null;
	private LayoutInflater mInflater = null;
	private int mTextSizeOption = 0;
	/**
	 * Sura being displayed; the playing highlight applies only when it equals mReadingSura.
	 */
	private int mSura = -1;
	private int mReadingSura = -1;
	/**
	 * Playing aya counted from 1; at -1 the highlight test compares positions with -2, so no row
	 * matches.
	 */
	private int mReadingAya = -1;

	public AyasAdapter(Context context) {
		if (context == null) {
			// Fails at construction rather than later inside getView, where the context's
			// application is cast and used.
			throw new NullPointerException("AyasAdapter context null!");
		}
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mAyasList != null ? mAyasList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mAyasList != null && position >= 0 && position < mAyasList.size() ? mAyasList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<Aya> getAyas() {
		return mAyasList;
	}

	public void setAyas(List<Aya> ayasList) {
		mAyasList = ayasList;
	}

	public void setSura(int sura) {
		mSura = sura;
	}

	public int getReadingSura() {
		return mReadingSura;
	}

	public void setPlayingSura(int readingSura) {
		this.mReadingSura = readingSura;
	}

	public int getReadingAya() {
		return mReadingAya;
	}

	public void setPlayingAya(int readingAya) {
		this.mReadingAya = readingAya;
	}

	public void setBookmarks(List<Integer> bookmarks) {
		mBookmarks = bookmarks;
	}

	public boolean isBookmarked(int position) {
		return mBookmarks == null ? false : mBookmarks.contains(position);
	}

	/**
	 * Creates and keeps an empty list on first use, so callers can add to the returned list and
	 * later isBookmarked calls see the additions.
	 */
	public List<Integer> getBookmarks() {
		if (mBookmarks == null) {
			mBookmarks = new ArrayList<Integer>();
		}
		return mBookmarks;
	}

	public void setTextSizeOption(int textSizeOption) {
		mTextSizeOption = textSizeOption;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View scrollItem = convertView;
		if (scrollItem == null) {
			scrollItem = mInflater.inflate(R.layout.item_quran_content, null);
		}
		// Set background color for playing ayas
		if (mSura == mReadingSura && position == mReadingAya - 1) {
			scrollItem.setBackgroundColor(Color.parseColor("#e1d9ca"));
		} else {
			scrollItem.setBackgroundColor(Color.TRANSPARENT);
		}
		float textSize = 24f;
		// Option 0 gives 24, any other value 30.
		if (mTextSizeOption == 0) {
			textSize = 24f;
		} else {
			textSize = 30f;
		}
		Aya ayas = mAyasList.get(position);
		String arabicText = ayas.getArabicText();
		String translationText = ayas.getTranslationText();
		boolean isBookmarked = isBookmarked(position + 1);
		TextView suraNameArabicTextView = GenericViewHolder.get(
				scrollItem, R.id.suraNameArabicTextView);
		TextView translationTextView = GenericViewHolder.get(
				scrollItem, R.id.tranlationTextView);
		ImageView bookmarkImageView = GenericViewHolder.get(
				scrollItem, R.id.bookmarkImageView);
		MyApplication application = (MyApplication) mContext
				.getApplicationContext();
		suraNameArabicTextView.setTextSize(textSize);
		suraNameArabicTextView.setTypeface(application.typeface);
		suraNameArabicTextView.setText(arabicText);
		if (translationText != null) {
			// Prefixes the 1-based aya number, e.g. position 0 shows "1. " before the text; a null
			// translation hides the view instead.
			translationTextView.setText((position + 1) + ". " + translationText);
			translationTextView.setVisibility(View.VISIBLE);
		} else {
			translationTextView.setVisibility(View.GONE);
		}
		if (isBookmarked) {
			bookmarkImageView.setVisibility(View.VISIBLE);
		} else {
			bookmarkImageView.setVisibility(View.GONE);
		}
		return scrollItem;
	}

}
