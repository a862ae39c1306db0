/*
 * Shows the payment accounts of the PaymentPlan passed in the intent, plus a "no discount" choice,
 * and hands the tapped choice back to the caller. Each account row is either a cash row or a named
 * row. Each row and its radio button carry the same account as their tag. Any tap other than back
 * replaces the static payAccountSelected with that tag, sets the result code to 200 with the
 * account under "payAccount", and finishes. initRadioBtn keeps the radio buttons checked to match
 * the current selection.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.ConsumptionPayAccount;
import com.galvirel.kuanterauto.model.PaymentPlan;
import com.galvirel.kuanterauto.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentPlanItemListActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backToUpBtn;

	/**
	 * Static, so the plan outlives this instance and is visible to other classes; each onCreate
	 * overwrites it from the "ChoosePayScheme" extra.
	 */
	public static PaymentPlan mPaymentScheme;
	/**
	 * Current selection, static like the plan. It starts as the "payAccountSelected" extra and is
	 * replaced by the clicked view's tag, and initRadioBtn compares every row against it.
	 */
	public static ConsumptionPayAccount payAccountSelected;
	private RadioButton noneChoice;
	private RelativeLayout noneChooseLayout;
	private LinearLayout vouchersContainer;
	/**
	 * Holds only the account rows' radio buttons, in plan order; noneChoice is kept out and
	 * handled separately by initRadioBtn.
	 */
	private List<RadioButton> radioButtons = new ArrayList<RadioButton>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_plan_item_list_activity);
		backToUpBtn = (ImageButton) findViewById(R.id.backToUpBtn);
		noneChooseLayout = (RelativeLayout) findViewById(R.id.noneChooseLayout);
		vouchersContainer = (LinearLayout) findViewById(R.id.vouchersContainer);

		backToUpBtn.setOnClickListener(this);
		noneChooseLayout.setOnClickListener(this);

		LayoutInflater inflater = getLayoutInflater();

		Intent intent = getIntent();
		mPaymentScheme = (PaymentPlan) intent.getSerializableExtra("ChoosePayScheme");
		payAccountSelected = (ConsumptionPayAccount) intent.getSerializableExtra("payAccountSelected");

		// 添加不使用优惠券
		noneChoice = (RadioButton) findViewById(R.id.noneChoice);

		// A sentinel account with code -1 and no detail list stands for "no discount". It is
		// returned through the same default onClick branch as a real account, and initRadioBtn
		// recognises it by its code.
		ConsumptionPayAccount noneDisPayAccount = new ConsumptionPayAccount();
		noneDisPayAccount.setCode(-1);
		noneChoice.setTag(noneDisPayAccount);
		noneChooseLayout.setTag(noneDisPayAccount);

		noneChoice.setOnClickListener(this);

		for (ConsumptionPayAccount payAccount : mPaymentScheme.getPayAccountList()) {
			// The row type comes from the account's first detail entry, so every account here
			// needs a non-empty detail list.
			ConsumptionPayAccount.Detail detail = payAccount.getDetailList().get(0);
			// 现金
			if (detail.getPayType() == 2) {
				ViewGroup moneyView = (ViewGroup) inflater.inflate(R.layout.payment_money_item_layout, null);
				TextView view = (TextView) moneyView.findViewById(R.id.disName);
				TextView validateTimeLabel = (TextView) moneyView.findViewById(R.id.validateTimeLabel);
				TextView voucherValTv = (TextView) moneyView.findViewById(R.id.voucherValTv);

				RadioButton disChoice = (RadioButton) moneyView.findViewById(R.id.disChoice);

				validateTimeLabel.setText("最近一笔" + StringUtils.formatFloat2Str(detail.getMoneyRemain()) + "元将于"
						+ StringUtils.formatLong2ValidDateStr(payAccount.getExpireDate()) + "到期");
				voucherValTv.setText("￥" + StringUtils.formatFloat2Str(payAccount.getMoneySaved()));
				// Row and radio share one tag, so tapping either reaches the default onClick
				// branch with the same account.
				moneyView.setTag(payAccount);
				disChoice.setTag(payAccount);
				moneyView.setOnClickListener(this);
				disChoice.setOnClickListener(this);
				radioButtons.add(disChoice);
				vouchersContainer.addView(moneyView);
			}
			else {
				ViewGroup timesView = (ViewGroup) inflater.inflate(R.layout.payment_times_item_layout, null);
				TextView disName = (TextView) timesView.findViewById(R.id.disName);
				TextView validateTime = (TextView) timesView.findViewById(R.id.validateTime);
				TextView voucherValTv = (TextView) timesView.findViewById(R.id.voucherValTv);

				RadioButton disChoice = (RadioButton) timesView.findViewById(R.id.disChoice);

				disName.setText(payAccount.getName());
				validateTime.setText(StringUtils.formatLong2ValidDateStr(payAccount.getExpireDate()));
				voucherValTv.setText("￥" + StringUtils.formatFloat2Str(payAccount.getMoneySaved()));
				timesView.setTag(payAccount);
				disChoice.setTag(payAccount);
				disChoice.setOnClickListener(this);
				timesView.setOnClickListener(this);
				radioButtons.add(disChoice);
				vouchersContainer.addView(timesView);
			}
		}

		// Checks the radio button that matches the selection passed in before any tap.
		initRadioBtn();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.backToUpBtn:
			intent.putExtra("payAccount", payAccountSelected);
			setResult(200, intent);
			finish();
			break;
		default:
			// Every clickable view except the back button was tagged with an account in onCreate,
			// so the cast always finds one.
			payAccountSelected = (ConsumptionPayAccount) v.getTag();
			initRadioBtn();
			intent.putExtra("payAccount", payAccountSelected);
			setResult(200, intent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
	}

	/**
	 * A row is checked only when both accounts have detail lists and their first details have
	 * equal ids. For example, with a selected first detail id of 7, only the row whose first
	 * detail id is 7 ends up checked. The sentinel has no detail list, so it checks no row.
	 */
	private void initRadioBtn() {
		for (RadioButton checkRadio : radioButtons) {
			ConsumptionPayAccount payAccountSelected2 = (ConsumptionPayAccount) checkRadio.getTag();
			if (payAccountSelected2.getDetailList() != null && payAccountSelected2.getDetailList().size() > 0
					&& payAccountSelected != null
					&& payAccountSelected.getDetailList() != null && payAccountSelected.getDetailList().size() > 0
					&& payAccountSelected2.getDetailList().get(0).getId()
							== payAccountSelected.getDetailList().get(0).getId()) {
				checkRadio.setChecked(true);
			}
			else {
				checkRadio.setChecked(false);
			}
		}
		if (payAccountSelected != null && payAccountSelected.getCode() == -1) {
			noneChoice.setChecked(true);
		}
	}

}
