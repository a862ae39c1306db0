/*
 * Integer codes for voucher kinds, meant to be compared with the type fields of voucher and coupon
 * records.
 */
package com.galvirel.kuanterauto.constants;

/**
 * 券的类型（VoucherInfo.type、CouponInfo.couponType）
 */
public class VoucherType {
	public final static int voucher_reduce_cost = 1;//可以抵用
	public final static int voucher_need_pay = 2;//必须补足支付一定现金
	public final static int voucher_gift = 3;//赠送券
	public final static int voucher_luck_money = 4;//抽红包
}
