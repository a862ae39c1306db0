/*
 * ListView whose rows slide left to uncover an 80dp strip on their right. onInterceptTouchEvent
 * takes over a gesture once it is clearly horizontal. onTouchEvent then scrolls the touched row
 * within 0 to the strip width and, on release, settles it open or closed. mOpenRow remembers the
 * one open row, which a touch anywhere but on that row closes.
 */
package com.galvirel.kuanterauto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 列表项左滑显示右侧的按钮(如删除). 每行是比列表宽的横向布局, 右侧部分宽度为getRightViewWidth().
 */
public class SwipeListView extends ListView {

	private int mRightViewWidth;
	private int mTouchSlop;
	private float downX, downY;
	private boolean swiping;
	private View mTouchRow;
	private View mOpenRow;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 80dp in pixels, for example 160 at a density of 2.
		mRightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// 按到其他行时收起已打开的行
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				mOpenRow.scrollTo(0, 0);
				mOpenRow = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Horizontal travel must pass the touch slop and exceed vertical travel; once it does,
			// the list keeps the rest of the gesture.
			if (mTouchRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping)
			return super.onTouchEvent(ev);
		int start = mTouchRow == mOpenRow ? mRightViewWidth : 0;
		// Finger travel is subtracted from the row's starting offset and clamped: a closed row
		// with a 160px strip dragged 100px left reaches 100, which on release is over half and
		// opens.
		int x = Math.max(0, Math.min(mRightViewWidth, start - (int) (ev.getX() - downX)));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mTouchRow.scrollTo(x, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑过一半即打开, 否则收回
			boolean open = x > mRightViewWidth / 2;
			mTouchRow.scrollTo(open ? mRightViewWidth : 0, 0);
			mOpenRow = open ? mTouchRow : null;
			swiping = false;
			break;
		}
		return true;
	}
}
