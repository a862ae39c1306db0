/*
 * Binds a LinkedList of balance change records to a ListView, one row per record showing the
 * change time, the reason and the signed amount. The list is held by reference, so whoever passed
 * it in and this adapter see the same records. The setter swaps that reference; the list view
 * picks up the change when it next asks for the count and rows.
 */
package com.galvirel.kuanterauto.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.BalanceChangeRecord;

import java.util.LinkedList;

@SuppressLint("InflateParams")
public class BalanceChangeRecordListAdapter extends BaseAdapter {
	
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * getCount and getView read this list directly, so it must be non-null before the list view
	 * first asks for rows.
	 */
	private LinkedList<BalanceChangeRecord> mTradeOrderList = null;
	
	
	public BalanceChangeRecordListAdapter(LayoutInflater mLayoutInflater,
			LinkedList<BalanceChangeRecord> consumerLogList) {
		this.mLayoutInflater = mLayoutInflater;
		this.mTradeOrderList = consumerLogList;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BalanceChangeRecord mTradeOrder = mTradeOrderList.get(position);
		
		// A new row is inflated on every call and convertView is not reused; with no parent given,
		// the item layout's root layout params are not applied.
		View view = mLayoutInflater.inflate(R.layout.balance_change_record_list_item, null);
		
		TextView changeTimeTv= (TextView) view
				.findViewById(R.id.changeTimeTv);
		changeTimeTv.setText(mTradeOrder.getChangeTime());
		
		TextView changeReasonTv= (TextView) view
				.findViewById(R.id.changeReasonTv);
		changeReasonTv.setText(mTradeOrder.getChangeReason());
		
		TextView changeValueTv= (TextView) view
				.findViewById(R.id.changeValueTv);
		// The sign is decided from the text. A value containing a minus, such as "-12.50", is
		// shown as "-12.50元" in semi-transparent red (ARGB 0xa0ff0000). Any other value, such as
		// "30", is shown as "+30元" in the layout's default color.
		if(mTradeOrder.getChangeValue().contains("-"))
		{
			changeValueTv.setText(mTradeOrder.getChangeValue()+"元");
			changeValueTv.setTextColor(0xa0ff0000);
		}
		else
		{
			changeValueTv.setText("+"+mTradeOrder.getChangeValue()+"元");
		}
		
		return view;
	}

	public LinkedList<BalanceChangeRecord> getmConsumerLogList() {
		return mTradeOrderList;
	}

	/**
	 * Only the reference changes; getCount and getView use the new list from their next call on.
	 */
	public void setmConsumerLogList(LinkedList<BalanceChangeRecord> mConsumerLogList) {
		this.mTradeOrderList = mConsumerLogList;
	}
}
