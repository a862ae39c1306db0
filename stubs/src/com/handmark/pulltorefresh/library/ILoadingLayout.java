// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the texts of the loading header.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
