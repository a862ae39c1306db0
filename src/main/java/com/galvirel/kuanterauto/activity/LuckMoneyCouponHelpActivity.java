/*
 * Reuses CouponHelpActivity unchanged except for the title and body resource ids.
 */
package com.galvirel.kuanterauto.activity;

import com.galvirel.kuanterauto.R;

/**
 * 红包和优惠券使用说明
 */
public class LuckMoneyCouponHelpActivity extends CouponHelpActivity {
	{
		// The instance initializer runs after the parent's field initializers and before onCreate,
		// so these ids replace the parent's.
		helpTitle = R.string.luckmoney_coupon_help_title;
		helpText = R.string.luckmoney_coupon_help_text;
	}
}
