// Stand-in for the Baidu map SDK: offline map download events; never called, since nothing is downloaded.
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
