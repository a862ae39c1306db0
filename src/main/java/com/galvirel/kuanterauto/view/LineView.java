package com.galvirel.kuanterauto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Draws a white polyline, 5 pixels wide, through the points set on it.
 */
public class LineView extends View {
	
	List<Po> listPoints;
	public static class Po{
		public Po(){}
		public float x,y;
	}

	public LineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineView(Context context) {
		super(context);
	}

	
	Paint paint = new Paint();
	
	public List<Po> getListPoints() {
		return listPoints;
	}

	public void setListPoints(List<Po> listPoints) {
		this.listPoints = listPoints;
	}

	@Override
	public void draw(Canvas canvas) {
		// Two or more points are joined neighbour to neighbour, and any segment with a null end is
		// skipped. A single point is drawn as a dot of radius 5. An empty or null list draws
		// nothing. The base drawing (background) goes first so that the lines show over it.
		super.draw(canvas);
		if(listPoints!=null){
			// 设置画笔
			paint.setColor(Color.WHITE);// 白色
			paint.setAntiAlias(true);// 是否抗锯齿
			paint.setStrokeWidth(5);// 画笔线条宽度
			if (listPoints.size() > 1) {
				for (int i = 0; i < listPoints.size()-1; i++) {
					Po p = listPoints.get(i);
					Po p1 = listPoints.get(i+1);
					if(p != null && p1!= null){						
						canvas.drawLine(p.x, p.y, p1.x, p1.y, paint);// 画直线
					}
				}
			}else{
				for (int i = 0; i < listPoints.size(); i++) {
					Po p = listPoints.get(i);
					canvas.drawCircle(p.x, p.y, 5, paint);
				}
			}
		}
	}

	
}
