/*
 * Adapter for GalvirelService.Service items that shows each category name in its own row and
 * highlights the row at service_selected. setService_selected only stores the index, and the
 * caller must notify the list to redraw it. A null list is reported as zero rows.
 */
package com.galvirel.kuanterauto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.GalvirelService;

import java.util.List;

/**
 * 服务弹窗右侧的子类服务列表
 */
public class PopServiceAdapter extends BaseAdapter {
	private List<GalvirelService.Service> serviceList;
	/**
	 * -1 highlights no row.
	 */
	private int service_selected = -1;
	LayoutInflater factory;

	public PopServiceAdapter(LayoutInflater factory, List<GalvirelService.Service> serviceList) {
		this.factory = factory;
		this.serviceList = serviceList;
	}

	@Override
	public int getCount() {
		return serviceList != null ? serviceList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return serviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conview, ViewGroup parent) {
		if (conview == null) {
			// Recycled rows are reused; text and colour are set on every bind, so a reused row
			// never keeps an old highlight.
			conview = factory.inflate(R.layout.list_servicetype_item, null);
		}
		TextView service_type = (TextView) conview.findViewById(R.id.service_type);
		service_type.setText(serviceList.get(position).getCategoryName());
		// 选中的服务用蓝色字
		service_type.setTextColor(position == service_selected ? 0xFF008CF0 : 0xFF333333);
		return conview;
	}

	public void setService_selected(int service_selected) {
		this.service_selected = service_selected;
	}
}
