/*
 * Shows a pending consumption order and splits its total fee into a voucher discount, a share of
 * the user's stored balance and a remainder for a third-party payment, then sends that split to
 * the server. initView computes the three amounts into static fields. The confirm click turns them
 * into a list of SchemeItem entries. That list is confirmed at once when nothing is left for a
 * third party; otherwise it gets one Alipay, WeChat or UnionPay item after the user picks a
 * channel in a popup. Each server reply arrives on a Handler, and a successful payment leads to
 * repeated state queries until the order leaves state 4, then to the result screen.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chinaums.pppay.quickpay.service.IUmsQuickPayResultListener;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.alipay.AlipayCenter;
import com.galvirel.kuanterauto.api.PaymentApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ConsumptionPayAccount;
import com.galvirel.kuanterauto.model.ConsumptionPayAccount.Detail;
import com.galvirel.kuanterauto.model.PaymentPlan;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.SchemeItem;
import com.galvirel.kuanterauto.model.WeiXinPayInfo;
import com.galvirel.kuanterauto.service.WebsitChargingService;
import com.galvirel.kuanterauto.ums.ServiceManager;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on its own views and on the popup's three channel buttons, and onClick
 * dispatches on the view id.
 */
public class PaymentPlanChooseActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backToUpBtn;
	private TextView merchatName;
	private TextView consumeServiceNameTv;
	private TextView orderAmountTv;
	private TextView voucherNameTv;
	private TextView voucherExpireTimeTv;
	private TextView discountValTv;
	private TextView remainPayAcountValTv;
	private TextView remainRechargeValTv;
	/**
	 * Static so the Handlers, listeners and dialogs all toggle the same button; submitConsume and
	 * getPaymentResult disable it, and the failure paths that let the user retry enable it again.
	 */
	public static Button confirmPayScheme;

	private DataLoader dataLoader;
	/**
	 * Order being paid, read from the "ChoosePayScheme" extra in onCreate; its serial number
	 * identifies the order in every PaymentApi call made here.
	 */
	public static PaymentPlan mPaymentPlan;
	/**
	 * Set to the server order number as text by the WeChat and UnionPay order handlers, and set to
	 * null on their failure paths.
	 */
	public static String retTradeNo;
	/**
	 * Last order number returned by a prepay reply; reset to 0 once a third-party payment reports
	 * success.
	 */
	private static long orderNo = 0;

	/**
	 * UnionPay transaction number from the prepay reply, handed to UPPayAssistEx.startPay.
	 */
	public static String tn;

	private RelativeLayout discountLayout;
	private RelativeLayout userBalanceLayout;
	private RelativeLayout rechargeLayout;

	/**
	 * Created on the first confirm click that leaves a third-party remainder, then reused with
	 * freshly inflated content on later clicks.
	 */
	private PopupWindow payMethodChoosePopupWin;

	private AlipayCenter alipayCenter;

	/**
	 * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
	 */
	private String mMode = "00";

	/**
	 * saveMoney is the discount, userAmount the part of the stored balance spent and
	 * thirdPayAmount what is left for an external channel; initView writes all three and the
	 * confirm click reads them. They are static, so a value lasts past this instance until
	 * initView runs again.
	 */
	private static BigDecimal saveMoney = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
	private static BigDecimal userAmount = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
	private static BigDecimal thirdPayAmount = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
	/**
	 * Voucher account in use: the first entry of the plan's list, a placeholder with code -1 when
	 * the list is empty, or the account the chooser returns under request code 200.
	 */
	private ConsumptionPayAccount payAccountSelected;
	/**
	 * True only when the plan carries at least one pay account; when false, initView makes the
	 * discount row unclickable.
	 */
	private boolean hasDiscount = false;
	/**
	 * Payment split sent to the server as JSON. The confirm click rebuilds it from scratch,
	 * choosing a channel appends one item, and submitConsume serializes it.
	 */
	public static List<SchemeItem> schemeList = null;

	/**
	 * Reads the order, picks the first voucher and shows the split before wiring listeners; the
	 * "ChoosePayScheme" extra must be present, because its getters are called at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_plan_choose_activity);
		dataLoader = new DataLoader(this);
		alipayCenter = new AlipayCenter(this);
		confirmPayScheme = (Button) findViewById(R.id.comfire_pay_btn);
		backToUpBtn = (ImageButton) findViewById(R.id.backToUpBtn);

		merchatName = (TextView) findViewById(R.id.merchatName);
		consumeServiceNameTv = (TextView) findViewById(R.id.consumeServiceNameTv);
		orderAmountTv = (TextView) findViewById(R.id.orderAmountTv);
		voucherNameTv = (TextView) findViewById(R.id.voucherNameTv);
		voucherExpireTimeTv = (TextView) findViewById(R.id.voucherExpireTimeTv);
		discountValTv = (TextView) findViewById(R.id.discountValTv);
		remainPayAcountValTv = (TextView) findViewById(R.id.remainPayAcountValTv);
		remainRechargeValTv = (TextView) findViewById(R.id.remainRechargeValTv);

		discountLayout = (RelativeLayout) findViewById(R.id.discountLayout);
		userBalanceLayout = (RelativeLayout) findViewById(R.id.userBalanceLayout);
		rechargeLayout = (RelativeLayout) findViewById(R.id.rechargeLayout);
		mPaymentPlan = (PaymentPlan) getIntent().getSerializableExtra("ChoosePayScheme");
		merchatName.setText(mPaymentPlan.getShopName());
		consumeServiceNameTv.setText(mPaymentPlan.getServiceName());
		List<ConsumptionPayAccount> payAccountList = mPaymentPlan.getPayAccountList();
		// An empty or missing account list yields a placeholder with code -1, so initView sees no
		// voucher and the later getDetailList call has an object to read.
		if ((payAccountList != null) && (payAccountList.size() > 0)) {
			payAccountSelected = payAccountList.get(0);
			hasDiscount = true;
		} else {
			payAccountSelected = new ConsumptionPayAccount();
			payAccountSelected.setCode(-1);
			hasDiscount = false;
		}
		// initView must come after payAccountSelected and hasDiscount are set, since it reads
		// both.
		initView();
		confirmPayScheme.setOnClickListener(this);
		backToUpBtn.setOnClickListener(this);
		discountLayout.setOnClickListener(this);
		// Binds the quick-pay service on the application context; onDestroy unbinds it only when
		// the service reference is set.
		ServiceManager.getInstance().bindQuickPayService(getApplicationContext());
		// Runs on every create, so an instance of that service that is still running is stopped
		// when this screen opens.
		stopWaitChargeService();
	}

	/**
	 * Derives discount, balance share and third-party remainder and displays them; runs in
	 * onCreate and again whenever the voucher chooser returns an account.
	 */
	public void initView() {
		// Code -1, a null selection or a voucher without details means no voucher, so the discount
		// drops to zero, as the confirm step then pays nothing from it.
		if ((payAccountSelected == null) || (payAccountSelected.getCode() == -1) || (payAccountSelected.getDetailList() == null) || (payAccountSelected.getDetailList().size() == 0)) {
			if (!hasDiscount) {
				discountLayout.setClickable(false);
			}
			voucherNameTv.setText("");
			voucherExpireTimeTv.setText("");
			saveMoney = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
		} else {
			voucherNameTv.setText(payAccountSelected.getName());
			voucherExpireTimeTv.setText("将于" + StringUtils.formatLong2ValidDateStr(payAccountSelected.getExpireDate()) + "过期");
			List<Detail> detailList = payAccountSelected.getDetailList();
			if (hasDiscount) {
				Detail d = detailList.get(0);
				// Pay type 2 sums the remaining amounts of all details in order, and the discount
				// is that sum capped at the total fee. Example: a fee of 50 with remains 20 and 40
				// gives running totals 20 and 60, so saveMoney becomes 50; remains 10 and 15 give
				// 25.
				if (d.getPayType() == 2) {
					BigDecimal total = new BigDecimal(0.00).setScale(2, BigDecimal.ROUND_HALF_UP);
					boolean isEqual = false;
					for (Detail dl : detailList) {
						total = new BigDecimal(dl.getMoneyRemain()).setScale(2, BigDecimal.ROUND_HALF_UP).add(total);
						if (total.compareTo(new BigDecimal(mPaymentPlan.getTotalFee()).setScale(2, BigDecimal.ROUND_HALF_UP)) >= 0) {
							saveMoney = new BigDecimal(mPaymentPlan.getTotalFee()).setScale(2, BigDecimal.ROUND_HALF_UP);
							isEqual = true;
						}
					}
					if (!isEqual) {
						saveMoney = total;
					}
				} else {
					// Any other pay type uses the account's saved amount, capped at the fee: saved
					// 30 against a fee of 20 gives a discount of 20.
					BigDecimal moneySaveDecimal = new BigDecimal(payAccountSelected.getMoneySaved()).setScale(2, BigDecimal.ROUND_HALF_UP);
					BigDecimal totalFeeDecimal = new BigDecimal(mPaymentPlan.getTotalFee()).setScale(2, BigDecimal.ROUND_HALF_UP);
					saveMoney = moneySaveDecimal.compareTo(totalFeeDecimal) <= 0 ? moneySaveDecimal : totalFeeDecimal;
				}
			}
		}
		orderAmountTv.setText("￥" + StringUtils.formatFloat2Str(mPaymentPlan.getTotalFee()));

		discountValTv.setText("-￥" + StringUtils.formatFloat2Str(saveMoney.floatValue()));

		// When the balance exceeds what the discount leaves, only that leftover is taken from it.
		// Example: fee 100, discount 30, balance 80 gives 80-100+30 = 10 > 0, so userAmount is 70
		// and the remainder 0. With balance 50 the sum is -20, so userAmount stays 50 and 20 is
		// left for a third party.
		BigDecimal ub = new BigDecimal(mPaymentPlan.getUserBalance()).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal tf = new BigDecimal(mPaymentPlan.getTotalFee()).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal remaindAmount = ub.subtract(tf).add(saveMoney);
		if (remaindAmount.compareTo(BigDecimal.ZERO) > 0) {
			// 优惠抵完 支付完
			ub = tf.subtract(saveMoney);
		}
		userAmount = ub;
		// A negative stored balance becomes zero here, so the remainder below is simply the fee
		// minus the discount.
		if (userAmount.compareTo(BigDecimal.ZERO) < 0) {
			userAmount = BigDecimal.ZERO.setScale(2);
		}
		BigDecimal remaindRecharge = tf.subtract(saveMoney).subtract(userAmount);
		// Zero or below means discount and balance cover the fee; the confirm click then skips the
		// channel popup and confirms at once.
		if (remaindRecharge.compareTo(BigDecimal.ZERO) <= 0) {
			remaindRecharge = BigDecimal.ZERO;
		}
		thirdPayAmount = remaindRecharge;
		// The amounts are shown through floatValue, but the BigDecimal values are the ones used to
		// build the split.
		remainPayAcountValTv.setText("-￥" + StringUtils.formatFloat2Str(userAmount.floatValue()));
		remainRechargeValTv.setText("-￥" + StringUtils.formatFloat2Str(thirdPayAmount.floatValue()));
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
		// Unbinding depends on the service reference, so a bind that never connected is not
		// unbound here.
		super.onDestroy();
		if (ServiceManager.getInstance().mUmsQuickPayService != null) {
			ServiceManager.getInstance().unbindQuickPayService(getApplicationContext());
		}
	}

	/**
	 * Handles two callers. Request code 200 is the voucher chooser, which returns its pick under
	 * "payAccount". Any other request is read as a payment plugin result under "pay_result", and
	 * "success" confirms the stored split with the server. A null Intent is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		if (requestCode == 200) {
			if (data != null) {
				// The returned account replaces the current one and initView recomputes all three
				// amounts; schemeList is only rebuilt on the next confirm click.
				payAccountSelected = (ConsumptionPayAccount) data.getSerializableExtra("payAccount");
			}
			initView();

		} else {
			String str = data.getExtras().getString("pay_result");
			// Enabled before the outcome is checked, so "fail" and "cancel" leave the user able to
			// confirm again; on success, submitConsume disables it once more.
			confirmPayScheme.setEnabled(true);
			if (str.equalsIgnoreCase("success")) {
				// 支付成功
				submitConsume();

			} else if (str.equalsIgnoreCase("fail")) {
				// 支付失败
				showToast("支付失败");
			} else if (str.equalsIgnoreCase("cancel")) {
				// 取消支付
				showToast("支付取消");
			}
		}
	}

	/**
	 * Handles this screen's back button, discount row and confirm button, and the popup's three
	 * channel buttons, which register this activity as their listener.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each channel case appends one item for thirdPayAmount, with that channel's type code, to
		// the list the confirm click built. It then asks the server for a prepay order with a
		// channel id ("2" here, "3" WeChat, "1" UnionPay), and the reply goes to that channel's
		// Handler. schemeList exists by now, because these buttons are only reachable from the
		// popup that the confirm case opens.
		case R.id.aliPayMethod:// 支付宝支付方式
			showProgress("交易正在提交..");
			SchemeItem alipayItem = new SchemeItem();
			alipayItem.setFee(thirdPayAmount.floatValue());
			alipayItem.setType(340103);
			alipayItem.setTitle("支付宝支付");
			alipayItem.setExpireDate("2099-12-31 23:59:59");
			schemeList.add(alipayItem);
			String aliPayPayList = JSON.toJSONString(schemeList);
			// The amount is sent as the BigDecimal's text, for example "20.00", and the list goes
			// along so the server sees the full split.
			PaymentApi.prePayCodeRecharge(AccessTokenUtil.getAccessToken(mContext), "" + thirdPayAmount, "2", mPaymentPlan.getSerialNumber(), aliPayPayList, dataLoader, alipayOrderHandler);
			// Dismissing fires the popup's OnDismissListener, which enables the confirm button
			// again and restores the window's brightness.
			payMethodChoosePopupWin.dismiss();
			break;
		case R.id.wechatPay:// 微信支付方式
			showProgress("交易正在提交..");
			SchemeItem wechatPayItem = new SchemeItem();
			wechatPayItem.setFee(thirdPayAmount.floatValue());
			wechatPayItem.setType(340202);
			wechatPayItem.setTitle("微信支付");
			wechatPayItem.setExpireDate("2099-12-31 23:59:59");
			schemeList.add(wechatPayItem);
			String wechatPayPayList = JSON.toJSONString(schemeList);
			PaymentApi.prePayCodeRecharge(AccessTokenUtil.getAccessToken(mContext), "" + thirdPayAmount, "3", mPaymentPlan.getSerialNumber(), wechatPayPayList, dataLoader, wechatPayHandler);
			payMethodChoosePopupWin.dismiss();
			break;
		case R.id.unionPay://银联支付方式
			showProgress("交易正在提交..");
			SchemeItem unionPayItem = new SchemeItem();
			unionPayItem.setFee(thirdPayAmount.floatValue());
			unionPayItem.setType(340303);
			unionPayItem.setTitle("银联支付");
			unionPayItem.setExpireDate("2099-12-31 23:59:59");
			schemeList.add(unionPayItem);
			String unionPayPayList = JSON.toJSONString(schemeList);
			PaymentApi.prePayCodeRecharge(AccessTokenUtil.getAccessToken(mContext), "" + thirdPayAmount, "1", mPaymentPlan.getSerialNumber(), unionPayPayList, dataLoader, unipayOrderHandler);
			payMethodChoosePopupWin.dismiss();
			break;
		// Leaving the screen first asks for confirmation and then cancels the order on the server;
		// comsumptionCancleHandler returns to the main screen.
		case R.id.backToUpBtn:
			AlertDialog.Builder openBuilder = new AlertDialog.Builder(this);
			// The themed builder is used from API 14 on; older devices keep the builder made just
			// above with the default theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				openBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}
			openBuilder.setMessage("\n确定取消支付?\n");
			openBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgress("支付正在取消中...");
					PaymentApi.consumptionCancle(AccessTokenUtil.getAccessToken(mContext), mPaymentPlan.getSerialNumber(), dataLoader, comsumptionCancleHandler);
				}
			});
			// The negative button only closes the dialog, and the order stays open.
			openBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			openBuilder.create().show();
			break;
		// Opens the voucher chooser only when the plan offers accounts. The current pick goes
		// along, and the chooser's answer comes back to onActivityResult under request code 200.
		case R.id.discountLayout:
			if ((mPaymentPlan == null) || (payAccountSelected == null) || (mPaymentPlan.getPayAccountList() == null) || (mPaymentPlan.getPayAccountList().size() == 0)) {
				showToast("对不起,您没有优惠抵扣.");
				return;
			}
			Intent voucherChoose = new Intent();
			voucherChoose.setClass(PaymentPlanChooseActivity.this, PaymentPlanItemListActivity.class);
			voucherChoose.putExtra("ChoosePayScheme", mPaymentPlan);
			voucherChoose.putExtra("payAccountSelected", payAccountSelected);
			startActivityForResult(voucherChoose, 200);
			break;
		// Builds the payment split from the amounts initView computed: a balance item when any
		// balance is used, then voucher items chosen by the first detail's pay type.
		case R.id.comfire_pay_btn:
			// A new list on each confirm click drops any channel item added by an earlier attempt.
			schemeList = new ArrayList<SchemeItem>();
			if (userAmount.compareTo(BigDecimal.ZERO) > 0) {
				SchemeItem userAmountItem = new SchemeItem();
				userAmountItem.setId(0L);
				userAmountItem.setType(110101);
				userAmountItem.setFee(userAmount.floatValue());
				userAmountItem.setTitle("余额");
				userAmountItem.setExpireDate("2099-12-31 23:59:59");
				schemeList.add(userAmountItem);
			}

			List<Detail> detailList = payAccountSelected.getDetailList();
			if ((detailList != null) && (detailList.size() > 0)) {
				Detail d = detailList.get(0);
				// Pay type 1 sends a single item for the account. saveMoney is recomputed as the
				// saved amount capped at the fee, the same rule initView uses for pay types other
				// than 2.
				if (d.getPayType() == 1) {
					SchemeItem item = new SchemeItem();
					item.setId(d.getId());
					item.setTitle(payAccountSelected.getName());
					item.setType(d.getCode());

					BigDecimal moneySaveDecimal = new BigDecimal(payAccountSelected.getMoneySaved()).setScale(2, BigDecimal.ROUND_HALF_UP);
					BigDecimal totalFeeDecimal = new BigDecimal(mPaymentPlan.getTotalFee()).setScale(2, BigDecimal.ROUND_HALF_UP);
					saveMoney = moneySaveDecimal.compareTo(totalFeeDecimal) <= 0 ? moneySaveDecimal : totalFeeDecimal;
					item.setFee(saveMoney.floatValue());
					item.setExpireDate(StringUtils.formatLong2DateStr((payAccountSelected.getExpireDate())));
					schemeList.add(item);
				}

				// Pay type 2 uses up details in order until they cover the fee minus the balance
				// share, and the detail that crosses that line pays only the part still missing.
				// Example: needPay 50 with remains 20 and 40 gives a first item of 20, then a
				// running total of 60 and a second item of 50-60+40 = 30, and the loop stops
				// there.
				if (d.getPayType() == 2) {
					BigDecimal total = new BigDecimal(0.00);
					BigDecimal needPay = new BigDecimal(mPaymentPlan.getTotalFee()).setScale(2, BigDecimal.ROUND_HALF_UP).subtract(userAmount);
					for (Detail dl : detailList) {
						total = new BigDecimal(dl.getMoneyRemain()).setScale(2, BigDecimal.ROUND_HALF_UP).add(total);
						if (total.compareTo(needPay) >= 0) {

							SchemeItem itemDl = new SchemeItem();
							itemDl.setId(dl.getId());
							itemDl.setTitle(payAccountSelected.getName());
							itemDl.setType(dl.getCode());
							itemDl.setFee(needPay.subtract(total).add(new BigDecimal(dl.getMoneyRemain()).setScale(2, BigDecimal.ROUND_HALF_UP)).floatValue());
							itemDl.setExpireDate(StringUtils.formatLong2DateStr(payAccountSelected.getExpireDate()));
							schemeList.add(itemDl);
							break;
						} else {
							SchemeItem itemDl = new SchemeItem();
							itemDl.setId(dl.getId());
							itemDl.setTitle(payAccountSelected.getName());
							itemDl.setType(dl.getCode());
							itemDl.setFee(dl.getMoneyRemain());
							itemDl.setExpireDate(StringUtils.formatLong2DateStr(payAccountSelected.getExpireDate()));
							schemeList.add(itemDl);

						}
					}
				}
			}
			// Nothing is left for a third party, so the balance and voucher items are confirmed at
			// once without a popup.
			if (thirdPayAmount.compareTo(BigDecimal.ZERO) == 0) {
				submitConsume();
				return;
			}

			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
			View contentView1 = mLayoutInflater.inflate(R.layout.payment_method_popwindow, null);
			// popupwindow的高度和宽度
			if (payMethodChoosePopupWin == null) {
				payMethodChoosePopupWin = new PopupWindow(contentView1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			payMethodChoosePopupWin.setContentView(contentView1);
			// The colour value has zero alpha, so the popup background is fully transparent.
			ColorDrawable cd = new ColorDrawable(0x000000);
			payMethodChoosePopupWin.setBackgroundDrawable(cd);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Dims the activity window while the popup is shown; the dismiss listener sets alpha
			// back to 1 and dim to 0.
			lp.alpha = 0.4f;
			lp.dimAmount = 0.5f;
			getWindow().setAttributes(lp);
			payMethodChoosePopupWin.setOutsideTouchable(true);
			payMethodChoosePopupWin.setFocusable(true);

			// Shown at the bottom of the window that holds the confirm button, 5 pixels up from
			// the edge.
			payMethodChoosePopupWin.showAtLocation(confirmPayScheme, Gravity.BOTTOM, 0, 5);
			payMethodChoosePopupWin.setAnimationStyle(R.style.pay_dialog_animation);
			payMethodChoosePopupWin.update();
			payMethodChoosePopupWin.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					confirmPayScheme.setEnabled(true);
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					lp.dimAmount = 0.0f;
					getWindow().setAttributes(lp);
				}
			});
			TextView totalPayValTv = (TextView) contentView1.findViewById(R.id.totalPayValTv);
			// Tells the user the amount still owed, taken from thirdPayAmount.
			totalPayValTv.setText("本次需要再支付" + StringUtils.formatFloat2Str(thirdPayAmount.floatValue()) + "元");
			Button aliPayMethod = (Button) contentView1.findViewById(R.id.aliPayMethod);
			Button wechatPay = (Button) contentView1.findViewById(R.id.wechatPay);
			Button unionPay = (Button) contentView1.findViewById(R.id.unionPay);
			// The three buttons route back to this onClick and land in the channel cases above.
			aliPayMethod.setOnClickListener(this);
			wechatPay.setOnClickListener(this);
			unionPay.setOnClickListener(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the current schemeList to the server as the final split for the order. The button
	 * stays disabled until consumptionConfirmHandler enables it again or leaves the screen.
	 */
	private void submitConsume() {
		showProgress("交易正在提交..");
		confirmPayScheme.setEnabled(false);
		String payList = JSON.toJSONString(schemeList);
		PaymentApi.consumptionConfirm(AccessTokenUtil.getAccessToken(mContext), mPaymentPlan.getSerialNumber(), payList, dataLoader, consumptionConfirmHandler);
	}

	/**
	 * Asks the server for the order's state, passing "4", and sends the reply to the same Handler
	 * as submitConsume. That Handler calls this method again while the order reports state 4, so
	 * the app keeps asking until another state arrives.
	 */
	private void getPaymentResult() {
		confirmPayScheme.setEnabled(false);
		PaymentApi.getPayCodeState(AccessTokenUtil.getAccessToken(mContext), mPaymentPlan.getSerialNumber(), "4", dataLoader, consumptionConfirmHandler);
	}

	/**
	 * Receives the Alipay SDK result text through AlipayCenter; only what 1 is acted on, and any
	 * exception is printed and swallowed.
	 */
	private Handler mAlipayResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					alipayCenter.closeProgress();

					try {
						// 获取交易状态码，具体状态代码请参看文档
						String tradeStatus = "resultStatus={";
						// Cuts the status out from between "resultStatus={" and "};memo=".
						// Example: "resultStatus={9000};memo={};result={}" gives "9000". Without
						// "};memo=" the end index is -1, substring throws, and the catch below
						// enables the button again.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
						if (tradeStatus.equals("9000")) {
							// 处理支付成功逻辑
							getPaymentResult();
							// Cleared once the payment succeeds; the state query started above
							// decides which screen follows.
							orderNo = 0;
						} else if (tradeStatus.equals("6001")) {
							// Every status other than 9000 only enables the button again, so the
							// user can confirm once more.
							confirmPayScheme.setEnabled(true);
						} else if (tradeStatus.equals("6002")) {
							confirmPayScheme.setEnabled(true);
						} else {
							confirmPayScheme.setEnabled(true);
						}
					} catch (Exception e) {
						confirmPayScheme.setEnabled(true);
					}
				}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Created in wechatPayHandler for each order and registered with the app id from the server
	 * before the request is sent.
	 */
	private IWXAPI wxapi;
	private WeiXinPayInfo weixinPayInfo;

	/**
	 * Handles the Alipay prepay reply: what -1 means the request failed, and what 1 carries the
	 * response text. On success it stores orderNo and starts the SDK with the server's prepayInfo,
	 * and the SDK's outcome arrives at mAlipayResultHandler.
	 */
	private Handler alipayOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishProgress();
			switch (msg.what) {
			case -1: {
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				confirmPayScheme.setEnabled(true);
				break;
			}
			case 1: {
				String result = (String) msg.obj;
				// The loader reports network failure with this fixed text instead of JSON, so it
				// is checked before parsing; the other handlers do the same.
				if (result.equals("网络连接错误")) {
					showToast("支付宝支付失败,网络错误!");
					confirmPayScheme.setEnabled(true);
					return;
				}
				try {
					BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>() {
					});
					if (jsonObjectResult.getCode() == ResponseCodeConstants.success) {
						// data is cast to JSONObject, so a reply of another shape throws and lands
						// in the catch below.
						JSONObject retJson = (JSONObject) jsonObjectResult.getData();
						orderNo = retJson.getLong("orderNo");
						String prepayInfo = retJson.getString("prepayInfo");
						// A null prepayInfo starts no payment and shows no message.
						if (prepayInfo != null) {
							alipayCenter.startPayInfoPay(prepayInfo, mAlipayResultHandler);
						}
					} else {
						showToast(jsonObjectResult.getMsg());
						confirmPayScheme.setEnabled(true);
						return;
					}

				} catch (Exception e) {
					showToast("支付宝支付失败");
					confirmPayScheme.setEnabled(true);
					e.printStackTrace();
					return;
				}
				break;
			}
			}
		}
	};
	/**
	 * Ignores msg.what, reads msg.obj directly and enables the button first. Every failure path
	 * sets both retTradeNo fields to null. Success stores the order number and the parsed
	 * prepayInfo, then hands a PayReq to the WeChat app.
	 */
	private Handler wechatPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishProgress();
			confirmPayScheme.setEnabled(true);
			String result = (String) msg.obj;
			if (result == null || result.equals("网络连接错误")) {
				finishProgress();
				retTradeNo = null;
				RechargeActivity.retTradeNo = null;
				showToast("微信支付失败,网络错误!");
				return;
			}
			try {
				BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>() {
				});
				if (jsonObjectResult.getCode() != ResponseCodeConstants.success) {
					showToast(jsonObjectResult.getMsg());
					retTradeNo = null;
					RechargeActivity.retTradeNo = null;
					return;
				} else {
					JSONObject jsonObj = (JSONObject) jsonObjectResult.getData();
					orderNo = jsonObj.getLong("orderNo");
					retTradeNo = orderNo + "";
					RechargeActivity.retTradeNo = null;
					weixinPayInfo = jsonObj.getObject("prepayInfo", WeiXinPayInfo.class);
				}
			} catch (Exception e) {
				finishProgress();
				showToast("微信支付失败");
				retTradeNo = null;
				RechargeActivity.retTradeNo = null;
				return;
			}
			// A success reply without prepay info ends in an error dialog instead of a payment
			// request.
			if (retTradeNo == null || retTradeNo.length() == 0 || weixinPayInfo == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("错误提示");
				builder.setMessage("获取支付订单错误,请稍后再试!");
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						retTradeNo = null;
						RechargeActivity.retTradeNo = null;
					}
				});
				builder.create().show();
				return;
			}
			if (weixinPayInfo != null) {
				RechargeActivity.retTradeNo = null;
				// Each PayReq field is copied one to one from WeiXinPayInfo as the server sent it.
				wxapi = WXAPIFactory.createWXAPI(mContext, null);
				wxapi.registerApp(weixinPayInfo.getAppId());
				PayReq req = new PayReq();
				req.appId = weixinPayInfo.getAppId();
				req.partnerId = weixinPayInfo.getPartnerId();
				req.prepayId = weixinPayInfo.getPrepayId();
				req.nonceStr = weixinPayInfo.getNonceStr();
				req.timeStamp = weixinPayInfo.getTimeStamp();
				req.packageValue = weixinPayInfo.getPkg();
				req.sign = weixinPayInfo.getSign();
				wxapi.sendReq(req);
				// The activity finishes right after sendReq, so the WeChat result is not handled
				// by this screen.
				finish();
			}
			return;
		};
	};
	/**
	 * Handles the UnionPay prepay reply. On success it keeps orderNo and tn and launches the
	 * UnionPay plugin with tn; the plugin's outcome returns through onActivityResult as
	 * "pay_result".
	 */
	private Handler unipayOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishProgress();
			confirmPayScheme.setEnabled(true);
			String result = (String) msg.obj;
			if (result == null || result.equals("网络连接错误")) {
				finishProgress();
				retTradeNo = null;
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				return;
			}

			try {
				BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>() {
				});
				if (jsonObjectResult.getCode() != ResponseCodeConstants.success) {
					showToast(jsonObjectResult.getMsg());
					retTradeNo = null;
					return;
				} else {
					JSONObject jsonObj = (JSONObject) jsonObjectResult.getData();
					orderNo = jsonObj.getLong("orderNo");
					tn = jsonObj.getString("tn");
					retTradeNo = orderNo + "";
				}
			} catch (Exception e) {
				finishProgress();
				showToast("充值失败");
				retTradeNo = null;
				e.printStackTrace();
				return;
			}
			if (retTradeNo == null || retTradeNo.length() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("错误提示");
				builder.setMessage("获取充值订单错误,请稍后再试!");
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return;
			}
			// The return value is compared with the PLUGIN_ constants below, and only the upgrade
			// and not-installed codes show a dialog.
			int ret = UPPayAssistEx.startPay(PaymentPlanChooseActivity.this, null, null, tn, mMode);
			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
				// The button labelled 确定 is the negative one and opens the plugin download page
				// through ACTION_VIEW; the positive button labelled 取消 only enables confirm and
				// closes the dialog.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intentPlug = new Intent(Intent.ACTION_VIEW);
						intentPlug.setData(Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin"));
						startActivity(intentPlug);
					}
				});
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						confirmPayScheme.setEnabled(true);
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			return;
		}
	};
	private Handler umsUnipayOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishProgress();
			confirmPayScheme.setEnabled(true);
			String result = (String) msg.obj;
			if ((result == null) || (result.equals("网络连接错误"))) {
				finishProgress();
				showToast("充值失败,服务器异常,或已断开与服务器的连接,请稍后再试!");
				return;
			}
			try {
				BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>() {
				});
				if (jsonObjectResult.getCode() == ResponseCodeConstants.success) {
					JSONObject jsonObj = (JSONObject) jsonObjectResult.getData();
					JSONObject orderInfo = jsonObj.getJSONObject("prepayInfo");

					orderNo = orderInfo.getLong("orderId");
					Bundle args = new Bundle();
					String amount = orderInfo.getString("amount");
					args.putString("amount", amount);
					args.putBoolean("isProductEnv", true);
					String merchantId = orderInfo.getString("merchantId");
					args.putString("merchantId", merchantId);
					String merchantUserId = orderInfo.getString("merchantUserId");
					args.putString("merchantUserId", merchantUserId);
					String merOrderId = orderInfo.getString("merOrderId");
					args.putString("merOrderId", merOrderId);
					String mobile = orderInfo.getString("mobile");

					args.putString("mobile", mobile);

					String mode = orderInfo.getString("mode");
					args.putString("mode", mode);

					String notifyUrl = orderInfo.getString("notifyUrl");
					args.putString("notifyUrl", notifyUrl);

					String reserve = orderInfo.getString("reserve");
					args.putString("reserve", reserve);

					String sign = orderInfo.getString("sign");
					args.putString("sign", sign);
					try {
						if (ServiceManager.getInstance().mUmsQuickPayService == null) {
							ServiceManager.getInstance().bindQuickPayService(getApplicationContext());
						} else {
							ServiceManager.getInstance().mUmsQuickPayService.payOrder(args, new PayOrderResultListener());
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					showToast(jsonObjectResult.getMsg());
				}
			} catch (Exception e) {
				finishProgress();
				showToast("充值失败");
				e.printStackTrace();
			}
			return;
		}
	};

	class PayOrderResultListener extends IUmsQuickPayResultListener.Stub {

		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			PaymentPlanChooseActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String str = result.getString("resultStatus");
					String resultInfo = result.getString("resultInfo");
					if (str.equalsIgnoreCase("success")) {
						getPaymentResult();
						orderNo = 0;

					} else {
						showToast(resultInfo);
					}
				}
			});
		}
	}

	/**
	 * Handles replies to both submitConsume and getPaymentResult. A success reply carries the
	 * updated PaymentPlan: state 4 starts another state query, and any other state opens
	 * PaymentResultDetailActivity with that plan. A failed request or an unparsable reply opens
	 * the result screen with a message instead, while an error code from the server keeps the user
	 * here with the button enabled.
	 */
	Handler consumptionConfirmHandler = new Handler() {

		public void handleMessage(Message msg) {
			finishProgress();
			String result;
			Intent intent;
			switch (msg.what) {
			case -1:
				confirmPayScheme.setEnabled(true);
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				intent = new Intent();
				intent.setClass(PaymentPlanChooseActivity.this, PaymentResultDetailActivity.class);
				intent.putExtra("payResultMsg", "网络连接,请求超时.");
				PaymentPlanChooseActivity.this.startActivity(intent);
				PaymentPlanChooseActivity.this.finish();
				PaymentPlanChooseActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case 1: {
				result = (String) msg.obj;
				// The network-error text returns without other action, so the button keeps
				// whatever state it had.
				if (result.equals("网络连接错误")) {
					return;
				}
				try {
					BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>() {
					});
					if (jsonObjectResult.getCode() == ResponseCodeConstants.success) {
						intent = new Intent();
						JSONObject jsonObj = (JSONObject) jsonObjectResult.getData();
						PaymentPlan paymentPlan = JSON.parseObject(jsonObj.toJSONString(), PaymentPlan.class);
						// State 4 sends a new query at once, with no delay, and this screen stays
						// open while it runs.
						if (paymentPlan.getState() == 4) {
							getPaymentResult();
							return;
						}
						intent.putExtra("ChoosePayScheme", paymentPlan);
						intent.setClass(PaymentPlanChooseActivity.this, PaymentResultDetailActivity.class);
						PaymentPlanChooseActivity.this.startActivity(intent);
						PaymentPlanChooseActivity.this.finish();
						PaymentPlanChooseActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else {
						showToast(jsonObjectResult.getMsg());
						confirmPayScheme.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					confirmPayScheme.setEnabled(true);
					showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
					intent = new Intent();
					intent.setClass(PaymentPlanChooseActivity.this, PaymentResultDetailActivity.class);
					intent.putExtra("payResultMsg", "服务器出错了.");
					PaymentPlanChooseActivity.this.startActivity(intent);
					PaymentPlanChooseActivity.this.finish();
					PaymentPlanChooseActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					return;
				}
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Except for the network-error text, every reply to the cancel request finishes this screen
	 * and opens MainSlidingActivity; only the toast differs.
	 */
	Handler comsumptionCancleHandler = new Handler() {

		public void handleMessage(Message msg) {
			finishProgress();
			switch (msg.what) {
			case -1: {
				showToast("取消支付出错了,订单会自动取消..");
				Intent intent = new Intent();
				intent.setClass(mContext, MainSlidingActivity.class);
				PaymentPlanChooseActivity.this.startActivity(intent);
				PaymentPlanChooseActivity.this.finish();
				PaymentPlanChooseActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			}
			case 1: {
				String result = (String) msg.obj;
				if (result.equals("网络连接错误")) {
					return;
				}
				try {
					BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>() {
					});
					if (jsonObjectResult.getCode() == ResponseCodeConstants.success) {
						JSONObject jsonObj = (JSONObject) jsonObjectResult.getData();
						PaymentPlan aymentPlan = JSON.parseObject(jsonObj.toJSONString(), PaymentPlan.class);
						// An empty failMsg counts as a successful cancel; otherwise the server's
						// message is shown.
						if (!StringUtils.isNotEmpty(aymentPlan.getFailMsg())) {
							showToast("支付已成功取消");
						} else {
							showToast(aymentPlan.getFailMsg());
						}
						Intent intent = new Intent();
						intent.setClass(PaymentPlanChooseActivity.this.mContext, MainSlidingActivity.class);
						PaymentPlanChooseActivity.this.startActivity(intent);
						PaymentPlanChooseActivity.this.finish();
						PaymentPlanChooseActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					} else {
						showToast(jsonObjectResult.getMsg());
						Intent intent = new Intent();
						intent.setClass(PaymentPlanChooseActivity.this.mContext, MainSlidingActivity.class);
						PaymentPlanChooseActivity.this.startActivity(intent);
						PaymentPlanChooseActivity.this.finish();
						PaymentPlanChooseActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
				} catch (Exception e) {
					showToast("取消支付出错了,订单会自动取消..");
					Intent intent = new Intent();
					intent.setClass(PaymentPlanChooseActivity.this.mContext, MainSlidingActivity.class);
					PaymentPlanChooseActivity.this.startActivity(intent);
					PaymentPlanChooseActivity.this.finish();
					PaymentPlanChooseActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					return;
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Return codes of UPPayAssistEx.startPay that unipayOrderHandler checks before offering the
	 * plugin download.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1; // 未安装

	private static final int PLUGIN_VALID = 0; // 已安装且可用

	private static final int PLUGIN_NEED_UPGRADE = 2; // 需要更新

	/**
	 * 停止 WebsitChargingService 服务.
	 */
	private void stopWaitChargeService() {
		// Targets the service by class, so no reference to a running instance is needed; if the
		// service is not running, stopService does nothing.
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(mContext, WebsitChargingService.class);
		mContext.stopService(serviceIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed, so the screen can only be left through the back
		// button's cancel dialog or after a payment finishes.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
	}

}
