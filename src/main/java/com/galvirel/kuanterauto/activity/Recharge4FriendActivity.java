/*
 * Screen for topping up a friend's account. The user picks one of six preset amounts or types a
 * custom one, then enters a phone number or picks it from contacts, and then chooses Alipay,
 * WeChat Pay or UnionPay from a bottom popup. onClick checks the input and opens the popup. The
 * chosen entry sets payMethod and calls comfirmPay, which asks RechargeApi for an order with a
 * channel code and the friend's number and sends the reply to that channel's Handler. Each order
 * Handler stores the order number in the static retTradeNo and starts the payment SDK. Alipay and
 * UnionPay outcomes come back through mAlipayResultHandler or onActivityResult, which either query
 * the order state (opening RechargeSuccessActivity once it is confirmed) or cancel the order.
 */
package com.galvirel.kuanterauto.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.alipay.AlipayCenter;
import com.galvirel.kuanterauto.api.RechargeApi;
import com.galvirel.kuanterauto.model.AccessToken;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.RechargeOrderDetail;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.WeiXinPayInfo;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 为朋友充值页面
 */
public class Recharge4FriendActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Needs one or more digits, an optional single dot, then at most two digits. So "12", "12."
	 * and "12.34" match, while ".5" and "12.345" fail. onTextChanged trims the input until it
	 * fits.
	 */
	private final String regEx = "^[0-9]+\\.{0,1}[0-9]{0,2}$";//非负数   带小数点后两位
	
	private GalvirelAutoApplication application;
	private ImageButton backToHomeBtn;
	private Button comfireChargeBtn;
	private TextView rechargeChoice1;   
	private TextView rechargeChoice2;   
	private TextView rechargeChoice3;   
	private TextView rechargeChoice4;   
	private TextView rechargeChoice5;   
	private TextView rechargeChoice6;
	private TextView contactBtn; //联系人
	private IWXAPI wxapi; //微信API
	private WeiXinPayInfo weixinPayInfo;
	private EditText inputRechargeAccount; //充值金额
	private EditText friendPhoneNo;
	
	private PopupWindow payMethodChoosePopupWindow;//支付方式选择的popupwindow
	
	/**
	 * The popup entries in onClick set this just before comfirmPay reads it. comfirmPay resets it
	 * to -1, so a later call without a new choice starts no payment.
	 */
	private int payMethod = -1; // 1:支付宝支付 2：微信  3:银联
	private final int aliPay = 1;
	private final int echatpay = 2;
	private final int unionPay = 3;
	
	private DataLoader dataLoader;//异步请求类
	/**
	 * Static, so every instance shares it. unipayOrderHandler fills it from the order reply and
	 * passes it to UPPayAssistEx.startPay.
	 */
	public static String tn = null;  //银联返回的订单号
	/**
	 * Static order number of the payment in progress. comfirmPay clears it before each new order
	 * and the order handlers set it. The state queries and cancellations read it, and
	 * cancleRechargeHandler clears it again.
	 */
	public static String retTradeNo = null; //返回的支付订单号
	/**
	 * Passed as the last argument to UPPayAssistEx.startPay.
	 */
	private String mMode = "00" ;    //生产环境00 测试环境01
	/**
	 * Compared with the return value of UPPayAssistEx.startPay. The not-installed and need-upgrade
	 * values both open the install prompt.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_VALID = 0;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * comfirmPay creates a new one for each Alipay payment. mAlipayResultHandler calls
	 * closeProgress on it, so it must exist before an Alipay result arrives.
	 */
	private AlipayCenter alipayCenter;
	public static final String REMAIN_MONEY_KEY = "remain_money";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_for_friend_activity);
		application = (GalvirelAutoApplication) getApplication();
		dataLoader = new DataLoader(this);
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		contactBtn = (TextView) findViewById(R.id.contactBtn);
		backToHomeBtn.setOnClickListener(this);
		contactBtn.setOnClickListener(this);
		rechargeChoice1 = (TextView) findViewById(R.id.rechargeChoice1);
		rechargeChoice2 = (TextView) findViewById(R.id.rechargeChoice2);
		rechargeChoice3 = (TextView) findViewById(R.id.rechargeChoice3);
		rechargeChoice4 = (TextView) findViewById(R.id.rechargeChoice4);
		rechargeChoice5 = (TextView) findViewById(R.id.rechargeChoice5);
		rechargeChoice6 = (TextView) findViewById(R.id.rechargeChoice6);
		friendPhoneNo = (EditText) findViewById(R.id.friendPhoneNo);
		// Preset 2 starts selected, so while the custom field is empty getMoneyInput returns "100"
		// until the user picks something else.
		rechargeChoice1.setSelected(false);
		rechargeChoice2.setSelected(true);
		rechargeChoice3.setSelected(false);
		rechargeChoice4.setSelected(false);
		rechargeChoice5.setSelected(false);
		rechargeChoice6.setSelected(false);
		rechargeChoice1.setOnClickListener(this);
		rechargeChoice2.setOnClickListener(this);
		rechargeChoice3.setOnClickListener(this);
		rechargeChoice4.setOnClickListener(this);
		rechargeChoice5.setOnClickListener(this);
		rechargeChoice6.setOnClickListener(this);
		inputRechargeAccount = (EditText) findViewById(R.id.inputRechargeAccount);
		inputRechargeAccount.addTextChangedListener(new TextWatcher(){
              
            /**
            * 编辑框的内容发生改变之前的回调方法
            */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
            		int after) {
            
            }
              
            /**
            * 编辑框的内容正在发生改变时的回调方法，输入不符合金额格式时删去最后一个字符
            */
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
            		int count) {
            	// Reads the field rather than s. The setText below fires this watcher again, so
            	// invalid text loses one trailing character per pass until it matches or is empty.
            	// Example: "1.234" fails the pattern and becomes "1.23", which matches, so
            	// trimming stops. ".5" becomes "." and then the empty string.
            	String str = inputRechargeAccount.getText().toString().trim();
                if ((".".equals(str) || !Pattern.matches(regEx,str) ) && str.length() >= 1) {
                    inputRechargeAccount.setText(str.substring(0, str.length() - 1));
                    // Puts the cursor back at the end after the text is replaced.
                    inputRechargeAccount.setSelection(inputRechargeAccount.getText().length());
                }
            }
              
            /**
            * 编辑框的内容改变以后的回调方法
            */
            @Override
            public void afterTextChanged(Editable s) {
                // The first tap on the field only focuses it, so typing an amount selects the field
                // as a tap on it does.
                if (inputRechargeAccount.getText().length() >= 1) {
                    onClick(inputRechargeAccount);
                }
            }
        });
		// A tap on the field goes to onClick's inputRechargeAccount case, which deselects every
		// preset.
		inputRechargeAccount.setOnClickListener(this);
		comfireChargeBtn = (Button) findViewById(R.id.comfire_charge_btn);
		comfireChargeBtn.setOnClickListener(this);
		// Registers the screen with the application; onDestroy removes it with finishActivity.
		application.addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause for session analytics.
		MobclickAgent.onResume(this);
		
	}
	
	/**
	 * 支付宝支付处理结果的handler
	 */
	private Handler mAlipayResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enables the confirm button whatever the outcome, undoing the disable in
			// comfirmPay.
			comfireChargeBtn.setEnabled(true);
			// The token is read up front because every status branch either queries or cancels the
			// order.
			AccessToken accessToken = SharePrefenceUtil.getAccessToken(mContext);
			String accessTokenStr = accessToken.getAccess_token();
			try {
				// msg.what 1 carries the Alipay result string. Any other code only reaches
				// super.handleMessage.
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1:
					alipayCenter.closeProgress();
					try {
						// Takes the status between "resultStatus={" and "};memo=". For
						// "resultStatus={9000};memo={}" the start index is 0 + 14 = 14 and the end
						// index is 18, which gives "9000".
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						if (tradeStatus.equals("9000")) {
							// 请求服务器充值成功
							String outTradeNoSplit = "out_trade_no=\"";
							// For a result containing out_trade_no="A1"&, the substring starts at
							// out_trade_no, the end is the index of the quote-ampersand pair, and
							// skipping the 14-character prefix leaves A1.
							int tLe = strRet.indexOf(outTradeNoSplit);
							String tSubString = strRet.substring(tLe);
							int tEndIndex = tSubString.indexOf("\"&");
							retTradeNo = tSubString.substring(outTradeNoSplit.length(), tEndIndex);
							// The order number parsed here replaces the one stored by
							// alipayOrderHandler before the state query is sent.
							RechargeApi.getRechargeOrderState(accessTokenStr, retTradeNo, dataLoader, getRechargeOrderState);
						} else if (tradeStatus.equals("6001")) {
							// Every non-9000 status cancels the order number that
							// alipayOrderHandler stored before starting the payment.
							RechargeApi.cancleRecharge(accessTokenStr, retTradeNo,dataLoader, cancleRechargeHandler);
							// 用户取消订单，则取消现在的支付订单
						} else if (tradeStatus.equals("6002")) {
							RechargeApi.cancleRecharge(accessTokenStr, retTradeNo,dataLoader, cancleRechargeHandler);
							// 网络连接出错，则取消现在的支付订单
						} else {
							RechargeApi.cancleRecharge(accessTokenStr, retTradeNo,dataLoader, cancleRechargeHandler);
							// 其它错误，统一取消订单
						}

					} catch (Exception e) {
					}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
		}
	}
	};
	
	/**
     * 处理选取联系人和银联支付的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request 1000 is the contact picker started from onClick. Any other result, including a
    	// cancelled pick, is treated as a UnionPay plugin result and acted on only when data is
    	// non-null.
    	if (resultCode == RESULT_OK &&  requestCode == 1000){
	        Uri contactData = data.getData();
	        // Moves to the picked contact's row so getContactPhone can read its columns.
	        Cursor c = managedQuery(contactData, null, null, null, null);
	        c.moveToFirst();
	        String phoneNum = this.getContactPhone(c);
	        friendPhoneNo.setText(phoneNum);
	        Editable etext = friendPhoneNo.getText();
			// Puts the cursor after the inserted number.
			Selection.setSelection(etext, etext.length());
    	}else{
	    	AccessToken accessToken = SharePrefenceUtil.getAccessToken(this);
			String accessTokenStr = accessToken.getAccess_token();
	    	if (data != null){
	    		// The plugin reports success, fail or cancel in the pay_result extra. Success
	    		// queries the order state through getUnionRechargeOrderState, fail and cancel
	    		// cancel the order in retTradeNo, and any other value does nothing.
	    		String str = data.getExtras().getString("pay_result");
	    		if(str.equalsIgnoreCase("success")){
					showProgress("获取支付状态...");
					RechargeApi.getRechargeOrderState(accessTokenStr, retTradeNo, dataLoader,getUnionRechargeOrderState);
	    		}else if(str.equalsIgnoreCase("fail")){  
	    			showProgress("支付失败,取消支付订单...");
					RechargeApi.cancleRecharge(accessTokenStr, retTradeNo, dataLoader, cancleRechargeHandler);
				  }else if(str.equalsIgnoreCase("cancel")){
					 showProgress("支付取消,取消支付订单...");
					 RechargeApi.cancleRecharge(accessTokenStr, retTradeNo, dataLoader, cancleRechargeHandler);
				  }
	    	}
    	}
    }
	
	/**
	 * 生成支付宝订单
	 */
	private Handler alipayOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes progress and re-enables the button disabled by comfirmPay before the reply is
			// checked.
			finishProgress();
			comfireChargeBtn.setEnabled(true);
			switch (msg.what) {
			// what -1 means the request failed; what 1 carries the reply text.
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				break;
			case 1: // 生成支付宝必须字符串成功且订单成功，开始支付宝支付流程
				String result = (String) msg.obj;
					if(!result.equals("网络连接错误")){ //没断网
						try{
						BaseResponse<Object> jsonObjectResult = JSON.parseObject(result,new TypeReference<BaseResponse<Object>>() {});
						// On a success code the data object holds orderNo and payInfo. The order
						// number is stored before the SDK starts so the result handler can query
						// or cancel it.
						if(jsonObjectResult.getCode() == ResponseCodeConstants.success){
								JSONObject retJson = (JSONObject) jsonObjectResult.getData();
								String orderNo = retJson.getString("orderNo"); //返回的订单号
								String payInfo = retJson.getString("payInfo"); //返回的字符串
								retTradeNo = orderNo;
								alipayCenter.startPayInfoPay(payInfo, mAlipayResultHandler);
						}else{ //失败
							showToast(jsonObjectResult.getMsg());
						}
					}catch(Exception e){
						// A parse failure, or a data field that is not a JSON object, ends up
						// here.
						showToast("充值失败");
						e.printStackTrace();
					}
				}else{
					showToast("充值失败,网络错误!");
				}
				break;
			}
		}
	};

	/**
	 * 生成银联支付订单
	 */
	private Handler unipayOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishProgress();
			comfireChargeBtn.setEnabled(true);
			// Unlike the Alipay handler, this one ignores msg.what and treats a null obj like the
			// network-error text.
			String result = (String) msg.obj;
			if (result != null && !result.equals("网络连接错误")) { // 没断网
				try {
					BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>() {});
					if (jsonObjectResult.getCode() == ResponseCodeConstants.success) {
						// tn is what the UnionPay plugin needs to start; orderNo is kept for the
						// later state query or cancellation.
						JSONObject jsonObj = (JSONObject) jsonObjectResult.getData();
						String orderNo = jsonObj.getString("orderNo"); //返回的订单号
						tn = jsonObj.getString("tn"); //返回的银联Id
						retTradeNo = orderNo;
					} else {
						// 显示错误信息
						showToast(jsonObjectResult.getMsg());
						return;
					}
				} catch (Exception e) {
					finishProgress();
					showToast("充值失败");
					e.printStackTrace();
					return;
				}
				// The plugin launches only for a non-empty order number; otherwise an error dialog
				// is shown.
				if(retTradeNo != null && retTradeNo.length() != 0){
					int ret = UPPayAssistEx.startPay(Recharge4FriendActivity.this, null, null, tn,mMode); 
					// Captured so the dialog's cancel button cancels this order even if retTradeNo
					// changes before it is tapped.
					final String tradeNoTemp = retTradeNo;
					// Any other return value means the plugin started, and its outcome arrives in
					// onActivityResult.
					if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
						// 需要重新安装控件
						AlertDialog.Builder builder = new AlertDialog.Builder(Recharge4FriendActivity.this);
						builder.setTitle("提示");
						builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
						// The negative button is labelled confirm and opens the plugin download
						// page in a browser. The positive button is labelled cancel and cancels
						// the order.
						builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intentPlug = new Intent(Intent.ACTION_VIEW);
										intentPlug.setData(Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin"));
										startActivity(intentPlug);
									}
								});
						builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										AccessToken accessToken = SharePrefenceUtil.getAccessToken(mContext);
										String accessTokenStr = accessToken.getAccess_token();
										RechargeApi.cancleRecharge(accessTokenStr,tradeNoTemp, dataLoader,cancleRechargeHandler);
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(Recharge4FriendActivity.this);
					builder.setTitle("错误提示");
					builder.setMessage("获取充值订单错误,请稍后再试!");
					builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			} else {
				finishProgress();
				showToast("充值失败,网络错误!");
			}
		}
	};
	
	
	/**
	 * 初始化微信API-生成订单
	 */
	private Handler wechatPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishProgress();
			comfireChargeBtn.setEnabled(true);
			String result = (String) msg.obj;
			// Same network-error check as the UnionPay handler; a null obj counts as failure.
			if (result != null && !result.equals("网络连接错误")) { // 没断网
				try {
					BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>() {});
					if (jsonObjectResult.getCode() == ResponseCodeConstants.success) {
						JSONObject jsonObj = (JSONObject) jsonObjectResult.getData();
						String orderNo = jsonObj.getString("orderNo"); // 返回的订单号
						retTradeNo = orderNo;
						// payInfo is mapped into WeiXinPayInfo, whose fields fill the PayReq sent
						// to the WeChat app.
						weixinPayInfo = jsonObj.getObject("payInfo", WeiXinPayInfo.class);
						
					} else {
						// 显示错误信息
						showToast(jsonObjectResult.getMsg());
						// retTradeNo is cleared on each failure path, so the error dialog branch
						// below is skipped and no stale number remains.
						retTradeNo = null;
						return;
					}
				} catch (Exception e) {
					finishProgress();
					showToast("充值失败");
					retTradeNo = null;
					return;
				}
				if(retTradeNo != null && retTradeNo.length() != 0 && weixinPayInfo != null){
				if (weixinPayInfo != null) {
					// Also copies the order number into RechargeActivity's static retTradeNo.
					RechargeActivity.retTradeNo = retTradeNo;
					// The API object is created and registered with the app id from the server
					// reply before the request is sent.
					wxapi = WXAPIFactory.createWXAPI(mContext, null);
					wxapi.registerApp(weixinPayInfo.getAppId());
					PayReq req = new PayReq();
					req.appId = weixinPayInfo.getAppId();
					req.partnerId = weixinPayInfo.getPartnerId();
					req.prepayId = weixinPayInfo.getPrepayId();
					req.nonceStr = weixinPayInfo.getNonceStr();
					req.timeStamp = weixinPayInfo.getTimeStamp();
					req.packageValue = weixinPayInfo.getPkg();
					req.sign = weixinPayInfo.getSign();
					wxapi.sendReq(req);
				}

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Recharge4FriendActivity.this);
					builder.setTitle("错误提示");
					builder.setMessage("获取充值订单错误,请稍后再试!");
					builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			} else {
				finishProgress();
				showToast("充值失败,网络错误!");
			}
		}
	};
	
	/**
	 * 因支付失败或取消而取消订单
	 */
	Handler cancleRechargeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Whatever the server answered, progress closes and retTradeNo is cleared, which ends
			// the current payment attempt.
			finishProgress();
			retTradeNo = null;
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 获取充值订单状态回调函数(支付宝)
	 */
	Handler getRechargeOrderState = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled. A non-success code or the network-error text does nothing,
			// and a parse failure is silently ignored.
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
					try {
						if (!result.equals("网络连接错误")) { // 没断网
							BaseResponse<RechargeOrderDetail> roDetailResp = JSON.parseObject(result, new TypeReference<BaseResponse<RechargeOrderDetail>>() {});
							if (roDetailResp.getCode() == ResponseCodeConstants.success) {
								RechargeOrderDetail roDetail = roDetailResp.getData();
								// 判断状态是否为8确认充值到账
								if (roDetail.getOrderState() == 8) {
									Intent successIntent = new Intent();
									successIntent.setClass(mContext,RechargeSuccessActivity.class);
									roDetail.setProductName("畅行账户充值");
									roDetail.setRechargeMethod("支付宝支付");
									roDetail.setTradeType("即时到账");
									roDetail.setOrderNo(retTradeNo);
									successIntent.putExtra("rechargeOrderDetail",roDetail);
									startActivity(successIntent);
									finish();
								} else {
									showToast("充值未到账");
								}
							}
						}
					} catch (Exception e) {
					}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 获取充值订单状态回调函数(银联)
	 */
	Handler getUnionRechargeOrderState = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress shown by onActivityResult before the reply is handled.
			finishProgress();
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
					try {
						if (!result.equals("网络连接错误")) { // 没断网
							BaseResponse<RechargeOrderDetail> roDetailResp = JSON.parseObject(result, new TypeReference<BaseResponse<RechargeOrderDetail>>() {});
							if (roDetailResp.getCode() == ResponseCodeConstants.success) {
								RechargeOrderDetail roDetail = roDetailResp.getData();
								if (roDetail.getOrderState() == 8) {
									Intent successIntent = new Intent();
									successIntent.setClass(mContext,RechargeSuccessActivity.class);
									roDetail.setProductName("畅行账户充值");
									roDetail.setRechargeMethod("银联支付");
									roDetail.setTradeType("即时到账");
									roDetail.setOrderNo(retTradeNo);
									successIntent.putExtra("rechargeOrderDetail",roDetail);
									startActivity(successIntent);
									finish();
								} else {
									// 判断确认充值状态是否为8，如果是才充值完成
									showToast("充值未到账");
								}
							}
						}
					} catch (Exception e) {
						// Unlike the Alipay query, a parse failure here is reported to the user.
						showToast("获取支付状态失败");
					}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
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
		// Pairs with addActivity in onCreate.
		application.finishActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		// One click handler for this screen, the popup entries and the amount field.
		// afterTextChanged also calls it with the amount field.
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		// The three payment cases come from the popup built in the comfire_charge_btn case. Each
		// records its method and lets comfirmPay start it.
		case R.id.rechargeAlipayApp: // 支付宝充值
			payMethod = aliPay;
			comfirmPay();
			break;
		case R.id.rechargeWechatApp: // 微信充值
			payMethod = echatpay;
			comfirmPay();
			break;
		case R.id.rechargeUnionPay: // 银联充值
			payMethod = unionPay;
			comfirmPay();
			break;
		// Each preset case selects its own chip and deselects the others and the custom field. It
		// clears the field so getMoneyInput returns the preset, then hides the keyboard. Clearing
		// fires the watcher, but afterTextChanged ignores empty text, so onClick is not
		// re-entered.
		case R.id.rechargeChoice1:
			rechargeChoice1.setSelected(true);
			rechargeChoice1.requestFocus();
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(false);
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			 hideKeyBoard(rechargeChoice1);
			break;
		case R.id.rechargeChoice2:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(true);
			rechargeChoice2.requestFocus();
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(false);
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			 hideKeyBoard(rechargeChoice2);
			break;
		case R.id.rechargeChoice3:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(true);
			rechargeChoice3.requestFocus();
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(false);
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			hideKeyBoard(rechargeChoice3);
			break;
		case R.id.rechargeChoice4:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(true);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(false);
			rechargeChoice4.requestFocus();
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			hideKeyBoard(rechargeChoice3);
			break;
		case R.id.rechargeChoice5:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(true);
			rechargeChoice5.requestFocus();
			rechargeChoice6.setSelected(false);
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			hideKeyBoard(rechargeChoice3);
			break;
		case R.id.rechargeChoice6:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(true);
			rechargeChoice6.requestFocus();
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			hideKeyBoard(rechargeChoice3);
			break;
		// Deselects every preset so getMoneyInput falls back to the typed amount.
		case R.id.inputRechargeAccount:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(false);
			inputRechargeAccount.setSelected(true);
			inputRechargeAccount.requestFocus();
			break;
		case R.id.comfire_charge_btn:
			// 显示选择支付方式
			if (!StringUtils.isNotEmpty(getMoneyInput())) { // 充值金额为空
				Toast.makeText(this, "请输入充值金额!", Toast.LENGTH_LONG).show();
				return;
			}
			String friendPhoneNoStr = friendPhoneNo.getText().toString();
			if(!StringUtils.isNotEmpty(friendPhoneNoStr) || !StringUtils.isPhoneNum(friendPhoneNoStr)){
				Toast.makeText(this, "请输入朋友的手机号!", Toast.LENGTH_LONG).show();
				return;
			}
			// A new layout is inflated on each tap, but the window is created only on the first
			// tap, with that first layout as its content.
			View contentView1 = LayoutInflater.from(this).inflate(R.layout.pay_method_choice_layout,null);
			if (payMethodChoosePopupWindow == null) {
				payMethodChoosePopupWindow = new PopupWindow(contentView1,WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
			}
			// A transparent background together with setOutsideTouchable lets a touch outside the
			// popup dismiss it.
			ColorDrawable cd = new ColorDrawable(0);
			payMethodChoosePopupWindow.setBackgroundDrawable(cd);
			// Fades the activity window to alpha 0.4 while the popup is open. The dismiss listener
			// restores full opacity and no dimming.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			lp.dimAmount = 0.5f; // dimAmount在0.0f和1.0f之间，0.0f完全不暗，1.0f全暗
			getWindow().setAttributes(lp);
			payMethodChoosePopupWindow.setOutsideTouchable(true);
			payMethodChoosePopupWindow.setFocusable(true);//设置能够点击
			payMethodChoosePopupWindow.showAtLocation(comfireChargeBtn,Gravity.BOTTOM, 0, 2);
			payMethodChoosePopupWindow.setAnimationStyle(R.style.pay_dialog_animation);
			payMethodChoosePopupWindow.update();
			payMethodChoosePopupWindow.setOnDismissListener((new PopupWindow.OnDismissListener(){
				@Override
                public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    lp.dimAmount = 0.0f;
                    getWindow().setAttributes(lp);
                }
			}));
			View rechargeAlipayApp = contentView1.findViewById(R.id.rechargeAlipayApp);
			View rechargeWechatApp = contentView1.findViewById(R.id.rechargeWechatApp);
			View rechargeUnionPay = contentView1.findViewById(R.id.rechargeUnionPay);
			rechargeAlipayApp.setOnClickListener(this);
			rechargeWechatApp.setOnClickListener(this);
			rechargeUnionPay.setOnClickListener(this);
			break;
		case R.id.contactBtn:
			// The picked contact comes back to onActivityResult with request code 1000.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1000);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 得到充值的金额
	 * @return
	 */
	private String getMoneyInput() {
		// A selected preset overrides the typed text. onClick keeps at most one preset selected,
		// so at most one of these applies. With preset 3 it returns "200". With none selected and
		// "12.5" typed it returns "12.5". With none selected and an empty field it returns null.
		String inuptAmount = inputRechargeAccount.getText().toString();
		if (rechargeChoice1.isSelected()) {
			inuptAmount = "50";
		}
		if (rechargeChoice2.isSelected()) {
			inuptAmount = "100";
		}
		if (rechargeChoice3.isSelected()) {
			inuptAmount = "200";
		}
		if (rechargeChoice4.isSelected()) {
			inuptAmount = "300";
		}
		if (rechargeChoice5.isSelected()) {
			inuptAmount = "500";
		}
		if (rechargeChoice6.isSelected()) {
			inuptAmount = "800";
		}
		if (!StringUtils.isNotEmpty(inuptAmount)) {
			inuptAmount = null;
		}
		return inuptAmount;
	}
	
	/**
	 * 充值
	 */
	private void comfirmPay() {
		// Dismisses the popup first. Then, if there is an amount, it sends an order request whose
		// channel code and handler match payMethod.
		AccessToken accessToken = SharePrefenceUtil.getAccessToken(this);
		String accessTokenStr = accessToken.getAccess_token();
		String inuptAmount = getMoneyInput();
		payMethodChoosePopupWindow.dismiss();
		if (StringUtils.isNotEmpty(inuptAmount)) {
			if (payMethod == aliPay) { // 调起支付宝支付
				// Resets payMethod and retTradeNo, disables the button and shows progress before
				// the request; the reply handler re-enables the button.
				payMethod = -1;
				retTradeNo = null;
				// alipayOrderHandler starts the payment through alipayCenter, so it must be
				// created before the reply arrives.
				alipayCenter = new AlipayCenter(this);
				comfireChargeBtn.setEnabled(false);
				showProgress("获取订单中,请稍候...");
				RechargeApi.generateRechargeOrderNo(accessTokenStr,inuptAmount, "2", friendPhoneNo.getText().toString(), dataLoader, alipayOrderHandler); //2代表支付宝
			} else if (payMethod == echatpay) {
				payMethod = -1;
				retTradeNo = null;
				comfireChargeBtn.setEnabled(false);
				showProgress("获取订单中,请稍候...");
				RechargeApi.generateRechargeOrderNo(accessTokenStr,inuptAmount, "3", friendPhoneNo.getText().toString(), dataLoader, wechatPayHandler); //3代表微信
			}else if (payMethod == unionPay) { // 调起银联app支付
				payMethod = -1;
				retTradeNo = null;
				comfireChargeBtn.setEnabled(false);
				showProgress("正在获取交易流水号,请稍候...");
				RechargeApi.generateRechargeOrderNo(accessTokenStr,inuptAmount, "1", friendPhoneNo.getText().toString(), dataLoader, unipayOrderHandler); //1代表银联
			}
		} else {
			Toast.makeText(this, "请输入充值金额!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 点取通讯录时，获取该联系人了的手机号码的方法
	 * @param cursor
	 * @return
	 */
	private String getContactPhone(Cursor cursor) {
		// Queries phone rows only when the contact row reports having a number; otherwise it
		// returns an empty string.
		int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String phoneResult = "";
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人的电话号码的cursor;
			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
			if (phones.moveToFirst()) {
				//遍历所有的电话号码
				while (!phones.isAfterLast()) {
					int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					switch (phone_type) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						phoneResult = phoneNumber;
						break;
					}
					phones.moveToNext();
				}
				if (!phones.isClosed()) {
					phones.close();
				}
				return phoneResult;
			}
		}
		
		return phoneResult;
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyBoard(final View v){
		// Runs once after 20 ms on the Timer's own thread and hides the keyboard using the view's
		// window token. Cancelling the timer inside the task ends that thread after this run.
		final Timer timer = new Timer();   
		timer.schedule(new TimerTask() {   
		     public void run() {   
		         timer.cancel();
		         InputMethodManager imm = (InputMethodManager)mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		         imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);  
		     }   
		}, 20);
		
	}
	
}
