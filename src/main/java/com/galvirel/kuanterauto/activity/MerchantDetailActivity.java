/*
 * Shows one service outlet's details (name, image, rating, order count, hours, address, phone and
 * a priced service list) and lets the user call it or start turn-by-turn navigation to it.
 * onCreate first tries to take the shop from a shared list in MerchantQueryActivity, chosen by the
 * who_in and sitePosition extras. If that works, it fills the views at once and requests only the
 * service list. Otherwise it requests the full detail by siteID, and mShopInfoDetailHandler fills
 * the views when the reply arrives. Both handlers build the service list the same way into
 * shop_service, and launchNavigator routes from the application's last known location to the
 * shop's point.
 */
package com.galvirel.kuanterauto.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.BaseApi;
import com.galvirel.kuanterauto.api.ShopInfoApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.ServiceCategotyTreeNode;
import com.galvirel.kuanterauto.model.ShopDetailInfo;
import com.galvirel.kuanterauto.model.ShopInfo;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.HttpUtil;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 网点详情
 */

public class MerchantDetailActivity extends BaseActivity {

	private TextView merchanName = null;
	
	private RatingBar mer_rate_pf = null;
	
	private RelativeLayout bt_webSite_call = null;
	
	private TextView tv_webSite_address = null;
	private TextView tv_webSite_phone = null;
	private TextView scoreTv = null;
	private TextView distanceTv = null;
	private TextView orderQuantity = null;
	private TextView bussinessTime = null;
	
	private ImageView merchan_image = null;
	
	private LinearLayout shop_service = null;
	
	/**
	 * Shop id from the "siteID" extra; each of the two requests in onCreate runs only when it is
	 * non-null and non-empty.
	 */
	private String shopId;
	private String serviceID = "";
	/**
	 * The shop being shown. It is set in onCreate from a shared list or in mShopInfoDetailHandler
	 * from the detail reply, and initView and launchNavigator both read it.
	 */
	private ShopInfo current;
	/**
	 * Index into the chosen shared list; it stays -1 when the "sitePosition" extra is absent.
	 */
	private int position = -1;
	/**
	 * Score text copied from current just before each initView call; an empty value is shown as
	 * 5.0.
	 */
	private String score;
	
	private LayoutInflater factory;
	/**
	 * Selects the shared list: -100 (also the default when the extra is absent) reads
	 * MerchantQueryActivity.getCurrentData(), -300 reads MerchantQueryActivity.mapData, and any
	 * other value leaves current null.
	 */
	private int who_in = -100;
	/**
	 * Passed to every ShopInfoApi request made here.
	 */
	private DataLoader dataLoader;
	private TextView galvirel_middle;//标题
	
	/**
	 * Image display settings built in onCreate before either path can reach initView, which hands
	 * them to ImageLoader.
	 */
	private DisplayImageOptions options;

	private ScrollView scrollView;
	
	private RelativeLayout bt_webSite_getRoute;
	private GalvirelAutoApplication app;

	// *******************************百度地图导航 相关参数 start*******************************//
  private boolean mIsEngineInitSuccess = false;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.merchant_detail_activity);
    dataLoader=new DataLoader(this);
    app = (GalvirelAutoApplication)getApplication();
    factory = getLayoutInflater();
    
    scrollView = (ScrollView) findViewById(R.id.scrollView);
    
    Intent intent = this.getIntent();
    shopId = intent.getStringExtra("siteID");
    serviceID = intent.getStringExtra("serviceID");
    // The current field values serve as defaults, so missing extras leave position at -1 and
    // who_in at -100.
    this.position = intent.getIntExtra("sitePosition", position);
    this.who_in = intent.getIntExtra("who_in", who_in);
    // The bounds check keeps a missing position (-1) or an index past the end of the shared list
    // from being read; when it fails, current stays null and the detail request below is used.
    if (who_in == -100) {
      if (MerchantQueryActivity.getCurrentData() != null && position >= 0 && MerchantQueryActivity.getCurrentData().size() > position) {
        this.current = MerchantQueryActivity.getCurrentData().get(position);
      }
    } else if (who_in == -300) {
      if (MerchantQueryActivity.mapData != null && position >= 0 && MerchantQueryActivity.mapData.size() > position) {
        this.current = MerchantQueryActivity.mapData.get(position);
      }
    }
    // 显示图片的配置
    options = new DisplayImageOptions.Builder()
                  .showImageOnLoading(R.drawable.merchant_default)
  				      .showImageForEmptyUri(R.drawable.merchant_default)
  				      .showImageOnFail(R.drawable.merchant_default)
  				      .cacheInMemory(true)
  				      .cacheOnDisk(true)
  				      .considerExifParams(true)
  				      .bitmapConfig(Bitmap.Config.RGB_565)
  				      .build();
    // Cached shop: the header views are filled now and only the service list is fetched. The
    // progress dialog opened here is closed by finishProgress in the handler.
    if(current != null) {
      score = current.getScore();
      initView();//初始化控件
      if (shopId != null && !shopId.equals("")) {
        super.showProgress("数据加载中...");
        ShopInfoApi.shopInfoServiceList(shopId, dataLoader, mShopInfoServiceDetailHandler);
      }
    } else if (shopId != null && !shopId.equals("")) {
      // No cached shop: initView must wait until mShopInfoDetailHandler has parsed current,
      // because every view it fills reads that object.
      super.showProgress("数据加载中...");
      ShopInfoApi.shopInfoDetail(shopId, dataLoader, mShopInfoDetailHandler);
    } else {
      // Without a cached shop or an id there is nothing to load, so the screen closes with a
      // notice.
      Toast.makeText(MerchantDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
      this.finish();
      MerchantDetailActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    
    // Runs on every path, including after finish() on the failure branch.
    initNavEngine();// 初始化导航
  }

  /**
   * Binds and fills the header views from current and attaches the call and route listeners.
   * Callers must set current and score first.
   */
  private void initView() {
    merchanName = (TextView) findViewById(R.id.merchanName);
    merchanName.setText(current.getName());
    
	galvirel_middle = (TextView) findViewById(R.id.galvirel_middle);
	galvirel_middle.setText("网点详情");

    merchan_image = (ImageView)findViewById(R.id.merchan_image);
    String relativeUrl = current.getImg();
    // Backslashes in the stored path become forward slashes before the path is joined to
    // BaseApi.image_url.
    if(relativeUrl != null ){
      relativeUrl = relativeUrl.replace("\\", "/");
	}
		ImageLoader.getInstance().displayImage(BaseApi.image_url + relativeUrl, merchan_image, options, GalvirelAutoApplication.animateFirstListener);

    mer_rate_pf = (RatingBar)findViewById(R.id.mer_rate_pf);
    // Defaults to five stars when no score is given. For example, "4.5" parses to 4.5f, which
    // shows four and a half stars and the text "4.5分".
    float f_score = 5.0f;
    if(StringUtils.isNotEmpty(score)){
      f_score = Float.valueOf(score).floatValue();
    }
    mer_rate_pf.setRating(f_score);
    
    scoreTv = (TextView) findViewById(R.id.scoreTv);
    scoreTv.setText(f_score + "分");
    
    orderQuantity = (TextView) findViewById(R.id.orderQuantity);
    if(current != null){
      orderQuantity.setText(current.getOrderCount()+"单");
    }

    tv_webSite_address = (TextView) findViewById(R.id.tv_webSite_address);
    tv_webSite_phone = (TextView) findViewById(R.id.tv_webSite_phone);
    
    bussinessTime = (TextView) this.findViewById(R.id.bussinessTime);
    // Each end falls back on its own default. For example, with only the closing time missing, the
    // text is the formatted opening time followed by "-20:00".
    String beginStr = "08:00";
    String endStr = "20:00";
    if (StringUtils.isNotEmpty(current.getBeginBusinessHours())) {
      beginStr = StringUtils.formatBusinessTime(current.getBeginBusinessHours());
    }
    if (StringUtils.isNotEmpty(current.getEndBusinessHours())) {
      endStr = StringUtils.formatBusinessTime(current.getEndBusinessHours());
    }
    bussinessTime.setText(beginStr + "-" + endStr);
    this.bt_webSite_call = (RelativeLayout) this.findViewById(R.id.bt_webSite_call);
    
    // Phone and address are set only when non-empty; otherwise the TextViews keep their layout
    // text.
    if(current != null ){
      if(StringUtils.isNotEmpty(current.getPhone()))
        this.tv_webSite_phone.setText(current.getPhone());
      if(StringUtils.isNotEmpty(current.getAddress()))
        this.tv_webSite_address.setText(current.getAddress());
    }
    //监听
    bt_webSite_call.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Reads the number back from the TextView, so it dials whatever initView put there. The
        // placeholder text disables the button.
        if (!tv_webSite_phone.getText().toString().equals("暂无电话")) {
          final String phone = tv_webSite_phone.getText().toString();
          // The non-short-circuit | runs both checks; the number is accepted if it passes either
          // the mobile or the fixed-line test.
          boolean isValid = StringUtils.isPhoneNum(phone) | StringUtils.isFixPhone(phone);
          if (isValid) {
            new AlertDialog.Builder(MerchantDetailActivity.this).setMessage("确定拨打电话："+phone)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call without the dialer step, which Android
                        // allows only with the CALL_PHONE permission.
                        Intent intent_call = new Intent(Intent.ACTION_CALL);
                        intent_call.setData(Uri.parse("tel:" + phone));
                        startActivity(intent_call);
                      }
                    }).setNegativeButton("取消", null).create().show();
          } else {
            showToast("联系方式无效!");
          }

        }
      }
    });
    
	bt_webSite_getRoute = (RelativeLayout) this.findViewById(R.id.bt_webSite_getRoute);
	bt_webSite_getRoute.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Navigation starts only when a shop is loaded, but the transition is applied either
			// way.
			if (current != null) {
				launchNavigator();//导航地图
			}
			MerchantDetailActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	});
	
    shop_service = (LinearLayout) findViewById(R.id.shop_service);
  }
  
  //初始化百度地图导航
  public void initNavEngine() {
    // Starts the navigation engine with the external storage root as its directory (null when
    // storage isn't mounted). The key check result is only logged.
    BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
      @Override
      public void onAuthResult(int status, String msg) {
        String str = null;
        if (0 == status) {
          str = "key校验成功!";
        } else {
          str = "key校验失败, " + msg;
        }
        Log.e("launchNavigator", str);
      }
    });
  }

  /**
   * Returns null unless external storage is in the mounted state.
   */
  private String getSdcardDir() {
    if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
      return Environment.getExternalStorageDirectory().toString();
    }
    return null;
  }

  /**
   * Only a successful init changes state; the start and fail callbacks do nothing.
   */
  private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
    @Override
    public void engineInitSuccess() {
      mIsEngineInitSuccess = true;
    }

    @Override
    public void engineInitStart() {
    }
    @Override
    public void engineInitFail() {
    }
  };
  
  /**
   * Takes a View so a layout onClick attribute can call it; onKeyDown passes null. It closes with
   * the left-to-right transition, the reverse of the one used when opening screens.
   */
  public void exit(View v) {
    this.finish();
    MerchantDetailActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
  }
  
  private void launchNavigator() {
    // The start point is the application's last known location. The end point converts the shop's
    // microdegree integers to degrees, so 116397000 becomes 116.397. Both points are tagged with
    // the same coordinate type.
    BNaviPoint startPoint = new BNaviPoint(app.locationData.longitude, app.locationData.latitude, "", BNaviPoint.CoordinateType.BD09_MC);
    BNaviPoint endPoint = new BNaviPoint(current.getPoint().getLongitudeE6() * 1.0 / 1E6, current.getPoint().getLatitudeE6() * 1.0 / 1E6, "", BNaviPoint.CoordinateType.BD09_MC);

    // When the engine is ready to navigate, it hands back a config bundle, which is forwarded as
    // extras to BNavigatorActivity.
    BaiduNaviManager.getInstance().launchNavigator(MerchantDetailActivity.this, startPoint, endPoint, 2, true,
                    1, new BaiduNaviManager.OnStartNavigationListener() {
              @Override
              public void onJumpToNavigator(Bundle configParams) {
                Intent intent = new Intent(MerchantDetailActivity.this, BNavigatorActivity.class);
                intent.putExtras(configParams);
                startActivity(intent);
              }

              @Override
              public void onJumpToDownloader() {
              }
            });
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Each time the window regains focus, the page scrolls back to the top.
    if (hasFocus && scrollView != null) {
      scrollView.scrollTo(0, 0);
    }
    super.onWindowFocusChanged(hasFocus);
  }
  
  /**
   * 监听返回按键
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back runs exit() for its transition; the event still goes on to the superclass.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      exit(null);
    }
    return super.onKeyDown(keyCode, event);
  }

  // 加载网点服务信息
  Handler mShopInfoServiceDetailHandler = new Handler() {
    // Closes the progress dialog on every reply. what == 1 carries the JSON body in obj, and any
    // other value means the request failed. Only a success code builds views. Parse errors, or a
    // null service list inside a category, end in the catch and show the error toast.
    public void handleMessage(Message msg) {
      finishProgress();
      if (msg.what == 1) {
        // 执行返回数据操作
        String result = (String) msg.obj;
        try {
          BaseResponse<List<ServiceCategotyTreeNode>> shopServiceResp = JSON.parseObject(result,
                  new TypeReference<BaseResponse<List<ServiceCategotyTreeNode>>>() {
                  });
          if(shopServiceResp.getCode() == ResponseCodeConstants.success){
            List<ServiceCategotyTreeNode> catagoryList=shopServiceResp.getData();
            if(catagoryList != null ){
              for(int i=0;i<catagoryList.size();i++){
                ServiceCategotyTreeNode cat=catagoryList.get(i);
                
                // Inflates one block per category with no parent, then adds it to shop_service
                // below. Views are only ever added, never removed, so the list is built once per
                // reply.
                final ViewGroup serviceCategoryView = (ViewGroup) factory.inflate(R.layout.merchant_service_category_item, null);
                List<ServiceCategotyTreeNode.ServiceCategoryItem> siList = cat.getS();
                final TextView service_category = (TextView) serviceCategoryView.findViewById(R.id.tv_merchan_service_category);
                service_category.setText(cat.getName());
                final ViewGroup categoryServiceList = (ViewGroup) serviceCategoryView.findViewById(R.id.tv_merchant_service_list);
                for(int j=0;j<siList.size();j++){
                  ServiceCategotyTreeNode.ServiceCategoryItem tServiceItemInfo = siList.get(j);
                  ViewGroup serviceView = (ViewGroup) factory.inflate(R.layout.merchant_service_item, null);
                  TextView tv_merchan_service = (TextView) serviceView.findViewById(R.id.tv_merchan_service);
                  TextView serviceCashPrice = (TextView) serviceView.findViewById(R.id.tv_merchan_service_cash_price);
                  TextView serviceFacePrice = (TextView) serviceView.findViewById(R.id.tv_merchan_service_face_price);
                  View divideLine = serviceView.findViewById(R.id.divideLine);
                  tv_merchan_service.setText(tServiceItemInfo.getName());
                  // The cash price is struck through and the face price beside it is left plain.
                  serviceCashPrice.setText("￥"+tServiceItemInfo.getCashPrice());
                  // Strike-through is added to the paint's existing flags.
                  serviceCashPrice.getPaint().setFlags(serviceCashPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                  serviceFacePrice.setText("￥"+tServiceItemInfo.getFacePrice());
                  // Only the last row of a category hides its divider. With three services, rows 0
                  // and 1 keep theirs.
                  if(j == (siList.size()-1)){
                    divideLine.setVisibility(View.GONE);
                  }
                  categoryServiceList.addView(serviceView);
                }
                shop_service.addView(serviceCategoryView);
                
                // A separator line follows every category block, the last one included.
                View horizen_line = factory.inflate(R.layout.service_item_horizen_line, null);
                shop_service.addView(horizen_line);
              }
            }
          }
        } catch (Exception e) {
          showToast("程序出错,请稍后重试");
        }
      } else {
        showToast("加载数据失败");
      }
    }
  };
  //加载网点详细信息
  Handler mShopInfoDetailHandler  = new Handler() {
    // Handles the full detail reply. The shop record replaces current and goes through the same
    // initView path as the cached case, and the bundled service list is built exactly as in
    // mShopInfoServiceDetailHandler.
    public void handleMessage(Message msg) {
      finishProgress();
      if (msg.what == 1) {
        // 执行返回数据操作
        String result = (String) msg.obj;
        try {
          BaseResponse<ShopDetailInfo>  shopDetailResp = JSON.parseObject(result,
                  new TypeReference<BaseResponse<ShopDetailInfo>>() {
                  });
          if(shopDetailResp.getCode() == ResponseCodeConstants.success){
            current = shopDetailResp.getData().getShopInfo();
            // A success reply with no shop record closes the screen with a notice that the outlet
            // is offline.
            if(current == null){
              showToast("网点已经下线");
              finish();
            }else{
              score = current.getScore();
              initView();
              List<ServiceCategotyTreeNode> catagoryList=shopDetailResp.getData().getShopSeriveList();
              if(catagoryList != null ){
                for(int i=0;i<catagoryList.size();i++){
                  ServiceCategotyTreeNode cat=catagoryList.get(i);

                  final ViewGroup serviceCategoryView = (ViewGroup) factory.inflate(R.layout.merchant_service_category_item, null);
                  List<ServiceCategotyTreeNode.ServiceCategoryItem> siList = cat.getS();
                  final TextView service_category = (TextView) serviceCategoryView.findViewById(R.id.tv_merchan_service_category);
                  service_category.setText(cat.getName());
                  final ViewGroup categoryServiceList = (ViewGroup) serviceCategoryView.findViewById(R.id.tv_merchant_service_list);
                  for(int j=0;j<siList.size();j++){
                    ServiceCategotyTreeNode.ServiceCategoryItem tServiceItemInfo = siList.get(j);
                    ViewGroup serviceView = (ViewGroup) factory.inflate(R.layout.merchant_service_item, null);
                    TextView tv_merchan_service = (TextView) serviceView.findViewById(R.id.tv_merchan_service);
                    TextView serviceCashPrice = (TextView) serviceView.findViewById(R.id.tv_merchan_service_cash_price);
                    TextView serviceFacePrice = (TextView) serviceView.findViewById(R.id.tv_merchan_service_face_price);
                    View divideLine = serviceView.findViewById(R.id.divideLine);
                    tv_merchan_service.setText(tServiceItemInfo.getName());
                    serviceCashPrice.setText("￥"+tServiceItemInfo.getCashPrice());
                    serviceCashPrice.getPaint().setFlags(serviceCashPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    serviceFacePrice.setText("￥"+tServiceItemInfo.getFacePrice());
                    if(j == (siList.size()-1)){
                      divideLine.setVisibility(View.GONE);
                    }
                    categoryServiceList.addView(serviceView);
                  }
                  shop_service.addView(serviceCategoryView);

                  View horizen_line = factory.inflate(R.layout.service_item_horizen_line, null);
                  shop_service.addView(horizen_line);
                }
              }
            }
          }
        } catch (Exception e) {
          showToast("程序出错,请稍后重试");
        }
      } else {
        showToast("加载数据失败");
      }
    }
  };

  
  /**
   * Converts a distance string in metres to kilometres rounded to two decimals. For example,
   * "2346" gives 2.346, Math.round(234.6) gives 235, and 235 / 100.0 gives 2.35.
   */
  public double getDoublePoint2(String distance){
    double d_dis = Double.valueOf(distance)/1000;
    long l = Math.round(d_dis * 100);
    d_dis=l / 100.0;
    return d_dis;
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // The analytics session is resumed here and paused in onPause, so the two calls stay paired.
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * Background task that downloads an image, decodes it at reduced size to roughly the target
   * width, and sets it on the given ImageView on the UI thread.
   */
  public static class downLoadImage extends AsyncTask<String, Void, Void> {
    ImageView iv;
    Bitmap bitmap = null;
    int myWidth;
    int myHeight;

    public downLoadImage(int width, int height, ImageView iv) {
      this.myWidth = width;
      this.myHeight = height;
      this.iv = iv;
    }
    

    @Override
    protected Void doInBackground(String... params) {
      String url = params[0];
      InputStream is = HttpUtil.getStream(url);
      BitmapFactory.Options option = new BitmapFactory.Options();
      option.inJustDecodeBounds = true;
      if (is != null) {
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight. The stream
        // is used up, so it is closed and opened again.
        bitmap = BitmapFactory.decodeStream(is, null, option);
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        int width = option.outWidth;
        // Integer division gives the subsampling factor. An 800-pixel-wide image for a 200-pixel
        // target gives 4, so the decoded bitmap is 200 wide. Images no wider than the target give
        // 0 or 1 and are decoded at full size.
        int be = width / myWidth;
        if (be > 1) {
          option.inSampleSize = be;
        }
        // Turns the option back to a real decode, which needs a fresh stream.
        option.inJustDecodeBounds = false;
        is = HttpUtil.getStream(url);
        if (is != null){
          bitmap = BitmapFactory.decodeStream(is, null, option);
          try {
            is.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
          Matrix matrix = new Matrix();
          float f_yScale = (float) myHeight / (float) option.outHeight;
          float f_xScale = (float) myWidth / (float) option.outWidth;
          matrix.postScale(f_xScale, f_yScale);
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // A bounds-only decode returns null, so bitmap is non-null only after the second, full
      // decode succeeds; otherwise the view keeps its current image.
      if (bitmap != null) {
        iv.setImageBitmap(bitmap);
      }
      super.onPostExecute(result);
    }
  }

  @Override
  public void showToast(final String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }
}
