/*
 * Runs the launch screen and, in parallel, the app's startup network work. onCreate requests the
 * app config, starts a location fix and shows the splash layout with a 3-second fade-in, after
 * which MainSlidingActivity opens. If the app's versionCode is higher than the stored one,
 * IntroActivity is opened instead. A location result leads to a location submit once the cache
 * window has passed. The reply from that submit is cached, and its banners are sorted into static
 * fields on GalvirelAutoApplication and their images preloaded. The config reply fills other
 * static fields there, including the image base URL and the location cache time the location
 * handler reads.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.ActivitiesApi;
import com.galvirel.kuanterauto.api.BaseApi;
import com.galvirel.kuanterauto.model.AppCommonConfigInfo;
import com.galvirel.kuanterauto.model.BannerInfo;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AppInfoCollectUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {

	public GalvirelAutoApplication mApplication;
	public DataLoader pDataLoader;

	public static final String VERSION_KEY = "VERSION_KEY";

	private DisplayImageOptions options;

	public static final int MAX_WATTING_TIME = 5 * 1000;
	/**
	 * Static, so the retry count carries over to later instances of this screen until it is reset.
	 */
	public static  int tryTimes = 0; //位置请求次数

	/**
	 * Receives the reply of submitUserLocation, which is given this handler from
	 * mLocationCityResultHandler. A what of 1 carries the reply JSON string, or "网络连接错误" in its
	 * place; any other what is ignored.
	 */
	public Handler activityHandler = new Handler() {
		// 处理位置提交后返回的banner数据，并预加载banner图片
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				if (result != null)
					if (!result.equals("网络连接错误")) {
						// 加载banner缓存
						GalvirelAutoApplication.submitTime = System
								.currentTimeMillis();
						// The submit time is saved before the response code is checked. Any reply
						// other than the error string restarts the cache window, even a non-200
						// one.
						SharePrefenceUtil.setLocationSubmitTime(
								mContext, GalvirelAutoApplication.submitTime);
						// The raw JSON is stored before it is parsed, so a reply with a failure
						// code is cached too.
						SharePrefenceUtil.setBannerData(mContext, result);
						BaseResponse<List<BannerInfo>> bannerInfoResp = JSON
								.parseObject(
										result,
										new TypeReference<BaseResponse<List<BannerInfo>>>() {
										});
						if (bannerInfoResp.getCode() == ResponseCodeConstants.success) {
							List<BannerInfo> mBannerInfos = bannerInfoResp
									.getData();
							// The list is emptied before it is refilled, so repeated submits in
							// one run do not pile up duplicate home banners.
							if (GalvirelAutoApplication.indexBanners != null) {
								GalvirelAutoApplication.indexBanners.clear();
							}
							for (BannerInfo bInfo : mBannerInfos) {
								// showType picks the slot: 1 adds to the home list, 2 fills the
								// recharge slot and 3 fills the payment slot. Any other value is
								// skipped.
								if (bInfo.getShowType().equals(1)) {// 首页banner
									if (bInfo.getPicUrl() != null) {
										if (GalvirelAutoApplication.indexBanners == null) {
											GalvirelAutoApplication.indexBanners = new ArrayList<BannerInfo>();
										}
										GalvirelAutoApplication.indexBanners.add(bInfo);
									}
								}
								if (bInfo.getShowType().equals(2)) {// 续航充值
									// The null check on the slot means the first matching banner
									// with a picture wins and is never replaced by later replies.
									// For example, two type-2 banners give the slot to the one
									// listed first.
									if (bInfo.getPicUrl() != null
											&& GalvirelAutoApplication.rechargeBannerInfo == null) {
										GalvirelAutoApplication.rechargeBannerInfo = bInfo;
									}

								}
								if(bInfo.getShowType().equals(3)){//快付
									if (bInfo.getPicUrl() != null
											&& GalvirelAutoApplication.paymentBannerInfo == null) {
										GalvirelAutoApplication.paymentBannerInfo = bInfo;
									}
								}
							}
							if (GalvirelAutoApplication.indexBanners != null) {
								for (BannerInfo tBannerInfo : GalvirelAutoApplication.indexBanners) {// 加载banner缓存
									options = new DisplayImageOptions.Builder()
											.showImageOnLoading(
													R.drawable.home_image)
											.showImageForEmptyUri(
													R.drawable.home_image)
											.showImageOnFail(
													R.drawable.home_image)
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.considerExifParams(true).build();
									if (tBannerInfo.getPicUrl() != null) {
										// The request only warms the memory and disk caches, so
										// later screens can show the image at once. The URL is
										// image_url plus picUrl with backslashes turned into
										// slashes, so "a\b.jpg" becomes image_url + "a/b.jpg".
										ImageLoader
												.getInstance()
												.loadImage(
														BaseApi.image_url
																+ tBannerInfo
																		.getPicUrl()
																		.replace(
																				"\\",
																				"/"),
														options,
														GalvirelAutoApplication.animateFirstListener);
									}
								}
							}
							if (GalvirelAutoApplication.rechargeBannerInfo != null) {// 加载续航充值缓存
								DisplayImageOptions rechargeOptions = new DisplayImageOptions.Builder()
										.showImageOnLoading(
												R.drawable.banner_demo)
										.showImageForEmptyUri(
												R.drawable.banner_demo)
										.showImageOnFail(R.drawable.banner_demo)
										.cacheInMemory(true).cacheOnDisk(true)
										.considerExifParams(true).build();
								if (GalvirelAutoApplication.rechargeBannerInfo.getPicUrl() != null) {
									ImageLoader
											.getInstance()
											.loadImage(
													BaseApi.image_url
															+ GalvirelAutoApplication.rechargeBannerInfo
																	.getPicUrl()
																	.replace(
																			"\\",
																			"/"),
													rechargeOptions,
													GalvirelAutoApplication.animateFirstListener);
								}
							}
							//加载快付缓存
							if(GalvirelAutoApplication.paymentBannerInfo!=null)
							{
								DisplayImageOptions payOptions = new DisplayImageOptions.Builder()
								.showImageOnLoading(
										R.drawable.banner_demo)
								.showImageForEmptyUri(
										R.drawable.banner_demo)
								.showImageOnFail(R.drawable.banner_demo)
								.cacheInMemory(true).cacheOnDisk(true)
								.considerExifParams(true).build();
						if (GalvirelAutoApplication.paymentBannerInfo.getPicUrl() != null) {
							ImageLoader
									.getInstance()
									.loadImage(
											BaseApi.image_url
													+ GalvirelAutoApplication.paymentBannerInfo
															.getPicUrl()
															.replace(
																	"\\",
																	"/"),
															payOptions,
											GalvirelAutoApplication.animateFirstListener);
						}
							}
						} else {
							// 请求失败，清空banner信息
							GalvirelAutoApplication.indexBannerInfo = null;
							GalvirelAutoApplication.rechargeBannerInfo = null;
							GalvirelAutoApplication.paymentBannerInfo = null;
						}

					}
				break;

			default:
				break;
			}

		}
	};

	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = GalvirelAutoApplication.getInstance();
		pDataLoader = new DataLoader(this);

		ActivitiesApi.getAppConfig(pDataLoader, getConfigHandler);
		// 在SplashActivity中发起定位
		GalvirelAutoApplication.locationType = 6;
		// The config request and this location request run at the same time. If the location comes
		// back first, mAppLocationConfigInfo is still null and defaultCacheTime is used instead.
		mApplication.startRequest(mLocationCityResultHandler);

		// 获取分辨率
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		Log.i("Main", "Width = " + width);
		Log.i("Main", "Height = " + height);
		Log.i("Main", "density = " + density);
		Log.i("Main", "densityDpi = " + densityDpi);

		// 判断版本并跳转到引导图界面
		int currentVersion = GalvirelAutoApplication.versionCode;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Use 0 if key does not exist
		int lastVersion = prefs.getInt(VERSION_KEY, 0);

		// A missing key reads as 0, so a first install with a versionCode above 0 takes this
		// branch. commit() writes the new version right away, so the next launch skips the intro.
		if (currentVersion > lastVersion) {
			Intent toIntro = new Intent();
			toIntro.setClass(SplashActivity.this, IntroActivity.class);
			SplashActivity.this.startActivity(toIntro);
			// Set current versionCode for key VERSION_KEY
			prefs.edit().putInt(VERSION_KEY, currentVersion).commit();
			SplashActivity.this.finish();
		}
		View view = View.inflate(this, R.layout.splash_activity, null);
		setContentView(view);

		// The fade from half to full opacity lasts 3000 ms, and its end is what moves on to the
		// main screen.
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(3000);// 3秒后结束activity
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent toOptionIntent = new Intent();
				// finish() follows startActivity so Back from the main screen does not return
				// here. overridePendingTransition comes after both so the slide-in animation
				// applies to this switch.
				toOptionIntent
						.setClass(SplashActivity.this, MainSlidingActivity.class);
				SplashActivity.this.startActivity(toOptionIntent);
				SplashActivity.this.finish();
				SplashActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});

		mApplication.addActivity(this);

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
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Gets the outcome of mApplication.startRequest. On success it decides whether to send the fix
	 * to the server; on failure it asks for a new fix.
	 */
	private Handler mLocationCityResultHandler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == GalvirelAutoApplication.location_success) {
				if (GalvirelAutoApplication.mGCJ02Location != null) {
					BDLocation mGCJ02BDLocation = GalvirelAutoApplication.mGCJ02Location;
					long disTime = 0;
					if (GalvirelAutoApplication.mAppLocationConfigInfo != null) {
						// disTime is the time since the cache window ended: now minus (submitTime
						// + cache length). For example, with submitTime 1000, a cache of 600000
						// and now 700000, it is 700000 - 601000 = 99000. That is above 0, so the
						// location is submitted.
						disTime = System.currentTimeMillis()
								- (GalvirelAutoApplication.submitTime + GalvirelAutoApplication.mAppLocationConfigInfo
										.getLocationDataCacheTimeMillis());
					} else {
						disTime = System.currentTimeMillis()
								- (GalvirelAutoApplication.submitTime + GalvirelAutoApplication.defaultCacheTime);
					}
					// A submitTime of 0 means no submit has been recorded, so the location is sent
					// even though disTime is then large and negative.
					if (GalvirelAutoApplication.submitTime == 0
							|| (disTime > 0)) {
						// 提交用户的位置信息
						ActivitiesApi.submitUserLocation(AppInfoCollectUtil.getDeviceId(mContext),
								mGCJ02BDLocation.getLongitude() + "",
								mGCJ02BDLocation.getLatitude() + "",
								mGCJ02BDLocation.getProvince(),
								mGCJ02BDLocation.getCity(),
								mGCJ02BDLocation.getDistrict(),
								mGCJ02BDLocation.getAddrStr(),
								SplashActivity.this.width + "",
								SplashActivity.this.height + "",
								SplashActivity.this.pDataLoader,
								SplashActivity.this.activityHandler);
					}
					// The count is reset only when a fix arrives with a non-null location, so the
					// next failure run starts from zero.
					SplashActivity.tryTimes = 0;
				}
			} else if (message.what == GalvirelAutoApplication.location_fail) {
				// After the first failure there are at most three more requests, one each as
				// tryTimes goes 1, 2 and 3. The fourth failure in a row resets the count to 0 and
				// stops retrying. locationType is set again because onCreate sets it before every
				// request.
				if(tryTimes<3)
				{
					tryTimes +=1;
					GalvirelAutoApplication.locationType = 6;
					mApplication.startRequest(mLocationCityResultHandler);
				}else
				{
					tryTimes = 0;
				}
			}

		}
	};

	/**
	 * Handles the reply of getAppConfig. A what of 1 carries the JSON or the network error string.
	 * A what of -1 means the request failed, and other codes are ignored.
	 */
	Handler getConfigHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String jsonResult = (String) msg.obj;
				if (jsonResult != null && !jsonResult.equals("网络连接错误")) {
					BaseResponse<AppCommonConfigInfo> appConfigInfoResp = JSON
							.parseObject(
									jsonResult,
									new TypeReference<BaseResponse<AppCommonConfigInfo>>() {
									});
					if (appConfigInfoResp.getCode() == ResponseCodeConstants.success) {
						AppCommonConfigInfo appConfig = appConfigInfoResp.getData();
						if(appConfig!=null)
						{
							Map<String,Object> homeBannerConfigMap = appConfig.getHomeBannerConfig();
							Map<String,Object> registConfigMap = appConfig.getRegistConfig();
							Map<String,Object> rechargeConfigMap = appConfig.getRechargeConfig();
							Map<String,Object> paymentConfigMap= appConfig.getPaymentConfig();
							// Values taken from the map are cast directly. imageUrl must be a
							// String, and forceRefreshTime must be an Integer or absent; when
							// absent it becomes 0.
							GalvirelAutoApplication.imageUrlConfig = appConfig.getImageUrlConfig().get("imageUrl")!=null?(String)(appConfig.getImageUrlConfig().get("imageUrl")):null;
							GalvirelAutoApplication.forceRefreshTime = appConfig.getPaymentCodeConfig().get("forceRefreshTime")!=null?(Integer)(appConfig.getPaymentCodeConfig().get("forceRefreshTime")):0;
							if(GalvirelAutoApplication.imageUrlConfig!=null)
							{
								// Only an imageUrl present in the config replaces the base URL,
								// with "/" added, so a later image URL is built as imageUrl + "/"
								// + picUrl.
								BaseApi.image_url = GalvirelAutoApplication.imageUrlConfig+"/";
							}
							Map<String,Object> paymentShareConfigMap = appConfig.getPaymentShareConfig();
							Map<String,Object> reachargeShareConfigMap = appConfig.getReachargeShareConfig();
							Map<String,Object> consumptionShareConfigMap= appConfig.getConsumptionShareConfig();
							// Setting this changes the cache length that
							// mLocationCityResultHandler uses from then on.
							GalvirelAutoApplication.mAppLocationConfigInfo = appConfig.getLocationConfig();
							GalvirelAutoApplication.mHomeBannerConfigInfo = appConfig.parseBanner(homeBannerConfigMap);
							GalvirelAutoApplication.mRegistBannerConfigInfo = appConfig.parseBanner(registConfigMap);
							GalvirelAutoApplication.mRechargeBannerConfigInfo = appConfig.parseBanner(rechargeConfigMap);
							GalvirelAutoApplication.mPaymentBannerConfigInfo= appConfig.parseBanner(paymentConfigMap);
							GalvirelAutoApplication.mPaymentShareConfigInfo = appConfig.parseShareInfo(paymentShareConfigMap);
							GalvirelAutoApplication.mReachargeShareConfigInfo = appConfig.parseShareInfo(reachargeShareConfigMap);
							GalvirelAutoApplication.mConsumptionShareConfigInfo = appConfig.parseShareInfo(consumptionShareConfigMap);
						}
					} else {
						showToast("获取应用配置信息失败...");
					}
				}else
				{
					showToast("获取应用配置信息失败...");
				}
				break;
			case -1:
				showToast("网络连接错误,服务器异常,或已断开与服务器的连接,请稍后再试!");
				break;
			}
		};
	};
}
