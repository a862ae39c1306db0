/*
 * Shows the signed-in user's vehicles in a swipe list and reloads them from the server each time
 * the screen resumes. The adapter is created once over an empty list, and the handler later swaps
 * in each response's data and switches between the list and an empty-state view. The right-hand
 * title button opens CarAddActivity for a result, and coming back triggers a fresh load through
 * onResume.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.CarListAdapter;
import com.galvirel.kuanterauto.api.VehicleInfoApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.VehicleInfo;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.view.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CarListActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "CarManageActivity";
	/**
	 * Request code passed to startActivityForResult when opening the add screen.
	 */
	public static final int ADD_VEHICLE = 124;
	protected CarListAdapter carListAdapter;
	private SwipeListView myCarListView;
	// 顶部
	private TextView commonTitle;
	private View myCarListViewIsNull;
	private View commonListLoad;
	private ImageButton backToHomeBtn;
	private TextView rightOptBtn;
	private DataLoader dataLoader;
	private GalvirelAutoApplication application;
	/**
	 * One intent instance is reused for each launch of the add screen.
	 */
	private Intent intent = new Intent();
	private List<VehicleInfo> vehicleInfos;
	public static final String VehicleInfo = "VehicleInfo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_list_activity);
		dataLoader = new DataLoader(this);
		initView();
	}

	private void initView() {
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		commonTitle.setText("我的车辆");
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		rightOptBtn = (TextView) findViewById(R.id.rightOptBtn);

		backToHomeBtn.setOnClickListener(this);
		rightOptBtn.setOnClickListener(this);
		myCarListView = (SwipeListView) findViewById(R.id.myCarListView);
		myCarListViewIsNull = findViewById(R.id.myCarListViewIsNull);
		commonListLoad = findViewById(R.id.common_list_load);
		vehicleInfos = new ArrayList<VehicleInfo>();
		// Built over an empty list with the list's right-side width; data arrives later through
		// setVehicleInfos.
		carListAdapter = new CarListAdapter(vehicleInfos,this, myCarListView.getRightViewWidth());
		myCarListView.setAdapter(carListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here, not in onCreate, refreshes the list on every return to this screen,
		// including after adding a vehicle.
		getCarListData();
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
	 * 获取信息列表
	 */
	public void getCarListData(){
		VehicleInfoApi.vehicleList(AccessTokenUtil.getAccessToken(mContext), dataLoader, queryListHandler);
	}
	
	
	/**
	 * 车辆列表信息
	 */
	Handler queryListHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading view is hidden for any message, success or failure.
			commonListLoad.setVisibility(View.GONE);
	   		switch (msg.what) {
			case 1:// 如果与服务器连接成功,就返回原始数据(json数据)
				String result = (String) msg.obj;
				Log.i(TAG, result);
				if (result.equals("网络连接错误")) { // 如果连接失败,提示错误
					showToast("连接服务器失败,请检查网络稍候重试!");
				} else {
					try {
						BaseResponse<List<VehicleInfo>> vehicleInfoListResp = JSON
								.parseObject(result,new TypeReference<BaseResponse<List<VehicleInfo>>>() {
						});
						// Only a success code updates the list; a list of size 0 switches to the
						// empty-state view, so showing "no cars" needs a successful empty
						// response.
						if (vehicleInfoListResp.getCode()==ResponseCodeConstants.success) {
							vehicleInfos = vehicleInfoListResp.getData();
							if (vehicleInfos.size()>0) {
								myCarListView.setVisibility(View.VISIBLE);
								myCarListViewIsNull.setVisibility(View.GONE);
							} else {
								myCarListView.setVisibility(View.GONE);
								myCarListViewIsNull.setVisibility(View.VISIBLE);
							}
							carListAdapter.setVehicleInfos(vehicleInfos);
							carListAdapter.notifyDataSetChanged();
						} else {
							// A non-success code clears the adapter's data but leaves the current
							// list/empty visibility unchanged.
							vehicleInfos = new ArrayList<VehicleInfo>();
							carListAdapter.setVehicleInfos(vehicleInfos);
							carListAdapter.notifyDataSetChanged();
							showToast("获取车辆信息失败.");
						}
					} catch (Exception e) {
						// A parse failure is logged and reported, and the list keeps what it
						// showed before.
						e.printStackTrace();
						showToast("获取车辆信息失败.");
					}
				}
				break;

			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			// Slide-out animation runs after finish so that leaving looks like going back.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.rightOptBtn:
			intent.setClass(CarListActivity.this, CarAddActivity.class);
			startActivityForResult(intent, ADD_VEHICLE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}
	
	
}
