/*
 * Shows vehicle model names in a list using a view holder. The first inflation of a row looks up
 * its views once and stores them in a Holder set as the row's tag. Recycled rows read that tag
 * instead of searching their views again.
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
import com.galvirel.kuanterauto.model.VehicleModel;

import java.util.ArrayList;

// 车型款式适配器
public class ChildBrandModelsAdapter extends BaseAdapter {

	private ArrayList<VehicleModel> vehicleModelList = null;
	private Context context = null;

	public ChildBrandModelsAdapter(Context context, ArrayList<VehicleModel> childxh) {
		vehicleModelList = childxh;
		this.context = context;
	}

	@Override
	public int getCount() {
		return vehicleModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return vehicleModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A holder is made only for a newly inflated row; a recycled row already carries one from
		// setTag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_childxh_item, null);
			// 型号
			holder.tv_pp = (TextView) convertView.findViewById(R.id.tv_pp);
			holder.rl_pp_x = (RelativeLayout) convertView.findViewById(R.id.rl_pp_x);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String str = vehicleModelList.get(position).getName();
		// A null or empty name is shown as empty text, so a recycled row does not keep the
		// previous model's name.
		if(str!=null && !str.equals("")){
			holder.tv_pp.setText(vehicleModelList.get(position).getName());
		}else{
			holder.tv_pp.setText("");
		}
		return convertView;
	}

	/**
	 * Holds one row's views, found once when the row is inflated.
	 */
	class Holder {
		TextView tv_pp;
		RelativeLayout rl_pp_x;
	}

}
