/*
 * Lists trade orders as rows of trade_order_list_item showing shop name, service name, order time
 * and a signed amount in yuan. getView inflates a new row on every call and ignores convertView,
 * so nothing from an earlier row carries over.
 */
package com.galvirel.kuanterauto.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.TradeOrder;

import java.util.LinkedList;

/**
 * 
 * @描述 .消费记录关联的适配器
 */
@SuppressLint("InflateParams")
public class TradeOrderListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Held by reference. The getter and setter named after a consumer log list read and replace
	 * this same field.
	 */
	private LinkedList<TradeOrder> mTradeOrderList;

	public TradeOrderListAdapter(LayoutInflater layoutInflater, LinkedList<TradeOrder> consumerLogList) {
		this.mLayoutInflater = layoutInflater;
		mTradeOrderList = consumerLogList;
	}

	@Override
	public int getCount() {
		return mTradeOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTradeOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id no longer matches the same order once the list is
		// replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeOrder mTradeOrder = mTradeOrderList.get(position);
		View view = mLayoutInflater.inflate(R.layout.trade_order_list_item, null);
		TextView tradeName = (TextView) view.findViewById(R.id.tradeName);
		tradeName.setText(mTradeOrder.getShopName());
		TextView consumeServiceNameTv = (TextView) view.findViewById(R.id.consumeServiceNameTv);
		consumeServiceNameTv.setText(mTradeOrder.getOrderServiceName());
		TextView consumeTimeTv = (TextView) view.findViewById(R.id.consumeTimeTv);
		consumeTimeTv.setText(mTradeOrder.getOrderTime());
		TextView consumePriceTv = (TextView) view.findViewById(R.id.totalConsumePriceTv);
		// Order type "2" shows as a credit with a plus sign in 0xFF1ABC9C. Every other type,
		// including null, shows as a debit with a minus in 0xFFFF8C00. For example, type "2" with
		// amount 50 gives "+50元", and type "1" gives "-50元". Calling equals on the literal keeps a
		// null type from throwing.
		if ("2".equals(mTradeOrder.getOrderType())) {// 冲值
			consumePriceTv.setText("+"+mTradeOrder.getOrderAmount() + "元");
			consumePriceTv.setTextColor(0xFF1ABC9C);
		} else {
			consumePriceTv.setText("-"+mTradeOrder.getOrderAmount() + "元");
			consumePriceTv.setTextColor(0xFFFF8C00);
		}
		return view;
	}

	public LinkedList<TradeOrder> getmConsumerLogList() {
		return mTradeOrderList;
	}

	/**
	 * Replaces the list reference, and the rows reflect it only after notifyDataSetChanged.
	 */
	public void setmConsumerLogList(LinkedList<TradeOrder> mConsumerLogList) {
		this.mTradeOrderList = mConsumerLogList;
	}

}
