// Stand-in for the Baidu map SDK: the map manager's state listener; the stand-in never calls it.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
