// Stand-in for the Baidu map SDK: moves and zooms its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, false);
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point, true);
	}

	public boolean setZoom(float zoom) {
		mapView.zoom = Math.max(3, Math.min(19, zoom));
		return true;
	}

	// The largest zoom level at which the spans fit in the view.
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = mapView.getWidth() > 0 ? mapView.getWidth() : 480;
		int h = mapView.getHeight() > 0 ? mapView.getHeight() : 800;
		float zoom = 19;
		while (zoom > 3 && (latSpanE6 > h * MapView.degreesPerPixel(zoom) * 1E6
				|| lonSpanE6 > w * MapView.degreesPerPixel(zoom) * 1E6)) {
			zoom--;
		}
		mapView.zoom = zoom;
	}

	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}
}
