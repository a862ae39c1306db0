// Stand-in for the Baidu location SDK: one fix, as LocationClient fills it from the location.* system properties.
package com.baidu.location;

public class BDLocation {

	int locType = 62;
	double latitude;
	double longitude;
	String province;
	String city;
	String district;
	String addrStr;
	float radius;
	float direction;

	/** 161: a fix from the setting; 62: no fix. */
	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public float getRadius() {
		return radius;
	}

	public float getDirection() {
		return direction;
	}
}
