// Stand-in for the Baidu map SDK: an offline package found by MKOfflineMap.searchCity.
package com.baidu.mapapi.map;

public class MKOLSearchRecord {
	public int cityID;
}
