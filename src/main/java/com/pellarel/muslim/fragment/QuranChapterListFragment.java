/*
 * Lists every Quran sura and opens the reading screen at the one the user taps. The whole list is
 * loaded once, from the DAO in onCreate, and handed to the adapter before onCreateView attaches
 * the adapter to the ListView. Each row shows the sura number, its transliteration, a translated
 * title taken by row position from a string array, the aya count, and the Arabic name in the
 * application's typeface. A tap passes the row's zero-based position to the reading screen as the
 * "sura" extra.
 */
package com.pellarel.muslim.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.activity.QuranContentActivity;
import com.pellarel.muslim.application.MyApplication;
import com.pellarel.muslim.bean.Sura;
import com.pellarel.muslim.db.dao.IQuranDAO;
import com.pellarel.muslim.db.dao.impl.QuranDAOImpl;
import com.pellarel.muslim.util.GenericViewHolder;

import java.util.List;

public class QuranChapterListFragment extends Fragment implements AdapterView.OnItemClickListener {
    
    private static final String TAG = "QuranChapterFragment"; 

    private ListView mListView = null;
    private ChapterAdapter mAdapter = null;
    private List<Sura> mChapterList = null;
    
    public QuranChapterListFragment() {
        Log.i(TAG, "QuranChapterListFragment");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    
    /**
     * Runs in onCreate, before any view exists, so the adapter already holds its data when
     * initListView sets it; nothing reloads the list later, so it stays as first read.
     */
    private void init() {
        IQuranDAO dao = new QuranDAOImpl(getActivity());
        mChapterList = dao.getAllQuranChapters();
        mAdapter = new ChapterAdapter(getActivity(), mChapterList);
    }
    
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapter_list, null);
        mListView = (ListView) view.findViewById(R.id.chapterListView);
        initListView();
        return view;
    }

    private void initListView() {
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setSelector(R.drawable.selector_quran_item);
        // The divider and background come from the activity's resources, so getActivity must
        // return an activity by the time onCreateView runs.
        mListView.setDivider(this.getActivity().getResources().getDrawable(R.drawable.divider_chapter_list));
        mListView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.bg_quran_content));
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
    }
    
    public void onResume() {
        super.onResume();
    }
    
    public void onPause() {
        super.onPause();
    }

    private class ChapterAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        /**
         * Holds the same list that init passes in; it is not a copy, and inside the adapter it
         * takes the place of the fragment's own field.
         */
        List<Sura> mChapterList = null;
        private String[] translatedSuraTitles = null;
        
        private ChapterAdapter(Context context, List<Sura> suras) {
            mChapterList = suras;
            mInflater = LayoutInflater.from(context);
            // Loaded once per adapter; getView indexes it by row position, so it must hold at
            // least as many titles as the chapter list, in the same order, or getView throws
            // ArrayIndexOutOfBoundsException.
            translatedSuraTitles = getResources().getStringArray(R.array.translated_sura_titles);
        }
        
        @Override
        public int getCount() {
            return mChapterList != null ? mChapterList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mChapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                view = mInflater.inflate(R.layout.item_quran_chapter, null);
            }
            
            Sura sura = null;
            String des = null;
            // set text
            sura = mChapterList.get(position);

            TextView suraNumberTextView = GenericViewHolder.get(view, R.id.suraNumberTextView);
            TextView suraNameTranslationTextView = GenericViewHolder.get(view, R.id.suraNameTranslationTextView);
            TextView suraDetailTextView = GenericViewHolder.get(view, R.id.suraDetailTextView);
            TextView suraNameArabicTextView = GenericViewHolder.get(view, R.id.suraNameArabicTextView);

            MyApplication myApplication = (MyApplication) getActivity().getApplication();
            // Sets the typeface on every call, because a recycled view may have come from a fresh
            // inflate that still has the default face.
            suraNameArabicTextView.setTypeface(myApplication.typeface);
            
            // Sura 1 shows as "1. ".
            suraNumberTextView.setText(sura.getSura() + ". ");
            // Adding to an empty string turns a null transliteration into the text "null" instead
            // of throwing.
            suraNameTranslationTextView.setText("" + sura.getTransliteration());
            des = translatedSuraTitles[position];
            // A sura with 7 ayas whose translated title is T shows as "T(7)".
            suraDetailTextView.setText(des + "(" + sura.getAyasCount() + ")");
            suraNameArabicTextView.setText("" + sura.getArabicName());
            
            return view;
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(), QuranContentActivity.class);
        // The row position is passed as is, so the first row opens sura index 0; the bookmark
        // screen subtracts one from its stored sura so that both screens send the same index.
        intent.putExtra("sura", position);
        startActivity(intent);
    }

    
}
