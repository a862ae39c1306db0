/*
 * Shows a paged, pull-to-refresh list of balance change records fetched through
 * UserInfoApi.balanceChangeRecordList. The refresh listener, refreshTypeData and the Handler share
 * consumerLogList and the direction field. A pull sets direction, the request uses it to choose
 * its start offset, and the handler uses it again to decide whether to append or replace the page
 * it receives. Pulling from the end loads the next pageSize records after those already held, and
 * pulling from the start reloads the first page. Each resume empties the list and fetches page
 * one, and every handler path ends the refresh animation.
 */
package com.galvirel.kuanterauto.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.BalanceChangeRecordListAdapter;
import com.galvirel.kuanterauto.api.UserInfoApi;
import com.galvirel.kuanterauto.model.BalanceChangeRecord;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class BalanceChangeRecordActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private GalvirelAutoApplication application;

    private ImageButton backToHomeBtn;
    private ImageButton rightOptBtn;
    private TextView commonTitle;
    private PullToRefreshListView pullRefreshComsumeList;
    /**
     * This is the record list the adapter shows. refreshTypeData replaces this object, so the
     * handler hands the current list back to the adapter after each response.
     */
    private LinkedList<BalanceChangeRecord> consumerLogList;
    private BalanceChangeRecordListAdapter mComsumeListAdapter;
    private DataLoader mDataLoader;
    private View tradeDetailListNull;
    /**
     * Holds the last pull direction reported by the pull event listener. It is null before any
     * pull and is then treated like PULL_FROM_END, meaning load-more.
     */
    public PullToRefreshBase.Mode direction;
    /**
     * Number of records requested per call; it is also the step between load-more offsets.
     */
    private static final int pageSize = 15;
    private String loadCategory;

    /**
     * 交易信息返回数据
     */
    private Handler mConsumeListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries the response body as a String in obj, and message -1 signals a
            // failed call.
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    // This literal string is treated as a network error marker; any other text is
                    // parsed as JSON.
                    if (!result.equals("网络连接错误")) {
                        // 解析服务器返回的json数据
                        try {
                            // 根据返回数据判断是否有效,若有效则显示数据
                            BaseResponse<List<BalanceChangeRecord>> tradeLogListResp = JSON.parseObject(result, new TypeReference<BaseResponse<List<BalanceChangeRecord>>>() {
                            });
                            if (tradeLogListResp.getCode() == ResponseCodeConstants.success) {
                                List<BalanceChangeRecord> tConsumerLogList = tradeLogListResp.getData();
                                // An empty page shows the empty placeholder only when nothing is
                                // loaded yet, so a load-more that returns nothing keeps the
                                // existing rows visible.
                                if (tConsumerLogList == null || tConsumerLogList.size() == 0) {
                                    if (consumerLogList.size() == 0) {
                                        tradeDetailListNull.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    tradeDetailListNull.setVisibility(View.GONE);
                                    // Example: with 30 records held, a pull from the end appends
                                    // the page as rows 31 to 45, while a pull from the start
                                    // clears the list and keeps only the new first page.
                                    if (direction == null
                                            || direction
                                            .equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
                                        for (BalanceChangeRecord cLog : tConsumerLogList) {
                                            consumerLogList.addLast(cLog);
                                        }
                                    } else {
                                        consumerLogList.clear();
                                        for (BalanceChangeRecord cLog : tConsumerLogList) {
                                            consumerLogList.addLast(cLog);
                                        }
                                    }
                                }
                                // The list is passed again because refreshTypeData may have
                                // swapped consumerLogList for a new object since the adapter last
                                // received it.
                                mComsumeListAdapter
                                        .setmConsumerLogList(consumerLogList);
                                mComsumeListAdapter.notifyDataSetChanged();
                                pullRefreshComsumeList.onRefreshComplete();
                            } else {
                                showToast("获取交易信息失败");
                                pullRefreshComsumeList.onRefreshComplete();
                                return;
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
                case -1:
                    showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
                    pullRefreshComsumeList.onRefreshComplete();
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.balance_change_order_list_activity);

        application = (GalvirelAutoApplication) this.getApplication();
        mDataLoader = new DataLoader(this);
        // 初始化页面元素,并添加页面监听
        this.application.addActivity(this);
        this.initView();

    }

    /**
     * 初始化页面元素,并添加页面监听
     */
    private void initView() {
        commonTitle = (TextView) this.findViewById(R.id.commonTitle);
        commonTitle.setText(getResources()
                .getString(R.string.account_change_detail));
        backToHomeBtn = (ImageButton) this.findViewById(R.id.backToHomeBtn);
        rightOptBtn = (ImageButton) this.findViewById(R.id.rightOptBtn);
        backToHomeBtn.setOnClickListener(BalanceChangeRecordActivity.this);
        rightOptBtn.setOnClickListener(BalanceChangeRecordActivity.this);

        pullRefreshComsumeList = (PullToRefreshListView) this
                .findViewById(R.id.pullRefreshComsumeList);
        // BOTH lets the user pull down to reload the first page and pull up to load more.
        // Scrolling is disabled while a request runs.
        pullRefreshComsumeList.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshComsumeList.setScrollingWhileRefreshingEnabled(false);
        ListView actualListView = pullRefreshComsumeList.getRefreshableView();

        pullRefreshComsumeList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // start and limit are the offset and page size sent to the server.
                        int start = 0;
                        int limit = 0;
                        // Hides the empty placeholder while the request is in flight; the handler
                        // shows it again only if the list is still empty afterwards.
                        tradeDetailListNull.setVisibility(View.GONE);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        if (direction == null
                                || direction
                                .equals(PullToRefreshBase.Mode.PULL_FROM_END)) {

                            // Load-more uses the number of records already held as the offset: for
                            // example, 15 records held gives start 15 and limit 15.
                            start = consumerLogList.size();
                            limit = pageSize;
                        } else {
                            start = 0;
                            limit = pageSize;
                        }
                        UserInfoApi.balanceChangeRecordList(AccessTokenUtil.getAccessToken(mContext), start, limit, mDataLoader, mConsumeListHandler);

                    }
                });

        pullRefreshComsumeList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State event, PullToRefreshBase.Mode direction) {
                // The refresh listener and the handler both read this field, so the offset and the
                // append-or-replace choice follow the most recent pull.
                BalanceChangeRecordActivity.this.direction = direction;
            }

        });
        // The list must exist before the adapter is built, because the adapter receives it in its
        // constructor.
        consumerLogList = new LinkedList<BalanceChangeRecord>();
        mComsumeListAdapter = new BalanceChangeRecordListAdapter(getLayoutInflater(), consumerLogList);
        actualListView.setHeaderDividersEnabled(false);
        // The shared loading view is shown while the adapter has no rows.
        actualListView.setEmptyView(findViewById(R.id.common_list_load));
        actualListView.setAdapter(mComsumeListAdapter);
        actualListView.setOnItemClickListener(this);
        tradeDetailListNull = this.findViewById(R.id.tradeDetailListNull);

    }

    @Override
    protected void onResume() {

        super.onResume();
        // The list is reloaded from the first page each time the screen resumes.
        refreshTypeData();
        MobclickAgent.onResume(this);// 友盟统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// 友盟统计
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the addActivity call in onCreate.
        this.application.finishActivity(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backToHomeBtn:
                this.finish();
                overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Starts over from page one. A fresh empty list goes to the adapter so the old rows disappear
     * at once. direction is set to PULL_FROM_END so the handler appends the first page to that
     * empty list. The request then asks for offset 0 with pageSize records.
     */
    public void refreshTypeData() {
        direction = PullToRefreshBase.Mode.PULL_FROM_END;
        consumerLogList = new LinkedList<BalanceChangeRecord>();
        mComsumeListAdapter.setmConsumerLogList(consumerLogList);
        mComsumeListAdapter.notifyDataSetChanged();
        UserInfoApi.balanceChangeRecordList(AccessTokenUtil.getAccessToken(mContext), 0, pageSize, mDataLoader, mConsumeListHandler);
    }
}
