/*
 * Shows the outcome of a payment passed in through the launching Intent, and either fills a detail
 * panel for a success or switches the screen to a failure panel with a support-call action. From
 * the result screen the user can attach up to three photos in numbered slots, from the camera or
 * the gallery. The user can also share a fixed promotional web page to QQ, Qzone, WeChat chat,
 * WeChat Moments or Weibo. The slot maps are shared state: onActivityResult fills them,
 * onLongClick clears them, and every share path reads slot 1 (Qzone reads the first filled slot)
 * as its image. The Weibo share is either sent at once or deferred until an SSO login completes,
 * and its result comes back through onNewIntent or the restore path in onCreate.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.PaymentScheme;
import com.galvirel.kuanterauto.model.SchemeItem;
import com.galvirel.kuanterauto.share.AccessTokenKeeper;
import com.galvirel.kuanterauto.share.Util;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.DimensUtil;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click and long-click listener, and receives the Weibo share response through
 * IWeiboHandler.Response.
 */
public class PaymentResultActivity extends BaseActivity implements OnClickListener, OnLongClickListener, IWeiboHandler.Response {
	
	private ImageButton backToHomeBtn;
	private ImageButton shareBtn;
	private Button payResultDetail;
	private Button doRatingButton;
	
	private TextView payResultMsg;
	
	private ImageView payStateImage;
	private ImageView paymentBanner;
	private TextView serviceNameTv;
	private TextView merchatName;
	private TextView tradeTime;
	private TextView orderPrice;
	private TextView accountPrice;
	private TextView redPackage;
	private TextView discountTicket;
	private TextView rechargePrice;
	
	private ImageView ticketImage;
	
	/**
	 * Built lazily on the first tap of the share button and then kept for later taps.
	 */
	private PopupWindow shareChoosePopupWindow;
	/**
	 * The scheme read from the "ChoosePayScheme" extra; it is null when the caller sent only a
	 * plain result message.
	 */
	private PaymentScheme mChoosePayScheme;
	
	
	private TextView failedReason;
	
	private View payDetailLayout;
	private View payFailedLayout;
	private View doRatingLayout;
	
	private ImageView takePhoto;
	private ImageView pickPhoto1;
	private ImageView pickPhoto2;
	private ImageView pickPhoto3;
	private Button submitRatingBtn;
	private CheckBox anonRating;
	
	private IWXAPI wxapi;
	
	private Tencent mTencent;
	
	/**
	 * Photo slots keyed "1", "2" and "3". A missing key or a null value both mean the slot is
	 * free, because every check uses get() == null.
	 */
	private Map<String, Bitmap>  remarkImageMap = new HashMap<String, Bitmap>(); 
	/**
	 * File paths for the same slot keys. A slot can hold a bitmap while its path is null, when the
	 * camera file could not be written or the gallery query found no path.
	 */
	private Map<String, String>  imageUrlMap = new HashMap<String, String>();
	
	// 新浪微博微客户端对象
	private IWeiboShareAPI mWeiboShareAPI;
	/** 微博 Web 授权接口，提供登录等功能  */
	private AuthInfo mAuthInfo;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效   */
	private SsoHandler mSsoHandler;
	/** Token 信息类   */
	private Oauth2AccessToken mAccessToken;
	
	/**
	 * Sent as req_type in the QQ and Qzone bundles. It stays 1 in all the code here, so the cancel
	 * toast in qqShareListener always shows.
	 */
	private int shareType = 1;
	
	/**
	 * Sent as cflag to the QQ SDK and left at zero here.
	 */
	private int mExtarFlag = 0x00;
	/**
	 * Set by both failure branches of onCreate. It decides which panel the detail tab restores.
	 */
	private boolean  isPaymentFailed = false;
    /**
     * Reads the result first and then builds the screen. A scheme with state 8 fills the success
     * details. Any other scheme, or a non-empty "payResultMsg" extra, shows the failure panel.
     * When neither is present, the layout keeps its defaults.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_result_activity);
        mDataLoader = new DataLoader(this);
        // The QQ and WeChat clients are created once per activity; mTencent is released in
        // onDestroy.
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", getApplicationContext());
        wxapi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER",true);
		wxapi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        
        backToHomeBtn = (ImageButton)findViewById(R.id.backToHomeBtn);
        shareBtn = (ImageButton)findViewById(R.id.shareBtn);
        
        payResultMsg = (TextView) findViewById(R.id.payResultMsg);
        payStateImage = (ImageView) findViewById(R.id.payStateImage);
        paymentBanner = (ImageView) findViewById(R.id.paymentBanner);
        serviceNameTv = (TextView) findViewById(R.id.serviceNameTv);
        merchatName = (TextView) findViewById(R.id.merchatName);
        tradeTime = (TextView) findViewById(R.id.tradeTime);
        orderPrice = (TextView) findViewById(R.id.orderPrice);
        accountPrice = (TextView) findViewById(R.id.accountPrice);
        redPackage = (TextView) findViewById(R.id.redPackage);
        discountTicket = (TextView) findViewById(R.id.discountTicket);
        rechargePrice = (TextView) findViewById(R.id.rechargePrice);
        payResultDetail =  (Button) findViewById(R.id.payResultDetail);
        doRatingButton = (Button) findViewById(R.id.doRatingButton);
        ticketImage = (ImageView) findViewById(R.id.ticketImage);
        
        payDetailLayout = findViewById(R.id.payDetailLayout);
        payFailedLayout = findViewById(R.id.payFailedLayout);
        failedReason = (TextView) findViewById(R.id.failedReason);
        
        doRatingLayout = findViewById(R.id.doRatingLayout);
        takePhoto = (ImageView) findViewById(R.id.takePhoto);
        pickPhoto1 = (ImageView) findViewById(R.id.pickPhoto1);
        pickPhoto2 = (ImageView) findViewById(R.id.pickPhoto2);
        pickPhoto3 = (ImageView) findViewById(R.id.pickPhoto3);
        submitRatingBtn = (Button) findViewById(R.id.submitRatingBtn);
        anonRating = (CheckBox) findViewById(R.id.anonRating);
        
        backToHomeBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        payResultDetail.setOnClickListener(this);
        doRatingButton.setOnClickListener(this);
        // The detail tab starts selected, which matches payDetailLayout as the initial visible
        // panel.
        payResultDetail.setSelected(true);
        takePhoto.setOnClickListener(this);
        pickPhoto1.setOnClickListener(this);
        pickPhoto2.setOnClickListener(this);
        pickPhoto3.setOnClickListener(this);
        submitRatingBtn.setOnClickListener(this);
        
        // Only the three picker slots take a long press, which clears them; the camera button has
        // no long-press action.
        pickPhoto1.setOnLongClickListener(this);
        pickPhoto2.setOnLongClickListener(this);
        pickPhoto3.setOnLongClickListener(this);
        
        // 创建授权认证信息
  		mAuthInfo = new AuthInfo(this, "WEIBO_APP_KEY_PLACEHOLDER", "http://www.carwash.example/app", "statuses_to_me_read");
  		// Built before any click can reach the Weibo share path, so authorize and
  		// authorizeCallBack always have a handler.
  		mSsoHandler = new SsoHandler(this, mAuthInfo);
  		
  		/**
         * 创建微博 SDK 接口实例
         */
      	mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "WEIBO_APP_KEY_PLACEHOLDER");
      	/**
      	 * 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
       	 *  需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
       	 *  执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
       	 *  失败返回 false，不调用上述回调
       	 */
  		 if (savedInstanceState != null) {
  			 mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
  		 }

        // getIntent() is read a second time here; the first read above is only used to replay a
        // Weibo response after a restore.
        Intent intent = getIntent();
        if(intent != null){
        	mChoosePayScheme = (PaymentScheme) intent.getSerializableExtra("ChoosePayScheme");
        	
	        if(mChoosePayScheme != null){
	        	
	        	// State 8 is the only value treated as success; every other state takes the
	        	// failure branch below.
	        	if(mChoosePayScheme.getState() == 8){
		        	payResultMsg.setText("支付成功");
		        	serviceNameTv.setText(mChoosePayScheme.getServiceName());
		        	merchatName.setText(mChoosePayScheme.getShopName());
		        	tradeTime.setText(mChoosePayScheme.getFinishTime());
		        	orderPrice.setText(mChoosePayScheme.getTotalFee() + "元");
		            List<SchemeItem> orderDetail = mChoosePayScheme.getOrderDetail();
		        	if(orderDetail != null){
						// Type-2 items add up rather than overwrite. For example, two red packages
						// of 3.0 and 2.5 show "5.5元". For types 1, 3 and 4, the last matching item
						// wins.
						float redPackageFee = 0.00f;
		        		for(SchemeItem si:orderDetail){
		        			// Each item type fills its own TextView. Types outside 1 to 4 are
		        			// ignored, and a type with no item keeps its layout text.
		        			if(si.getType() == 1){
		        				accountPrice.setText( si.getFee() + "元" );
		        			}
		        			if(si.getType() == 2){
								redPackageFee += si.getFee();
		        				redPackage.setText( redPackageFee + "元" );
		        			}
		        			if(si.getType() == 3){
		        				discountTicket.setText( si.getFee() + "元" );
		        			}
		        			if(si.getType() == 4){
		        				rechargePrice.setText(si.getFee() + "元");
		        			}
		        		}
		        	}

					// A "payment" analytics event is logged only on success, with city, total fee
					// and service name.
					Map<String,String> eventParams = new HashMap<String,String>();
					eventParams.put("city",GalvirelAutoApplication.getInstance().locationCityName);
					eventParams.put("amount",String.valueOf(mChoosePayScheme.getTotalFee()));
					eventParams.put("service",mChoosePayScheme.getServiceName());
					MobclickAgent.onEvent(mContext,"payment",eventParams);
					
	        	}else{
                     // Hides sharing and relabels the rating tab to "联系客服", which is the exact
                     // text onClick later compares against to open the call dialog.
                     payResultMsg.setText("交易失败");
                     isPaymentFailed = true;
                     
                     payResultMsg.setTextColor(Color.parseColor("#FFFFFF"));
  					 payResultMsg.setBackgroundColor(Color.parseColor("#FF0000"));
  					 
  					 doRatingButton.setText("联系客服");
  					 shareBtn.setVisibility(View.GONE);
  					 payStateImage.setImageResource(R.drawable.pay_state_error);
  					 payFailedLayout.setVisibility(View.VISIBLE);
  					 payDetailLayout.setVisibility(View.GONE);
  					
  					// Falls back to "未知" when the scheme gives no failure message.
  					String faildMsg = mChoosePayScheme.getFailMsg();
  					
  					if(StringUtils.isNotEmpty(faildMsg)){
  						 failedReason.setText("原因:" + faildMsg);
  					}else{
  						 failedReason.setText("原因:" + "未知");;
  					}
	        	}
	        }else{
	        	// With no scheme, only a non-empty message switches to the failure view; an empty
	        	// or missing message leaves the success layout untouched.
	        	String msg = intent.getStringExtra("payResultMsg");
	        	if(com.baidu.navisdk.util.common.StringUtils.isNotEmpty(msg)){
	        		isPaymentFailed = true;
	        		payResultMsg.setText("交易失败");
	        		
	        		payResultMsg.setTextColor(Color.parseColor("#FFFFFF"));
					payResultMsg.setBackgroundColor(Color.parseColor("#FF0000"));
					 
					doRatingButton.setText("联系客服");
					shareBtn.setVisibility(View.GONE);
					payStateImage.setImageResource(R.drawable.pay_state_error);
					payFailedLayout.setVisibility(View.VISIBLE);
					payDetailLayout.setVisibility(View.GONE);
  					
  					if(StringUtils.isNotEmpty(msg)){
  						 failedReason.setText("原因:" + msg);
  					}else{
  						 failedReason.setText("原因:" + "未知");;
  					}
	        	}
	        }
        }
        // Caches the banner on disk and in memory, and uses RGB_565 to halve the memory per pixel.
        // The same demo drawable is shown while loading, on an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.banner_demo)
        .showImageForEmptyUri(R.drawable.banner_demo) 
        .showImageOnFail(R.drawable.banner_demo) 
        .cacheInMemory(true)  
        .cacheOnDisk(true)    
        .considerExifParams(true) 
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
        // The banner depends on application-wide state. It is hidden when no banner info exists,
        // and it only gets a click listener when marked clickable.
        if(GalvirelAutoApplication.paymentBannerInfo != null){
        	paymentBanner.setVisibility(View.VISIBLE);
        	if(GalvirelAutoApplication.paymentBannerInfo.isClickAble()){
        		paymentBanner.setOnClickListener(this);
        	}
        	String relativeUrl = GalvirelAutoApplication.paymentBannerInfo.getPicUrl();
        	if(relativeUrl != null){
        		// Backslashes in the stored path become forward slashes before the path is
        		// appended to the fixed base URL.
        		relativeUrl = relativeUrl.replace("\\", "/");
        	}
        	ImageLoader.getInstance().displayImage("http://api.carwash.example/" + relativeUrl, paymentBanner, options, GalvirelAutoApplication.animateFirstListener);
        }else{
        	paymentBanner.setVisibility(View.GONE);
        }
       
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The Umeng session tracking needs onResume and onPause to be called in pairs.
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
		// Frees the QQ SDK resources held since onCreate.
		if(mTencent != null){
			mTencent.releaseResource();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Runs before the resultCode check, so the Weibo SSO flow also learns about cancelled
			// or failed logins. All other results with a non-OK code are dropped.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			if (resultCode != RESULT_OK) 
				return ;
			
			// Code 1 is the camera capture started by the takePhoto button.
			if (requestCode == 1) {
				if (data == null) {
					return;
				}
				    
				Bitmap photo = null;
				String photoUrl = null;
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The camera's "data" extra is a bitmap; without extras nothing reaches the
					// slot code.
					photo = extras.getParcelable("data");//这个data就是获取的相机的数据
					if (photo == null) {
						return;
					}
					// With no mounted external storage, the photo is discarded and a toast is
					// shown, so no slot gets filled.
					if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
						FileOutputStream b = null;
						File file = new File("/sdcard/kuaterautoApp/");
						file.mkdirs();
						// The name is the current millisecond time, so each capture gets a new
						// file.
						photoUrl = "/sdcard/kuaterautoApp/"+System.currentTimeMillis()+".jpg";
						
						try {
							b = new FileOutputStream(photoUrl);
							photo.compress(Bitmap.CompressFormat.JPEG, 100, b);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// A failed open keeps the bitmap but clears the path, so the slot is
							// filled while share paths see no image file for it.
							photoUrl = null;
						}finally {
							if (b != null) {
								try {
									b.flush();
									b.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						 showToast("sdcard不可用!");
						 return;
					}
				}
				 
                // A camera photo goes to the first free slot in the order 1, 2, 3. For example,
                // with slot 1 cleared by a long press and slot 2 full, it lands in slot 1. When
                // all three are full, it is dropped.
                if(photo != null){
                	if(remarkImageMap.get("1") == null){
	                	remarkImageMap.put("1", photo);
	                	imageUrlMap.put("1", photoUrl);
	                	pickPhoto1.setImageBitmap(photo);
	                }else if(remarkImageMap.get("2") == null){
	                	remarkImageMap.put("2", photo);
	                	imageUrlMap.put("2", photoUrl);
	                	pickPhoto2.setImageBitmap(photo);
	                }else if(remarkImageMap.get("3") == null){
	                	remarkImageMap.put("3", photo);
	                	imageUrlMap.put("3", photoUrl);
	                	pickPhoto3.setImageBitmap(photo);
	                }
                }
				
			} else if (requestCode == 2) {
				if (data == null) {
					return;
				}
				Bitmap photo = null;
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					try {
						// Any decode failure leaves photo null, so the slot stays unchanged.
						photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				 // Each picker fills only its own slot, and only when that slot is free. A filled
				 // slot has to be cleared by a long press first. Codes 3 and 4 follow the same
				 // rule for slots 2 and 3.
				 if(photo != null && remarkImageMap.get("1") == null){
	                	remarkImageMap.put("1", photo);
	                	if(selectedImageUri != null){
	                		String url = queryImagePath(selectedImageUri);
	                		imageUrlMap.put("1", url);
	                	}
	                	pickPhoto1.setImageBitmap(photo);
				 }
				 
			} else if (requestCode == 3) {
				if (data == null) {
					return;
				}
				Bitmap photo = null;
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					try {
						photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				 if(photo != null && remarkImageMap.get("2") == null){
	                	remarkImageMap.put("2", photo);
	                	
	                	if(selectedImageUri != null){
	                		String url = queryImagePath(selectedImageUri);
	                		imageUrlMap.put("2", url);
	                	}
	                	
	                	pickPhoto2.setImageBitmap(photo);
				 }
				
			} else if (requestCode == 4) {
				if (data == null) {
					return;
				}
				Bitmap photo = null;
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					try {
						photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				 if(photo != null && remarkImageMap.get("3") == null){
	                	remarkImageMap.put("3", photo);
	                	if(selectedImageUri != null){
	                		String url = queryImagePath(selectedImageUri);
	                		imageUrlMap.put("3", url);
	                	}
	                	pickPhoto3.setImageBitmap(photo);
				 }
				
			} else if (requestCode == 10103) {
				if (resultCode == RESULT_OK) {
				
				// Results under this request code are handed to the QQ SDK, which reports through
				// qqShareListener.
				Tencent.handleResultData(data, qqShareListener);
				}
			}
	}

	
	
	@SuppressLint("NewApi")
	public void onClick(View v) {
		
		// Handles the screen's buttons and also the share targets inside the popup, since the
		// popup's views are given this activity as their listener.
		int id = v.getId();
		switch(id){
		case R.id.backToHomeBtn:
				    // Returns to the main screen with a reverse slide animation, and finishes so
				    // this result screen is not left on the back stack.
				    Intent intent = new Intent();  
					intent.setClass(this, MainSlidingActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.shareQQ:
			Bundle params = new Bundle();
			params.putString("title", "快洁洗车App洗车优惠多多");
			params.putString("targetUrl", "http://www.carwash.example/app");
			params.putString("summary", "快洁洗车真正实惠~~~");
			// QQ shares the slot 1 path, which may be null when that slot is empty or has no file.
			params.putString("imageLocalUrl", imageUrlMap.get("1"));
			params.putString("appName", "快洁洗车");
			params.putInt("req_type", shareType);
			params.putInt("cflag", mExtarFlag);
			doShareToQQ(params);
			
			if (shareChoosePopupWindow != null && shareChoosePopupWindow.isShowing()) {
		        	   shareChoosePopupWindow.dismiss();
		    }
			break;
		case R.id.shareWechat:
			// 0 selects a chat session and 1 selects Moments; see the scene choice in wechatShare.
			wechatShare(0);
			if (shareChoosePopupWindow != null && shareChoosePopupWindow.isShowing()) {
		        	   shareChoosePopupWindow.dismiss();
		    }
			break;
		case R.id.shareWeChatfrind:
			wechatShare(1);
			if (shareChoosePopupWindow != null && shareChoosePopupWindow.isShowing()) {
		        	   shareChoosePopupWindow.dismiss();
		    }
			break;
		case R.id.shareWeibo:
			// 从 SharedPreferences 中读取上次已保存好 AccessToken 等信息，
			// 第一次启动本应用，AccessToken 不可用
			mAccessToken = AccessTokenKeeper.readAccessToken(this);
			// A stored valid token sends the share at once. Otherwise the SSO login runs first,
			// and AuthListener sends the share after it succeeds.
			if (mAccessToken.isSessionValid()) {
				sendWeiboMessage();
			} else {
				// 首次执行分享，需要进行微博登录
			    mSsoHandler.authorize(new AuthListener());
			}
			
			
			if (shareChoosePopupWindow != null && shareChoosePopupWindow.isShowing()) {
		        	   shareChoosePopupWindow.dismiss();
		    }
			break;
		case R.id.shareQzone:
			Bundle paramsQZone = new Bundle();
			paramsQZone.putString("title", "快洁洗车App洗车优惠多多");
			paramsQZone.putString("targetUrl", "http://www.carwash.example/app");
			paramsQZone.putString("summary", "快洁洗车真正实惠~~~");
				
			// Qzone uses the first slot that has a path, in the order 1, 2, 3. For example, with
			// only slot 3 set, slot 3's path is sent.
			ArrayList<String> imageUrls = new ArrayList<String>();
			if(imageUrlMap.get("1") != null){
				imageUrls.add(imageUrlMap.get("1"));
			}
			if(imageUrlMap.get("2") != null){
				imageUrls.add(imageUrlMap.get("2"));
			}
			if(imageUrlMap.get("3") != null){
				imageUrls.add(imageUrlMap.get("3"));
			}
			if(imageUrls.size()>=1){
				paramsQZone.putString("imageLocalUrl", imageUrls.get(0));
			}
			paramsQZone.putString("appName", "快洁洗车");
			paramsQZone.putInt("req_type", shareType);
			paramsQZone.putInt("cflag", mExtarFlag);
			doShareToQQ(paramsQZone);
			
			if (shareChoosePopupWindow != null && shareChoosePopupWindow.isShowing()) {
		        	   shareChoosePopupWindow.dismiss();
		    }
			break;
		case R.id.shareBtn:
			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
			View contentView = mLayoutInflater.inflate(R.layout.consume_share_layout, null);
		
			// Only the first tap creates the popup; later taps reuse that window.
			if (shareChoosePopupWindow == null) {
		    	  shareChoosePopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    }
			
			// A non-null background drawable is needed for the outside-touch setting below to
			// dismiss the popup on older platform versions.
			ColorDrawable cd = new ColorDrawable(0x000000);
			shareChoosePopupWindow.setBackgroundDrawable(cd);
	        // 设置整个窗口透明
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
	        // Fades the activity window while the popup is up; the dismiss listener below puts
	        // these values back.
	        lp.alpha = 0.4f;
	        lp.dimAmount=0.5f;
	        getWindow().setAttributes(lp);
	        shareChoosePopupWindow.setOutsideTouchable(true);
	        shareChoosePopupWindow.setFocusable(true);
	        // 设置好参数之后再show
	        
	        shareChoosePopupWindow.showAtLocation(shareBtn, Gravity.BOTTOM, 0, 2);
	        shareChoosePopupWindow.setAnimationStyle(R.style.pay_dialog_animation);
	        shareChoosePopupWindow.update();
	        // Restores full opacity and no dim however the popup closes, whether by a share
	        // target, cancel or an outside touch.
	        shareChoosePopupWindow.setOnDismissListener(new OnDismissListener(){

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
			        lp.alpha = 1f;
			        lp.dimAmount=0.0f;
			        getWindow().setAttributes(lp);
				}
	        	
	        });
	        
	        Button doCancleShareBtn = (Button) contentView.findViewById(R.id.doCancleShareBtn);
	        
	        View  shareQQ = contentView.findViewById(R.id.shareQQ);
	        View  shareWechat = contentView.findViewById(R.id.shareWechat);
	        View  shareWeChatfrind = contentView.findViewById(R.id.shareWeChatfrind);
	        View  shareWeibo = contentView.findViewById(R.id.shareWeibo);
	        View  shareQzone = contentView.findViewById(R.id.shareQzone);
	        
	        shareQQ.setOnClickListener(this);
	        shareWechat.setOnClickListener(this);
	        shareWeChatfrind.setOnClickListener(this);
	        shareWeibo.setOnClickListener(this);
	        shareQzone.setOnClickListener(this);
	        
	        doCancleShareBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					shareChoosePopupWindow.dismiss();
				}
	        	
	        });
			break;
		case R.id.payResultDetail:
			// Shows the failure panel or the detail panel depending on isPaymentFailed, and always
			// hides the ticket image and the rating panel.
			payResultDetail.setSelected(true);
			doRatingButton.setSelected(false);

			if(isPaymentFailed){
				payFailedLayout.setVisibility(View.VISIBLE);
				payDetailLayout.setVisibility(View.GONE);
				
				ticketImage.setVisibility(View.GONE);
				doRatingLayout.setVisibility(View.GONE);
			}else{
				payFailedLayout.setVisibility(View.GONE);
				payDetailLayout.setVisibility(View.VISIBLE);
				
				ticketImage.setVisibility(View.GONE);
				doRatingLayout.setVisibility(View.GONE);
			}
			
			break;
		case R.id.doRatingButton:
			// The label set in onCreate picks the action: after a failure the button offers a
			// support call, and otherwise it opens the rating panel.
			CharSequence text = doRatingButton.getText();
			if("联系客服".equals(text)){
				AlertDialog.Builder builder =new AlertDialog.Builder(this);
				// On API 14 and newer, the builder is replaced by one using the holo light theme.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					builder =new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
				}
			    builder.setMessage("\n确定拨打客服电话400-0000-000？\n");
			    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 // ACTION_CALL dials directly, and only after the user confirms in
							 // this dialog.
							 Intent call_intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
							 startActivity(call_intent);
						}
					});
			    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			    builder.create().show();
			}else{
				// Switches to the rating panel; the failure panel is not hidden here because this
				// branch only runs when no failure relabelled the button.
				payResultDetail.setSelected(false);
				doRatingButton.setSelected(true);
				
				payDetailLayout.setVisibility(View.GONE);
				doRatingLayout.setVisibility(View.VISIBLE);
				
				ticketImage.setVisibility(View.GONE);
			}
			break;
		case R.id.takePhoto:
			
			// Uses request code 1; the returned thumbnail is handled in onActivityResult.
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takeIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			
            startActivityForResult(takeIntent, 1);//照相的requestCode是1
			break;
		case R.id.pickPhoto1:
			
			// Each picker slot uses its own request code (2, 3 or 4), so the result is put into
			// the matching slot.
			Intent pickIntent1 = new Intent();
			pickIntent1.setType("image/*");
			pickIntent1.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(pickIntent1, 2);//Intent.ACTION_GET_CONTENT的requestCode为2
			break;
		case R.id.pickPhoto2:
			
			Intent pickIntent2 = new Intent();
			pickIntent2.setType("image/*");
			pickIntent2.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(pickIntent2, 3);//Intent.ACTION_GET_CONTENT的requestCode为3
			break;
		case R.id.pickPhoto3:
			
			Intent pickIntent3 = new Intent();
			pickIntent3.setType("image/*");
			pickIntent3.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(pickIntent3, 4);//Intent.ACTION_GET_CONTENT的requestCode为4
			break;
		case R.id.submitRatingBtn:
				    // Goes to the main screen in the same way as the back button and finishes this
				    // activity.
				    Intent intentToMain = new Intent();  
					intentToMain.setClass(this, MainSlidingActivity.class);
					startActivity(intentToMain);
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			
			break;
		case R.id.paymentBanner:
			// Finishes this activity before opening the banner's HTML5 page in the web view.
			if(GalvirelAutoApplication.paymentBannerInfo != null){
				finish();
				Intent activityIntent = new Intent( mContext,WebViewActivity.class);
            	activityIntent.putExtra("title", "快洁优惠活动");
            	activityIntent.putExtra("url", GalvirelAutoApplication.paymentBannerInfo.getHtml5Url());
            	startActivity(activityIntent);
            	
            	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
			break;
		default:
			 break;
		
		}

	}
	

	 /**
	  * Returns the DATA column of the first row of the query, or null when the query gives no
	  * cursor, no such column or no row. The cursor is closed on every path.
	  */
	 private String queryImagePath(Uri contentUri) {
	        
	        String[] proj = { MediaStore.Images.Media.DATA };
	        
	        Cursor cursor = null;
	        try{
	        	cursor = getContentResolver().query(contentUri, proj, null, null, null);
	        	int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	            // The order of the && matters: moveToFirst is only called when the index is 0 or
	            // more, and that already implies a non-null cursor.
	            return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
	        }finally{
	        	if(cursor != null)
	        		cursor.close();
	        }
	    }
	 
	    /**
	     * Shared by every QQ and Qzone share, both for the direct call and for the result passed
	     * back through onActivityResult.
	     */
	    IUiListener qqShareListener = new IUiListener() {  
	        @Override  
	        public void onCancel() {  
	        	// Cancel toasts are skipped only when shareType is 5.
	        	if(shareType != 5){
	        		Util.toastMessage(PaymentResultActivity.this, "取消分享");
	        	}
	        }  
	        @Override  
	        public void onComplete(Object response) {
	        	Util.toastMessage(PaymentResultActivity.this,"成功分享");
	        }  
	        @Override  
	        public void onError(UiError e) { 
	        	Util.toastMessage(PaymentResultActivity.this, "分享失败"  + e.errorMessage) ;
	        }  
	    };  
	    
  
	  /**
       *      分享到QQ/QQ空间
       */
	 private void doShareToQQ(Bundle params) {
		// QQ and Qzone both go through this one call; the bundle contents decide the target.
		mTencent.shareToQQ(this, params, qqShareListener);
	 }

	    //微信分享
	 private void wechatShare(int flag) {
			
			// Sends a web page link with a title and description, plus a thumbnail taken from slot
			// 1 or the launcher icon.
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.carwash.example/app";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "快洁洗车App洗车优惠多多";
			msg.description = "快洁洗车真正实惠~~~";
			
			// Only slot 1 supplies the thumbnail, even when other slots hold images.
			String path = imageUrlMap.get("1");
			
			if(path != null){
				Bitmap bmp = BitmapFactory.decodeFile(path);
				        // Scales to a fixed 400 by 800 whatever the source shape, recycles the
				        // full bitmap, and then compresses the thumbnail to bytes.
				        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 400, 800, true);
						bmp.recycle();
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			}else{
				// With no slot 1 path, the launcher drawable is used as the thumbnail.
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_o);
				msg.setThumbImage(thumb);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Flag 0 selects a chat session, and any other value selects Moments.
			req.scene = (flag==0)?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
			
			wxapi.sendReq(req);
	 }
	    
	/**
     * 微博认证授权回调类。
     */
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid token is saved and used to send the share; an invalid one ends the flow
            // without a message.
            if (mAccessToken.isSessionValid()) {
            	AccessTokenKeeper.writeAccessToken(PaymentResultActivity.this, mAccessToken);
            	sendWeiboMessage();
            }
        }


		@Override
		public void onWeiboException(WeiboException e) {
			showToast("授权失败"+e.getMessage());
			
		}


		@Override
		public void onCancel() {
			showToast("取消授权");
		}
    }
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendWeiboMessage() {
        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // The web page object carries the link, the thumbnail and the default text.
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(PaymentResultActivity.this, request);
    }
    
    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
    	WebpageObject mediaObject = new WebpageObject();
        // Each share gets a freshly generated identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "快洁洗车App洗车优惠多多";
        mediaObject.description = "快洁洗车真正实惠~~~";
        
        // As in wechatShare, the thumbnail comes from slot 1's file or from the launcher icon.
        String path = imageUrlMap.get("1");
		
		if(path != null){
			Bitmap bmp = BitmapFactory.decodeFile(path);
			// The scaled copy is handed over before the full-size decode is recycled.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 400, 800, true);
			mediaObject.setThumbImage(thumbBmp);
			bmp.recycle();
			
		}else{
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_o);
			mediaObject.setThumbImage(thumb);
		}
		
        mediaObject.actionUrl = "http://www.carwash.example/app";
        // Fixed promotional text used as the message's default content.
        mediaObject.defaultText = "便捷:全城网点至少100家，刷卡支付省去现金找零麻烦；使用移动客户端（App），微信服务号进行手机支付，实现随时随地随您方便洗车。安全:全国38个城市，2000余家网点通用，消除单店倒闭转让带来的余额纠纷困扰；账户管理清晰有保障，让您的积分充值放心，使用舒心。便宜:所有网点使用快洁积分享受不高于店内现金价的VIP体验。";
        return mediaObject;
    }

	@Override
	public boolean onLongClick(View v) {
		// Returns true only for the three picker slots, which consumes the press so the click does
		// not also fire.
		boolean status = false;
		if(v.getId() == R.id.pickPhoto1){
			// Stores null instead of removing the key; since the slot checks use get() == null,
			// the slot counts as free again for the camera and its picker.
			remarkImageMap.put("1", null);
			imageUrlMap.put("1", null);
			pickPhoto1.setImageResource(R.drawable.pick_photo);
			status=true;
		}else if(v.getId() == R.id.pickPhoto2){
			remarkImageMap.put("2", null);
			imageUrlMap.put("2", null);
			pickPhoto2.setImageResource(R.drawable.pick_photo);
			status=true;
		}else if(v.getId() == R.id.pickPhoto3){
			remarkImageMap.put("3", null);
			imageUrlMap.put("3", null);
			pickPhoto3.setImageResource(R.drawable.pick_photo);
			status=true;
		}
		
		return status;
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its share result in a new Intent to this activity, and that result is
        // passed on to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Shows a toast for OK, cancel and fail; other error codes are ignored.
		switch (baseResp.errCode) {
	        case WBConstants.ErrorCode.ERR_OK:
	        	showToast("分享成功");
	            break;
	        case WBConstants.ErrorCode.ERR_CANCEL:
	        	showToast("取消分享");
	            break;
	        case WBConstants.ErrorCode.ERR_FAIL:
	        	showToast("分享失败" + baseResp.errMsg);
	            break;
	    }	
	}
	
	
	 /**
	  * Built in onCreate and used for the banner image load.
	  */
	 private DisplayImageOptions options;
	    
	 /**
	  * Created in onCreate; not otherwise used in this activity.
	  */
	 public DataLoader mDataLoader;
	    public AlertDialog activityDialog = null;
	    /**
	     * Creates the promotional dialog once and reuses it. Calling this again while it is
	     * showing does nothing.
	     */
	    public void showActivityDialog(){
		   if(activityDialog == null){
			   activityDialog = new AlertDialog.Builder(PaymentResultActivity.this).create();  
		   }
		   
		   if(!activityDialog.isShowing()){
			    Window window = activityDialog.getWindow();
		   		WindowManager.LayoutParams lp = window.getAttributes();
		   		// Sets the dialog to 80% opacity with no dimming behind it, at 300 by 150 dp
		   		// converted to pixels.
		   		lp.alpha = 0.8f;//这句就是设置窗口里控件的透明度的．０.0全透明．１.0不透明．
		   		lp.dimAmount = 0.0f;//这句是设置窗口以外的控件的透明度的．０.0表示窗口外的全透明．１.0表示窗口外的全不透明．
		   		lp.width =DimensUtil.dipTopx(this, 300);
		   		lp.height=DimensUtil.dipTopx(this, 150);
		   		window.setAttributes(lp);
		   		activityDialog.show();  
		   		// The custom layout is set on the window after show(), and the button lookups
		   		// below search that layout. The confirm button opens the offer in the web view,
		   		// while cancel and close only dismiss.
		   		activityDialog.getWindow().setContentView(R.layout.comsume_activity_dialog);
		   		activityDialog.getWindow().findViewById(R.id.btnSure).setOnClickListener(new OnClickListener() {
	   				@Override
	   				public void onClick(View v) {
	   					activityDialog.dismiss();
	   					Intent intent = new Intent( mContext,WebViewActivity.class);
		            	intent.putExtra("title", "快洁优惠活动");
		            	intent.putExtra("url", "http://h5.m.taobao.com/awp/core/detail.htm?spm=0.0.0.0&id=44142517198");
		            	startActivity(intent);
	   				}
	   			});
	   			
	   			
	   			activityDialog.getWindow().findViewById(R.id.btnCancle).setOnClickListener(new OnClickListener() {
	   				@Override
	   				public void onClick(View v) {
	   					activityDialog.dismiss();
	   				}
	   			});
	   			
	   			activityDialog.getWindow().findViewById(R.id.closeBtn).setOnClickListener(new OnClickListener() {
	   				@Override
	   				public void onClick(View v) {
	   					activityDialog.dismiss();
	   				}
	   			});
		   }
	    }

}
