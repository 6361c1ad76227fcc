/*
 * Shows one sura's ayas in a list, each as Arabic text with an appended numeral and an optional
 * translation, and lets the user move between suras, bookmark, share or copy an aya through a
 * dialog, and control recitation through a bound MediaPlayService. onCreate reads the sura from
 * the launching intent and the display options from shared preferences, then loads the text
 * through the DAO into the adapter. onResume re-reads those preferences and reloads only what
 * changed, then binds the service; onPause saves the reading position and unbinds. Once the
 * service connects, its binder drives the play controls, and the registered listener updates the
 * play button icon and the highlighted aya. mSuraIndex is the 1-based sura shared by every step.
 */
package com.pellarel.muslim.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.muslim.R;
import com.pellarel.muslim.adapter.AyasAdapter;
import com.pellarel.muslim.bean.Aya;
import com.pellarel.muslim.db.dao.IQuranDAO;
import com.pellarel.muslim.db.dao.impl.QuranDAOImpl;
import com.pellarel.muslim.service.IMediaPlayStateListener;
import com.pellarel.muslim.service.MediaPlayBinder;
import com.pellarel.muslim.service.MediaPlayService;
import com.pellarel.muslim.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Quran ayas content display activity
 */
public class QuranContentActivity 
    extends Activity
    implements View.OnClickListener,
    AdapterView.OnItemClickListener {
    
    /**
     * Log tag for the service connection events and the scroll position read from the intent.
     */
    private static final String TAG = "QuranContentActivity";
    
    private ListView mAyasListView = null;
    private ImageButton mBackButton = null;
    private TextView mTitleTextView = null;
    private TextView mSubtitleTextView = null;     
    
    private ImageButton mPreChapterButton = null;
    private ImageButton mNextChapterButton = null;
    private ImageButton mChapterSettingButton = null;
    private ImageButton mPlayPreLineButton = null;
    private ImageButton mPlayChapterButton = null;
    private ImageButton mStopButton = null;
    private ImageButton mPlayNextLineButton = null;
    private ImageButton mSettingButton = null;
    
    private AyasAdapter mAyasAdapter = null;
    
    /**
     * Number of chapters the DAO returns; the upper bound for loadSura and for moving to the next
     * sura.
     */
    private int mSuraCount = 0;
    /**
     * 1-based number of the sura on screen; initData adds one to the intent's 0-based extra.
     */
    private int mSuraIndex = 0;
    
    /**
     * The last preference values applied to the list, set in initData and compared in
     * refreshListView so that only a changed option triggers a reload.
     */
    private int mLastLanguage = -1;
    private int mLastTextSizeOption = -1;
    private int mLastArbicTextOption = -1;
    
    /**
     * quran data access object
     */
    private IQuranDAO mQuranDAO = null;
    
    /**
     * Binder of the connected media play service
     */
    private MediaPlayBinder mServiceBinder = null;
    
    /**
     * Monitor the connection status of MediaPlayService
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            mServiceBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            
            // The cast relies on the service returning a MediaPlayBinder from onBind; any other
            // binder type would throw ClassCastException here.
            mServiceBinder = (MediaPlayBinder) service;
            mServiceBinder.registerMediaPlayStateListener(mPlayStateListener);
            
            // Brings the play button in line with the service: a pause icon and aya highlight if
            // this sura is playing, the spinning download icon if its audio is downloading,
            // otherwise the play icon.
            if ( mServiceBinder.isPlaying() 
                 && mServiceBinder.getPlayingSura() == mSuraIndex ) {
                mPlayChapterButton.setImageResource(R.drawable.ic_pause_button);
                mAyasAdapter.setPlayingAya(mServiceBinder.getPlayingAya());
                mAyasAdapter.setPlayingSura(mServiceBinder.getPlayingSura());
                mAyasAdapter.notifyDataSetChanged();
            }
            else if ( mServiceBinder.isDownloading(mSuraIndex) ) {
                // the sura is downloading
                playLoadingDialog();
            }
            else {
                mPlayChapterButton.setImageResource(R.drawable.ic_play_chapter);
            }
        }
    };
    
    /**
     * Receives media play state changes
     */
    private IMediaPlayStateListener mPlayStateListener = new IMediaPlayStateListener() {

        @Override
        public void onDownload(int sura) {
            // The spinner shows only when the downloading sura is the one on screen, but any aya
            // highlight is cleared in every case.
            if ( mSuraIndex == sura ) {
                playLoadingDialog();
            }
            
            mAyasAdapter.setPlayingAya(-1);
            mAyasAdapter.setPlayingSura(-1);
            mAyasAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPlay(int sura, int aya) {
            if ( mSuraIndex == sura ) {
                // clearAnimation stops the rotation that playLoadingDialog started while the audio
                // was downloading.
                mPlayChapterButton.setImageResource(R.drawable.ic_pause_button);
                mPlayChapterButton.clearAnimation();
            }
            else {
                mPlayChapterButton.setImageResource(R.drawable.ic_play_chapter);
                mPlayChapterButton.clearAnimation();
            }
            
            // Sura and aya are passed to the adapter even when another sura is playing.
            mAyasAdapter.setPlayingSura(sura);
            mAyasAdapter.setPlayingAya(aya);
            mAyasAdapter.notifyDataSetChanged();
            
            // Scrolls only while auto scroll (audio settings) is on.
            if ( mSuraIndex == sura && SharedPrefUtil.getBoolean(getApplicationContext(),
                    "user_pref.pref", "pref_auto_scroll", true) ) {
                // Aya numbers are 1-based and list positions are 0-based, so aya 5 scrolls to row
                // 4.
                mAyasListView.setSelection(aya - 1);
            }
        }

        @Override
        public void onDownloadFailed(int sura) {
            if ( mSuraIndex == sura ) {
                // A failed download puts the play button back and drops the highlight, the same as
                // a play error or a stop.
                mPlayChapterButton.setImageResource(R.drawable.ic_play_chapter);
                mPlayChapterButton.clearAnimation();
            }
            
            mAyasAdapter.setPlayingAya(-1);
            mAyasAdapter.setPlayingSura(-1);
            mAyasAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPlayError(int sura) {
            if ( mSuraIndex == sura ) {
                mPlayChapterButton.setImageResource(R.drawable.ic_play_chapter);
                mPlayChapterButton.clearAnimation();
            }
            
            mAyasAdapter.setPlayingAya(-1);
            mAyasAdapter.setPlayingSura(-1);
            mAyasAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPause(int sura) {
            // Pause and resume only swap the icon; the highlighted aya stays, because the adapter
            // is not touched.
            if ( mSuraIndex == sura ) {
                mPlayChapterButton.setImageResource(R.drawable.ic_play_chapter);
            }
        }

        @Override
        public void onResume(int sura) {
            if ( mSuraIndex == sura ) {
                mPlayChapterButton.setImageResource(R.drawable.ic_pause_button);
            }
        }

        @Override
        public void onStop(int sura) {
            if ( mSuraIndex == sura ) {
                mPlayChapterButton.setImageResource(R.drawable.ic_play_chapter);
                mPlayChapterButton.clearAnimation();
            }
            mAyasAdapter.setPlayingAya(-1);
            mAyasAdapter.setPlayingSura(-1);
            mAyasAdapter.notifyDataSetChanged();
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views must exist before listeners are set, and the adapter must exist
        // before initData fills it. setFlagIcon comes last because initData is what reads
        // mLastLanguage.
        setContentView(R.layout.ac_quran_content);

        mQuranDAO = new QuranDAOImpl(getApplicationContext());
        
        this.findViews();
        this.registerListeners();
        this.fillAdapter();
        this.initData();
        setFlagIcon(mLastLanguage);

        // start the service first
        Intent intent = new Intent( getApplicationContext(),
                                    MediaPlayService.class );
        // Starting the service, not just binding it, keeps it running after onPause unbinds, so
        // playback can outlast this screen.
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Keeping the screen on is the default when the preference has never been set.
        boolean keepScreenOnFlag = SharedPrefUtil.getBoolean(
            getApplicationContext(), "user_pref.pref",
            "pref_keep_screen_on",
            true);
        if (keepScreenOnFlag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            // clear the keep-screen-on flag
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      
        // Picks up option changes made in the setting activities opened from this screen before
        // the service is bound again.
        refreshListView();

        bindMediaService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // The position is saved before unbinding, on every pause, so leaving the screen in any way
        // records it.
        saveLastBookmark();

        unbindMediaService();
    }

    @Override
    public void onBackPressed() {
        // jump to quran home page
        this.finish();
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing sura list instance and removes any
        // activities above it, instead of stacking a new one.
        Intent intent = new Intent(getApplicationContext(), 
                QuranSuraListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }
    
    /**
     * Each option is compared with its last applied value. A new language only reloads the
     * translations. A new Arabic option reloads both, because loadSura builds fresh Aya objects
     * that have no translation text. A new text size only updates the adapter.
     */
    private void refreshListView() {
        int language = SharedPrefUtil.getInt(getApplicationContext(),
            "user_pref.pref", "pref_language",
            -1);
        if (mLastLanguage != language) {
            mLastLanguage = language;
            setFlagIcon(mLastLanguage);
            loadLanguageSura(mLastLanguage, mSuraIndex);
            mAyasAdapter.notifyDataSetChanged();
        }

        int arbicOption = SharedPrefUtil.getInt(getApplicationContext(),
            "user_pref.pref", 
            "pref_arabic",
            0);
        if (arbicOption != mLastArbicTextOption) {
            mLastArbicTextOption = arbicOption;
            loadSura(mSuraIndex);
            loadLanguageSura(mLastLanguage, mSuraIndex);
            mAyasAdapter.notifyDataSetChanged();
        }
        
        int textSizeOption = SharedPrefUtil.getInt(getApplicationContext(),
            "user_pref.pref", 
            "pref_text_size",
            0);
        if (mLastTextSizeOption != textSizeOption) {
            mLastTextSizeOption = textSizeOption;
            mAyasAdapter.setTextSizeOption(mLastTextSizeOption);
            mAyasAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the current sura and the first visible row as a 1-based aya number. For example, the
     * first visible row 0 is saved as aya 1.
     */
    private void saveLastBookmark() {
        // save last read location
        int position = mAyasListView.getFirstVisiblePosition() + 1;

        if (position < 0) {
            position = 0;
        }
        // Caps the saved value at the adapter's item count minus one.
        if (position >= mAyasAdapter.getCount()) {
            position = mAyasAdapter.getCount() - 1;
        }

        SharedPrefUtil.putInt(getApplicationContext(),
            "user_pref.pref", 
            "pref_sura", mSuraIndex);

        SharedPrefUtil.putInt(getApplicationContext(),
            "user_pref.pref", 
            "pref_aya", position);
    }
    
    /**
     * Find out the views from the layout file
     */
    private void findViews() {
        mAyasListView = (ListView) findViewById(R.id.quran_content);
        mTitleTextView = (TextView) findViewById(R.id.sura_sub_tv);
        mSubtitleTextView = (TextView) findViewById(R.id.sura_title_tv);
        mBackButton = (ImageButton) findViewById(R.id.title_back_btn);
        
        mPreChapterButton = (ImageButton) findViewById(R.id.prevChapterButton);
        mNextChapterButton = (ImageButton) findViewById(R.id.nextChapterButton);
        mChapterSettingButton = (ImageButton) findViewById(R.id.chapterSettingButton);
        
        mPlayPreLineButton = (ImageButton) findViewById(R.id.play_prev_line_button);
        mPlayChapterButton = (ImageButton) findViewById(R.id.play_button);
        mStopButton = (ImageButton) findViewById(R.id.stop_play_button);
        mPlayNextLineButton = (ImageButton) findViewById(R.id.play_next_line_button);
        mSettingButton = (ImageButton) findViewById(R.id.reading_setting_button);
    }
    
    /**
     * Fill the list view with adapter
     */
    private void fillAdapter() {
        mAyasAdapter = new AyasAdapter(getApplicationContext());
        mAyasListView.setAdapter(mAyasAdapter);
    }
    
    /**
     * Register listeners for views
     */
    private void registerListeners() {
        mAyasListView.setOnItemClickListener(this);
        mBackButton.setOnClickListener(this);
        
        mPreChapterButton.setOnClickListener(this);
        mNextChapterButton.setOnClickListener(this);
        mChapterSettingButton.setOnClickListener(this);
        
        mPlayPreLineButton.setOnClickListener(this);
        mPlayChapterButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mPlayNextLineButton.setOnClickListener(this);
        mSettingButton.setOnClickListener(this);
    }
    
    /**
     * Init activity data
     */
    private void initData() {
        Intent intent = getIntent();
        // The launching intent passes a 0-based sura position, so an extra of 0 becomes sura 1.
        mSuraIndex = intent.getIntExtra("sura", 0);
        mSuraIndex = mSuraIndex + 1;
        
        int position = intent.getIntExtra("scrollPosition", 0);
        Log.i(TAG, "scrollPosition = " + position);
        mAyasListView.setSelection(position);
        
        // Loads every chapter only to count them.
        mSuraCount = mQuranDAO.getAllQuranChapters().size();
        
        mLastArbicTextOption = SharedPrefUtil.getInt(getApplicationContext(),
            "user_pref.pref", "pref_arabic",
            0);
        
        mLastTextSizeOption = SharedPrefUtil.getInt(getApplicationContext(),
            "user_pref.pref", "pref_text_size",
            0);
        
        // Clamps the options to their known ranges: 0 to 2 for the Arabic text, matching the three
        // tables in loadSura, and 0 to 1 for the text size.
        if (mLastArbicTextOption >= 3) {
            mLastArbicTextOption = 0;
        }
        
        if (mLastTextSizeOption >= 2) {
            mLastTextSizeOption = 0;
        }
        mAyasAdapter.setTextSizeOption(mLastTextSizeOption);
        
        // A default of -1 means no translation language; setFlagIcon and loadLanguageSura both
        // treat it as out of range.
        mLastLanguage = SharedPrefUtil.getInt(getApplicationContext(),
            "user_pref.pref", "pref_language",
            -1);

        this.loadSura(mSuraIndex);
        this.loadLanguageSura(mLastLanguage, mSuraIndex);
        mAyasAdapter.notifyDataSetChanged();
    }
    
    /**
     * Set setting flag icon
     */
    private void setFlagIcon(int language) {
        // The generic setting icon stays when the language index falls outside the icon array.
        // Otherwise the drawable named by that array entry is looked up by name at runtime.
        int iconId = R.drawable.ic_chapter_setting;
        
        String[] mIcons = this.getResources().getStringArray(
                R.array.quran_translation_country_icon);
        if (language >= 0 && language < mIcons.length) {
            iconId = this.getResources().getIdentifier(mIcons[language], 
                    "drawable", this.getPackageName());
        }
        
        mChapterSettingButton.setImageResource(iconId);
    }
    
    /**
     * Load sura ayas according to setting
     * @param sura Sura No.
     */
    private void loadSura(int sura) {
        // An out-of-range sura leaves the adapter and the titles as they are.
        if (sura < 1 
                || sura > mSuraCount) {
            return;
        }
        
        // Indexed by the pref_arabic option, so option 2 reads the quran_uthmani table.
        String[] arabicTableName = {
            "quran_simple", 
            "quran_simple_clean",
            "quran_uthmani"
        };
        
        int index = SharedPrefUtil.getInt(getApplicationContext(),
            "user_pref.pref", "pref_arabic",
            0);
        if (index >= arabicTableName.length) {
            index = 0;
        }
        
        // set title data
        setTitleData(sura);
        
        List<String> arabicAyas = mQuranDAO.getAyas(arabicTableName[index], sura);
        List<Aya> ayas = new ArrayList<Aya>();
        String ayaText = null;
        // Each aya gets a "{numeral}" suffix from the arabic_number array by position: the first
        // aya gets element 0. Ayas beyond the array's length are shown with no suffix.
        String[] indexArr = this.getResources().getStringArray(R.array.arabic_number);
        for (int i = 0; i < arabicAyas.size(); i++) {
            ayaText = arabicAyas.get(i);
            if (i < indexArr.length) {
                ayaText = ayaText + "{" + indexArr[i] + "}";
            }
            
            Aya aya = new Aya();
            aya.setArabicText(ayaText);
            ayas.add(aya);
        }
        // Bookmarks are kept as 1-based aya numbers, the same numbering that toggleBookmark uses
        // with position+1.
        List<Integer> bookmarkIds = mQuranDAO.getSuraBookmark(sura);
        mAyasAdapter.setBookmarks(bookmarkIds);
        mAyasAdapter.setSura(sura);
        mAyasAdapter.setAyas(ayas);
        
        // Syncs the play button for the newly shown sura. If it is the service's current sura, the
        // pause icon shows even when playback is paused. The binder may still be null before the
        // first connection, in which case the play icon is shown.
        if (mServiceBinder != null && mServiceBinder.isDownloading(mSuraIndex)) {
            playLoadingDialog();
        }
        else if (mServiceBinder != null && mServiceBinder.getPlayingSura() == mSuraIndex) {
            mPlayChapterButton.setImageResource(R.drawable.ic_pause_button);
            mPlayChapterButton.clearAnimation();
        }
        else {
            mPlayChapterButton.setImageResource(R.drawable.ic_play_chapter);
            mPlayChapterButton.clearAnimation();
        }
    }
    
    /**
     * Set title data
     */
    private void setTitleData(int sura) {
        // Entry 0 goes to mSubtitleTextView, and entries 2 and 1 form the text of mTitleTextView:
        // for {"a","b","c"} it shows "c. b". Fewer than three entries leave both views unchanged.
        String[] chapterInfo = mQuranDAO.getSuraTitle(sura);
        if (chapterInfo == null || chapterInfo.length < 3) {
            return;
        }
        
        // time to set data
        mSubtitleTextView.setText(chapterInfo[0]);
        mTitleTextView.setText(chapterInfo[2] + ". " + chapterInfo[1]);
    }
    
    /**
     * Load sura ayas according to language setting
     * @param language language index
     * @param sura Sura No.
     */
    private void loadLanguageSura(int language, int sura) {
        // Must run after loadSura, because it writes translation text into the Aya objects already
        // held by the adapter instead of creating new ones.
        String[] languageTableName = this.getResources().getStringArray(
                R.array.quran_translation_values);
        
        if (language < 0 || language >= languageTableName.length) {
            return;
        }
        
        List<String> translationAyas = mQuranDAO.getAyas(languageTableName[language], sura);
        if (translationAyas == null) {
            return;
        }
        
        String ayaText = null;
        List<Aya> ayas = mAyasAdapter.getAyas();
        // Pairs the lists by index and stops at the shorter one, so extra ayas on either side are
        // left without a translation.
        for (int i = 0; i < ayas.size() && i < translationAyas.size(); i++) {
            Aya aya = ayas.get(i);
            ayaText = translationAyas.get(i);
            aya.setTranslationText(ayaText);
        };
    }
    
    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // item clicked
        this.showAyasDialog(position);
    }
    
    /**
     * Show ayas dialog
     */
    private void showAyasDialog(int position) {
        // The dialog is built fresh on each tap; position is the 0-based list row.
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);

        setupAyasDialogView(dialog, position);

        // Not cancelable, so the back key and outside taps do not close it; only the cancel entry
        // or an action dismisses it.
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();

        // The dialog's width is 70% of the screen width, cut to an int: 1080 pixels gives 756.
        lp.width = (int) (d.widthPixels * 0.7);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Set up ayas dialog view
     * @param dialog ayas dialog
     */
    private void setupAyasDialogView(final Dialog dialog, final int position) {
        if (dialog == null) {
            return;
        }

        View root = getLayoutInflater().inflate(R.layout.dialog_aya_action,
                null);
        dialog.setContentView(root);
        if (root == null) {
            return;
        }
        
        // Captured once, so every action in this dialog applies to the aya that was tapped.
        final Aya aya = (Aya)mAyasAdapter.getItem(position);

        TextView playView = (TextView) root.findViewById(R.id.play_sentence_tv);
        // 目前暂不支持单句朗诵
        playView.setVisibility(View.GONE);

        TextView storeView = (TextView) root.findViewById(R.id.add_bookmark_tv);
        TextView shareView = (TextView) root.findViewById(R.id.share_tv);
        TextView copyView = (TextView) root.findViewById(R.id.copy_to_clipboard_tv);

        TextView cancelButton = (TextView) root.findViewById(R.id.cancelButton);
        
        // The entry's text changes to the delete label when this aya is already bookmarked;
        // otherwise it keeps the layout's text.
        if (mAyasAdapter.isBookmarked(position+1)) {
            storeView.setText(getResources().getString(R.string.delete_bookmark));
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
			public void onClick(View view) {
                int viewId = view.getId();
                switch (viewId) {
                case R.id.play_sentence_tv:
                    // play the aya
                    if (mServiceBinder != null) {
                        mServiceBinder.playVerse(mSuraIndex, position + 1);
                    }
                    dialog.dismiss();
                    break;
                    
                case R.id.add_bookmark_tv:
                    if (aya == null) {
                        dialog.dismiss();
                        break;
                    }

                    // Adds or removes the bookmark according to its state at the moment of the
                    // tap.
                    QuranContentActivity.this.toggleBookmark(position);
                    dialog.dismiss();
                    break;
                    
                case R.id.share_tv:
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, aya.getArabicText());
                    // The share chooser is titled with this activity's title and shares only the
                    // Arabic text.
                    startActivity(Intent.createChooser(intent, getTitle()));
                    dialog.dismiss();
                    break;
                    
                case R.id.copy_to_clipboard_tv:
                    // Devices before Honeycomb have only android.text.ClipboardManager. Later ones
                    // use android.content.ClipboardManager, which the NewApi suppression above
                    // allows. Both receive the same Arabic text.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm != null) {
                            cm.setText(aya.getArabicText());
                        }
                    } else {
                        android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm != null) {
                            cm.setText(aya.getArabicText());
                        }
                    }
                    
                    // The toast is shown even when no clipboard service was returned.
                    Toast.makeText(getApplicationContext(),
                            R.string.toast_copy_succ, Toast.LENGTH_SHORT)
                            .show();
                    dialog.dismiss();
                    break;
                    
                case R.id.cancelButton:
                    dialog.dismiss();
                    break;
                }
            }
        };
        
        playView.setOnClickListener(listener);
        storeView.setOnClickListener(listener);
        shareView.setOnClickListener(listener);
        copyView.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }
    
    private void toggleBookmark(int position) {
        // Updates both the adapter's in-memory bookmark list and the database, so the row redraws
        // at once without reloading the sura.
        Aya item = (Aya) mAyasAdapter.getItem(position);
        if (item != null) {
            if ( mAyasAdapter.isBookmarked(position+1) ) {
                // Integer.valueOf makes this call List.remove(Object), which removes the aya
                // number as a value; a plain int would remove by index instead.
                mAyasAdapter.getBookmarks().remove(Integer.valueOf(position+1));
                mQuranDAO.deleteBookMark(mSuraIndex, position+1);

                Toast.makeText(getApplicationContext(),
                    R.string.toast_remove_bookmark_succ, Toast.LENGTH_SHORT)
                    .show();
            }
            else {
                mAyasAdapter.getBookmarks().add(Integer.valueOf(position+1));
                mQuranDAO.addBookMark(mSuraIndex, position+1);

                Toast.makeText(getApplicationContext(),
                    R.string.toast_add_bookmark_succ, Toast.LENGTH_SHORT)
                    .show();
            }
            
            mAyasAdapter.notifyDataSetChanged();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
        case R.id.title_back_btn:
            // return to quran sura list
            this.finish();
            break;
        case R.id.prevChapterButton:
            showPrevChapter();
            break;
        case R.id.nextChapterButton:
            showNextChapter();
            break;
        case R.id.chapterSettingButton:
            // show quran text setting
            Intent intent = new Intent(getApplicationContext(),
                    QuranTextSettingActivity.class);
            this.startActivity(intent);
            break;
        case R.id.play_prev_line_button:
            onPreAyasClicked();
            break;
        case R.id.play_button:
            onPlayClicked();
            break;
        case R.id.stop_play_button:
            onStopClicked();
            break;
        case R.id.play_next_line_button:
            onNextAyasClicked();
            break;
        case R.id.reading_setting_button:
            Intent intent1 = new Intent(getApplicationContext(),
                AudioSettingActivity.class);
            this.startActivity(intent1);
            break;
        }
    }
    
    /**
     * Play button clicked
     */
    private void onPlayClicked() {
        // Nothing happens until the service connects. Otherwise the button plays this sura from
        // aya 1 when the player is idle or holds another sura, pauses when this sura is playing,
        // and resumes when it is paused. Any other state for this sura is ignored.
        if (mServiceBinder != null) {
            MediaPlayService.PlayerState state = mServiceBinder.getPlayerState();
            int sura = mServiceBinder.getPlayingSura();
            
            // An idle player starts this sura from aya 1 here, whatever sura it still holds.
            if (state == MediaPlayService.PlayerState.STATE_IDLE) {
                // play this sura
                playVerse();
            }
            
            // another sura is playing or none, play this one
            else if (sura != mSuraIndex) {
                playVerse();
            }
            else if (state == MediaPlayService.PlayerState.STATE_STARTED) {
                mServiceBinder.pause();
            } else if (state == MediaPlayService.PlayerState.STATE_PAUSED) {
                mServiceBinder.resume();
            }
        }
    }
    
    /**
     * Previous ayas clicked
     */
    private void onPreAyasClicked() {
        if (mServiceBinder != null) {
            MediaPlayService.PlayerState state = mServiceBinder.getPlayerState();
            int sura = mServiceBinder.getPlayingSura();
            
            // Stepping back works only while this sura is actively playing; a paused player or
            // another sura ignores the button.
            if (state == MediaPlayService.PlayerState.STATE_STARTED
                    && sura == mSuraIndex) {
                mServiceBinder.prevVerse();
            }
        }
    }
    
    /**
     * Next ayas clicked
     */
    private void onNextAyasClicked() {
        if (mServiceBinder != null) {
            MediaPlayService.PlayerState state = mServiceBinder.getPlayerState();
            int sura = mServiceBinder.getPlayingSura();
            
            if (state == MediaPlayService.PlayerState.STATE_STARTED
                    && sura == mSuraIndex) {
                // On the last aya of any sura except the last one, the screen first moves to the
                // next sura and then the service is told to advance. For example, the last aya of
                // sura 2 shows sura 3 before nextVerse is called.
                if ( mServiceBinder.isLastAya() 
                     && mServiceBinder.getPlayingSura() < mSuraCount ) {
                    // auto jump to next sura's first verse
                    showNextChapter();
                }
                mServiceBinder.nextVerse();
            }
        }
    }
    
    /**
     * Play sura ayas
     */
    private void playVerse() {
        // start the service first
        Intent intent = new Intent( getApplicationContext(),
                                    MediaPlayService.class );
        // Started again before playing so the service keeps running on its own once this activity
        // unbinds.
        startService(intent);
        if (mServiceBinder != null) {
            mServiceBinder.playVerse(mSuraIndex, 
                1);
        }
    }
    
    /**
     * Stop button clicked
     */
    private void onStopClicked() {
        if (mServiceBinder != null) {
            mServiceBinder.stop();
        }
    }
    
    /**
     * Show previous chapter or sura according to sura index
     */
    private void showPrevChapter() {
        // Sura 1 is the lower bound. Each move reloads the Arabic text first and then the
        // translation, for the reason given at loadLanguageSura.
        if (mSuraIndex == 1) {
            return;
        }
        
        mSuraIndex--;
        this.loadSura(mSuraIndex);
        this.loadLanguageSura(mLastLanguage, mSuraIndex);
        mAyasAdapter.notifyDataSetChanged();
    }
    
    /**
     * Show next chapter or sura according to sura index
     */
    private void showNextChapter() {
        // mSuraCount is the upper bound, so the last chapter has no next one.
        if (mSuraIndex == mSuraCount) {
            return;
        }
        
        mSuraIndex++;
        this.loadSura(mSuraIndex);
        this.loadLanguageSura(mLastLanguage, mSuraIndex);
        mAyasAdapter.notifyDataSetChanged();
    }
    
    /**
     * Play loading dialog
     */
    private void playLoadingDialog() {
        // Spins the play button: 3600 degrees over 10 seconds is one turn per second, repeated up
        // to 1000 times. It runs until a listener callback or loadSura calls clearAnimation.
        mPlayChapterButton.setImageResource(R.drawable.ic_media_downloading);
        
        RotateAnimation rotateAnimation = new RotateAnimation(0, 3600, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(10*1000);
        rotateAnimation.setRepeatCount(1000);
        rotateAnimation.setFillAfter(false);
        mPlayChapterButton.startAnimation(rotateAnimation);
    }
    
    /**
     * Bind with MediaService
     */
    private void bindMediaService() {
        Intent service = new Intent(getApplicationContext(), 
                                MediaPlayService.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection arrives asynchronously,
        // so mServiceBinder stays null, and the playback buttons do nothing, until
        // onServiceConnected runs.
        bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Unbind with MediaService
     */
    private void unbindMediaService() {
        // A normal unbind does not call onServiceDisconnected, so mServiceBinder keeps its last
        // value after this point.
        unbindService(mServiceConnection);
    }
}
