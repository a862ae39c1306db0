/*
 * Add-vehicle screen. Tapping the brand row fetches the brand list and, on success, opens
 * CarChooseBrandActivity with the raw JSON; tapping the plate row opens ChoosePlateNOActivity.
 * Their results return through onActivityResult and fill pp, xh and plateNo. Save sends the
 * vehicle through VehicleInfoApi only once a brand and a plate are set, and it closes the screen
 * on a success code. Both requests report to Handlers that first dismiss the progress dialog and
 * then act on message codes 1 and -1.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.BrandExpandablelistAdapter;
import com.galvirel.kuanterauto.api.VehicleInfoApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加车辆: 选品牌型号(CarChooseBrandActivity), 填车牌号(ChoosePlateNOActivity), 保存后回到车辆列表
 */
public class CarAddActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which picker returned.
	 */
	private static final int CHOOSE_BRAND = 1;
	private static final int CHOOSE_PLATE = 2;

	private ImageView brandIconIv;
	private TextView brandModelTv;
	private TextView plateNoTv;
	private Button saveCarBtn;
	/**
	 * One loader shared by both VehicleInfoApi calls.
	 */
	private DataLoader dataLoader;
	/** 品牌, 型号, 车牌号 */
	private String pp;
	private String xh;
	private String plateNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_add_activity);
		dataLoader = new DataLoader(this);
		((TextView) findViewById(R.id.commonTitle)).setText("添加车辆");
		brandIconIv = (ImageView) findViewById(R.id.brandIconIv);
		brandModelTv = (TextView) findViewById(R.id.brandModelTv);
		plateNoTv = (TextView) findViewById(R.id.plateNoTv);
		saveCarBtn = (Button) findViewById(R.id.saveCarBtn);
		findViewById(R.id.backToHomeBtn).setOnClickListener(this);
		findViewById(R.id.brandModelLayout).setOnClickListener(this);
		findViewById(R.id.plateNoLayout).setOnClickListener(this);
		saveCarBtn.setOnClickListener(this);
		GalvirelAutoApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.brandModelLayout:
			// The dialog stays up until brandListHandler runs.
			showProgress("正在加载数据...");
			VehicleInfoApi.vehicleBrandList(AccessTokenUtil.getAccessToken(mContext), dataLoader, brandListHandler);
			break;
		case R.id.plateNoLayout:
			startActivityForResult(new Intent(this, ChoosePlateNOActivity.class), CHOOSE_PLATE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.saveCarBtn:
			// Because of the order of the checks, a missing brand is reported before a missing
			// plate.
			if (pp == null) {
				showToast("请选择品牌型号");
			} else if (plateNo == null) {
				showToast("请填写车牌号");
			} else {
				// Disabled so repeated taps cannot submit again before addCarHandler re-enables
				// it.
				saveCarBtn.setEnabled(false);
				showProgress("正在提交数据...");
				VehicleInfoApi.vehicleAdd(AccessTokenUtil.getAccessToken(mContext), pp, xh, plateNo, dataLoader, addCarHandler);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The brand picker is accepted on result code 1 and the plate picker on RESULT_OK; any
		// other result leaves the fields unchanged.
		if (requestCode == CHOOSE_BRAND && resultCode == 1) {
			pp = data.getStringExtra("pp");
			xh = data.getStringExtra("xh");
			brandModelTv.setText(pp + "  " + xh);
			BrandExpandablelistAdapter.showBrandIcon(brandIconIv, pp, data.getStringExtra("img"));
		} else if (requestCode == CHOOSE_PLATE && resultCode == RESULT_OK) {
			plateNo = data.getStringExtra("plateNo");
			plateNoTv.setText(plateNo);
		}
	}

	/**
	 * 品牌列表取到后打开品牌选择界面
	 */
	Handler brandListHandler = new Handler() {
		public void handleMessage(Message msg) {
			finishProgress();
			switch (msg.what) {
			// Code 1 carries the response text in obj, and -1 shows the server-error toast; any
			// other code only closes the dialog.
			case 1:
				String result = (String) msg.obj;
				// The fixed network-error text, arriving in place of JSON, is treated as a
				// failure.
				if (result.equals("网络连接错误")) {
					showToast("获取车辆品牌信息失败!");
					break;
				}
				try {
					// Parsed only for the code and message; the whole JSON string is handed on so
					// the picker can read the list itself.
					BaseResponse<Object> resp = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>() {
					});
					if (resp.getCode() == ResponseCodeConstants.success) {
						Intent intent = new Intent(CarAddActivity.this, CarChooseBrandActivity.class);
						intent.putExtra("brandListJson", result);
						intent.putExtra("position", -1);
						startActivityForResult(intent, CHOOSE_BRAND);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else {
						showToast(resp.getMsg());
					}
				} catch (Exception e) {
					showToast("获取车辆品牌信息失败!");
				}
				break;
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				break;
			}
		}
	};

	/**
	 * 保存成功后回到车辆列表(列表在onResume时重新加载)
	 */
	Handler addCarHandler = new Handler() {
		public void handleMessage(Message msg) {
			finishProgress();
			// Re-enabled on every outcome so a failed save can be retried.
			saveCarBtn.setEnabled(true);
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				if (result.equals("网络连接错误")) {
					showToast("添加失败,网络错误!");
					break;
				}
				try {
					BaseResponse<Object> resp = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>() {
					});
					if (resp.getCode() == ResponseCodeConstants.success) {
						showToast("添加成功");
						// Closing returns to the screen that opened this one.
						finish();
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					} else {
						showToast(resp.getMsg());
					}
				} catch (Exception e) {
					showToast("添加车辆失败");
				}
				break;
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				break;
			}
		}
	};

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
}
