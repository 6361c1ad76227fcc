/*
 * Hosts a two-page ViewPager holding a chapter list and a bookmark list, with two text buttons
 * acting as tabs. Clicking a button switches the pager page. Each page selection, whether by swipe
 * or by click, restyles the buttons so the current one is highlighted. Pressing back returns to
 * HomeActivity, while the title back button only finishes.
 */
package com.pellarel.muslim.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.fragment.QuranBookmarkFragment;
import com.pellarel.muslim.fragment.QuranChapterListFragment;

public class QuranSuraListActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	// Debug
	private static final String TAG = "AC_Quran_chapter";
	/**
	 * Number of tab buttons and also of pager pages; index i in mTextButtons matches page i.
	 */
	private static final int BUTTON_COUNT = 2;
	private ViewPager mViewPager = null;
	private ImageButton mBackButton = null;
	private TextView mTitleTextView = null;
	private TextView[] mTextButtons = null;
	private QuranAdapter mViewPagerAdapter = null;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.ac_quran);
		findViews();
		fillAdapter();
		registerListener();
		setTitle();
	}

	@Override
	public void onBackPressed() {
		finish();
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing HomeActivity in the
		// task instead of stacking a second copy on top.
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void findViews() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTextButtons = new TextView[BUTTON_COUNT];
		mTextButtons[0] = (TextView) findViewById(R.id.chapterButton);
		mTextButtons[1] = (TextView) findViewById(R.id.bookmarkButton);
		mBackButton = (ImageButton) findViewById(R.id.title_back_btn);
		mTitleTextView = (TextView) findViewById(R.id.title_back_tv);

	}

	private void setTitle() {
		mTitleTextView.setText(getResources().getString(
				R.string.main_quran_label));
	}

	private void fillAdapter() {
		mViewPagerAdapter = new QuranAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mViewPagerAdapter);
	}

	private void registerListener() {
		for (int i = 0; i < BUTTON_COUNT; i++) {
			TextView button = mTextButtons[i];
			button.setOnClickListener(this);
		}
		mViewPager.setOnPageChangeListener(this);
		mBackButton.setOnClickListener(this);
	}

	/**
	 * Only called from onPageSelected, so before the first page change the buttons keep the styles
	 * set in the layout.
	 */
	private void setButtonState(int position) {
		for (int i = 0; i < BUTTON_COUNT; i++) {
			int textColor = Color.WHITE;
			int resId = R.drawable.shape_chapter_menu_normal;
			// The selected button gets the selected background and a green text colour; all others
			// get white text and the normal background.
			if (i == position) {
				textColor = Color.parseColor("#5cceaa");
				resId = R.drawable.shape_chapter_menu_selected;
			}

			TextView button = mTextButtons[i];
			button.setBackgroundResource(resId);
			button.setTextColor(textColor);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.chapterButton) {
			mViewPager.setCurrentItem(0);
		} else if (id == R.id.bookmarkButton) {
			mViewPager.setCurrentItem(1);
		} else if (id == R.id.title_back_btn) {
			// Unlike onBackPressed, this only finishes and does not start HomeActivity.
			finish();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setButtonState(position);
	}

	private class QuranAdapter extends FragmentPagerAdapter {

		public QuranAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return BUTTON_COUNT;
		}

		/**
		 * POSITION_NONE makes the pager drop and recreate every page whenever the adapter is
		 * notified of a data change.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount limits positions to 0 and 1, so the null default is never reached.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new QuranChapterListFragment();
				break;
			case 1:
				fragment = new QuranBookmarkFragment();
				break;
			default:
				break;
			}

			return fragment;
		}
	}

}
