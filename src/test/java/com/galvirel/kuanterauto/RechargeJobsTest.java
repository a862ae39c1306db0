/*
 * Drives the wallet recharge screens, RechargeActivity and Recharge4FriendActivity, through
 * Robolectric against test endpoints. A test signs in, builds the screen and waits for the balance
 * to load. pay() then taps confirm and a method in the popup and waits on the screen's static
 * retTradeNo for the new order number. Pay SDK outcomes are set through static switches
 * beforehand, and the WeChat and UnionPay answers are replayed by building the activity they start
 * or feeding the plugin's result back. The next started intent is checked for the success screen,
 * then balance and order state are read from the server; resetSwitches clears the statics after
 * each test.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.galvirel.kuanterauto.activity.BalanceChangeRecordActivity;
import com.galvirel.kuanterauto.activity.Recharge4FriendActivity;
import com.galvirel.kuanterauto.activity.RechargeActivity;
import com.galvirel.kuanterauto.activity.RechargeSuccessActivity;
import com.galvirel.kuanterauto.model.AppLocationConfigInfo;
import com.galvirel.kuanterauto.model.RechargeOrderDetail;
import com.galvirel.kuanterauto.model.ShareInfo;
import com.galvirel.kuanterauto.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharge with Alipay, WeChat and UnionPay, for oneself or a friend, WeChat's answer and the success screen. */
public class RechargeJobsTest extends AppTestCase {
	/**
	 * The application whose shadow records started activities, popups and installed packages for
	 * every test in the class.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Restores the SDK switches and clears the trade number, last WeChat share, location and share
	 * configs and the refuse flag, all statics that would otherwise outlast the test.
	 */
	@After
	public void resetSwitches() {
		PayTask.setTestResult("6001");
		WXAPIFactory.setTestErrCode(-2);
		UPPayAssistEx.setTestResult("cancel");
		RechargeActivity.retTradeNo = null;
		WXAPIFactory.lastShare = null;
		GalvirelAutoApplication.mAppLocationConfigInfo = null;
		GalvirelAutoApplication.mReachargeShareConfigInfo = null;
		GalvirelAutoApplication.recharge_refuse = false;
	}

	private static JSONObject data(String path, String token, String... kv) throws Exception {
		// Puts the token pair ahead of the given pairs: kv {"orderNo", n} becomes {"access_token",
		// token, "orderNo", n}, length 2 + 2; only the response's data object is returned.
		String[] p = new String[kv.length + 2];
		p[0] = "access_token";
		p[1] = token;
		System.arraycopy(kv, 0, p, 2, kv.length);
		return JSON.parseObject(call("http://api.carwash.example" + path, p)).getJSONObject("data");
	}

	private static String balance(String token) throws Exception {
		return data("/v3/user/wallet/summary/get", token).getString("balance");
	}

	private Intent next() {
		// getNextStartedActivity removes the intent it returns, so each call consumes one and
		// gives null once none is waiting.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps a method in the pay popup the confirm button opened. */
	private void choose(int method) {
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(method).performClick();
	}

	private static JSONObject config() throws Exception {
		// Reads the app config's data with no parameters; tests take the location and share
		// configs from it.
		return JSON.parseObject(call("http://api.carwash.example/v3/config/get", (String[]) null)).getJSONObject("data");
	}

	private RechargeActivity rechargeScreen() throws Exception {
		RechargeActivity ra = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		// Waits until the balance text starts with ￥, so tests act only after the screen has shown
		// the balance.
		waitFor(() -> shown(ra, R.id.accountRemaindText).startsWith("￥"));
		return ra;
	}

	/** Confirms 100 (the preselected chip) with the given method; returns the order number once it is created. */
	private String pay(Activity screen, int method) throws Exception {
		// Both static trade numbers are cleared first, so the wait ends only on the number of the
		// order this tap creates, not on a leftover.
		RechargeActivity.retTradeNo = null;
		Recharge4FriendActivity.retTradeNo = null;
		screen.findViewById(R.id.comfire_charge_btn).performClick();
		choose(method);
		String[] no = new String[1];
		// The one-element array lets the lambda keep the number it read; the screen's type picks
		// which static to poll.
		waitFor(() -> (no[0] = screen instanceof RechargeActivity ? RechargeActivity.retTradeNo : Recharge4FriendActivity.retTradeNo) != null);
		return no[0];
	}

	private int state(String token, String no) throws Exception {
		// orderState as the server now has it for that order number.
		return data("/v3/user/trade/recharge/get", token, "orderNo", no).getIntValue("orderState");
	}

	/** WeChat answers by starting WXPayEntryActivity: runs it. */
	private void wechatAnswers() throws Exception {
		Intent[] in = new Intent[1];
		// Waits for the intent WeChat's answer starts, checks it targets WXPayEntryActivity and
		// runs it, so its errCode handling happens inside the test.
		waitFor(() -> (in[0] = next()) != null);
		assertEquals(WXPayEntryActivity.class.getName(), in[0].getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, in[0]).setup();
	}

	/** The UnionPay plugin's screen answers the screen that started it. */
	private void unionPayAnswers(Activity screen) throws Exception {
		Intent[] in = new Intent[1];
		waitFor(() -> (in[0] = next()) != null);
		// The started intent is given to PayActivity, and its result intent returns to the
		// recharge screen with RESULT_OK whatever outcome the switch set.
		Activity plugin = Robolectric.buildActivity(PayActivity.class, in[0]).setup().get();
		shadowOf(screen).receiveResult(in[0], Activity.RESULT_OK, shadowOf(plugin).getResultIntent());
	}

	private Intent shown() throws Exception {
		Intent[] out = new Intent[1];
		// Unlike next(), waits until an intent has been started instead of returning null early.
		waitFor(() -> (out[0] = next()) != null);
		return out[0];
	}

	private static RechargeOrderDetail detail(Intent success) {
		// Fails unless the intent opens RechargeSuccessActivity, then returns the order detail it
		// carries.
		assertEquals(RechargeSuccessActivity.class.getName(), success.getComponent().getClassName());
		return (RechargeOrderDetail) success.getSerializableExtra("rechargeOrderDetail");
	}

	@Test
	public void alipayRechargeShowsSuccessAndCreditsOnce() throws Exception {
		String token = signIn("13800000001", "secret1");
		RechargeActivity ra = rechargeScreen();
		assertEquals("￥0.00", shown(ra, R.id.accountRemaindText));
		ra.findViewById(R.id.moneyAmount).performClick();
		// Tapping the balance amount opens the balance change record.
		assertEquals(BalanceChangeRecordActivity.class.getName(), next().getComponent().getClassName());

		PayTask.setTestResult("9000");
		String no = pay(ra, R.id.rechargeAlipayApp);
		Intent success = shown();
		RechargeOrderDetail d = detail(success);
		assertEquals("支付宝支付", d.getRechargeMethod());
		// Alipay result 9000 on the preselected 100 finishes the recharge screen, credits 100.00
		// and leaves the order at state 8.
		assertTrue(ra.isFinishing());
		assertEquals("100.00", balance(token));
		assertEquals(8, state(token, no));

		Activity rsa = Robolectric.buildActivity(RechargeSuccessActivity.class, success).setup().get();
		assertEquals("100.00元", shown(rsa, R.id.orderPrice));
		assertEquals("支付宝支付", shown(rsa, R.id.rechargeMethod));
		assertEquals("即时到账", shown(rsa, R.id.dealType));
		assertEquals(no, shown(rsa, R.id.orderNo));
		assertFalse(shown(rsa, R.id.createTime).isEmpty());
	}

	@Test
	public void unpaidAlipayCancelsTheOrder() throws Exception {
		String token = signIn("13800000003", "secret3");
		RechargeActivity ra = rechargeScreen();
		String no = pay(ra, R.id.rechargeAlipayApp);
		// The order state is read only after the screen has cleared retTradeNo again; the unpaid
		// order ends at 9 with no credit and no next screen.
		waitFor(() -> RechargeActivity.retTradeNo == null);
		assertEquals(9, state(token, no));
		assertEquals("0.00", balance(token));
		assertNull(next());
		assertTrue(ra.findViewById(R.id.comfire_charge_btn).isEnabled());
	}

	@Test
	public void amountAndLocationRules() throws Exception {
		signIn("13800000004", "secret4");
		RechargeActivity ra = rechargeScreen();
		EditText amount = ra.findViewById(R.id.inputRechargeAccount);
		amount.performClick();
		// Tapping the field unselects the preset amount chip.
		assertFalse(ra.findViewById(R.id.rechargeChoice2).isSelected());
		amount.setText("12.505");
		// Only two decimals are kept: 12.505 is shown as 12.50.
		assertEquals("12.50", amount.getText().toString());
		amount.setText("");
		// An empty amount stops at a toast before any pay popup opens.
		ra.findViewById(R.id.comfire_charge_btn).performClick();
		assertEquals("请输入充值金额!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getLatestPopupWindow());

		// GPS off: "warning" asks once, and going on without it recharges; "block" stops at the prompt.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppLocationConfigInfo loc = config().getObject("locationConfig", AppLocationConfigInfo.class);
		// The location rules come from the server config and are stored in the application static.
		GalvirelAutoApplication.mAppLocationConfigInfo = loc;
		amount.setText("20");
		ra.findViewById(R.id.comfire_charge_btn).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(loc.getRechargeLocationTips(), shadowOf(prompt).getMessage().toString());
		assertNull(shadowOf(app).getLatestPopupWindow());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Going on without GPS sets recharge_refuse, which is awaited before the pay popup is
		// expected to show.
		waitFor(() -> GalvirelAutoApplication.recharge_refuse);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		shadowOf(app).getLatestPopupWindow().dismiss();

		// The same config object is switched to block; a new prompt appears and the pay popup
		// stays closed.
		loc.setRechargeLocationOption("block");
		ra.findViewById(R.id.comfire_charge_btn).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != prompt && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void typedAmountIsChargedWithoutTappingTheFieldAgain() throws Exception {
		String token = signIn("13800000007", "secret7");
		RechargeActivity ra = rechargeScreen();
		// The first tap on the field only focuses it: typing there must still replace the preset 100.
		((EditText) ra.findViewById(R.id.inputRechargeAccount)).setText("20");
		assertEquals("20.00", data("/v3/user/trade/recharge/get", token, "orderNo", pay(ra, R.id.rechargeAlipayApp)).getString("orderAmount"));
		// The friend screen is built directly with the signed-in user's own number, and its typed
		// 30 is charged likewise.
		Recharge4FriendActivity r4f = Robolectric.buildActivity(Recharge4FriendActivity.class).setup().get();
		((EditText) r4f.findViewById(R.id.friendPhoneNo)).setText("13800000007");
		((EditText) r4f.findViewById(R.id.inputRechargeAccount)).setText("30");
		assertEquals("30.00", data("/v3/user/trade/recharge/get", token, "orderNo", pay(r4f, R.id.rechargeAlipayApp)).getString("orderAmount"));
	}

	@Test
	public void wechatAnswerQueriesCancelsOrFails() throws Exception {
		String token = signIn("13800000005", "secret5");
		RechargeActivity ra = rechargeScreen();
		// errCode 0 credits 100 and opens the success screen carrying the same order number.
		WXAPIFactory.setTestErrCode(0);
		String no = pay(ra, R.id.rechargeWechatApp);
		wechatAnswers();
		RechargeOrderDetail d = detail(shown());
		assertEquals("微信支付", d.getRechargeMethod());
		assertEquals(no, d.getOrderNo());
		assertEquals("100.00", balance(token));

		// errCode -2 toasts the cancel and leaves the order at state 9 once retTradeNo is cleared.
		WXAPIFactory.setTestErrCode(-2);
		no = pay(ra, R.id.rechargeWechatApp);
		wechatAnswers();
		waitFor(() -> RechargeActivity.retTradeNo == null);
		assertEquals("已成功取消微信支付!", ShadowToast.getTextOfLatestToast());
		assertEquals(9, state(token, no));

		// errCode -1 toasts a failure, leaves the order at state 1, starts no screen and keeps the
		// balance at 100.00.
		WXAPIFactory.setTestErrCode(-1);
		no = pay(ra, R.id.rechargeWechatApp);
		wechatAnswers();
		assertEquals("微信支付失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, state(token, no));
		assertNull(next());
		assertEquals("100.00", balance(token));
	}

	@Test
	public void unionPayNeedsQuickPayAppThenPaysOrCancels() throws Exception {
		String token = signIn("13800000006", "secret6");
		RechargeActivity ra = rechargeScreen();
		// Without the com.chinaums.pppay package, choosing UnionPay asks to install it and creates
		// no order.
		ra.findViewById(R.id.comfire_charge_btn).performClick();
		choose(R.id.rechargeUnionPay);
		assertEquals("完成购买需要安装全民付支付控件，是否安装？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(RechargeActivity.retTradeNo);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		PackageInfo quickPay = new PackageInfo();
		quickPay.packageName = "com.chinaums.pppay";
		// Registering a package of that name is enough for the next UnionPay choice to go on to
		// the plugin.
		shadowOf(app.getPackageManager()).installPackage(quickPay);
		UPPayAssistEx.setTestResult("success");
		String no = pay(ra, R.id.rechargeUnionPay);
		unionPayAnswers(ra);
		assertEquals("银联支付", detail(shown()).getRechargeMethod());
		// The latest dialog is closed once the plugin has answered.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(8, state(token, no));

		UPPayAssistEx.setTestResult("cancel");
		no = pay(ra, R.id.rechargeUnionPay);
		unionPayAnswers(ra);
		waitFor(() -> RechargeActivity.retTradeNo == null);
		assertEquals(9, state(token, no));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The cancelled order ends at 9, and the balance keeps only the first 100.
		assertEquals("100.00", balance(token));
	}

	@Test
	public void friendRechargeCreditsTheFriend() throws Exception {
		String friend = signIn("13800000009", "friend9");
		// The friend signs in first, then the paying user whose screens follow; only the friend's
		// balance rises.
		String token = signIn("13800000002", "secret2");
		rechargeScreen().findViewById(R.id.recharge4FriendBtn).performClick();
		Recharge4FriendActivity r4f = Robolectric.buildActivity(Recharge4FriendActivity.class, next()).setup().get();
		EditText phone = r4f.findViewById(R.id.friendPhoneNo);
		// A seven-digit number fails the phone check with a toast; a well-formed but unregistered
		// one gets the server's toast, which is awaited.
		phone.setText("1380000");
		r4f.findViewById(R.id.comfire_charge_btn).performClick();
		assertEquals("请输入朋友的手机号!", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000000");
		r4f.findViewById(R.id.comfire_charge_btn).performClick();
		choose(R.id.rechargeAlipayApp);
		waitFor(() -> "好友手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));

		phone.setText("13800000009");
		WXAPIFactory.setTestErrCode(0);
		String no = pay(r4f, R.id.rechargeWechatApp);
		wechatAnswers();
		assertEquals(no, detail(shown()).getOrderNo());
		assertEquals("100.00", balance(friend));
		assertEquals("0.00", balance(token));
	}

	@Test
	public void successScreenSharesAndGoesBack() throws Exception {
		ShareInfo share = config().getObject("reachargeShareConfig", ShareInfo.class);
		GalvirelAutoApplication.mReachargeShareConfigInfo = share;
		RechargeOrderDetail d = new RechargeOrderDetail();
		d.setOrderAmount("50.00");
		d.setRechargeMethod("微信支付");
		Intent in = new Intent(app, RechargeSuccessActivity.class).putExtra("rechargeOrderDetail", d);
		Activity rsa = Robolectric.buildActivity(RechargeSuccessActivity.class, in).setup().get();
		assertEquals(share.getTitle(), shown(rsa, R.id.shareTextValTv));
		// Pairs of share button id and the WeChat scene its request must carry; the loop steps by
		// two.
		int[] scenes = { R.id.share_weixin, SendMessageToWX.Req.WXSceneSession, R.id.share_friends, SendMessageToWX.Req.WXSceneTimeline };
		for (int i = 0; i < scenes.length; i += 2) {
			rsa.findViewById(R.id.payShareLayout).performClick();
			choose(scenes[i]);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastShare;
			assertEquals(scenes[i + 1], req.scene);
			assertEquals(share.getHtml5Url(), req.message.mediaObject.webpageUrl);
			// Each share closes the share popup.
			assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		}
		rsa.findViewById(R.id.backToHomeBtn).performClick();
		assertTrue(rsa.isFinishing());
		// Going home finishes the success screen and starts RechargeActivity.
		assertEquals(RechargeActivity.class.getName(), next().getComponent().getClassName());

		// With sharing disabled in the config, a freshly built success screen hides the share row.
		share.setEnable(false);
		rsa = Robolectric.buildActivity(RechargeSuccessActivity.class, in).setup().get();
		assertEquals(View.GONE, rsa.findViewById(R.id.payShareLayout).getVisibility());
	}
}
