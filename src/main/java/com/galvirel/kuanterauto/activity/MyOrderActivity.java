/*
 * Shows the order records fetched with the stored access token in a pull-to-refresh list that can
 * be pulled from either end. Records arrive in pages of up to ten through
 * TradeLogApi.tradeOrderList. Each request reports to mConsumeListHandler, which parses the JSON
 * body and then either appends records it has not seen or replaces the whole list, depending on
 * the direction of the latest pull. The direction field is the state shared by the pull listener,
 * the refresh listener and the handler. A first page is requested on every resume, and
 * refreshTypeData empties the list and reloads it.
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
import com.galvirel.kuanterauto.adapter.MyOrderListAdapter;
import com.galvirel.kuanterauto.api.TradeLogApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ConsumptionOrderRecord;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 我的订单列表
 */
public class MyOrderActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

  /**
   * Intent extra key; its string value is read into loadCategory in onCreate.
   */
  public static final String detail_catagory_key = "detail_catagory";

  public static final String detail_catagory_all = "all";
  public static final String detail_catagory_recharge = "recharge";
  public static final String detail_catagory_comsume = "comsume";
  /**
   * Page size for pull-up paging; onResume, refreshTypeData and the pull-down path pass a literal
   * 10, the same amount.
   */
  private static final int pageSize = 10;
  private TextView commonTitle;
  private ImageButton backToHomeBtn;
  private ImageButton rightOptBtn;
  private DataLoader mDataLoader;
  /**
   * Records that back the adapter. The handler changes this list in place and refreshTypeData
   * swaps in a new one, so the adapter is handed the current reference through setmConsumerLogList
   * after each change.
   */
  private LinkedList<ConsumptionOrderRecord> consumerLogList;

  private MyOrderListAdapter mComsumeListAdapter;
  private PullToRefreshListView pullRefreshComsumeList;
  /**
   * Last pull direction reported by the pull listener. It is null until the first pull, and both
   * the refresh listener and the handler treat null like PULL_FROM_END.
   */
  public Mode direction;
  private View tradeDetailListNull;
  /**
   * Loading view, also registered as the list's empty view, so it shows while no records are held;
   * the handler hides it on every message.
   */
  private View commonListLoad;
  private GalvirelAutoApplication application;
  private String loadCategory;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_order_list_activity);
    application = (GalvirelAutoApplication) getApplication();
    mDataLoader = new DataLoader(this);
    // Paired with the finishActivity call in onDestroy.
    application.addActivity(this);
    final Intent intent = getIntent();
    if (intent != null) {
      loadCategory = intent.getStringExtra(detail_catagory_key);
    }
    initView();
  }

  private void initView() {
    commonTitle = (TextView) findViewById(R.id.commonTitle);
    commonTitle.setText(getResources().getString(R.string.my_order));
    backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
    rightOptBtn = (ImageButton) findViewById(R.id.rightOptBtn);
    backToHomeBtn.setOnClickListener(this);
    rightOptBtn.setOnClickListener(this);
    pullRefreshComsumeList = (PullToRefreshListView) findViewById(R.id.pullRefreshComsumeList);
    // Pulling down from the start refetches the first page and replaces the list; pulling up from
    // the end fetches the next page.
    pullRefreshComsumeList.setMode(Mode.BOTH);
    pullRefreshComsumeList.setScrollingWhileRefreshingEnabled(false);

    final ListView actualListView = pullRefreshComsumeList.getRefreshableView();

    // Set a listener to be invoked when the list should be refreshed.
    pullRefreshComsumeList.setOnRefreshListener(new OnRefreshListener<ListView>() {

      @Override
      public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
        // Do work to refresh the list here.
        final String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // The no-data view is hidden for the duration of the request; the handler shows it again
        // only when a success leaves the list empty.
        tradeDetailListNull.setVisibility(View.GONE);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // A pull-down keeps offset 0 and limit 10, so the first page is fetched again; the handler
        // then replaces the list because the direction is PULL_FROM_START.
        int startIndex = 0;
        int limit = 10;
        // 上拉加载更多
        if (direction == null || direction.equals(Mode.PULL_FROM_END)) {
          // The offset is the count already held. With 15 records held, a pull up asks for records
          // from index 15, at most 10 of them.
          startIndex = consumerLogList.size();
          limit = pageSize;
        }
        TradeLogApi.tradeOrderList(AccessTokenUtil.getAccessToken(mContext), startIndex, limit, mDataLoader,
            mConsumeListHandler);
      }
    });

    pullRefreshComsumeList.setOnPullEventListener(new OnPullEventListener<ListView>() {

      @Override
      public void onPullEvent(final PullToRefreshBase<ListView> refreshView, final State state,
          final Mode pDirection) {
        // Stored so that onRefresh and the handler can tell which end was pulled.
        direction = pDirection;

      }
    });
    consumerLogList = new LinkedList<ConsumptionOrderRecord>();
    mComsumeListAdapter = new MyOrderListAdapter(getLayoutInflater(), consumerLogList, this);
    actualListView.setHeaderDividersEnabled(false);
    actualListView.setAdapter(mComsumeListAdapter);
    actualListView.setOnItemClickListener(this);
    tradeDetailListNull = findViewById(R.id.tradeDetailListNull);
    commonListLoad = findViewById(R.id.common_list_load);
    // This is the same view as commonListLoad, so the loading view shows whenever the adapter has
    // no rows.
    actualListView.setEmptyView(findViewById(R.id.common_list_load));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Always requests the first page. While direction is null or PULL_FROM_END, the handler merges
    // the result into the held list and skips ids it already has, so pages loaded earlier stay on
    // screen. After a pull-down, the result replaces the list.
    TradeLogApi.tradeOrderList(AccessTokenUtil.getAccessToken(mContext), 0, 10, mDataLoader, mConsumeListHandler);
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onDestroy() {
    super.onDestroy();
    application.finishActivity(this);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.backToHomeBtn:
        finish();
        // Closes the screen with a slide to the right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        break;
      default:
        break;
    }
  }

  /**
   * Forcing PULL_FROM_END makes the handler append the reloaded first page into the new empty list
   * instead of taking the replace path.
   */
  public void refreshTypeData() {
    direction = Mode.PULL_FROM_END;
    consumerLogList = new LinkedList<ConsumptionOrderRecord>();
    mComsumeListAdapter.setmConsumerLogList(consumerLogList);
    mComsumeListAdapter.notifyDataSetChanged();
    TradeLogApi.tradeOrderList(AccessTokenUtil.getAccessToken(mContext), 0, 10, mDataLoader, mConsumeListHandler);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    int size = 0;
    if (consumerLogList != null) {
      size = consumerLogList.size();
    }
  }

  /**
   * Receives the result of every tradeOrderList call. When what is 1, obj is the response body
   * string; -1 means a server failure. Both paths call onRefreshComplete on every outcome, so the
   * pull indicator is released.
   */
  private Handler mConsumeListHandler = new Handler() {
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(final Message msg) {
      commonListLoad.setVisibility(View.GONE);
      switch (msg.what) {
        case 1:
          final String result = (String) msg.obj;
          // The loader passes this fixed network-error text in place of a body; it is not parsed.
          if (result.equals("网络连接错误")) {
            showToast("获取交易信息失败!");
            pullRefreshComsumeList.onRefreshComplete();
          } else {
            try {
              final BaseResponse<List<ConsumptionOrderRecord>> tradeLogListResp = JSON.parseObject(
                  result, new TypeReference<BaseResponse<List<ConsumptionOrderRecord>>>() {});
              if (tradeLogListResp.getCode() == ResponseCodeConstants.success) {
                final List<ConsumptionOrderRecord> tConsumerLogList = tradeLogListResp.getData();
                // An empty page shows the no-data view only when nothing is held. The list is left
                // untouched, so a pull-down that returns no records keeps the old ones.
                if (tConsumerLogList == null || tConsumerLogList.size() == 0) {
                  if (consumerLogList.size() == 0) {
                    tradeDetailListNull.setVisibility(View.VISIBLE);
                  }
                } else {
                  tradeDetailListNull.setVisibility(View.GONE);
                  // Append path: a new record is added only if no held record has the same getId()
                  // by ==, and order is kept. For example, with ids 1 to 10 held and a page of 9
                  // to 18, the records 11 to 18 are added.
                  if (direction == null || direction.equals(Mode.PULL_FROM_END)) {
                    for (final ConsumptionOrderRecord cLog : tConsumerLogList) {
                      boolean isAdd = false;
                      for (final ConsumptionOrderRecord tLog : consumerLogList) {
                        if (tLog.getId() == cLog.getId()) {
                          isAdd = true;
                        }
                      }
                      if (!isAdd) {
                        consumerLogList.addLast(cLog);
                      }
                    }

                  } else {
                    // Pull-down path: the list is emptied and refilled with the page in server
                    // order.
                    consumerLogList.clear();
                    for (final ConsumptionOrderRecord cLog : tConsumerLogList) {
                      consumerLogList.addLast(cLog);
                    }
                  }
                }
                mComsumeListAdapter.setmConsumerLogList(consumerLogList);
                mComsumeListAdapter.notifyDataSetChanged();
                // The notify shows the empty view again when nothing is held.
                commonListLoad.setVisibility(View.GONE);
                pullRefreshComsumeList.onRefreshComplete();

              } else {
                showToast("获取交易信息失败");
                pullRefreshComsumeList.onRefreshComplete();
              }

            } catch (final Exception e) {
              showToast("获取交易信息失败");
              pullRefreshComsumeList.onRefreshComplete();
            }
          }
          break;
        case -1:
          showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
          pullRefreshComsumeList.onRefreshComplete();
          break;
        default:
          break;
      }
    }
  };
}
