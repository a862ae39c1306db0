/*
 * Shows the benefits screen for one bank card. The list is bound to an adapter over an empty list,
 * so it starts with no rows. The top-right button opens a bottom popup with unbind and cancel
 * choices, and it dims the window while the popup is open. Both back and unbind close this screen
 * and reopen BankCardListActivity with hasBankCard set to true. That flag makes the list screen
 * show its cards rather than redirect to the web page.
 */
package com.galvirel.kuanterauto.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.BankCardInterestsAdapter;
import com.galvirel.kuanterauto.model.CardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个银行卡的权益界面
 *
 */
public class BankCardInterestsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backToHomeBtn;//返回
    private ImageButton rightBtn;

    private TextView cardtype_view;//银行卡类型

    private TextView cardname_view;//银行名

    private TextView cardnumber_view;//银行卡尾号

    private ListView bankcard_listview;
    private List<CardInfo> cardInfos = new ArrayList<>();
    private BankCardInterestsAdapter bankCardInterestsAdapter;
    private PopupWindow unBindingPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcardinterests);
        backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
        backToHomeBtn.setOnClickListener(this);//返回按钮
        rightBtn = (ImageButton) findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(this);//解绑菜单按钮

        cardtype_view = (TextView) findViewById(R.id.cardtype_view);
        cardname_view = (TextView) findViewById(R.id.cardname_view);
        cardnumber_view = (TextView) findViewById(R.id.cardnumber_view);
        init_bankcard();
    }

    /**
     * 初始化ListView
     */
    private void init_bankcard() {
        bankcard_listview = (ListView) findViewById(R.id.bankcard_listview);
        // This replaces the list made at the field, so the adapter gets a fresh empty list and the
        // ListView shows no rows until items are added to this same list.
        cardInfos = new ArrayList<>();

        bankCardInterestsAdapter = new BankCardInterestsAdapter(cardInfos, this);
        //绑定适配器
        bankcard_listview.setAdapter(bankCardInterestsAdapter);
        bankCardInterestsAdapter.notifyDataSetChanged();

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

                // The screen finishes first and then starts a new list instance, so back from the
                // list does not return here; the left-in animation makes it look like a backward
                // step.
                finish();
                Intent toBankList = new Intent();
                toBankList.setClass(this, BankCardListActivity.class);
                // Without this flag the list screen would treat the user as having no card, open
                // the web page and finish itself.
                toBankList.putExtra("hasBankCard", true);
                startActivity(toBankList);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

                break;
            case R.id.rightBtn:
                View contentView = LayoutInflater.from(this).inflate(R.layout.unbing_bankcard_choice_layout, null);//从XML创建
                // The popup is built once and reused on later taps, so its size and first content
                // view come from the first tap only.
                if (unBindingPopupWindow == null) {
                    unBindingPopupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                }
                // This colour int has zero alpha, so the background is fully transparent; the
                // popup needs a non-null background to react to outside touches and be dismissed
                // by them.
                ColorDrawable cd = new ColorDrawable(0x000000);
                unBindingPopupWindow.setBackgroundDrawable(cd);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // These lower the activity window's opacity and dim it while the popup shows;
                // onDismiss below sets them back to 1.0 and 0.0.
                lp.alpha = 0.4F;
                lp.dimAmount = 0.5F;
                getWindow().setAttributes(lp);
                unBindingPopupWindow.setOutsideTouchable(true);
                unBindingPopupWindow.setFocusable(true);
                // rightBtn supplies only the window token here; the popup sits at the bottom of
                // the screen, raised 2 pixels.
                unBindingPopupWindow.showAtLocation(rightBtn, Gravity.BOTTOM, 0, 2);
                unBindingPopupWindow.setAnimationStyle(R.style.pay_dialog_animation);
                unBindingPopupWindow.update();

                unBindingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0F;
                        lp.dimAmount = 0.0F;
                        getWindow().setAttributes(lp);
                    }
                });
                View deleteBankCard = contentView.findViewById(R.id.deleteBankCard);
                View cancleUnBindingBankCard = contentView.findViewById(R.id.cancleUnBindingBankCard);
                // The popup's buttons send their clicks to this same onClick, where the
                // deleteBankCard and cancleUnBindingBankCard cases handle them.
                deleteBankCard.setOnClickListener(this);//解绑银行卡

                cancleUnBindingBankCard.setOnClickListener(this);//取消
                break;

            case R.id.deleteBankCard:
                // The popup is dismissed before the activity finishes so that the dismiss listener
                // restores the window alpha and the popup is not left attached to a closing
                // window.
                unBindingPopupWindow.dismiss();
                finish();
                Intent toBankList2 = new Intent();
                toBankList2.setClass(this, BankCardListActivity.class);
                toBankList2.putExtra("hasBankCard", true);
                startActivity(toBankList2);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            case R.id.cancleUnBindingBankCard:

                unBindingPopupWindow.dismiss();

                break;

            default:
                break;

        }

    }
}
