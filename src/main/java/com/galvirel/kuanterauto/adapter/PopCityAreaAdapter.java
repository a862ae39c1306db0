/*
 * Lists city areas in a popup and highlights the row whose position equals the static
 * selected_area. The list stays null until setServiceData is called, and until then getCount
 * reports 0, so no rows are requested.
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

public class PopCityAreaAdapter extends BaseAdapter {
	private List<CityArea> cityAreaList;
	/**
	 * Static, so every instance shares one selection; it holds a position, not an area id.
	 */
	public static int selected_area = 0;
	LayoutInflater factory;

	public PopCityAreaAdapter(LayoutInflater factory) {
		this.factory = factory;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (cityAreaList != null) {
			size = cityAreaList.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return cityAreaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conview, ViewGroup parent) {
		// Reused rows get both their text and their background set again, so a reused row does not
		// keep an old highlight.
		if (conview == null) {
			conview = factory.inflate(R.layout.list_servicetype_item, null);
		}

		TextView service_type = (TextView) conview
				.findViewById(R.id.service_type);
		service_type.setText(cityAreaList.get(position).getName());

		// 设置选中区域的背景
		if (position == selected_area) {
			conview.setBackgroundResource(R.drawable.white_background);
		} else {
			conview.setBackgroundResource(R.drawable.list_site_selector);
		}

		return conview;
	}

	public List<CityArea> getServiceData() {
		return cityAreaList;
	}

	public void setServiceData(List<CityArea> serviceData) {
		this.cityAreaList = serviceData;
	}

}
