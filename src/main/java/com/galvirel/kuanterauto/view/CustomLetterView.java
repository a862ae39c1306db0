/*
 * Letter index for the brand list that reports the touched entry's position, which callers use as
 * a group position, instead of the letter text; setList sets a fixed 12sp text size and the
 * entries.
 */
package com.galvirel.kuanterauto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**
 * 品牌选择的字母索引栏: 通知的是字母在列表中的序号(即分组序号)
 */
public class CustomLetterView extends MyLetterSortView {

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public CustomLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(ArrayList<String> list, DisplayMetrics dm) {
		// scaledDensity converts 12sp to pixels, for example 24px at a scale of 2; setting it
		// before setData lets the redraw use it.
		textSize = 12 * dm.scaledDensity;
		setData(list.toArray(new String[list.size()]));
	}

	@Override
	protected void onLetterChanged(int index) {
		if (onTouchingLetterChangedListener != null)
			onTouchingLetterChangedListener.onTouchingLetterChanged(index);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(int groupPosition);
	}
}
