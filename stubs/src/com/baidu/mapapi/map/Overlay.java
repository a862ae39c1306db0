// Stand-in for the Baidu map SDK: a layer of a MapView; a tap on the map is offered to each layer, top first.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Overlay {

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
