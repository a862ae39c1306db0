// Stand-in for the Baidu map SDK: a downloaded offline city package.
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
	public String cityName;
}
