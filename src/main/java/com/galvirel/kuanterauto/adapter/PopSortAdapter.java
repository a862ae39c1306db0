/*
 * Offers four fixed sort labels in a popup and highlights the one whose text equals the label
 * passed in at construction.
 */
package com.galvirel.kuanterauto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;

public class PopSortAdapter extends BaseAdapter {
	// 排序方式列表
	String[] sort = { "距离最近", "价格最低", "单量最多", "评分最高" };  
	LayoutInflater factory;
	String sortSelected;

	/**
	 * sortSelected must be non-null, because getView calls equals on it; a string that matches no
	 * label leaves every row unhighlighted.
	 */
	public PopSortAdapter(LayoutInflater factory, String sortSelected) {
		this.factory = factory;
		this.sortSelected = sortSelected;
	}

	@Override
	public int getCount() {
		return sort.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are the label strings themselves, so a click handler can read the chosen label
		// from getItem.
		return sort[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = factory.inflate(R.layout.list_sort_item, null);
		}
		TextView sort_type = (TextView) convertView
				.findViewById(R.id.sort_type);
		sort_type.setText(sort[position]);

		// 设置选中的排序方式背景
		if (sortSelected.equals(sort[position])) {
			convertView.setBackgroundResource(R.color.white);
		} else {
			convertView.setBackgroundResource(R.drawable.list_site_selector);
		}

		return convertView;
	}

}
