// Stand-in for android-wheel (kankan.wheel.widget.WheelView): a small view showing the current item's
// text; scroll() moves to the target item at once and reports the end of the scroll after its time.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.widget.TextView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends TextView {
	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Ignored here; the library's sets how many rows show.
	 */
	public void setVisibleItems(int count) {
	}

	public void setInterpolator(Interpolator interpolator) {
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, viewAdapter.getTextSize());
		setTextColor(viewAdapter.getTextColor());
		setText(viewAdapter.getItemText(currentItem));
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter.getItemsCount();
		// Non-cyclic out-of-range indexes are clamped here; the library ignores them.
		index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			setText(viewAdapter.getItemText(index));
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * The library's animates over time ms; this stub changes the item at once.
	 */
	public void scroll(int itemsToScroll, int time) {
		for (OnWheelScrollListener l : scrollingListeners) {
			l.onScrollingStarted(this);
		}
		setCurrentItem(currentItem + itemsToScroll);
		postDelayed(new Runnable() {
			public void run() {
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(WheelView.this);
				}
			}
		}, time);
	}
}
