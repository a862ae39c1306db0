/*
 * Lets the user choose whether card payment is enabled for a card whose number and security code
 * arrive as intent extras, then submits all three through CardMgrApi.cardCreate. The toggle
 * listener keeps enabledCardPay current, the next button starts the request, and addCardHandler
 * takes the reply. Because that handler is built while the activity is constructed on the main
 * thread, it runs on the UI thread. On a success code it opens the card list and finishes; the
 * failure replies shown display a toast and leave the form open with the next button re-enabled.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.CardMgrApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.umeng.analytics.MobclickAgent;

public class GalvirelCardAddPayActivity extends BaseActivity implements View.OnClickListener{
    private TextView commonTitle;//标题view
    private ImageButton backToHomeBtn;//退回按钮
    private ToggleButton mTgLight;
    
    private String cardnumberStr;
    private String securitycodeStr;
    
    private GalvirelAutoApplication application;
    private DataLoader dataLoader;
    private Button next_btn;
    
    /**
     * Sent to the server as the text "true" or "false", not as a boolean; it stays "false" unless
     * the toggle reports a checked change.
     */
    private String enabledCardPay = "false";
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_addpay_activity);
		dataLoader = new DataLoader(this);
		application = GalvirelAutoApplication.getInstance();
		application.addActivity(this);
		Intent intent = getIntent();
		// Both values are forwarded to cardCreate as received, with no checks here.
		cardnumberStr = intent.getStringExtra("cardnumberStr");
		securitycodeStr = intent.getStringExtra("securitycodeStr");
		initView();
	}
	
	private void initView(){
		commonTitle = (TextView)findViewById(R.id.commonTitle);
		commonTitle.setText("添加卡片");
		backToHomeBtn = (ImageButton)findViewById(R.id.backToHomeBtn);
		backToHomeBtn.setOnClickListener(this);
		mTgLight = (ToggleButton)findViewById(R.id.tgbtn_lightness_ctrl);  
		mTgLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
	            	if (isChecked) {
						
	        			enabledCardPay = "true";
	        			
					}else{
						
						enabledCardPay = "false";
					}
	            }  
	    });
		next_btn = (Button)findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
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
	    
		public void exit(View view) {
			finish();
		}
	    
	    @Override
	    protected void onDestroy() {
	    	
	    	super.onDestroy();
	    }
	    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
			
		case R.id.next_btn:
			showProgress("正在提交数据..");
			// The token is read when the button is tapped. The reply reaches addCardHandler as
			// what 1 with the response text, or as what -1 when the request failed.
			CardMgrApi.cardCreate(AccessTokenUtil.getAccessToken(mContext), cardnumberStr, securitycodeStr, enabledCardPay, dataLoader, addCardHandler);
			// Disabled right after sending so a second tap cannot start a duplicate create; both
			// handler branches turn it back on.
			next_btn.setEnabled(false);
			
			break;

		default:
			break;
		}
    }
    
	Handler addCardHandler = new Handler(){
		
        @Override  
        public void handleMessage(Message msg) {   
            switch (msg.what) {   
            case 1:         //成功
            	next_btn.setEnabled(true);
            	finishProgress();
            	// The response body is expected as a String in msg.obj, and the fixed
            	// network-error text is checked before any JSON parsing.
            	String addCardResponseJson = (String) msg.obj;
            	if (!addCardResponseJson.equals("网络连接错误")) {
            		try {
						// Only the code and message are used, so the payload is parsed as a plain
						// Object and ignored.
						BaseResponse<Object> cardResp = JSON.parseObject(addCardResponseJson, new TypeReference<BaseResponse<Object>>() {});
						if (cardResp.getCode() == ResponseCodeConstants.success) { 
							
							Intent intent = new Intent(mContext, GalvirelCardListActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							// Finishing after starting the list takes this form off the back
							// stack, so pressing Back from the list does not return to it.
							finish();
						} else { 
							showToast(cardResp.getMsg());
						}
					} catch (Exception e) {
						// Reached on malformed JSON or any other exception in the success path;
						// the progress was already closed above.
						finishProgress();
						showToast("新增失败");
						e.printStackTrace();
					}
            	} else {
            		showToast("新增失败,网络错误!");
				}
            	
                break;   	
            case -1:        //错误 
            	// what -1 means the request itself failed, so the button is re-enabled to allow a
            	// retry.
            	next_btn.setEnabled(true);
            	finishProgress();
                showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
                break;  
            }   
        }   
	};
	
}
