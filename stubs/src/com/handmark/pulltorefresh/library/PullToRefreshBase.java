// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a layout holding the
// refreshable view; pull(Mode) is what a pull gesture from the start or the end calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public enum State {
		RESET, PULL_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * This stub ignores the flag, whereas in the library it decides whether the list may scroll
	 * during a refresh.
	 */
	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	/**
	 * Each proxy this stub returns drops the label it is given.
	 */
	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
			}
		};
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/**
	 * Unlike in the library, this reset sends nothing to the OnPullEventListener.
	 */
	public final void onRefreshComplete() {
		mState = State.RESET;
	}

	/** A pull from the start (PULL_FROM_START) or the end (PULL_FROM_END), released: refreshes if the mode allows it. */
	public void pull(Mode direction) {
		if (isRefreshing() || (mMode != Mode.BOTH && mMode != direction)) {
			return;
		}
		setState(State.PULL_TO_REFRESH, direction);
		setState(State.REFRESHING, direction);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void setState(State state, Mode direction) {
		mState = state;
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, state, direction);
		}
	}
}
