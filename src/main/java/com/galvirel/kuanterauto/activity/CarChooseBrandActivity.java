/*
 * Shows every vehicle brand grouped under a fixed alphabet of initials, with a side letter bar for
 * jumping between groups, and returns the chosen brand and model to the caller. The brand list
 * arrives as JSON in the starting intent and is sorted into per-letter buckets whose order matches
 * the group labels. Tapping a brand requests that brand's models from the server; the handler
 * fills the sliding model panel and reveals it. Tapping a model puts brand name, icon, model name
 * and the incoming position into a result intent and finishes the activity.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.BrandExpandablelistAdapter;
import com.galvirel.kuanterauto.adapter.ChildBrandModelsAdapter;
import com.galvirel.kuanterauto.api.VehicleInfoApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.VehicleBrand;
import com.galvirel.kuanterauto.model.VehicleModel;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.Animations;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.view.CustomExpandableListView;
import com.galvirel.kuanterauto.view.CustomLetterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class CarChooseBrandActivity extends BaseActivity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
		CustomLetterView.OnTouchingLetterChangedListener, View.OnClickListener {

	// 声明分组
	final private String[] ZIMU = new String[] { "A", "B", "C", "D", "F", "G",
			"H", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "W",
			"X", "Y", "Z" };

	/**
	 * Group labels in ZIMU order, 22 entries; index i here is the same group as index i of
	 * brandsChildDataList, and both the adapter and the letter bar rely on that pairing.
	 */
	private ArrayList<String> brandsLetterGroupDataList = new ArrayList<String>();
	/**
	 * One bucket per group label, filled by initBrandNameAndImg in the same order as the labels.
	 */
	private ArrayList<ArrayList<VehicleBrand>> brandsChildDataList = new ArrayList<ArrayList<VehicleBrand>>();

	private BrandExpandablelistAdapter brandExpandablelistAdapter;
	private CustomExpandableListView brandListExpandableListView;

	private CustomLetterView letter_view; // 右边快速滑动的字母栏

	private ImageButton backToHomeBtn = null;
	private TextView tv_childpp = null;
	private ListView modelListView = null;
	private ChildBrandModelsAdapter adapter = null;
	private ArrayList<VehicleModel> brandModelsDataList = new ArrayList<VehicleModel>();
	/**
	 * Model panel and its overlay image are static fields, so they stay reachable from outside
	 * this instance.
	 */
	public static RelativeLayout rl_childxh = null;
	private Animations anima = null;

	/**
	 * Last read visibility of the model panel; the success handler refreshes it right before
	 * deciding whether to animate the panel in.
	 */
	private int vi = 0;// 车型加载框的可见状态
	public static ImageView iv_yy_xxpp = null;

	/**
	 * Brand name, brand icon and model name that are sent back in the result intent; pp and img
	 * are set only after a brand's models load successfully.
	 */
	private String pp = "";
	private String img = "";
	private String xh = "";
	private DataLoader dataLoader;
	/**
	 * Index passed in by the caller, or -1 when the intent has no "position" extra; it picks the
	 * target class of the result intent.
	 */
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand_choose_activity);
		dataLoader = new DataLoader(this);
		
		//品牌数据通过intent传递
		Intent intent = getIntent();
		position = intent.getIntExtra("position", -1);
		String result = intent.getStringExtra("brandListJson");
		// The extra holds a whole response envelope; only its data list is used here, and its code
		// is not checked.
		BaseResponse<List<VehicleBrand>> brandListResp = JSON.parseObject(result, new TypeReference<BaseResponse<List<VehicleBrand>>>() {});
		List<VehicleBrand> mBrandList = brandListResp.getData();
		
		// Order matters: labels and buckets must be filled before initView builds the adapter and
		// letter bar from them, and setListener needs the views that initView looks up.
		initGroupList();
		initBrandNameAndImg(mBrandList);
		initView();
		setListener();
	}

	/**
	 * Each brand's initial is lower-cased and compared with every letter in turn, so "B" and "b"
	 * both land in the B bucket (group 1). An initial matching none of the 22 letters puts the
	 * brand in no bucket, so it is never shown. Within a bucket, brands keep their input order.
	 */
	private void initBrandNameAndImg(List<VehicleBrand> mBrandList) {
		ArrayList<VehicleBrand> brandsStartingA = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingB = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingC = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingD = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingF = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingG = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingH = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingJ = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingK = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingL = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingM = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingN = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingO = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingP = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingQ = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingR = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingS = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingT = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingW = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingX = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingY = new ArrayList<VehicleBrand>();
		ArrayList<VehicleBrand> brandsStartingZ = new ArrayList<VehicleBrand>();
		for (VehicleBrand brand : mBrandList) {
			if ("a".equals(brand.getInitial().toLowerCase())) {
				brandsStartingA.add(brand);
			}
			if ("b".equals(brand.getInitial().toLowerCase())) {
				brandsStartingB.add(brand);

			}
			if ("c".equals(brand.getInitial().toLowerCase())) {
				brandsStartingC.add(brand);
				
			}
			if ("d".equals(brand.getInitial().toLowerCase())) {
				brandsStartingD.add(brand);
			}
			if ("f".equals(brand.getInitial().toLowerCase())) {
				brandsStartingF.add(brand);
			}
			if ("g".equals(brand.getInitial().toLowerCase())) {
				brandsStartingG.add(brand);
			}
			if ("h".equals(brand.getInitial().toLowerCase())) {
				brandsStartingH.add(brand);
			}
			if ("j".equals(brand.getInitial().toLowerCase())) {
				brandsStartingJ.add(brand);
			}
			if ("k".equals(brand.getInitial().toLowerCase())) {
				brandsStartingK.add(brand);
			}
			if ("l".equals(brand.getInitial().toLowerCase())) {
				brandsStartingL.add(brand);

			}
			if ("m".equals(brand.getInitial().toLowerCase())) {
				brandsStartingM.add(brand);
				
			}
			if ("n".equals(brand.getInitial().toLowerCase())) {
				brandsStartingN.add(brand);
			}
			if ("o".equals(brand.getInitial().toLowerCase())) {
				brandsStartingO.add(brand);
			}
			if ("p".equals(brand.getInitial().toLowerCase())) {
				brandsStartingP.add(brand);
			}
			if ("q".equals(brand.getInitial().toLowerCase())) {
				brandsStartingQ.add(brand);
			}
			if ("r".equals(brand.getInitial().toLowerCase())) {
				brandsStartingR.add(brand);

			}
			if ("s".equals(brand.getInitial().toLowerCase())) {
				brandsStartingS.add(brand);
				
			}
			if ("t".equals(brand.getInitial().toLowerCase())) {
				brandsStartingT.add(brand);
			}
			if ("w".equals(brand.getInitial().toLowerCase())) {
				brandsStartingW.add(brand);
			}
			if ("x".equals(brand.getInitial().toLowerCase())) {
				brandsStartingX.add(brand);
			}
			if ("y".equals(brand.getInitial().toLowerCase())) {
				brandsStartingY.add(brand);
			}
			if ("z".equals(brand.getInitial().toLowerCase())) {
				brandsStartingZ.add(brand);
			}
		}

		// Adding order must follow ZIMU exactly: with no E, the F bucket is group 4, matching
		// label index 4.
		brandsChildDataList.add(brandsStartingA);
		brandsChildDataList.add(brandsStartingB);
		brandsChildDataList.add(brandsStartingC);
		brandsChildDataList.add(brandsStartingD);
		brandsChildDataList.add(brandsStartingF);
		brandsChildDataList.add(brandsStartingG);
		brandsChildDataList.add(brandsStartingH);
		brandsChildDataList.add(brandsStartingJ);
		brandsChildDataList.add(brandsStartingK);
		brandsChildDataList.add(brandsStartingL);
		brandsChildDataList.add(brandsStartingM);
		brandsChildDataList.add(brandsStartingN);
		brandsChildDataList.add(brandsStartingO);
		brandsChildDataList.add(brandsStartingP);
		brandsChildDataList.add(brandsStartingQ);
		brandsChildDataList.add(brandsStartingR);
		brandsChildDataList.add(brandsStartingS);
		brandsChildDataList.add(brandsStartingT);
		brandsChildDataList.add(brandsStartingW);
		brandsChildDataList.add(brandsStartingX);
		brandsChildDataList.add(brandsStartingY);
		brandsChildDataList.add(brandsStartingZ);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes the screen without setting a result.
		case R.id.backToHomeBtn:
			finish();
			break;
		default:
			break;
		}
	}

	private void initView() {
		anima = new Animations(this);
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		rl_childxh = (RelativeLayout) findViewById(R.id.rl_childxh);
		tv_childpp = (TextView) findViewById(R.id.tv_childpp);
		modelListView = (ListView) findViewById(R.id.lv_childxh);
		iv_yy_xxpp = (ImageView) findViewById(R.id.iv_yy_xxpp);
		// 首字母
		brandListExpandableListView = (CustomExpandableListView) findViewById(R.id.brandExpandableListView);
		// A group-item row is inflated against the list without attaching it and handed over as
		// the list's header view.
		brandListExpandableListView
				.setHeaderView(getLayoutInflater()
						.inflate(R.layout.expandablelist_group_item,
								brandListExpandableListView, false));
		// 首字母快速滑动条
		letter_view = (CustomLetterView) findViewById(R.id.letter_view);

		// 初始化车型加载框显示状态
		vi = rl_childxh.getVisibility();
		brandExpandablelistAdapter = new BrandExpandablelistAdapter(this,
				brandListExpandableListView, brandsLetterGroupDataList,
				brandsChildDataList);

		brandListExpandableListView.setAdapter(brandExpandablelistAdapter);
		int groupsize = brandsLetterGroupDataList.size();

		// All groups start expanded, and onGroupCollapse keeps them that way.
		for (int i = 0; i < groupsize; i++) {
			brandListExpandableListView.expandGroup(i);
		}
		// Screen metrics are handed to the letter bar together with the labels, and invalidate
		// redraws it with the new data.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		/* 加载快速滑动视图数据并刷新视图 */
		letter_view.setList(brandsLetterGroupDataList, dm);
		letter_view.invalidate();
	}

	private void setListener() {
		backToHomeBtn.setOnClickListener(this);
		letter_view.setOnTouchingLetterChangedListener(this);
		brandListExpandableListView.setOnChildClickListener(this);
		brandListExpandableListView.setOnGroupCollapseListener(this);
		// 品牌组点击监听(返回false,保持默认处理)
		brandListExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					// Returning false keeps the default expand/collapse toggle; a collapse is then
					// undone in onGroupCollapse.
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return false;
					}
				});
		//车型选择监听
		modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int modelPosition,
					long id) {
				// modelPosition indexes the list from the most recent successful model load, which
				// is what the panel's adapter shows.
				xh = brandModelsDataList.get(modelPosition).getName();
				Intent intent = new Intent();
				intent.putExtra("pp", pp);
				intent.putExtra("img", img);
				intent.putExtra("xh", xh);
				intent.putExtra("position", position);
				// Any non-negative position targets CarListActivity, while the -1 default targets
				// CarAddActivity; either way the intent is returned through setResult with code 1.
				if(position>-1){
					intent.setClass(CarChooseBrandActivity.this, CarListActivity.class);
				}else{
					intent.setClass(CarChooseBrandActivity.this, CarAddActivity.class);
				}
				setResult(1, intent);
				finish();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onTouchingLetterChanged(int groupPosition) {
		
		// 拖动快速滑动条时，跳转到对应分组
		brandListExpandableListView.setSelectedGroup(groupPosition);

	}

	/**
	 * Handler subclass that declares group and child positions; onChildClick creates an anonymous
	 * subclass of it with the real message handling.
	 */
	class BrandModleHandler extends Handler {
		public int groupPosition;
		public int childPosition;

		public BrandModleHandler(int groupPosition, int childPosition) {
		}
	}
	
	
	/**
	 * 设置品牌点击加载车型信息函数
	 * 
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// vehicleBrand is final so the handler below can read its name, icon and id once the
		// response arrives.
		final VehicleBrand vehicleBrand = brandsChildDataList.get(groupPosition).get(childPosition);
		
		BrandModleHandler vehicleModelListHandler = new BrandModleHandler(groupPosition, childPosition){
			public void handleMessage(Message msg) {
				// The progress dialog opened before the request is closed first, for every message
				// type.
				finishProgress();
				switch (msg.what) {
				// -1 marks a failed request; only a toast is shown and the panel is left as it
				// was.
				case -1:
					showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
					break;
				case 1:// 如果与服务器连接成功,就返回原始数据(json数据)
					String result = (String) msg.obj;
					// A "1" message may still carry the connection-error text instead of JSON, so
					// it is checked before parsing.
					if (result.equals("网络连接错误")) { // 如果连接失败,提示错误
						showToast("获取车辆品牌型号信息失败!");
					} else {
						try {
							BaseResponse<List<VehicleModel>> vehicleBrandResp = JSON.parseObject(result, new TypeReference<BaseResponse<List<VehicleModel>>>(){});
							// Only a success code replaces the model list and adapter; otherwise
							// the server's message is shown and the previous list stays.
							if (vehicleBrandResp.getCode()==ResponseCodeConstants.success) {
								brandModelsDataList = (ArrayList<VehicleModel>) vehicleBrandResp.getData();
								adapter = new ChildBrandModelsAdapter(mContext,
										brandModelsDataList);
								modelListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								pp = vehicleBrand.getName();
								img = vehicleBrand.getIcon();
								tv_childpp.setText(vehicleBrand.getName());
								// The panel slides in only when it is GONE; if it is already
								// visible, just the list and brand title change.
								vi = rl_childxh.getVisibility();
								// The panel slides in only when hidden; a new load
								// while it is shown just swaps the list.
								if (vi == View.GONE) {
									rl_childxh.setAnimation(anima.t_Animation());
									rl_childxh.setVisibility(View.VISIBLE);
									iv_yy_xxpp.setVisibility(View.VISIBLE);
								}
							}else{
								showToast(vehicleBrandResp.getMsg());
							}
						} catch (Exception e) {
							// Parse or cast failures end up here and leave the earlier panel
							// contents unchanged.
							showToast("获取车辆品牌型号信息失败!");
						}
					}
				}
			}
		};
		
		
		// Shown before the request and closed in handleMessage whatever the result.
		showProgress("正在加载数据...");
		// The brand id is turned into a string by concatenation, and the token is read fresh from
		// the context on each click.
		VehicleInfoApi.vehicleModelList(AccessTokenUtil.getAccessToken(mContext), vehicleBrand.getId()+"", dataLoader, vehicleModelListHandler);
		// Returning false leaves the click to the list's default handling.
		return false;
	}
	
	@Override
	public void onGroupCollapse(int groupPosition) {
		// Re-expands any group right after it collapses, so every group stays open.
		if (!brandListExpandableListView.isGroupExpanded(groupPosition)) {
			brandListExpandableListView.expandGroup(groupPosition);
		}
	}

	/**
	 * Copies ZIMU into the label list in order; it must run before initBrandNameAndImg and
	 * initView.
	 */
	private void initGroupList() {
		for (int i = 0; i < ZIMU.length; i++) {
			brandsLetterGroupDataList.add(ZIMU[i]);
		}
	}


}
