/*
 * Feeds vouchers and red packets to a ListView, one row each, from a LinkedList the caller owns.
 * getView reuses the row when one is passed in, then picks a styling branch by the voucher's type:
 * reduce-cost, need-pay, gift or luck-money. Each branch sets the background, the amount text and
 * its color, the restriction line and the remaining-uses line. Title and validity are written
 * after the branches, for every type. The list can be swapped through the setter, which does not
 * call notifyDataSetChanged, so the caller must do so after changing or replacing the list.
 */
package com.galvirel.kuanterauto.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.constants.VoucherType;
import com.galvirel.kuanterauto.model.VoucherInfo;

import java.util.LinkedList;

/**
 * 我的抵用券、红包列表
 * 
 */

@SuppressLint("InflateParams")
public class LuckMoneyAndCouponListAdapter extends BaseAdapter {

	// 上下文
	private Context mContext;

	// 布局图
	private LayoutInflater mLayoutInflater;

	// 抵用券列表
	private LinkedList<VoucherInfo> mDiscountTicketList;

	/**
	 * 构造函数
	 * 
	 * @param pContext
	 * @param layoutInflater
	 * @param discountTicketList
	 */
	public LuckMoneyAndCouponListAdapter(Context pContext,
			LayoutInflater layoutInflater,
			LinkedList<VoucherInfo> discountTicketList) {
		// The list is stored by reference, so changes the caller makes to it appear in the next
		// getCount and getView.
		mContext = pContext;
		mLayoutInflater = layoutInflater;
		mDiscountTicketList = discountTicketList;
	}

	@Override
	public int getCount() {
		return mDiscountTicketList.size();
	}
 
	@Override
	public Object getItem(int position) {
		return mDiscountTicketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the voucher rather than its position, so a row keeps its id when the list
		// is reordered.
		return mDiscountTicketList.get(position).getId();
	}

	@Override
	public View getView(final int position, 
			View convertView, ViewGroup parent) {
		// 重用convertView
		if (convertView == null) {  
			// A row is inflated only when no reused row is passed in, so the branches below set
			// the visibility, text and color of the views they use rather than relying on layout
			// defaults.
			convertView = mLayoutInflater.inflate(
					R.layout.luckmoney_coupon_list_item, null);
		}

		// 获得抵用券
		final VoucherInfo tinfo = mDiscountTicketList.get(position);

		View ticketLayout = convertView  
				.findViewById(R.id.ticketLayout);

		// 抵用券名称
		TextView ticketTitleTv = (TextView) convertView
				.findViewById(R.id.ticketTitleTv);

		// 抵用券有效期
		TextView validateTimeTv = (TextView) convertView
				.findViewById(R.id.validateTimeTv);
		
		// 使用限制图标
		ImageView restrictionIcon = (ImageView) convertView
				.findViewById(R.id.restrictionIcon);

		// 使用限制值
		TextView restrictionVal = (TextView) convertView
				.findViewById(R.id.restrictionVal);

		// 抵的金额字样
		TextView ticketMoneyIcon = (TextView) convertView
				.findViewById(R.id.ticketMoneyIcon);

		// 抵用券金额
		TextView ticketMoneyAmountTv = (TextView) convertView
				.findViewById(R.id.ticketMoneyAmountTv);
		
		// 剩余使用次数
		TextView remainTimesVal = (TextView) convertView
				.findViewById(R.id.remainTimesVal);

		 
		
		// Reduce-cost vouchers show the reduction as the amount: a reduction of 10 prints "10"
		// beside the amount label, with the restriction text in the same color.
		if (tinfo.getType() == VoucherType.voucher_reduce_cost) {
			// 抵用券的背景
			ticketLayout.setBackgroundResource(R.drawable.voucher);
			
			// 抵用券金额
			ticketMoneyAmountTv.setText(tinfo.getReduceCost() + "");
			ticketMoneyIcon.setTextColor(0xff008cf0);
			ticketMoneyAmountTv.setTextColor(0xff008cf0);

			
			// 使用限制
			restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_blue);
			restrictionVal.setText(tinfo.getRestriction());
			restrictionVal.setTextColor(0xff008cf0);
			
			
			ticketMoneyIcon.setVisibility(View.VISIBLE);
			ticketMoneyAmountTv.setVisibility(View.VISIBLE);
			
			remainTimesVal.setVisibility(View.VISIBLE);
			// The (int) cast drops any fraction, so a remaining count of 3 shows as " 可使用3次 ",
			// spaces included.
			remainTimesVal.setText(" 可使用" + (int)tinfo.getTimesRemain() + "次 ");
		}
		
		
		/**
		 * 需要付这么多钱
		 */
		if(tinfo.getType() == VoucherType.voucher_need_pay){
			
			// A nonzero price is shown like a reduce-cost amount; zero switches to the free label
			// in the else branch.
			if (tinfo.getNeedPay() != 0) {
				// 抵用券的背景
				ticketLayout.setBackgroundResource(R.drawable.voucher);
				
				// 抵用券金额
				ticketMoneyAmountTv.setText(tinfo.getNeedPay() + "");
				ticketMoneyIcon.setTextColor(0xff008cf0);
				ticketMoneyAmountTv.setTextColor(0xff008cf0);
				
	 
				
				ticketMoneyIcon.setVisibility(View.VISIBLE);
				ticketMoneyAmountTv.setVisibility(View.VISIBLE);
			} 
			else {
				// 抵用券的背景
				ticketLayout.setBackgroundResource(R.drawable.voucher);
				
				// 抵用券金额
				ticketMoneyAmountTv.setText(tinfo.getNeedPay() + "");
				ticketMoneyIcon.setTextColor(0xff008cf0);
				ticketMoneyAmountTv.setTextColor(0xff008cf0);
	
				// 免费字样
				ticketMoneyIcon.setVisibility(View.GONE);
				// This overwrites the "0" set a few lines up, so a zero need-pay voucher reads
				// "免费" and its amount label is hidden.
				ticketMoneyAmountTv.setText("免费");
				ticketMoneyAmountTv.setVisibility(View.VISIBLE);
			}
			
			// 使用限制
			restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_blue);
			restrictionVal.setText(tinfo.getRestriction());
			restrictionVal.setTextColor(0xff008cf0);
			
			
			remainTimesVal.setVisibility(View.VISIBLE);
			remainTimesVal.setText(" 可使用" + (int)tinfo.getTimesRemain() + "次 ");
		}
		
		
		/**
		 * 赠送的服务
		 */
		if(tinfo.getType() == VoucherType.voucher_gift){
			// 抵用券的背景
			ticketLayout.setBackgroundResource(R.drawable.voucher);
		 
			
			// 使用限制
			restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_blue);
			restrictionVal.setText(tinfo.getRestriction());
			restrictionVal.setTextColor(0xff008cf0);
			
			
			// 免费字样
			ticketMoneyIcon.setVisibility(View.GONE);
			// Gift vouchers carry no amount: the label is hidden and the free text takes the
			// amount slot.
			ticketMoneyAmountTv.setText("免费");
			ticketMoneyAmountTv.setTextColor(0xff008cf0);
			ticketMoneyAmountTv.setVisibility(View.VISIBLE);
			
			remainTimesVal.setVisibility(View.VISIBLE);
			remainTimesVal.setText(" 可使用" + (int)tinfo.getTimesRemain() + "次 ");
		}

		
		
		/**
		 * 抵用券红包
		 */
		if (tinfo.getType() == VoucherType.voucher_luck_money) {  
			// 背景替换为红包的背景
			ticketLayout.setBackgroundResource(R.drawable.luck_money);

			// 红包中的剩余金额
			ticketMoneyAmountTv.setText(tinfo.getMoneyRemain() + "");
			// Luck money shows the balance left in the packet, in the same color used for its
			// restriction text below.
			ticketMoneyIcon.setTextColor(0xfffe8c00);
			ticketMoneyAmountTv.setTextColor(0xfffe8c00);

			// 使用限制
			restrictionIcon
					.setBackgroundResource(R.drawable.voucher_restriction_orange);
			restrictionVal.setText(tinfo.getRestriction());
			restrictionVal.setTextColor(0xfffe8c00);

			// 图标、剩余金额显示
			ticketMoneyIcon.setVisibility(View.VISIBLE);
			ticketMoneyAmountTv.setVisibility(View.VISIBLE);
			
			// Luck money has no use count, so the remaining-uses line is removed from the layout
			// rather than left blank.
			remainTimesVal.setVisibility(View.GONE);
		}

		ticketTitleTv.setText(tinfo.getName());

		// Validity reads as start, dash, end: start "A" and end "B" give "A-B"; the + "" makes the
		// expression a string before the dash is added.
		validateTimeTv.setText(tinfo.getValidStart() + "" 
				+ "-" 
				+ tinfo.getValidEnd());

		return convertView;
	}

	/**
	 * 获取抵用券列表
	 * 
	 * @return mDiscountTicketList
	 */
	public LinkedList<VoucherInfo> getmDiscountTicketList() {
		return mDiscountTicketList;
	}

	/**
	 * 设置抵用券列表
	 * 
	 * @param mDiscountTicketList
	 */
	public void setmDiscountTicketList(
			LinkedList<VoucherInfo> mDiscountTicketList) {
		// Replaces the backing list; the ListView keeps showing the old rows until
		// notifyDataSetChanged is called.
		this.mDiscountTicketList = mDiscountTicketList;
	}  
}
