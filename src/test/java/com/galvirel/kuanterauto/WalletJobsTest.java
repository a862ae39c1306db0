/*
 * Exercises the wallet screens under Robolectric against the stub backend: voucher and redeem-code
 * lists, red packets and coupons, the older coupon and voucher lists, the help screens and the
 * balance history. Tests sign in with signIn and set up server state by calling the API directly
 * with call, for example to redeem codes, create and confirm a bill, or top up through a payment
 * notify. They then build a screen and wait for its adapter count or empty view to reach the
 * expected state. A pull from the start reloads the first page and a pull from the end asks for
 * the next one. Several tests pause and resume a controller to check that a return reloads rather
 * than appends.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galvirel.kuanterauto.activity.BalanceChangeRecordActivity;
import com.galvirel.kuanterauto.activity.CouponHelpActivity;
import com.galvirel.kuanterauto.activity.CouponListActivity;
import com.galvirel.kuanterauto.activity.LuckMoneyActivity;
import com.galvirel.kuanterauto.activity.LuckMoneyAndCouponListActivity;
import com.galvirel.kuanterauto.activity.LuckMoneyCouponHelpActivity;
import com.galvirel.kuanterauto.activity.VoucherExchangeListActivity;
import com.galvirel.kuanterauto.activity.VoucherExchangeResultActivity;
import com.galvirel.kuanterauto.activity.VoucherListActivity;
import com.galvirel.kuanterauto.model.VoucherInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Vouchers and redeem codes, red packets and coupons, the older lists, the help screens and the balance history. */
public class WalletJobsTest extends AppTestCase {

	/**
	 * Base URL for the direct API calls; each endpoint path is appended to it.
	 */
	private static final String API = "http://api.carwash.example/v3/user/";

	/**
	 * Sends one exchange request per code, in order, with the given token and ignores the replies,
	 * to stock the account before a screen loads.
	 */
	private static void redeem(String token, String... codes) throws Exception {
		for (String code : codes) {
			call(API + "wallet/vocher/redeemCode/exchange", "access_token", token, "redeemCode", code);
		}
	}

	/**
	 * Looked up on each call rather than kept, so the waits see whatever adapter the list holds at
	 * that moment.
	 */
	private static Adapter adapter(Activity a, int listId) {
		return ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView().getAdapter();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the button and waits for the toast it leads to. */
	private static String tapForToast(View button) throws Exception {
		// Resetting first means a toast left from an earlier step cannot satisfy the wait; the
		// first toast after the tap is returned.
		ShadowToast.reset();
		button.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void myVouchersShowEmptyViewThenPageFromTheEnd() throws Exception {
		// A new account has no vouchers, so the empty view appears once the first load ends.
		String token = signIn("13800000001", "123456");
		ActivityController<VoucherExchangeListActivity> c = Robolectric.buildActivity(VoucherExchangeListActivity.class).setup();
		Activity a = c.get();
		View empty = a.findViewById(R.id.disCountTicketListNull);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);

		// The codes are redeemed on the server behind the screen's back, so only a pull from the
		// end brings them in.
		redeem(token, "XC20OFF", "HB10");
		PullToRefreshListView list = a.findViewById(R.id.pullRefreshDiscountTicketList);
		list.pull(Mode.PULL_FROM_END);
		waitFor(() -> adapter(a, R.id.pullRefreshDiscountTicketList).getCount() == 2);
		assertEquals(View.GONE, empty.getVisibility());
		View row = adapter(a, R.id.pullRefreshDiscountTicketList).getView(0, null, list.getRefreshableView());
		// Row 0 is the red packet, shown with its title and an amount of 10.0.
		assertEquals("10元红包", shown(row, R.id.ticketTitleTv));
		assertEquals("10.0", shown(row, R.id.ticketMoneyAmountTv));

		// The next page (from 2) is empty: the loaded ones stay; a return to the screen reloads, not appends.
		list.pull(Mode.PULL_FROM_END);
		waitFor(() -> !list.isRefreshing());
		c.pause().resume();
		// Right after the resume the list is emptied, and the reload then brings back the same two
		// vouchers.
		assertEquals(0, adapter(a, R.id.pullRefreshDiscountTicketList).getCount());
		waitFor(() -> adapter(a, R.id.pullRefreshDiscountTicketList).getCount() == 2);

		// The right-hand button opens the red packet and coupon help.
		a.findViewById(R.id.rightOptBtn).performClick();
		assertEquals(LuckMoneyCouponHelpActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void redeemCodeOpensResultAndLeadsBackToTheList() throws Exception {
		signIn("13800000002", "123456");
		Activity a = Robolectric.buildActivity(VoucherExchangeListActivity.class).setup().get();
		EditText code = a.findViewById(R.id.exchangeEt);
		View submit = a.findViewById(R.id.submitExchageBtn);
		// An empty code is refused on the screen with its own toast.
		assertEquals("兑换码不许为空", tapForToast(submit));

		code.setText("NOSUCH");
		// Unknown and expired codes each get their own message and leave the screen open.
		assertEquals("兑换码不存在", tapForToast(submit));
		code.setText("OLD2014");
		assertEquals("兑换码已过期", tapForToast(submit));

		code.setText("XC5PAY");
		// A successful redeem finishes the list and starts the result screen for the new voucher.
		assertEquals("恭喜,兑换成功!", tapForToast(submit));
		assertTrue(a.isFinishing());
		Intent result = next();
		assertEquals(VoucherExchangeResultActivity.class.getName(), result.getComponent().getClassName());
		Activity r = Robolectric.buildActivity(VoucherExchangeResultActivity.class, result).setup().get();
		assertEquals("5元精致洗车券", shown(r.getWindow().getDecorView(), R.id.voucherTitleTv));
		assertEquals("5.0", shown(r.getWindow().getDecorView(), R.id.voucherMoneyAmountTv));
		// The use count is shown with a space on each side, here 2 uses.
		assertEquals(" 可使用2次 ", shown(r.getWindow().getDecorView(), R.id.remainTimesVal));
		// The view button finishes the result screen and starts the voucher list again.
		r.findViewById(R.id.viewVoucherBtn).performClick();
		assertTrue(r.isFinishing());
		assertEquals(VoucherExchangeListActivity.class.getName(), next().getComponent().getClassName());

		// A code already redeemed is refused by the server, whose message is shown.
		Activity again = Robolectric.buildActivity(VoucherExchangeListActivity.class).setup().get();
		((EditText) again.findViewById(R.id.exchangeEt)).setText("xc5pay");
		// The code is entered in lower case here, yet it matches the one redeemed above and is
		// refused with the server's message.
		assertEquals("兑换码已被使用", tapForToast(again.findViewById(R.id.submitExchageBtn)));
		assertTrue(!again.isFinishing());
	}

	@Test
	public void resultScreenShowsTheVoucherByItsType() throws Exception {
		String token = signIn("13800000003", "123456");
		// A red packet shows what is left and no use count; a gift voucher shows 免费 and its uses.
		Object[][] shown = { { "HB5", "5.0", View.GONE }, { "MRGIFT", "免费", View.VISIBLE } };
		for (Object[] s : shown) {
			String reply = call(API + "wallet/vocher/redeemCode/exchange", "access_token", token, "redeemCode", (String) s[0]);
			// The result screen is fed directly with the VoucherInfo parsed from the reply's data
			// field, as the list would pass it.
			Intent i = new Intent().putExtra("VoucherInfo", JSON.parseObject(reply).getObject("data", VoucherInfo.class));
			Activity r = Robolectric.buildActivity(VoucherExchangeResultActivity.class, i).setup().get();
			assertEquals(s[1], shown(r.getWindow().getDecorView(), R.id.voucherMoneyAmountTv));
			assertEquals(s[2], r.findViewById(R.id.remainTimesVal).getVisibility());
		}
	}

	@Test
	public void redPacketsAndCouponsByTabAndCategory() throws Exception {
		String token = signIn("13800000004", "123456");
		// Five codes give two red packets (HB10, HB5) and three coupons; the screen opens on the
		// red packets tab.
		redeem(token, "XC20OFF", "XC5PAY", "MRGIFT", "HB10", "HB5");
		Activity a = Robolectric.buildActivity(LuckMoneyAndCouponListActivity.class).setup().get();
		int list = R.id.pullRefreshDiscountTicketList;
		waitFor(() -> adapter(a, list).getCount() == 2);

		a.findViewById(R.id.couponTv).performClick();
		// The coupon tab lists the three coupons.
		waitFor(() -> adapter(a, list).getCount() == 3);

		a.findViewById(R.id.selectCatalog).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.beauty).performClick();
		// The beauty category leaves one coupon, and the category button takes the category's
		// name.
		waitFor(() -> adapter(a, list).getCount() == 1);
		assertEquals("美容", ((TextView) a.findViewById(R.id.selectCatalog)).getText().toString());
		assertEquals("免费打蜡券", shown(adapter(a, list).getView(0, null, null), R.id.ticketTitleTv));

		// The red packets tab keeps the category: red packets are for every category.
		a.findViewById(R.id.luckMoneyTv).performClick();
		waitFor(() -> adapter(a, list).getCount() == 2);
		a.findViewById(R.id.selectCatalog).performClick();
		// The same popup view is reused for each later pick; repair still leaves both red packets.
		popup.findViewById(R.id.repair).performClick();
		waitFor(() -> adapter(a, list).getCount() == 2);
		a.findViewById(R.id.couponTv).performClick();
		View empty = a.findViewById(R.id.disCountTicketListNull);
		// Coupons with the repair category kept give none, so the empty view shows.
		waitFor(() -> empty.getVisibility() == View.VISIBLE && adapter(a, list).getCount() == 0);

		// A pull from the start reloads the first page, a pull from the end asks for the next one.
		a.findViewById(R.id.selectCatalog).performClick();
		popup.findViewById(R.id.allCat).performClick();
		waitFor(() -> adapter(a, list).getCount() == 3);
		PullToRefreshListView pull = a.findViewById(list);
		pull.pull(Mode.PULL_FROM_START);
		waitFor(() -> !pull.isRefreshing());
		pull.pull(Mode.PULL_FROM_END);
		waitFor(() -> !pull.isRefreshing());
		// The next page is empty, so the three loaded coupons stay.
		assertEquals(3, adapter(a, list).getCount());

		a.findViewById(R.id.rightOptBtn).performClick();
		assertEquals(LuckMoneyCouponHelpActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void olderCouponListSwitchesCategoryFromAnEmptyView() throws Exception {
		String token = signIn("13800000005", "123456");
		redeem(token, "XC20OFF", "XC5PAY", "MRGIFT", "HB10");
		Activity a = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		int list = R.id.pullRefreshDiscountTicketList;
		// One row per remaining use: the 5元 voucher has two.
		waitFor(() -> adapter(a, list).getCount() == 4);
		// Changing category clears the list at once, before the reload returns the single beauty
		// coupon.
		a.findViewById(R.id.beautyCatalog).performClick();
		assertEquals(0, adapter(a, list).getCount());
		waitFor(() -> adapter(a, list).getCount() == 1);
		a.findViewById(R.id.washCatalog).performClick();
		// Washing gives three rows: one for the 20 off coupon and two for XC5PAY's two uses.
		waitFor(() -> adapter(a, list).getCount() == 3);
		((PullToRefreshListView) a.findViewById(list)).pull(Mode.PULL_FROM_START);
		waitFor(() -> !((PullToRefreshListView) a.findViewById(list)).isRefreshing());
		assertEquals(3, adapter(a, list).getCount());
		// This older list's help button leads to CouponHelpActivity, not the combined help.
		a.findViewById(R.id.rightOptBtn).performClick();
		assertEquals(CouponHelpActivity.class.getName(), next().getComponent().getClassName());

		// The older red packet screen lists the single HB10 packet redeemed above.
		Activity l = Robolectric.buildActivity(LuckMoneyActivity.class).setup().get();
		waitFor(() -> adapter(l, R.id.pullRefreshRedPackageList).getCount() == 1);
		View row = adapter(l, R.id.pullRefreshRedPackageList).getView(0, null, null);
		assertEquals("10.0", shown(row, R.id.redPackageMoneyAmountTv));
		assertEquals("10元红包", shown(row, R.id.redPackageTitleTv));
	}

	@Test
	public void pullFromTheStartDropsVouchersUsedUp() throws Exception {
		String token = signIn("13800000008", "123456");
		// The ids returned under data identify the coupon and the red packet in the payList below.
		long coupon = data(call(API + "wallet/vocher/redeemCode/exchange", "access_token", token, "redeemCode", "XC20OFF")).getLongValue("id");
		long packet = data(call(API + "wallet/vocher/redeemCode/exchange", "access_token", token, "redeemCode", "HB10")).getLongValue("id");
		Activity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		Activity luck = Robolectric.buildActivity(LuckMoneyActivity.class).setup().get();
		Activity both = Robolectric.buildActivity(LuckMoneyAndCouponListActivity.class).setup().get();
		// All three screens load before the bill is paid, so each holds one item: the coupon, the
		// packet, and on the combined screen's first tab the packet.
		waitFor(() -> adapter(coupons, R.id.pullRefreshDiscountTicketList).getCount() == 1
				&& adapter(luck, R.id.pullRefreshRedPackageList).getCount() == 1 && adapter(both, R.id.pullRefreshDiscountTicketList).getCount() == 1);

		// A bill of 30 at a car wash, paid with the 20 off coupon and the 10 red packet: both are used up.
		com.alibaba.fastjson.JSONObject code = data(call(API + "trade/consumption/create", "access_token", token, "longitude", "114.0579", "latitude", "22.5431"));
		// The shop side charges 30 at shop 1001 on the bill's code, and the confirm pays it with
		// type 3 for the coupon at 20 and type 2 for the packet at 10, 20 + 10 = 30; the test
		// expects state 8 back.
		call("http://shop.backend.example/charge", "code", code.getString("code"), "amount", "30", "shopId", "1001");
		assertEquals(8, data(call(API + "trade/consumption/confirm", "access_token", token, "serialNumber", code.getString("serialNumber"),
				"payList", "[{\"id\":" + coupon + ",\"type\":3,\"fee\":20},{\"id\":" + packet + ",\"type\":2,\"fee\":10}]")).getIntValue("state"));

		// Each row holds a screen, its list id and its empty view id.
		Object[][] screens = { { coupons, R.id.pullRefreshDiscountTicketList, R.id.disCountTicketListNull },
				{ luck, R.id.pullRefreshRedPackageList, R.id.redPackageListNull }, { both, R.id.pullRefreshDiscountTicketList, R.id.disCountTicketListNull } };
		for (Object[] s : screens) {
			Activity a = (Activity) s[0];
			PullToRefreshListView pull = a.findViewById((Integer) s[1]);
			// A pull from the start reloads the list, and the used-up items no longer appear.
			pull.pull(Mode.PULL_FROM_START);
			waitFor(() -> !pull.isRefreshing());
			assertEquals(0, adapter(a, (Integer) s[1]).getCount());
			assertEquals(View.VISIBLE, a.findViewById((Integer) s[2]).getVisibility());
		}
	}

	@Test
	public void olderVoucherListShowsTheRedeemedVoucherFirst() throws Exception {
		String token = signIn("13800000006", "123456");
		redeem(token, "XC20OFF");
		Activity a = Robolectric.buildActivity(VoucherListActivity.class).setup().get();
		int list = R.id.pullRefreshDiscountTicketList;
		// The older voucher list shows the coupon redeemed through the API.
		waitFor(() -> adapter(a, list).getCount() == 1);
		((EditText) a.findViewById(R.id.exchangeEt)).setText("HB10");
		assertEquals("恭喜,兑换成功!", tapForToast(a.findViewById(R.id.submitExchageBtn)));
		// A redeem from this screen reloads its own list, now two rows with the new red packet
		// first.
		waitFor(() -> adapter(a, list).getCount() == 2);
		assertEquals("10元红包", shown(adapter(a, list).getView(0, null, null), R.id.ticketTitleTv));
		((EditText) a.findViewById(R.id.exchangeEt)).setText("HB10");
		// The same code a second time is refused with the server's message.
		assertEquals("兑换码已被使用", tapForToast(a.findViewById(R.id.submitExchageBtn)));
		a.findViewById(R.id.rightOptBtn).performClick();
		assertEquals(CouponHelpActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void helpScreensShowTheirTitleAndGoBack() throws Exception {
		// Each help screen shows its own title, non-empty help text, and finishes on the back
		// button.
		for (Class<? extends Activity> help : java.util.List.of(CouponHelpActivity.class, LuckMoneyCouponHelpActivity.class)) {
			Activity h = Robolectric.buildActivity(help).setup().get();
			assertEquals(help == CouponHelpActivity.class ? "优惠券使用说明" : "红包和优惠券说明",
					((TextView) h.findViewById(R.id.commonTitle)).getText().toString());
			assertTrue(((TextView) h.findViewById(R.id.helpContentTv)).getText().length() > 0);
			h.findViewById(R.id.backToHomeBtn).performClick();
			assertTrue(h.isFinishing());
		}
	}

	@Test
	public void balanceHistoryPagesAndShowsSpending() throws Exception {
		String token = signIn("13800000007", "123456");
		ActivityController<BalanceChangeRecordActivity> c = Robolectric.buildActivity(BalanceChangeRecordActivity.class).setup();
		Activity a = c.get();
		View empty = a.findViewById(R.id.tradeDetailListNull);
		// A new account has no trades, so the empty view appears.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);

		// Sixteen top-ups of 10 each: the recharge create returns payInfo, which is posted to the
		// payment notify.
		for (int i = 0; i < 16; i++) {
			String pay = JSON.parseObject(call(API + "trade/recharge/create", "access_token", token, "orderAmount", "10", "payMethod", "2"))
					.getJSONObject("data").getString("payInfo");
			call("http://pay.provider.example/notify", "payload", pay);
		}
		com.alibaba.fastjson.JSONObject bill = JSON.parseObject(call(API + "trade/consumption/create", "access_token", token,
				"longitude", "114.02", "latitude", "22.53")).getJSONObject("data");
		// A bill of 20 charged at shop 1001 and paid with type 1 for 20 makes a seventeenth
		// record, the newest.
		call("http://shop.backend.example/charge", "code", bill.getString("code"), "amount", "20", "shopId", "1001");
		call(API + "trade/consumption/confirm", "access_token", token, "serialNumber", bill.getString("serialNumber"),
				"payList", "[{\"type\":1,\"fee\":20}]");

		int list = R.id.pullRefreshComsumeList;
		PullToRefreshListView pull = a.findViewById(list);
		pull.pull(Mode.PULL_FROM_START);
		// The first page holds 15 of the 17 records.
		waitFor(() -> adapter(a, list).getCount() == 15);
		assertEquals(View.GONE, empty.getVisibility());
		View spent = adapter(a, list).getView(0, null, null);
		// The spending row shows -20.00元 in the colour 0xa0ff0000, and the top-up below it reads
		// +10.00元.
		assertEquals("-20.00元", shown(spent, R.id.changeValueTv));
		assertEquals(0xa0ff0000, ((TextView) spent.findViewById(R.id.changeValueTv)).getCurrentTextColor());
		assertEquals("+10.00元", shown(adapter(a, list).getView(1, null, null), R.id.changeValueTv));
		pull.pull(Mode.PULL_FROM_END);
		// A pull from the end adds the remaining two records, 15 + 2 = 17.
		waitFor(() -> adapter(a, list).getCount() == 17);

		// Each return to the screen shows the first page again, once.
		c.pause().resume();
		// The list goes back to 15 rows instead of 15 more.
		waitFor(() -> adapter(a, list).getCount() == 15);
	}

	@Test
	public void listsSayWhenTheSessionIsGoneOrTheServerIsDown() throws Exception {
		ShadowToast.reset();
		// This test never calls signIn, so the voucher and balance screens each report a failed
		// load with their own toast.
		Robolectric.buildActivity(VoucherExchangeListActivity.class).setup();
		waitFor(() -> "获取优惠券信息失败".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		Robolectric.buildActivity(BalanceChangeRecordActivity.class).setup();
		waitFor(() -> "获取交易信息失败".equals(ShadowToast.getTextOfLatestToast()));

		// With the proxy on port 1 no request goes through, and the combined screen shows the
		// server error toast instead.
		System.setProperty("http.proxyPort", "1");
		ShadowToast.reset();
		Robolectric.buildActivity(LuckMoneyAndCouponListActivity.class).setup();
		waitFor(() -> "服务器异常,或已断开与服务器的连接,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
