/*
 * Shows a card received as the serializable extra "cardInfo" and lets the user change its status
 * or its card-payment setting through two popup menus at the bottom of the screen. Tapping the
 * status row or the payment row builds that row's popup on first use, fades the activity window
 * while the popup is open and restores the window on dismiss. A menu choice dismisses the popup,
 * shows progress and calls CardMgrApi with the access token and the card number.
 * cardStatusUpdateHandler and cardOfflinePayUpdateHandler take the replies, replace the shared
 * cardInfo field with any returned card and refresh the matching text.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.CardMgrApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.CardInfo;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 宽途卡详情信息界面
 * @typeName GalvirelCardDetailActivity
 *
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class GalvirelCardDetailActivity extends BaseActivity implements View.OnClickListener{
	
    private TextView commonTitle;//标题view
    private ImageButton backToHomeBtn;//退回按钮
    // Read from the intent in onCreate, and afterwards replaced only by a non-null card from a
    // successful server reply. initView, the click cases and both handlers all read it.
    private CardInfo cardInfo; 
    private RelativeLayout kuantercardstate_layout;
    private TextView kuantercardstate_textview;
    // Created on the first tap of the status row and reused on later taps.
    private PopupWindow galvirelCardStateChoosePopupWindow;
    private TextView kuantercardData_view;
    private TextView kuantercardNumber_view;
    private DataLoader dataLoader;
    private RelativeLayout credit_cardstate_layout;
    private TextView credit_cardstate_textview;
    private TextView credit_cardstate_mark;
    
    // Created on the first tap of the payment row and reused on later taps.
    private PopupWindow galvirelCardPayMethodChoosePopupWindow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_detail_activity);
		dataLoader = new DataLoader(this);
		// The launching screen must put a CardInfo under "cardInfo", because initView dereferences
		// it straight away.
		cardInfo = (CardInfo)getIntent().getSerializableExtra("cardInfo");
		initView();
	}

	private void initView(){
	    commonTitle = (TextView)findViewById(R.id.commonTitle);
	    commonTitle.setText("我的宽途卡");
	    backToHomeBtn = (ImageButton)findViewById(R.id.backToHomeBtn);
	    backToHomeBtn.setOnClickListener(this);
	    kuantercardstate_layout = (RelativeLayout)findViewById(R.id.kuantercardstate_layout);
	    kuantercardstate_textview = (TextView)findViewById(R.id.kuantercardstate_textview);
	    kuantercardNumber_view = (TextView)findViewById(R.id.kuantercardNumber_view);
	    kuantercardData_view = (TextView)findViewById(R.id.kuantercardData_view);
	    kuantercardstate_layout.setOnClickListener(this);
	    
	    credit_cardstate_layout = (RelativeLayout)findViewById(R.id.credit_cardstate_layout);
	    credit_cardstate_textview = (TextView)findViewById(R.id.credit_cardstate_textview);
	    credit_cardstate_mark = (TextView)findViewById(R.id.credit_cardstate_mark);
	    credit_cardstate_layout.setOnClickListener(this);
	    // For card type 1 the payment row and its mark are hidden, so that card's payment menu
	    // cannot be opened from this screen.
	    if (cardInfo.getCardType() == 1) {
	    	
	    	credit_cardstate_layout.setVisibility(View.GONE);
	    	credit_cardstate_mark.setVisibility(View.GONE);
		}
	    kuantercardstate_textview.setText(cardInfo.getStatusDesc());
	    kuantercardNumber_view.setText(cardInfo.getCardNumber());
	    kuantercardData_view.setText(cardInfo.getActivationDate());
	    // The boolean is shown as on or off text; cardOfflinePayUpdateHandler repeats the same
	    // mapping after an update.
	    if (cardInfo.isEnableCardPay()) {
			credit_cardstate_textview.setText("开启");
		}else{
			credit_cardstate_textview.setText("关闭");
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
			
		case R.id.kuantercardstate_layout:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View mView = layoutInflater.inflate(R.layout.galvirel_card_state_choice_layout, null);
			if (galvirelCardStateChoosePopupWindow == null) {
				galvirelCardStateChoosePopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			
			// The leading zero makes this an octal literal equal to 0, so the popup background is
			// fully transparent.
			ColorDrawable dw = new ColorDrawable(0000000000);
			galvirelCardStateChoosePopupWindow.setBackgroundDrawable(dw);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// The activity window keeps this reduced alpha until the dismiss listener below
			// restores alpha 1 and dimAmount 0. Without that listener the screen would stay faded
			// after the menu closes.
			params.alpha = 0.4f; // 调用这个透明度
	        params.dimAmount = 0.5f; // 调节这个变暗
	        getWindow().setAttributes(params);
	        galvirelCardStateChoosePopupWindow.setOutsideTouchable(true);
	        // 设置点击窗口外边窗口消失
	        galvirelCardStateChoosePopupWindow.setFocusable(true);
	        // The anchor view only supplies the window token; Gravity.BOTTOM with a y offset of 2
	        // places the menu at the bottom edge of the screen.
	        galvirelCardStateChoosePopupWindow.showAtLocation(credit_cardstate_layout, Gravity.BOTTOM, 0,2);
	        galvirelCardStateChoosePopupWindow.setAnimationStyle(R.style.pay_dialog_animation);
	        galvirelCardStateChoosePopupWindow.update();
	        galvirelCardStateChoosePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
	            // 在dismiss中恢复透明度  
	            public void onDismiss() {  
	                WindowManager.LayoutParams params = getWindow()  
	                        .getAttributes();  
	                params.alpha = 1f;  
	                params.dimAmount = 0.0f;  
	                getWindow().setAttributes(params);  
	                      
	            }  
	        });  
	        
	        // Each of the three menu rows routes back to onClick, where its case dismisses this
	        // popup, shows progress and sends a status update.
	        View kuantercardstate_OKview = mView.findViewById(R.id.kuantercardstate_OKview);
	        View kuantercardstate_Reportlossview = mView.findViewById(R.id.kuantercardstate_Reportlossview);
	        View kuantercardstate_Distoryview = mView.findViewById(R.id.kuantercardstate_Distoryview);
	        kuantercardstate_OKview.setOnClickListener(this);
	        kuantercardstate_Reportlossview.setOnClickListener(this);
	        kuantercardstate_Distoryview.setOnClickListener(this);
			break;

        case R.id.credit_cardstate_layout:
            
        	// Follows the same steps as the status menu, using the payment menu layout and its two
        	// rows.
        	LayoutInflater layoutInflater1 = LayoutInflater.from(this);
			View mView1 = layoutInflater1.inflate(R.layout.galvirel_card_pay_method_choice_layout, null);
			if (galvirelCardPayMethodChoosePopupWindow == null) {
				galvirelCardPayMethodChoosePopupWindow = new PopupWindow(mView1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			
			ColorDrawable dw1 = new ColorDrawable(0000000000);
			galvirelCardPayMethodChoosePopupWindow.setBackgroundDrawable(dw1);
			WindowManager.LayoutParams params1 = getWindow().getAttributes();
			params1.alpha = 0.4f; // 调用这个透明度
	        params1.dimAmount = 0.5f; // 调节这个变暗
	        getWindow().setAttributes(params1);
	        galvirelCardPayMethodChoosePopupWindow.setOutsideTouchable(true);
	        // 设置点击窗口外边窗口消失
	        galvirelCardPayMethodChoosePopupWindow.setFocusable(true);
	        galvirelCardPayMethodChoosePopupWindow.showAtLocation(credit_cardstate_layout, Gravity.BOTTOM, 0,2);
	        galvirelCardPayMethodChoosePopupWindow.setAnimationStyle(R.style.pay_dialog_animation);
	        galvirelCardPayMethodChoosePopupWindow.update();
	        galvirelCardPayMethodChoosePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
	            // 在dismiss中恢复透明度  
	            public void onDismiss() {  
	                WindowManager.LayoutParams params = getWindow()  
	                        .getAttributes();  
	                params.alpha = 1f;  
	                params.dimAmount = 0.0f;  
	                getWindow().setAttributes(params);    
	            }  
	        });  
	        View creditcardpayment_Openview = mView1.findViewById(R.id.creditcardpayment_Openview);
	        View creditcardpayment_Closeview = mView1.findViewById(R.id.creditcardpayment_Closeview);
	        creditcardpayment_Openview.setOnClickListener(this);
	        creditcardpayment_Closeview.setOnClickListener(this);
        	break;
        	
        case R.id.creditcardpayment_Openview:
        	
        	// The open and close rows send the same request and differ only in the requested
        	// setting, "true" or "false"; the reply goes to cardOfflinePayUpdateHandler.
        	galvirelCardPayMethodChoosePopupWindow.dismiss();
        	showProgress("正在更新...");
			CardMgrApi.cardOfflinePayUpdate(AccessTokenUtil.getAccessToken(mContext), cardInfo.getCardNumber(), "true", dataLoader, cardOfflinePayUpdateHandler);
        	break;
        	
        case R.id.creditcardpayment_Closeview:
        	galvirelCardPayMethodChoosePopupWindow.dismiss();
        	showProgress("正在更新...");
			CardMgrApi.cardOfflinePayUpdate(AccessTokenUtil.getAccessToken(mContext), cardInfo.getCardNumber(), "false", dataLoader, cardOfflinePayUpdateHandler);
        	break;
        	
		// Each status row sends the card's current status plus a fixed target code, "6", "7" or
		// "10". The reply goes to cardStatusUpdateHandler, which closes this screen when the
		// returned status is 10.
		case R.id.kuantercardstate_OKview:
			galvirelCardStateChoosePopupWindow.dismiss();
			showProgress("正在更新...");
			CardMgrApi.cardStatusUpdate(AccessTokenUtil.getAccessToken(mContext), cardInfo.getCardNumber(), cardInfo.getStatus(), "6", dataLoader, cardStatusUpdateHandler);
			break;
			
		case R.id.kuantercardstate_Reportlossview:
			galvirelCardStateChoosePopupWindow.dismiss();
			showProgress("正在更新...");
			CardMgrApi.cardStatusUpdate(AccessTokenUtil.getAccessToken(mContext), cardInfo.getCardNumber(), cardInfo.getStatus(), "7", dataLoader, cardStatusUpdateHandler);
			break;
			
		case R.id.kuantercardstate_Distoryview:
			galvirelCardStateChoosePopupWindow.dismiss();
			showProgress("正在更新...");
			CardMgrApi.cardStatusUpdate(AccessTokenUtil.getAccessToken(mContext), cardInfo.getCardNumber(), cardInfo.getStatus(), "10", dataLoader, cardStatusUpdateHandler);
			break;
			
		default:
			
			break;

		}
    }
    
	// Built in a field initializer on the main thread, so replies run on the UI thread. what 1
	// carries the response text and what -1 marks a failed request.
	Handler cardStatusUpdateHandler = new Handler(){
		
        @Override  
        public void handleMessage(Message msg) {   
            switch (msg.what) {   
            case 1:         //成功
            	finishProgress();
            	String cardStatusUpdateJson = (String) msg.obj;
            	// The fixed network-error text is checked first, because it is not JSON and would
            	// fail to parse.
            	if (!cardStatusUpdateJson.equals("网络连接错误")) {
            		try {
			
						BaseResponse<CardInfo> cardInfoResp = JSON.parseObject(cardStatusUpdateJson, new TypeReference<BaseResponse<CardInfo>>() {});
						if (cardInfoResp.getCode() == ResponseCodeConstants.success) { 
							CardInfo cardInfoTemp = cardInfoResp.getData();
							// When the reply carries no data the old card is kept, so the text
							// below is refreshed from the old status.
							if (cardInfoTemp != null) {			
								cardInfo = cardInfoTemp;
							}
							kuantercardstate_textview.setText(cardInfo.getStatusDesc());
							// For example, tapping the Distoryview row sends "10"; if the server
							// returns a card whose status is 10, this screen finishes and slides
							// out to the right.
							if (cardInfo.getStatus() == 10) {
								finish();
					            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
							}
						} else { 
							showToast(cardInfoResp.getMsg());
						}
						
					} catch (Exception e) {
						// Covers malformed JSON and any other exception while applying the reply;
						// progress was already closed before parsing.
						finishProgress();
						showToast("更新卡片状态失败");
						e.printStackTrace();
					}
            	} else {
            		showToast("更新卡片状态失败,网络错误!");
				}
            	
                break;   	
            case -1:        //错误 
            	// what -1 only closes the progress and shows a generic server error, leaving
            	// cardInfo unchanged.
            	finishProgress();
                showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
                break;  
            }   
        }   
	};
	
	// Applies the reply to a payment-setting change the same way cardStatusUpdateHandler applies a
	// status change. It refreshes only the payment text and never closes the screen.
	Handler cardOfflinePayUpdateHandler = new Handler(){
		
        @Override  
        public void handleMessage(Message msg) {   
            switch (msg.what) {   
            case 1:         //成功

            	finishProgress();
            	String cardOfflinePayUpdateJson = (String) msg.obj;
            	if (!cardOfflinePayUpdateJson.equals("网络连接错误")) {
            		try {
			
						BaseResponse<CardInfo> cardInfoResp = JSON.parseObject(cardOfflinePayUpdateJson, new TypeReference<BaseResponse<CardInfo>>() {});
						if (cardInfoResp.getCode() == ResponseCodeConstants.success) { 
							CardInfo cardInfoTemp = cardInfoResp.getData();
							// A reply without data leaves the old card in place, so the on or off
							// text below may not change.
							if (cardInfoTemp != null) {			
								cardInfo = cardInfoTemp;
							}
							
							if (cardInfo.isEnableCardPay()) {
								credit_cardstate_textview.setText("开启");
							}else{
								
								credit_cardstate_textview.setText("关闭");
							}
							
						} else { 
							showToast(cardInfoResp.getMsg());
						}
						
					} catch (Exception e) {
						// Any parse or field failure shows the same failure toast text that the
						// status handler uses.
						finishProgress();
						showToast("更新卡片状态失败");
						e.printStackTrace();
					}
            	} else {
            		showToast("更新卡片状态失败,网络错误!");
				}
            	
                break;   	
            case -1:        //错误 
            	// As with the status handler, a failed request changes nothing on screen beyond
            	// closing the progress and showing the toast.
            	finishProgress();
                showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
                break;  
            }   
        }   
	};
}
