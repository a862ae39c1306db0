/*
 * Signs a user in before each test and makes paid orders through backend calls in paidOrders. The
 * tests then drive the order list, comment, complaint and trade record screens against those
 * orders. Rows are read by asking the list adapter for new views, and started activities come off
 * the application's queue through next(). The complaint test reads what the backend received from
 * its private complaints list.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvirel.kuanterauto.activity.ComplaintActivity;
import com.galvirel.kuanterauto.activity.MerchantDetailActivity;
import com.galvirel.kuanterauto.activity.MyOrderActivity;
import com.galvirel.kuanterauto.activity.MyOrderCommentActivity;
import com.galvirel.kuanterauto.activity.TradeOrderActivity;
import com.galvirel.kuanterauto.model.AccessToken;
import com.galvirel.kuanterauto.model.ConsumptionOrderRecord;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders, the comment, the complaint and the trade records, on orders that bills paid at a shop made. */
public class OrderJobsTest extends AppTestCase {
	private static final String API = "http://api.carwash.example/v3/user/";
	/**
	 * The shop name that rows and intents must carry for shop 1001.
	 */
	private static final String SHOP = "快洁洗车(车公庙店)";
	private String token;
	/**
	 * The service name from the last shop charge in paidOrders, which the row assertions compare
	 * against.
	 */
	private String service;

	@Before
	public void user() throws Exception {
		token = signIn("13800001601", "123456");
	}

	/** n bills of 30.00 at shop 1001 paid from the wallet: a recharge credited, then per bill a pay code, the shop's charge, the app's confirm. */
	private void paidOrders(int n) throws Exception {
		// One recharge covers every bill at thirty each: n = 11 gives an order amount of "330".
		String tn = data(call(API + "trade/recharge/create", "access_token", token, "orderAmount", "" + 30 * n, "payMethod", "1")).getString("tn");
		call("http://pay.provider.example/notify", "payload", tn);
		for (int i = 0; i < n; i++) {
			// Each bill gets its own pay code, created at fixed coordinates. The shop charges 30
			// with it, and the confirm pays the full 30 in one entry, after which the state must
			// be 8.
			JSONObject code = data(call(API + "trade/consumption/create", "access_token", token, "longitude", "114.0579", "latitude", "22.5431"));
			service = data(call("http://shop.backend.example/charge", "code", code.getString("code"), "amount", "30", "shopId", "1001")).getString("serviceName");
			assertEquals(8, data(call(API + "trade/consumption/confirm", "access_token", token, "serialNumber", code.getString("serialNumber"),
					"payList", "[{\"id\":0,\"type\":110101,\"fee\":30}]")).getIntValue("state"));
		}
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pullRefreshComsumeList)).getRefreshableView();
	}

	private static int count(Activity a) {
		return list(a).getAdapter().getCount();
	}

	private static View row(Activity a, int i) {
		// Builds a new view for position i from the adapter, with no recycled view, apart from
		// what the list has laid out. Its click listeners are the ones the adapter sets.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens my orders, waits for the first order's row and taps one of its views; returns what that starts. */
	private Intent tapOnFirstOrder(int viewId) throws Exception {
		// Builds its own MyOrderActivity, separate from any screen the test builds later.
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitFor(() -> count(orders) > 0);
		row(orders, 0).findViewById(viewId).performClick();
		return next();
	}

	private static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myOrdersRowShowsThePaidOrderAndOpensShopCommentComplaintShare() throws Exception {
		paidOrders(1);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitFor(() -> count(orders) == 1);
		View row = row(orders, 0);
		assertEquals(SHOP, shown(row, R.id.merchatName));
		assertEquals(service, shown(row, R.id.consumeServiceNameTv));
		assertEquals("￥30.00元", shown(row, R.id.totalConsumePriceTv));
		assertEquals("交易成功", shown(row, R.id.orderStateVal));
		assertEquals("评论", shown(row, R.id.markTv));

		row.findViewById(R.id.merchatName).performClick();
		Intent shop = next();
		assertEquals(MerchantDetailActivity.class.getName(), shop.getComponent().getClassName());
		// siteID carries the shop id as a string.
		assertEquals("1001", shop.getStringExtra("siteID"));
		assertEquals(-400, shop.getIntExtra("who_in", 0));
		row.findViewById(R.id.markTv).performClick();
		assertEquals(MyOrderCommentActivity.class.getName(), next().getComponent().getClassName());
		row.findViewById(R.id.complaintTv).performClick();
		Intent complaint = next();
		assertEquals(ComplaintActivity.class.getName(), complaint.getComponent().getClassName());
		assertEquals(SHOP, ((ConsumptionOrderRecord) complaint.getSerializableExtra("orderRecorde")).getShopName());

		row.findViewById(R.id.shareTv).performClick();
		// The share button shows a popup, and choosing share_weixin must close it.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.share_weixin).performClick();
		assertFalse(share.isShowing());
	}

	@Test
	public void myOrdersPageByTenMergeOnResumeAndReplaceOnPullDown() throws Exception {
		ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class).setup();
		MyOrderActivity orders = screen.get();
		// With no orders, the empty view shows and the loading view is hidden.
		waitFor(() -> orders.findViewById(R.id.tradeDetailListNull).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, orders.findViewById(R.id.common_list_load).getVisibility());

		paidOrders(11);
		screen.pause().resume();
		// Eleven orders load as a first page of ten. Pulling from the end adds the eleventh and
		// ends the refresh.
		waitFor(() -> count(orders) == 10);
		PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.pullRefreshComsumeList);
		pull.pull(Mode.PULL_FROM_END);
		waitFor(() -> count(orders) == 11);
		assertFalse(pull.isRefreshing());

		paidOrders(1);
		screen.pause().resume();
		// One more order and a resume give 12 rows merged into those loaded. The count stays 12
		// after pending work runs, so no row is added twice.
		waitFor(() -> count(orders) == 12);
		waitFor(() -> true);
		assertEquals(12, count(orders));

		pull.pull(Mode.PULL_FROM_START);
		// Pulling from the start replaces the list with the first page of ten.
		waitFor(() -> count(orders) == 10);

		AccessToken expired = new AccessToken();
		expired.setAccess_token("expired");
		// An expired token makes the refresh fail with a toast and leaves the ten rows in place.
		SharePrefenceUtil.saveAccessToken(expired, RuntimeEnvironment.getApplication());
		pull.pull(Mode.PULL_FROM_START);
		waitForToast("获取交易信息失败");
		assertEquals(10, count(orders));
	}

	@Test
	public void commentIsSentAndTheOrderThenShowsCommented() throws Exception {
		paidOrders(1);
		Intent open = tapOnFirstOrder(R.id.markTv);
		MyOrderCommentActivity comment = Robolectric.buildActivity(MyOrderCommentActivity.class, open).setup().get();
		assertEquals(SHOP, ((TextView) comment.findViewById(R.id.shopName)).getText().toString());
		((RatingBar) comment.findViewById(R.id.rate_bar)).setRating(4);
		((EditText) comment.findViewById(R.id.commentContentEt)).setText("  洗得很干净  ");
		// Text with spaces around it is accepted, with a rating of 4.
		comment.findViewById(R.id.submitBtn).performClick();
		waitForToast("评论成功");
		assertTrue(comment.isFinishing());
		// On success the screen shows its toast, finishes, and starts MyOrderActivity again.
		assertEquals(MyOrderActivity.class.getName(), next().getComponent().getClassName());

		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitFor(() -> count(orders) == 1);
		TextView mark = (TextView) row(orders, 0).findViewById(R.id.markTv);
		assertEquals("已评论", mark.getText().toString());
		// A commented order shows 已评论 and no longer takes clicks on the mark.
		assertFalse(mark.hasOnClickListeners());
	}

	@Test
	public void commentNeedsTextUpToFiftyStarsAndAnUncommentedOrder() throws Exception {
		paidOrders(1);
		Intent open = tapOnFirstOrder(R.id.markTv);
		MyOrderCommentActivity comment = Robolectric.buildActivity(MyOrderCommentActivity.class, open).setup().get();
		EditText content = (EditText) comment.findViewById(R.id.commentContentEt);
		View submit = comment.findViewById(R.id.submitBtn);
		// Spaces only, empty text and 51 characters all give the length toast; new String(new
		// char[51]).replace builds 51 copies of 好.
		for (String bad : new String[] { "   ", "", new String(new char[51]).replace('\0', '好') }) {
			content.setText(bad);
			submit.performClick();
			assertEquals("内容长度为50个文字以内...", ShadowToast.getTextOfLatestToast());
		}
		// Fifty characters pass the length check, so a rating of 0 gives the rating toast and the
		// screen stays open.
		content.setText(new String(new char[50]).replace('\0', '好'));
		((RatingBar) comment.findViewById(R.id.rate_bar)).setRating(0);
		submit.performClick();
		waitForToast("请为服务评分");
		assertFalse(comment.isFinishing());

		((RatingBar) comment.findViewById(R.id.rate_bar)).setRating(5);
		submit.performClick();
		waitForToast("评论成功");
		// The same intent means the same order, and a second comment on it is refused.
		MyOrderCommentActivity again = Robolectric.buildActivity(MyOrderCommentActivity.class, open).setup().get();
		((EditText) again.findViewById(R.id.commentContentEt)).setText("再评一次");
		((RatingBar) again.findViewById(R.id.rate_bar)).setRating(3);
		again.findViewById(R.id.submitBtn).performClick();
		waitForToast("该订单已评论");
	}

	@Test
	public void complaintSendsOneReasonAndTextForTheOrder() throws Exception {
		paidOrders(1);
		Intent open = tapOnFirstOrder(R.id.complaintTv);
		ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, open).setup().get();
		// Submitting with no reason chosen gives 参数错误, and the screen stays open.
		complaint.findViewById(R.id.submitBtn).performClick();
		waitForToast("参数错误");
		assertFalse(complaint.isFinishing());

		RadioButton quality = (RadioButton) complaint.findViewById(R.id.serviceQuality);
		RadioButton extra = (RadioButton) complaint.findViewById(R.id.plusPayMoney);
		// The reasons are exclusive: clicking plusPayMoney after serviceQuality unchecks
		// serviceQuality.
		quality.performClick();
		extra.performClick();
		assertFalse(quality.isChecked());
		assertTrue(extra.isChecked());
		((EditText) complaint.findViewById(R.id.complaintContentEt)).setText("多收了十元");
		complaint.findViewById(R.id.submitBtn).performClick();
		waitForToast("谢谢您的反馈");
		assertTrue(complaint.isFinishing());
		assertEquals(MyOrderActivity.class.getName(), next().getComponent().getClassName());

		// Reads the backend's private complaints field by reflection. It must hold one entry whose
		// JSON carries the order id, shop 1001, type "3" for plusPayMoney and the text.
		Field complaints = backend.getClass().getDeclaredField("complaints");
		complaints.setAccessible(true);
		List<?> got = (List<?>) complaints.get(backend);
		assertEquals(1, got.size());
		JSONObject sent = JSON.parseObject(got.get(0).toString());
		long orderId = ((ConsumptionOrderRecord) open.getSerializableExtra("orderRecorde")).getId();
		assertEquals(orderId, sent.getLongValue("orderRecordId"));
		assertEquals(1001, sent.getIntValue("shopId"));
		assertEquals("3", sent.getString("complaintType"));
		assertEquals("多收了十元", sent.getString("complaintContent"));
	}

	@Test
	public void tradeRecordsShowShopServiceAndSignedAmountUnderTheTabs() throws Exception {
		paidOrders(1);
		ActivityController<TradeOrderActivity> screen = Robolectric.buildActivity(TradeOrderActivity.class).setup();
		TradeOrderActivity trades = screen.get();
		waitFor(() -> count(trades) == 1);
		// A return to the screen shows the first page again, once.
		screen.pause().resume();
		// The resume shows a loading dialog; the count is taken only after it closes, so it
		// reflects the reload.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals(1, count(trades));
		View row = row(trades, 0);
		assertEquals(SHOP, shown(row, R.id.tradeName));
		assertEquals(service, shown(row, R.id.consumeServiceNameTv));
		assertFalse(shown(row, R.id.consumeTimeTv).isEmpty());
		TextView amount = (TextView) row.findViewById(R.id.totalConsumePriceTv);
		assertEquals("-30.00元", amount.getText().toString());
		// A consumption shows a negative amount, and the assertion fixes its text color.
		assertEquals(0xFFFF8C00, amount.getCurrentTextColor());

		trades.findViewById(R.id.tradeComsume).performClick();
		assertTrue(trades.findViewById(R.id.tradeComsume).isSelected());
		assertFalse(trades.findViewById(R.id.tradeAll).isSelected());
		// Tapping the consumption tab selects it, empties the list at once, and refills it with
		// the one consumption.
		assertEquals(0, count(trades));
		waitFor(() -> count(trades) == 1);

		// Opening with the recharge category extra selects the recharge tab instead of the all
		// tab.
		Intent recharge = new Intent().putExtra(TradeOrderActivity.detail_catagory_key, TradeOrderActivity.detail_catagory_recharge);
		TradeOrderActivity fromRecharge = Robolectric.buildActivity(TradeOrderActivity.class, recharge).setup().get();
		assertTrue(fromRecharge.findViewById(R.id.tradeRecharge).isSelected());
		assertFalse(fromRecharge.findViewById(R.id.tradeAll).isSelected());
	}
}
