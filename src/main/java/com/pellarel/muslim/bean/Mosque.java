/*
 * Models a nearby mosque and builds lists of them from a places-search JSON reply. parseJson reads
 * each result's name, vicinity and geometry.location. It computes the great-circle distance in
 * kilometres from the caller's point with getDistatce and stores it truncated to an int, together
 * with the type the caller passed in.
 */
package com.pellarel.muslim.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mosque {
	private static final String TAG = "Mosque";

	private String mName;
	private String mVicinity;
	private double mLat;
	private double mLng;
	/**
	 * Whole kilometres, truncated: 2.9 km is stored as 2.
	 */
	private int mDistance;
	private int mType;

	public Mosque() {

	}

	public Mosque(String name, String vicinity, double lat, double lng,
			int distance,int type) {
		mName = name;
		mVicinity = vicinity;
		mLat = lat;
		mLng = lng;
		mDistance = distance;
		mType=type;
	}
	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getVicinity() {
		return mVicinity;
	}

	public void setVicinity(String mVicinity) {
		this.mVicinity = mVicinity;
	}

	public double getLat() {
		return mLat;
	}

	public void setLat(double mLat) {
		this.mLat = mLat;
	}

	public double getLng() {
		return mLng;
	}

	public void setLng(double mLng) {
		this.mLng = mLng;
	}

	public int getDistance() {
		return mDistance;
	}

	public void setDistance(int mDistance) {
		this.mDistance = mDistance;
	}
	
	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}
	public  static List<Mosque> parseJson(String jsonString, double _lat, double _lng,int type) {
		List<Mosque> mosqueslist = new ArrayList<Mosque>();
		try {
			JSONObject mJsonObject = new JSONObject(jsonString);
			String status = mJsonObject.getString("status");
			// Any other status yields an empty list.
			if (status.equals("OK")) {
				Log.i(TAG, "status-" + status);
				JSONArray results = mJsonObject.getJSONArray("results");
				for (int i = 0; i < results.length(); i++) {
					JSONObject jo = results.getJSONObject(i);

					// get name mosques
					String name = jo.getString("name");
					// get Vicinity mosques
					String vicinity = jo.getString("vicinity");

					JSONObject geoJsonObject = jo.getJSONObject("geometry");
					JSONObject locationJsonObject = geoJsonObject
							.getJSONObject("location");
					double lat = locationJsonObject.getDouble("lat");
					double lng = locationJsonObject.getDouble("lng");

					double distance = getDistatce(lat, _lat, lng, _lng);
					Mosque mosque = new Mosque(name, vicinity, lat, lng,
							(int) distance,type);
					mosqueslist.add(mosque);
				}
			}
		} catch (Exception ex) {
			// Any parse error stops the loop, so the returned list keeps only the results read
			// before the failing one.
			ex.printStackTrace();
		}
		return mosqueslist;
	}
	
	// get distance by lat,lon
		// return in km
		private static double getDistatce(double lat1, double lat2, double lon1,
				double lon2) {
			// Haversine formula: a is the squared half-chord between the points, c the central
			// angle in radians, and multiplying by this radius gives the distance in kilometres.
			int Radius = 6371;// radius of earth in Km

			// Degrees become radians by multiplying by pi over 180; e.g. points one degree of
			// latitude apart give about 6371 × 0.01745 ≈ 111 km.
			double dLat = (Math.PI * (lat2 - lat1)) / 180;
			double dLon = (Math.PI * (lon2 - lon1)) / 180;
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos((lat1 * Math.PI) / 180)
					* Math.cos((lat2 * Math.PI) / 180) * Math.sin(dLon / 2)
					* Math.sin(dLon / 2);
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			double d = Radius * c;
			// Distance in Km
			return d;
		}

}
