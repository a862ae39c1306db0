/*
 * Read-only vehicle detail screen that shows the brand icon, brand, model and plate number from
 * the VehicleInfo serialized into the "VehicleInfo" extra, with a back button that closes it.
 * Callers must put that extra in the Intent, because its getters are called on it without a check.
 */
package com.galvirel.kuanterauto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.BrandExpandablelistAdapter;
import com.galvirel.kuanterauto.model.VehicleInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 车辆详情: 显示车辆列表传来的extra "VehicleInfo"
 */
public class CarDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_detail_activity);
		((TextView) findViewById(R.id.commonTitle)).setText("车辆详情");
		findViewById(R.id.backToHomeBtn).setOnClickListener(this);
		VehicleInfo vehicleInfo = (VehicleInfo) getIntent().getSerializableExtra("VehicleInfo");
		// Uses the same rule as the brand list: a local icon first, with the vehicle's brand image
		// URL as the fallback.
		BrandExpandablelistAdapter.showBrandIcon((ImageView) findViewById(R.id.brandIconIv),
				vehicleInfo.getBrand(), vehicleInfo.getBrandImage());
		((TextView) findViewById(R.id.brandTv)).setText(vehicleInfo.getBrand());
		((TextView) findViewById(R.id.modelTv)).setText(vehicleInfo.getModel());
		((TextView) findViewById(R.id.plateNoTv)).setText(vehicleInfo.getPlateNumber());
		GalvirelAutoApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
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
}
