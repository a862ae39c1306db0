/*
 * Shows one voucher that was just redeemed, taken from the "VoucherInfo" intent extra, styled for
 * its type. The type checks run one after another and are independent. The reduce-cost, need-pay
 * and gift types use the blue voucher look and show how many uses remain. The luck-money type uses
 * the orange look and shows the money left. Both buttons close this screen and open a new
 * VoucherExchangeListActivity, which reloads its list in onResume.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.constants.VoucherType;
import com.galvirel.kuanterauto.model.VoucherInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * @desc 兑换成功查看优惠券的页面
 */
public class VoucherExchangeResultActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backToHomeBtn;
	private Button viewVoucherBtn;
	private TextView commonTitle;
	
	private View voucherLayout;
	private TextView voucherTitleTv,validateTimeTv;
	private ImageView restrictionIcon;
	private TextView restrictionVal,voucherMoneyIcon,voucherMoneyAmountTv,remainTimesVal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_exchange_result_activity);
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		viewVoucherBtn = (Button) findViewById(R.id.viewVoucherBtn);
		backToHomeBtn.setOnClickListener(this);
		viewVoucherBtn.setOnClickListener(this);
		
		final Intent intent = getIntent();
		// With no extra, every detail view keeps its layout defaults and only the title bar and
		// buttons are wired up.
		final VoucherInfo tinfo = (VoucherInfo) intent.getSerializableExtra("VoucherInfo");
		if(tinfo != null){
			voucherLayout = findViewById(R.id.voucherLayout);
			voucherTitleTv = (TextView) findViewById(R.id.voucherTitleTv);
			validateTimeTv = (TextView) findViewById(R.id.validateTimeTv); 
			restrictionIcon = (ImageView) findViewById(R.id.restrictionIcon);
			restrictionVal = (TextView) findViewById(R.id.restrictionVal);
			voucherMoneyIcon = (TextView) findViewById(R.id.voucherMoneyIcon);
			voucherMoneyAmountTv = (TextView) findViewById(R.id.voucherMoneyAmountTv);
			remainTimesVal= (TextView) findViewById(R.id.remainTimesVal);
			
			// The type checks have no else, so a type matching none of them leaves the styling
			// views as the layout defines them. The title and validity lines below are still
			// filled in.
			if(tinfo.getType() == VoucherType.voucher_reduce_cost){
				voucherLayout.setBackgroundResource(R.drawable.voucher);
				voucherMoneyAmountTv.setText(tinfo.getReduceCost() + "");
				voucherMoneyIcon.setTextColor(0xff008cf0);
				voucherMoneyAmountTv.setTextColor(0xff008cf0);
				restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_blue);
				restrictionVal.setText(tinfo.getRestriction());
				restrictionVal.setTextColor(0xff008cf0);
				voucherMoneyIcon.setVisibility(View.VISIBLE);
				voucherMoneyAmountTv.setVisibility(View.VISIBLE);
				remainTimesVal.setVisibility(View.VISIBLE);
				// The cast makes the count print as a whole number before it is placed in the
				// "uses left" text.
				remainTimesVal.setText(" 可使用" + (int) tinfo.getTimesRemain() + "次 ");
			}
			if(tinfo.getType() == VoucherType.voucher_need_pay){
				// A need-pay price of zero hides the currency view and shows the free label
				// instead of the number.
				if(tinfo.getNeedPay() != 0.0f) {
					voucherLayout.setBackgroundResource(R.drawable.voucher);
					voucherMoneyAmountTv.setText(tinfo.getNeedPay() + "");
					voucherMoneyIcon.setTextColor(0xff008cf0);
					voucherMoneyAmountTv.setTextColor(0xff008cf0);
					voucherMoneyIcon.setVisibility(View.VISIBLE);
					voucherMoneyAmountTv.setVisibility(View.VISIBLE);
				}else{
					voucherLayout.setBackgroundResource(R.drawable.voucher);
					voucherMoneyAmountTv.setText(tinfo.getNeedPay() + "");
					voucherMoneyIcon.setTextColor(0xff008cf0);
					voucherMoneyIcon.setVisibility(View.GONE);
					voucherMoneyAmountTv.setText("免费");
					voucherMoneyAmountTv.setVisibility(View.VISIBLE);
				}
				restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_blue);
				restrictionVal.setText(tinfo.getRestriction());
				restrictionVal.setTextColor(0xff008cf0);
				remainTimesVal.setVisibility(View.VISIBLE);
				remainTimesVal.setText(" 可使用" + (int) tinfo.getTimesRemain() + "次 ");
			}
			if(tinfo.getType() == VoucherType.voucher_gift){
				voucherLayout.setBackgroundResource(R.drawable.voucher);
				restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_blue);
				restrictionVal.setText(tinfo.getRestriction());
				restrictionVal.setTextColor(0xff008cf0);
				voucherMoneyIcon.setVisibility(View.GONE);
				voucherMoneyAmountTv.setText("免费");
				voucherMoneyAmountTv.setVisibility(View.VISIBLE);
				remainTimesVal.setVisibility(View.VISIBLE);
				remainTimesVal.setText(" 可使用" + (int) tinfo.getTimesRemain() + "次 ");
			}
			// Luck money shows the remaining balance rather than a fixed amount. It hides the
			// uses-left line and switches icon and text colours to orange.
			if(tinfo.getType() == VoucherType.voucher_luck_money){
				voucherLayout.setBackgroundResource(R.drawable.luck_money);
				voucherMoneyAmountTv.setText(tinfo.getMoneyRemain() + "");
				voucherMoneyIcon.setTextColor(0xfffe8c00);
				voucherMoneyAmountTv.setTextColor(0xfffe8c00);
				restrictionIcon.setBackgroundResource(R.drawable.voucher_restriction_orange);
				restrictionVal.setText(tinfo.getRestriction());
				restrictionVal.setTextColor(0xfffe8c00);
				voucherMoneyIcon.setVisibility(View.VISIBLE);
				voucherMoneyAmountTv.setVisibility(View.VISIBLE);
				remainTimesVal.setVisibility(View.GONE);
			}
			
			voucherTitleTv.setText(tinfo.getName());
			// Validity is shown as start and end joined by a hyphen, exactly as the getters return
			// them.
			validateTimeTv.setText(tinfo.getValidStart() + "-" + tinfo.getValidEnd());
		}
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both buttons do the same thing: close this screen and start a fresh list screen with the
		// back-slide animation.
		switch (v.getId()) {
			case R.id.backToHomeBtn:{
					this.finish();
					Intent intent = new Intent();
					intent.setClass(this, VoucherExchangeListActivity.class);
					startActivity(intent);
					this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					break;
				}
			case R.id.viewVoucherBtn:{
					this.finish();
					Intent intentView = new Intent();
					intentView.setClass(this, VoucherExchangeListActivity.class);
					startActivity(intentView);
					this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					break;
				}
			default:
				break;
		}
	}
}
