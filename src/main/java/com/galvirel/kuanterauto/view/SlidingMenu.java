/*
 * Container holding up to three panes side by side, a left menu, a centre view and a right view,
 * that shows the left menu by scrolling its own content. onMeasure gives the centre the full width
 * and every other child four fifths of it. onLayout places the left menu just off the left edge
 * and the right view just off the right edge. showLeftView animates scrollX between 0 and minus
 * the menu width through mScroller, which computeScroll advances frame by frame.
 */
package com.galvirel.kuanterauto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右菜单容器: 左菜单在中间视图左侧, 右视图在其右侧; showLeftView()打开或关闭左菜单.
 */
public class SlidingMenu extends ViewGroup {

	private View mLeftView;
	private View mCenterView;
	private View mRightView;
	private boolean leftMenuOpen = false;
	private Scroller mScroller;
	private List<OnMenuOpenedListenner> openedListenners = new ArrayList<OnMenuOpenedListenner>();
	private List<OnMenuStateChangeListenner> stateChangeListenners = new ArrayList<OnMenuStateChangeListenner>();

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setLeftView(View view) {
		mLeftView = view;
		addView(view);
	}

	public void setCenterView(View view) {
		mCenterView = view;
		addView(view);
	}

	public void setRightView(View view) {
		mRightView = view;
		addView(view);
	}

	// 菜单宽度为屏幕宽度的4/5
	private int getMenuWidth() {
		// getWidth() is 0 before the first layout, so the value only means something afterwards.
		return getWidth() * 4 / 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child == mCenterView ? width : width * 4 / 5;
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = getMenuWidth();
		if (mLeftView != null)
			mLeftView.layout(-menuWidth, 0, 0, height);
		if (mCenterView != null)
			mCenterView.layout(0, 0, width, height);
		if (mRightView != null)
			mRightView.layout(width, 0, width + menuWidth, height);
		// Snapping only when no animation runs keeps a layout pass in the middle of a slide from
		// cutting it short.
		if (mScroller.isFinished())
			scrollTo(leftMenuOpen ? -menuWidth : 0, 0);
	}

	/**
	 * 左菜单关闭时打开它, 打开时关闭它
	 */
	public void showLeftView() {
		leftMenuOpen = !leftMenuOpen;
		// dx is measured from the current scroll position, so a toggle during a slide turns around
		// from where it is; a width of 1000 gives a menu of 800, and opening from 0 scrolls by
		// -800 over 300 ms.
		int dx = (leftMenuOpen ? -getMenuWidth() : 0) - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, 300);
		invalidate();
		// Listeners hear about the change as the slide starts, not when it ends.
		for (OnMenuStateChangeListenner l : stateChangeListenners) {
			if (leftMenuOpen)
				l.onMenuOpened();
			else
				l.onMenuClosed();
		}
		if (leftMenuOpen) {
			for (OnMenuOpenedListenner l : openedListenners)
				l.onOpened();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public boolean isLeftMenuOpen() {
		return leftMenuOpen;
	}

	public void addOnMenuOpenedListenner(OnMenuOpenedListenner l) {
		openedListenners.add(l);
	}

	public void addOnMenuStateChangeListenner(OnMenuStateChangeListenner l) {
		stateChangeListenners.add(l);
	}

	public interface OnMenuOpenedListenner {
		void onOpened();
	}

	public interface OnMenuStateChangeListenner {
		void onMenuOpened();

		void onMenuClosed();
	}
}
