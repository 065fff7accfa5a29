/*
 * Value holder for one location result. The coordinates are fixed at construction, the address
 * parts are filled later by package code, and a comma-joined string is built from whichever parts
 * are present.
 */
package com.renvemex.component.location;

import android.text.TextUtils;

/**
 * 一次定位的结果：经纬度，以及 Geocoder 解析出的省、市、区、街道、门牌号（可能没有）。
 */
public class GpsLocation {

	private final double latitude;
	private final double longitude;
	private String provinces;
	private String city;
	private String district;
	private String street;
	private String streetNumber;

	/**
	 * The package-private constructor and setAddress confine creation and filling to this package.
	 */
	GpsLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	void setAddress(String provinces, String city, String district, String street,
			String streetNumber) {
		this.provinces = provinces;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvinces() {
		return provinces;
	}

	public String getCity() {
		return city;
	}

	/**
	 * 是否解析出了地址（省、市、区、街道、门牌号中至少一项）。
	 */
	public boolean hasAddr() {
		return !TextUtils.isEmpty(getAddrSpiltByComma());
	}

	/**
	 * 省、市、区、街道、门牌号中不为空的部分，以逗号连接。
	 */
	public String getAddrSpiltByComma() {
		StringBuilder sb = new StringBuilder();
		// The order is fixed as province, city, district, street, number, and null or empty parts
		// are skipped, so no doubled commas appear. Example: (A, null, C, "", E) gives "A,C,E".
		for (String part : new String[] { provinces, city, district, street, streetNumber }) {
			if (!TextUtils.isEmpty(part)) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
