/*
 * Shows a list of cards fetched from the server with the stored access token, reloading it each
 * time the activity resumes. onResume calls downLoadCardInfos, which hands the token, the
 * DataLoader and queryCardInfosHandler to CardMgrApi.cardList. The reply comes back as a message
 * to that handler, which parses the JSON into a BaseResponse of CardInfo and swaps the result into
 * cardInfos and the adapter. The handler and onItemClick share the cardInfos field, and initView
 * must run before any reply arrives because the handler uses the views and adapter it sets up.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.CardsListAdapter;
import com.galvirel.kuanterauto.api.CardMgrApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.CardInfo;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <公司产品使用卡管理>
 * </p>
 */
@SuppressLint("HandlerLeak")
public class GalvirelCardListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Kept so this activity can register itself with the application through addActivity.
     */
    private GalvirelAutoApplication application;

    /**
     * One loader per activity instance, released in onDestroy.
     */
    private DataLoader dataLoader;

    // Top
    private ImageButton backToHomeBtn;
    private TextView commonTitle;
    private TextView rightOptBtn;

    // MyCards
    private ListView myCardsListView;
    private List<CardInfo> cardInfos;
    private CardsListAdapter mCardsAdapter;

    /**
     * Loading indicator, hidden as soon as any handler message arrives, whatever its code.
     */
    private View commonListLoad;
    /**
     * Empty-state view, shown instead of the list when the server returns zero cards.
     */
    private View cardListViewIsNull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (GalvirelAutoApplication) getApplication();
        dataLoader = new DataLoader(this);
        // The layout must be set before initView, since every findViewById there needs it.
        setContentView(R.layout.card_list_activity);
        application.addActivity(this);
        initView();
    }

    private void initView() {
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        commonTitle.setText("我的宽途卡");

        backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
        rightOptBtn = (TextView) findViewById(R.id.rightOptBtn);

        backToHomeBtn.setOnClickListener(this);
        rightOptBtn.setOnClickListener(this);

        myCardsListView = (ListView) findViewById(R.id.lv_my_cards);

        cardListViewIsNull = findViewById(R.id.cardListViewIsNull);
        commonListLoad = findViewById(R.id.common_list_load);

        myCardsListView.setOnItemClickListener(this);

        // The adapter starts on an empty list so the ListView has an adapter before the first
        // reply arrives.
        cardInfos = new ArrayList<CardInfo>();
        mCardsAdapter = new CardsListAdapter(cardInfos, this);
        myCardsListView.setAdapter(mCardsAdapter);
        mCardsAdapter.notifyDataSetChanged();
    }

    private void downLoadCardInfos() {
        CardMgrApi.cardList(AccessTokenUtil.getAccessToken(mContext), dataLoader, queryCardInfosHandler);
    }

    /**
     * Built during field initialisation on the main thread, so handleMessage runs on the main
     * thread and may touch views.
     */
    Handler queryCardInfosHandler = new Handler() {
        public void handleMessage(Message msg) {
            commonListLoad.setVisibility(View.GONE);

            // Code 1 carries the reply text in obj; code -1 reports a server or connection
            // failure; any other code only hides the loader.
            switch (msg.what) {
            case 1:// OK
                String result = (String) msg.obj;
                // The reply text is compared literally with the loader's network-error text, which
                // is not JSON and must not be parsed.
                if (!result.equals("网络连接错误")) {
                    try {
                        // The anonymous TypeReference keeps the generic type, so fastjson builds
                        // CardInfo elements instead of plain maps.
                        BaseResponse<List<CardInfo>> cardInfoListResp = JSON.parseObject(result,
                                new TypeReference<BaseResponse<List<CardInfo>>>() {
                                });
                        if (cardInfoListResp.getCode() == ResponseCodeConstants.success && cardInfoListResp.getData() != null) {
                            // The field is replaced, not filled, so onItemClick indexes the same
                            // list the adapter shows.
                            cardInfos = cardInfoListResp.getData();

                            // For example, an empty data array gives size 0, so the list is hidden
                            // and the empty-state view shown.
                            if (cardInfos.size() > 0) {
                                myCardsListView.setVisibility(View.VISIBLE);
                                cardListViewIsNull.setVisibility(View.GONE);
                            } else {
                                myCardsListView.setVisibility(View.GONE);
                                cardListViewIsNull.setVisibility(View.VISIBLE);
                            }

                            // The adapter gets the same list object that onItemClick indexes.
                            mCardsAdapter.setCardInfos(cardInfos);
                            mCardsAdapter.notifyDataSetChanged();
                        } else {
                            // On a non-200 code or no data the list is emptied, so rows from an
                            // earlier load are not shown or clickable.
                            cardInfos = new ArrayList<CardInfo>();
                            mCardsAdapter.setCardInfos(cardInfos);
                            mCardsAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // On a parse failure the earlier list stays in place.
                        showToast("获取卡片信息失败");
                        e.printStackTrace();
                    }
                } else {
                    showToast("获取卡片信息失败,网络错误!");
                }
                break;
            case -1:
                // The list is left as it was.
                showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
                break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the list after returning from the add or detail
        // screens.
        downLoadCardInfos();
        // Umeng session tracking needs onResume and onPause called in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backToHomeBtn:
            finish();
            // Called after finish so that the closing screen slides out to the right.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            break;
        case R.id.rightOptBtn:
            // Started without a request code, so returning from it does not reach
            // onActivityResult, and the reload comes from onResume.
            Intent active_card = new Intent(this, GalvirelCardAddActivity.class);
            startActivity(active_card);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataLoader != null)
            dataLoader.releaseRes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when a result intent is present; requestCode and resultCode are not
        // checked.
        if (data != null) {
            downLoadCardInfos();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CardInfo cardInfo = cardInfos.get(position);
        Intent intent = new Intent();
        // The whole CardInfo travels as the "cardInfo" extra, so it must be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("cardInfo", cardInfo);
        intent.setClass(this, GalvirelCardDetailActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
