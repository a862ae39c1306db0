/*
 * Shows the trade records for the stored access token as a list that can be pulled from either
 * end, with three tabs: all, consumption and recharge. Each load calls TradeLogApi.tradeOrderList
 * with a start value and pageSize. The reply comes back as a Message on mConsumeListHandler, which
 * parses it and either replaces or extends consumerLogList. The shared field direction is written
 * by the pull listener, onResume and refreshTypeData, and it decides both the start value sent and
 * whether the handler replaces or appends, so it must be set before each request. The activity
 * registers with the application in onCreate and hands itself to application.finishActivity in
 * onDestroy.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.TradeOrderListAdapter;
import com.galvirel.kuanterauto.api.TradeLogApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.TradeOrder;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 用户交易信息
 *
 */
public class TradeOrderActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	/** 每页交易记录数 */
	private static final int pageSize = 10;


	/**
	 * Intent extra key read in onCreate. Only the recharge value changes what onResume loads; any
	 * other value, or none, loads the default list.
	 */
	public static final String detail_catagory_key  = "detail_catagory";
	public static final String detail_catagory_all  = "all";
	public static final String detail_catagory_comsume = "comsume";
	public static final String detail_catagory_recharge = "recharge";

	private ImageButton backToHomeBtn, rightOptBtn;
	private TextView commonTitle;
	// 交易记录列表
	private LinkedList<TradeOrder> consumerLogList;
	private DataLoader mDataLoader;
	private TradeOrderListAdapter mComsumeListAdapter;
	private PullToRefreshListView pullRefreshComsumeList;
	/**
	 * Written on each pull event, and set directly by onResume and refreshTypeData; null until one
	 * of these runs. Any non-null value other than PULL_FROM_END means the next reply replaces the
	 * list, while PULL_FROM_END or null means it is appended.
	 */
	public Mode direction;
	private GalvirelAutoApplication application;
	private View tradeAll;
	private View tradeComsume;
	private View tradeRecharge;
	/**
	 * Tab value set on each tab tap: empty for all, "1" for consumption, "2" for recharge.
	 */
	private String categoryId = "";
	private String loadCategory;
	private View tradeDetailListNull;

	/**
	 * Built on the main thread during construction, so replies are handled on the UI thread. A
	 * what of -1 means the connection failed, and 1 carries the reply text in obj. Both cases end
	 * the pull-to-refresh spinner, and finishProgress runs for any message.
	 */
	private Handler mConsumeListHandler = new Handler() {
		public void handleMessage(Message msg) {
			finishProgress();
			switch (msg.what) {
			case -1:
				showToast("连接服务器失败,请检查网络稍候重试!");
				pullRefreshComsumeList.onRefreshComplete();
				break;
			case 1:
				String result = (String) msg.obj;

				// A reply equal to this string is reported as a network failure instead of being
				// parsed.
				if (!result.equals("网络连接错误")) {
					try {
						BaseResponse<List<TradeOrder>> tradeLogListResp = JSON.parseObject(result,
								new TypeReference<BaseResponse<List<TradeOrder>>>() {});
						if (tradeLogListResp.getCode() == ResponseCodeConstants.success) {
							List<TradeOrder> tConsumerLogList = tradeLogListResp.getData();
							if(tConsumerLogList != null && tConsumerLogList.size() != 0) {
								tradeDetailListNull.setVisibility(View.GONE);
								// For a non-empty page, a pull from the start replaces the rows,
								// so 10 fresh records leave exactly 10 rows. A pull from the end,
								// or a null direction, adds them after the current rows.
								if (direction != null && !direction.equals(Mode.PULL_FROM_END)) {
									consumerLogList.clear();
									for (TradeOrder cLog : tConsumerLogList) {
										consumerLogList.addLast(cLog);
									}
								} else {
									for (TradeOrder cLog : tConsumerLogList) {
										consumerLogList.addLast(cLog);
									}
								}
							} else if(consumerLogList.size() == 0){
								tradeDetailListNull.setVisibility(View.VISIBLE);
							}
							// The list is handed back to the adapter because refreshTypeData may
							// have swapped in a new LinkedList instance.
							mComsumeListAdapter.setmConsumerLogList(consumerLogList);
							mComsumeListAdapter.notifyDataSetChanged();
							pullRefreshComsumeList.onRefreshComplete();
						} else {
							showToast("获取交易信息失败");
							pullRefreshComsumeList.onRefreshComplete();
						}
					} catch (Exception e) {
						showToast("获取交易信息失败");
						pullRefreshComsumeList.onRefreshComplete();
					}
				} else {
					showToast("获取交易信息失败!");
					pullRefreshComsumeList.onRefreshComplete();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_order_list_activity);

		application = (GalvirelAutoApplication) getApplication();
		mDataLoader = new DataLoader(TradeOrderActivity.this);
		// 把当前页面加入到kuanterAutoApplication全局Activity管理列表里
		application.addActivity(TradeOrderActivity.this);
		Intent intent = this.getIntent();
		if(intent != null){
			// Stays null when the extra is absent, and onResume then takes the default branch.
			loadCategory = intent.getStringExtra(detail_catagory_key);
		}

		
		initView();

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		tradeAll = findViewById(R.id.tradeAll);
		tradeAll.setOnClickListener(this);
		//默认选中全部
		tradeAll.setSelected(true);
		tradeComsume = findViewById(R.id.tradeComsume);
		tradeComsume.setOnClickListener(this);
		tradeRecharge = findViewById(R.id.tradeRecharge);
		tradeRecharge.setOnClickListener(this);
		
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		commonTitle.setText(getResources().getString(R.string.trade_detail));
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		rightOptBtn = (ImageButton) findViewById(R.id.rightOptBtn);

		backToHomeBtn.setOnClickListener(this);
		rightOptBtn.setOnClickListener(this);
		
		// 交易记录
		pullRefreshComsumeList = (PullToRefreshListView) findViewById(R.id.pullRefreshComsumeList);
		// Pulling down from the top reloads the first page; pulling up from the bottom fetches the
		// next one.
		pullRefreshComsumeList.setMode(Mode.BOTH);
		pullRefreshComsumeList.setScrollingWhileRefreshingEnabled(false);
		ListView actualListView = pullRefreshComsumeList.getRefreshableView();
		pullRefreshComsumeList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Hidden while loading; the handler shows it again only if the reply is empty and
				// no rows remain.
				tradeDetailListNull.setVisibility(View.GONE);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A pull from the start sends 0. Otherwise the current row count is sent, so with
				// 20 rows shown the request carries 20 and pageSize 10.
				if (direction != null && !direction.equals(Mode.PULL_FROM_END)) {
					TradeLogApi.tradeOrderList(AccessTokenUtil.getAccessToken(mContext), 0, pageSize, mDataLoader, mConsumeListHandler);
				} else {
					TradeLogApi.tradeOrderList(AccessTokenUtil.getAccessToken(mContext), consumerLogList.size(), pageSize, mDataLoader, mConsumeListHandler);
				}
			}
		});
		pullRefreshComsumeList.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode pDirection) {
				// Records which end is being pulled, so onRefresh and the handler agree on reload
				// versus append.
				direction = pDirection;
			}
		});
		consumerLogList = new LinkedList<TradeOrder>();
		mComsumeListAdapter = new TradeOrderListAdapter(getLayoutInflater(), consumerLogList);
		actualListView.setHeaderDividersEnabled(false);
		actualListView.setAdapter(mComsumeListAdapter);
		actualListView.setOnItemClickListener(this);
		tradeDetailListNull = findViewById(R.id.tradeDetailListNull);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume runs on every return to the foreground, so the list is fetched again each time.
		// The recharge extra selects that tab and loads through refreshTypeData.
		if(loadCategory != null && loadCategory.equals(detail_catagory_recharge)){
			categoryId = "2";
			refreshTypeData();
			tradeAll.setSelected(false);
			tradeComsume.setSelected(false);
			tradeRecharge.setSelected(true);
		}else{
			// As a pull from the start: the handler replaces the list with the first page.
			direction = Mode.PULL_FROM_START;
			showProgress("正在加载数据...");
			TradeLogApi.tradeOrderList(AccessTokenUtil.getAccessToken(mContext), 0, pageSize, mDataLoader, mConsumeListHandler);
		}
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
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
		// Pairs with the addActivity call in onCreate.
		application.finishActivity(this);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.tradeAll:
			categoryId = "";
            // Tapping the tab already selected sends no request.
            if(!tradeAll.isSelected()) {
                refreshTypeData();
            }
			// Selection flags are set after the isSelected check, so the check sees the tab state
			// from before this tap.
			tradeAll.setSelected(true);
			tradeComsume.setSelected(false);
			tradeRecharge.setSelected(false);
			break;
		case R.id.tradeComsume:
			categoryId = "1";
            if(!tradeComsume.isSelected()) {
                refreshTypeData();
            }
			tradeAll.setSelected(false);
			tradeComsume.setSelected(true);
			tradeRecharge.setSelected(false);
			break;
		case R.id.tradeRecharge:
			categoryId = "2";
            if(!tradeRecharge.isSelected()) {
                refreshTypeData();
            }
			tradeAll.setSelected(false);
			tradeComsume.setSelected(false);
			tradeRecharge.setSelected(true);
			break;
		default:
			break;
		}
	}


	public void refreshTypeData(){
		// PULL_FROM_END makes the handler append to the empty list created below; with a start of
		// 0, the rows become just the first page.
		direction = Mode.PULL_FROM_END;
		// A new instance rather than clear(), so it has to be passed to the adapter before
		// notifying.
		consumerLogList = new LinkedList<TradeOrder>();
		mComsumeListAdapter.setmConsumerLogList(consumerLogList);
		mComsumeListAdapter.notifyDataSetChanged();
		showProgress("正在加载数据...");
		TradeLogApi.tradeOrderList(AccessTokenUtil.getAccessToken(mContext), 0, pageSize, mDataLoader, mConsumeListHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (consumerLogList != null) {
			consumerLogList.size();
		}
	}

}
