/*
 * Performs an HTTP GET with the Apache client and returns the response body as text, or null when
 * the status is not 200 or the request fails.
 */
package com.pellarel.muslim.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {
	private static final String TAG = "HttpUtil";
	
	public static String httpGetJson( Context context, String url) throws Exception{
		String json = null;
		HttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Connecting may take up to 15 s; once connected, each read waits at most 5 s for
			// data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			httpClient = new DefaultHttpClient(httpParameters);
			if (httpClient != null) {
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int code = httpResponse.getStatusLine().getStatusCode();
				Log.i(TAG, "code:" + code);
				// Any other status, such as 404 or 500, leaves json null without reading the body.
				if (code == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					json = IOUtil.readTextFromInputStream(is);
				}
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, so the caller sees null instead of an exception.
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// closes the connection, whether or not the body was read
				httpClient.getConnectionManager().shutdown();
			}
		}
		return json;
	}

}
