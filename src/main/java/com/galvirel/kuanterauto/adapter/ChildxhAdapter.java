/*
 * Feeds a list view with one row per string in the given list, each row showing that string in the
 * tv_pp text view of lv_childxh_item. Rows are recycled through a Holder stored as the view's tag,
 * so each recycled row is inflated and has its child views looked up only once.
 */
package com.galvirel.kuanterauto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;

import java.util.ArrayList;

public class ChildxhAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, and read directly by getCount and getView, so a null list
	 * makes both throw.
	 */
	private ArrayList<String> childxh = null;
	// 上下文内容
	private Context context = null;

	public ChildxhAdapter(Context context,ArrayList<String> childxh) {
		this.childxh = childxh;
		this.context = context;
	}

	@Override
	public int getCount() {
		return childxh.size();
	}

	@Override
	public Object getItem(int position) {
		return childxh.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row gets a Holder attached with setTag, and a recycled row returns that same
		// Holder from getTag, so both branches must keep using the same tag type.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_childxh_item, null);
			holder.tv_pp = (TextView) convertView.findViewById(R.id.tv_pp);
			holder.rl_pp_x = (RelativeLayout) convertView.findViewById(R.id.rl_pp_x);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String tv = childxh.get(position);
		// A null or empty string clears the text, which also wipes what the recycled row showed
		// before.
		if (tv != null && !tv.equals("")) {
			holder.tv_pp.setText(childxh.get(position));
		} else {
			holder.tv_pp.setText("");
		}
		return convertView;
	}

	class Holder {
		TextView tv_pp;
		RelativeLayout rl_pp_x;
		
	}

}
