/*
 * Lists service categories in a popup and highlights the row at the static selected position. Data
 * arrives through setServiceData, which appends to an internal list that starts empty.
 */
package com.galvirel.kuanterauto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.GalvirelService;

import java.util.ArrayList;
import java.util.List;

public class PopServiceTypeAdapter extends BaseAdapter {

	private List<GalvirelService> serviceData = new ArrayList<GalvirelService>();
	/**
	 * Static, so every instance shares one selected position.
	 */
	public static int selected = 0;
	LayoutInflater factory;

	public PopServiceTypeAdapter(LayoutInflater factory) {
		this.factory = factory;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (serviceData != null) {
			size = serviceData.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return serviceData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conview, ViewGroup parent) {
		if (conview == null) {
			conview = factory.inflate(R.layout.list_servicetype_item, null);
		}

		TextView service_type = (TextView) conview
				.findViewById(R.id.service_type);
		service_type.setText(serviceData.get(position).getCategoryName());

		// 设置选中的服务颜色值
		if (position == selected) {
			conview.setBackgroundResource(R.color.white);
		} else {
			conview.setBackgroundResource(R.drawable.list_site_selector);
		}

		return conview;
	}

	public List<GalvirelService> getServiceData() {
		// Returns the internal list itself, so changes made to it alter what the popup shows.
		return serviceData;
	}

	public void setServiceData(List<GalvirelService> serviceData) {
		// Each call appends without clearing, so passing the same list twice shows every category
		// twice; a null list is ignored.
		if(null!=serviceData)
			this.serviceData.addAll(serviceData);
	}

}
