/*
 * Shows a full-screen list of province rows and returns the label of the row the user taps to the
 * activity that started it. onCreate inflates the layout, then initView looks up every row
 * container and its label, and initListener registers this activity as the click handler for each
 * row and for the back button. initListener uses the row fields, so initView must run before it.
 * onClick copies the tapped row's label into a result Intent under "province", sets result code
 * XZSF and finishes. The back button finishes without a result, and onResume/onPause report page
 * timing to Umeng analytics.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择省份的activity
 */
public class ChooseCarNoProvinceActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Result code passed to setResult on every row tap. Its value 1 differs from RESULT_OK (-1)
	 * and RESULT_CANCELED (0), so the caller's onActivityResult can tell a chosen province apart
	 * from a back press by checking resultCode == XZSF.
	 */
	public static final int XZSF = 1;
	
	/**
	 * Each province has a pair of fields: a RelativeLayout that is the tappable row and a TextView
	 * whose displayed text is the value returned. All of them stay null until initView runs. A new
	 * province needs its two fields, both lookups in initView, a listener in initListener and a
	 * case in onClick, or taps on its row do nothing.
	 */
	RelativeLayout rl_hubei = null;
	TextView tv_hubei = null;

	RelativeLayout rl_hunan = null;
	TextView tv_hunan = null;

	RelativeLayout rl_henan = null;
	TextView tv_henan = null;

	RelativeLayout rl_jiangxi = null;
	TextView tv_jiangxi = null;

	RelativeLayout rl_beijing = null;
	TextView tv_beijing = null;

	RelativeLayout rl_tianjin = null;
	TextView tv_tianjin = null;

	RelativeLayout rl_hebei = null;
	TextView tv_hebei = null;

	RelativeLayout rl_shanxi = null;
	TextView tv_shanxi = null;

	RelativeLayout rl_menggu = null;
	TextView tv_menggu = null;

	RelativeLayout rl_shandong = null;
	TextView tv_shandong = null;

	RelativeLayout rl_shanghai = null;
	TextView tv_shanghai = null;

	RelativeLayout rl_zhejiang = null;
	TextView tv_zhejiang = null;

	RelativeLayout rl_gansu = null;
	TextView tv_gansu = null;

	RelativeLayout rl_fujian = null;
	TextView tv_fujian = null;

	RelativeLayout rl_anhui = null;
	TextView tv_anhui = null;

	RelativeLayout rl_jiangsu = null;
	TextView tv_jiangsu = null;

	RelativeLayout rl_chongqing = null;
	TextView tv_chongqing = null;

	RelativeLayout rl_yunnan = null;
	TextView tv_yunnan = null;

	RelativeLayout rl_sichuan = null;
	TextView tv_sichuan = null;

	RelativeLayout rl_xizang = null;
	TextView tv_xizang = null;

	RelativeLayout rl_guangdong = null;
	TextView tv_guangdong = null;

	RelativeLayout rl_guizhou = null;
	TextView tv_guizhou = null;

	RelativeLayout rl_hainan = null;
	TextView tv_hainan = null;

	RelativeLayout rl_shan = null;
	TextView tv_shan = null;

	RelativeLayout rl_guangxi = null;
	TextView tv_guangxi = null;

	RelativeLayout rl_ningxia = null;
	TextView tv_ningxia = null;

	RelativeLayout rl_xinjiang = null;
	TextView tv_xinjiang = null;

	RelativeLayout rl_qinghai = null;
	TextView tv_qinghai = null;

	RelativeLayout rl_liaoning = null;
	TextView tv_liaoning = null;

	RelativeLayout rl_jilin = null;
	TextView tv_jilin = null;

	RelativeLayout rl_heilongjiang = null;
	TextView tv_heilongjiang = null;

	RelativeLayout rl_taiwan = null;
	TextView tv_taiwan = null;

	/**
	 * Holds the label of the most recently tapped row. It starts empty and is only overwritten in
	 * onClick, just before the activity finishes, so at most one value is ever sent back per
	 * instance.
	 */
	private String province = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added. Calling this after
		// setContentView makes the framework throw, so this line has to stay between
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_province_choose_activity);
		// Views must be looked up before listeners are attached, because initListener calls
		// setOnClickListener on the fields that initView fills.
		initView();
		initListener();
	}

	/**
	 * Binds every row and label field to its view in car_province_choose_activity. findViewById
	 * returns null for an id the inflated layout lacks, which later fails in initListener or
	 * onClick. The casts throw if the layout uses a different view type for an id.
	 */
	void initView()
	{
		rl_hubei = (RelativeLayout) this.findViewById(R.id.rl_hubei);
		rl_hunan = (RelativeLayout) this.findViewById(R.id.rl_hunan);
		rl_henan = (RelativeLayout) this.findViewById(R.id.rl_henan);
		rl_jiangxi = (RelativeLayout) this.findViewById(R.id.rl_jiangxi);
		rl_beijing = (RelativeLayout) this.findViewById(R.id.rl_beijing);
		rl_tianjin = (RelativeLayout) this.findViewById(R.id.rl_tianjin);
		rl_hebei = (RelativeLayout) this.findViewById(R.id.rl_hebei);
		rl_shanxi = (RelativeLayout) this.findViewById(R.id.rl_shanxi);
		rl_menggu = (RelativeLayout) this.findViewById(R.id.rl_menggu);
		rl_shandong = (RelativeLayout) this.findViewById(R.id.rl_shandong);
		rl_shanghai = (RelativeLayout) this.findViewById(R.id.rl_shanghai);
		rl_zhejiang = (RelativeLayout) this.findViewById(R.id.rl_zhejiang);
		rl_gansu = (RelativeLayout) this.findViewById(R.id.rl_gansu);
		rl_fujian = (RelativeLayout) this.findViewById(R.id.rl_fujian);
		rl_anhui = (RelativeLayout) this.findViewById(R.id.rl_anhui);
		rl_jiangsu = (RelativeLayout) this.findViewById(R.id.rl_jiangsu);
		rl_chongqing = (RelativeLayout) this.findViewById(R.id.rl_chongqing);
		rl_yunnan = (RelativeLayout) this.findViewById(R.id.rl_yunnan);
		rl_sichuan = (RelativeLayout) this.findViewById(R.id.rl_sichuan);
		rl_xizang = (RelativeLayout) this.findViewById(R.id.rl_xizang);
		rl_guangdong = (RelativeLayout) this.findViewById(R.id.rl_guangdong);
		rl_guizhou = (RelativeLayout) this.findViewById(R.id.rl_guizhou);
		rl_hainan = (RelativeLayout) this.findViewById(R.id.rl_hainan);
		rl_shan = (RelativeLayout) this.findViewById(R.id.rl_shan);
		rl_guangxi = (RelativeLayout) this.findViewById(R.id.rl_guangxi);
		rl_ningxia = (RelativeLayout) this.findViewById(R.id.rl_ningxia);
		rl_xinjiang = (RelativeLayout) this.findViewById(R.id.rl_xinjiang);
		rl_qinghai = (RelativeLayout) this.findViewById(R.id.rl_qinghai);
		rl_liaoning = (RelativeLayout) this.findViewById(R.id.rl_liaoning);
		rl_jilin = (RelativeLayout) this.findViewById(R.id.rl_jilin);
		rl_heilongjiang = (RelativeLayout) this.findViewById(R.id.rl_heilongjiang);
		rl_taiwan = (RelativeLayout) this.findViewById(R.id.rl_taiwan);

		// The labels are looked up separately from the rows. onClick reads the label's current
		// text, not a fixed string, so whatever the layout shows is exactly what the caller
		// receives.
		tv_hubei = (TextView) this.findViewById(R.id.tv_hubei);
		tv_hunan = (TextView) this.findViewById(R.id.tv_hunan);
		tv_henan = (TextView) this.findViewById(R.id.tv_henan);
		tv_jiangxi = (TextView) this.findViewById(R.id.tv_jiangxi);
		tv_beijing = (TextView) this.findViewById(R.id.tv_beijing);
		tv_tianjin = (TextView) this.findViewById(R.id.tv_tianjin);
		tv_hebei = (TextView) this.findViewById(R.id.tv_hebei);
		tv_shanxi = (TextView) this.findViewById(R.id.tv_shanxi);
		tv_menggu = (TextView) this.findViewById(R.id.tv_menggu);
		tv_shandong = (TextView) this.findViewById(R.id.tv_shandong);
		tv_shanghai = (TextView) this.findViewById(R.id.tv_shanghai);
		tv_zhejiang = (TextView) this.findViewById(R.id.tv_zhejiang);
		tv_gansu = (TextView) this.findViewById(R.id.tv_gansu);
		tv_fujian = (TextView) this.findViewById(R.id.tv_fujian);
		tv_anhui = (TextView) this.findViewById(R.id.tv_anhui);
		tv_jiangsu = (TextView) this.findViewById(R.id.tv_jiangsu);
		tv_chongqing = (TextView) this.findViewById(R.id.tv_chongqing);
		tv_yunnan = (TextView) this.findViewById(R.id.tv_yunnan);
		tv_sichuan = (TextView) this.findViewById(R.id.tv_sichuan);
		tv_xizang = (TextView) this.findViewById(R.id.tv_xizang);
		tv_guangdong = (TextView) this.findViewById(R.id.tv_guangdong);
		tv_guizhou = (TextView) this.findViewById(R.id.tv_guizhou);
		tv_hainan = (TextView) this.findViewById(R.id.tv_hainan);
		tv_shan = (TextView) this.findViewById(R.id.tv_shan);
		tv_guangxi = (TextView) this.findViewById(R.id.tv_guangxi);
		tv_ningxia = (TextView) this.findViewById(R.id.tv_ningxia);
		tv_xinjiang = (TextView) this.findViewById(R.id.tv_xinjiang);
		tv_qinghai = (TextView) this.findViewById(R.id.tv_qinghai);
		tv_liaoning = (TextView) this.findViewById(R.id.tv_liaoning);
		tv_jilin = (TextView) this.findViewById(R.id.tv_jilin);
		tv_heilongjiang = (TextView) this.findViewById(R.id.tv_heilongjiang);
		tv_taiwan = (TextView) this.findViewById(R.id.tv_taiwan);

	}

	/**
	 * Attaches one shared listener, this activity, to every clickable view. onClick then tells
	 * them apart by view id, so each id registered here needs a matching case there.
	 */
	void initListener()
	{
		// The back button is not kept in a field. It is found and wired in one step because only
		// its click matters.
		this.findViewById(R.id.backToHomeBtn).setOnClickListener(this);
		rl_hubei.setOnClickListener(this);
		rl_hunan.setOnClickListener(this);
		rl_henan.setOnClickListener(this);
		rl_jiangxi.setOnClickListener(this);
		rl_beijing.setOnClickListener(this);
		rl_tianjin.setOnClickListener(this);
		rl_hebei.setOnClickListener(this);
		rl_shanxi.setOnClickListener(this);
		rl_menggu.setOnClickListener(this);
		rl_shandong.setOnClickListener(this);
		rl_shanghai.setOnClickListener(this);
		rl_zhejiang.setOnClickListener(this);
		rl_gansu.setOnClickListener(this);
		rl_fujian.setOnClickListener(this);
		rl_anhui.setOnClickListener(this);
		rl_jiangsu.setOnClickListener(this);
		rl_chongqing.setOnClickListener(this);
		rl_yunnan.setOnClickListener(this);
		rl_sichuan.setOnClickListener(this);
		rl_xizang.setOnClickListener(this);
		rl_guangdong.setOnClickListener(this);
		rl_guizhou.setOnClickListener(this);
		rl_hainan.setOnClickListener(this);
		rl_shan.setOnClickListener(this);
		rl_guangxi.setOnClickListener(this);
		rl_ningxia.setOnClickListener(this);
		rl_xinjiang.setOnClickListener(this);
		rl_qinghai.setOnClickListener(this);
		rl_liaoning.setOnClickListener(this);
		rl_jilin.setOnClickListener(this);
		rl_heilongjiang.setOnClickListener(this);
		rl_taiwan.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Starts Umeng's page timing for this activity. It is paired with the onPause call below
		// so each visible interval is counted once.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Ends the timing interval that onResume opened. Dropping either call leaves the pair
		// unbalanced.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v)
	{
		// The result Intent is built before the switch for every click, including the back button,
		// where it is simply discarded. Only its extras matter to the caller, because it is handed
		// to setResult and not used to start an activity here.
		Intent intent = new Intent();
		intent.setClass(this, ChoosePlateNOActivity.class);
		// Dispatches on the clicked view's id. An id with no case falls through the switch and
		// leaves the activity open with nothing set.
		switch (v.getId())
		{
		// Finishing without setResult leaves the default outcome, so the caller gets
		// RESULT_CANCELED and null data instead of XZSF. Callers must handle that before reading
		// "province".
		case R.id.backToHomeBtn:
			finish();
			break;
		// Example: tapping the Hubei row reads tv_hubei's current text and stores it as the
		// "province" extra. The caller then receives resultCode 1 and reads the value with
		// getStringExtra("province"). Every later case repeats these four steps with its own
		// label.
		case R.id.rl_hubei:

			province = tv_hubei.getText().toString();
			intent.putExtra("province", province);
			// setResult must come before finish, because the result is delivered when the activity
			// finishes. Reversing the two lines risks the caller getting the cancelled default
			// instead of the province.
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_hunan:

			province = tv_hunan.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_henan:

			province = tv_henan.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_jiangxi:

			province = tv_jiangxi.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_beijing:

			province = tv_beijing.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_tianjin:

			province = tv_tianjin.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_hebei:

			province = tv_hebei.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_shanxi:

			province = tv_shanxi.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_menggu:

			province = tv_menggu.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_shandong:

			province = tv_shandong.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_shanghai:

			province = tv_shanghai.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_zhejiang:

			province = tv_zhejiang.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_gansu:

			province = tv_gansu.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_fujian:

			province = tv_fujian.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_anhui:

			province = tv_anhui.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_jiangsu:

			province = tv_jiangsu.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_chongqing:

			province = tv_chongqing.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_yunnan:

			province = tv_yunnan.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_sichuan:

			province = tv_sichuan.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_xizang:

			province = tv_xizang.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_guangdong:

			province = tv_guangdong.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		// Same pattern as the other cases, just without the blank line. The row id and the
		// TextView read must belong to the same province, or tapping one row returns another row's
		// label.
		case R.id.rl_guizhou:
			province = tv_guizhou.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_hainan:

			province = tv_hainan.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		// rl_shan is paired with tv_shan, and rl_shanxi with tv_shanxi, which are two separate
		// entries with similar names. When editing either case, check that the row id and the
		// TextView match, since a swap compiles cleanly but sends back the wrong text.
		case R.id.rl_shan:

			province = tv_shan.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_guangxi:

			province = tv_guangxi.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_ningxia:

			province = tv_ningxia.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_xinjiang:

			province = tv_xinjiang.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_qinghai:

			province = tv_qinghai.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_liaoning:

			province = tv_liaoning.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_jilin:

			province = tv_jilin.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		case R.id.rl_heilongjiang:

			province = tv_heilongjiang.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		// Last row case. Any row added to the layout and to initListener needs a case of its own
		// here, or its taps fall through the switch with no result.
		case R.id.rl_taiwan:

			province = tv_taiwan.getText().toString();
			intent.putExtra("province", province);
			setResult(XZSF, intent);
			finish();
			break;
		}

	}

}
