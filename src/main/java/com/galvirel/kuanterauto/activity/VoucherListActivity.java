/*
 * Shows the user's vouchers as a list that loads further pages when pulled up from the bottom, and
 * redeems a code typed into exchangeEt. Pages come from UserInfoApi.userVoucherList into
 * mVoucherListHandler, which appends to or replaces mVoucherInfoList depending on the shared
 * direction field. Redemptions go through UserInfoApi.exchange into mVoucherExchangeHandler, which
 * puts the returned vouchers at the top of the same list. onResume clears the list and fetches the
 * first page each time the activity returns, and the right-hand title button opens
 * CouponHelpActivity.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.baidu.navisdk.util.common.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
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
 * Silences lint about the anonymous Handler fields below, which keep a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class VoucherListActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	/** 每页优惠券数 */
	private static final int pageSize = 10;

	private ImageButton backToHomeBtn, rightOptBtn;

	private PullToRefreshListView pullRefreshVoucherList;
	private LinkedList<VoucherInfo> mVoucherInfoList;
	private VoucherListAdapter mVoucherListAdapter;
	/**
	 * onResume sets PULL_FROM_END, and the list allows pulling only from the end. Replies
	 * therefore take the append branch unless another non-null mode is recorded.
	 */
	public Mode direction;
	private GalvirelAutoApplication application;
	private DataLoader dataloader;
	private EditText exchangeEt;
	private Button submitExchageBtn;
	private String categoryId = "";
	private View voucherListNull;
	/**
	 * Handles userVoucherList replies on the UI thread. A what of -1 means the connection failed,
	 * and 1 carries the reply text. Each handled case ends the refresh spinner, and finishProgress
	 * runs for any message.
	 */
	private Handler mVoucherListHandler = new Handler(){
		public void handleMessage(Message msg) {
			finishProgress();
			switch (msg.what) {
			case -1:
				showToast("连接服务器失败,请检查网络稍候重试!");
				pullRefreshVoucherList.onRefreshComplete();
				break;
			case 1:
				String result = (String) msg.obj;
				// A reply equal to this string is reported as a network error and is not parsed.
				if (!result.equals("网络连接错误")) {
					try {
						BaseResponse<List<VoucherInfo>> voucherInfoListResp = JSON.parseObject(result,
								new TypeReference<BaseResponse<List<VoucherInfo>>>() {});
						if(voucherInfoListResp.getCode() == ResponseCodeConstants.success){
							List<VoucherInfo> tVoucherInfoList = voucherInfoListResp.getData();
							if(tVoucherInfoList != null && tVoucherInfoList.size() != 0) {
								//已经成功获取到了优惠券信息列表
								voucherListNull.setVisibility(View.GONE);
								// A non-PULL_FROM_END mode swaps in the new page. PULL_FROM_END or
								// null appends it, so a second page of 10 takes the list from 10
								// to 20 rows.
								if (direction != null && !direction.equals(Mode.PULL_FROM_END)) {
									mVoucherInfoList.clear();
									for (VoucherInfo ticket : tVoucherInfoList) {
										mVoucherInfoList.addLast(ticket);
									}
								} else {
									for (VoucherInfo ticket : tVoucherInfoList) {
										mVoucherInfoList.addLast(ticket);
									}
								}
							} else if(mVoucherInfoList.size() == 0){
								voucherListNull.setVisibility(View.VISIBLE);
							}
							mVoucherListAdapter.setVoucherInfoList(mVoucherInfoList);
							mVoucherListAdapter.notifyDataSetChanged();
							
							pullRefreshVoucherList.onRefreshComplete();
						} else {
							pullRefreshVoucherList.onRefreshComplete();
							showToast("获取优惠券信息失败");
						}
					} catch (Exception e) {
						showToast("获取优惠券信息失败");
						e.printStackTrace();
						pullRefreshVoucherList.onRefreshComplete();
					}

				} else {
					showToast("获取优惠券信息失败,网络错误!");
					pullRefreshVoucherList.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Handles the reply to a redemption. It shares the list, adapter and spinner with the page
	 * handler, and only adds to the list, never clearing it.
	 */
	private Handler mVoucherExchangeHandler = new Handler(){
		public void handleMessage(Message msg) {
			finishProgress();
			switch (msg.what) {
			case -1:
				showToast("连接服务器失败,请检查网络稍候重试!");
				pullRefreshVoucherList.onRefreshComplete();
				break;
			case 1:
				String result = (String) msg.obj;
				if (!result.equals("网络连接错误")) {
					try {
						BaseResponse<Object> voucherListResp = JSON.parseObject(result,
								new TypeReference<BaseResponse<Object>>() {});
						
						if(voucherListResp.getCode() == ResponseCodeConstants.success) {
							
							// The success toast shows as soon as the code is accepted, even if the
							// data field then turns out to be empty.
							showToast("恭喜,兑换成功!");
							List<VoucherInfo> tVoucherInfoList;
							Object o = voucherListResp.getData();
							if(o != null) {
								// The server answers the one voucher redeemed; an array of them is taken too.
								JSONArray jsonArray = o instanceof JSONArray ? (JSONArray) o : new JSONArray().fluentAdd(o);
								// Serialising and parsing again turns the generic JSON objects
								// from BaseResponse<Object> into VoucherInfo instances.
								tVoucherInfoList = JSON.parseArray(jsonArray.toJSONString(), VoucherInfo.class);
								if (tVoucherInfoList != null && tVoucherInfoList.size() != 0) {
									voucherListNull.setVisibility(View.GONE);
									for (VoucherInfo ticket : tVoucherInfoList) {
										// Each voucher goes to the head, so redeeming A and B in
										// one reply leaves the list starting B, A.
										mVoucherInfoList.addFirst(ticket);
									}
								} else if(mVoucherInfoList.size() == 0){
									voucherListNull.setVisibility(View.VISIBLE);
								}
							}
							mVoucherListAdapter.setVoucherInfoList(mVoucherInfoList);
							mVoucherListAdapter.notifyDataSetChanged();
							
							pullRefreshVoucherList.onRefreshComplete();
						} else {
							pullRefreshVoucherList.onRefreshComplete();
							// On a non-success code the server's own message is shown.
							showToast(voucherListResp.getMsg());
						}
					} catch (Exception e) {
						showToast("获取优惠券信息失败");
						e.printStackTrace();
						pullRefreshVoucherList.onRefreshComplete();
					}

				} else {
					showToast("兑换失败,网络错误!");
					pullRefreshVoucherList.onRefreshComplete();
				}
				break;
			}
		};
	};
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
		exchangeEt = (EditText) findViewById(R.id.exchangeEt);
		submitExchageBtn = (Button) findViewById(R.id.submitExchageBtn);
		submitExchageBtn.setOnClickListener(this);
		voucherListNull = findViewById(R.id.disCountTicketListNull);
		
		pullRefreshVoucherList = (PullToRefreshListView) findViewById(R.id.pullRefreshDiscountTicketList);
		pullRefreshVoucherList.setScrollingWhileRefreshingEnabled(false);
		// Only pulling up from the bottom is enabled, which loads the next page.
		pullRefreshVoucherList.setMode(Mode.PULL_FROM_END);
		ListView actualListView = pullRefreshVoucherList.getRefreshableView();
		pullRefreshVoucherList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				voucherListNull.setVisibility(View.GONE);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				if (direction != null && !direction.equals(Mode.PULL_FROM_END)) {
					UserInfoApi.userVoucherList(AccessTokenUtil.getAccessToken(mContext), 0, pageSize, dataloader, mVoucherListHandler);
				} else {
					// The current row count is sent as the start, so with 10 vouchers shown the
					// next request carries 10 and pageSize 10.
					UserInfoApi.userVoucherList(AccessTokenUtil.getAccessToken(mContext), mVoucherInfoList.size(), pageSize, dataloader, mVoucherListHandler);
				}
				
			}
		});
		pullRefreshVoucherList.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode pDirection) {
				direction = pDirection;
			}
		});
		mVoucherInfoList = new LinkedList<VoucherInfo>();
		mVoucherListAdapter = new VoucherListAdapter(VoucherListActivity.this, getLayoutInflater(),
				mVoucherInfoList);
		actualListView.setHeaderDividersEnabled(false);
		actualListView.setAdapter(mVoucherListAdapter);
		actualListView.setOnItemClickListener(VoucherListActivity.this);
		
		application.addActivity(this);

	};

	@Override
	protected void onResume() {
		super.onResume();
		showProgress("加载数据中...");
		// Clearing the list and setting PULL_FROM_END makes the append branch rebuild it from the
		// first page. Without the clear, each resume would add the first page again after the old
		// rows.
		direction = Mode.PULL_FROM_END;
		if(mVoucherInfoList != null) {
			mVoucherInfoList.clear();
		}
		UserInfoApi.userVoucherList(AccessTokenUtil.getAccessToken(mContext), 0, pageSize, dataloader, mVoucherListHandler);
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
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.rightOptBtn:
			Intent intent = new Intent();
			intent.setClass(VoucherListActivity.this, CouponHelpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.submitExchageBtn:
			String exchageCode = exchangeEt.getEditableText().toString();
			// An empty code is refused with a toast, and no request is sent.
			if(StringUtils.isNotEmpty(exchageCode)){
				showProgress("兑换码提交中...");
				UserInfoApi.exchange(AccessTokenUtil.getAccessToken(mContext), exchageCode, dataloader, mVoucherExchangeHandler);
			} else {
				showToast("兑换码不许为空");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
