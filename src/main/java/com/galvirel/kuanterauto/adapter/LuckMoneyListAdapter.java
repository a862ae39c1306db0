/*
 * Binds red packet entries to rows of luck_money_list_item, showing the remaining money, title,
 * validity range and restriction. A recycled view is reused when offered, but its four text views
 * are looked up again on each getView call. The list is held by reference, so edits to it, or a
 * call to setLuckMoneyList, appear once the adapter is told the data changed.
 */
package com.galvirel.kuanterauto.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.LuckMoneyInfo;

import java.util.LinkedList;

/**
 * 
 * @描述 .红包适配器
 */
@SuppressLint("InflateParams")
public class LuckMoneyListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private LinkedList<LuckMoneyInfo> luckMoneyList;

	public LuckMoneyListAdapter(Context pContext, LayoutInflater layoutInflater, LinkedList<LuckMoneyInfo> pRedPacketInfoList) {
		mContext = pContext;
		mLayoutInflater = layoutInflater;
		luckMoneyList = pRedPacketInfoList;
	}

	@Override
	public int getCount() {
		return luckMoneyList.size();
	}

	@Override
	public Object getItem(int position) {
		return luckMoneyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the model's own ids, unlike ChildxhAdapter and TradeOrderListAdapter, which
		// return the position.
		return luckMoneyList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.luck_money_list_item, null);
		}
		TextView redPackageMoneyAmountTv = (TextView) convertView.findViewById(R.id.redPackageMoneyAmountTv);
		TextView redPackageTitleTv = (TextView) convertView.findViewById(R.id.redPackageTitleTv);
		TextView validateTv = (TextView) convertView.findViewById(R.id.validateTv);
		TextView restrictionVal = (TextView) convertView.findViewById(R.id.restrictionVal);
		LuckMoneyInfo rpInfo = luckMoneyList.get(position);
		// Appending an empty string turns the numeric value into text, so setText shows it instead
		// of treating a number as a resource id.
		redPackageMoneyAmountTv.setText(rpInfo.getMoneyRemain() + "");
		redPackageTitleTv.setText(rpInfo.getTitle());
		// Validity prints as start, a hyphen, then end, with no spaces.
		validateTv.setText(rpInfo.getValidStart() + "-" + rpInfo.getValidEnd());
		restrictionVal.setText(rpInfo.getRestriction());
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	public LinkedList<LuckMoneyInfo> getLuckMoneyList() {
		return luckMoneyList;
	}

	/**
	 * Swaps the reference only, so call notifyDataSetChanged afterwards for the list view to
	 * redraw with the new entries.
	 */
	public void setLuckMoneyList(LinkedList<LuckMoneyInfo> mLuckMoneyList) {
		this.luckMoneyList = mLuckMoneyList;
	}

}
