/*
 * Lists membership cards. Each row shows a type icon and label, the card number, and a status text
 * mapped from a numeric code. Rows reuse convertView, and every shown field is set again for each
 * position.
 */
package com.galvirel.kuanterauto.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.CardInfo;

import java.util.ArrayList;
import java.util.List;

public class CardsListAdapter extends BaseAdapter {

	private List<CardInfo> cardInfos = new ArrayList<CardInfo>();
	private Context mContext;

	public CardsListAdapter(List<CardInfo> pCardInfos, Context pContext) {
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

		if (convertView == null) {
			view = View.inflate(mContext, R.layout.card_listview_item, null);
		} else {
			view = convertView;
		}

		ImageView cardImage = (ImageView) view.findViewById(R.id.cardImage);
		TextView cardname = (TextView) view.findViewById(R.id.cardname);
		TextView cardstate = (TextView) view.findViewById(R.id.cardstate);
		TextView cardNumber = (TextView) view.findViewById(R.id.cardNumber);
		CardInfo cardInfo = cardInfos.get(position);

		// Type 0 gets electric_card_icon with the label "实物卡"; any other type value gets
		// virtual_card_icon and "电子卡".
		if (cardInfo.getCardType() == 0) {
			cardImage.setImageResource(R.drawable.electric_card_icon);
			cardname.setText("实物卡");
		} else {
			cardImage.setImageResource(R.drawable.virtual_card_icon);
			cardname.setText("电子卡");
		}
		cardNumber.setText(cardInfo.getCardNumber());
		// The status is turned into text by concatenation, so 6 becomes "6", which maps to "已激活".
		cardstate.setText(getCardStateDes(cardInfo.getStatus() + ""));
		return view;
	}

	/**
	 * 根据状态码获得状态描述
	 * @param stateCode 状态码
	 * @return 状态描述
	 */
	public String getCardStateDes(String stateCode){
		String retStr = null;
		if ("1".equals(stateCode))
			retStr = "未激活";
		if ("6".equals(stateCode))
			retStr = "已激活";
		if ("7".equals(stateCode))
			retStr = "已挂失";
		if ("10".equals(stateCode))
			retStr = "已损毁";
		return retStr;
	}
	
	public List<CardInfo> getCardInfos() {
		return cardInfos;
	}

	public void setCardInfos(List<CardInfo> cardInfos) {
		this.cardInfos = cardInfos;
	}

}
