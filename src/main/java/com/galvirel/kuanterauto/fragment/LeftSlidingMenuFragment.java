/*
 * This is the side menu. onCreateView finds the labels and routes all eight rows to onClick.
 * onResume refreshes the name and mobile, or resets every label when logged out. Wallet amounts
 * only appear when the host calls setUserWalletSumary, which also remembers the formatted balance.
 * onClick hands that remembered balance to the recharge page. Every row except "more" leads to the
 * login page while logged out.
 */
package com.galvirel.kuanterauto.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.activity.CarListActivity;
import com.galvirel.kuanterauto.activity.GalvirelCardListActivity;
import com.galvirel.kuanterauto.activity.LuckMoneyAndCouponListActivity;
import com.galvirel.kuanterauto.activity.MoreActivity;
import com.galvirel.kuanterauto.activity.MyOrderActivity;
import com.galvirel.kuanterauto.activity.RechargeActivity;
import com.galvirel.kuanterauto.activity.UserInfoActivity;
import com.galvirel.kuanterauto.activity.UserLoginActivity;
import com.galvirel.kuanterauto.model.WalletSumary;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.utils.StringUtils;

/**
 * 左侧菜单: 用户信息, 钱包概要和各个入口
 */
public class LeftSlidingMenuFragment extends Fragment implements View.OnClickListener {

	private TextView userNameTv;
	private TextView userMobileTv;
	private TextView balanceTv;
	private TextView luckMoneyTv;
	private TextView couponTv;
	private TextView consumptionTv;
	private TextView savedMoneyTv;
	/** 最近一次取到的余额, 打开充值页时带过去 */
	private String balance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_sliding_menu_fragment, container, false);
		userNameTv = (TextView) view.findViewById(R.id.userNameTv);
		userMobileTv = (TextView) view.findViewById(R.id.userMobileTv);
		balanceTv = (TextView) view.findViewById(R.id.balanceTv);
		luckMoneyTv = (TextView) view.findViewById(R.id.luckMoneyTv);
		couponTv = (TextView) view.findViewById(R.id.couponTv);
		consumptionTv = (TextView) view.findViewById(R.id.consumptionTv);
		savedMoneyTv = (TextView) view.findViewById(R.id.savedMoneyTv);
		// Each id here gets this fragment as its listener, and onClick has a case for each one.
		// Adding a row needs both an entry here and a case below.
		int[] rows = { R.id.userInfoLayout, R.id.balanceLayout, R.id.luckMoneyLayout, R.id.couponLayout,
				R.id.myOrderLayout, R.id.myCarLayout, R.id.myCardLayout, R.id.moreLayout };
		for (int id : rows) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从登录或个人信息页回来时刷新
		setUserInfo();
	}

	/**
	 * 显示保存的用户名和手机号; 未登录时显示登录提示并清空钱包数据
	 */
	public void setUserInfo() {
		if (SharePrefenceUtil.checkLogin(getActivity())) {
			// The name and mobile come from the USERINFO preferences, showing empty text when
			// absent. This branch leaves the wallet labels alone, so they keep their last values
			// until setUserWalletSumary fills them.
			SharedPreferences sp = getActivity().getSharedPreferences(SharePrefenceUtil.USERINFO, Context.MODE_PRIVATE);
			userNameTv.setText(sp.getString("name", ""));
			userMobileTv.setText(sp.getString("mobile", ""));
		} else {
			userNameTv.setText("未登录");
			userMobileTv.setText("点击登录");
			// With balance cleared, a balance tap would pass null as the remaining-money extra,
			// but logged-out taps are sent to login anyway.
			balance = null;
			balanceTv.setText("--");
			luckMoneyTv.setText("--");
			couponTv.setText("--");
			consumptionTv.setText("");
			savedMoneyTv.setText("");
		}
	}

	/**
	 * Call this only after onCreateView, since it writes to the views found there. walletSumary
	 * must not be null. Amounts go through formatFloat2Str and get a ￥ prefix, and the formatted
	 * balance is also kept for the recharge page.
	 */
	public void setUserWalletSumary(WalletSumary walletSumary) {
		balance = StringUtils.formatFloat2Str(walletSumary.getBalance());
		balanceTv.setText("￥" + balance);
		luckMoneyTv.setText("￥" + StringUtils.formatFloat2Str(walletSumary.getLuckymoney()));
		// Counts are shown as raw numbers, so 3 coupons display as "3张" and 5 uses as "已消费5次".
		couponTv.setText(walletSumary.getCoupons() + "张");
		consumptionTv.setText("已消费" + walletSumary.getConsumptionCount() + "次");
		savedMoneyTv.setText("共节省￥" + StringUtils.formatFloat2Str(walletSumary.getSavedMoney()));
	}

	@Override
	public void onClick(View v) {
		// The intent starts empty. Each case sets the target class, and only the balance row adds
		// an extra.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.userInfoLayout:
			intent.setClass(getActivity(), UserInfoActivity.class);
			break;
		case R.id.balanceLayout:
			intent.setClass(getActivity(), RechargeActivity.class);
			intent.putExtra(RechargeActivity.REMAIN_MONEY_KEY, balance);
			break;
		// Lucky money and coupons open the same list page.
		case R.id.luckMoneyLayout:
		case R.id.couponLayout:
			intent.setClass(getActivity(), LuckMoneyAndCouponListActivity.class);
			break;
		case R.id.myOrderLayout:
			intent.setClass(getActivity(), MyOrderActivity.class);
			break;
		case R.id.myCarLayout:
			intent.setClass(getActivity(), CarListActivity.class);
			break;
		case R.id.myCardLayout:
			intent.setClass(getActivity(), GalvirelCardListActivity.class);
			break;
		case R.id.moreLayout:
			intent.setClass(getActivity(), MoreActivity.class);
			break;
		}
		// 除"更多"外都需要登录
		if (v.getId() != R.id.moreLayout && !SharePrefenceUtil.checkLogin(getActivity())) {
			// Replacing the intent drops the balance extra, so the login page gets no extras. The
			// same slide transition runs either way.
			intent = new Intent(getActivity(), UserLoginActivity.class);
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
