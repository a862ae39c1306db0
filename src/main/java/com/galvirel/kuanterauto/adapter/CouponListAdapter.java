/*
 * Shows coupons as ticket rows whose background, colours, restriction icon and money fields depend
 * on the coupon type. setmDiscountTicketList turns each coupon with several remaining uses into
 * that many single-use copies, and getView then renders one row per copy. The constructor keeps
 * its list as given, without that expansion. Rows reuse the inflated view but look up their child
 * views again on every call.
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
import com.galvirel.kuanterauto.model.CouponInfo;

import java.util.LinkedList;

@SuppressLint("InflateParams")
public class CouponListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private LinkedList<CouponInfo> mDiscountTicketList;

	public CouponListAdapter(Context pContext, LayoutInflater layoutInflater, LinkedList<CouponInfo> discountTicketList) {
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
		// Ids come from the model. After setmDiscountTicketList, all copies of one coupon share
		// the id 1000000 plus its input index, so several rows can return the same id.
		return mDiscountTicketList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever the last type branch set. Each of the three branches below
		// therefore sets the background, restriction icon, restriction colour and money visibility
		// again. A type matching none of them leaves these as the recycled view had them.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.coupon_list_item, null);
		}
		CouponInfo tinfo = mDiscountTicketList.get(position);
		View ticketLayout = convertView.findViewById(R.id.ticketLayout);
		TextView ticketTitleTv = (TextView) convertView.findViewById(R.id.ticketTitleTv);
		TextView validateTimeTv = (TextView) convertView.findViewById(R.id.validateTimeTv);
		ImageView restrictionIcon = (ImageView) convertView.findViewById(R.id.restrictionIcon);
		TextView restrictionVal = (TextView) convertView.findViewById(R.id.restrictionVal);
		TextView ticketMoneyIcon = (TextView) convertView.findViewById(R.id.ticketMoneyIcon);
		TextView ticketMoneyAmountTv = (TextView) convertView.findViewById(R.id.ticketMoneyAmountTv);
		// Reduce-cost coupons show the reduced amount in colour 0xFFFE8C00. They also make the
		// money fields visible again in case the recycled row had them hidden.
		if (tinfo.getCouponType() == VoucherType.voucher_reduce_cost) {
			ticketLayout.setBackgroundResource(R.drawable.voucher_reduce_bg);
			ticketMoneyAmountTv.setText(tinfo.getReduceCost() + "");
			ticketMoneyIcon.setTextColor(0xFFFE8C00);
			ticketMoneyAmountTv.setTextColor(0xFFFE8C00);
			restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_orange);
			restrictionVal.setText(tinfo.getRestriction());
			restrictionVal.setTextColor(0xFFFE8C00);
			ticketMoneyIcon.setVisibility(View.VISIBLE);
			ticketMoneyAmountTv.setVisibility(View.VISIBLE);
		}
		if (tinfo.getCouponType() == VoucherType.voucher_need_pay) {
			// A nonzero payable amount is shown. Zero switches to voucher_zero_pay_bg and hides
			// the amount and its icon, though the amount text is still written into the hidden
			// view.
			if (tinfo.getNeedPay() != 0) {
				ticketLayout.setBackgroundResource(R.drawable.voucher_need_pay_one_bg);
				ticketMoneyAmountTv.setText(tinfo.getNeedPay() + "");
				ticketMoneyIcon.setTextColor(0xFF008CF0);
				ticketMoneyAmountTv.setTextColor(0xFF008CF0);
				ticketMoneyIcon.setVisibility(View.VISIBLE);
				ticketMoneyAmountTv.setVisibility(View.VISIBLE);
			} else {
				ticketLayout.setBackgroundResource(R.drawable.voucher_zero_pay_bg);
				ticketMoneyAmountTv.setText(tinfo.getNeedPay() + "");
				ticketMoneyIcon.setTextColor(0xFF008CF0);
				ticketMoneyAmountTv.setTextColor(0xFF008CF0);
				ticketMoneyIcon.setVisibility(View.GONE);
				ticketMoneyAmountTv.setVisibility(View.GONE);
			}
			restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_orange);
			restrictionVal.setText(tinfo.getRestriction());
			restrictionVal.setTextColor(0xFF008CF0);
		}
		// Gift coupons show no money amount, only the voucher_restriction_blue icon and the
		// restriction text. Their amount text is left as the recycled row had it, which is
		// harmless while hidden.
		if (tinfo.getCouponType() == VoucherType.voucher_gift) {
			ticketLayout.setBackgroundResource(R.drawable.voucher_zero_pay_bg);
			restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_blue);
			restrictionVal.setText(tinfo.getRestriction());
			restrictionVal.setTextColor(0xFF008CF0);
			ticketMoneyIcon.setVisibility(View.GONE);
			ticketMoneyAmountTv.setVisibility(View.GONE);
		}
		ticketTitleTv.setText(tinfo.getTitle());
		// Start and end are joined with a bare hyphen and no spaces.
		validateTimeTv.setText(tinfo.getValidStart() + "-" + tinfo.getValidEnd());
		return convertView;
	}

	public LinkedList<CouponInfo> getmDiscountTicketList() {
		return mDiscountTicketList;
	}

	/**
	 * Builds a new list and does not edit the argument. Each input coupon at index j yields
	 * getTimesRemain copies, each with timesRemain 1 and id 1000000 + j. For example, inputs with
	 * 2 and 1 remaining uses give three rows with ids 1000000, 1000000 and 1000001, and a coupon
	 * with 0 or fewer uses gives no row. Only the fields set below are copied. The list view
	 * redraws only after notifyDataSetChanged.
	 */
	public void setmDiscountTicketList(LinkedList<CouponInfo> mDiscountTicketList) {
		LinkedList<CouponInfo> tempList = new LinkedList<CouponInfo>();
		for (int j = 0; j < mDiscountTicketList.size(); j++) {
			CouponInfo pDt = mDiscountTicketList.get(j);
			for (int i = 0; i < pDt.getTimesRemain(); i++) {
				CouponInfo t = new CouponInfo();
				t.setId(1000000 + j);
				t.setCouponType(pDt.getCouponType());
				t.setDiscount(pDt.getDiscount());
				t.setLeastCost(pDt.getLeastCost());
				t.setNeedPay(pDt.getNeedPay());
				t.setReduceCost(pDt.getReduceCost());
				t.setRestriction(pDt.getRestriction());
				t.setTimesRemain(1);
				t.setTitle(pDt.getTitle());
				t.setValidEnd(pDt.getValidEnd());
				t.setValidStart(pDt.getValidStart());
				tempList.add(t);
			}

		}
		this.mDiscountTicketList = tempList;
	}

}
