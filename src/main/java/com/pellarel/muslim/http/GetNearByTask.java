/*
 * Fetches mosque data from each given URL in the background, parses it relative to the position
 * passed in, merges the results and sorts them nearest first. Each URL's index in the argument
 * array is passed to Mosque.parseJson as its type. onPostExecute reports the merged list on
 * success, or a failure when no URL produced a list.
 */
package com.pellarel.muslim.http;

import android.os.AsyncTask;
import android.util.Log;

import com.pellarel.muslim.bean.Mosque;
import com.pellarel.muslim.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetNearByTask extends AsyncTask<String, Void, List<Mosque>>{

	private static final String TAG = "GetNearByTask";
	
	public interface IGetNearByTaskListener{
		public void onRequestSucceeded(List<Mosque> mosqueList);
		public void onRequestFailed();
	}
	
	private IGetNearByTaskListener mListener = null;
	
	private double mLat = 0;
	
	private double mLng = 0;
	
	public GetNearByTask(IGetNearByTaskListener listener, double lat, double lng){
		mListener = listener;
		mLat = lat;
		mLng = lng;
	}
	
	@Override
	protected List<Mosque> doInBackground(String... uriList) {
		if (uriList != null){
			List<Mosque> mosqueList = null;
			// URLs that fail are skipped, so the list stays null only when every URL fails or the
			// array is empty.
			for (int i = 0; i < uriList.length; i++){
				List<Mosque> l = getMosques(uriList[i], i);
				if (l != null){
					if (mosqueList == null){
						mosqueList = new ArrayList<Mosque>();
					}
					mosqueList.addAll(l);
				}
			}
			if (mosqueList != null){
				Comparator<Mosque> c = new MosqueComparator();
				Collections.sort(mosqueList, c);
			}
			return mosqueList;
		}
		return null;
	}
	
	/**
	 * Returns null for a null uri, a non-200 code, or an I/O or URL error. The finally closes the
	 * stream and connection in every case.
	 */
	private List<Mosque> getMosques(String uri, int type){
		if (uri == null){
			return null;
		}
		List<Mosque> mosqueList = null;
		InputStream is = null;
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(uri);
			httpURLConnection = (HttpURLConnection)url.openConnection();
			httpURLConnection.setConnectTimeout(1000 * 10);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoInput(true);   
			httpURLConnection.connect(); 
			int responseCode = httpURLConnection.getResponseCode();
			Log.i(TAG, "URL connection code: " + responseCode);
			if (responseCode == 200){
				is = httpURLConnection.getInputStream();
				String text = IOUtil.readTextFromInputStream(is);
				mosqueList = Mosque.parseJson(text, mLat, mLng, type);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpURLConnection != null){
				httpURLConnection.disconnect();
			}
		}
		return mosqueList;
	}
	
	@Override
	protected void onPostExecute(List<Mosque> mosqueList) {
		// With no listener the result is dropped.
		if (mListener != null){
			if (mosqueList != null){
				mListener.onRequestSucceeded(mosqueList);
			}else {
				mListener.onRequestFailed();
			}
		}
	}
	
	public class MosqueComparator implements Comparator<Mosque> {

		@Override
		public int compare(Mosque aBean_mosque,
				Mosque bBean_mosque) {
			// Sorts in ascending order. For distances 120 and 300, 120 - 300 = -180, so the 120
			// mosque comes first.
			return aBean_mosque.getDistance() - bBean_mosque.getDistance();
		}

	}
	
}
