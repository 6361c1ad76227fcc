/*
 * Keeps one shared manager that runs DownloadTask objects on a three-thread pool and refuses a URL
 * while it is still listed. download lists the URL, gives the task a per-URL lock and registers
 * itself as a listener before queuing. The task's success or failure callback then takes the URL
 * off the list.
 */
package com.pellarel.muslim.http;

import android.util.Log;

import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque;
import com.pellarel.muslim.util.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadManager implements IDownloadStateListener {

	private static final String TAG = "DownloadManager";
	
	private static DownloadManager mInstance = null;
	
	private ThreadPoolExecutor mThreadPool = null;
	
	/**
	 * Holds one lock per URL key. getLock adds the entries and nothing here removes them, so a URL
	 * keeps the same lock.
	 */
	private final Map<String, ReentrantLock> mLockMap = Collections.synchronizedMap(new HashMap<String, ReentrantLock>());
	
	private final List<String> mDownloadList = Collections.synchronizedList(new ArrayList<String>());
	
	private DownloadManager(){}
	
	public static DownloadManager getInstance(){
		synchronized (DownloadManager.class) {
			if (mInstance == null){
				mInstance = new DownloadManager();
			}
		}
		return mInstance;
	}
	
	/**
	 * Looks for a file named by MD5Util.encodeMD5String of the url inside the directory path. A
	 * null url or path gives false.
	 */
	public boolean isFileDownloaded(String url, String path){
		boolean ret = false;
		if (path != null && url != null){
			String fileName = MD5Util.encodeMD5String(url);
			String absPath = path + File.separator + fileName;
			File f = new File(absPath);
			ret = f.exists();
		}
		return ret;
	}
	
	public boolean isFileDownloading(String url){
		if (url == null){
			return false;
		}
		return mDownloadList.contains(url);
	}
	
	public void download(DownloadTask task){
		if (task == null){
			Log.w(TAG, getClass().getSimpleName() + "->download() downloadTask null!");
			return;
		}
		String url = task.getUrl();
		if (url != null){
			// Rejects a second request for a URL still listed; the entry is removed only by the
			// success or failure callbacks. The check and the add are one step for all threads.
			synchronized (mDownloadList) {
				if (mDownloadList.contains(url)){
					return;
				}else {
					mDownloadList.add(url);
				}
			}
		}else {
			return;
		}
		ReentrantLock lock = this.getLock(url);
		task.setLock(lock);
		task.addDownloadListener(this);
		Executor pool = this.getExecutor();
		pool.execute(task);
	}
	
	private Executor getExecutor(){
		if (mThreadPool == null || mThreadPool.isShutdown()){
			// Because the deque is LIFO, the task queued most recently starts next once all three
			// threads are busy.
			LIFOLinkedBlockingDeque<Runnable> queue = new LIFOLinkedBlockingDeque<Runnable>();
			mThreadPool = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, queue);
		}
		return mThreadPool;
	}
	
	public void shutDownThreadPool(){
		if (mThreadPool != null){
			// shutdown still runs tasks already queued. Clearing the field lets getExecutor build
			// a fresh pool on the next download.
			mThreadPool.shutdown();
			mThreadPool = null;
		}
	}
	
	/**
	 * A null key returns null. Otherwise the first call for a key creates its lock and later calls
	 * reuse it.
	 */
	public ReentrantLock getLock(String fileName){
		ReentrantLock ret = null;
		if (fileName == null){
			return ret;
		}
		ret = mLockMap.get(fileName);
		if (ret == null){
			ret = new ReentrantLock();
			mLockMap.put(fileName, ret);
		}
		return ret;
	}

	@Override
	public void downloadSucceeded(String url, String path) {
		Log.i(TAG, "remove url = " + url);
		if (url != null){
			mDownloadList.remove(url);
		}
	}

	@Override
	public void downloadFailed(String url, int errorCode) {
		Log.i(TAG, "remove url = " + url);
		if (url != null){
			mDownloadList.remove(url);
		}
	}
}
