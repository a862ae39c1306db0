/*
 * Vertical letter index bar. onDraw splits the height into equal slots, one per entry of letters,
 * and onTouchEvent maps the finger's y to a slot. Only when the slot changes does it highlight
 * that slot, show it in the optional TextView and call onLetterChanged. choose holds the
 * highlighted slot and is -1 while no finger is down; subclasses override onLetterChanged to
 * report something other than the letter.
 */
package com.galvirel.kuanterauto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引栏: 竖排显示字母, 手指按到的字母显示在中间的TextView上并通知监听者
 */
public class MyLetterSortView extends View {

	protected String[] letters = new String[0];
	/** 字体大小, 0时按高度计算 */
	protected float textSize = 0;
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public MyLetterSortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	public void setTextView(TextView textView) {
		mTextDialog = textView;
	}

	public void setData(String[] data) {
		letters = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0)
			return;
		float itemHeight = (float) getHeight() / letters.length;
		// With no fixed size the text is 70% of the smaller of slot height and width: a height of
		// 520 with 26 letters gives slots of 20 and 14px text on a view at least 20 wide.
		paint.setTextSize(textSize > 0 ? textSize : Math.min(itemHeight * 0.7f, getWidth() * 0.7f));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? 0xFF008CF0 : 0xFF666666);
			float x = (getWidth() - paint.measureText(letters[i])) / 2;
			canvas.drawText(letters[i], x, itemHeight * i + itemHeight * 0.75f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null)
				mTextDialog.setVisibility(View.GONE);
		} else if (letters.length > 0) {
			// Same slot arithmetic as drawing: y 250 on a height of 520 with 26 letters gives 12;
			// results outside 0 to length-1 are ignored.
			int c = (int) (event.getY() / getHeight() * letters.length);
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				onLetterChanged(c);
			}
		}
		invalidate();
		// Consuming every event keeps the moves and the release coming to this view.
		return true;
	}

	protected void onLetterChanged(int index) {
		if (onTouchingLetterChangedListener != null)
			onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
