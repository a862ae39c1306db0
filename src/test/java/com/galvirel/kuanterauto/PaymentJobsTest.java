/*
 * Drives the shop-bill payment screens through Robolectric against test endpoints. bill() signs a
 * user in, optionally tops up the balance, redeems codes and has shop 1001 charge a fresh pay
 * code. The plan JSON it returns goes to PaymentPlanChooseActivity, or, parsed as a PaymentScheme,
 * to the older PaymentSchemeChooseActivity. Tests tap through the screen and answer the pay popup
 * with Alipay, WeChat or UnionPay outcomes set through static test switches. They then follow the
 * started intents to the result and breakdown screens and check the wallet on the server. The
 * token field is shared: bill() sets it and wallet() and the state queries reuse it, so bill()
 * must run first.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.galvirel.kuanterauto.activity.MainSlidingActivity;
import com.galvirel.kuanterauto.activity.PaymentCostDetailActivity;
import com.galvirel.kuanterauto.activity.PaymentPlanChooseActivity;
import com.galvirel.kuanterauto.activity.PaymentPlanItemListActivity;
import com.galvirel.kuanterauto.activity.PaymentResultActivity;
import com.galvirel.kuanterauto.activity.PaymentResultDetailActivity;
import com.galvirel.kuanterauto.activity.PaymentSchemeChooseActivity;
import com.galvirel.kuanterauto.activity.RechargeActivity;
import com.galvirel.kuanterauto.activity.WebViewActivity;
import com.galvirel.kuanterauto.model.BannerInfo;
import com.galvirel.kuanterauto.model.PaymentPlan;
import com.galvirel.kuanterauto.model.PaymentScheme;
import com.galvirel.kuanterauto.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Paying a shop's bill: plan choice, vouchers, balance, Alipay/WeChat/UnionPay, cancel, results, the v2 screens. */
public class PaymentJobsTest extends AppTestCase {
	private static final String API = "http://api.carwash.example/v3/user/";
	/**
	 * Access token of the user signed in by the latest bill() call; wallet() and the consumption
	 * state queries send it, so it stays null until bill() has run.
	 */
	private String token;

	/**
	 * Runs after each test: the SDK switches go back to the values tests start from, and the
	 * static trade numbers and the payment banner are cleared, because statics outlive each
	 * activity and would otherwise carry into the next test.
	 */
	@After
	public void resetSwitches() {
		PayTask.setTestResult("6001");
		WXAPIFactory.setTestErrCode(-2);
		UPPayAssistEx.setTestResult("cancel");
		PaymentPlanChooseActivity.retTradeNo = null;
		PaymentSchemeChooseActivity.retTradeNo = null;
		RechargeActivity.retTradeNo = null;
		GalvirelAutoApplication.paymentBannerInfo = null;
	}

	/** A signed-in user with this balance and these redeem codes, whose pay code shop 1001 charges with amount. */
	private JSONObject bill(String balance, String amount, String... codes) throws Exception {
		token = signIn("13800001234", "secret1");
		// A null balance skips the top-up; otherwise a recharge of that amount is created with pay
		// method 2 and its payInfo is posted to the provider's notify endpoint before any code is
		// redeemed.
		if (balance != null) {
			String payInfo = data(call(API + "trade/recharge/create", "access_token", token, "orderAmount", balance, "payMethod", "2")).getString("payInfo");
			call("http://pay.provider.example/notify", "payload", payInfo);
		}
		// Each redeem code is exchanged before the pay code is created, so the shop charge sees
		// these vouchers and red packets when it builds the plan.
		for (String c : codes) {
			call(API + "wallet/vocher/redeemCode/exchange", "access_token", token, "redeemCode", c);
		}
		JSONObject code = data(call(API + "trade/consumption/create", "access_token", token, "longitude", "114.05", "latitude", "22.54"));
		// The pay code made at fixed coordinates is charged by shop 1001 for amount; the data of
		// that charge is the plan the tests open.
		return data(call("http://shop.backend.example/charge", "code", code.getString("code"), "amount", amount, "shopId", "1001"));
	}

	private JSONObject wallet() throws Exception {
		return data(call(API + "wallet/summary/get", "access_token", token));
	}

	private PaymentPlanChooseActivity choose(JSONObject plan) {
		// Round-trips the plan JSON through fastjson into a PaymentPlan, so the screen gets the
		// Serializable model under the ChoosePayScheme extra; setup() then takes the activity
		// through its start-up lifecycle.
		Intent i = new Intent().putExtra("ChoosePayScheme", JSON.parseObject(plan.toJSONString(), PaymentPlan.class));
		return Robolectric.buildActivity(PaymentPlanChooseActivity.class, i).setup().get();
	}

	private static PopupWindow popup() {
		// The popup window most recently recorded by the application shadow; callers use it right
		// after the confirm tap that opens the pay-method popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void tapInPopup(int id) {
		popup().getContentView().findViewById(id).performClick();
	}

	private static String shown(PaymentPlanChooseActivity a) {
		// Joins the discount, balance and third-party amounts with spaces; a 45 bill with a 20
		// voucher and 100 balance reads "-￥20.00 -￥25.00 -￥0.00".
		return shown(a, R.id.discountValTv) + " " + shown(a, R.id.remainPayAcountValTv) + " " + shown(a, R.id.remainRechargeValTv);
	}

	@Test
	public void balanceAndVoucherCoverTheBill_resultAndCostBreakdown() throws Exception {
		// 45 bill, 20 voucher, 100 balance: the voucher takes 20, the balance 25 and nothing is
		// left for a third party, so confirm goes straight to the result without a pay popup.
		PaymentPlanChooseActivity a = choose(bill("100", "45", "XC20OFF"));
		assertEquals("快洁洗车(车公庙店)", shown(a, R.id.merchatName));
		assertEquals("洗车立减券", shown(a, R.id.voucherNameTv));
		assertEquals("￥45.00", shown(a, R.id.orderAmountTv));
		assertEquals("-￥20.00 -￥25.00 -￥0.00", shown(a));
		a.findViewById(R.id.comfire_pay_btn).performClick();
		Intent result = next(PaymentResultDetailActivity.class);
		assertEquals(8, ((PaymentPlan) result.getSerializableExtra("ChoosePayScheme")).getState());
		JSONObject w = wallet();
		// 100 - 25 leaves 75.00, the one voucher is used up and its 20 counts as saved money.
		assertEquals("75.00 0 20.00", w.getString("balance") + " " + w.getString("coupons") + " " + w.getString("savedMoney"));

		PaymentResultDetailActivity r = open(PaymentResultDetailActivity.class, result);
		assertEquals("支付成功", shown(r, R.id.payResultDesc));
		assertEquals("快洁洗车(车公庙店) 45.0元", shown(r, R.id.merchantNameValTv) + " " + shown(r, R.id.orderAmountValTv));
		r.findViewById(R.id.paymentDetailLayout).performClick();
		// The breakdown comes from the same plan: 25 from the account, 20 from the voucher, 0 from
		// red packets.
		PaymentCostDetailActivity c = open(PaymentCostDetailActivity.class, next(PaymentCostDetailActivity.class));
		assertEquals("25.00元 20.00元 0.00元", shown(c, R.id.accountPrice) + " " + shown(c, R.id.discountTicket) + " " + shown(c, R.id.redPackage));
	}

	@Test
	public void voucherChangeUpdatesTheAmounts_thenAlipayPaysTheRest() throws Exception {
		// No balance: the 20 voucher leaves 25 to pay, and choosing the second row, the 10 red
		// packet, leaves 45 - 10 = 35.
		PaymentPlanChooseActivity a = choose(bill(null, "45", "XC20OFF", "HB10"));
		assertEquals("-￥20.00 -￥0.00 -￥25.00", shown(a));
		a.findViewById(R.id.comfire_pay_btn).performClick();
		assertEquals("本次需要再支付25.00元", ((TextView) popup().getContentView().findViewById(R.id.totalPayValTv)).getText());
		popup().dismiss();

		a.findViewById(R.id.discountLayout).performClick();
		Intent chooser = next(PaymentPlanItemListActivity.class);
		PaymentPlanItemListActivity list = open(PaymentPlanItemListActivity.class, chooser);
		ViewGroup rows = list.findViewById(R.id.vouchersContainer);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(1).performClick();
		// The chooser's result intent is fed back to the plan screen with result code 200 through
		// its shadow.
		shadowOf(a).receiveResult(chooser, 200, shadowOf(list).getResultIntent());
		assertEquals("红包", shown(a, R.id.voucherNameTv));
		assertEquals("-￥10.00 -￥0.00 -￥35.00", shown(a));
		a.findViewById(R.id.comfire_pay_btn).performClick();
		// the popup shows this plan's amount, not the one it was first made with
		assertEquals("本次需要再支付35.00元", ((TextView) popup().getContentView().findViewById(R.id.totalPayValTv)).getText());

		PayTask.setTestResult("9000");
		tapInPopup(R.id.aliPayMethod);
		PaymentPlan paid = (PaymentPlan) next(PaymentResultDetailActivity.class).getSerializableExtra("ChoosePayScheme");
		assertEquals(8, paid.getState());
		JSONObject w = wallet();
		// Red packets end at 0.00 and one coupon remains, the voucher that was not chosen.
		assertEquals("0.00 1", w.getString("luckymoney") + " " + w.getString("coupons"));
	}

	@Test
	public void wechatPaysTheRest_itsAnswerOpensTheResult() throws Exception {
		PaymentPlanChooseActivity a = choose(bill(null, "30"));
		// No balance or vouchers, so the popup opens for the whole 30.
		a.findViewById(R.id.comfire_pay_btn).performClick();
		WXAPIFactory.setTestErrCode(0);
		tapInPopup(R.id.wechatPay);
		Intent answer = next(WXPayEntryActivity.class);
		// The plan screen is already finishing once WeChat is launched, so the result comes only
		// from running WXPayEntryActivity with the answer intent.
		assertTrue(a.isFinishing());
		open(WXPayEntryActivity.class, answer);
		PaymentPlan paid = (PaymentPlan) next(PaymentResultDetailActivity.class).getSerializableExtra("ChoosePayScheme");
		assertEquals(8, paid.getState());
		// The plan passed on by the entry activity still carries its order detail list.
		assertEquals(340202, paid.getOrderDetail().get(0).getType());
	}

	@Test
	public void unionPayPaysTheRest_failureAndCancelOnlyTell() throws Exception {
		JSONObject plan = bill(null, "30");
		PaymentPlanChooseActivity a = choose(plan);
		// One screen takes three plugin outcomes in turn; fail and cancel must leave it usable,
		// and only the final success leaves a result screen for next() after the loop.
		for (String outcome : new String[] { "fail", "cancel", "success" }) {
			UPPayAssistEx.setTestResult(outcome);
			a.findViewById(R.id.comfire_pay_btn).performClick();
			tapInPopup(R.id.unionPay);
			Intent plugin = next(PayActivity.class);
			PayActivity pay = open(PayActivity.class, plugin);
			shadowOf(a).receiveResult(plugin, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
			if (!outcome.equals("success")) {
				assertEquals(outcome.equals("fail") ? "支付失败" : "支付取消", ShadowToast.getTextOfLatestToast());
				// After a fail or cancel the server order reads state 4; the state 3 sent here is
				// a request parameter, and the response's state is what is checked.
				assertEquals(4, data(call(API + "trade/consumption/get", "access_token", token, "serialNumber", plan.getString("serialNumber"), "state", "3")).getIntValue("state"));
			}
		}
		PaymentPlan paid = (PaymentPlan) next(PaymentResultDetailActivity.class).getSerializableExtra("ChoosePayScheme");
		assertEquals(8, paid.getState());
	}

	@Test
	public void voucherWithoutDetailsGivesNoDiscount() throws Exception {
		// the confirm step pays nothing from a voucher without details, so the plan shows no discount either
		JSONObject plan = bill(null, "45", "XC20OFF");
		// Removing detailList from the first pay account leaves the voucher named in the plan with
		// nothing to deduct, so all 45 falls to the third party.
		plan.getJSONArray("payAccountList").getJSONObject(0).remove("detailList");
		PaymentPlanChooseActivity a = choose(plan);
		assertEquals("-￥0.00 -￥0.00 -￥45.00", shown(a));
		a.findViewById(R.id.comfire_pay_btn).performClick();
		assertEquals("本次需要再支付45.00元", ((TextView) popup().getContentView().findViewById(R.id.totalPayValTv)).getText());
	}

	@Test
	public void cancelThePayment() throws Exception {
		JSONObject plan = bill(null, "30");
		PaymentPlanChooseActivity a = choose(plan);
		// With no vouchers the discount row only toasts, and the back button asks for confirmation
		// before cancelling.
		a.findViewById(R.id.discountLayout).performClick();
		assertEquals("对不起,您没有优惠抵扣.", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.backToUpBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(MainSlidingActivity.class);
		assertEquals("支付已成功取消", ShadowToast.getTextOfLatestToast());
		// Confirming returns to the main screen and the server order ends at state 9.
		assertEquals(9, data(call(API + "trade/consumption/get", "access_token", token, "serialNumber", plan.getString("serialNumber"), "state", "3")).getIntValue("state"));
	}

	@Test
	public void planRules_balanceShareRedPacketsAndFailures() throws Exception {
		// balance 20 on a bill of 12 with red packets 10 + 5: the packets cover it (3 of them stays), no balance used
		PaymentPlanChooseActivity a = choose(bill("20", "12", "HB10", "HB5"));
		assertEquals("-￥12.00 -￥0.00 -￥0.00", shown(a));
		a.findViewById(R.id.comfire_pay_btn).performClick();
		PaymentPlan paid = (PaymentPlan) next(PaymentResultDetailActivity.class).getSerializableExtra("ChoosePayScheme");
		assertEquals(8, paid.getState());
		// The 12 bill is covered by 10 + 5 in red packets, leaving 3.00; the balance of 20.00 is
		// untouched.
		assertEquals("3.00 20.00", wallet().getString("luckymoney") + " " + wallet().getString("balance"));
		// a bill of 45: the 3 left in red packets, the whole balance of 20, and 22 for a third party
		a = choose(data(call("http://shop.backend.example/charge", "code",
				data(call(API + "trade/consumption/create", "access_token", token, "longitude", "1", "latitude", "1")).getString("code"), "amount", "45", "shopId", "1001")));
		// 3 + 20 + 22 = 45: red packets are spent before the balance, and the third party takes
		// what remains.
		assertEquals("-￥3.00 -￥20.00 -￥22.00", shown(a));

		// a failure plan: the result shows why, and its breakdown (no order detail) stays empty
		PaymentPlan failed = new PaymentPlan();
		failed.setState(11);
		failed.setFailMsg("余额不足");
		Intent i = new Intent().putExtra("ChoosePayScheme", failed);
		PaymentResultDetailActivity r = open(PaymentResultDetailActivity.class, i);
		assertEquals("交易失败 余额不足", shown(r, R.id.payResultDesc) + " " + shown(r, R.id.payFaildReasonDesc));
		r.findViewById(R.id.paymentDetailLayout).performClick();
		PaymentCostDetailActivity c = open(PaymentCostDetailActivity.class, next(PaymentCostDetailActivity.class));
		// The breakdown screen opens on a plan without order detail and does not finish itself.
		assertFalse(c.isFinishing());
	}

	@Test
	public void olderSchemeScreens_alipayThenResult() throws Exception {
		JSONObject plan = bill(null, "45");
		// The same charge JSON is parsed into the older PaymentScheme model; with no balance or
		// vouchers all 45 remains to pay.
		Intent i = new Intent().putExtra("ChoosePayScheme", JSON.parseObject(plan.toJSONString(), PaymentScheme.class));
		PaymentSchemeChooseActivity s = open(PaymentSchemeChooseActivity.class, i);
		assertEquals("45.0元", shown(s, R.id.accountRemainPayVal));
		s.findViewById(R.id.confirmPayScheme).performClick();
		PayTask.setTestResult("9000");
		tapInPopup(R.id.aliPayMethod);
		Intent result = next(PaymentResultActivity.class);
		assertEquals(8, ((PaymentScheme) result.getSerializableExtra("ChoosePayScheme")).getState());

		BannerInfo banner = new BannerInfo();
		banner.setHtml5Url("http://www.carwash.example/app");
		// The banner lives in a static application field and is set here before the result screen
		// is opened.
		GalvirelAutoApplication.paymentBannerInfo = banner;
		PaymentResultActivity r = open(PaymentResultActivity.class, result);
		assertEquals("支付成功 45.0元", shown(r, R.id.payResultMsg) + " " + shown(r, R.id.rechargePrice));
		r.findViewById(R.id.paymentBanner).performClick();
		// Without the clickable flag a banner tap starts nothing; after setClickAble(true) the
		// screen is opened again and the tap opens the web view.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		banner.setClickAble(true);
		open(PaymentResultActivity.class, result).findViewById(R.id.paymentBanner).performClick();
		next(WebViewActivity.class);
	}

	/** Opens the older scheme screen on this bill and pays its third-party part by WeChat, which answers errCode. */
	private static WXPayEntryActivity wechatOnSchemeScreen(Intent scheme, int errCode) throws Exception {
		// The errCode is set after the confirm tap but before WeChat is chosen, and the entry
		// activity is built from the intent that choice started.
		open(PaymentSchemeChooseActivity.class, scheme).findViewById(R.id.confirmPayScheme).performClick();
		WXAPIFactory.setTestErrCode(errCode);
		tapInPopup(R.id.wechatPay);
		return open(WXPayEntryActivity.class, next(WXPayEntryActivity.class));
	}

	@Test
	public void olderSchemeScreen_wechatAnswerOpensTheResult_cancelOnlyFinishes() throws Exception {
		Intent i = new Intent().putExtra("ChoosePayScheme", JSON.parseObject(bill(null, "45").toJSONString(), PaymentScheme.class));
		// errCode -2 finishes the entry activity, toasts the cancel and starts no other screen.
		assertTrue(wechatOnSchemeScreen(i, -2).isFinishing());
		waitFor(() -> true);
		assertEquals("已成功取消微信支付!", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		wechatOnSchemeScreen(i, 0);
		Intent result = next(PaymentResultActivity.class);
		// A successful WeChat answer opens the result screen with the scheme screen's static trade
		// number back at null.
		assertNull(PaymentSchemeChooseActivity.retTradeNo);
		PaymentResultActivity r = open(PaymentResultActivity.class, result);
		assertEquals("支付成功 45.0元 45.0元", shown(r, R.id.payResultMsg) + " " + shown(r, R.id.orderPrice) + " " + shown(r, R.id.rechargePrice));
	}

	@Test
	public void resultScreenPhotos_cameraWithoutThumbnail_galleryWithoutPath() throws Exception {
		// An empty intent opens the result screen without any scheme, so only its photo slots are
		// exercised.
		PaymentResultActivity r = open(PaymentResultActivity.class, new Intent());
		// a camera answer with extras but no thumbnail leaves the slots as they are
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		r.findViewById(R.id.takePhoto).performClick();
		shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("orientation", 0));

		// a picked image whose provider gives no file path still fills its slot
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x4 PNG is encoded so the content stream registered for the URI decodes to an
		// image.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri image = Uri.parse("content://photos.example/1");
		shadowOf(r.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
		ImageView slot = r.findViewById(R.id.pickPhoto1);
		// The slot's drawable before picking is kept to prove that the picked image replaces it.
		Drawable placeholder = slot.getDrawable();
		slot.performClick();
		shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image));
		assertNotSame(placeholder, slot.getDrawable());
	}
}
