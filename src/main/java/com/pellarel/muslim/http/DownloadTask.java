/*
 * Fetches one URL with an HTTP GET, streams the body into the file at mPath and tells each
 * registered listener whether it worked. run holds the lock from setLock, when one is set, across
 * the delete, fetch, write and success callbacks. Tasks sharing that lock therefore never write
 * the file at the same time. Listeners and the lock must be set before the task is executed, since
 * run reads them on the pool thread.
 */
package com.pellarel.muslim.http;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadTask implements Runnable {

	private static final String TAG = "DownloadTask";
	
	private final List<IDownloadStateListener> mDownloadListeners = new ArrayList<IDownloadStateListener>();
	
	private String mUrl = null;
	
	private String mPath = null;
	
	private ReentrantLock mLock = null;
	
	public DownloadTask() {}

	public DownloadTask(String url, String path){
		this.mUrl = url;
		this.mPath = path;
	}
	
	@Override
	public void run() {
		Log.i(TAG, getClass().getSimpleName() + "->run() url: " + mUrl);
		File f = new File(mPath);
		file : {
			try {
				if (mLock != null){
					mLock.lock();
				}
				// Removes any earlier copy first, so after a failed run no file remains at mPath.
				f.delete();
				InputStream is = this.getInputStream(mUrl);
				// A non-200 response gives a null stream. Breaking out of the labeled block jumps
				// to the failure path after the finally has released the lock.
				if (is == null){
					break file;
				}
				this.saveFile(is, f);
				Log.i(TAG, "url: " + mUrl + ", file: " + f.getAbsolutePath() + " downloaded!");
				// If a success listener throws, the catch below deletes the file and the failure
				// callbacks run as well.
				this.downloadFileSucceeded(f);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				f.delete();
			}finally{
				if (mLock != null){
					mLock.unlock();
				}
			}
		}
		Log.i(TAG, "url: " + mUrl + ", file: " + f.getAbsolutePath() + " download failed!");
		this.downloadFileFailed();
		
	}
	
	private void downloadFileFailed(){
		for (IDownloadStateListener listener : mDownloadListeners){
			if (listener != null){
				listener.downloadFailed(mUrl, IDownloadStateListener.ERROR_IO);
			}
		}
	}
	
	private void downloadFileSucceeded(File f) throws Exception{
		for (IDownloadStateListener listener : mDownloadListeners){
			if (listener != null){
				listener.downloadSucceeded(mUrl, f.getAbsolutePath());
			}
		}
	}

	private void saveFile(InputStream is, File saveFile) throws Exception{
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(saveFile), 1024);
			byte[] bytes = new byte[1024];
			int len = 0;
			// Copies in 1024-byte chunks until read returns -1. The finally closes both streams
			// even when a write throws.
			while(-1 != (len = is.read(bytes)) ){
				bos.write(bytes, 0, len);
			}
			bos.flush();
		}finally{
			try {
				if (bos != null){
					bos.close();
				}
				if (is != null){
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
	
	/**
	 * Null listeners are ignored, and a listener added twice is notified twice.
	 */
	public void addDownloadListener(IDownloadStateListener listener){
		if (listener != null){
			mDownloadListeners.add(listener);
		}
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public ReentrantLock getLock() {
		return mLock;
	}

	public void setLock(ReentrantLock lock) {
		this.mLock = lock;
	}

	public static String getTag() {
		return TAG;
	}
	
}
