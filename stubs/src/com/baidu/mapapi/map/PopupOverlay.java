// Stand-in for the Baidu map SDK: the bubble layer; the app shows its own popup view, so it does nothing.
package com.baidu.mapapi.map;

public class PopupOverlay {

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}
}
