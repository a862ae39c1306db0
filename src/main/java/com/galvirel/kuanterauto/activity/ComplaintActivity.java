/*
 * Lets the user file a complaint against the order passed in the "orderRecorde" extra. The user
 * ticks one of three complaint types and writes a free-text description. Submitting sends the
 * access token, the order and shop IDs, the type code and the text through TradeLogApi.
 * submintComplaintHandler handles the reply: on success it closes this screen and opens
 * MyOrderActivity, otherwise it shows an error toast.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.TradeLogApi;
import com.galvirel.kuanterauto.model.ConsumptionOrderRecord;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton backToHomeBtn;
	private Button submitBtn; 
	private EditText complaintContentEt;
	private RadioButton serviceQuality,serviceChoiceError,plusPayMoney;
	private DataLoader dataLoader;
	private ConsumptionOrderRecord orderRecorde;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_activity);
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		complaintContentEt = (EditText) findViewById(R.id.complaintContentEt);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		serviceQuality = (RadioButton) findViewById(R.id.serviceQuality);
		serviceChoiceError = (RadioButton) findViewById(R.id.serviceChoiceError);
		plusPayMoney = (RadioButton) findViewById(R.id.plusPayMoney);
		backToHomeBtn.setOnClickListener(this);
		serviceQuality.setOnClickListener(this);
		serviceChoiceError.setOnClickListener(this);
		plusPayMoney.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		dataLoader = new DataLoader(this);

		Intent complaintIntent = getIntent();
		// The order record is read once here and used only on submit, where its ID and shop ID are
		// taken from it.
		orderRecorde = (ConsumptionOrderRecord) complaintIntent.getSerializableExtra("orderRecorde");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is opened on each resume and closed in onPause, so the two calls
		// stay paired.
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



	/**
	 * Reply codes from the loader: -1 is a server error; 1 carries the response string. In the 1
	 * case, the literal "网络连接错误" marks a network failure rather than a server body.
	 */
	Handler submintComplaintHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case -1:
				//服务器异常
				Toast.makeText(ComplaintActivity.this, "服务器异常,或已断开与服务器的连接,请稍后再试!", Toast.LENGTH_SHORT).show();
				finishProgress();
				break;
			case 1:
				finishProgress();
				String result = (String) msg.obj;
				if(!result.equals("网络连接错误")){
					try {
						// StringUtils.isSuccess decides success from the raw string. An exception
						// while judging it shows "反馈失败".
						if(StringUtils.isSuccess(result)){
							finishProgress();
							showToast("谢谢您的反馈");
							finish();
							Intent intent = new Intent();
							intent.setClass(mContext, MyOrderActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
						}else{
							finishProgress();
							showToast("参数错误");
						}

					} catch (Exception e) {
						Toast.makeText(ComplaintActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						finishProgress();
					}
				}else{
					Toast.makeText(ComplaintActivity.this, "反馈失败,网络错误!", Toast.LENGTH_SHORT).show();
					finishProgress();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			break;
		// Sends the complaint. On success the handler closes this screen and opens the order list.
		case R.id.submitBtn:
			showProgress("提交投诉...");
			// The type code follows the check order: serviceQuality gives "1", serviceChoiceError
			// "2", plusPayMoney "3". With none ticked it is "", which is still sent.
			String complaintType = serviceQuality.isChecked() ? "1" : serviceChoiceError.isChecked() ? "2" : plusPayMoney.isChecked() ? "3" : "";
			// The order and shop IDs are narrowed to int by the cast, so values beyond the int
			// range would wrap.
			TradeLogApi.submintComplaint(AccessTokenUtil.getAccessToken(mContext), (int) orderRecorde.getId(), (int) orderRecorde.getShopId(), complaintType,
					complaintContentEt.getText().toString(), dataLoader, submintComplaintHandler);
			break;
		case R.id.serviceQuality:
			// Each type button checks itself and clears the other two, so at most one type is
			// selected when submit reads them.
			serviceQuality.setChecked(true);
			serviceChoiceError.setChecked(false);
			plusPayMoney.setChecked(false);
			break;
		case R.id.serviceChoiceError:
			serviceQuality.setChecked(false);
			serviceChoiceError.setChecked(true);
			plusPayMoney.setChecked(false);
			break;
		case R.id.plusPayMoney:
			serviceQuality.setChecked(false);
			serviceChoiceError.setChecked(false);
			plusPayMoney.setChecked(true);
			break;
		}
	}

}
