/*
 * Adapter for CityArea.Circle items that shows one name per row and highlights the row at
 * circle_selected. setCircle_selected only stores the index, so the caller must refresh the list
 * for the colour to change. A null list counts as empty.
 */
package com.galvirel.kuanterauto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.CityArea;

import java.util.List;

/**
 * 区域弹窗右侧的商圈列表
 */
public class PopCityCircleAdapter extends BaseAdapter {
	private List<CityArea.Circle> circleList;
	/**
	 * -1 highlights no row.
	 */
	private int circle_selected = -1;
	LayoutInflater factory;

	public PopCityCircleAdapter(LayoutInflater factory, List<CityArea.Circle> circleList) {
		this.factory = factory;
		this.circleList = circleList;
	}

	@Override
	public int getCount() {
		return circleList != null ? circleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return circleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conview, ViewGroup parent) {
		if (conview == null) {
			// Recycled rows are reused; the colour is set on every bind, so a reused row never
			// keeps an old highlight.
			conview = factory.inflate(R.layout.list_servicetype_item, null);
		}
		TextView service_type = (TextView) conview.findViewById(R.id.service_type);
		service_type.setText(circleList.get(position).getName());
		// 选中的商圈用蓝色字
		service_type.setTextColor(position == circle_selected ? 0xFF008CF0 : 0xFF333333);
		return conview;
	}

	public void setCircle_selected(int circle_selected) {
		this.circle_selected = circle_selected;
	}
}
