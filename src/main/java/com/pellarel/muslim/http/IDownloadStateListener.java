/*
 * Callback contract for download outcomes. downloadSucceeded may throw, and failures carry one of
 * these error codes.
 */
package com.pellarel.muslim.http;

public interface IDownloadStateListener {

	static final int ERROR_UNKNOWN = 1;
	
	static final int ERROR_NO_SD_CARD = 2;
	
	static final int ERROR_IO = 4;
	
	public void downloadSucceeded(String url, String path) throws Exception;
	
	public void downloadFailed(String url, int errorCode);
	
}
