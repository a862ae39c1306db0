/*
 * Adapts a list of bank cards to a ListView, filling each row's name, number and type text from
 * the card at that position. Rows are recycled: a convertView passed back by the list is reused,
 * and only its texts are written again.
 */
package com.galvirel.kuanterauto.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.BankCardInfo;

import java.util.ArrayList;
import java.util.List;

public class BankCardAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty default with the caller's list, so it only matters if
	 * null is never passed in.
	 */
	private List<BankCardInfo> cardInfos = new ArrayList<BankCardInfo>();
	private Context mContext;

	public BankCardAdapter(List<BankCardInfo> pCardInfos, Context pContext) {
		cardInfos = pCardInfos;
		mContext = pContext;
	}

	@Override
	public int getCount() {
		return cardInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return cardInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		// Reusing convertView works here because all three texts are set again for every position,
		// so no value from an earlier row is left behind.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.bankcard_item, null);
		} else {
			view = convertView;
		}

		// 图标
		ImageView cardIcon = (ImageView) view.findViewById(R.id.cardicon);
		// 名称
		TextView cardname = (TextView) view.findViewById(R.id.cardname);
		// 卡号
		TextView cardnumber = (TextView) view.findViewById(R.id.cardnumber);
		// 类型
		TextView cardtype = (TextView) view.findViewById(R.id.cardtype);
		
		cardname.setText(cardInfos.get(position).getBankcardName());
		cardnumber.setText(cardInfos.get(position).getBankcardNumber());
		cardtype.setText(cardInfos.get(position).getBankcardType());

		 return view;
	}

	public List<BankCardInfo> getCardInfos() {
		return cardInfos;
	}

	/**
	 * Swaps the backing list; rows read it by position on each getView call.
	 */
	public void setCardInfos(List<BankCardInfo> cardInfos) {
		this.cardInfos = cardInfos;
	}
}
