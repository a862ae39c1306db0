/*
 * Each page inflates the intro layout and shows the text picked by its "index" argument. Only the
 * last index reveals the start button. isLauncher decides whether that button opens the main
 * screen first; in both cases the button ends the hosting activity.
 */
package com.galvirel.kuanterauto.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.activity.MainSlidingActivity;

/**
 * 引导页的一页(参数"index"为页号). 最后一页的按钮: 首次启动时进入主界面, 从设置进入时只关闭引导页.
 */
public class IntroFragment extends Fragment {

	/**
	 * The page count is this array's length, so index must be in 0..4, and index 4 counts as the
	 * last page.
	 */
	private static final String[] INTRO_TEXTS = { "附近洗车网点 一键查找", "无卡支付 到店出示支付码即可",
			"账户充值 还能为好友充值", "红包优惠券 洗车更省钱", "我的车辆 我的订单 随时查看" };
	private boolean isLauncher = true;

	public void setLauncher(boolean isLauncher) {
		this.isLauncher = isLauncher;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intro_fragment, container, false);
		// Arguments must be set before the view is built. Missing arguments throw, while a missing
		// "index" key reads as 0.
		int index = getArguments().getInt("index");
		((TextView) view.findViewById(R.id.introText)).setText(INTRO_TEXTS[index]);
		if (index == INTRO_TEXTS.length - 1) {
			View startBtn = view.findViewById(R.id.introStartBtn);
			startBtn.setVisibility(View.VISIBLE);
			startBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity activity = getActivity();
					if (isLauncher) {
						startActivity(new Intent(activity, MainSlidingActivity.class));
						activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
					// finish runs in both modes, so when isLauncher is false the intro just
					// closes.
					activity.finish();
				}
			});
		}
		return view;
	}
}
