/*
 * Shows the fee breakdown of a payment plan received as the "PaymentResultScheme" intent extra.
 * onCreate walks the plan's order detail items once and sends each fee, chosen by its type code,
 * to one of four text views. Each fee is formatted with StringUtils.formatFloat2Str plus a 元
 * suffix. The back button closes the screen.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.PaymentPlan;
import com.galvirel.kuanterauto.model.SchemeItem;
import com.galvirel.kuanterauto.utils.StringUtils;

import java.util.List;

/**
 * 费用明细
 */
public class PaymentCostDetailActivity extends BaseActivity implements
    OnClickListener {
  private ImageButton backToHomeBtn;
  // 优惠券
  private TextView discountTicket;
  // 红包
  private TextView redPackage;
  // 账户支出
  private TextView accountPrice;
  // 充值
  private TextView rechargePrice;

  /**
   * Null when the extra is missing; the views then keep their layout text.
   */
  private PaymentPlan paymentResultScheme;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.payment_cost_detail_activity);
    discountTicket = (TextView) findViewById(R.id.discountTicket);
    redPackage = (TextView) findViewById(R.id.redPackage);
    accountPrice = (TextView) findViewById(R.id.accountPrice);
    rechargePrice = (TextView) findViewById(R.id.rechargePrice);
    backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
    backToHomeBtn.setOnClickListener(this);
    Intent intent = getIntent();
    if (intent != null) {
      paymentResultScheme = (PaymentPlan) intent
          .getSerializableExtra("PaymentResultScheme");
      if (paymentResultScheme == null) {
        return;
      }
      List<SchemeItem> peymentDetailList = paymentResultScheme
          .getOrderDetail();
      // A failure plan has no order detail: nothing to list.
      if (peymentDetailList == null) {
        return;
      }
      // Fees of type 210101 are summed here. Two items of 5 and 3 show as 8 after the loop, and
      // with none the total is zero.
      float luckMoney = 0f;
      for (SchemeItem item : peymentDetailList) {
        int payType = item.getType();
        switch (payType) {
          // The other codes write straight into a view, so when several items map to the same view
          // the last one wins. Any code not listed lands in discountTicket.
          case 110101:
            accountPrice.setText(StringUtils.formatFloat2Str(item.getFee()) + "元");
            break;
          case 210101:
            luckMoney += item.getFee();
            break;
          case 340103:
            rechargePrice
                .setText(StringUtils.formatFloat2Str(item.getFee()) + "元");
            break;
          case 340202:
            rechargePrice
            .setText(StringUtils.formatFloat2Str(item.getFee()) + "元");
            break;
          case 340303:
            rechargePrice
                .setText(StringUtils.formatFloat2Str(item.getFee()) + "元");
            break;
          default:
          	discountTicket
            .setText(StringUtils.formatFloat2Str(item.getFee()) + "元");
            break;
        }

      }
      // Written only when the detail list exists, because the early returns skip this line.
      redPackage.setText(StringUtils.formatFloat2Str(luckMoney) + "元");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.backToHomeBtn:
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        break;
      default:
        break;
    }
  }
}
