// Stand-in for the Baidu map SDK: the my-location layer; it only keeps its data.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void enableCompass() {
	}

	public void setData(LocationData data) {
		this.data = data;
	}
}
