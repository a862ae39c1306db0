/*
 * ExpandableListView that draws a pinned title for the group of the first visible row on top of
 * its rows. The title view is measured and laid out here but never added as a child.
 * configureHeaderView fills it through the adapter's HeaderAdapter and positions it on every
 * scroll and layout. dispatchDraw then paints it after the rows while mHeaderVisible is set.
 */
package com.galvirel.kuanterauto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 顶部固定显示当前分组标题的ExpandableListView. 适配器实现HeaderAdapter来填写标题.
 */
public class CustomExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface HeaderAdapter {
		void configureHeader(View header, int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scroll; a later setOnScrollListener call replaces this, and
		// the title then stops following scrolling.
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null)
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeaderView(getFirstVisiblePosition());
	}

	/**
	 * 标题显示第一可见行所在分组; 下一分组的标题行顶上来时把它推上去
	 */
	private void configureHeaderView(int position) {
		mHeaderVisible = false;
		if (mHeaderView == null || !(getExpandableListAdapter() instanceof HeaderAdapter) || getChildCount() == 0)
			return;
		int group = getPackedPositionGroup(getExpandableListPosition(position));
		if (group < 0)
			return;
		((HeaderAdapter) getExpandableListAdapter()).configureHeader(mHeaderView, group);
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		// When the row after the first visible one starts another group, the title is pushed up by
		// how far it overhangs the first row: a height of 40 and a first-row bottom of 25 give y =
		// -15, so its bottom meets the next group's title.
		if (getPackedPositionGroup(getExpandableListPosition(position + 1)) != group) {
			int bottom = getChildAt(0).getBottom();
			if (bottom < height)
				y = bottom - height;
		}
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
		mHeaderVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible)
			drawChild(canvas, mHeaderView, getDrawingTime());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
