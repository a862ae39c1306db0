/*
 * Finds shops around the map center and shows them either as markers on a Baidu map or as a paged
 * list, with over_status choosing the mode (positive for map, negative for list). Startup runs
 * through handlers: onCreate requests the city list, and mCityResponseHandler waits for a location
 * fix if needed before calling doCitySwitchQuery and getArea. Every shop request goes through
 * doQueryWebSite, whose reply reaches mSiteResponseHandler and is merged into the static
 * currentShopData. The map handler then redraws the markers, or the list adapter is refreshed. The
 * area, service and sort popups clear currentShopData and query again from the start.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.PopCityAreaAdapter;
import com.galvirel.kuanterauto.adapter.PopCityCircleAdapter;
import com.galvirel.kuanterauto.adapter.PopServiceAdapter;
import com.galvirel.kuanterauto.adapter.PopServiceTypeAdapter;
import com.galvirel.kuanterauto.adapter.PopSortAdapter;
import com.galvirel.kuanterauto.adapter.SitesAdapter;
import com.galvirel.kuanterauto.api.CityInfoApi;
import com.galvirel.kuanterauto.api.ServiceCategoryApi;
import com.galvirel.kuanterauto.api.ShopInfoApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.CityArea;
import com.galvirel.kuanterauto.model.CityInfo;
import com.galvirel.kuanterauto.model.GalvirelService;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.ShopInfo;
import com.galvirel.kuanterauto.utils.AnimationController;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.DimensUtil;
import com.galvirel.kuanterauto.utils.JsonParser;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.galvirel.kuanterauto.view.GalvirelOverlays;
import com.galvirel.kuanterauto.view.PollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户查询页面
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class MerchantQueryActivity extends BaseActivity implements
		OnClickListener, MKOfflineMapListener {

	// Application object that holds the shared location fix (locationData), the map manager and
	// startRequest, which reports location results to a given Handler.
	private GalvirelAutoApplication mApplication;
	public DataLoader dataLoader;
	// Static inflater set in onCreate; initMapView uses it to inflate the map bubble, so it must
	// be assigned before initMapView runs.
	public static LayoutInflater factory = null;
	public String cityCenter;
	public String center;
	public static Resources resources = null;
	// Screen width in pixels from the display metrics. It picks the bubble size in
	// onMapAnimationFinish and the width and height of the filter popups.
	public static int windowWidth;

	// 顶部返回首页，切换当前城市
	public ImageButton backToHomeBtn;
	public Button switchMapListBtn;
	public LinearLayout home_chose_City;
	public TextView mCityName;
	public TextView mapHeaderTitle;

	public String cityName;

	// 顶部查询条件
	public View queryConditionLayout;
	public RelativeLayout re_distanse_click;
	public ImageView distance_arrow;
	public TextView chosed_distance;
	public TextView circleID;
	public List<CityArea> areaList;
	public List<GalvirelService> galvirelServiceList;
	public RelativeLayout re_condiction_click;
	public ImageView condiction_arrow;
	public TextView chosedServiceTypeName;
	public TextView choseServiceTypeId;
	RelativeLayout re_sort_click;
	public ImageView sort_arrow;
	public TextView chosed_sort;
	public PopupWindow mPopWindow_distance;
	public PopupWindow mPopWindow_condition;
	public PopupWindow mPopWindow_sort;

	// 底部商户列表
	public View loadMore;
	public ProgressBar progress;
	public TextView tv_status;
	public PollListView list_modern;
	public RelativeLayout map_modern;
	public SitesAdapter listViewSiteAdapter;

	// 半径：米
	public static int REQUEST_DISTANCE = 2000;
	// 当前城市是否默认城市
	public static boolean localCity = true;
	// 停靠点触控
	public static boolean tap = false;

	// 查询列表
	public static List<ShopInfo> currentShopData = new ArrayList<ShopInfo>();
	// Shops in the same order as the current map markers: a marker's title is its index as a
	// string, and the bubble buttons read mapData.get(index). onResume rebuilds the markers from
	// this list.
	public static List<ShopInfo> mapData = new ArrayList<ShopInfo>();
	// Position in mapData of the shop whose bubble is shown. It starts at -1, so the bubble
	// buttons rely on the site-id check before indexing.
	public static int index = -1;

	// 驾车速度
	public static int speed = 30;
	// Page size for map-mode requests. Each request starts at currentShopData.size(), so with 50
	// shops loaded the next map request asks for items 50 to 99.
	public int FETCHSIZE = 50;
	// Page size for list-mode requests. After 30 list rows the next scroll request sends
	// startIndex 30 and count 15.
	public int LIST_FETCHSIZE = 15;
	// Set to 2000 after each successful list reply. The paging check treats loading as finished
	// only when the adapter count reaches both the adapter's data size and this value.
	public int totalCount;
	public boolean setStore = false;
	// Message code that mSiteResponseHandler treats as a request for the next list page; initView
	// gives the PollListView this handler.
	public static final int POLL_LIST_MSG_WH = 50;

	// 种类筛选条件
	public String typeID = "";
	// 子种类筛选条件
	public String serviceTypeID = "";

	// 地图/列表状态切换
	public int over_status = 1;

	// 地图模块
	private int currentPage = 1;
	public double pi = 3.1415926;
	public static MapView mMapView = null;
	public MyLocationOverlay myLocationOverlay;
	public GalvirelOverlays mGalvirelWebSits;
	private boolean setCenter = false;
	private MapController mMapController = null;
	public MKMapViewListener mMapListener = null;
	public EditText indexText = null;
	// onMapMoveFinish does its pan-distance check and bubble hiding only while this is false.
	public boolean requestFlag = false;
	// 默认显示缩放级别
	public int zoomLevel = 14;
	// 地图上用来显示的多个标注点(气泡)
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	// Marker drawables: index 0 is red and index 1 is blue, added in that order by initMapView.
	// All marker drawing uses index 0, including the reset after a tap.
	public List<Drawable> mMarkerDrawerList = new ArrayList<Drawable>();
	// Name of the active service filter. Its default and each reset take the standard wash label.
	public String current_condition = "普通洗车";
	// Sort code sent with list-mode requests, set to "1" through "4" by the sort popup. Map-mode
	// requests always send "1" no matter what this holds.
	private String current_sort = "1";
	// 定位布局
	public ImageView dingwei;

	// 百度地图气泡相关
	public static View mPopView = null;
	// Bubble child views are static and are filled from the single bubble view that initMapView
	// inflates once.
	public static TextView popviewTitle = null;
	public static TextView pop_site_id = null;
	public static TextView addressTv = null;
	public static TextView tv_distance = null;
	public static ImageView merchantImage = null;
	public static RatingBar serviceRating = null;
	public static TextView orderQuality = null;
	public static ImageView gotoRoute = null;
	private RelativeLayout gotomerchan;
	// Set to true when a bubble should appear after the map animation. onMapAnimationFinish shows
	// the bubble only when this is true, and the marker redraw resets it to false.
	public static boolean animation = false;

	// 百度地图相关
	public ProgressDialog progressDialog;
	// Map center at the end of the last move or animation. onMapMoveFinish measures how far the
	// map has panned from this point.
	public GeoPoint ponitCenter;
	public static LocationData la;
	// Set to true when a pan triggers a new query. onResume clears it again.
	private boolean isMove;

	public static int request_city = 0;
	// True while a shop request is in flight. The list paging message skips sending a new request
	// while it is set, so repeated scroll events do not stack up duplicate requests.
	public boolean loading = false;
	public MKOfflineMap mOffline = null;
	// True while a locate-button fix is pending. Cancelling the progress dialog clears it, so a
	// late fix then does not move the map.
	public boolean locating = false;
	// 普通洗车
	public String standard_condition = "普通洗车";
	// 精致洗车
	public String fine_condition = "精致洗车";
	// 普通洗车ID
	public String washCarTypeID = "2";
	// 普通洗车服务ID
	public String standardServiceID = "330";
	// 精致洗车服务ID
	public String fineServiceID = "331";

	// 城市查询反馈handler
	Handler mCityResponseHandler = new Handler() {
		// Handles the city list reply and the location results that startRequest sends back to
		// this same handler. A code of 1 carries the JSON body, and -1 means the server request
		// failed.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String result = (String) msg.obj;
				try {
					BaseResponse<List<CityInfo>> cityListResp = JSON.parseObject(result,
							new TypeReference<BaseResponse<List<CityInfo>>>() {});
					// On success the raw JSON is cached before the parsed list is kept, and
					// doCitySwitchQuery later reads mCityList to map city names to IDs and
					// centers.
					if (cityListResp.getCode() == ResponseCodeConstants.success) {
						cacheCityListData(result);
						mCityList = cityListResp.getData();
						// Without a located city name the handler starts a location request that
						// reports back here. The location_success branch then runs the same city
						// switch and area load that would otherwise run at once.
						if (!StringUtils.isNotEmpty(GalvirelAutoApplication.locationCityName)) {
							mApplication.startRequest(mCityResponseHandler);
						} else {
							doCitySwitchQuery();
							getArea();
						}
					} else {
						showToast("获取数据失败:" + cityListResp.getMsg());
					}
				} catch (Exception e) {
					showToast("获取数据失败");
				}
			} else if (msg.what == GalvirelAutoApplication.location_success) {
				doCitySwitchQuery();
				getArea();
			} else if (msg.what == GalvirelAutoApplication.location_fail) {
				// A failed fix starts another request with this handler, so location is retried
				// for as long as it keeps failing.
				mApplication.startRequest(mCityResponseHandler);
			} else if (msg.what == -1) {
				showToast("服务端错误,请稍后再试.");
			}
			super.handleMessage(msg);
		}
	};
	
	// Stays null until the first successful city list reply. doCitySwitchQuery checks for null and
	// falls back to a plain query.
	private List<CityInfo> mCityList;

	// 查询商户信息反馈handler
	Handler mSiteResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A location fix sent to this handler starts a shop query straight away.
			if (msg.what == GalvirelAutoApplication.location_success) {
				doQueryWebSite();
			} else if (msg.what == POLL_LIST_MSG_WH) {
				// Next-page request from the list. Example: with 45 rows shown, 45 items in the
				// adapter data and totalCount 2000, another page is requested because 45 is below
				// 2000. Otherwise the footer says everything is loaded.
				int count = listViewSiteAdapter.getCount();
				if (count >= listViewSiteAdapter.getDatasSize()
						&& count >= totalCount) {
					progress.setVisibility(View.GONE);
					tv_status.setText("数据加载完毕");
				} else {
					// A request already in flight is left alone; its reply clears loading.
					if (!loading) {
						progress.setVisibility(View.VISIBLE);
						tv_status.setText("正在加载数据...");
						doQueryWebSite();
					}
				}
			} else if (msg.what == 1) {
				// Reply carrying data: the dialog is closed and the footer is first set to
				// loading, then updated below once the list is refreshed.
				finishProgress();
				progress.setVisibility(View.VISIBLE);
				tv_status.setText("正在加载数据...");
				String result = (String) msg.obj;
				// Only list mode (negative) checks the response code and the network-error text.
				// In map mode the body is parsed directly. In both, a null data list adds nothing.
				if (over_status < 0) {
					if (!result.equals("网络连接错误")) {
						BaseResponse<List<ShopInfo>> websiteListResp = JSON.parseObject(result,
								new TypeReference<BaseResponse<List<ShopInfo>>>() {});
						if (websiteListResp.getCode() == ResponseCodeConstants.success) {
							List<ShopInfo> sinfoList = websiteListResp.getData();
							if (sinfoList != null) {
								for (ShopInfo tShop : sinfoList) {
									// contains relies on ShopInfo.equals, so shops returned again
									// by an overlapping page are not added twice.
									if (!currentShopData.contains(tShop)) {
										currentShopData.add(tShop);
									}
								}
							}
							totalCount = 2000;
						} else {
							showToast("获取数据失败:" + websiteListResp.getMsg());
						}
					} else {
						showToast("获取数据失败,请稍候重试!");
					}
				} else {
					List<ShopInfo> shopList = JSON.parseObject(result,
							new TypeReference<BaseResponse<List<ShopInfo>>>() {}).getData();
					if (shopList != null) {
						for (ShopInfo tShop : shopList) {
							if (!currentShopData.contains(tShop)) {
								currentShopData.add(tShop);
							}
						}
					}
				}

				// In map mode the markers are redrawn through the map handler. In list mode the
				// adapter gets the whole shared list, and the footer switches to done once the
				// adapter shows all of its data.
				if (over_status > 0) {
					mMapRefreshHandler
							.sendEmptyMessage(GalvirelAutoApplication.location_success);
				} else {
					listViewSiteAdapter.setSites(currentShopData);
					listViewSiteAdapter.notifyDataSetChanged();
					int count = listViewSiteAdapter.getCount();
					if (count >= listViewSiteAdapter.getDatasSize()) {
						progress.setVisibility(View.GONE);
						tv_status.setText("数据加载完毕");
					}
				}
				// An empty result replaces whatever footer text was set above.
				if (currentShopData.size() == 0) {
					tv_status.setText("没有符合查询条件的数据!");
				}
				// Every reply clears the in-flight flag and re-enables the mode switch button that
				// doQueryWebSite disabled.
				loading = false;
				switchMapListBtn.setEnabled(true);
			} else if (msg.what == -1) {
				// On a failed request map mode still redraws, so the map falls back to the
				// centered view when no shops are loaded, while list mode marks the footer as
				// failed.
				finishProgress();
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				if (over_status > 0) {
					mMapRefreshHandler
							.sendEmptyMessage(GalvirelAutoApplication.location_success);
				} else {
					progress.setVisibility(View.GONE);
					tv_status.setText("数据加载失败");
				}
				loading = false;
				switchMapListBtn.setEnabled(true);
			}
			super.handleMessage(msg);
		}
	};
	
	// 地图
	Handler mMapRefreshHandler = new Handler() {
		@SuppressLint("ResourceAsColor")
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// Rebuilds all overlays from currentShopData. Each marker's title is its index, which
			// keeps the markers lined up with mapData. With no shops, map mode hands over to
			// CENTER_OK instead.
			if (msg.what == GalvirelAutoApplication.location_success) {
				// Markers are about to be replaced, so any open bubble is hidden and a pending
				// bubble animation is dropped.
				animation = false;
				if (mPopView != null) {
					mPopView.setVisibility(View.GONE);
				}
				int i = 0;
				if (currentShopData != null && currentShopData.size() > 0) {
					mGeoList.clear();
					mMapView.getOverlays().clear();
					mapData.clear();
					if (mMapView != null) {
						for (ShopInfo site : currentShopData) {
							GeoPoint point = site.getPoint();
							OverlayItem overlayItem = new OverlayItem(point, i
									+ "", site.getName());
							// Every shop marker uses the red drawable, even though the overlay is
							// built with the blue one as its default.
							overlayItem.setMarker(mMarkerDrawerList.get(0));
							mGeoList.add(overlayItem);
							mapData.add(site);
							++i;
						}
						Drawable marker = getResources().getDrawable(R.drawable.mark_blue);
						mGalvirelWebSits = new GalvirelOverlays(marker, mMapView, mContext);
						for (OverlayItem item : mGeoList) {
							mGalvirelWebSits.addItem(item);
						}
						mMapView.getOverlays().add(mGalvirelWebSits);
						// The location overlay is recreated after the clear and added after the
						// shop overlay, so it sits later in the overlay list.
						myLocationOverlay = new MyLocationOverlay(mMapView);
						myLocationOverlay.enableCompass();
						myLocationOverlay.setData(mApplication.locationData);
						if (mMapView != null
								&& mMapView.getOverlays() != null) {
							mMapView.getOverlays().add(myLocationOverlay);
						}
						if (mApplication.locationData != null && !isMove) {
							Double longtitude = mApplication.locationData.longitude;
							Double latitude = mApplication.locationData.latitude;
							GeoPoint point = new GeoPoint((int) (latitude * 1E6),(int) (longtitude * 1E6));
							isMove = false;
						}
						mMapView.refresh();
					}
					
				} else {
					// The empty case recenters only in map mode, so list mode leaves the map as it
					// is.
					if(mApplication != null && over_status > 0){
						mMapRefreshHandler.sendEmptyMessage(GalvirelAutoApplication.CENTER_OK);
					}
				}
			} else if (msg.what == GalvirelAutoApplication.CENTER_OK) {
				// Clears the shop markers, keeps only the user's location overlay and animates to
				// the stored city center.
				if (mMapView != null && mApplication != null) {
					mGeoList.clear();
					mMapView.getOverlays().clear();
					myLocationOverlay = new MyLocationOverlay(mMapView);
					myLocationOverlay.enableCompass();
					myLocationOverlay.setData(mApplication.locationData);
					if (mMapView != null && mMapView.getOverlays() != null) {
						mMapView.getOverlays().add(myLocationOverlay);
					}
					mMapView.refresh();
					// The stored center is "longitude,latitude" in degrees, turned into
					// microdegrees. Example: "120.5,31.25" becomes GeoPoint(31250000, 120500000).
					// With fewer than two parts, such as an empty string, the built-in point
					// stays.
					String[] point_center = center.split(",");
					GeoPoint point = new GeoPoint(30588794, 114292628);
					if (point_center.length >= 2) {
						Double latitude = Double.valueOf(point_center[1]);
						Double longtitude = Double.valueOf(point_center[0]);
						point = new GeoPoint((int) (latitude * 1E6),(int) (longtitude * 1E6));
					}
					mMapController.animateTo(point);
					finishProgress();
				}
			}
		}
	};
	
	// 地市区县信息Handle
	Handler cityAreaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On a successful area reply the JSON is cached under the saved city ID and converted
			// with JsonParser.getCircle. A whole-city entry is then put at position 0 with area
			// code "-1" and one circle "-100". doQueryWebSite replaces "-100" with the city ID. On
			// failure areaList keeps its previous value.
			if (msg.what == 1) {
				String json = (String) msg.obj;
				BaseResponse<List<CityArea>> cityAreaListResp = JSON.parseObject(json,
						new TypeReference<BaseResponse<List<CityArea>>>() {});
				if (cityAreaListResp.getCode() == ResponseCodeConstants.success) {
					String areaCode = SharePrefenceUtil.getCityID(mContext);
					cacheCityAreaListData(json, areaCode);
					
					areaList = JsonParser.getCircle(cityAreaListResp.getData(), MerchantQueryActivity.this);
					CityArea all = new CityArea();
					all.setCode("-1");
					all.setName("全城");
					CityArea.Circle circle = new CityArea.Circle();
					circle.setCode("-100");
					circle.setName("全城");
					List<CityArea.Circle> lc = new ArrayList<CityArea.Circle>();
					lc.add(circle);
					all.setCircleList(lc);
					areaList.add(0, all);
				}
			}
			super.handleMessage(msg);
		}
	};

	// 服务分类Handler
	Handler serviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Caches the category JSON and keeps the parsed categories that the service popup
			// reads. Until a successful reply arrives, galvirelServiceList stays as it was.
			if (msg.what == 1) {
				String json = (String) msg.obj;
				BaseResponse<Object> serviceListResp = JSON.parseObject(json,
						new TypeReference<BaseResponse<Object>>() {});
				if (serviceListResp.getCode() == ResponseCodeConstants.success) {
					cacheServiceListData(json);
					galvirelServiceList = JsonParser.getGalvirelService(json);
				} else {
					showToast("获取服务分类信息失败");
				}
			} else if (msg.what == -1) {
				showToast("获取服务分类信息失败");
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// center and over_status are read from preferences before initView and initMapView,
		// because both depend on them for the map center and the starting mode.
		super.onCreate(savedInstanceState);
		mApplication = (GalvirelAutoApplication) this.getApplication();
		resources = getResources();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
		factory = getLayoutInflater();
		dataLoader = new DataLoader(this);
		center = SharePrefenceUtil.getCenter(this);
		over_status = SharePrefenceUtil.getRotateStatus(this);
		// currentShopData is static and outlives earlier instances of this screen, so it is
		// emptied before anything uses it.
		currentShopData.clear();
		// The map manager is created once for the application and set up before setContentView
		// inflates the MapView.
		if (mApplication.mBMapManager == null) {
			mApplication.mBMapManager = new BMapManager(this);
			mApplication.mBMapManager.init(new GalvirelAutoApplication.GalvirelMKGeneralListener());
		}
		setContentView(R.layout.merchant_query_activity);
		animation = false;
		initView();
		initMapView();
		isNetworkEnable();
		// This request starts the whole loading chain: its reply, handled by mCityResponseHandler,
		// leads to the first shop query and the area list request.
		CityInfoApi.getAllCityList(dataLoader, mCityResponseHandler, this);
		// 获取服务分类信息并缓存
		getGalvirelService();
		mApplication.addActivity(this);
	}

	private void initView() {
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		switchMapListBtn = (Button) findViewById(R.id.goto_map);
		home_chose_City = (LinearLayout) findViewById(R.id.home_chose_City);
		mCityName = (TextView) findViewById(R.id.mCityName);
		mapHeaderTitle = (TextView) findViewById(R.id.mapHeaderTitle);
		mCityName.setText(SharePrefenceUtil.getCity(this));
		// Both modes show the header title instead of a tappable city name. The switch button
		// repeats these three settings every time it changes mode.
		home_chose_City.setClickable(false);
		mapHeaderTitle.setVisibility(View.VISIBLE);
		mCityName.setVisibility(View.GONE);

		queryConditionLayout = findViewById(R.id.queryConditionLayout);
		re_distanse_click = (RelativeLayout) findViewById(R.id.re_distanse_click);
		distance_arrow = (ImageView) findViewById(R.id.distance_arrow);
		chosed_distance = (TextView) findViewById(R.id.chose_distance);
		circleID = (TextView) findViewById(R.id.circleID);
		re_condiction_click = (RelativeLayout) findViewById(R.id.re_condiction_click);
		condiction_arrow = (ImageView) findViewById(R.id.condiction_arrow);
		chosedServiceTypeName = (TextView) findViewById(R.id.chose_service_type);
		choseServiceTypeId = (TextView) findViewById(R.id.choseServiceTypeId);
		re_sort_click = (RelativeLayout) findViewById(R.id.re_sort_click);
		sort_arrow = (ImageView) findViewById(R.id.sort_arrow);
		chosed_sort = (TextView) findViewById(R.id.chose_sort);
		re_distanse_click.setOnClickListener(this);
		re_condiction_click.setOnClickListener(this);
		re_sort_click.setOnClickListener(this);

		map_modern = (RelativeLayout) findViewById(R.id.map_modern);
		list_modern = (PollListView) findViewById(R.id.list_all_site);

		mCityName.setText(SharePrefenceUtil.getCity(this));
		home_chose_City.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		final AnimationController controller = new AnimationController();
		// Positive means map mode and negative means list mode. With 0 neither branch runs, and
		// the layout's own visibility stays.
		if (over_status > 0) {
			map_modern.setVisibility(View.VISIBLE);
			list_modern.setVisibility(View.GONE);
			switchMapListBtn.setText("列表");
			queryConditionLayout.setVisibility(View.GONE);
		} else if (over_status < 0) {
			map_modern.setVisibility(View.GONE);
			list_modern.setVisibility(View.VISIBLE);
			switchMapListBtn.setText("地图");
			queryConditionLayout.setVisibility(View.VISIBLE);
		}

		backToHomeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});

		// 列表、地图切换
		switchMapListBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching modes needs a location fix. Without one the request below only shows a
				// toast with the result, and the user has to tap again to switch.
				if (mApplication.locationData == null) {
					showToast("正在定位，请稍后");
					mApplication.startRequest(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == GalvirelAutoApplication.location_success) {
								showToast("定位成功");
							} else {
								showToast("定位失败");
							}
							super.handleMessage(msg);
						}
					});
				} else {
					// List to map: both shop lists are cleared, so the map query asks for a first
					// page from index 0 and the markers are rebuilt from scratch.
					if (over_status < 0) {
						home_chose_City.setClickable(false);
						mapHeaderTitle.setVisibility(View.VISIBLE);
						mCityName.setVisibility(View.GONE);
						over_status = 1;
						controller.fadeOut(list_modern, 500, 0);
						controller.fadeIn(map_modern, 500, 300);
						currentShopData.clear();
						mapData.clear();
						doQueryWebSite();
						switchMapListBtn.setText("列表");
						queryConditionLayout.setVisibility(View.GONE);
					} else if (over_status > 0) {
						home_chose_City.setClickable(false);
						mapHeaderTitle.setVisibility(View.VISIBLE);
						mCityName.setVisibility(View.GONE);
						over_status = -1;
						map_modern.setVisibility(View.GONE);
						controller.fadeIn(list_modern, 500, 300);
						doCategorySwitchQuery();
						switchMapListBtn.setText("地图");
						queryConditionLayout.setVisibility(View.VISIBLE);
						list_modern.setSelection(0);
						listViewSiteAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// The footer row holds the paging spinner and status text that mSiteResponseHandler
		// updates. It is added before setAdapter.
		loadMore = getLayoutInflater().inflate(R.layout.progressbar, null);
		progress = (ProgressBar) loadMore.findViewById(R.id.progress);
		tv_status = (TextView) loadMore.findViewById(R.id.tv_status);
		list_modern.setHandler(mSiteResponseHandler);
		list_modern.addFooterView(loadMore);
		listViewSiteAdapter = new SitesAdapter(getLayoutInflater());
		list_modern.setAdapter(listViewSiteAdapter);
		list_modern.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MerchantQueryActivity.this,
						MerchantDetailActivity.class);
				// The shop id is read from the row's site_id view. Rows without it, such as the
				// footer, do nothing. who_in is -100 here and -300 from the map bubble.
				TextView tv_site = (TextView) view.findViewById(R.id.site_id);
				if (tv_site != null) {
					String site_id = tv_site.getText().toString();
					intent.putExtra("siteID", site_id);
					intent.putExtra("sitePosition", position);
					intent.putExtra("typeID", typeID);
					intent.putExtra("serviceID", serviceTypeID);
					intent.putExtra("localCity", localCity);
					intent.putExtra("who_in", -100);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		});
	}

	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		// The order matters: index 0 must be red and index 1 blue, because the marker code picks
		// drawables by index.
		mMarkerDrawerList.add(getResources().getDrawable(R.drawable.mark_red));
		mMarkerDrawerList.add(getResources().getDrawable(R.drawable.mark_blue));

		// 设置地图中心点
		String[] point_center = center.split(",");
		GeoPoint centerPointTemp = new GeoPoint(30588794, 114292628);
		if (point_center.length >= 2) {
			Double latitude = Double.valueOf(point_center[1]);
			Double longtitude = Double.valueOf(point_center[0]);
			centerPointTemp = new GeoPoint((int) (latitude * 1E6),(int) (longtitude * 1E6));
		}
		// Example: a saved center "120.5,31.25" places the map at GeoPoint(31250000, 120500000) at
		// zoom 14.
		mMapController.setCenter(centerPointTemp);
		mMapView.setLongClickable(true);
		mMapController.setZoom(zoomLevel);// 设置地图zoom级别
		// 设置地图是否响应点击事件
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(false);// 不显示缩放控件
		myLocationOverlay = new MyLocationOverlay(mMapView);
		dingwei = (ImageView) findViewById(R.id.dingwei);
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapLoadFinish() {
			}
			@Override
			public void onMapMoveFinish() {
				// After a pan, the distance in metres from the previous center is measured. More
				// than REQUEST_DISTANCE (2000) starts a query, which adds to the loaded shops
				// because it starts at currentShopData.size(). Example: a 2500 m pan queries and a
				// 1500 m pan does not. On the first move ponitCenter is null, distance[0] stays 0
				// and no query is sent.
				if (!requestFlag) {
					if (mPopView != null) {
						mPopView.setVisibility(View.GONE);
					}
					// 获取中心点
					GeoPoint gp = mMapView.getMapCenter();
					float[] distance = new float[1];
					if (ponitCenter != null) {
						Location.distanceBetween(ponitCenter.getLatitudeE6() / 1E6,ponitCenter.getLongitudeE6() / 1E6,gp.getLatitudeE6() / 1E6,gp.getLongitudeE6() / 1E6, distance);
					}
					if ((int) distance[0] > REQUEST_DISTANCE) {
						isMove = true;
						doQueryWebSite();
					}
					// The new center becomes the reference for the next move and is also stored in
					// the static la as degrees.
					ponitCenter = gp;
					la = new LocationData();
					la.latitude = ponitCenter.getLatitudeE6() / 1E6;
					la.longitude = ponitCenter.getLongitudeE6() / 1E6;
				}
			}
			@Override
			public void onMapAnimationFinish() {
				// Moves the bubble to the map center, which is where the map ended its animation.
				// The size is chosen by screen-width bucket, and the title is focused with
				// horizontal scrolling so a long name can scroll.
				if (animation) {
					if (mPopView.getParent() != null) {
						if (mPopView.getParent() instanceof MapView) {
							GeoPoint pt = mMapView.getMapCenter();
							if (windowWidth <= 480) {
								// The bubble size and offset depend on the screen width bucket, in
								// pixels. Above 800 px wide the size is given in dip and
								// converted.
								mMapView.updateViewLayout(mPopView,new MapView.LayoutParams(350, 120, pt,0, -50, MapView.LayoutParams.BOTTOM_CENTER));
							} else if (windowWidth > 480&& windowWidth <= 540) {
								mMapView.updateViewLayout(mPopView,new MapView.LayoutParams(400, 120, pt,0, -50, MapView.LayoutParams.BOTTOM_CENTER));
							} else if (windowWidth > 540&& windowWidth <= 640) {
								mMapView.updateViewLayout(mPopView,new MapView.LayoutParams(420, 150, pt,0, -50, MapView.LayoutParams.BOTTOM_CENTER));
							} else if (windowWidth > 640&& windowWidth <= 800) {
								mMapView.updateViewLayout(mPopView,new MapView.LayoutParams(480, 200, pt,0, -65, MapView.LayoutParams.BOTTOM_CENTER));
							} else if (windowWidth > 800) {
								mMapView.updateViewLayout(mPopView,new MapView.LayoutParams(DimensUtil.dipTopx(mContext, 240),
										DimensUtil.dipTopx(mContext, 85),
										pt,0, -100,MapView.LayoutParams.BOTTOM_CENTER));
								mMapView.invalidate();
							}
							popviewTitle.requestFocus();
							popviewTitle.setHorizontallyScrolling(true);
						}
					}
					mPopView.setVisibility(View.VISIBLE);
					mPopView.requestLayout();
					animation = false;
				}
				// Set after every animation, so the next pan distance is measured from where the
				// animation stopped.
				ponitCenter = mMapView.getMapCenter();
			}
			@Override
			public void onGetCurrentMap(Bitmap b) {
			}
			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
			}
		};
		mMapView.regMapViewListener(mApplication.mBMapManager,mMapListener);
		// The bubble is inflated and added to the map once, with no geo point, and starts hidden.
		// Later code only moves it, fills it and shows or hides it.
		mPopView = factory.inflate(R.layout.popview_map, null);
		gotomerchan = (RelativeLayout) mPopView.findViewById(R.id.gotomerchan);
		merchantImage = (ImageView) mPopView.findViewById(R.id.merchantImage);
		orderQuality = (TextView) mPopView.findViewById(R.id.orderQuality);
		gotoRoute = (ImageView) mPopView.findViewById(R.id.gotoRoute);
		popviewTitle = (TextView) mPopView.findViewById(R.id.title);
		addressTv = (TextView) mPopView.findViewById(R.id.addressTv);
		serviceRating = (RatingBar) mPopView.findViewById(R.id.serviceRating);
		tv_distance = (TextView) mPopView.findViewById(R.id.tv_distance);
		pop_site_id = (TextView) mPopView.findViewById(R.id.pop_site_id);

		TextPaint paint = popviewTitle.getPaint();
		paint.setFakeBoldText(true);// 加粗
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);
		// Navigation needs a non-empty site id in the bubble, and then uses index to take the shop
		// from mapData.
		gotoRoute.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				TextView tv_site_id = (TextView) mPopView.findViewById(R.id.pop_site_id);
				String site_id = tv_site_id.getText().toString();
				if (site_id != null && !site_id.equals("")) {
					ShopInfo info = mapData.get(index);
					launchNavigator(info);
				}
			}
		});
		gotomerchan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv_site_id = (TextView) mPopView.findViewById(R.id.pop_site_id);
				String site_id = tv_site_id.getText().toString();
				if (site_id != null && !site_id.equals("")) {
					Intent intent = new Intent(MerchantQueryActivity.this,MerchantDetailActivity.class);
					intent.putExtra("siteID", site_id);
					intent.putExtra("sitePosition", index);
					intent.putExtra("typeID", typeID);
					intent.putExtra("serviceID", serviceTypeID);
					intent.putExtra("localCity", localCity);
					intent.putExtra("who_in", -300);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
			}
		});
		// Any touch on the map hides the bubble. If a marker was tapped, every marker is reset to
		// the red drawable and tap is cleared. The listener always returns false, so the map still
		// handles the gesture.
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopView != null) {
					mPopView.setVisibility(View.GONE);
					if (tap) {
						if (mGalvirelWebSits != null) {
							List<OverlayItem> mGeo = mGalvirelWebSits.getItem();
							for (int i = 0; i < mGeo.size(); i++) {
								mGalvirelWebSits.getItem(i).setMarker(mMarkerDrawerList.get(0));
								mGalvirelWebSits.updateItem(mGeo.get(i));
							}
							mMapView.refresh();
							tap = false;
							return false;
						}
					} else {
						return false;
					}
				}
				return false;
			}
		});
		dingwei.setVisibility(View.VISIBLE);
		dingwei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a fix the map animates to the user at once. Otherwise a cancellable dialog
				// waits for a fix, and the map moves only if locating is still set and the screen
				// is not finishing.
				if (mApplication.locationData != null) {
					GeoPoint curr_point = new GeoPoint(
							(int) (mApplication.locationData.latitude * 1E6),
							(int) (mApplication.locationData.longitude * 1E6));
					mMapController.animateTo(curr_point);
				} else {
					locating = true;
					final ProgressDialog progressDialog = new ProgressDialog(MerchantQueryActivity.this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("定位中...");
					progressDialog.show();
					progressDialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							locating = false;
						}
					});
					mApplication.startRequest(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == GalvirelAutoApplication.location_fail) {
								progressDialog.dismiss();
								showToast("定位失败");
							} else if (msg.what == GalvirelAutoApplication.location_success) {
								progressDialog.dismiss();
								if (locating && !isFinishing()) {
									GeoPoint curr_point = new GeoPoint(
											(int) (mApplication.locationData.latitude * 1E6),
											(int) (mApplication.locationData.longitude * 1E6));
									mMapController.animateTo(curr_point);
								}
							}
							super.handleMessage(msg);
						}
					});
				}

			}
		});

		initNavEngine();
	}

	// 初始化导航
	public void initNavEngine() {
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
				mNaviEngineInitListener, new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						String str;
						if (0 == status) {
							str = "key校验成功!";
						} else {
							str = "key校验失败, " + msg;
						}
						Log.e("launchNavigator", str);
					}
				});
	}

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		@Override
		public void engineInitSuccess() {
		}

		@Override
		public void engineInitStart() {
		}

		@Override
		public void engineInitFail() {
		}

	};

	// Returns the external storage root only when its state is mounted, and null otherwise.
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	// Route from the current fix to the shop. The shop point is changed from microdegrees back to
	// degrees, and both ends are tagged BD09_MC. locationData must be non-null here.
	private void launchNavigator(ShopInfo current) {
		BNaviPoint startPoint = new BNaviPoint(mApplication.locationData.longitude, mApplication.locationData.latitude, "", BNaviPoint.CoordinateType.BD09_MC);
		BNaviPoint endPoint = new BNaviPoint(
				(current.getPoint().getLongitudeE6() / 1E6),(current.getPoint().getLatitudeE6() / 1E6), "", BNaviPoint.CoordinateType.BD09_MC);
		BaiduNaviManager.getInstance().launchNavigator(this, startPoint, endPoint,2, true, 1,
				new BaiduNaviManager.OnStartNavigationListener() { 

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(MerchantQueryActivity.this,BNavigatorActivity.class); 
						intent.putExtras(configParams);
						startActivity(intent);


					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	// Resets the filters to the standard wash category and service, centers the map on the fix in
	// map mode, then starts a query.
	public void initShopInfoData() {
		current_condition = standard_condition;
		typeID = washCarTypeID;
		serviceTypeID = standardServiceID;
		cityName = SharePrefenceUtil.getCity(this);
		// 门店列表
		if (over_status > 0) {//地图
			if (mApplication.locationData != null) {
				Double longtitude = mApplication.locationData.longitude;
				Double latitude = mApplication.locationData.latitude;
				GeoPoint point = new GeoPoint((int) (latitude * 1E6),(int) (longtitude * 1E6));
				mMapController.setCenter(point);
				mMapController.animateTo(point);
			}
			mMapView.refresh();
		}
		//查询门店信息
		doQueryWebSite();
	}

	// Sets loading and disables the mode switch before anything else. Every reply path in
	// mSiteResponseHandler undoes both, as does the failure path below. The query center is the
	// current map center and the user position is the location fix.
	public void doQueryWebSite() {
		loading = true;
		switchMapListBtn.setEnabled(false);
		String mLon;
		String mLat;
		if (mApplication.locationData != null) {
			GeoPoint mGeoPoint = mMapView.getMapCenter();
			mLon = mGeoPoint.getLongitudeE6() / 1E6 + "";
			mLat = mGeoPoint.getLatitudeE6() / 1E6 + "";
			int page = currentShopData.size() / FETCHSIZE;
			int pageSize = FETCHSIZE;
			String serviceTypeID = this.serviceTypeID;
			// 门店列表
			if (over_status > 0) {//地图
				showProgress("正在加载数据...");
				// "-100" is the circle code of the whole-city entry, and the server gets the city
				// ID in its place.
				String areaCode = circleID.getText().toString();
				if("-100".equals(areaCode)) {
					areaCode = SharePrefenceUtil.getCityID(mContext);
				}
				String uLat = mApplication.locationData.latitude + "";
				String uLon = mApplication.locationData.longitude + "";
				// An empty service ID falls back to the standard wash service. The fallback is
				// written back to the field, so later queries keep it.
				if(!StringUtils.isNotEmpty(this.serviceTypeID)) {
					this.serviceTypeID = standardServiceID;
				}
				// Paging offset: a map query after 50 shops requests 50 more starting at index 50.
				int startIndex = currentShopData.size();
				// 1:排序类型
				ShopInfoApi.getShopInfoList(areaCode, this.serviceTypeID, 
						mLon, mLat, uLon, uLat, "1", startIndex, FETCHSIZE, dataLoader, mSiteResponseHandler);
			} else {//列表
				// 参数：区域ID-服务ID-中心点经度-中心点纬度-定位经度-定位纬度-排序ID-开始位置-请求数量
				String areaCode = circleID.getText().toString();
				if("-100".equals(areaCode)) {
					areaCode = SharePrefenceUtil.getCityID(mContext);
				}
				String uLat = mApplication.locationData.latitude + "";
				String uLon = mApplication.locationData.longitude + "";
				if(!StringUtils.isNotEmpty(this.serviceTypeID)) {
					this.serviceTypeID = standardServiceID;
				}
				int startIndex = currentShopData.size();
				ShopInfoApi.getShopInfoList(areaCode, this.serviceTypeID, 
						mLon, mLat, uLon, uLat, current_sort, startIndex, LIST_FETCHSIZE, dataLoader, mSiteResponseHandler);
			}
		} else {
			// 初始化定位 成功后开始请求
			mApplication.startRequest(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == GalvirelAutoApplication.location_success) {
						if (mApplication.locationData != null) {
							// 门店列表
							if (over_status > 0) {//地图
								showProgress("正在加载数据...");
							}
							GeoPoint mGeoPoint = mMapView.getMapCenter();
							String mLon = mGeoPoint.getLongitudeE6() / 1E6 + "";
							String mLat = mGeoPoint.getLatitudeE6() / 1E6 + "";
							int page = currentShopData.size() / FETCHSIZE;
							String serviceTypeID = MerchantQueryActivity.this.serviceTypeID;
							String areaCode = circleID.getText().toString();
							if (over_status > 0) {
								// After a fresh location fix in map mode, the request starts at 0.
								// The whole-city circle and an empty service ID are replaced as in
								// the branch above.
								int startIndex = 0;
								if("-100".equals(areaCode)) {
									areaCode = SharePrefenceUtil.getCityID(mContext);
								}
								if(!StringUtils.isNotEmpty(MerchantQueryActivity.this.serviceTypeID)) {
									MerchantQueryActivity.this.serviceTypeID = standardServiceID;
								}
								String uLat = mApplication.locationData.latitude + "";
								String uLon = mApplication.locationData.longitude + "";
								ShopInfoApi.getShopInfoList(areaCode, MerchantQueryActivity.this.serviceTypeID, 
										mLon, mLat, uLon, uLat, "1", startIndex, FETCHSIZE, dataLoader, mSiteResponseHandler);
							} else {
								if("-100".equals(areaCode)) {
									areaCode = SharePrefenceUtil.getCityID(mContext);
								}
								if(!StringUtils.isNotEmpty(MerchantQueryActivity.this.serviceTypeID)) {
									MerchantQueryActivity.this.serviceTypeID = standardServiceID;
								}
								int startIndex = currentShopData.size();
								String uLat = mApplication.locationData.latitude + "";
								String uLon = mApplication.locationData.longitude + "";
								ShopInfoApi.getShopInfoList(areaCode, MerchantQueryActivity.this.serviceTypeID, 
										mLon, mLat, uLon, uLat, current_sort, startIndex, LIST_FETCHSIZE, dataLoader, mSiteResponseHandler);
							}
						}
					}
					// This covers both a failed fix and a success with no location data. The flags
					// and the dialog are reset so the screen does not stay locked.
					if (msg.what != GalvirelAutoApplication.location_success || mApplication.locationData == null) {
						showToast("定位失败");
						loading = false;
						switchMapListBtn.setEnabled(true);
						finishProgress();
					}
					super.handleMessage(msg);
				}
			});
		}
	}

	// 分类查询
	public void doCategorySwitchQuery() {
		if (over_status > 0) {
			showProgress("正在加载数据...");
		} else {
			progress.setVisibility(View.VISIBLE);
			tv_status.setText("正在加载数据...");
		}
		currentShopData.clear();
		currentPage = 1;
		listViewSiteAdapter.setCurrentPage(currentPage);
		listViewSiteAdapter.setSites(currentShopData);
		listViewSiteAdapter.notifyDataSetChanged();
		list_modern.setSelection(0);
		mMapRefreshHandler.sendEmptyMessage(GalvirelAutoApplication.location_success);
		doQueryWebSite();
	}

	// 根据城市切换查询
	public void doCitySwitchQuery() {
		if (mCityList != null && !GalvirelAutoApplication.locationCityName.equals(SharePrefenceUtil.getCity(this))) {
			String saveCityName = SharePrefenceUtil.getCity(this);
			for (int k = 0; k < mCityList.size(); k++) {
				if (saveCityName.equals(mCityList.get(k).getName())) {
					SharePrefenceUtil.setCity(this, mCityList.get(k).getName());
					SharePrefenceUtil.setCityID(this, mCityList.get(k).getCode());
					SharePrefenceUtil.setCenter(this, mCityList.get(k).getBaiduLocation());
					break;
				}
			}
			String updateTime = SharePrefenceUtil.getUpdateTime(this);
			if (System.currentTimeMillis() - Long.valueOf(updateTime) > 30 * 60 * 1000) {
				for (int i = 0; i < mCityList.size(); i++) {
					if (GalvirelAutoApplication.locationCityName.equals(mCityList.get(i).getName())) {
						CityInfo mCityTemp = mCityList.get(i);
						final String str_city_name = mCityTemp.getName();
						final String str_city_ID = mCityTemp.getCode();
						final String str_city_center = mCityTemp.getBaiduLocation();
						new AlertDialog.Builder(MerchantQueryActivity.this)
								.setTitle("提示")
								.setMessage("系统定位您在" + GalvirelAutoApplication.locationCityName + ",是否切换 ?")
								.setPositiveButton("切换",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Switching saves the new city, ID, center and a
												// fresh timestamp, so the prompt waits another 30
												// minutes. It also resets the filters to their
												// defaults, recenters on the fix or the new stored
												// center, and then reloads areas and shops. Cancel
												// queries without updating the timestamp.
												SharePrefenceUtil.setCity(MerchantQueryActivity.this, str_city_name);
												SharePrefenceUtil.setCityID(MerchantQueryActivity.this, str_city_ID);
												SharePrefenceUtil.setCenter(MerchantQueryActivity.this,
														str_city_center);
												SharePrefenceUtil.setUpdateTime(MerchantQueryActivity.this, System.currentTimeMillis() + "");
												mCityName.setText(SharePrefenceUtil.getCity(MerchantQueryActivity.this));
												center = SharePrefenceUtil.getCenter(MerchantQueryActivity.this);
												// 定义default值
												current_condition = standard_condition;
												typeID = washCarTypeID;
												serviceTypeID = standardServiceID;
												if (mApplication.locationData != null) {
													Double longtitude = mApplication.locationData.longitude;
													Double latitude = mApplication.locationData.latitude;
													GeoPoint point = new GeoPoint(
															(int) (latitude * 1E6),
															(int) (longtitude * 1E6));
													mMapController.setCenter(point);
													mMapController.animateTo(point);
												} else {
													String[] point_center = center.split(",");
													
													GeoPoint centerPointTemp = new GeoPoint(
															30588794, 114292628);
													if (point_center.length >= 2) {
														Double latitude = Double.valueOf(point_center[1]);
														Double longtitude = Double.valueOf(point_center[0]);
														centerPointTemp = new GeoPoint(
																(int) (latitude * 1E6),
																(int) (longtitude * 1E6));
													}
													mMapController.setCenter(centerPointTemp);
													mMapController.animateTo(centerPointTemp);
												}
												getArea();
												doQueryWebSite();
											}
										})
								.setNegativeButton(
										"取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												doQueryWebSite();
											}
										})
								.create().show();
						// Return here so the dialog buttons send the query. Without it the
						// fall-through query below would also run.
						return;
					}
				}
				// The located city is not in the list, so the query runs without a prompt.
				doQueryWebSite();
			} else {
				doQueryWebSite();
			}
		} else {
			// Same city, or no city list: the saved city's ID and center are refreshed when the
			// list exists, and initShopInfoData applies the default filters and queries.
			if(mCityList != null) {
				String saveCityName = SharePrefenceUtil.getCity(this);
				for (int k = 0; k < mCityList.size(); k++) {
					if (saveCityName.equals(mCityList.get(k).getName())) {
						SharePrefenceUtil.setCity(this, mCityList.get(k).getName());
						SharePrefenceUtil.setCityID(this, mCityList.get(k).getCode());
						SharePrefenceUtil.setCenter(this, mCityList.get(k).getBaiduLocation());
						break;
					}
				}
				initShopInfoData();
			} else {
				doQueryWebSite();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			mCityName.setText(SharePrefenceUtil.getCity(this));
			center = SharePrefenceUtil.getCenter(this);
			if (over_status > 0) {
				showProgress("正在加载数据...");
			}
			chosed_distance.setText("全城");
			circleID.setText("-100");
			getArea();
			String[] point_center = center.split(",");
			GeoPoint centerPointTemp = new GeoPoint(30588794, 114292628);
			if (point_center.length >= 2) {
				Double latitude = Double.valueOf(point_center[1]);
				Double longtitude = Double.valueOf(point_center[0]);
				centerPointTemp = new GeoPoint((int) (latitude * 1E6),
						(int) (longtitude * 1E6));
			}
			mMapController.setCenter(centerPointTemp);
			doCategorySwitchQuery();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOffline = new MKOfflineMap();
		mOffline.init(mMapController, this);
		boolean downLoad = true;
		ArrayList<MKOLUpdateElement> info = mOffline.getAllUpdateInfo();
		if (info != null) {
			for (MKOLUpdateElement me : info) {
				if (me.cityName.contains(SharePrefenceUtil.getCity(this))) {
					downLoad = false;
				}
			}
		}
		isNetworkEnable();
		if (downLoad && isWifiActive(this) && over_status > 0) {
			final ArrayList<MKOLSearchRecord> records = mOffline.searchCity(SharePrefenceUtil.getCity(this));
			if (records != null && records.size() == 1) {
				final int id = records.get(0).cityID;
				new AlertDialog.Builder(this).setMessage("\n下载" + SharePrefenceUtil.getCity(this) + "离线地图包？\n")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mOffline.start(id);
							}
						})
						.setNegativeButton("取消", null)
						.create().show();
			}
		}
		// 百度地图
		if (mMapView != null) {
			mMapView.onResume();
		}
		// The bubble view is taken off the map, and all overlays are rebuilt from mapData, so
		// markers loaded before leaving the screen are shown again.
		if (mPopView != null) {
			mMapView.removeView(mPopView);
		}
		mGeoList.clear();
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();
		int i = 0;
		for (ShopInfo site : mapData) {
			GeoPoint point = site.getPoint();
			OverlayItem overlayItem = new OverlayItem(point, i + "",
					site.getName());
			overlayItem.setMarker(mMarkerDrawerList.get(0));
			mGeoList.add(overlayItem);
			++i;
		}
		mGalvirelWebSits = new GalvirelOverlays(mMarkerDrawerList.get(0),
				mMapView, mContext);
		for (OverlayItem itemTemp : mGeoList) {
			mGalvirelWebSits.addItem(itemTemp);
		}
		mMapView.getOverlays().add(mGalvirelWebSits);
		mMapView.refresh();
		if (listViewSiteAdapter != null && over_status < 0) {
			listViewSiteAdapter.notifyDataSetChanged();
		}
		isMove = false;
		// Analytics resume call, paired with the pause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度地图
		if (mMapView != null) {
			mMapView.onPause();
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 百度地图
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 百度地图
		if (mMapView != null) {
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_distanse_click:
			distance_arrow.setImageResource(R.drawable.choice_arrow_up_gray);
			re_distanse_click.setSelected(true);
			re_condiction_click.setSelected(false);
			re_sort_click.setSelected(false);
			View mDistance = getLayoutInflater().inflate(R.layout.merchant_query_condiction_pop, null);
			initCityAreaPop(mDistance);
			if (mPopWindow_distance == null) {
				mPopWindow_distance = new PopupWindow(mDistance, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mPopWindow_distance.setWidth(windowWidth);
				if (windowWidth <= 320) {
					mPopWindow_distance.setHeight(280);
				} else if (windowWidth <= 480) {
					mPopWindow_distance.setHeight(450);
				} else if (windowWidth <= 800) {
					mPopWindow_distance.setHeight(700);
				} else {
					mPopWindow_distance.setHeight(900);
				}
				mPopWindow_distance.setOutsideTouchable(true);
				mPopWindow_distance.setFocusable(true);
				// Touch coordinates are relative to the popup below the headers, so the headers
				// lie at negative y. A touch whose x falls inside another header and whose y is
				// between -bottom and top clicks that header, letting the user move between
				// filters. Returning false leaves the event to the popup's normal handling.
				mPopWindow_distance.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float x = event.getX();
						float y = event.getY();
						if (x > re_condiction_click.getLeft() && x < re_condiction_click.getRight()
								&& y < re_condiction_click.getTop()
								&& y > -re_condiction_click.getBottom()) {
							re_condiction_click.performClick();
						} else if (x > re_sort_click.getLeft() && x < re_sort_click.getRight() && 
								y < re_sort_click.getTop() && y > -re_sort_click.getBottom()) {
							re_sort_click.performClick();
						}
						return false;
					}
				});
				mPopWindow_distance.setBackgroundDrawable(new ColorDrawable(0));
				// Closing the popup in any way clears the header's selected state and turns the
				// arrow back down.
				mPopWindow_distance.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						re_distanse_click.setSelected(false);
						distance_arrow.setImageResource(R.drawable.choice_arrow_down_gray);
					}
				});
			} else {
				mPopWindow_distance.setContentView(mDistance);
			}
			mPopWindow_distance.showAsDropDown(re_distanse_click, 0, 0);
			mPopWindow_distance.update();
			break;
		case R.id.re_condiction_click:
			condiction_arrow.setImageResource(R.drawable.choice_arrow_up_gray);
			re_distanse_click.setSelected(false);
			re_condiction_click.setSelected(true);
			re_sort_click.setSelected(false);
			View mCondition = getLayoutInflater().inflate(R.layout.merchant_query_condiction_pop, null);
			initServiceTypePop(mCondition);
			if (mPopWindow_condition == null) {
				mPopWindow_condition = new PopupWindow(mCondition, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mPopWindow_condition.setWidth(windowWidth);
				if (windowWidth <= 320) {
					mPopWindow_condition.setHeight(280);
				} else if (windowWidth <= 480) {
					mPopWindow_condition.setHeight(450);
				} else if (windowWidth <= 800) {
					mPopWindow_condition.setHeight(700);
				} else {
					mPopWindow_condition.setHeight(900);
				}
				mPopWindow_condition.setOutsideTouchable(true);
				mPopWindow_condition.setFocusable(true);
				mPopWindow_condition.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						float x = event.getX();
						float y = event.getY();
						if (x > re_distanse_click.getLeft() && x < re_distanse_click.getRight() && y < re_distanse_click.getTop()
								&& y > -re_distanse_click.getBottom()) {
							re_distanse_click.performClick();
						} else if (x > re_sort_click.getLeft() && x < re_sort_click.getRight() 
								&& y < re_sort_click.getTop() && y > -re_sort_click.getBottom()) {
							re_sort_click.performClick();
						}
						return false;
					}
				});
				mPopWindow_condition.setBackgroundDrawable(new ColorDrawable(0));
				mPopWindow_condition.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						re_condiction_click.setSelected(false);
						condiction_arrow.setImageResource(R.drawable.choice_arrow_down_gray);
					}
				});
			} else {
				mPopWindow_condition.setContentView(mCondition);
			}
			mPopWindow_condition.showAsDropDown(re_condiction_click, 0, 0);
			mPopWindow_condition.update();
			break;
		case R.id.re_sort_click:
			sort_arrow.setImageResource(R.drawable.choice_arrow_up_gray);
			re_distanse_click.setSelected(false);
			re_condiction_click.setSelected(false);
			re_sort_click.setSelected(true);
			View mSort = getLayoutInflater().inflate(R.layout.merchant_query_sort_pop, null);
			initSortPop(mSort);
			if (mPopWindow_sort == null) {
				mPopWindow_sort = new PopupWindow(mSort, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mPopWindow_sort.setWidth(windowWidth);
				mPopWindow_sort.setOutsideTouchable(true);
				mPopWindow_sort.setFocusable(true);
				mPopWindow_sort.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float x = event.getX();
						float y = event.getY();
						if (x < re_condiction_click.getRight() && x > re_condiction_click.getLeft() && y < re_condiction_click.getTop()
										&& y > -re_condiction_click.getBottom()) {
							re_condiction_click.performClick();
						} else if (event.getX() < re_distanse_click.getRight() && event.getX() > re_distanse_click.getLeft() 
								&& y < re_distanse_click.getTop() && y > -re_distanse_click.getBottom()) {
							re_distanse_click.performClick();
						}
						return false;
					}
				});
				mPopWindow_sort.setBackgroundDrawable(new ColorDrawable(0));
				mPopWindow_sort.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						re_sort_click.setSelected(false);
						sort_arrow.setImageResource(R.drawable.choice_arrow_down_gray);
					}
				});
			} else {
				mPopWindow_sort.setContentView(mSort);
			}
			mPopWindow_sort.showAsDropDown(re_sort_click, 0, 0);
			mPopWindow_sort.update();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide-out animation, then the default handling still
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Returns the shared static list itself, so callers see later changes made by this screen.
	public static List<ShopInfo> getCurrentData() {
		return currentShopData;
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
	}

	/**
	 * 根据经纬度设置地图中心点，及其跨度
	 * 
	 * @param points
	 *            地理点
	 */
	private void fitPoints(List<GeoPoint> points) {
		int nwLat = -90 * 1000000, nwLng = 180 * 1000000;
		int seLat = 90 * 1000000, seLng = -180 * 1000000;
		for (GeoPoint point : points) {
			nwLat = Math.max(nwLat, point.getLatitudeE6());
			nwLng = Math.min(nwLng, point.getLongitudeE6());
			seLat = Math.min(seLat, point.getLatitudeE6());
			seLng = Math.max(seLng, point.getLongitudeE6());
		}
		GeoPoint center = new GeoPoint((nwLat + seLat) / 2, (nwLng + seLng) / 2);
		final int spanLatDelta = (int) (Math.abs(nwLat - seLat) * 1.1);
		final int spanLngDelta = (int) (Math.abs(seLng - nwLng) * 1.1);
		mMapController.animateTo(center);
		mMapRefreshHandler.postDelayed(new Runnable() {
			public void run() {
				if (mMapView != null && mMapController != null) {
					mMapController.zoomToSpan(spanLatDelta, spanLngDelta);
				}
				finishProgress();
			}
		}, 1000);
	}

	@Override
	protected void showProgress(String message) {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(MerchantQueryActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(message);
			if (!isFinishing()) {
				progressDialog.show();
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				Window window = progressDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 0.5f;
				lp.dimAmount = 0.5f;
				window.setAttributes(lp);
			}
		}
	}

	@Override
	protected void finishProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	// Requests the sub-areas of the saved city ID. The reply is handled by cityAreaHandler, which
	// builds areaList for the area popup.
	private void getArea() {
		String areaCode = SharePrefenceUtil.getCityID(mContext);
		CityInfoApi.getSubAreaList(areaCode, "3", dataLoader, cityAreaHandler, this);
	}

	// The left list shows areas and the right list shows their circles. To preselect, the code
	// looks for the circle whose code matches circleID and marks its area and row. If none
	// matches, the right list gets a null list with no selection. selected_area is a static on the
	// adapter, so it persists between popups.
	private void initCityAreaPop(View mCondition) {
		ListView list_area = (ListView) mCondition.findViewById(R.id.list_service_type);
		final ListView list_circle = (ListView) mCondition.findViewById(R.id.list_service);
		final PopCityAreaAdapter cityAreaAdapter = new PopCityAreaAdapter(getLayoutInflater());
		cityAreaAdapter.setServiceData(areaList);
		list_area.setAdapter(cityAreaAdapter);
		list_area.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PopCityAreaAdapter.selected_area = position;
				cityAreaAdapter.notifyDataSetChanged();
				CityArea ks = (CityArea) cityAreaAdapter.getItem(position);
				List<CityArea.Circle> list = ks.getCircleList();
				PopCityCircleAdapter circleAdapter = new PopCityCircleAdapter(getLayoutInflater(), list);
				list_circle.setAdapter(circleAdapter);
			}
		});
		
		int circle_selected = -1;
		List<CityArea.Circle> pop_list = null;
		String tv_circleID = circleID.getText().toString();
		if (areaList != null) {
			for (int i = 0; i < areaList.size(); i++) {
				List<CityArea.Circle> list = areaList.get(i).getCircleList();
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).getCode().equals(tv_circleID)) {
							PopCityAreaAdapter.selected_area = i;
							list_area.setSelection(i);
							circle_selected = j;
							pop_list = list;
							break;
						}
					}
				}
			}
		}
		PopCityCircleAdapter ccAdapter = new PopCityCircleAdapter(getLayoutInflater(), pop_list);
		ccAdapter.setCircle_selected(circle_selected);
		list_circle.setAdapter(ccAdapter);
		if (circle_selected >= 0) {
			list_circle.setSelection(circle_selected);
		}
		// Choosing a circle stores its name and code in the header views, where doQueryWebSite
		// reads the code. Then the shops are cleared and the first page is requested again.
		list_circle.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityArea.Circle circle = (CityArea.Circle) parent.getAdapter().getItem(position);
				chosed_distance.setText(circle.getName());
				circleID.setText(circle.getCode());
				if (mPopWindow_distance != null) {
					mPopWindow_distance.dismiss();
				}
				currentShopData.clear();
				listViewSiteAdapter.notifyDataSetChanged();
				progress.setVisibility(View.VISIBLE);
				tv_status.setText("正在加载数据...");
				doQueryWebSite();
			}
		});
	}
	
	private void getGalvirelService() {
		ServiceCategoryApi.getServiceCategoryList(dataLoader, serviceHandler, this);
	}

	// Built like the area popup, but the match compares subcategory IDs with choseServiceTypeId.
	// That text must parse as an integer, because Integer.valueOf throws otherwise. With no
	// categories loaded, both lists are empty.
	private void initServiceTypePop(View mCondition) {
		ListView list_service_type = (ListView) mCondition.findViewById(R.id.list_service_type);
		final ListView list_service = (ListView) mCondition.findViewById(R.id.list_service);
		final PopServiceTypeAdapter serviceTypeAdapter = new PopServiceTypeAdapter(getLayoutInflater());
		serviceTypeAdapter.setServiceData(galvirelServiceList);
		list_service_type.setAdapter(serviceTypeAdapter);
		list_service_type.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PopServiceTypeAdapter.selected = position;
				serviceTypeAdapter.notifyDataSetChanged();
				GalvirelService ks = (GalvirelService) serviceTypeAdapter
						.getItem(position);
				List<GalvirelService.Service> list = ks.getSubcategory();
				PopServiceAdapter serviceAdapter = new PopServiceAdapter(
						getLayoutInflater(), list);
				list_service.setAdapter(serviceAdapter);
			}
		});
		
		int service_selected = -1;
		List<GalvirelService.Service> popServiceList = null;
		String tx_choseService = chosedServiceTypeName.getText().toString();
		String tx_serviceId = choseServiceTypeId.getText().toString();
		if (galvirelServiceList != null) {
			for (int i = 0; i < galvirelServiceList.size(); i++) {
				List<GalvirelService.Service> list = galvirelServiceList.get(i).getSubcategory();
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).getId() == Integer.valueOf(tx_serviceId)) {
							PopServiceTypeAdapter.selected = i;
							list_service_type.setSelection(i);
							service_selected = j;
							popServiceList = list;
							break;
						}
					}
				}
			}
		}
		PopServiceAdapter serviceAdapter = new PopServiceAdapter(getLayoutInflater(), popServiceList);
		serviceAdapter.setService_selected(service_selected);
		list_service.setAdapter(serviceAdapter);
		if (service_selected >= 0) {
			list_service.setSelection(service_selected);
		}
		// Choosing a service also writes serviceTypeID directly, so the next query uses it. The
		// shops are cleared and reloaded from index 0.
		list_service.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GalvirelService.Service service_click = (GalvirelService.Service) parent
						.getAdapter().getItem(position);
				chosedServiceTypeName.setText(service_click.getCategoryName());
				choseServiceTypeId.setText(service_click.getId() + "");
				serviceTypeID = service_click.getId() + "";

				if (mPopWindow_condition != null) {
					mPopWindow_condition.dismiss();
				}
				currentShopData.clear();
				listViewSiteAdapter.notifyDataSetChanged();
				progress.setVisibility(View.VISIBLE);
				tv_status.setText("正在加载数据...");
				doQueryWebSite();
			}
		});
	}

	// The adapter receives the current sort label so it can mark that row. Positions 0 to 3 map to
	// sort codes "1" to "4", and any other position keeps the previous code. The new sort only
	// affects list-mode queries.
	private void initSortPop(View mSort) {
		String sortSelected = chosed_sort.getText().toString();
		ListView list_sort = (ListView) mSort.findViewById(R.id.list_sort);
		final PopSortAdapter sortAdapter = new PopSortAdapter(getLayoutInflater(), sortSelected);
		list_sort.setAdapter(sortAdapter);
		list_sort.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mPopWindow_sort != null) {
					mPopWindow_sort.dismiss();
				}
				if (position == 0) {
					current_sort = "1";
				} else if (position == 1) {
					current_sort = "2";
				} else if (position == 2) {
					current_sort = "3";
				} else if (position == 3) {
					current_sort = "4";
				}
				chosed_sort.setText(sortAdapter.getItem(position).toString());
				currentShopData.clear();
				listViewSiteAdapter.notifyDataSetChanged();
				progress.setVisibility(View.VISIBLE);
				tv_status.setText("正在加载数据...");
				doQueryWebSite();
			}
		});
	}
}
