/*
 * Shows a list that starts with the reader's last read Quran position and continues with every
 * stored bookmark, and opens the reading screen at whichever entry is tapped. onCreate builds the
 * adapter and the DAO, and onCreateView attaches the adapter to the list. Each onResume reads the
 * last sura and aya from the "user_pref.pref" preferences, reloads all bookmarks through the DAO,
 * and tells the list to redraw. The adapter uses the fragment's DAO, so the DAO must exist before
 * setBookmarks or getView runs.
 */
package com.pellarel.muslim.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.activity.QuranContentActivity;
import com.pellarel.muslim.application.MyApplication;
import com.pellarel.muslim.bean.Bookmark;
import com.pellarel.muslim.db.dao.IQuranDAO;
import com.pellarel.muslim.db.dao.impl.QuranDAOImpl;
import com.pellarel.muslim.util.GenericViewHolder;
import com.pellarel.muslim.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

public class QuranBookmarkFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mListView = null;
    private BookmarkAdapter mBookmarkAdapter = null;
    private IQuranDAO mQuranDAO = null;
    
    /**
     * Creates the adapter and the DAO once per fragment instance; the adapter only gets its data
     * later, in onResume.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBookmarkAdapter = new BookmarkAdapter(getActivity());
        mQuranDAO = new QuranDAOImpl(getActivity());

    } 
    
    
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark_list, null);
        
        mListView = (ListView) view.findViewById(R.id.bookmarkListView);
        initListView();
        return view;
    }
    
    private void initListView() {
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setSelector(R.drawable.selector_holiday_item);
        mListView.setAdapter(mBookmarkAdapter);
        mListView.setOnItemClickListener(this);
    }
    
    /**
     * Runs on every return to the screen, so a position or bookmark saved while the user was away
     * shows up without rebuilding the view; -1 is the default when no position has been stored.
     */
    public void onResume() {
        super.onResume();
        int lastSura = SharedPrefUtil.getInt(getActivity(), "user_pref.pref", 
                                    "pref_sura", -1);
        int lastAya = SharedPrefUtil.getInt(getActivity(), "user_pref.pref", 
                "pref_aya", -1);
        // Must be set before notifyDataSetChanged, because getCount returns zero while either
        // value is still -1.
        mBookmarkAdapter.setLastPosition(lastSura, lastAya);

        List<Bookmark> bookmarks = mQuranDAO.getAllBookmarks();
        mBookmarkAdapter.setBookmarks(bookmarks);
        mBookmarkAdapter.notifyDataSetChanged();
    }
    
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Row 0 is always the last read position and rows 1..n map to bookmarks 0..n-1, so every
     * lookup by row subtracts one.
     */
    private class BookmarkAdapter extends BaseAdapter {
        private List<Bookmark> mBookmarks = null;
        private List<String> mSuraList = null;
        private LayoutInflater mInflater = null;
        
        /**
         * -1 for sura or aya means no last read position is known, which hides the whole list,
         * bookmarks included.
         */
        private int mLastSura = -1;
        private int mLastAya = -1;
        
        public BookmarkAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            // no rows at all until a last read position has been stored
            if(mLastAya == -1 || mLastSura == -1) {
                return 0;
            }
            
            // Adds one row for the last read entry, so three bookmarks give four rows and a null
            // list gives just that one row.
            return mBookmarks != null ? mBookmarks.size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            if(position == 0) {
                // Row 0 has no stored Bookmark, so a new one is built from the last position;
                // onItemClick can then treat it like a real bookmark.
                Bookmark bookmark = new Bookmark();
                bookmark.setAya(mLastAya);
                bookmark.setSura(mLastSura);
                return bookmark;
            }
            
            return mBookmarks.get(position-1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Fetches the sura titles here, one DAO call per bookmark, so getView can read them by
         * index; a null list leaves the previous titles in place.
         */
        public void setBookmarks(List<Bookmark> bookmarks) {
            mBookmarks = bookmarks;
            if(mBookmarks != null) {
                mSuraList = new ArrayList<String>();
                
                // arabic title and translated title of each bookmark, stored pairwise
                for(int i=0; i<bookmarks.size(); i++) {
                    Bookmark bookmark  = bookmarks.get(i);
                    String[] suraTitle = mQuranDAO.getSuraTitle(bookmark.getSura());
                    mSuraList.add(suraTitle[0]);
                    mSuraList.add(suraTitle[1]);
                }
               
            }
        }
        
        public void setLastPosition(int sura, int aya) {
            mLastSura = sura;
            mLastAya = aya;
        }

        public View getView(int position, View convertView, ViewGroup container) {
            View view = convertView;
            
            if(view == null) {
                view = mInflater.inflate(R.layout.item_bookmark, null);
            }
            
            ImageView badgeImageView   = GenericViewHolder.get(view, R.id.bookmark_badge_iv);
            TextView titleTextView     = GenericViewHolder.get(view, R.id.bookmark_title_tv);
            TextView subTextView       = GenericViewHolder.get(view, R.id.bookmark_sub_title_tv);
            TextView arabicTextView    = GenericViewHolder.get(view, R.id.bookmark_arabic_title_tv);
            TextView arabicSubTextView = GenericViewHolder.get(view, R.id.bookmark_arabic_sub_title_tv);
            
            MyApplication myApplication = (MyApplication) getActivity().getApplication();
            
            // Row 0 hides the badge and subtitle, so the other branch must make both visible again
            // when it gets a recycled row-0 view.
            if(position == 0) {
                badgeImageView.setVisibility(View.INVISIBLE);
                titleTextView.setText(getResources().getString(R.string.last_read_position));
                subTextView.setVisibility(View.GONE);

                String[] suraTitle = mQuranDAO.getSuraTitle(mLastSura);
                arabicTextView.setText(suraTitle[0]);
                arabicTextView.setTypeface(myApplication.typeface);
                arabicSubTextView.setText(suraTitle[1]);
                
            } else {
                subTextView.setVisibility(View.VISIBLE);
                badgeImageView.setVisibility(View.VISIBLE);
                Bookmark bookmark          = mBookmarks.get(position-1);
                // Row 3 reads bookmark 2, its Arabic title from index 4 and its translation from
                // index 5 of the paired title list.
                String arabicText          = mSuraList.get((position-1)*2);
                String tranlation          = mSuraList.get((position-1)*2 + 1);
                
                titleTextView.setText(tranlation);
                arabicTextView.setText(arabicText);
                arabicTextView.setTypeface(myApplication.typeface);
                // a recycled last-read row still holds that sura's name here
                arabicSubTextView.setText("");
                String sub = String.format(getResources().getString(R.string.verse2), bookmark.getAya());
                subTextView.setText(sub);
            }
            
            return view;
        }
        
    }


    /**
     * Both values drop by one before they are sent, so a bookmark at sura 2, aya 5 opens with sura
     * extra 1 and scrollPosition 4, the same zero-based sura index that the chapter list sends.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), QuranContentActivity.class);
        
        Bookmark bookmark = (Bookmark) mBookmarkAdapter.getItem(position);
        if(null != bookmark){
            intent.putExtra("sura",  bookmark.getSura()-1);
            intent.putExtra("scrollPosition", bookmark.getAya()-1);
            startActivity(intent);
        }
    }
}
