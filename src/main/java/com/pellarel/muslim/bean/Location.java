/*
 * Plain data holder for one place, filled and read through setters and getters with no checks and
 * no derived values.
 */
package com.pellarel.muslim.bean;

/**
 * A city of geography.db: name, country and coordinates, with its time zone id.
 */
public class Location {

	private String name;
	private String country_name;
	private double latitude;
	private double longitude;
	/**
	 * A time zone id string such as Africa/Cairo; nothing here checks that it names a real zone.
	 */
	private String zoneId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountry_name() {
		return country_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}
}
