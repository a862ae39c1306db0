// Stand-in for the Baidu map SDK: click listener of a PopupOverlay.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
