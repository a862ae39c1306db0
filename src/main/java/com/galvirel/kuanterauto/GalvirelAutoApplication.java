/*
 * Process-wide application object that, on start, sets up the image loader, restores the last
 * location-submit time and the cached banners from shared preferences, and reads the app's version
 * code. Screens reach it through getInstance() and its public static fields, which hold shared
 * state: location results, banner and share configuration, and per-screen GPS refusal flags.
 * startRequest runs a location request and reports back through the caller's Handler. addActivity,
 * finishActivity and appExit keep a static stack of open screens so they can be closed together.
 * getInstance() returns null until onCreate has run.
 */
package com.galvirel.kuanterauto;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.galvirel.kuanterauto.model.ActivityBannerConfigInfo;
import com.galvirel.kuanterauto.model.AppLocationConfigInfo;
import com.galvirel.kuanterauto.model.BannerInfo;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.ShareInfo;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class GalvirelAutoApplication extends Application {

	/**
	 * Set in onCreate; getInstance() and the map listener's toasts read it.
	 */
	private static GalvirelAutoApplication mInstance;

	// startRequest发给handler的消息
	public static final int location_success = 100;
	public static final int location_fail = 101;
	// 地图回到城市中心
	public static final int CENTER_OK = 102;

	// 定位用途：2 首页广告，3 查找网点，4 充值，5 支付码，6 城市，7 注册
	public static int locationType;
	/**
	 * Overwritten by each successful fix in startRequest, which also sends it as the success
	 * message's obj.
	 */
	public static String locationCityName = "";
	/**
	 * Last successful fix, in the gcj02 coordinate type that startRequest requests.
	 */
	public static BDLocation mGCJ02Location;

	// 上次提交位置的时间，位置数据默认缓存30分钟
	public static long submitTime;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes.
	 */
	public static long defaultCacheTime = 30 * 60 * 1000;

	public static AppLocationConfigInfo mAppLocationConfigInfo;
	/**
	 * loadBannerData appends every cached banner whose showType is 1, in response order; it adds
	 * to the list rather than replacing it.
	 */
	public static List<BannerInfo> indexBanners = new ArrayList<BannerInfo>();
	public static BannerInfo indexBannerInfo;
	public static BannerInfo rechargeBannerInfo;
	public static BannerInfo paymentBannerInfo;
	public static String imageUrlConfig;
	public static int forceRefreshTime;
	public static ActivityBannerConfigInfo mHomeBannerConfigInfo;
	public static ActivityBannerConfigInfo mRegistBannerConfigInfo;
	public static ActivityBannerConfigInfo mRechargeBannerConfigInfo;
	public static ActivityBannerConfigInfo mPaymentBannerConfigInfo;
	public static ShareInfo mPaymentShareConfigInfo;
	public static ShareInfo mReachargeShareConfigInfo;
	public static ShareInfo mConsumptionShareConfigInfo;

	// 用户拒绝打开GPS
	public static boolean home_refuse;
	public static boolean payment_code_refuse;
	public static boolean search_refuse;
	public static boolean recharge_refuse;
	public static boolean regist_refuse;

	public static int versionCode;

	// 图片第一次显示时渐显
	public static ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {
		// Synchronized list of URIs already faded in, so each image animates only on its first
		// completed load.
		final List<String> displayedImages = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Skips failed loads (null bitmap), views that are not ImageViews and URIs already
			// animated; the fade lasts 500 ms.
			if (loadedImage != null && view instanceof ImageView && !displayedImages.contains(imageUri)) {
				FadeInBitmapDisplayer.animate(view, 500);
				displayedImages.add(imageUri);
			}
		}
	};

	public BMapManager mBMapManager;
	public LocationData locationData;

	/**
	 * Static, so it outlives any single screen; screens add themselves through addActivity in
	 * onCreate.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();

	public static GalvirelAutoApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		submitTime = SharePrefenceUtil.getLocationSubmitTime(this);
		loadBannerData();
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取上次保存的banner数据
	 */
	private void loadBannerData() {
		// An empty string means no saved banners, so parsing is skipped.
		String bannerJson = SharePrefenceUtil.getBannerData(this);
		if (bannerJson.length() == 0) {
			return;
		}
		// Any parse failure is caught below and leaves the banner fields as they were.
		try {
			BaseResponse<List<BannerInfo>> bannerInfoResp = JSON.parseObject(bannerJson,
					new TypeReference<BaseResponse<List<BannerInfo>>>() {
					});
			// Only a success code with non-null data is used.
			if (bannerInfoResp.getCode() != ResponseCodeConstants.success || bannerInfoResp.getData() == null) {
				return;
			}
			for (BannerInfo bInfo : bannerInfoResp.getData()) {
				Integer showType = bInfo.getShowType();
				// Entries without a picture URL or a show type are dropped.
				if (bInfo.getPicUrl() == null || showType == null) {
					continue;
				}
				if (showType == 1) {// 首页banner
					indexBanners.add(bInfo);
				} else if (showType == 2 && rechargeBannerInfo == null) {// 续航充值
					rechargeBannerInfo = bInfo;
				} else if (showType == 3 && paymentBannerInfo == null) {// 快付
					paymentBannerInfo = bInfo;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发起一次定位：成功时给handler发location_success，obj为城市名；失败时发location_fail
	 */
	public void startRequest(final Handler handler) {
		// A new client for each call; it is stopped inside its own callback so it does not keep
		// delivering fixes.
		final LocationClient locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		// Address data is requested so the fix carries a city for locationCityName.
		option.setIsNeedAddress(true);
		option.setAddrType("all");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				locationClient.stop();
				// 61 GPS定位，161 网络定位
				if (location == null || (location.getLocType() != 61 && location.getLocType() != 161)) {
					handler.sendEmptyMessage(location_fail);
					return;
				}
				// The static fix and this instance's locationData are updated before the handler
				// is messaged, so the receiver can read them.
				mGCJ02Location = location;
				locationData = new LocationData();
				locationData.latitude = location.getLatitude();
				locationData.longitude = location.getLongitude();
				locationData.accuracy = location.getRadius();
				locationData.direction = location.getDirection();
				locationCityName = location.getCity();
				handler.sendMessage(handler.obtainMessage(location_success, locationCityName));
			}
		});
		locationClient.start();
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束最后加入的Activity
	 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			// lastElement is the screen added most recently.
			finishActivity(activityStack.lastElement());
		}
	}

	/**
	 * The screen is removed from the stack even if it is already finishing, so no finished screen
	 * stays registered.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用：结束所有Activity
	 */
	public void appExit(Context context) {
		// Iterates over a copy, so changes to the stack made while screens finish cannot disturb
		// the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared afterwards so the stack holds no finished screens.
		activityStack.clear();
	}

	/**
	 * Looks up packageName; a NameNotFoundException means it is not installed.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 百度地图引擎的网络和授权状态
	 */
	public static class GalvirelMKGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int error) {
			// Shows the same toast whatever the error value is.
			Toast.makeText(getInstance(), "网络出错啦！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onGetPermissionState(int error) {
			// 0 is treated as success; any other value shows the authorisation-failure toast.
			if (error != 0) {
				Toast.makeText(getInstance(), "百度地图授权失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
