/*
 * List adapter that shows each CardInfo's card number and status text in one row. It keeps the
 * caller's list by reference, so changes to that list appear after notifyDataSetChanged.
 */
package com.galvirel.kuanterauto.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.CardInfo;

import java.util.List;

/**
 * 银行卡权益列表适配器
 */
public class BankCardInterestsAdapter extends BaseAdapter {

	private List<CardInfo> cardInfos;
	private Context mContext;

	public BankCardInterestsAdapter(List<CardInfo> pCardInfos, Context pContext) {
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
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given; both text fields are set on every bind, so a
		// reused row shows only the current card.
		View view = convertView != null ? convertView : View.inflate(mContext, R.layout.card_listview_item, null);
		CardInfo cardInfo = cardInfos.get(position);
		((TextView) view.findViewById(R.id.cardNumber)).setText(cardInfo.getCardNumber());
		((TextView) view.findViewById(R.id.cardstate)).setText(cardInfo.getStatusDesc());
		return view;
	}
}
