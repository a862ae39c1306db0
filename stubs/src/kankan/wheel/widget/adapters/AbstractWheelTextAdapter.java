// Stand-in for android-wheel (kankan.wheel.widget.adapters): the items of a wheel as texts.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Only texts here; the library's also builds each item's view.
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;
	private int textColor = 0xFF101010;
	private int textSize = 24;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
