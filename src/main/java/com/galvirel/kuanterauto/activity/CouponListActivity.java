/*
 * Shows a paged coupon list filtered by one of three categories, fetching ten items per request
 * through CouponInfoApi.couponList and applying each reply in mDiscountTicketListHandler. The
 * pull-event listener stores the pull direction in direction, and both onRefresh and the handler
 * read it. A pull from the start asks from index 0 and replaces the items. A pull from the end, or
 * a null direction, asks from the current size and appends. onResume and switchCatalog empty the
 * list and set direction to PULL_FROM_END, so their first page is appended to an empty list;
 * categoryId is sent with every request.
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
import com.galvirel.kuanterauto.adapter.CouponListAdapter;
import com.galvirel.kuanterauto.api.CouponInfoApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.CouponInfo;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 优惠券列表
 */
@SuppressLint("HandlerLeak")
public class CouponListActivity extends BaseActivity implements OnClickListener,OnItemClickListener {
	private GalvirelAutoApplication application;
	private ImageButton backToHomeBtn,rightOptBtn;
	private TextView washCatalog,beautyCatalog,allCatalog;
	private EditText exchangeEt;
	private Button submitExchageBtn;
	private View disCountTicketListNull;
	//显示
	private PullToRefreshListView  pullRefreshDiscountTicketList;
	/**
	 * Loads add to this list in place. The adapter shows its own expanded copy, so each change is
	 * handed to it with setmDiscountTicketList.
	 */
	private LinkedList<CouponInfo> mDiscountTicketInfoList;
	private CouponListAdapter mDiscountTicketListAdapterV3;
	//网络
	private DataLoader dataloader;
	/**
	 * Last direction reported by the pull-event listener, or PULL_FROM_END when set by onResume
	 * and switchCatalog; null only before either has run, and every test treats null like a pull
	 * from the end.
	 */
	public Mode direction;
	/**
	 * Used as the limit of every request; with full pages the offset of a load-more grows by this
	 * step, e.g. after two full pages the list holds 20 and the next pull from the end asks from
	 * index 20.
	 */
	private static final int pageSize = 10;
	//分类ids： 501/2：洗车 501/3：美容  ""：全部
	private String categoryId = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list_activity);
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
		
		disCountTicketListNull = findViewById(R.id.disCountTicketListNull);
		
		//初始化优惠券列表
		pullRefreshDiscountTicketList = (PullToRefreshListView) findViewById(R.id.pullRefreshDiscountTicketList);
		// Either end can be pulled; the end pulled decides in onRefresh whether to restart or to
		// append.
		pullRefreshDiscountTicketList.setMode(Mode.BOTH);
		pullRefreshDiscountTicketList.setScrollingWhileRefreshingEnabled(false);

		ListView actualListView = pullRefreshDiscountTicketList.getRefreshableView();
		
		pullRefreshDiscountTicketList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Current date and time in abbreviated form, shown as the last-updated text of the
				// pull header.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				
				// Hidden at the start of every pull; the handler shows it again only if the reply
				// leaves the list with no items.
				disCountTicketListNull.setVisibility(View.GONE);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				int startIndex = 0;
				int limit = pageSize;
				// Only PULL_FROM_START restarts at 0; otherwise the held item count is the offset,
				// e.g. 13 items held gives startIndex 13 and limit 10.
				if (direction != null && !direction.equals(Mode.PULL_FROM_END)) {	//直接刷新
					startIndex = 0;
				} else {	//加载更多
					startIndex = mDiscountTicketInfoList.size();
				}
				CouponInfoApi.couponList(categoryId,startIndex,limit,dataloader,mDiscountTicketListHandler);
			}
		});
		pullRefreshDiscountTicketList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			public void onPullEvent(
					PullToRefreshBase<ListView> refreshView,
					State state, Mode pDirection) {
				// Kept in a field so onRefresh and the reply handler can both see which end this
				// pull came from.
				direction = pDirection;
			}
		});
		
		// Created once and only ever cleared or appended to in place; the same instance is handed
		// to the adapter below.
		mDiscountTicketInfoList = new LinkedList<CouponInfo>();
		//优惠券列表
		mDiscountTicketListAdapterV3 = new CouponListAdapter(this,getLayoutInflater(),mDiscountTicketInfoList);
		actualListView.setHeaderDividersEnabled(false);
		actualListView.setAdapter(mDiscountTicketListAdapterV3);
		actualListView.setOnItemClickListener(this);
		application.addActivity(this);
	}
	
	protected void onResume() {
		super.onResume();
		// The dialog is closed by the handler, which calls finishProgress for any message it
		// receives.
		showProgress("加载数据中...");
		// A pull-from-end direction with an emptied list makes the reply append to nothing, which
		// gives a fresh first page, and an empty reply then clears nothing more.
		direction = Mode.PULL_FROM_END;
		int startIndex = 0;
		int limit = pageSize;
		
		// Emptied on each return to the screen so the reload can start from index 0 without
		// duplicating rows already held.
		if(mDiscountTicketInfoList != null){
			mDiscountTicketInfoList.clear();
		}
		CouponInfoApi.couponList(categoryId,startIndex,limit,dataloader,mDiscountTicketListHandler);
		// Starts the analytics session that onPause ends.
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
		// Opens the help screen, sliding in from the right, the reverse of the back animation.
		case R.id.rightOptBtn:
			Intent intent = new Intent();
        	intent.setClass(CouponListActivity.this, CouponHelpActivity.class);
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
			// A toast asks for a code when StringUtils.isNotEmpty rejects the text.
			String exchageCode = exchangeEt.getEditableText().toString();
			if(!StringUtils.isNotEmpty(exchageCode)){
				showToast("兑换码不许为空");
			}
			break;
		}
	}
	/**
	 * Moves the highlight to pCatalog and maps it to a categoryId; a reload happens only when the
	 * id really changes, so tapping the active tab, e.g. the all tab while categoryId is already
	 * "", clears nothing and sends no request.
	 */
	private void switchCatalog(TextView pCatalog){
		// All three are deselected first so that only the tab matched below ends up highlighted.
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
			// Rows of the old category are removed and redrawn away before the request goes out.
			mDiscountTicketInfoList.clear();
			mDiscountTicketListAdapterV3.setmDiscountTicketList(mDiscountTicketInfoList);
			mDiscountTicketListAdapterV3.notifyDataSetChanged();
			int startIndex = 0;
			int limit = pageSize;
			
			showProgress("数据加载中...");
			// A reply still due for the previous category must not land in this one.
			dataloader.releaseRes();
			// Same setup as onResume: the first page of the new category is appended to the
			// emptied list from index 0.
			direction = Mode.PULL_FROM_END;
			CouponInfoApi.couponList(categoryId,startIndex,limit,dataloader,mDiscountTicketListHandler);
		}
	}
	
	/**
	 * 优惠券数据
	 */
	private Handler mDiscountTicketListHandler = new Handler(){
		// Handles each reply on the main thread. what 1 carries the body as a String in obj, and
		// what -1 means the connection failed; any other value only closes the dialog.
		public void handleMessage(Message msg) {
			finishProgress();
			switch (msg.what) {
			case 1: //成功
				String result = (String) msg.obj;
				// A body equal to this error text is treated as a network failure instead of being
				// parsed as JSON.
				if (!result.equals("网络连接错误")) {
					try {
						BaseResponse<List<CouponInfo>> discountTicketListResp = JSON.parseObject(result, new TypeReference<BaseResponse<List<CouponInfo>>>(){});
						// Only the success code touches the list; any other code keeps the items
						// and just resets the pull header.
						if (discountTicketListResp.getCode() == ResponseCodeConstants.success){
							List<CouponInfo> tDiscountTicketInfoList = discountTicketListResp.getData();
							// Null or empty data adds nothing; after a pull from the start it empties
							// the list. The empty view appears only when the list holds no items at
							// all, so an empty load-more page keeps what is shown.
							if (tDiscountTicketInfoList != null && tDiscountTicketInfoList.size()!=0) {
								disCountTicketListNull.setVisibility(View.GONE);
								// Same direction test as onRefresh, so a reply is applied the way
								// its request was made: after a pull from the start its items
								// replace the old ones, otherwise they follow them.
								if (direction != null&& !direction.equals(Mode.PULL_FROM_END)) {// 直接刷新
									mDiscountTicketInfoList.clear();
									for (CouponInfo tDiscountTicketInfo : tDiscountTicketInfoList) {
										mDiscountTicketInfoList.addLast(tDiscountTicketInfo);
									}
								} else {// 加载更多
									for (CouponInfo tDiscountTicketInfo : tDiscountTicketInfoList) {
										mDiscountTicketInfoList.addLast(tDiscountTicketInfo);
									}
								}
							} else {
								if (direction != null&& !direction.equals(Mode.PULL_FROM_END)) {// 直接刷新
									mDiscountTicketInfoList.clear();
								}
								//加载更多没有数据
								if (mDiscountTicketInfoList.size() == 0) {
									disCountTicketListNull.setVisibility(View.VISIBLE);
								}
							}
							// Hands the list to the adapter, which expands its own copy, then redraws.
							mDiscountTicketListAdapterV3.setmDiscountTicketList(mDiscountTicketInfoList);
							mDiscountTicketListAdapterV3.notifyDataSetChanged();
							// Every what-1 outcome, parse failures included, ends with
							// onRefreshComplete so the pull header is reset.
							pullRefreshDiscountTicketList.onRefreshComplete();
						} else {	//返回错误
							pullRefreshDiscountTicketList.onRefreshComplete();
							showToast("获取优惠券信息失败");
						}
					} catch (Exception e) {
						//如果解析出错，直接提示失败
						showToast("获取优惠券信息失败");
						e.printStackTrace();
						pullRefreshDiscountTicketList.onRefreshComplete();
					}
				} else {//网络连接错误
					showToast("获取优惠券信息失败,网络错误!");
					pullRefreshDiscountTicketList.onRefreshComplete();
				}
				break;
			case -1://出错
				showToast("连接服务器失败,请检查网络稍候重试!");
				// Also resets the header here, since no list change follows a failed connection.
				pullRefreshDiscountTicketList.onRefreshComplete();
				break;
			}
		};
	};

	/**
	 * Rows are wired to this listener in onCreate; a tap runs no code here.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
