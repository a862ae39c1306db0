// Stand-in for the Baidu map SDK: a map POI handed to MKMapViewListener.onClickMapPoi.
package com.baidu.mapapi.map;

public class MapPoi {
}
