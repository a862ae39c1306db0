// Stand-in for the Baidu map SDK: offline maps; there are no packages, downloaded or to download.
package com.baidu.mapapi.map;

import java.util.ArrayList;

public class MKOfflineMap {

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		return true;
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return null;
	}

	public ArrayList<MKOLSearchRecord> searchCity(String city) {
		return null;
	}

	public boolean start(int cityId) {
		return false;
	}
}
