/*
 * Runs the app's home screen: a sliding panel that fetches and shows a six-digit payment code with
 * a live expiry countdown, an auto-rotating banner pager, and shortcut tiles that open other
 * screens after login, network and location-setting checks. Location results arrive through three
 * Handlers that share one static retry counter: one labels the city and may start a second
 * request, one feeds coordinates into the payment-code request, and one uploads the location to
 * fetch banners. The panel's open state lives in isOpen and changes through taps, flings, a
 * broadcast and the payment-code response handler. Showing a code starts a charging-wait service,
 * and every path that hides or fails a code stops it.
 */
package com.galvirel.kuanterauto.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.baidu.navisdk.util.common.StringUtils;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.activity.ChooseCityActivity;
import com.galvirel.kuanterauto.activity.MainSlidingActivity;
import com.galvirel.kuanterauto.activity.MerchantQueryActivity;
import com.galvirel.kuanterauto.activity.RechargeActivity;
import com.galvirel.kuanterauto.activity.UserLoginActivity;
import com.galvirel.kuanterauto.activity.VoucherExchangeListActivity;
import com.galvirel.kuanterauto.activity.WebViewActivity;
import com.galvirel.kuanterauto.adapter.IndexPagerAdapter;
import com.galvirel.kuanterauto.api.ActivitiesApi;
import com.galvirel.kuanterauto.api.PaymentApi;
import com.galvirel.kuanterauto.entity.PaymentCodeExpTime;
import com.galvirel.kuanterauto.model.AppLocationConfigInfo;
import com.galvirel.kuanterauto.model.BannerInfo;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.PaymentCode;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.UserInfo;
import com.galvirel.kuanterauto.service.WebsitChargingService;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.AppInfoCollectUtil;
import com.galvirel.kuanterauto.utils.CommonSettingDialogUtils;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.view.OnSettingRefuseInterface;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * @category 首页
 * 
 */
@SuppressLint("HandlerLeak")
public class HomeFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Root of the inflated layout; getWheel searches it, so onCreateView assigns it before
	 * initViews builds the digit wheels.
	 */
	private View mView;
	private View header;
	private ImageView headerLeftMenu;
	private TextView headerRightMenu;

	private ViewPager mPager;
	private PageIndicator mIndicator;
	
	private LinearLayout nocardPayOptLayout;
	private View nocardPayCodeView;
	public View showLayout;
	private RelativeLayout banner;
	private RelativeLayout washCarWebsit;
	private RelativeLayout moneyAccount;
	private RelativeLayout discountTicket;
	private RelativeLayout bankCard;
	private View optContainer;
	private View noCardPayLayout;
	public Resources mResources;

	public Context mContext;

	public GalvirelAutoApplication mApplication;
	public UserInfo userInfo;
	private IndexPagerAdapter mIndexPagerAdapter;
	// 定位重试次数
	public static int tryTimes = 0;

	public DataLoader dataLoader;

	private DisplayImageOptions options;
	// 共用进度框
	public ProgressDialog progressDialog = null;
	public AlertDialog settingGpsDialog = null;
	public AlertDialog settingNetDialog = null;
	//获取屏幕宽度高度
	private int width;
	private int height;
	
	//获取支付码广播发送
	public NoCardPaySuccessReceiver noCardPayReceiver;
	
	/**
	 * Built with this fragment as its listener; onTouch feeds it the panel's raw touch events,
	 * which produce the onSingleTapUp and onFling callbacks below.
	 */
	GestureDetector mGestureDetector = new GestureDetector(this);

	/**
	 * Set true only in the opening animation's end listener, and set false as soon as closePayCode
	 * starts sliding the panel back.
	 */
	public boolean isOpen = false;
	private AnimatorListenerAdapter mAnimatorListenerAdapter;
	private TextView expTimeNotice;
	/**
	 * Runs the delayed entrance animation and the once-per-second expiry countdown; playHandler is
	 * kept separate for banner autoplay, so removing one set of callbacks leaves the other
	 * running.
	 */
	private Handler mHandler = new Handler();
	private Handler playHandler = new Handler();
	/**
	 * Index of the next banner page to show; playRunner advances it and wraps it to zero.
	 */
	private int currentIndex = 0;
	/**
	 * Shows page currentIndex every 3 s. With 3 pages it shows 0, 1, 2, then at currentIndex 3
	 * resets to 0 and carries on. With 1 page the second run resets to 0, skips the repost and
	 * stops. With 0 pages the count test fails every time, yet it still reposts, so autoplay
	 * starts on its own once banners load.
	 */
	Runnable playRunner = new Runnable(){

		@Override
		public void run() {
			if(mIndexPagerAdapter != null){
				int count = mIndexPagerAdapter.getCount();
				if(count > currentIndex){
					mPager.setCurrentItem(currentIndex);
					currentIndex ++;
					playHandler.postDelayed(playRunner, 3 * 1000);
				}else{
					currentIndex = 0;
					mPager.setCurrentItem(currentIndex);
					if(count != 1){  //只有一张banner图时不播放
						playHandler.postDelayed(playRunner, 3 * 1000);
					}
					currentIndex ++;
					
				}
			}
			
		}
    	
    };
	
	private Handler mLocationCityHandler = new Handler() {

		// Answers the city-name location request from onResume. On success it sets the header
		// label and then applies the home location option. On failure it retries up to three
		// times.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == GalvirelAutoApplication.location_success) {
				
				String cityName = SharePrefenceUtil.getCity(HomeFragment.this.getActivity());
				if(StringUtils.isNotEmpty(cityName)){
					String updateTime = SharePrefenceUtil.getUpdateTime(HomeFragment.this.getActivity());
					// A cached city is only trusted for 30 minutes (1,800,000 ms); for example,
					// one saved 10 minutes ago is shown, while one saved 40 minutes ago is
					// replaced by the city just located.
					if(System.currentTimeMillis() - Long.valueOf(updateTime) < 30 * 60 * 1000){
						headerRightMenu.setText(cityName);
					}else{
						headerRightMenu.setText(GalvirelAutoApplication.locationCityName);
					}
				}else{
					headerRightMenu.setText(GalvirelAutoApplication.locationCityName);
				}
				// With no location config from the server, only the label is updated and no banner
				// request follows.
				if(GalvirelAutoApplication.mAppLocationConfigInfo != null){
					if (AppLocationConfigInfo.location_option_block.equals(GalvirelAutoApplication.mAppLocationConfigInfo.
							getHomeLocationOption())) {
						  
						// In block mode the dialog helper is always asked to prompt. When it
						// reports false, a second location request (type 6) is routed to
						// mLocationCityResultHandler, which may upload the location for banners.
						if(!CommonSettingDialogUtils.isGpsEnableNewDialog(mContext, true, 
								GalvirelAutoApplication.mAppLocationConfigInfo.getHomeLocationTips(), null)){
							GalvirelAutoApplication.locationType = 6;
							mApplication.startRequest(mLocationCityResultHandler);
							return;
						}
						
					}else if(AppLocationConfigInfo.location_option_warning.equals(GalvirelAutoApplication.mAppLocationConfigInfo.
							getHomeLocationOption()) && !GalvirelAutoApplication.home_refuse){
						
						// Warning mode prompts only until the user refuses once; the refusal is
						// stored in a static application flag, so later visits skip the prompt and
						// the follow-up request.
						OnSettingRefuseInterface onRefuse = new OnSettingRefuseInterface(){

							@Override
							public void onRefuse() {
								GalvirelAutoApplication.home_refuse = true;
							}
							
						};
						if(CommonSettingDialogUtils.isGpsEnableNewDialog(mContext, !GalvirelAutoApplication.home_refuse, 
								GalvirelAutoApplication.mAppLocationConfigInfo.getHomeLocationTips(), onRefuse)){
							GalvirelAutoApplication.locationType = 6;
							mApplication.startRequest(mLocationCityResultHandler);
						}
						
					}
				}
			} else if (msg.what == GalvirelAutoApplication.location_fail) {
				// tryTimes is one static counter shared by all three location handlers, so retries
				// from different requests count against the same limit of three. It goes back to 0
				// after the third failure.
				if(tryTimes < 3){
					tryTimes ++;
					GalvirelAutoApplication.locationType = 6;
					mApplication.startRequest(mLocationCityHandler);
				}else{
					tryTimes = 0;
				}
			}
			super.handleMessage(msg);
		}

	};

	// 获取位置,经纬度
	private Handler mLocationHandler = new Handler() {
		// Answers the location request made when the payment code is opened in block mode. It
		// dismisses any progress dialog and requests a code with the current coordinates, and
		// nocardPayCodeHandler handles the reply.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == GalvirelAutoApplication.location_success) {
				finishProgress();
				if (GalvirelAutoApplication.mGCJ02Location != null) {
					BDLocation mGCJ02Location = GalvirelAutoApplication.mGCJ02Location;
					PaymentApi
							.getNoCardPayCode(
									AccessTokenUtil.getAccessToken(mContext),
									String.valueOf(mGCJ02Location.getLongitude()),
									String.valueOf(mGCJ02Location.getLatitude()),
									HomeFragment.this.dataLoader,
									nocardPayCodeHandler);
					tryTimes = 0;
				}
			} else if (msg.what == GalvirelAutoApplication.location_fail) {
				if(tryTimes < 3){
					tryTimes ++;
					mApplication.startRequest(mLocationHandler);
				}else{
					tryTimes = 0;
					finishProgress();
				}
			}
		}
	};

	private Handler mLocationCityResultHandler = new Handler(){
		// Uploads the located position to get banner adverts, but only when no upload has happened
		// yet or the cache window has passed.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == GalvirelAutoApplication.location_success) {
				if (GalvirelAutoApplication.mGCJ02Location != null) {
					BDLocation mGCJ02Location = GalvirelAutoApplication.mGCJ02Location;
					// cachedTimeMilis = now − (last submit + cache length), so a positive value
					// means the window has expired. For example, if the last submit was at T with
					// a 600,000 ms cache and now is T+700,000, the value is 100,000, so the upload
					// runs.
					long cachedTimeMilis = 0l;
					if(GalvirelAutoApplication.mAppLocationConfigInfo != null){
						cachedTimeMilis = System.currentTimeMillis() - (GalvirelAutoApplication.submitTime
								+ GalvirelAutoApplication.mAppLocationConfigInfo.getLocationDataCacheTimeMillis());
					}else{
						cachedTimeMilis = System.currentTimeMillis() 
								- (GalvirelAutoApplication.submitTime + GalvirelAutoApplication.defaultCacheTime);
					}
					
					// A submitTime of 0 means no upload has been recorded, so it uploads whatever
					// the cache arithmetic gives.
					if(GalvirelAutoApplication.submitTime == 0 || cachedTimeMilis > 0){
					// 上传定位信息，获取广告信息
						ActivitiesApi
								.submitUserLocation(
										AppInfoCollectUtil.getDeviceId(mContext),
										String.valueOf(mGCJ02Location.getLongitude()),
										String.valueOf(mGCJ02Location.getLatitude()),
										mGCJ02Location.getProvince(),
										mGCJ02Location.getCity(),
										mGCJ02Location.getDistrict(),
										mGCJ02Location.getAddrStr(),
										String.valueOf(width),
										String.valueOf(height),
										dataLoader, activityHandler);
						
					}
					tryTimes = 0;
				}
			}else if(msg.what == GalvirelAutoApplication.location_fail){
				if(tryTimes < 3){
					tryTimes ++;
					GalvirelAutoApplication.locationType = 2;
					mApplication.startRequest(mLocationCityResultHandler);
				}else{
					tryTimes = 0;
				}
			}
		}
	};
	
	// 获取广告
	public Handler activityHandler = new Handler() {
		// Handles the banner response from submitUserLocation. Only message code 1 is acted on,
		// and the network-error string is ignored without any message to the user.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				if (result != null && !result.equals("网络连接错误")) {
					// The submit time and the raw JSON are saved before parsing, so a failed
					// response code still restarts the cache window.
					GalvirelAutoApplication.submitTime = System.currentTimeMillis();
					SharePrefenceUtil.setLocationSubmitTime(mContext, GalvirelAutoApplication.submitTime);
					SharePrefenceUtil.setBannerData(mContext, result);
					BaseResponse<List<BannerInfo>> bannerInfoResp = JSON.parseObject(result,
							new TypeReference<BaseResponse<List<BannerInfo>>>() {});
					if (bannerInfoResp.getCode() == ResponseCodeConstants.success) {
						List<BannerInfo> mBannerInfos = bannerInfoResp
								.getData();
						// The index list is cleared rather than replaced, so the adapter that
						// already holds it sees the new contents.
						if(GalvirelAutoApplication.indexBanners != null){
							GalvirelAutoApplication.indexBanners.clear();
						}
						for (BannerInfo bInfo : mBannerInfos) {
							// showType 1 entries go into the pager list. Types 2 and 3 each keep
							// only the first matching banner, because these static fields are
							// filled only while still null.
							if (bInfo.getShowType().equals(1) && bInfo.getPicUrl() != null) {
								if(GalvirelAutoApplication.indexBanners == null){
									GalvirelAutoApplication.indexBanners = new ArrayList<BannerInfo>();
								}
								GalvirelAutoApplication.indexBanners.add(bInfo);
							}
							
							if (bInfo.getShowType().equals(2) && bInfo.getPicUrl() != null
									&& GalvirelAutoApplication.rechargeBannerInfo == null) {
								GalvirelAutoApplication.rechargeBannerInfo = bInfo;
							}
							
							if (bInfo.getShowType().equals(3) && bInfo.getPicUrl() != null
									&& GalvirelAutoApplication.paymentBannerInfo == null) {
								GalvirelAutoApplication.paymentBannerInfo = bInfo;
							}
						}
						
					}else{
						// On a non-success code these three single banners are reset, but
						// indexBanners is left as it was.
						GalvirelAutoApplication.indexBannerInfo = null;
						GalvirelAutoApplication.rechargeBannerInfo = null;
						GalvirelAutoApplication.paymentBannerInfo = null;
					}
					// Pushes the list to the pager even when it did not change, so a failed
					// response still redraws the old banners.
					if(GalvirelAutoApplication.indexBanners != null){
						
						mIndexPagerAdapter.setDataList(GalvirelAutoApplication.indexBanners);
						mIndexPagerAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	public Handler nocardPayCodeHandler = new Handler(){
		// Turns a payment-code response into a displayed code. Code 1 with valid data saves the
		// code and starts the countdown and wheels. Code -1, a non-success response, missing data
		// or a parse exception closes the panel and stops the charging service. The network-error
		// string leaves the panel untouched.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String json = (String) msg.obj;
				if (json != null && !json.equals("网络连接错误")) {
					try{
						BaseResponse<PaymentCode> jsonResp =  JSON.parseObject(json,
								new TypeReference<BaseResponse<PaymentCode>>() {});
						if(jsonResp.getCode() == ResponseCodeConstants.success){
							if(jsonResp != null){
								PaymentCode paymentCode = jsonResp.getData();
								if(paymentCode != null){
									
									// The creation time is taken on the device when the response
									// arrives, and all later remaining-time calculations count
									// from it.
									PaymentCodeExpTime paymentCodeExpTime = new PaymentCodeExpTime();
									paymentCodeExpTime.setCode(paymentCode.getCode());
									paymentCodeExpTime.setExpireIn(paymentCode.getExpireIn());
									paymentCodeExpTime.setSerialNumber(paymentCode.getSerialNumber());
									paymentCodeExpTime.setState(paymentCode.getState());
									paymentCodeExpTime.setCreateTime(System.currentTimeMillis());
									
									expTimeNotice.setText(R.string.expr_time);
									// The code must be saved before refreshPaymentCodeExpire,
									// because that method reads it back from preferences to
									// compute the remaining time.
									SharePrefenceUtil.setPaymentCodeExpTime(mContext, paymentCodeExpTime);
									refreshPaymentCodeExpire();
									startTimerCode(paymentCode.getCode());
								}else{
									Toast.makeText(mContext, "获取支付码失败,请稍后重试或者联系客服.", Toast.LENGTH_SHORT).show();
									closePayCode();
									stopWaitChargeService();
								}
							}
						}else{
							Toast.makeText(mContext, "获取支付码失败,请稍后重试或者联系客服.", Toast.LENGTH_SHORT).show();
							closePayCode();
							stopWaitChargeService();
						}
					}catch(Exception e){
						e.printStackTrace();
						closePayCode();
						stopWaitChargeService();
					}
				}
			}else if(msg.what == -1){
				Toast.makeText(mContext, "获取支付码失败,请稍后重试或者联系客服.", Toast.LENGTH_SHORT).show();
				closePayCode();
				stopWaitChargeService();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Expects a code of at least six characters whose first six are digits; Integer.valueOf throws
	 * on anything else. Each digit spins its wheel forward from 0 over 1000 ms, so a code of
	 * "305172" scrolls the wheels by 3, 0, 5, 1, 7 and 2 steps. The countdown restarts after 1 s
	 * and the charging-wait service is started.
	 */
	private void startTimerCode(String code){
		mHandler.removeCallbacks(updateRemainMin);
		mHandler.postDelayed(updateRemainMin, 1*1000); // 定时器更新有效期
		mixWheel(R.id.payCodeNo1,Integer.valueOf(code.substring(0, 1)),1000);
		mixWheel(R.id.payCodeNo2,Integer.valueOf(code.substring(1, 2)),1000);
		mixWheel(R.id.payCodeNo3,Integer.valueOf(code.substring(2, 3)),1000);
		mixWheel(R.id.payCodeNo4,Integer.valueOf(code.substring(3, 4)),1000);
		mixWheel(R.id.payCodeNo5,Integer.valueOf(code.substring(4, 5)),1000);
		mixWheel(R.id.payCodeNo6,Integer.valueOf(code.substring(5, 6)),1000);
		startWaitChargeService();
	}
	
	/**
	 * Sets up state that does not depend on views: the application, the screen size, the loader,
	 * the broadcast receiver and the image options.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mApplication = GalvirelAutoApplication.getInstance();
		mContext = getActivity();
		// Width and height in pixels are later sent with the location upload.
		DisplayMetrics metric = new DisplayMetrics();   
		  ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);   
		  width = metric.widthPixels;     // 屏幕宽度（像素）   
		  height = metric.heightPixels;  
		// Both flags are set to false before initBeepSound, which builds the player only when
		// playBeepEnable is true.
		playBeepEnable = false;
		vibrateEnable = false;
		initBeepSound();
		dataLoader = new DataLoader(getActivity());
		noCardPayReceiver = new NoCardPaySuccessReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired across the
		// fragment's lifecycle.
		mContext.registerReceiver(noCardPayReceiver, new IntentFilter("com.galvirel.kuanterauto.nocardpay.receiver"));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.home_image)
				.showImageForEmptyUri(R.drawable.home_image)
				.showImageOnFail(R.drawable.home_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Each return to the screen closes an open code panel and starts a new city-name location
	 * request.
	 */
	@Override
	public void onResume() {
		super.onResume();
		headerRightMenu.setText(SharePrefenceUtil.getCity(getActivity()));
		// Closing here also stops the countdown and the charging service, so a code is never left
		// showing across a pause.
		if(isOpen){
			closePayCode();
		}
		mApplication.startRequest(mLocationCityHandler);//定位获取城市名
		//获取首页广告
		if(GalvirelAutoApplication.indexBanners != null){
			mIndexPagerAdapter.setDataList(GalvirelAutoApplication.indexBanners);
			mIndexPagerAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Removing playRunner stops banner autoplay from touching the pager after the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		mContext.unregisterReceiver(noCardPayReceiver);
		playHandler.removeCallbacks(playRunner);
	}

	/**
	 * Inflates and wires the layout, then plays an entrance animation: the three panel views jump
	 * down by main_anim_distance in 1 ms and, 1 s later, slide back to 0 over 500 ms.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_main_v3, null);
		initViews(mView);
		// The same distance is the open offset used in doGetNoCardPayCodeRequest, so a
		// translationY of 0 is the closed position.
		int transHeight = mResources.getDimensionPixelSize(R.dimen.main_anim_distance);
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(nocardPayCodeView, "translationY", transHeight);
		anim1.setDuration(1);
		anim1.start();
		ObjectAnimator anim = ObjectAnimator.ofFloat(nocardPayOptLayout, "translationY", transHeight);
		anim.setDuration(1);
		anim.start();
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(optContainer, "translationY", transHeight);
		anim2.setDuration(1);
		anim2.start();
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				ObjectAnimator anim3 = ObjectAnimator.ofFloat(nocardPayCodeView, "translationY", 0);
				anim3.setDuration(500);
				anim3.start();
				ObjectAnimator anim4 = ObjectAnimator.ofFloat(nocardPayOptLayout, "translationY", 0);
				anim4.setDuration(500);
				anim4.start();
				ObjectAnimator anim5 = ObjectAnimator.ofFloat(optContainer, "translationY", 0);
				anim5.setDuration(500);
				anim5.start();
			}
		}, 1000);
		return mView;
	}
	
	/**
	 * 初始化UI
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		// Resources are fetched first because initWheel reads dimension values from mResources.
		mResources = getResources();
		//头部按钮
		header = view.findViewById(R.id.header);
		headerLeftMenu = (ImageView) view.findViewById(R.id.headerLeftMenu);
		headerRightMenu = (TextView) view.findViewById(R.id.headerRightMenu);
		
		showLayout = view.findViewById(R.id.showLayout);
		
		
		// 数字钟
		
		initWheel(R.id.payCodeNo1);
		// The six wheels, payCodeNo1 to payCodeNo6, show the six digits of the payment code, in
		// order.
		initWheel(R.id.payCodeNo2);
		initWheel(R.id.payCodeNo3);
		initWheel(R.id.payCodeNo4);
		initWheel(R.id.payCodeNo5);
		initWheel(R.id.payCodeNo6);
		nocardPayOptLayout = (LinearLayout)view.findViewById(R.id.hidenContent);
		nocardPayOptLayout.setOnTouchListener(this);
		nocardPayCodeView = view.findViewById(R.id.numberContent);
		noCardPayLayout = view.findViewById(R.id.noCardPayLayout);
		expTimeNotice = (TextView)view.findViewById(R.id.expTimeNotice);
		payCodeImage = (ImageView) view.findViewById(R.id.payCodeImage);
		// Starts the frame animation set as the background of the code image, unless it is already
		// running.
		payCodeImage.setBackgroundResource(R.anim.pay_code);
		AnimationDrawable animationDrawable = (AnimationDrawable) payCodeImage.getBackground();
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
		}
		optContainer = view.findViewById(R.id.optContainer);
		
		header.setOnClickListener(this);
		headerLeftMenu.setOnClickListener(this);
		headerRightMenu.setOnClickListener(this);
		
		// Attached only to the opening animation. When the slide ends it plays the beep and
		// vibration, if enabled, and marks the panel open.
		mAnimatorListenerAdapter = new AnimatorListenerAdapter(){

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				playBeepSoundAndVibrate();
				isOpen = true;
			}
			
		};
		
		//广告
		banner = (RelativeLayout)view.findViewById(R.id.banner);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		
		
		// The adapter starts with whatever banners are already held statically, which may be null
		// before the first download.
		mIndexPagerAdapter = new IndexPagerAdapter(getActivity()
				.getSupportFragmentManager(),GalvirelAutoApplication.indexBanners);
		mPager.setAdapter(mIndexPagerAdapter);
		mPager.setOffscreenPageLimit(3);
		mIndicator.setViewPager(mPager);
		// The dot indicator is hidden when there is exactly one banner, the same case in which
		// playRunner stops rotating.
		if(mIndexPagerAdapter.getCount() == 1){
			((View) mIndicator).setVisibility(View.GONE);
		}
		//每间隔三秒播放一次下一个画面
		playHandler.removeCallbacks(playRunner);
        // Any queued autoplay is removed before posting, so recreating the view does not start a
        // second rotation loop.
        playHandler.postDelayed(playRunner, 3 * 1000);
		
		washCarWebsit = (RelativeLayout)view.findViewById(R.id.washCarWebsit);
		moneyAccount = (RelativeLayout)view.findViewById(R.id.moneyAccount);
		discountTicket = (RelativeLayout)view.findViewById(R.id.discountTicket);
		bankCard = (RelativeLayout)view.findViewById(R.id.bankCard);
		
		nocardPayOptLayout.setOnClickListener(this);
		nocardPayCodeView.setOnClickListener(this);
		noCardPayLayout.setOnClickListener(this);
		
		washCarWebsit.setOnClickListener(this);
		moneyAccount.setOnClickListener(this);
		discountTicket.setOnClickListener(this);
		bankCard.setOnClickListener(this);
		showLayout.setOnClickListener(this);
		
	}
	
	/**
	 * Opens the payment-code panel after applying the payment-code location option from server
	 * config, or closes it when already open.
	 */
	private void toggleNoCardPay(){
		
		if(!isOpen){
			
			if(GalvirelAutoApplication.mAppLocationConfigInfo != null){
				if(AppLocationConfigInfo.location_option_block.equals(GalvirelAutoApplication.mAppLocationConfigInfo.
						getPaymentCodeLocationOption())){
					
					// Block mode always prompts. When the helper reports false, it requests a
					// location (type 5) and mLocationHandler fetches the code, but the panel does
					// not slide open on that path.
					if(!CommonSettingDialogUtils.isGpsEnable(getActivity(), true,
							GalvirelAutoApplication.mAppLocationConfigInfo.getPaymentCodeLocationTips(),null)){
						GalvirelAutoApplication.locationType = 5;
						mApplication.startRequest(mLocationHandler);
					}else{
						doGetNoCardPayCodeRequest();
					}
				}else if(AppLocationConfigInfo.location_option_warning.equals(GalvirelAutoApplication.
						mAppLocationConfigInfo.getPaymentCodeLocationOption()) && 
						!GalvirelAutoApplication.payment_code_refuse){
					
					// If the user refuses the GPS prompt, the refusal is recorded and the code is
					// requested anyway with whatever location is known.
					OnSettingRefuseInterface onRefuse = new OnSettingRefuseInterface(){

						@Override
						public void onRefuse() {
							GalvirelAutoApplication.payment_code_refuse = true;
							//静默访问, 过滤GPS设置
							doGetNoCardPayCodeRequest();
						}
						
					};
					if(CommonSettingDialogUtils.isGpsEnable(getActivity(), 
							!GalvirelAutoApplication.payment_code_refuse,
							GalvirelAutoApplication.mAppLocationConfigInfo.getPaymentCodeLocationTips(), onRefuse)){
						doGetNoCardPayCodeRequest();
					}
					
				}else{
					doGetNoCardPayCodeRequest();
				}
			}else{
				doGetNoCardPayCodeRequest();
			}
		}else{
			// Closing needs neither login nor location checks, so an open panel always closes on
			// toggle.
			closePayCode();
		}
	}
	
	/**
	 * Requests a new code, or reuses a saved one, and slides the panel open. The slide starts at
	 * once; it does not wait for the server's reply.
	 */
	private void doGetNoCardPayCodeRequest(){
		String lon = "";
		String lat = "";
		BDLocation mGCJ02Location = GalvirelAutoApplication.mGCJ02Location;
		// With no known location, "0" is sent for both longitude and latitude.
		if(mGCJ02Location == null){
			lon = "0";
			lat = "0";
		}else{
			lon = String.valueOf(mGCJ02Location.getLongitude());
			lat = String.valueOf(mGCJ02Location.getLatitude());
		}
		//支付码是否超过有效期
		PaymentCodeExpTime paymentCodeExpTime = SharePrefenceUtil.getPaymentCodeExpTime(mContext);
		// Remaining seconds = (expireIn × 1000 − ms since creation) / 1000. For example, expireIn
		// 120 with a code created 100 s ago gives 20 s left.
		long validTimes = paymentCodeExpTime.getExpireIn() * 1000;
		long pastTime = System.currentTimeMillis() - paymentCodeExpTime.getCreateTime();
		long remainTime = (validTimes - pastTime) / 1000;
		// A saved code is reused only if its state is 2 and it has more than 2 s left; otherwise a
		// fresh code is requested.
		if(paymentCodeExpTime.getState() == 2 && remainTime > 2 ){
			System.err.println("no request payment code="+paymentCodeExpTime.getCode());
			startTimerCode(paymentCodeExpTime.getCode().trim());
		}else{
			System.err.println("request payment code");
			PaymentApi.getNoCardPayCode(AccessTokenUtil.getAccessToken(mContext), lon,  
					lat, dataLoader,nocardPayCodeHandler);
		}
		
		// The open position moves the three views down by the same distance as the entrance
		// animation; only anim1 carries the listener that sets isOpen.
		int transHeight = mResources.getDimensionPixelSize(R.dimen.main_anim_distance);
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(nocardPayCodeView, "translationY", transHeight);
		anim1.setDuration(500);
		anim1.addListener(mAnimatorListenerAdapter);
		anim1.start();
		ObjectAnimator anim = ObjectAnimator.ofFloat(nocardPayOptLayout, "translationY", transHeight);
		anim.setDuration(500);
		anim.start();
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(optContainer, "translationY", transHeight);
		anim2.setDuration(500);
		anim2.start();
		// Logs an analytics event for each open attempt, tagged with the located city.
		Map<String,String> map_ekv = new HashMap<String, String>();
		map_ekv.put("city", GalvirelAutoApplication.locationCityName);
		map_ekv.put("times", "1");
		MobclickAgent.onEvent(mContext, "payment_request", map_ekv);
	}
	
	/**
	 * Slides the three panel views back to 0 over 500 ms, then stops the countdown and the
	 * charging-wait service.
	 */
	private void closePayCode(){
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(nocardPayCodeView, "translationY", 0);
		anim1.setDuration(500);
		anim1.start();
		ObjectAnimator anim = ObjectAnimator.ofFloat(nocardPayOptLayout, "translationY", 0);
		anim.setDuration(500);
		anim.start();
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(optContainer, "translationY", 0);
		anim2.setDuration(500);
		anim2.start();
		// isOpen is cleared at once rather than after the slide, so a toggle made during the
		// animation is treated as opening.
		isOpen = false;
		mHandler.removeCallbacks(updateRemainMin);
		stopWaitChargeService();
	}
	
	// Time scrolled flag
	private boolean wheelScrolled = false;
	
	/**
	 * Sets up one code digit: a single visible row, touch input disabled, digits 0–9, and cyclic
	 * so that scrolling past 9 wraps to 0.
	 */
	private void initWheel(int id) {
		WheelView wheel = getWheel(id);
		wheel.setVisibleItems(1);
		// Disabled so the user cannot drag the digit; only mixWheel moves it.
		wheel.setEnabled(false);
		NumericWheelAdapter numberWheelAdpater= new NumericWheelAdapter(getActivity(), 0, 9);
		numberWheelAdpater
				.setTextSize(mResources.getDimensionPixelSize(R.dimen.nocard_pay_code_size));
		numberWheelAdpater.setTextColor(0xFF008CF0);
		wheel.setViewAdapter(numberWheelAdpater);
		wheel.setCurrentItem(0);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setCyclic(true);

		wheel.setInterpolator(new DecelerateInterpolator());
	}
	
	

	// Scrolling listener
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			// wheelScrolled is true while any wheel is animating.
			wheelScrolled = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
		}
	};
	
	// Wheel changed listener
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}
	};
	
	
	/**
	 * Resets the wheel to 0 before scrolling, so the distance itemToScroll equals the digit that
	 * ends up showing.
	 */
	private void mixWheel(int id,int itemToScroll,int durationMs) {
		WheelView wheel = getWheel(id);
		wheel.setCurrentItem(0);
		wheel.scroll(itemToScroll, durationMs);
	}
	
	private WheelView getWheel(int id) {
		return (WheelView) mView.findViewById(id);
	}
	
    /**
     * Sound and vibration feedback for the moment the code panel finishes opening. Both are off
     * unless the enable flags are true.
     */
    private MediaPlayer mMediaPlayer;
    private boolean playBeepEnable;
    private boolean vibrateEnable;
    private static final float BEEP_VOLUME = 3.0f;
    private static final long VIBRATE_DURATION = 200L;
    
    

	/**
	 * Builds the player only once, and only when playBeepEnable is true. It loads the bundled
	 * click sound from raw resources, and an IOException leaves mMediaPlayer null so that playback
	 * is skipped.
	 */
	private void initBeepSound() {
        if (playBeepEnable && mMediaPlayer == null) {
            // 使用音乐流播放提示音
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.camera_click);
            try {
                mMediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                mMediaPlayer = null;
            }
        }
    }
    
    /**
     * Rewinds after each play, so the next start plays the sound from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Called from the opening animation's end listener; each part runs only when its own enable
     * flag is set.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeepEnable && mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        if (vibrateEnable) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(
                    Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
    
    private ImageView payCodeImage;
    /**
     * Redraws the expiry text once per second and stops rescheduling when no whole second remains.
     * refreshPaymentCodeExpire also closes the panel on expiry.
     */
    Runnable updateRemainMin = new Runnable(){
		@Override
		public void run() {
			PaymentCodeExpTime paymentCodeExpTime = SharePrefenceUtil.getPaymentCodeExpTime(mContext);
			long validTimes = paymentCodeExpTime.getExpireIn() * 1000;
			long pastTime = System.currentTimeMillis() - paymentCodeExpTime.getCreateTime();
			long remainTime = (validTimes - pastTime) / 1000;
			refreshPaymentCodeExpire();
			
			if(remainTime > 0){
				mHandler.postDelayed(updateRemainMin, 1000);
			}
		}
    };
    
    /**
     * Shows the remaining time as minutes and seconds, with a tap-to-refresh hint when it falls
     * below forceRefreshTime. When time has run out it shows an expired notice in red and closes
     * the panel.
     */
    private void refreshPaymentCodeExpire(){
    	PaymentCodeExpTime paymentCodeExpTime = SharePrefenceUtil.getPaymentCodeExpTime(mContext);
		long validTimes = paymentCodeExpTime.getExpireIn() * 1000;
		long pastTime = System.currentTimeMillis() - paymentCodeExpTime.getCreateTime();
		long remainTime = (validTimes - pastTime) / 1000;
		
		// A saved expireIn of 0 makes validTimes 0, and then the text is left as it is.
		if(validTimes > 0){
			// For example, 125 s remaining splits into 2 minutes and 5 seconds.
			long minute = remainTime / 60;
			long second = remainTime % 60;
			if(remainTime > 0){
				// A forceRefreshTime of 0 turns the hint off; otherwise the hint appears once
				// fewer seconds remain than that threshold.
				if(GalvirelAutoApplication.forceRefreshTime != 0
						&& GalvirelAutoApplication.forceRefreshTime > remainTime){
					
					expTimeNotice.setText("支付码有效期"+minute+"分"+second+"秒"+"\n点击强制刷新");
				}else{
					expTimeNotice.setText("支付码有效期"+minute+"分"+second+"秒");
				}
				expTimeNotice.setTextColor(Color.parseColor("#a0a0a0"));
			}else{
				expTimeNotice.setText("支付码已过期");
				expTimeNotice.setTextColor(Color.parseColor("#ff0000"));
				closePayCode();
				mHandler.removeCallbacks(updateRemainMin);
				stopWaitChargeService();
			}
		}
    }
    
    /**
     * Started each time a code is shown, from startTimerCode.
     */
    private void startWaitChargeService(){
    	Intent serviceIntent = new Intent();
    	serviceIntent.setClass(mContext, WebsitChargingService.class);
    	mContext.startService(serviceIntent);
    }
    
    /**
     * Called by every path that closes, expires or fails a code.
     */
    private void stopWaitChargeService(){
    	Intent serviceIntent = new Intent();
    	serviceIntent.setClass(mContext, WebsitChargingService.class);
    	System.err.println("stop WaitChargeService....");
    	mContext.stopService(serviceIntent);
    }

	/**
	 * While the sliding side menu is open, any click only closes the menu. Otherwise the clicked
	 * view's id chooses the action.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		MainSlidingActivity mMainSlidingActivity = (MainSlidingActivity)getActivity();
		if(mMainSlidingActivity.isMenuOpen()){
			mMainSlidingActivity.switchLeft();
		}else{
			switch (id) {
			case R.id.headerLeftMenu:
				mMainSlidingActivity.switchLeft();
				break;
			case R.id.headerRightMenu:
				intent.setClass(mMainSlidingActivity, ChooseCityActivity.class);
				startActivity(intent);
				mMainSlidingActivity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
				
			case R.id.numberContent:
			case R.id.noCardPayLayout:
				// Tapping the code forces a new one only when forceRefreshTime is set and the
				// remaining seconds are below it; earlier taps do nothing.
				PaymentCodeExpTime paymentCodeExpTime = SharePrefenceUtil.getPaymentCodeExpTime(mContext);
				long validTimes = paymentCodeExpTime.getExpireIn() * 1000;
				long pastTime = System.currentTimeMillis() - paymentCodeExpTime.getCreateTime();
				long remainTime = (validTimes - pastTime) / 1000;
				
				// 点击立即刷新
				if (GalvirelAutoApplication.forceRefreshTime != 0
						&& GalvirelAutoApplication.forceRefreshTime > remainTime) {

					// The countdown and service are stopped before the new request, and
					// nocardPayCodeHandler restarts both once the new code arrives.
					mHandler.removeCallbacks(updateRemainMin);
					stopWaitChargeService();

					String lon = "";
					String lat = "";
					BDLocation mGCJ02Location = GalvirelAutoApplication.mGCJ02Location;
					if (mGCJ02Location == null) {
						lon = "0";
						lat = "0";
					} else {
						lon = String.valueOf(mGCJ02Location.getLongitude());
						lat = String.valueOf(mGCJ02Location.getLatitude());
					}

					PaymentApi.getNoCardPayCode(
							AccessTokenUtil
									.getAccessToken(mContext),
							lon, lat, dataLoader, nocardPayCodeHandler);
				}
				break;
				
			// Login and network are checked before toggling, because loginJudge opens the login
			// screen when needed.
			case R.id.hidenContent:
				if(loginJudge()){
					toggleNoCardPay();
				}
				break;
			case R.id.washCarWebsit:
				// The shop-search location option decides whether the merchant screen opens. Block
				// mode opens it only when the GPS check passes; warning mode prompts until the
				// user refuses once; with no config it opens directly.
				if(GalvirelAutoApplication.mAppLocationConfigInfo != null){
					if(AppLocationConfigInfo.location_option_block.equals(GalvirelAutoApplication.
							mAppLocationConfigInfo.getShopSearchLocationOption())){
						if(!CommonSettingDialogUtils.isGpsEnable(getActivity(), true,
								GalvirelAutoApplication.mAppLocationConfigInfo.getShopSearchLocationTips(), null)){
							// When the GPS check fails in block mode, the screen is not opened.
							break;
						}else{
							GalvirelAutoApplication.search_refuse = true;
							intent.setClass(mContext, MerchantQueryActivity.class);
							startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
						}
					}else if(AppLocationConfigInfo.location_option_warning.equals(GalvirelAutoApplication.
							mAppLocationConfigInfo.getShopSearchLocationOption()) && !GalvirelAutoApplication.search_refuse){
						// A refusal in warning mode still opens the merchant screen and records
						// the refusal, so the prompt is not shown again.
						OnSettingRefuseInterface onRefuse = new OnSettingRefuseInterface(){
							@Override
							public void onRefuse() {
								GalvirelAutoApplication.search_refuse = true;
								intent.setClass(mContext, MerchantQueryActivity.class);
								startActivity(intent);
								((Activity)mContext).overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
							}
							
						};
						if(CommonSettingDialogUtils.isGpsEnable(mContext, !GalvirelAutoApplication.search_refuse,
								GalvirelAutoApplication.mAppLocationConfigInfo.getShopSearchLocationTips(), onRefuse)){
							// Location type 3 is set before the merchant screen opens.
							GalvirelAutoApplication.locationType = 3;
							GalvirelAutoApplication.search_refuse = true;
							intent.setClass(mContext, MerchantQueryActivity.class);
							startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
						}
					}else{
						intent.setClass(getActivity(), MerchantQueryActivity.class);
						startActivity(intent);
						mMainSlidingActivity.overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
					}
				}else{
					intent.setClass(getActivity(), MerchantQueryActivity.class);
					startActivity(intent);
					mMainSlidingActivity.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
			case R.id.moneyAccount:
				if(loginJudge()){
					intent.setClass(getActivity(), RechargeActivity.class);
					startActivity(intent);
					mMainSlidingActivity.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
				
			case R.id.discountTicket:
				if(loginJudge()){
					intent.setClass(getActivity(), VoucherExchangeListActivity.class);
					startActivity(intent);
					mMainSlidingActivity.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
				
				break;
			// Opens a web page of bank-card offers whose query string carries the access token,
			// the device id and the current time in milliseconds.
			case R.id.bankCard:
				if (loginJudge()) {
					Intent intentBank = new Intent(getActivity(),
							WebViewActivity.class);
					intentBank.putExtra("title", "银行卡权益");
					intentBank
							.putExtra(
									"url",
									"https://api.app.carservice.example/v3/user/activity/list?access_token="
											+ AccessTokenUtil
													.getAccessToken(mContext)
											+ "&deviceId="
											+ AppInfoCollectUtil
													.getDeviceId(mContext)
											+ "&timestamp="
											+ System.currentTimeMillis());
					startActivity(intentBank);
				}
				break;
			// showLayout only toggles the side menu.
			case R.id.showLayout:{
				mMainSlidingActivity.switchLeft();
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns true only when the user is logged in and a network is available. A user who is not
	 * logged in sees a toast and the login screen, and the method returns false.
	 */
	public boolean loginJudge(){
		boolean isLogin = false;
		//判断是否登录,网络
		if(SharePrefenceUtil.checkLogin(getActivity())){
			isLogin = isNetworkEnable();
		}else{
			showToast("未登录无法获取用户数据,请登录");
			Intent loginIntent = new Intent(getActivity(),UserLoginActivity.class);
			startActivity(loginIntent);
		}
		return isLogin;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	/**
	 * 开启和关闭
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap on the panel toggles it, after the same login and network check used for
		// clicks.
		if(loginJudge()){
			toggleNoCardPay();
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 *  e1的y - e2的y < -150 则是下滑到松开
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		 // Screen y grows downward, so start minus end > 150 means an upward fling of more than
		 // 150 px; for example, 600 to 400 gives 200 and closes an open panel. The check at 1063
		 // makes a downward fling open a closed panel.
		 if (e1.getY() - e2.getY() > 150) {
			 if(isOpen && loginJudge()){
				 toggleNoCardPay();
			 }
		 }

		 if (e1.getY() - e2.getY() < -150) {
			 if(!isOpen && loginJudge()){
				 toggleNoCardPay();
			 }
		 }
		return false;
	}
	
	/**
	 * Any broadcast with the registered nocardpay action toggles the panel: it closes it when open
	 * and starts the open flow when closed.
	 */
	class NoCardPaySuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			toggleNoCardPay();
		}
	}
	
	/**
	 * Always consumes the event. The layout's own click handling therefore gets no touches, and
	 * taps on the panel reach toggleNoCardPay through onSingleTapUp.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return true;
	}
	
	
	/**
	 * 显示进度框
	 * 
	 * @param message
	 */
	protected void showProgress(String message) {
		// Reuses one dialog: it creates one when none exists, or re-shows the existing one when
		// hidden, and does nothing while the activity is finishing.
		if (!getActivity().isFinishing()) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(mContext);
				Window window = progressDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 0.8f;
				lp.dimAmount = 0.8f;
				window.setAttributes(lp);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(message);
				progressDialog.show();
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								
							}
						});
			} else if (!progressDialog.isShowing()) {
				Window window = progressDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 0.8f;
				lp.dimAmount = 0.8f;
				window.setAttributes(lp);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(message);
				progressDialog.show();
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								
							}
						});
			}
		}
	}

	/**
	 * The dialog is cleared after dismissal, so the next showProgress builds a new one.
	 */
	protected void finishProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 设置GPS
	 */
	protected void showSettingGps() {
		// Asks whether to open system settings. On API levels above 10 the button opens general
		// Settings; on older ones it opens the location source settings.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("\n" + "当前网络不可用" + ",是否设置网络!" + "\n");
		builder.setPositiveButton("设置",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							Intent i = new Intent(
									Settings.ACTION_SETTINGS);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							settingGpsDialog.dismiss();
						} else {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							settingGpsDialog.dismiss();
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		settingGpsDialog = builder.create();
		builder.show();
	}
	
	/**
	 * 是否有网络，否则提示网络
	 * 
	 * @return
	 */
	public boolean isNetworkEnable() {
		// The network counts as available only when there is an active network whose isAvailable
		// returns true; otherwise the user sees a toast.
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}

		if (!flag) {
			showToast("手机未联网无法获取数据");
		}
		return flag;
	}
	
	/**
	 * 添加Toast
	 */
	public void showToast(String message) {
		// The toast is centered on the screen instead of appearing at the default bottom position.
		Toast tipToast = Toast.makeText(getActivity(), message,
				Toast.LENGTH_SHORT);
		tipToast.setGravity(Gravity.CENTER, 0, 0);
		tipToast.show();
	}
}
