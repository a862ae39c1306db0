/*
 * Shows a paged list of red packets filtered by one of three categories, fetching ten at a time
 * through LuckMoneyApi.luckymoneyList and applying each reply in mRedPackageListHandler. The field
 * direction, written by the pull-event listener, onResume and switchCatalog, ties each request to
 * how its reply is applied. A pull from the start requests index 0 and replaces the items. A pull
 * from the end, or a null direction, requests from the held count and appends. Resuming the screen
 * or changing category empties the list and appends the first page to it.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.navisdk.util.common.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.LuckMoneyListAdapter;
import com.galvirel.kuanterauto.api.LuckMoneyApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.LuckMoneyInfo;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class LuckMoneyActivity extends BaseActivity implements OnClickListener,OnItemClickListener {
	private GalvirelAutoApplication application;
	private ImageButton backToHomeBtn,rightOptBtn;
	private TextView washCatalog,beautyCatalog,allCatalog;
	private EditText exchangeEt;
	private Button submitExchageBtn;
	private View redPackageListNull;
	//显示
	private PullToRefreshListView pullRefreshRedPackageList;
	/**
	 * Holds every page loaded so far for the current category; its size is the offset of the next
	 * load-more.
	 */
	private LinkedList<LuckMoneyInfo> mRedPacketInfoList;
	private LuckMoneyListAdapter mRedPackageListAdapterV3;
	//网络
	private DataLoader dataloader;
	/**
	 * Null only until the first pull event or onResume; every check treats null the same as
	 * PULL_FROM_END.
	 */
	public Mode direction;
	/**
	 * Limit of each request, e.g. three full pages loaded means 30 held and the next pull from the
	 * end asks from 30.
	 */
	private static final int pageSize = 10;
	//分类ids： 501/2：洗车 501/3：美容  ""：全部
	private String categoryId = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luck_money_list_activity);
		application = (GalvirelAutoApplication)getApplication();
		dataloader = new DataLoader(this);
		
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		backToHomeBtn.setOnClickListener(this);
		
		rightOptBtn = (ImageButton) findViewById(R.id.rightOptBtn);
		rightOptBtn.setOnClickListener(this);

		washCatalog = (TextView) findViewById(R.id.washCatalog);
		beautyCatalog = (TextView) findViewById(R.id.beautyCatalog);
		allCatalog = (TextView) findViewById(R.id.allCatalog);
		washCatalog.setOnClickListener(this);
		beautyCatalog.setOnClickListener(this);
		allCatalog.setOnClickListener(this);
		allCatalog.setSelected(true);
		
		exchangeEt = (EditText) findViewById(R.id.exchangeEt);
		
		submitExchageBtn = (Button) findViewById(R.id.submitExchageBtn);
		submitExchageBtn.setOnClickListener(this);
		
		redPackageListNull = findViewById(R.id.redPackageListNull);
		
		//初始化红包列表
		pullRefreshRedPackageList = (PullToRefreshListView) findViewById(R.id.pullRefreshRedPackageList);
		// Pulling from the top reloads from the start; pulling from the bottom fetches the next
		// page.
		pullRefreshRedPackageList.setMode(Mode.BOTH);
		pullRefreshRedPackageList.setScrollingWhileRefreshingEnabled(false);

		ListView actualListView = pullRefreshRedPackageList.getRefreshableView();
		
		pullRefreshRedPackageList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				
				// The empty view is hidden while loading; the handler shows it again only when the
				// list ends up with no items.
				redPackageListNull.setVisibility(View.GONE);
				
				
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				int startIndex = 0;
				int limit = pageSize;
				
				// A pull from the start resets the offset; anything else continues after the last
				// held item, e.g. 7 held gives startIndex 7.
				if (direction != null && !direction.equals(Mode.PULL_FROM_END)) {	//直接刷新
					startIndex = 0;
				} else {	//加载更多
					startIndex = mRedPacketInfoList.size();
				}
				
				LuckMoneyApi.luckymoneyList(categoryId,startIndex,limit,dataloader,mRedPackageListHandler);
			}
		});
		pullRefreshRedPackageList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			public void onPullEvent(
					PullToRefreshBase<ListView> refreshView,
					State state, Mode pDirection) {
				// Remembered so both the request here and the later reply use the direction of
				// this pull.
				direction = pDirection;
			}
		});
		
		// Built once and shared with the adapter; later code clears or appends to it instead of
		// replacing it.
		mRedPacketInfoList = new LinkedList<LuckMoneyInfo>();
		//红包列表
		mRedPackageListAdapterV3 = new LuckMoneyListAdapter(this,getLayoutInflater(),mRedPacketInfoList);
		actualListView.setHeaderDividersEnabled(false);
		actualListView.setAdapter(mRedPackageListAdapterV3);
		actualListView.setOnItemClickListener(this);
		application.addActivity(this);
	}
	
	protected void onResume() {
		super.onResume();
		showProgress("加载数据中...");
		// With the list emptied just below, load-more direction makes the first page start at
		// index 0 and append to nothing.
		direction = Mode.PULL_FROM_END;
		int startIndex = 0;
		int limit = pageSize;
		if(mRedPacketInfoList != null){
			mRedPacketInfoList.clear();
			// Redraws right away so no stale rows show while the request is pending.
			mRedPackageListAdapterV3.notifyDataSetChanged();
		}
		LuckMoneyApi.luckymoneyList(categoryId,startIndex,limit,dataloader,mRedPackageListHandler);
		// Pairs with MobclickAgent.onPause for analytics session timing.
		MobclickAgent.onResume(this); 
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
		
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		switch(v.getId()){
		//回到上一页
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.rightOptBtn:
			Intent intent = new Intent();
        	// The help button leads to CouponHelpActivity, the same help screen the coupon list
        	// uses.
        	intent.setClass(LuckMoneyActivity.this, CouponHelpActivity.class);
        	startActivity(intent);
        	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		//全类别
		case R.id.allCatalog:
			switchCatalog(allCatalog);
			break;
		//洗车	
		case R.id.washCatalog:
			switchCatalog(washCatalog);
			break;
		//美容
		case R.id.beautyCatalog:
			switchCatalog(beautyCatalog);
			break;
		//兑换
		case R.id.submitExchageBtn:
			String exchageCode = exchangeEt.getEditableText().toString();
			// When StringUtils.isNotEmpty rejects the entered code, a toast says a code is
			// required.
			if(!StringUtils.isNotEmpty(exchageCode)){
				showToast("兑换码不许为空");
			}
			break;
		}
	}
	/**
	 * Highlights only the matched tab and stores its category id; the list is cleared and
	 * refetched only if the id differs from the one held, e.g. tapping the wash tab twice reloads
	 * once.
	 */
	private void switchCatalog(TextView pCatalog){
		washCatalog.setSelected(false);
		beautyCatalog.setSelected(false);
		allCatalog.setSelected(false);
		boolean isChange = false;
		if (washCatalog == pCatalog) {
			washCatalog.setSelected(true);
			if(!"501/2".equals(categoryId)){
				isChange = true;
			}
			categoryId = "501/2";
		} else if (beautyCatalog == pCatalog) {
			beautyCatalog.setSelected(true);
			if(!"501/3".equals(categoryId)){
				isChange = true;
			}
			categoryId = "501/3";
		} else if (allCatalog == pCatalog) {
			allCatalog.setSelected(true);
			if(!"".equals(categoryId)){
				isChange = true;
			}
			categoryId = "";
		}
		if(isChange){
			// Old-category rows are cleared and the view redrawn before the new first page is
			// requested.
			mRedPacketInfoList.clear();
			mRedPackageListAdapterV3.setLuckMoneyList(mRedPacketInfoList);
			mRedPackageListAdapterV3.notifyDataSetChanged();
			int startIndex = 0;
			int limit = pageSize;
			
			showProgress("数据加载中...");
			// A reply still due for the previous category must not land in this one.
			dataloader.releaseRes();
			direction = Mode.PULL_FROM_END;
			LuckMoneyApi.luckymoneyList(categoryId,startIndex,limit,dataloader,mRedPackageListHandler);
		}
	}
	
	
	/**
	 * Applies each reply on the main thread after closing the progress dialog. what 1 brings the
	 * body as a String and what -1 a connection failure; other values only close the dialog.
	 */
	@SuppressLint("HandlerLeak") private Handler mRedPackageListHandler = new Handler(){
		public void handleMessage(Message msg) {
			finishProgress();
			switch (msg.what) {
			case 1: 	//成功
				String result = (String) msg.obj;
				// This exact text marks a network failure rather than JSON, so it skips parsing.
				if (!result.equals("网络连接错误")) {
					try {
						BaseResponse<List<LuckMoneyInfo>> redPackageListResp = JSON.parseObject(result, new TypeReference<BaseResponse<List<LuckMoneyInfo>>>(){});
						// A non-success code leaves the list untouched and only resets the pull
						// header, without a toast.
						if (redPackageListResp.getCode() == ResponseCodeConstants.success){
							List<LuckMoneyInfo> redPacketInfoListTemp = redPackageListResp.getData();
							// Null or empty data adds nothing; after a pull from the start it empties
							// the list. The empty view shows only if nothing is held, so an empty
							// next page keeps earlier items.
							if (redPacketInfoListTemp != null && redPacketInfoListTemp.size()!=0) {
								redPackageListNull.setVisibility(View.GONE);
								// After a pull from the start the reply replaces the items;
								// otherwise it is added after them.
								if (direction != null&& !direction.equals(Mode.PULL_FROM_END)) {// 直接刷新
									mRedPacketInfoList.clear();
									for(LuckMoneyInfo tRedPacketInfo : redPacketInfoListTemp){
										mRedPacketInfoList.addLast(tRedPacketInfo);
									}
								} else {// 加载更多
									for(LuckMoneyInfo tRedPacketInfo : redPacketInfoListTemp){
										mRedPacketInfoList.addLast(tRedPacketInfo);
									}
								}
							} else {
								// An empty reply to a pull from the start clears the list, while
								// an empty next page keeps what is held.
								if (direction != null&& !direction.equals(Mode.PULL_FROM_END)) {// 直接刷新
									mRedPacketInfoList.clear();
								}
								//加载更多没有数据
								if (mRedPacketInfoList.size() == 0) {
									redPackageListNull.setVisibility(View.VISIBLE);
								}
							}
							// The adapter is given the list and redrawn whether items were added,
							// cleared or left as they were.
							mRedPackageListAdapterV3.setLuckMoneyList(mRedPacketInfoList);
							mRedPackageListAdapterV3.notifyDataSetChanged();
							pullRefreshRedPackageList.onRefreshComplete();
						} else {	//返回错误
							pullRefreshRedPackageList.onRefreshComplete();
						}
					} catch (Exception e) {
						//如果解析出错，直接提示失败
						showToast("获取红包信息失败");
						e.printStackTrace();
						pullRefreshRedPackageList.onRefreshComplete();
					}
				} else {//网络连接错误
					showToast("获取红包信息失败!");
					pullRefreshRedPackageList.onRefreshComplete();
				}
				break;
			case -1://出错
				showToast("连接服务器失败,请检查网络稍候重试!");
				// Header reset so the list can be pulled again after a failed connection.
				pullRefreshRedPackageList.onRefreshComplete();
				break;
			}
		};
	};
	
	/**
	 * Row taps reach this listener but run no code.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
