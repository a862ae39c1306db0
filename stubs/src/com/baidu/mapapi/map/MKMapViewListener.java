// Stand-in for the Baidu map SDK: MapView events; MapView calls onMapMoveFinish when its centre moves and
// onMapAnimationFinish after animateTo.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onClickMapPoi(MapPoi poi);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}
