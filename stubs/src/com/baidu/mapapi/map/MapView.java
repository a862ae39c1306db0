// Stand-in for the Baidu map SDK's map view: draws no map; it keeps its centre, zoom level and overlays, holds
// the app's popup views (MapView.LayoutParams), and tells its MKMapViewListener when the centre has moved
// (setCenter, animateTo or a drag) and when animateTo has finished, posted on the main looper. A tap is turned
// into a GeoPoint (256 px tiles at the zoom level, around the centre) and offered to the overlays, top first.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	static final int TAP_REACH_PX = 24;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKMapViewListener listener;
	private GeoPoint center = new GeoPoint(0, 0);
	float zoom = 12;
	boolean clickEnabled = true;
	private float downX;
	private float downY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	void moveTo(GeoPoint point, final boolean animated) {
		final boolean moved = point.getLatitudeE6() != center.getLatitudeE6()
				|| point.getLongitudeE6() != center.getLongitudeE6();
		center = point;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && moved) {
					listener.onMapMoveFinish();
				}
				if (listener != null && animated) {
					listener.onMapAnimationFinish();
				}
			}
		});
	}

	static double degreesPerPixel(float zoom) {
		return 360 / (256 * Math.pow(2, zoom));
	}

	double degreesPerPixel() {
		return degreesPerPixel(zoom);
	}

	private GeoPoint pointAt(float x, float y) {
		double d = degreesPerPixel() * 1E6;
		return new GeoPoint((int) (center.getLatitudeE6() - (y - getHeight() / 2f) * d),
				(int) (center.getLongitudeE6() + (x - getWidth() / 2f) * d));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (Math.abs(dx) + Math.abs(dy) > TAP_REACH_PX) {
				moveTo(pointAt(getWidth() / 2f - dx, getHeight() / 2f - dy), false);
			} else if (clickEnabled) {
				GeoPoint point = pointAt(event.getX(), event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(point, this)) {
						break;
					}
				}
			}
		}
		return true;
	}

	/** A child placed at a map point; the stand-in lays it out by its alignment only. */
	public static class LayoutParams extends FrameLayout.LayoutParams {

		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height, alignment);
		}
	}
}
