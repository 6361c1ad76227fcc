package com.pellarel.muslim.http;

/**
 * Holds the inputs for one DownloadClipTask; the instance given to its constructor is read.
 */
public class DownloadClipTaskPram {
	
	public String url = null;
	
	public String path = null;
	
	public int sura = -1;
	
	public int aya = -1;
	
	public IDownloadStateListener downloadStateListener = null;
	
}
