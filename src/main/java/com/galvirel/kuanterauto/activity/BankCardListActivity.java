/*
 * Lists the user's bank cards and opens the detail and add-card screens. If the launching intent
 * does not carry hasBankCard as true (it defaults to false), the screen opens a benefits web page
 * and finishes at once. That page's URL carries the stored access token, the device id and the
 * current time. Otherwise it shows three hard-coded cards. Tapping any row opens
 * BankCardInterestsActivity, and the add button opens AddBankCardActivity01.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.BankCardAdapter;
import com.galvirel.kuanterauto.model.AccessToken;
import com.galvirel.kuanterauto.model.BankCardInfo;
import com.galvirel.kuanterauto.utils.AppInfoCollectUtil;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡列表界面
 *
 */
public class BankCardListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageButton backToHomeBtn;//返回
    private ImageButton addbankcardBtn;

    private ListView bankCardListview;
    private List<BankCardInfo> cardInfos = new ArrayList<>();
    private BankCardAdapter bankCardAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcard_list_activity);
        backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
        backToHomeBtn.setOnClickListener(this);//返回按钮

        addbankcardBtn = (ImageButton) findViewById(R.id.addbankcardBtn);
        addbankcardBtn.setOnClickListener(this);//添加银行卡按钮

        boolean hasBankCard = getIntent().getBooleanExtra("hasBankCard", false);
        if (!hasBankCard) {
            AccessToken accessToken = SharePrefenceUtil.getAccessToken(BankCardListActivity.this);
            // The token string goes straight into the query string, so the page gets the
            // credentials saved in shared preferences.
            String accessTokenStr = accessToken.getAccess_token();
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "银行卡权益");
            // The timestamp is System.currentTimeMillis(), so the URL is different on every
            // launch.
            intent.putExtra("url", "https://api.app.sample.example/v3/user/activity/list?access_token=" + accessTokenStr + "&deviceId=" + AppInfoCollectUtil.getDeviceId(mContext) + "&timestamp=" + System.currentTimeMillis());
            startActivity(intent);
            // Finishing here keeps this list out of the back stack, so leaving the web page does
            // not land on it.
            finish();
        }

        // finish() does not end onCreate, so the list is still built even on the redirect path.
        init_bankcard();
    }

    /**
     * 初始化ListView
     */
    private void init_bankcard() {
        bankCardListview = (ListView) findViewById(R.id.bankcard_listview);
        // The three entries are fixed in code and all share the same tail number; only the bank
        // name and card type differ.
        BankCardInfo cardinfo1 = new BankCardInfo();
        cardinfo1.setBankcardName("民生银行");
        cardinfo1.setBankcardNumber("尾号7506");
        cardinfo1.setBankcardType("解新卡");
        BankCardInfo cardinfo2 = new BankCardInfo();
        cardinfo2.setBankcardName("工商银行");
        cardinfo2.setBankcardNumber("尾号7506");
        cardinfo2.setBankcardType("信用卡");
        BankCardInfo cardinfo3 = new BankCardInfo();
        cardinfo3.setBankcardName("招商银行");
        cardinfo3.setBankcardNumber("尾号7506");
        cardinfo3.setBankcardType("存储卡");
        cardInfos.add(cardinfo1);
        cardInfos.add(cardinfo2);
        cardInfos.add(cardinfo3);
        bankCardAdapter = new BankCardAdapter(cardInfos, this);
        //绑定适配器
        bankCardListview.setAdapter(bankCardAdapter);
        bankCardListview.setOnItemClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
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
            case R.id.backToHomeBtn://返回按钮

                // The exit animation is set right after finish so that it applies to this screen's
                // closing transition.
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

                break;

            case R.id.addbankcardBtn:
                Intent addbankcardintent = new Intent(this, AddBankCardActivity01.class);
                startActivity(addbankcardintent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            default:
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No extras are added and position is ignored, so each row opens the same interests screen
        // with no details of the chosen card.
        Intent toInterests = new Intent();
        toInterests.setClass(this, BankCardInterestsActivity.class);
        startActivity(toInterests);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
