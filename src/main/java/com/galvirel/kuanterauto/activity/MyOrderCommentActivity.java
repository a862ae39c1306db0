/*
 * Lets the user rate and comment on one order record passed as the "orderRecorde" intent extra,
 * and shows its shop, service and trade time. Submitting checks the text, then sends the record
 * id, the rating and the trimmed text through TradeLogApi.submintMark. The submit button stays
 * disabled until submintMarkHandler receives the outcome. On success the handler opens
 * MyOrderActivity and closes this screen; otherwise it shows an error and the user can submit
 * again.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.TradeLogApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ConsumptionOrderRecord;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * 发表评论
 * 
 */
public class MyOrderCommentActivity extends BaseActivity implements OnClickListener {

  private ImageButton backToHomeBtn;
  private TextView shopName;
  private TextView serviceName;
  private TextView consumptionTime;
  private EditText commentContentEt;
  private Button submitBtn;
  private RatingBar rate_bar;
  private DataLoader dataLoader;
  /**
   * Set only when the extra is present; onClick reads its id, and the screen finishes without it.
   */
  ConsumptionOrderRecord orderRecorde;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_order_comment_activity);
    backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
    shopName = (TextView) findViewById(R.id.shopName);
    serviceName = (TextView) findViewById(R.id.serviceName);
    consumptionTime = (TextView) findViewById(R.id.consumptionTime);
    commentContentEt = (EditText) findViewById(R.id.commentContentEt);
    submitBtn = (Button) findViewById(R.id.submitBtn);
    rate_bar = (RatingBar) findViewById(R.id.rate_bar);
    backToHomeBtn.setOnClickListener(this);
    submitBtn.setOnClickListener(this);
    dataLoader = new DataLoader(this);
    // The extra is cast to ConsumptionOrderRecord, so a Serializable of any other type throws
    // ClassCastException here.
    Serializable orderRecordeTemp = getIntent().getSerializableExtra("orderRecorde");
    if (orderRecordeTemp != null) {
      orderRecorde = (ConsumptionOrderRecord) orderRecordeTemp;

      shopName.setText(orderRecorde.getShopName());
      serviceName.setText(orderRecorde.getServiceName());
      consumptionTime.setText(orderRecorde.getTradeTime());
    } else {
      // With no record there is nothing to comment on, so the screen closes.
      finish();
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
      case R.id.submitBtn:
        final String commentContent = commentContentEt.getText().toString();
        // Only text whose trimmed length is 1 to 50 is accepted. The trimmed text is
        // what gets submitted.
        if (!StringUtils.isNotEmpty(commentContent) || commentContent.trim().length() < 1
            || commentContent.trim().length() > 50) {
          showToast("内容长度为50个文字以内...");
          return;
        }
        // The cast truncates the star rating: 3.5 stars gives a score of 3.
        int score = (int) rate_bar.getRating();
        showProgress("提交评论...");
        // Prevents a second submit while the request is pending; the handler re-enables the button
        // for every message.
        submitBtn.setClickable(false);
        TradeLogApi.submintMark(AccessTokenUtil.getAccessToken(mContext), orderRecorde.getId(), score, commentContent.trim(),
            dataLoader, submintMarkHandler);

        break;
      default:
        break;
    }
  }

  Handler submintMarkHandler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      // Done before the switch so the button and progress dialog are restored whatever the
      // outcome, including unknown what values.
      submitBtn.setClickable(true);
      finishProgress();
      switch (msg.what) {
        case 1:
          String result = (String) msg.obj;
          // The loader passes this fixed network-error text in place of a body; it is not parsed.
          if (result.equals("网络连接错误")) {
            Toast.makeText(MyOrderCommentActivity.this, "评论失败,网络错误!", Toast.LENGTH_SHORT).show();
          } else {
            try {
              // Only the code and msg are read; the data part is parsed as a plain Object and not
              // used.
              BaseResponse<Object> loginResp = JSON.parseObject(result,
                  new TypeReference<BaseResponse<Object>>() {});
              if (loginResp.getCode() == ResponseCodeConstants.success) {
                Toast.makeText(MyOrderCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                // Starts a new MyOrderActivity, which requests its first page on resume, and then
                // finishes this screen.
                Intent intent = new Intent();
                intent.setClass(mContext, MyOrderActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
              } else {
                // On a non-success code the server's message is shown, and the screen stays open
                // for another attempt.
                showToast(loginResp.getMsg());
              }
            } catch (Exception e) {
              Toast.makeText(MyOrderCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
              e.printStackTrace();
            }
          }
          break;
        case -1:
          Toast.makeText(MyOrderCommentActivity.this, "服务器异常,或已断开与服务器的连接,请稍后再试!", Toast.LENGTH_SHORT).show();
          break;
        default:
          break;
      }
    }
  };
}
