/*
 * Binds a LinkedList of vouchers to voucher_list_item rows and styles each row by its VoucherType.
 * Reduce-cost and need-pay vouchers show a blue amount, or 免费 when nothing has to be paid,
 * together with the remaining-use count. Gift vouchers show a blue 免费 label, and luck-money
 * entries use an orange theme that shows the remaining money and no use count. The title and
 * validity range are set for every row after the type checks. The list is held by reference and
 * can be swapped through the setter.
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
 * Suppresses the lint warning about inflating rows with a null parent, which getView does.
 */
@SuppressLint("InflateParams")
public class VoucherListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private LinkedList<VoucherInfo> mVoucherList;

	/**
	 * Stores the given list as is, so getCount and getView follow any later changes the caller
	 * makes to it.
	 */
	public VoucherListAdapter(Context pContext, LayoutInflater layoutInflater, LinkedList<VoucherInfo> discountTicketList) {
		mContext = pContext;
		mLayoutInflater = layoutInflater;
		mVoucherList = discountTicketList;
	}

	@Override
	public int getCount() {
		return mVoucherList.size();
	}

	@Override
	public Object getItem(int position) {
		// LinkedList.get throws IndexOutOfBoundsException for a position outside the list.
		return mVoucherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mVoucherList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are reused, so each type branch below sets backgrounds, colours and visibility
		// explicitly instead of relying on the layout defaults.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.voucher_list_item, null);
		}

		VoucherInfo voucher = mVoucherList.get(position);
		View ticketLayout = convertView.findViewById(R.id.ticketLayout);
		TextView ticketTitleTv = (TextView) convertView.findViewById(R.id.ticketTitleTv);
		TextView validateTimeTv = (TextView) convertView.findViewById(R.id.validateTimeTv);

		ImageView restrictionIcon = (ImageView) convertView.findViewById(R.id.restrictionIcon);
		TextView restrictionVal = (TextView) convertView.findViewById(R.id.restrictionVal);

		TextView ticketMoneyIcon = (TextView) convertView.findViewById(R.id.ticketMoneyIcon);
		TextView ticketMoneyAmountTv = (TextView) convertView.findViewById(R.id.ticketMoneyAmountTv);

		TextView remainTimesVal = (TextView) convertView.findViewById(R.id.remainTimesVal);

		// 可以抵用
		if (voucher.getType() == VoucherType.voucher_reduce_cost) {
			ticketLayout.setBackgroundResource(R.drawable.voucher);

			ticketMoneyAmountTv.setText(voucher.getReduceCost() + "");
			ticketMoneyIcon.setTextColor(0xFF008CF0);
			ticketMoneyAmountTv.setTextColor(0xFF008CF0);

			restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_blue);
			restrictionVal.setText(voucher.getRestriction());
			restrictionVal.setTextColor(0xFF008CF0);

			ticketMoneyIcon.setVisibility(View.VISIBLE);
			ticketMoneyAmountTv.setVisibility(View.VISIBLE);

			remainTimesVal.setVisibility(View.VISIBLE);
			// The int cast keeps only the whole part of the remaining-use count.
			remainTimesVal.setText(" 可使用" + ((int) voucher.getTimesRemain()) + "次 ");
		}

		// 必须补足支付一定现金
		if (voucher.getType() == VoucherType.voucher_need_pay) {
			// A required payment of zero hides the currency sign and shows 免费 in place of the
			// amount.
			if (voucher.getNeedPay() != 0) {
				ticketLayout.setBackgroundResource(R.drawable.voucher);
				ticketMoneyAmountTv.setText(voucher.getNeedPay() + "");
				ticketMoneyIcon.setTextColor(0xFF008CF0);
				ticketMoneyAmountTv.setTextColor(0xFF008CF0);

				ticketMoneyIcon.setVisibility(View.VISIBLE);
				ticketMoneyAmountTv.setVisibility(View.VISIBLE);
			} else {
				ticketLayout.setBackgroundResource(R.drawable.voucher);
				ticketMoneyAmountTv.setText(voucher.getNeedPay() + "");
				ticketMoneyIcon.setTextColor(0xFF008CF0);
				ticketMoneyAmountTv.setTextColor(0xFF008CF0);

				ticketMoneyIcon.setVisibility(View.GONE);
				ticketMoneyAmountTv.setText("免费");
				ticketMoneyAmountTv.setVisibility(View.VISIBLE);
			}

			// Set after both payment branches, so paid and free need-pay vouchers both show the
			// restriction and the remaining uses.
			restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_blue);
			restrictionVal.setText(voucher.getRestriction());
			restrictionVal.setTextColor(0xFF008CF0);

			remainTimesVal.setVisibility(View.VISIBLE);
			remainTimesVal.setText(" 可使用" + ((int) voucher.getTimesRemain()) + "次 ");
		}

		// 赠送券
		if (voucher.getType() == VoucherType.voucher_gift) {
			ticketLayout.setBackgroundResource(R.drawable.voucher);

			restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_blue);
			restrictionVal.setText(voucher.getRestriction());
			restrictionVal.setTextColor(0xFF008CF0);

			// Hides the currency sign that a recycled money row may have left visible, so only 免费
			// shows.
			ticketMoneyIcon.setVisibility(View.GONE);
			ticketMoneyAmountTv.setText("免费");
			ticketMoneyAmountTv.setVisibility(View.VISIBLE);
			ticketMoneyAmountTv.setTextColor(0xFF008CF0);

			remainTimesVal.setVisibility(View.VISIBLE);
			remainTimesVal.setText(" 可使用" + ((int) voucher.getTimesRemain()) + "次 ");
		}

		// 抽红包
		if (voucher.getType() == VoucherType.voucher_luck_money) {
			// Switches to the orange background, restriction icon and text colours so red-packet
			// rows look different from the blue vouchers.
			ticketLayout.setBackgroundResource(R.drawable.luck_money);
			ticketMoneyAmountTv.setText(voucher.getMoneyRemain() + "");
			ticketMoneyIcon.setTextColor(0xFFFE8C00);
			ticketMoneyAmountTv.setTextColor(0xFFFE8C00);

			restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_orange);
			restrictionVal.setText(voucher.getRestriction());
			restrictionVal.setTextColor(0xFFFE8C00);

			ticketMoneyIcon.setVisibility(View.VISIBLE);
			ticketMoneyAmountTv.setVisibility(View.VISIBLE);
			// Luck-money rows track remaining money rather than uses, so the use count that other
			// types show is hidden here.
			remainTimesVal.setVisibility(View.GONE);
		}

		ticketTitleTv.setText(voucher.getName());
		// Validity is shown as the start and end values joined by a hyphen, exactly as the getters
		// return them.
		validateTimeTv.setText(voucher.getValidStart() + "-" + voucher.getValidEnd());
		return convertView;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public LinkedList<VoucherInfo> getmDiscountTicketList() {
		return mVoucherList;
	}

	/**
	 * Replaces only the list reference; call notifyDataSetChanged afterwards to redraw the rows.
	 */
	public void setVoucherInfoList(LinkedList<VoucherInfo> mVoucherInfoList) {
		this.mVoucherList = mVoucherInfoList;
	}

}
