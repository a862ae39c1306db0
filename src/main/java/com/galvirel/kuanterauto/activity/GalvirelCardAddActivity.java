/*
 * Adds a card from an entered card number and security code. On the next button, the inputs are
 * checked for presence and exact length. Numbers with the "50" or "27" prefix are created directly
 * through CardMgrApi.cardCreate, and addCardHandler handles the reply. All other numbers are
 * handed to GalvirelCardAddPayActivity. On a successful create, the screen opens
 * GalvirelCardListActivity and finishes.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.CardMgrApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加款特卡
 */
public class GalvirelCardAddActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton backToHomeBtn;
    private TextView commonTitle;
    private EditText cardnumber_edit,securitycode_edit;
    /**
     * Snapshots of the two inputs, refreshed at the start of every click.
     */
    private String cardnumberStr,securitycodeStr;
    private Button next_btn;

	private DataLoader dataLoader;
	private GalvirelAutoApplication application;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_add_activity);
		application = GalvirelAutoApplication.getInstance();
		dataLoader = new DataLoader(this);
		// Registers this screen with the application instance obtained above.
		application.addActivity(this);
		initView();
		
	}

	private void initView() {
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		commonTitle.setText("添加卡片");
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		backToHomeBtn.setOnClickListener(this);
		cardnumber_edit = (EditText) findViewById(R.id.cardnumber_edit);
		securitycode_edit = (EditText) findViewById(R.id.securitycode_edit);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The next button may have been disabled by a pending create, so it is re-enabled on every
		// resume as well as on each handler reply.
		next_btn.setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	public void exit(View view)
	{
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, including the back button, before the switch
		// decides what to do.
		cardnumberStr = cardnumber_edit.getText().toString();
		securitycodeStr = securitycode_edit.getText().toString();
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			break;
		case R.id.next_btn:
			if(!StringUtils.isNotEmpty(cardnumberStr)){
				showToast("请输入卡号");
				return;
			}
			// The two bounds together require exactly 8 characters. For example, "1234567" gets
			// the toast and stops here.
			if(cardnumberStr.length()>=8 && cardnumberStr.length()<=8){
			}else{
				showToast("请输入8位数字卡号");
				return;
			}
			if(!StringUtils.isNotEmpty(securitycodeStr)){
				showToast("请输入安全码");
				return;
			}
			// This requires exactly 3 characters; a 4-character code is rejected the same way.
			if(securitycodeStr.length()>=3 && securitycodeStr.length()<=3){
			}else{
				showToast("请输入3位数字安全码");
				return;
			}
			// Numbers starting with 50 or 27 are created directly. All others go to
			// GalvirelCardAddPayActivity with the number and code.
			if (cardnumberStr.startsWith("50") || cardnumberStr.startsWith("27")) {
                CardMgrApi.cardCreate(AccessTokenUtil.getAccessToken(mContext), cardnumberStr, securitycodeStr, "false", dataLoader, addCardHandler);
                showProgress("正在提交数据...");
                // Disabling the button blocks repeat submissions until addCardHandler or onResume
                // re-enables it.
                next_btn.setEnabled(false);
            } else {
                Intent intent = new Intent(this, GalvirelCardAddPayActivity.class);
                intent.putExtra("cardnumberStr", cardnumberStr);
                intent.putExtra("securitycodeStr", securitycodeStr);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
			break;
		}
	}

	/**
	 * Handles the cardCreate reply: -1 is a server error, 1 carries the response string. Both
	 * cases re-enable the next button and close the progress dialog first.
	 */
	Handler addCardHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case -1:
				next_btn.setEnabled(true);
				finishProgress();
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				break;
			case 1:
				next_btn.setEnabled(true);
				finishProgress();
				String result = (String) msg.obj;
				// The literal "网络连接错误" marks a network failure rather than a server JSON body.
				if(!result.equals("网络连接错误")){
					try {
						BaseResponse<Object> cardResp = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>(){});
						// Only the success code opens the card list and finishes this screen. Any
						// other code shows the server's own message and leaves the form for
						// another try.
						if(cardResp.getCode() == ResponseCodeConstants.success){
							Intent intent = new Intent(mContext,GalvirelCardListActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
							finish();
						}else{
							showToast(cardResp.getMsg());
						}
					} catch (Exception e) {
						// A parse failure lands here and shows a generic failure toast.
						finishProgress();
						showToast("新增卡片失败");
						e.printStackTrace();
					}
				}else{
					showToast("新增失败,网络错误!");
				}
				break;
			}
		}
	};
}
