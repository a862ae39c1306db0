// Stand-in for android-wheel (kankan.wheel.widget): told when a scroll starts and ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
