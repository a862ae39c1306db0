/*
 * Shows a pending order's payment options and lets the user settle it with a coupon plan, a
 * red-packet plan or a balance plan. Any remainder is paid through Alipay, WeChat Pay or UnionPay
 * before the consumption is confirmed with the server. onCreate reads a PaymentScheme from the
 * intent and builds the selectable rows. initPayUi totals the chosen plan's balance (type 1) and
 * third-party (type 4) items, and the confirm buttons copy that plan into schemeList. A non-zero
 * third-party total opens a payment-method popup whose prepay handlers launch each SDK. Alipay
 * success and a "success" activity result call submitConsume. Most of the shared state is static,
 * so it outlives any one instance of the activity.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baidu.navisdk.util.common.StringUtils;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.alipay.AlipayCenter;
import com.galvirel.kuanterauto.api.PaymentApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.PaymentScheme;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.SchemeItem;
import com.galvirel.kuanterauto.model.WeiXinPayInfo;
import com.galvirel.kuanterauto.service.WebsitChargingService;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class PaymentSchemeChooseActivity extends BaseActivity  implements View.OnClickListener{
	
	/**
	 * Return codes of UPPayAssistEx.startPay that unipayOrderHandler answers with an install
	 * prompt.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	
	/**
	 * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
	 */
	private String mMode = "00";
	
	private DataLoader dataLoader;
	private AlipayCenter alipayCenter;
	private View canclePay;
	/**
	 * Order number from the latest prepay response. submitConsume writes it into every type-4
	 * item. It is reset to 0 after an Alipay success and by cancleRechargeHandler, and because it
	 * is static it carries over between instances.
	 */
	private static long orderNo=0;
	/**
	 * Minute-precision pattern used to compare red-packet expiry strings. A string that fails to
	 * parse is only logged, and the item kept so far stays.
	 */
	private static SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Stays -1 until a default plan or a radio selection sets it. The confirm buttons read it to
	 * decide which plan list becomes schemeList.
	 */
	private static int selectedScheme=-1;//1:选择优惠券 2:选择红包 3:选择余额
	public static PaymentScheme mPaymentScheme;
	public static Button confirmPayScheme;
	public static Button confirmNoPayScheme;
	
	/**
	 * The plan list chosen at confirm time. It is serialized to JSON for both the prepay request
	 * and the consumption confirmation, and its type-4 items get orderNo stamped in.
	 */
	public static List<SchemeItem> schemeList=null;
	
	/**
	 * Totals recomputed by initPayUi from the currently selected plan, so they always describe one
	 * plan at a time.
	 */
	private static float remainAmount;//可用余额
	private static float luckmoney;//可用红包 
	private static float thirdPayAmount;//第三方支付需要支付的金额
	
	private TextView serviceNameTv;
	private TextView merchatName;
	private TextView merchatAddress;
	private TextView tradeTime;
	private TextView orderPrice;
	private TextView discountDetailLabel;
	private TextView discountDetailNotice;
	private TextView splitLine4Tv;
	
	private LinearLayout discountTicketsContainer;
	
	private TextView recharePayNoticeLabel;
	private TextView recharePayNoticeVal;
	private TextView recharePayNoticeText;
	
	private TextView accountRemainPayLabel;
	private TextView accountRemainPayVal;
	
	/**
	 * Created lazily on the first confirm with a third-party amount and reused afterwards.
	 */
	private PopupWindow payMethodChoose;
	
	private IWXAPI wxapi;  
	private WeiXinPayInfo weixinPayInfo;

	/**
	 * Wires every view, then fills the order summary and builds the discount rows for the default
	 * plan sent under "ChoosePayScheme". Default plans 1 and 2 share one branch and 3 hides the
	 * discount section. With any other value, or with no scheme, no rows are built and no totals
	 * are computed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.payment_scheme_choose_activity);
		dataLoader = new DataLoader(this);
		alipayCenter = new AlipayCenter(this);
		canclePay = findViewById(R.id.canclePay);
		serviceNameTv=(TextView) findViewById(R.id.serviceNameTv);
		merchatName=(TextView) findViewById(R.id.merchatName);
		merchatAddress=(TextView) findViewById(R.id.merchatAddress);
		tradeTime=(TextView) findViewById(R.id.tradeTime);
		orderPrice=(TextView) findViewById(R.id.orderPrice);
		discountDetailLabel=(TextView) findViewById(R.id.discountDetailLabel);
		discountDetailNotice=(TextView) findViewById(R.id.discountDetailNotice);
		splitLine4Tv=(TextView) findViewById(R.id.splitLine4Tv);
		discountTicketsContainer=(LinearLayout) findViewById(R.id.discountTicketsContainer);
		recharePayNoticeLabel=(TextView) findViewById(R.id.recharePayNoticeLabel);
		recharePayNoticeVal=(TextView) findViewById(R.id.recharePayNoticeVal);
		recharePayNoticeText=(TextView) findViewById(R.id.recharePayNoticeText);
		accountRemainPayLabel=(TextView) findViewById(R.id.accountRemainPayLabel);
		accountRemainPayVal=(TextView) findViewById(R.id.accountRemainPayVal);
		confirmPayScheme=(Button) findViewById(R.id.confirmPayScheme);
		confirmNoPayScheme=(Button) findViewById(R.id.confirmNoPayScheme);
		
		canclePay.setOnClickListener(this);
		confirmPayScheme.setOnClickListener(this);
		confirmNoPayScheme.setOnClickListener(this);
		
		Intent intent=getIntent();
		if(intent!=null){
			mPaymentScheme=(PaymentScheme) intent.getSerializableExtra("ChoosePayScheme");
			if(mPaymentScheme!=null){
				Log.e("mPaymentScheme", mPaymentScheme.toString());
				serviceNameTv.setText(mPaymentScheme.getServiceName());
				merchatName.setText(mPaymentScheme.getShopName());
				merchatAddress.setText(mPaymentScheme.getShopAddress());
				tradeTime.setText(mPaymentScheme.getCreateTime());
				orderPrice.setText(mPaymentScheme.getTotalFee()+"元");
				
				// Cleared before the default plan is applied, so stale totals from a previous
				// order start from zero.
				thirdPayAmount=0;
				int tDefaultPayPlan = mPaymentScheme.getDefaultPayPlan();
				switch (tDefaultPayPlan) {
				case 1://优惠券
				case 2://红包
					List<SchemeItem> couponPlanList = mPaymentScheme.getCouponPlan();
					List<SchemeItem> luckymoneyPlanList = mPaymentScheme.getLuckymoneyPlan();
					SchemeItem tLuckMoneyItem=null;
					// Coupons and red packets are merged into one list so a single loop builds the
					// rows, coupons first and then red packets.
					if(luckymoneyPlanList!=null||couponPlanList!=null){
						List<SchemeItem> tSchemeItemList=new ArrayList<SchemeItem>();
						if(couponPlanList!=null){
							tSchemeItemList.addAll(couponPlanList);
						}
						if(luckymoneyPlanList!=null){
							tSchemeItemList.addAll(luckymoneyPlanList);
						}
						TextView luckMoneyName=null;
						TextView luckMoneyTime=null;
						// Sums every type-2 fee across both lists. For example, red packets of 5
						// and 3 give 8.0, shown as "8.0元红包" on the single red-packet row.
						luckmoney=0;
						for(int i=0;i<tSchemeItemList.size();i++){
							SchemeItem si=tSchemeItemList.get(i);
							if(si.getType()==2){//红包
								luckmoney+=si.getFee();
								// Only the first red packet inflates a row; later red packets
								// reuse that row's name and time views.
								if(tLuckMoneyItem==null){
									View schemeItem=getLayoutInflater().inflate(R.layout.payment_scheme_item, null);
									discountTicketsContainer.addView(schemeItem);
									luckMoneyName=(TextView) schemeItem.findViewById(R.id.disName); 
									luckMoneyTime=(TextView) schemeItem.findViewById(R.id.validateTime); 
									RadioButton disChoice=(RadioButton) schemeItem.findViewById(R.id.disChoice); 
									TextView splitLine3Tv=(TextView) schemeItem.findViewById(R.id.splitLine3Tv); 
									// The separator is hidden when this row is the first child of
									// the container.
									if(discountTicketsContainer.getChildCount()==1){
										splitLine3Tv.setVisibility(View.GONE);
									}
									// With red packets as the default, the row starts checked and
									// selectedScheme becomes 2 before any listener is attached, so
									// no callback fires here.
									if(tDefaultPayPlan==2){
										disChoice.setChecked(true);
										selectedScheme=2;
									}
									disChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										
										@Override
										public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
											// On check, marks red packets as the chosen scheme and
											// unchecks radios in the other rows. It then
											// recomputes totals from the whole red-packet plan,
											// not from a single packet.
											if(isChecked){
												selectedScheme=2;
												int count = discountTicketsContainer.getChildCount();
												for (int index = 0; index < count; index++) {
													RelativeLayout child = (RelativeLayout) discountTicketsContainer.getChildAt(index);
													int count2 = child.getChildCount();
													for (int index2 = 0; index2 < count2; index2++) {
														View c = child.getChildAt(index2);
														if(c instanceof RadioButton){
															if(child.getId()!=buttonView.getId()){
																((RadioButton) c).setChecked(false);
															}
														}
													}
												}
												initPayUi(luckymoneyPlanList);
											}
											buttonView.setChecked(isChecked);
										}
									});
								}
								// Keeps the red packet whose expiry parses earliest. A later item
								// replaces the kept one only when its date is strictly before it.
								if(tLuckMoneyItem==null){
									tLuckMoneyItem=si;
								}else{
									try {
										Date eDate1 = sdf.parse(tLuckMoneyItem.getExpireDate());
										Date eDate2 = sdf.parse(si.getExpireDate());
										if(eDate2.before(eDate1)){
											tLuckMoneyItem=si;
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}
									
								}
								// Rewritten on each red packet, so after the loop the label shows
								// the total of all packets.
								if(luckMoneyName!=null&&tLuckMoneyItem!=null){
									luckMoneyName.setText(luckmoney+"元红包");
								}
								if(luckMoneyName!=null&&tLuckMoneyItem!=null){
									// The time shown is the expiry of the earliest red packet kept
									// above.
									luckMoneyTime.setText(tLuckMoneyItem.getExpireDate());
								}
							}else
							if(si.getType()==3){//优惠券
								View schemeItem=getLayoutInflater().inflate(R.layout.payment_scheme_item, null);
								discountTicketsContainer.addView(schemeItem);
								TextView disName=(TextView) schemeItem.findViewById(R.id.disName); 
								TextView validateTime=(TextView) schemeItem.findViewById(R.id.validateTime); 
								RadioButton disChoice=(RadioButton) schemeItem.findViewById(R.id.disChoice); 
								TextView splitLine3Tv=(TextView) schemeItem.findViewById(R.id.splitLine3Tv); 
								if(discountTicketsContainer.getChildCount()>1){
									splitLine3Tv.setVisibility(View.GONE);
								}
								disName.setText(si.getTitle());
								validateTime.setText(si.getExpireDate());	
								// With coupons as the default, each coupon row starts checked and
								// selectedScheme becomes 1.
								if(tDefaultPayPlan==1){
									disChoice.setChecked(true);
									selectedScheme=1;
								}
								disChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									
									@Override
									public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
										// A coupon selection recomputes totals with the entire
										// coupon plan list, the same list used at confirm time.
										if(isChecked){
											selectedScheme=1;
											int count = discountTicketsContainer.getChildCount();
											for (int index = 0; index < count; index++) {
												RelativeLayout child = (RelativeLayout) discountTicketsContainer.getChildAt(index);
												int count2 = child.getChildCount();
												for (int index2 = 0; index2 < count2; index2++) {
													View c = child.getChildAt(index2);
													if(c instanceof RadioButton){
														if(child.getId()!=buttonView.getId()){
															((RadioButton) c).setChecked(false);
														}
													}
												}
											}
											initPayUi(couponPlanList);
										}
										buttonView.setChecked(isChecked);
									}
								});
							}
							
						}
						
						// Computes the totals for the default plan once all rows exist.
						if(tDefaultPayPlan==1){//默认选择优惠券
							initPayUi(couponPlanList);
						}else{//默认选择红包
							initPayUi(luckymoneyPlanList);
						}
					}
					
					break;
				// The balance plan has no discount rows, so the whole discount section is hidden
				// and only the totals are shown.
				case 3:
					discountDetailLabel.setVisibility(View.GONE);
					discountDetailNotice.setVisibility(View.GONE);
					splitLine4Tv.setVisibility(View.GONE);
					discountTicketsContainer.setVisibility(View.GONE);
					selectedScheme=3;
					List<SchemeItem> balancePlanList = mPaymentScheme.getBalancePlan();
					initPayUi(balancePlanList);
					break;
				}
			}
		}
	}
	
	/**
	 * Sums type-1 fees into remainAmount and type-4 fees into thirdPayAmount, then switches the
	 * notice rows and the two confirm buttons. For example, a type-1 fee of 10 and a type-4 fee of
	 * 25.5 show "10.0元" and "25.5元" and reveal confirmPayScheme. A null list skips the summing,
	 * and the UI follows whatever totals are already stored.
	 */
	private void initPayUi(List<SchemeItem> schemeItemList){
		if(schemeItemList!=null){
			remainAmount=0;//余额
			thirdPayAmount=0;//第三方支付的金额
			for(SchemeItem luck:schemeItemList){
				if(luck.getType()==1){
					remainAmount+=luck.getFee();
				}
				if(luck.getType()==4){
					thirdPayAmount+=luck.getFee();
				}
			}
		}
		// The balance notice appears only for a positive balance part.
		if(remainAmount>0){
			recharePayNoticeLabel.setVisibility(View.VISIBLE);
			recharePayNoticeVal.setVisibility(View.VISIBLE);
			recharePayNoticeText.setVisibility(View.VISIBLE);
			recharePayNoticeVal.setText(remainAmount+"元");
		}else{
			recharePayNoticeLabel.setVisibility(View.GONE);
			recharePayNoticeVal.setVisibility(View.GONE);
			recharePayNoticeText.setVisibility(View.GONE);
		}
		// A positive remainder shows confirmPayScheme; zero shows confirmNoPayScheme. Both buttons
		// reach the same onClick case, which then tests thirdPayAmount itself.
		if(thirdPayAmount>0){
			accountRemainPayVal.setText(thirdPayAmount+"元");
			accountRemainPayLabel.setText("还需再支付:");
			accountRemainPayLabel.setVisibility(View.VISIBLE);
			accountRemainPayVal.setVisibility(View.VISIBLE);
			confirmNoPayScheme.setVisibility(View.GONE);
			confirmPayScheme.setVisibility(View.VISIBLE);
		}else{
			accountRemainPayLabel.setText("无需再支付.");
			accountRemainPayLabel.setVisibility(View.GONE);
			confirmPayScheme.setVisibility(View.GONE);
			accountRemainPayVal.setVisibility(View.INVISIBLE);
			confirmNoPayScheme.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Expects a "pay_result" extra whenever data is present. The buttons are re-enabled first,
	 * then "success" submits the consumption, while "fail" and "cancel" only show a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			confirmPayScheme.setEnabled(true);
			confirmNoPayScheme.setEnabled(true);
			if(str.equalsIgnoreCase("success")){
				submitConsume();
			}else if(str.equalsIgnoreCase("fail")){
				showToast("支付失败");
			}else if(str.equalsIgnoreCase("cancel")){
				showToast("支付取消");
			}
		}
	}

	/**
	 * Analytics session tracking is paired here and in onPause.
	 */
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
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Routes every click on this screen and on the payment-method popup, because the popup buttons
	 * also use this listener.
	 */
	@Override
	public void onClick(View v) {
		int id=v.getId();
        switch (id) {
		// The three method buttons differ only in channel code ("2", "3", "1") and result handler.
		// Each sends the remainder as a string, for example 25.5 becomes "25.5", together with the
		// serial number and the JSON of schemeList chosen at confirm. Each then dismisses the
		// popup, and the dismiss listener re-enables the buttons and restores the window.
		case R.id.aliPayMethod:
			showProgress("数据提交中...");
			PaymentApi.prePayCodeRecharge(AccessTokenUtil.getAccessToken(mContext), "" + thirdPayAmount, "2", mPaymentScheme.getSerialNumber(), JSON.toJSONString(schemeList), dataLoader, alipayOrderHandler);
			payMethodChoose.dismiss();
			break;
		case R.id.wechatPay:
			showProgress("数据提交中...");
			PaymentApi.prePayCodeRecharge(AccessTokenUtil.getAccessToken(mContext), "" + thirdPayAmount, "3", mPaymentScheme.getSerialNumber(), JSON.toJSONString(schemeList), dataLoader, wechatPayHandler);
			payMethodChoose.dismiss();
			break;
		case R.id.unionPay:
			showProgress("数据提交中...");
			PaymentApi.prePayCodeRecharge(AccessTokenUtil.getAccessToken(mContext), "" + thirdPayAmount, "1", mPaymentScheme.getSerialNumber(), JSON.toJSONString(schemeList), dataLoader, unipayOrderHandler);
			payMethodChoose.dismiss();
			break;
		// Cancelling asks for confirmation first. Only the positive button calls
		// consumptionCancle, and its handler leaves this screen whatever the outcome.
		case R.id.canclePay:
			AlertDialog.Builder openBuilder = new AlertDialog.Builder(this);
	        // Uses the themed builder constructor only where the API level provides it.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        	openBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
	        }
	        openBuilder.setMessage("\n确定取消支付?\n");
	        openBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	showProgress("支付正在取消中...");
					PaymentApi.consumptionCancle(AccessTokenUtil.getAccessToken(mContext),mPaymentScheme.getSerialNumber(), dataLoader, comsumptionCancleHandler);
	            }
	        });
	        openBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
	        AlertDialog openAlertDialog = openBuilder.create();
	        openAlertDialog.show();
			break;
		// Copies the selected plan into schemeList and disables both buttons so repeated taps
		// cannot start a second payment. The buttons are re-enabled by the popup dismiss or by the
		// payment handlers.
		case R.id.confirmPayScheme://确认支付
		case R.id.confirmNoPayScheme://确认支付
			if(selectedScheme==1){//优惠券
				schemeList=mPaymentScheme.getCouponPlan();
				confirmPayScheme.setEnabled(false);
				confirmNoPayScheme.setEnabled(false);
			}
			if(selectedScheme==2){//红包
				schemeList=mPaymentScheme.getLuckymoneyPlan();
				confirmPayScheme.setEnabled(false);
				confirmNoPayScheme.setEnabled(false);
			}
			if(selectedScheme==3){//余额
				schemeList=mPaymentScheme.getBalancePlan();
				confirmPayScheme.setEnabled(false);
				confirmNoPayScheme.setEnabled(false);
			}
			// Proceeds only with a non-null plan.
			if(schemeList!=null){
				// A non-zero remainder needs a third-party payment, so the method popup opens.
				// Otherwise balance and discounts cover the order and the consumption is submitted
				// directly.
				if(thirdPayAmount!=0){
					View contentView1 = LayoutInflater.from(PaymentSchemeChooseActivity.this).inflate(R.layout.payment_method_popwindow, null);
					if(payMethodChoose == null){
						payMethodChoose = new PopupWindow(contentView1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // 创建一个PopupWindow // 参数2和3指的是PopupWindow的宽度和高度
					}
					ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
					payMethodChoose.setBackgroundDrawable(cd);
					// Dims this window while the popup is shown; the dismiss listener sets alpha
					// back to 1 and the dim amount back to 0.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.4f;     
					lp.dimAmount=0.5f;    
					getWindow().setAttributes(lp);  
					payMethodChoose.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
					payMethodChoose.setFocusable(true);
					payMethodChoose.showAtLocation(confirmPayScheme, Gravity.BOTTOM, 0, 5); // 设置PopupWindow显示的位置
					payMethodChoose.setAnimationStyle(R.style.pay_dialog_animation);
					payMethodChoose.update(); // 刷新状态
					payMethodChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							confirmPayScheme.setEnabled(true);
							confirmNoPayScheme.setEnabled(true);
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 1f;
							lp.dimAmount=0.0f; 
							getWindow().setAttributes(lp);  
						}
					});
					Button aliPayMethod = (Button)contentView1.findViewById(R.id.aliPayMethod);
					Button wechatPay = (Button)contentView1.findViewById(R.id.wechatPay);
					Button unionPay = (Button)contentView1.findViewById(R.id.unionPay);
					aliPayMethod.setOnClickListener(this);
					wechatPay.setOnClickListener(this);
					unionPay.setOnClickListener(this);
				}else{
					submitConsume();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the id of each type-4 item to orderNo, which is 0 if no prepay has run, then posts the
	 * serialized list. schemeList must be non-null, because the loop reads it directly.
	 */
	private void submitConsume() {
		showProgress("交易正在提交..");
		for (SchemeItem si : schemeList) {
			if(si.getType()==4){//第三方支付的金额
				si.setId(orderNo);
			}
		}
		confirmPayScheme.setEnabled(false);
		confirmNoPayScheme.setEnabled(false);
		String payList = JSON.toJSONString(schemeList);
		Log.e("payList", payList);
		PaymentApi.consumptionConfirm(AccessTokenUtil.getAccessToken(mContext),
				mPaymentScheme.getSerialNumber(), payList, dataLoader, consumptionConfirmHandler);
		// The charging wait service is stopped as soon as the request is sent, before any response
		// arrives.
		stopWaitChargeService();
	}
	
	private void stopWaitChargeService(){
		Intent serviceIntent=new Intent();
		serviceIntent.setClass(mContext, WebsitChargingService.class);
		mContext.stopService(serviceIntent);
	}

	/**
	 * Message 1 carries the response text, and -1 signals a failed request. Every outcome except
	 * the network-error string returns to MainSlidingActivity and finishes. That string only
	 * closes the progress dialog.
	 */
	Handler comsumptionCancleHandler = new Handler(){
		public void handleMessage(android.os.Message msg){
			finishProgress();
			switch (msg.what) {
			case 1:
				String result=(String) msg.obj;
				if(!result.equals("网络连接错误")){
					try {
						BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>(){});
						if (jsonObjectResult.getCode()==ResponseCodeConstants.success) {
							JSONObject json = (JSONObject) jsonObjectResult.getData();
							PaymentScheme payScheme = JSON.parseObject(json.toJSONString(),PaymentScheme.class);
							// An empty failMsg falls back to the default cancel-success toast;
							// otherwise the server's message is shown.
							if(StringUtils.isEmpty( payScheme.getFailMsg())){
								showToast("支付已成功取消");
							}else{
								showToast(payScheme.getFailMsg());
							}
							Intent intent = new Intent();
							intent.setClass(mContext, MainSlidingActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						} else {
							showToast(jsonObjectResult.getMsg());
							Intent intent = new Intent();
							intent.setClass(mContext, MainSlidingActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						}
					} catch (Exception e) {
						showToast("取消支付出错了,订单会自动取消..");
						Intent intent = new Intent();
						intent.setClass(mContext, MainSlidingActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
				}
				break;
			case -1:
				showToast("取消支付出错了,订单会自动取消..");
				Intent intent = new Intent();
				intent.setClass(mContext, MainSlidingActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * On success the parsed PaymentScheme is forwarded to PaymentResultActivity under
	 * "ChoosePayScheme". An error code, a parse failure or a -1 message forwards a text under
	 * "payResultMsg" instead, and this activity finishes in every case.
	 */
	Handler consumptionConfirmHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			finishProgress();
			switch (msg.what) {
			case 1:
				String result=(String) msg.obj;
				if(!result.equals("网络连接错误")){
					try {
						BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>(){});
						if (jsonObjectResult.getCode()==ResponseCodeConstants.success) {
							Intent intent=new Intent();
							JSONObject jsonObj=(JSONObject) jsonObjectResult.getData();
							PaymentScheme payScheme = JSON.parseObject(jsonObj.toJSONString(),PaymentScheme.class);
							intent.putExtra("ChoosePayScheme", payScheme);
							intent.setClass(PaymentSchemeChooseActivity.this, PaymentResultActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						} else {
							showToast(jsonObjectResult.getMsg());
							Intent intent=new Intent();
							intent.setClass(PaymentSchemeChooseActivity.this, PaymentResultActivity.class);
							intent.putExtra("payResultMsg",jsonObjectResult.getMsg());
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							confirmPayScheme.setEnabled(true);
							confirmNoPayScheme.setEnabled(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						confirmPayScheme.setEnabled(true);
						confirmNoPayScheme.setEnabled(true);
						showToast("服务器出错了.");
						Intent intent=new Intent();
						intent.setClass(PaymentSchemeChooseActivity.this, PaymentResultActivity.class);
						intent.putExtra("payResultMsg","服务器出错了.");
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
				break;
			case -1:
				confirmPayScheme.setEnabled(true);
				showToast("网络连接,请求超时.");
				Intent intent=new Intent();
				intent.setClass(PaymentSchemeChooseActivity.this, PaymentResultActivity.class);
				intent.putExtra("payResultMsg","网络连接,请求超时.");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * String form of orderNo, set by the WeChat and UnionPay handlers and nulled on failure. Those
	 * handlers check it before launching their SDK.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String retTradeNo;
	/**
	 * Clears orderNo on any message it receives.
	 */
	Handler cancleRechargeHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			orderNo=0;
			super.handleMessage(msg);
		};
	};
	/**
	 * Payment token from the UnionPay prepay response, passed to UPPayAssistEx.startPay.
	 */
	public static String tn;
	/**
	 * The back key is consumed, so this screen is left only through cancel or one of the payment
	 * flows.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};
	
	/**
	 * Re-enables the buttons at once, then reads orderNo and prepayInfo from a successful
	 * response. Error responses and parse failures show a toast and return before any dialog.
	 */
	private Handler wechatPayHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			finishProgress();
			confirmPayScheme.setEnabled(true);
			confirmNoPayScheme.setEnabled(true);
			String result=(String) msg.obj;
			if(result==null||result.equals("网络连接错误")){
				finishProgress();
				PaymentSchemeChooseActivity.retTradeNo=null;
				showToast("微信支付失败,网络错误!");
				return;
			}else{
				try {
					BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>(){});
					if (jsonObjectResult.getCode()==ResponseCodeConstants.success) {
						JSONObject jsonObj=(JSONObject) jsonObjectResult.getData();
						orderNo = jsonObj.getLong("orderNo");
						PaymentSchemeChooseActivity.retTradeNo=orderNo+"";
						weixinPayInfo=jsonObj.getObject("prepayInfo", WeiXinPayInfo.class);
					} else {
						showToast(jsonObjectResult.getMsg());
						PaymentSchemeChooseActivity.retTradeNo=null;
						return;
					}
				} catch (Exception e) {
					finishProgress();
					showToast("微信支付失败");
					PaymentSchemeChooseActivity.retTradeNo=null;
					return;
				}
			}
			
			// A missing trade number or missing prepay info shows an error dialog instead of
			// launching the payment.
			if(PaymentSchemeChooseActivity.retTradeNo==null||PaymentSchemeChooseActivity.retTradeNo.length()==0||weixinPayInfo==null){
				AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
				builder.setTitle("错误提示");
				builder.setMessage("获取支付订单错误,请稍后再试!");
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PaymentSchemeChooseActivity.retTradeNo=null;
					}
				});
				builder.create().show();
			}else{
				if(weixinPayInfo!=null){
					// Clears the static trade number of RechargeActivity before starting this
					// payment.
					RechargeActivity.retTradeNo=null;
					// The app id from the prepay info is registered before the request is sent,
					// and every PayReq field is copied from the same object.
					wxapi = WXAPIFactory.createWXAPI(mContext, null);
					wxapi.registerApp(weixinPayInfo.getAppId());
					PayReq req = new PayReq();
					req.appId =weixinPayInfo.getAppId();
					req.partnerId = weixinPayInfo.getPartnerId();
					req.prepayId = weixinPayInfo.getPrepayId();
					req.nonceStr = weixinPayInfo.getNonceStr();
					req.timeStamp = weixinPayInfo.getTimeStamp();
					req.packageValue = weixinPayInfo.getPkg();
					req.sign = weixinPayInfo.getSign();
					wxapi.sendReq(req);
					// The activity finishes right after the request is handed off, so no WeChat
					// result is handled in this class.
					finish();
				}
			}
		};
	};

	/**
	 * On a successful response with prepayInfo, starts the Alipay payment and leaves the buttons
	 * disabled until mAlipayResultHandler reports back. A network error, error code, parse failure
	 * or -1 re-enables them.
	 */
	private Handler alipayOrderHandler = new Handler() {
			public void handleMessage(Message msg) {
				finishProgress();
				switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					if (result.equals("网络连接错误")) {
						showToast("支付宝支付失败,网络错误!");
						confirmPayScheme.setEnabled(true);
						confirmNoPayScheme.setEnabled(true);
					} else {
						try {
							BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>(){});
							if (jsonObjectResult.getCode()==ResponseCodeConstants.success) {
								JSONObject retJson=(JSONObject) jsonObjectResult.getData();
								orderNo = retJson.getLong("orderNo");
								String prepayInfo = retJson.getString("prepayInfo");
								if(prepayInfo!=null){
									alipayCenter.startPayInfoPay(prepayInfo, mAlipayResultHandler);								
								}
							} else {
								showToast(jsonObjectResult.getMsg());
								confirmPayScheme.setEnabled(true);
								confirmNoPayScheme.setEnabled(true);
							}
						} catch (Exception e) {
							showToast("支付宝支付失败");
							confirmPayScheme.setEnabled(true);
							confirmNoPayScheme.setEnabled(true);
							e.printStackTrace();
						}
					}
					break;
				case -1:
					showToast("连接服务器失败,请检查网络稍候重试!");
					confirmPayScheme.setEnabled(true);
					confirmNoPayScheme.setEnabled(true);
					break;
				default:
					break;
				}
			};
	};
	
	/**
	 * Cuts the status out of the text between "resultStatus={" and "};memo=". For example,
	 * "resultStatus={9000};memo={}" yields "9000". Only that value submits the consumption; every
	 * other status, and any failure to cut the string, re-enables the buttons.
	 */
	private Handler mAlipayResultHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					alipayCenter.closeProgress();
					try {
						// 从支付宝返回结果中截取resultStatus的值
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						if (tradeStatus.equals("9000")) {
							// submitConsume runs before orderNo is cleared, so the type-4 items
							// are stamped with the Alipay order number.
							submitConsume();
							orderNo = 0;
						} else if (tradeStatus.equals("6001")) {
							confirmPayScheme.setEnabled(true);
							confirmNoPayScheme.setEnabled(true);
						} else if (tradeStatus.equals("6002")) {
							confirmPayScheme.setEnabled(true);
							confirmNoPayScheme.setEnabled(true);
						}else{
							confirmPayScheme.setEnabled(true);
							confirmNoPayScheme.setEnabled(true);
						}
					} catch (Exception e) {
						confirmPayScheme.setEnabled(true);
						confirmNoPayScheme.setEnabled(true);
					}
				}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Stores orderNo, tn and retTradeNo from a successful response, then calls startPay with tn
	 * and mMode. The buttons are re-enabled up front, and failures return early with a toast.
	 */
	private Handler unipayOrderHandler = new Handler() {
		public void handleMessage(Message msg) {
			finishProgress();
			confirmPayScheme.setEnabled(true);
			confirmNoPayScheme.setEnabled(true);
			String result = (String) msg.obj;
			
			if (result==null||result.equals("网络连接错误")) {
				finishProgress();
				PaymentSchemeChooseActivity.retTradeNo=null;
				showToast("充值失败,网络错误!");
				return;
			} else {
				try {
					BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>(){});
					if (jsonObjectResult.getCode()==ResponseCodeConstants.success) {
						JSONObject jsonObj=(JSONObject) jsonObjectResult.getData();
						orderNo = jsonObj.getLong("orderNo");
						PaymentSchemeChooseActivity.tn=jsonObj.getString("tn");
						PaymentSchemeChooseActivity.retTradeNo=orderNo+"";
					} else {
						showToast(jsonObjectResult.getMsg());
						PaymentSchemeChooseActivity.retTradeNo=null;
						return;
					}
				} catch (Exception e) {
					finishProgress();
					showToast("充值失败");
					PaymentSchemeChooseActivity.retTradeNo=null;
					e.printStackTrace();
					return;
				}
			}

			// An empty trade number only shows an error dialog; the payment plugin is not started.
			if(PaymentSchemeChooseActivity.retTradeNo==null||PaymentSchemeChooseActivity.retTradeNo.length()==0){
				AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
				builder.setTitle("错误提示");
				builder.setMessage("获取充值订单错误,请稍后再试!");
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else {
				int ret = UPPayAssistEx.startPay(PaymentSchemeChooseActivity.this, null, null, tn, mMode);
				// For these two codes the user is asked to install the plugin. Any other return
				// value is not handled here, and the result comes back through onActivityResult.
				if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
					// 需要安装或升级控件
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("提示");
					builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
					// The button labelled as confirmation opens the plugin download page with an
					// ACTION_VIEW intent.
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intentPlug = new Intent(Intent.ACTION_VIEW);
									intentPlug.setData(Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin"));
									PaymentSchemeChooseActivity.this.startActivity(intentPlug);
								}
							});
					// The other button declines the install and re-enables both confirm buttons.
					builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									confirmPayScheme.setEnabled(true);
									confirmNoPayScheme.setEnabled(true);
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		};
	};

}
