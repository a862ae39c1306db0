/*
 * Shows the signed-in user's vouchers in a list that loads ten at a time and lets the user redeem
 * an exchange code. onResume clears the list and fetches the first page. Each pull from the bottom
 * asks UserInfoApi for the next page, starting at the current list size. Replies come back through
 * mVoucherListHandler, which adds the rows to the list shared with the adapter and ends the
 * refresh. A code submitted from the button is sent through UserInfoApi.exchange, and
 * mVoucherExchangeHandler answers it; on success it swaps this screen for the result screen and
 * passes it the redeemed voucher.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.navisdk.util.common.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.VoucherListAdapter;
import com.galvirel.kuanterauto.api.UserInfoApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.VoucherInfo;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * @desc 优惠券兑换
 */
@SuppressLint("HandlerLeak")
public class VoucherExchangeListActivity extends BaseActivity implements  View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView pullRefreshVoucherList;
	/**
	 * Last pull direction reported by the pull-event listener. onRefresh and mVoucherListHandler
	 * both read it to choose between appending and replacing rows, and onResume resets it to
	 * PULL_FROM_END.
	 */
	public PullToRefreshBase.Mode direction;
	private VoucherListAdapter mVoucherListAdapter;
	/**
	 * Backing list handed to the adapter. The list handler changes it in place and then notifies
	 * the adapter.
	 */
	private LinkedList<VoucherInfo> mVoucherInfoList;
	private ImageButton backToHomeBtn;
	private ImageButton rightOptBtn;
	
	private DataLoader dataloader;
	private View voucherListNull;
	/**
	 * Page size used for every list request.
	 */
	private static final int pageSize = 10;
	private GalvirelAutoApplication application;
	private EditText exchangeEt;
	private Button submitExchageBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_list_activity);
		application = (GalvirelAutoApplication) getApplication();

		dataloader = new DataLoader(this);

		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		backToHomeBtn.setOnClickListener(this);
		
		rightOptBtn = (ImageButton) findViewById(R.id.rightOptBtn);
		rightOptBtn.setOnClickListener(this);
		
		exchangeEt= (EditText) findViewById(R.id.exchangeEt);
		submitExchageBtn = (Button) findViewById(R.id.submitExchageBtn);
		submitExchageBtn.setOnClickListener(this);
		
		voucherListNull = findViewById(R.id.disCountTicketListNull);

		pullRefreshVoucherList = (PullToRefreshListView) findViewById(R.id.pullRefreshDiscountTicketList);
		// Only pulling from the bottom is enabled, so a pull loads the next page. Scrolling is
		// blocked until onRefreshComplete is called.
		pullRefreshVoucherList.setScrollingWhileRefreshingEnabled(false);
		pullRefreshVoucherList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		ListView actualListView = pullRefreshVoucherList.getRefreshableView();
		actualListView.setEmptyView(this.findViewById(R.id.common_list_load));
		pullRefreshVoucherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
						voucherListNull.setVisibility(View.GONE);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Pulling from the end (or with no direction yet) pages from the current
						// size: with 20 rows loaded the request is startIndex 20, limit 10. Any
						// other direction would request from 0.
						int startIndex = 0;
						int limit = pageSize;
						if (null == direction
								|| direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
							startIndex = mVoucherInfoList.size();
							limit = pageSize;
						}
						// The reply goes to mVoucherListHandler, which also stops the refresh
						// indicator.
						UserInfoApi.userVoucherList(AccessTokenUtil.getAccessToken(mContext), 
								startIndex, limit, dataloader, mVoucherListHandler);
					}
				});

		pullRefreshVoucherList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode pDirection) {
				direction = pDirection;
			}
		});

		// Created before any refresh can fire, because onRefresh and onResume both read its size.
		mVoucherInfoList = new LinkedList<VoucherInfo>();
		mVoucherListAdapter = new VoucherListAdapter(this, getLayoutInflater(),mVoucherInfoList);

		actualListView.setHeaderDividersEnabled(false);
		actualListView.setAdapter(mVoucherListAdapter);
		actualListView.setOnItemClickListener(this);
		application.addActivity(this);
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads from row 0. The old rows are cleared first so the
		// new first page is not appended after them.
		direction = PullToRefreshBase.Mode.PULL_FROM_END;
		int startIndex = 0;
		int limit = pageSize;
		if (mVoucherInfoList != null) {
			mVoucherInfoList.clear();
			mVoucherListAdapter.notifyDataSetChanged();
		}
		UserInfoApi.userVoucherList(AccessTokenUtil.getAccessToken(mContext), 
				startIndex, limit, dataloader, mVoucherListHandler);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backToHomeBtn:{
					this.finish();
					this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					break;
				}
			case R.id.rightOptBtn:{
					Intent intent = new Intent();
					intent.setClass(this, LuckMoneyCouponHelpActivity.class);
					startActivity(intent);
					this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				}
			// An empty code is refused locally with a toast, and no request or progress dialog is
			// started.
			case R.id.submitExchageBtn:{
					String exchageCode = exchangeEt.getEditableText().toString();
					if(StringUtils.isNotEmpty(exchageCode)){
						showProgress("兑换码提交中...");
						UserInfoApi.exchange(AccessTokenUtil.getAccessToken(mContext), exchageCode, dataloader, mVoucherExchangeHandler);
					}else{
						showToast("兑换码不许为空");
					}
					break;
				}
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

	}
	private String categoryId = "";
	private Handler mVoucherListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the response text in obj; -1 only shows a server error toast.
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				// A result equal to this network-error marker string is handled as a failed
				// request, not parsed as JSON.
				if (!result.equals("网络连接错误")) {
					try {
						BaseResponse<List<VoucherInfo>> voucherInfoListResp = JSON.parseObject(result, new TypeReference<BaseResponse<List<VoucherInfo>>>(){});
						if(voucherInfoListResp.getCode() == ResponseCodeConstants.success) {
							List<VoucherInfo> tVoucherInfoList = voucherInfoListResp.getData();
							if(tVoucherInfoList != null && tVoucherInfoList.size() != 0) {
								voucherListNull.setVisibility(View.GONE);
								// Pull-from-end replies are appended after the existing rows; any
								// other direction replaces them.
								if (direction == null
										|| direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
									for (VoucherInfo ticket : tVoucherInfoList) {
										mVoucherInfoList.addLast(ticket);
									}
								} else {
									mVoucherInfoList.clear();
									for (VoucherInfo ticket : tVoucherInfoList) {
										mVoucherInfoList.addLast(ticket);
									}
								}
							}else if (mVoucherInfoList.size() == 0) {							
								voucherListNull.setVisibility(View.VISIBLE);
							}
							mVoucherListAdapter.setVoucherInfoList(mVoucherInfoList);
							mVoucherListAdapter.notifyDataSetChanged();
							// Every branch ends the refresh, including parse failures and error
							// codes, so the list never stays locked in the refreshing state.
							pullRefreshVoucherList.onRefreshComplete();
							
						}else{
							pullRefreshVoucherList.onRefreshComplete();
							showToast("获取优惠券信息失败");
						}
					} catch (Exception e) {											
						showToast("获取优惠券信息失败");
						e.printStackTrace();
						pullRefreshVoucherList.onRefreshComplete();
					} 
				} else{
					showToast("获取优惠券信息失败,网络错误!");
					pullRefreshVoucherList.onRefreshComplete();
				}
				break;
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				pullRefreshVoucherList.onRefreshComplete();
				break;
			}
		}
	};
	
	private Handler mVoucherExchangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the progress dialog opened in onClick before any outcome is handled.
			finishProgress();
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				if (!result.equals("网络连接错误")) {
					try {
						BaseResponse<VoucherInfo> voucherResp = JSON.parseObject(result, new TypeReference<BaseResponse<VoucherInfo>>(){});
						if(voucherResp.getCode() == ResponseCodeConstants.success) {
							showToast("恭喜,兑换成功!");
							VoucherInfo voucherObj = voucherResp.getData();
							// On success this screen is closed and the result screen is opened in
							// its place, with the voucher under the "VoucherInfo" key.
							// VoucherExchangeResultActivity reads that same key.
							final VoucherExchangeListActivity me = VoucherExchangeListActivity.this;
							me.finish();
							Intent intent = new Intent();
							intent.setClass(mContext, VoucherExchangeResultActivity.class);
							intent.putExtra("VoucherInfo", voucherObj);
							startActivity(intent);
							me.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							
						}else{
							// Non-success replies show the server's own message text.
							showToast(voucherResp.getMsg());
						}
					} catch (Exception e) {											
						showToast("获取优惠券信息失败");
						e.printStackTrace();
					} 
				} else{
					showToast("兑换失败,网络错误!");
				}
				break;
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				break;
			}
		}
	};
}
