package com.pellarel.muslim.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one clip to the path of its parameters and yields that path, or null on any
 * failure so onPostExecute reports it to the listener.
 */
public class DownloadClipTask extends AsyncTask<DownloadClipTaskPram, Void, String>{

	private static final String TAG = "DownloadClipTask";
	
	private int mSura = -1;
	
	private int mAya = -1;
	
	private String mUrl = null;
	
	private String mPath = null;
	
	private IDownloadStateListener mDownloadStateListener = null;
	
	/**
	 * Takes the parameters at once, so getUrl, getSura and onCancelled know the clip before
	 * doInBackground has started on the pool thread.
	 */
	public DownloadClipTask(DownloadClipTaskPram pram) {
		mUrl = pram.url;
		mPath = pram.path;
		mSura = pram.sura;
		mAya = pram.aya;
		mDownloadStateListener = pram.downloadStateListener;
	}
	
	@Override
	protected String doInBackground(DownloadClipTaskPram... param) {
		if (param != null && param.length > 0){
			// The file is built before the stream opens so the catch block can delete a partial
			// file.
			File f = new File(mPath);
			InputStream is = null;
			try {
				is = this.getInputStream(mUrl);
				// If the server does not answer 200 the stream is null, so saveFile fails on read
				// and the download lands in the failure branch.
				this.saveFile(is, f);
				Log.i(TAG, "download finished1");
			} catch (Exception e) {
				e.printStackTrace();
				f.delete();
				Log.i(TAG, "download error " + e.getLocalizedMessage());
				return null;
			}finally{
				if (is != null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Log.i(TAG, "download finished2");
			// A cancelled download also reaches here with a truncated file, but onPostExecute is
			// not called after a cancel, so the listener never sees it.
			return mPath;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i(TAG, "onPostExecute");
		if (result != null){
			//download succeeded
			if (mDownloadStateListener != null){
				try {
					// Listener exceptions are swallowed here so a failing callback cannot crash
					// the UI thread.
					mDownloadStateListener.downloadSucceeded(mUrl, mPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			//download failed
			if (mDownloadStateListener != null){
				mDownloadStateListener.downloadFailed(mUrl, IDownloadStateListener.ERROR_UNKNOWN);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i(TAG, "onCancelled");
		//clear the cache
		File f = new File(mPath);
		f.delete();
	}
	
	/**
	 * Deletes any old copy first, so a failed download never leaves stale data under the same
	 * name.
	 */
	private void saveFile(InputStream is, File saveFile) throws Exception{
		saveFile.getParentFile().mkdirs();
		saveFile.delete();
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(saveFile), 1024);
			byte[] bytes = new byte[1024];
			int len = 0;
			// isCancelled is checked between 1 KB reads, so a cancel stops the copy within one
			// buffer.
			while(!isCancelled() && (-1 != (len = is.read(bytes))) ){
				bos.write(bytes, 0, len);
			}
			bos.flush();
		}finally{
			try {
				if (bos != null){
					bos.close();
				}
				if (is != null){
					// Closing the input here means the caller's finally closes it a second time.
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private InputStream getInputStream(String url) throws Exception{
		InputStream is = null;
		URL aUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection)aUrl.openConnection();
		conn.setConnectTimeout(1000 * 10);
		// a server that stops sending midway fails the download instead of holding the thread
		conn.setReadTimeout(1000 * 10);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200){
			is = conn.getInputStream();
		} else {
			conn.disconnect();
		}
		return is;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getPath() {
		return mPath;
	}

	public int getSura() {
		return mSura;
	}

	public int getAya() {
		return mAya;
	}
	
}
