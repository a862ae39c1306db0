// Stand-in for the Baidu map SDK: a layer of markers; a tap on the map within a marker's reach calls onTap(index).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps marker items in a list and draws nothing, unlike the Baidu SDK, which draws each marker;
 * the constructor ignores its arguments.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	protected Item createItem(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	public Item getItem(int i) {
		return createItem(i);
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public boolean removeItem(Item item) {
		return items.remove(item);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	public boolean updateItem(Item item) {
		return items.contains(item);
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		double reach = MapView.TAP_REACH_PX * mapView.degreesPerPixel() * 1E6;
		for (int i = 0; i < size(); i++) {
			GeoPoint p = getItem(i).getPoint();
			if (Math.abs(p.getLatitudeE6() - point.getLatitudeE6()) <= reach
					&& Math.abs(p.getLongitudeE6() - point.getLongitudeE6()) <= reach) {
				return onTap(i);
			}
		}
		return false;
	}
}
