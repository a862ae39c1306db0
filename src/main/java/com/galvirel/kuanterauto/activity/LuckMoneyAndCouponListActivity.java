/*
 * Shows the user's vouchers as a pull-to-refresh list paged ten at a time, with tabs for two
 * voucher types and a drop-down popup that filters by category. Every load goes through
 * UserInfoApi with the shared DataLoader and ends in mDiscountTicketListHandler, which parses the
 * JSON reply into mDiscountTicketInfoList and refreshes the adapter. The field direction links the
 * request side to the reply side: the pull that last fired it decides both the start index sent
 * and whether the handler appends the reply or replaces the list. onResume and switchCatalog clear
 * the list and set direction to PULL_FROM_END, so the first page they fetch is appended to an
 * empty list.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.LuckMoneyAndCouponListAdapter;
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
 * desc  优惠券
 */
@SuppressLint("HandlerLeak")
public class LuckMoneyAndCouponListActivity
        extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     *当前优惠券类型   1 为红包  2为 优惠券
     */
    private String voucherType = "1";
    /**
     * Backing list shared by reference with the adapter; the handler appends to it or rebuilds it,
     * and its size is the start index of the next page when pulling from the end.
     */
    private LinkedList<VoucherInfo> mDiscountTicketInfoList;
    private DataLoader dataloader;
    private TextView luckMoneyTv;
    private TextView couponTv;
    /**
     * Tapping this label opens the category popup; it also shows the chosen category's name.
     */
    private TextView selectCatalog;
    /**
     * Holds the current category id as text, so switching voucher tabs re-queries with the same
     * category; the "all" option stores an empty string here.
     */
    private TextView catalogTvVal;
    private ImageButton backToHomeBtn;
    private GalvirelAutoApplication application;
    private PullToRefreshListView pullRefreshDiscountTicketList;
    /**
     * Last pull direction reported by the pull listener; null until the first pull event, and both
     * onRefresh and the handler treat null like PULL_FROM_END.
     */
    public PullToRefreshBase.Mode direction;
    /**
     * Page size sent as the limit of every request.
     */
    private static final int pageSize = 10;
    private PopupWindow queryConditionChoosePopupWindow;
    private ImageButton rightOptBtn;
    /**
     * Category id passed to requests from onResume and pull refreshes; null until a popup option
     * is picked, and the empty string once "all" is chosen.
     */
    private String choosedCategoryId = null;
    /**
     * Shown only when a successful reply leaves the list empty; any new pull hides it again.
     */
    private View disCountTicketListNull;

    private LuckMoneyAndCouponListAdapter mDiscountTicketListAdapterV3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.luckmoney_coupon_list_activity);
        application = (GalvirelAutoApplication) this.getApplication();
        this.dataloader = new DataLoader(this);
        backToHomeBtn = (ImageButton) this.findViewById(R.id.backToHomeBtn);
        backToHomeBtn.setOnClickListener(this);
        rightOptBtn = (ImageButton) this.findViewById(R.id.rightOptBtn);
        rightOptBtn.setOnClickListener(this);
        luckMoneyTv = (TextView) this.findViewById(R.id.luckMoneyTv);
        couponTv = (TextView) this.findViewById(R.id.couponTv);

        selectCatalog = (TextView)this.findViewById(R.id.selectCatalog);
        catalogTvVal = (TextView)this.findViewById(R.id.catalogTvVal);
        luckMoneyTv.setOnClickListener(this);
        couponTv.setOnClickListener(this);
        selectCatalog.setOnClickListener(this);
        // The luck-money tab starts selected, which matches the initial voucherType of "1".
        luckMoneyTv.setSelected(true);
        // 初始化优惠券列表
        disCountTicketListNull = this.findViewById(R.id.disCountTicketListNull);
        pullRefreshDiscountTicketList = (PullToRefreshListView) findViewById(R.id.pullRefreshDiscountTicketList);
        // BOTH lets the user pull from the top to reload and from the bottom to load the next
        // page.
        pullRefreshDiscountTicketList.setMode(PullToRefreshBase.Mode.BOTH);
        // Blocks scrolling while a load is in flight, so the list cannot shift under a page that
        // is about to be appended.
        pullRefreshDiscountTicketList.setScrollingWhileRefreshingEnabled(false);
        ListView actualListView = pullRefreshDiscountTicketList.getRefreshableView();
        // The list's empty view stays up while the list has no items, including while the first
        // page loads.
        actualListView.setEmptyView(this.findViewById(R.id.common_list_load));
        // Set a listener to be invoked when the list should be refreshed.
        pullRefreshDiscountTicketList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Hides the "no vouchers" view for the duration of the new load; the handler shows
                // it again if the result is still empty.
                disCountTicketListNull.setVisibility(View.GONE);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull from the start asks for the first page with startIndex 0; the reply then
                // replaces the list.
                int startIndex = 0;
                int limit = pageSize;
                if (direction != null && !direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
                    // pulled from the start: reload from the first item
                }
                else {
                    // Pulling from the end, or with no pull direction yet, continues after the
                    // loaded items: with 10 items loaded, the request asks for 10 more starting at
                    // index 10.
                    startIndex = mDiscountTicketInfoList.size();
                }

                // voucherType picks the endpoint: "1" asks for the luck-money list, any other
                // value for the coupon list.
                if ("1".equals(voucherType)) {
                    UserInfoApi.userLuckMoneyList(
                            AccessTokenUtil.getAccessToken(LuckMoneyAndCouponListActivity.this.mContext),
                            choosedCategoryId,
                            startIndex,
                            limit,dataloader,mDiscountTicketListHandler);
                }else {
                    UserInfoApi.userCouponList(
                            AccessTokenUtil.getAccessToken(LuckMoneyAndCouponListActivity.this.mContext),
                            choosedCategoryId,
                            startIndex,
                            limit,dataloader,mDiscountTicketListHandler);
                }


            }
        });


        // Remember the direction of the current pull
        pullRefreshDiscountTicketList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode pDirection) {
                // Pull events arrive before onRefresh, so the direction stored here is the one
                // onRefresh and the reply handler see.
                direction = pDirection;
            }
        });


        // The list must exist before the adapter is built, because the adapter is handed this same
        // instance.
        mDiscountTicketInfoList = new LinkedList<VoucherInfo>();
        mDiscountTicketListAdapterV3 = new LuckMoneyAndCouponListAdapter(this,this.getLayoutInflater(),mDiscountTicketInfoList);

        actualListView.setHeaderDividersEnabled(false);
        actualListView.setAdapter(mDiscountTicketListAdapterV3);
        actualListView.setOnItemClickListener(this);
        // Registers this screen with the application object.
        application.addActivity(this);
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Forces append mode so the first page fetched below fills the just-cleared list rather
        // than taking the replace path.
        direction = PullToRefreshBase.Mode.PULL_FROM_END;
        int startIndex = 0;
        int limit = this.pageSize;
        // Each resume drops what was shown and reloads from index 0, so returning from another
        // screen shows fresh data.
        if(mDiscountTicketInfoList!=null){
            mDiscountTicketInfoList.clear();
            mDiscountTicketListAdapterV3.notifyDataSetChanged();
        }
        if ("1".equals(voucherType)) {
            UserInfoApi.userLuckMoneyList(
                    AccessTokenUtil.getAccessToken(LuckMoneyAndCouponListActivity.this.mContext),
                    choosedCategoryId,
                    startIndex,
                    limit,dataloader,mDiscountTicketListHandler);
        }else {
            UserInfoApi.userCouponList(
                    AccessTokenUtil.getAccessToken(LuckMoneyAndCouponListActivity.this.mContext),
                    choosedCategoryId,
                    startIndex,
                    limit,dataloader,mDiscountTicketListHandler);
        }
        // Starts the analytics session for this screen; onPause closes it.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backToHomeBtn:
                // Closes the screen with a slide-out-to-the-right animation.
                finish();
                this.overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                break;
            case R.id.rightOptBtn:
                Intent intent = new Intent();
                intent.setClass(this,LuckMoneyCouponHelpActivity.class);
                this.startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.luckMoneyTv:
                // The check keeps a tap on the already-selected tab from reloading; selection is
                // flipped before switchCatalog, which reads it to set voucherType.
                if(!luckMoneyTv.isSelected()){
                    // Reuses the stored category id so the new tab loads with the same filter.
                    String catagoryId = catalogTvVal.getText().toString();
                    couponTv.setSelected(false);
                    luckMoneyTv.setSelected(true);
                    this.switchCatalog(catagoryId);
                }

                break;
            case R.id.couponTv:
                if(!couponTv.isSelected()){
                    String catagoryId = catalogTvVal.getText().toString();
                    couponTv.setSelected(true);
                    luckMoneyTv.setSelected(false);
                    this.switchCatalog(catagoryId);
                }
                break;

            case R.id.selectCatalog:
                View contentView = LayoutInflater.from(this).inflate(R.layout.query_category_choice_layout, null);
                // The popup is built once, on first use, and reused on later taps.
                if(queryConditionChoosePopupWindow == null ){
                    queryConditionChoosePopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                }

                // A background drawable is set before showing so that touches outside the popup
                // dismiss it.
                ColorDrawable cd = new ColorDrawable(0x000000);
                queryConditionChoosePopupWindow.setBackgroundDrawable(cd);
                queryConditionChoosePopupWindow.setOutsideTouchable(true);
                queryConditionChoosePopupWindow.setFocusable(true);
                queryConditionChoosePopupWindow.showAsDropDown(selectCatalog, 0, 0);
                // After showing, the background is swapped for a fully transparent one.
                queryConditionChoosePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                queryConditionChoosePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }});
                queryConditionChoosePopupWindow.update();
                View allCatView = contentView.findViewById(R.id.allCat);
                View  washCar = contentView.findViewById(R.id.washCar);
                View  beauty = contentView.findViewById(R.id.beauty);
                View  repair = contentView.findViewById(R.id.repair);
                View cheWu = contentView.findViewById(R.id.cheWu);
                View ll = contentView.findViewById(R.id.queryCategoryLayout);

                allCatView.setOnClickListener(this);
                washCar.setOnClickListener(this);
                beauty.setOnClickListener(this);
                repair.setOnClickListener(this);
                cheWu.setOnClickListener(this);
                ll.setOnClickListener(this);
                break;

            case R.id.queryCategoryLayout:
                // Tapping the popup's outer layout closes it without changing the filter.
                queryConditionChoosePopupWindow.dismiss();
                break;
            case R.id.allCat:
                // The "all" option uses an empty category id and clears the stored id text.
                String allCat = "";
                choosedCategoryId = allCat;
                catalogTvVal.setText("");
                selectCatalog.setText("全部");
                switchCatalog(allCat);
                break;
            case R.id.washCar:
                // Each category option stores its id in choosedCategoryId and catalogTvVal, shows
                // its name on the label, then reloads.
                choosedCategoryId = "2";
                catalogTvVal.setText("2");
                selectCatalog.setText("洗车");
                switchCatalog(choosedCategoryId);
                break;
            case R.id.beauty:
                choosedCategoryId = "3";
                catalogTvVal.setText("3");
                selectCatalog.setText("美容");
                switchCatalog(choosedCategoryId);
                break;
            case R.id.repair:
                choosedCategoryId = "6";
                catalogTvVal.setText("6");
                selectCatalog.setText("维修");
                switchCatalog(choosedCategoryId);
                break;
            case R.id.cheWu:
                choosedCategoryId = "7";
                catalogTvVal.setText("7");
                selectCatalog.setText("车务");
                switchCatalog(choosedCategoryId);
                break;

            default:
                break;
        }
    }

    /**
     * Reloads the first page for the current tab and the given category, dismissing the category
     * popup first if it is open.
     */
    private void switchCatalog(String categoryId){
        if(queryConditionChoosePopupWindow!=null && queryConditionChoosePopupWindow.isShowing()){
            queryConditionChoosePopupWindow.dismiss();
        }
        // voucherType follows whichever tab is selected; if neither is, it keeps its previous
        // value.
        if (luckMoneyTv.isSelected()) {
            this.voucherType="1";
        }else  if (couponTv.isSelected()) {
            this.voucherType="2";
        }
        // Emptying the list and notifying the adapter right away keeps the old type's or
        // category's items from showing while the new page loads.
        this.mDiscountTicketInfoList.clear();
        mDiscountTicketListAdapterV3.notifyDataSetChanged();
        int startIndex = 0;
        int limit = this.pageSize;
        // Append mode for the fresh load, as in onResume.
        direction = PullToRefreshBase.Mode.PULL_FROM_END;
        // A reply still due for the previous type or category must not land in this one.
        dataloader.releaseRes();
        if ("1".equals(voucherType)) {
            UserInfoApi.userLuckMoneyList(
                    AccessTokenUtil.getAccessToken(LuckMoneyAndCouponListActivity.this.mContext),
                    categoryId,
                    startIndex,
                    limit,dataloader,mDiscountTicketListHandler);
        }else {
            UserInfoApi.userCouponList(
                    AccessTokenUtil.getAccessToken(LuckMoneyAndCouponListActivity.this.mContext),
                    categoryId,
                    startIndex,
                    limit,dataloader,mDiscountTicketListHandler);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 优惠券列表处理器，处理列表加载
     */
    private Handler mDiscountTicketListHandler = new Handler() {
        // Message code 1 carries the reply body as a String in obj; code -1 means a server
        // failure; other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                String tRespJsonStr = (String)msg.obj;
                // A network failure comes back as this fixed string instead of a JSON body.
                if(tRespJsonStr.equals("网络连接错误")){
                    LuckMoneyAndCouponListActivity.this.showToast("获取优惠券信息失败,网络错误!");
                    pullRefreshDiscountTicketList.onRefreshComplete();
                }else{
                    try{
                        BaseResponse<List<VoucherInfo>> discountTicketListResp = JSON.parseObject(tRespJsonStr,
                                new TypeReference<BaseResponse<List<VoucherInfo>>>(){});
                        // Only the success code is read for data; any other code shows a toast and
                        // leaves the list as it is.
                        if(discountTicketListResp.getCode() == ResponseCodeConstants.success){
                            List<VoucherInfo> tDiscountTicketInfoList = discountTicketListResp.getData();
                            // A non-empty page hides the empty view and goes into the list
                            // according to the pull direction.
                            if(tDiscountTicketInfoList!= null && tDiscountTicketInfoList.size() != 0){
                                disCountTicketListNull.setVisibility(View.GONE);
                                // Append mode, used for next-page loads and for the first load
                                // after onResume or switchCatalog, adds the items in reply order
                                // at the end.
                                if(direction==null || direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)){
                                    for(VoucherInfo tDiscountTicketInfo:tDiscountTicketInfoList){
                                        LuckMoneyAndCouponListActivity.this.mDiscountTicketInfoList.addLast(tDiscountTicketInfo);
                                    }
                                }else{
                                    // A pull from the start replaces the whole list with the
                                    // returned page.
                                    LuckMoneyAndCouponListActivity.this.mDiscountTicketInfoList.clear();
                                    for(VoucherInfo tDiscountTicketInfo:tDiscountTicketInfoList){
                                        LuckMoneyAndCouponListActivity.this.mDiscountTicketInfoList.addLast(tDiscountTicketInfo);
                                    }
                                }

                            }else{
                                // A pull from the start that finds nothing left empties the list.
                                if(direction!=null && !direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)){
                                    mDiscountTicketInfoList.clear();
                                }
                                // An empty reply while loading more leaves the loaded items in
                                // place, so the empty view only shows when nothing is loaded.
                                if(mDiscountTicketInfoList.size()==0){
                                    disCountTicketListNull.setVisibility(View.VISIBLE);
                                }
                            }
                            // Hands the same list back to the adapter before notifying it of the
                            // change.
                            mDiscountTicketListAdapterV3.setmDiscountTicketList(mDiscountTicketInfoList);
                            mDiscountTicketListAdapterV3.notifyDataSetChanged();
                            // Each outcome, including failures and exceptions, calls
                            // onRefreshComplete so the pull indicator does not stay stuck.
                            pullRefreshDiscountTicketList.onRefreshComplete();

                        }else{
                            pullRefreshDiscountTicketList.onRefreshComplete();
                            LuckMoneyAndCouponListActivity.this.showToast("获取优惠券信息失败");
                        }
                    }catch(Exception e){
                        // A body that fails to parse lands here and is reported like a failed
                        // request.
                        LuckMoneyAndCouponListActivity.this.showToast("获取优惠券信息失败");
                        e.printStackTrace();
                        pullRefreshDiscountTicketList.onRefreshComplete();
                    }
                }


            }else if(msg.what == -1){
                // Code -1 shows a server error toast and ends the pull.
                LuckMoneyAndCouponListActivity.this.showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
                pullRefreshDiscountTicketList.onRefreshComplete();
            }
        }
    };
}
