/*
 * Lets the user pick the Arabic text style and Quran text size through dialogs, and choose,
 * download and select one translation from a list. Every choice is kept in the "user_pref.pref"
 * preferences: pref_arabic, pref_text_size, pref_language, and one lang_<table> flag per
 * downloaded translation. Tapping a row either toggles the selection, selects a downloaded
 * translation, or offers a download. The download runs through the DownloadManager singleton with
 * a DownloadListener that imports the zipped SQL and sends a broadcast. The activity's receiver
 * handles that broadcast and redraws the list, whose rows read the selection, the lang_ flags and
 * the live download state.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.muslim.R;
import com.pellarel.muslim.db.dao.IQuranDAO;
import com.pellarel.muslim.db.dao.impl.QuranDAOImpl;
import com.pellarel.muslim.http.DownloadManager;
import com.pellarel.muslim.http.DownloadTask;
import com.pellarel.muslim.http.IDownloadStateListener;
import com.pellarel.muslim.util.GenericViewHolder;
import com.pellarel.muslim.util.MD5Util;
import com.pellarel.muslim.util.NetworkUtil;
import com.pellarel.muslim.util.SharedPrefUtil;
import com.pellarel.muslim.util.ZipUtil;
import com.pellarel.muslim.view.SetArabicDialog;
import com.pellarel.muslim.view.SetTextSizeDialog;

import java.io.File;
import java.util.List;

/**
 * Quran text settings: Arabic text style, text size and translations.
 */
public class QuranTextSettingActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private static final String TAG = QuranTextSettingActivity.class.getSimpleName();
	
	/**
	 * Actions of the broadcasts DownloadListener sends when an import completes or a download
	 * fails; registerReceiver filters on both, so the strings must match on both sides.
	 */
	private static final String ACTION_DOWNLOAD_COMPLETED =  "com.pellarel.muslin.downloadCompleted";
	private static final String ACTION_DOWNLOAD_FAILED =  "com.pellarel.muslin.downloadFailed";

	private View mTextStyleButton = null;
	private TextView mTextStyleSubView = null;
	
	private View mTextSizeButton = null;
	private TextView mTextSizeSubView = null;
	
	private ListView mListView = null;
	
	private View mBackButton = null;
	private TextView mBackTextView = null;	
	
	private TranslationAdapter mTranslationAdapter = null;
	private IQuranDAO mQuranDAO = null;
	/**
	 * Table names from quran_translation_values, indexed by list row without the header; they form
	 * the lang_ preference keys and the download URLs, and the adapter and every DownloadListener
	 * share this array.
	 */
	private String[] mLanguageTableNames = null;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.arabic_text_style_rl) {
				onTextStyleButtonClicked();
			} else if (id == R.id.quran_text_size_rl) {
				onTextSizeClicked();
			} else if (id == R.id.title_back_btn) {
				finish();
			}
		}
	};
	
	/**
	 * On completion the "position" extra (default 0) names the downloaded row, which becomes the
	 * selected translation and is saved as pref_language. A failure carries no position, so the
	 * list is only redrawn from the current download state.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();
			if (action.equals(ACTION_DOWNLOAD_COMPLETED)) {	
				int position = intent.getIntExtra("position", 0);
				Toast.makeText(getApplicationContext(), "古兰经译本已下载", Toast.LENGTH_SHORT).show();
				// save setting
				saveSelectedPosition(position);
				// update ui
				mTranslationAdapter.setSelectedIndex(position);
				mTranslationAdapter.notifyDataSetChanged();				
			} else if (action.equals(ACTION_DOWNLOAD_FAILED)) {		
				Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
				
				mTranslationAdapter.notifyDataSetChanged();	
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initData fills the DAO and table names that fillAdapter hands over,
		// findViews sets mListView before setupHeader adds the header, and setupHeader finds the
		// header rows before registerListeners attaches click listeners to them.
		setContentView(R.layout.ac_text_setting);
		initData();
		findViews();
		setTitle();
		setupHeader();
		registerListeners();
		fillAdapter();
		setArabicSubText();
		setTextSizeSubText();
		registerReceiver();  
	}
	
	private void initData() {
		mQuranDAO = new QuranDAOImpl(getApplicationContext());
		// This array must line up index by index with quran_translation_entries,
		// quran_translation_country_icon and quran_translation_size, because all four are indexed
		// by the same row number.
		mLanguageTableNames = getResources().getStringArray(R.array.quran_translation_values);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration at the end of onCreate, so the receiver is live for the
		// whole lifetime of the activity.
		unregisterReceiver();
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.translation_listview);		
		mBackButton = findViewById(R.id.title_back_btn);
		mBackTextView = (TextView) findViewById(R.id.title_back_tv);
	}

	private void setTitle() {
		String title = getResources().getString(R.string.setting_translation_item_title);
		mBackTextView.setText("" + title);
	}
	
	private void setupHeader() {
		View view = getLayoutInflater().inflate(R.layout.header_text_setting, null);
		// The header takes list position 0, which is why onItemClick subtracts one from every
		// position.
		mListView.addHeaderView(view);

		mTextStyleButton = findViewById(R.id.arabic_text_style_rl);
		mTextSizeButton = findViewById(R.id.quran_text_size_rl);

		mTextStyleSubView = (TextView) findViewById(R.id.arabic_text_style_tv);
		mTextSizeSubView = (TextView) findViewById(R.id.quran_text_size_tv);
	}
	
	private void registerListeners() {
		mTextStyleButton.setOnClickListener(mOnClickListener);
		mTextSizeButton.setOnClickListener(mOnClickListener);
		mListView.setOnItemClickListener(this);
		mBackButton.setOnClickListener(mOnClickListener);
	}
	
	// Arabic text style
	private void onTextStyleButtonClicked() {
		final SetArabicDialog dialog = new SetArabicDialog(this, R.style.DialogTheme);
		// The dialog cannot be cancelled, and the sub-label is reread from the stored preference
		// once it closes.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			@Override
			public void onDismiss(DialogInterface dialog) {
				setArabicSubText();
			}
		});
	}
	
	// Arabic text style
	private void setArabicSubText() {
		// The stored value indexes arabic_text_choices and defaults to 0; an out-of-range value
		// leaves the label unchanged.
		int index = SharedPrefUtil.getInt(getApplicationContext(), "user_pref.pref", "pref_arabic", 0);
		String[] titles = getResources().getStringArray(R.array.arabic_text_choices);
		if (index >= 0 && index < titles.length) {
			mTextStyleSubView.setText("" + titles[index]);
		}	
	}
		
	// Quran text size
	private void onTextSizeClicked() {
		final SetTextSizeDialog dialog = new SetTextSizeDialog(this, R.style.DialogTheme);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			@Override
			public void onDismiss(DialogInterface dialog) {
				setTextSizeSubText();
			}
		});
	}
	
	// Quran text size
	private void setTextSizeSubText() {
		// Same scheme as setArabicSubText, using pref_text_size and quran_font_size_choices.
		int index = SharedPrefUtil.getInt(getApplicationContext(), "user_pref.pref", "pref_text_size", 0);
		String[] titles = getResources().getStringArray(R.array.quran_font_size_choices);
		if (index >= 0 && index < titles.length) {
			mTextSizeSubView.setText("" + titles[index]);
		}		 
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For example, tapping the third translation row gives position 3 and index 2.
		final int index = position - 1;	// because of header
		if (index < 0) {
			// the header's rows have their own click listeners
			return;
		}
		
		// Tapping the selected row clears the selection. If row 2 is selected and tapped again, -1
		// is stored and the adapter shows no check mark.
		if (index == mTranslationAdapter.getSelectedIndex()) {
			// unselect the translation
			saveSelectedPosition(-1);
			mTranslationAdapter.setSelectedIndex(-1);
			mTranslationAdapter.notifyDataSetChanged();
		} else if (hasLanuage(index)) {
			// has downloaded, select it directly
			saveSelectedPosition(index);
			mTranslationAdapter.setSelectedIndex(index);
			mTranslationAdapter.notifyDataSetChanged();
		} else {	
			// show download dialog if not already downloading
			if (!checkIfDownloading(index)) {		
				showDownloadDialog(index);
			}
		}		
	}
	
	/**
	 * True only when lang_<table> is 1, which DownloadListener writes after a successful import;
	 * the default of 0 means not downloaded.
	 */
	private boolean hasLanuage(int position) {
		String tableName = mLanguageTableNames[position];
		int hasLanguage = SharedPrefUtil.getInt(getApplicationContext(), "user_pref.pref", 
				"lang_" + tableName, 0);	// default is 0		
		return hasLanguage == 1 ? true : false;
	}
	
	private void showDownloadDialog(final int position) {
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		View view = getLayoutInflater().inflate(R.layout.dialog_download_language, null);
		dialog.setContentView(view);

		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		TextView okTextView = (TextView) view.findViewById(R.id.okButton);
		TextView cancelTextView = (TextView) view.findViewById(R.id.cancelButton);
		
		String s = getResources().getString(R.string.download_translation_tip);
		// The size value is divided by 1024 with integer division and shown as KB, so the decimal
		// part is always ".0". For example, 250000 becomes 244 and is shown as "244.0KB".
		int[] fileSizeList = getResources().getIntArray(R.array.quran_translation_size);		
		int fileSize = fileSizeList[position];
		fileSize /= 1024;
		String title = String.format(s, fileSize + ".0" + "KB");
		titleTextView.setText("" + title);
				
		okTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadLanguage(position);	
				dialog.dismiss();
			}
		});
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = getResources().getDisplayMetrics();
		// Makes the dialog 70% of the screen width; for example, a 1080 px wide screen gives a
		// width of 756 px.
		lp.width = (int) (d.widthPixels * 0.7); // width
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	
	/**
	 * Returns true when DownloadManager reports the row's URL as in progress, and false for
	 * out-of-range positions. The URL must be built exactly as in downloadLanguage and getView, or
	 * the lookup will not match.
	 */
	private boolean checkIfDownloading(int position) {
		boolean isDownloaded = false;
				
		// compute url
		String[] entries = getResources().getStringArray(R.array.quran_translation_values);
		if (position >= 0 && position < entries.length) {
			String url = String.format("http://files.textpack.example/download/quran/translation/%s.sql.zip", entries[position]);
			
			isDownloaded = DownloadManager.getInstance().isFileDownloading(url);
		}
	
		return isDownloaded;
	}
	
	private void fillAdapter() {
		mTranslationAdapter = new TranslationAdapter(getApplicationContext());
		mTranslationAdapter.setLanguageTableNames(mLanguageTableNames);
		mTranslationAdapter.setQuranDAO(mQuranDAO);
		mListView.setAdapter(mTranslationAdapter);
	}
	
	/**
	 * A value of -1 means no translation is selected, which is also the adapter's default when the
	 * preference is absent.
	 */
	private void saveSelectedPosition(int position) {
		SharedPrefUtil.putInt(getApplicationContext(), "user_pref.pref", 
				"pref_language", position);
	}
	
	private void downloadLanguage(int position) {
		// The download starts only if the network is available and external storage is mounted;
		// otherwise a toast is shown and nothing is queued.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();			
			return;
		}
		
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getApplicationContext(), R.string.toast_sd_none, Toast.LENGTH_SHORT).show();
			return;
		}

		// compute url
		String[] entries = getResources().getStringArray(R.array.quran_translation_values);
		if (position >= 0 && position < entries.length) {
			String url = String.format("http://files.textpack.example/download/quran/translation/%s.sql.zip", entries[position]);
			
			// the sql zip file to be unzip
			String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/data/" 
					+ getPackageName() + "/cache/" + MD5Util.encodeMD5String(url);
			File file = new File(savePath);
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			
			DownloadTask downloadTask = new DownloadTask(url, savePath);			
			// The listener receives the row and the shared table names, so it knows which table
			// the downloaded SQL fills and which position to report back.
			DownloadListener downloadListener = new DownloadListener(getApplicationContext(), mQuranDAO, position, mLanguageTableNames);
			downloadTask.addDownloadListener(downloadListener);
			DownloadManager.getInstance().download(downloadTask);
			
			// Redraws the list so the row can switch to a progress bar while DownloadManager
			// reports it as downloading.
			mTranslationAdapter.notifyDataSetChanged();
		}
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();		
		filter.addAction(ACTION_DOWNLOAD_COMPLETED);
		filter.addAction(ACTION_DOWNLOAD_FAILED);
		registerReceiver(mReceiver, filter);
	}
	
	private void unregisterReceiver() {
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * There is one row per entry of quran_translation_entries. The selected index starts from
	 * pref_language (default -1) and after that is changed only through setSelectedIndex.
	 */
	private class TranslationAdapter extends BaseAdapter {

		private int mSelectedIndex = -1;
		private String[] mLanguageTableNames = null;
		private String[] mEntries = null;
		private String[] mIcons = null;
		private LayoutInflater mInflater = null;
		
		public TranslationAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			Resources resources = context.getResources();
			mEntries = resources.getStringArray(R.array.quran_translation_entries);
			mIcons = resources.getStringArray(R.array.quran_translation_country_icon);			
			mSelectedIndex = SharedPrefUtil.getInt(context, "user_pref.pref", 
					"pref_language", -1);
		}

		@Override
		public int getCount() {
			return mEntries.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setQuranDAO(IQuranDAO quranDAO) {
			// The adapter declares no field of this name, so this assigns the activity's
			// mQuranDAO.
			mQuranDAO = quranDAO;
		}
		
		public void setLanguageTableNames(String[] languageTableNames) {
			mLanguageTableNames = languageTableNames;
		}
		
		public void setSelectedIndex(int selectedIndex) {
			this.mSelectedIndex = selectedIndex;
		}
		
		public int getSelectedIndex() {
			return mSelectedIndex;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_translation_list, null);
			}
			
			ImageView flag = GenericViewHolder.get(view, R.id.translation_flag_iv);
			TextView languageTextView = GenericViewHolder.get(view, R.id.translation_language_tv);
			ImageView downloadImage = GenericViewHolder.get(view, R.id.translation_operate_iv);
			ProgressBar progressBar = GenericViewHolder.get(view, R.id.progressBar);
			
			// set flag
			int imageId = getResources().getIdentifier(mIcons[position], "drawable", getPackageName());
			flag.setImageResource(imageId);																					
			
			// set language
			languageTextView.setText("" + mEntries[position]);
			
			DownloadManager downloadManager = DownloadManager.getInstance();			
			// compute url
			String url = String.format("http://files.textpack.example/download/quran/translation/%s.sql.zip", mLanguageTableNames[position]); 
								
			// Both views are hidden first because recycled rows may still show an earlier state. A
			// selected row then shows the check icon, a row not yet downloaded shows a progress
			// bar or a download icon, and a downloaded but unselected row shows neither.
			downloadImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			if (mSelectedIndex == position) {
				// set selected				
				downloadImage.setVisibility(View.VISIBLE);
				downloadImage.setImageResource(R.drawable.ic_selected);	
			} else if (!hasLanuage(position)) {
				// set default download image icon or progress bar depending on download status
				if (downloadManager.isFileDownloading(url)) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					downloadImage.setImageResource(R.drawable.ic_download);
					downloadImage.setVisibility(View.VISIBLE);
				}
			}							
					
			return view;
		}
		
	}
	
	/**
	 * Receives the outcome of one translation download. It imports the SQL into that translation's
	 * table, sets its lang_ flag and tells the activity by broadcast.
	 */
	private class DownloadListener implements IDownloadStateListener {

		private String[] mLanguageTableNames = null;
		private Context mContext = null;
		private int mPosition;
		private IQuranDAO mQuranDAO = null;
		
		public DownloadListener(Context context, IQuranDAO quranDAO, int position, String[] languageTableNames) {
			this.mContext = context;
			this.mPosition = position;
			this.mQuranDAO = quranDAO;
			this.mLanguageTableNames = languageTableNames;
		}

		@Override
		public void downloadSucceeded(String url, String path) throws Exception {
			Log.i(TAG, "DownloadListener start unzip sql url: " + url + ", path: " + path);
			// unzip, insert into db
			int ayas = 0;
			synchronized (DownloadListener.class) {
				File file = new File(path);
				if (file.exists()) {
					List<String> sqlList = ZipUtil.unzipFile(file);
					if (sqlList != null && sqlList.size() > 0) {
						for (String sql : sqlList) {
							ayas += mQuranDAO.executeSql(mLanguageTableNames[mPosition], sql);
							Log.i(TAG, "sql = " + sql);
						}	
					}
				}	
				
				// delete the file
				file.delete();
			}
			// The exception is thrown before the lang_ flag is written, so a file that imports
			// nothing never marks the translation as downloaded.
			if (ayas == 0) {
				// nothing was inserted: the download task reports this as a failure
				throw new Exception("no aya in " + url);
			}
						
			Log.i(TAG, "finished unzip sql: " + url);
			
			// save
			String tableName = mLanguageTableNames[mPosition];
			// The flag is set before the broadcast, so when the receiver redraws the list,
			// hasLanuage already reports the row as downloaded.
			SharedPrefUtil.putInt(getApplicationContext(), "user_pref.pref", 
					"lang_" + tableName, 1);
			
			Intent intent = new Intent();
			intent.putExtra("position", mPosition);
			intent.setAction(ACTION_DOWNLOAD_COMPLETED);
			sendBroadcast(intent);
		}

		@Override
		public void downloadFailed(String url, int error) {						
			// Unlike the success path, this broadcast goes through the stored context and carries
			// no position.
			if (mContext != null) {
				Intent intent = new Intent();						
				intent.setAction(ACTION_DOWNLOAD_FAILED);
				mContext.sendBroadcast(intent);															
			}
		}		
		
	}
	
}
