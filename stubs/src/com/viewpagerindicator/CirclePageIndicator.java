// Stand-in for ViewPagerIndicator (com.viewpagerindicator.CirclePageIndicator): a row of small circles,
// the current page's filled, that follows the ViewPager it is set on.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3 * getResources().getDisplayMetrics().density;
	}

	/**
	 * The library's throws IllegalStateException for a pager without adapter; this stub accepts
	 * it.
	 */
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		float step = mRadius * 4;
		float x = (getWidth() - step * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mCurrentPage ? 0xFFFFFFFF : 0x80FFFFFF);
			canvas.drawCircle(x + i * step, getHeight() / 2f, mRadius, mPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize((int) (mRadius * 4), heightMeasureSpec));
	}

	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	/**
	 * Empty here; the library's slides the filled circle with the offset.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
