/*
 * Drives the Galvirel card and bank-card screens against the backend. Cards are seeded and checked
 * through direct calls under API, while the screens are driven with taps, popups and text entry.
 * rows() waits for the list's loading view to go away and renders each adapter row as "name number
 * state;". detail() opens the detail screen with a card taken from the list endpoint, and
 * tapNext() resets toasts so a check sees only its own tap's toast. A later signIn stores a new
 * token, which moves the screens over to that user.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galvirel.kuanterauto.activity.AddBankCardActivity01;
import com.galvirel.kuanterauto.activity.AddBankCardActivity02;
import com.galvirel.kuanterauto.activity.AddBankCardActivity03;
import com.galvirel.kuanterauto.activity.BankCardAddActivity;
import com.galvirel.kuanterauto.activity.BankCardInterestsActivity;
import com.galvirel.kuanterauto.activity.BankCardListActivity;
import com.galvirel.kuanterauto.activity.GalvirelCardAddActivity;
import com.galvirel.kuanterauto.activity.GalvirelCardAddPayActivity;
import com.galvirel.kuanterauto.activity.GalvirelCardDetailActivity;
import com.galvirel.kuanterauto.activity.GalvirelCardListActivity;
import com.galvirel.kuanterauto.activity.WebViewActivity;
import com.galvirel.kuanterauto.model.CardInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Galvirel cards (list, add, add with card pay, detail and status) and the bank-card screens. */
public class CardJobsTest extends AppTestCase {
	/**
	 * Base path of the card endpoints; each call appends an action such as list, create or
	 * status/update.
	 */
	private static final String API = "http://api.carwash.example/v3/user/card/";

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Taps next and returns the toast it shows. */
	private static String tapNext(Activity a) {
		// Without the reset, a tap that shows no toast would return an earlier one.
		ShadowToast.reset();
		a.findViewById(R.id.next_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void tapInPopup(int id) {
		// Clicks a view inside the most recent popup, so the popup must already be open.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The card list once its answer is in; each row as "name number state". */
	private static String rows(GalvirelCardListActivity a) throws Exception {
		// The loading view goes away once the answer is in, so the adapter is final when it is
		// read.
		waitFor(() -> a.findViewById(R.id.common_list_load).getVisibility() == View.GONE);
		ListView list = a.findViewById(R.id.lv_my_cards);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built with a null convertView, so each one is made afresh whether or not it
			// is laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			out.append(((TextView) row.findViewById(R.id.cardname)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.cardNumber)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.cardstate)).getText()).append(';');
		}
		return out.toString();
	}

	private GalvirelCardDetailActivity detail(String token, String number) throws Exception {
		// Takes the first card whose JSON contains the number anywhere and parses it as CardInfo,
		// the type that the list passes in the cardInfo extra.
		String card = JSON.parseObject(call(API + "list", "access_token", token)).getJSONArray("data").stream()
				.map(o -> JSON.toJSONString(o)).filter(s -> s.contains(number)).findFirst().get();
		return open(GalvirelCardDetailActivity.class, new Intent().putExtra("cardInfo", JSON.parseObject(card, CardInfo.class)));
	}

	@Test
	public void cardListShowsTheUsersCards_emptyView_addButton_rowOpensDetail() throws Exception {
		String token = signIn("13800005001", "secret1");
		GalvirelCardListActivity a = open(GalvirelCardListActivity.class, null);
		// A new user has no cards, so rows() gives an empty string.
		assertEquals("", rows(a));
		assertEquals("我的宽途卡", shown(a, R.id.commonTitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.cardListViewIsNull).getVisibility());
		a.findViewById(R.id.rightOptBtn).performClick();
		next(GalvirelCardAddActivity.class);

		// 50-prefix cards show as 电子卡 and the other as 实物卡. Moving the second card's status from 1
		// to 6 makes it show as 已激活.
		call(API + "create", "access_token", token, "cardNumber", "50000001", "securityCode", "123", "enableCardPay", "false");
		call(API + "create", "access_token", token, "cardNumber", "60000003", "securityCode", "789", "enableCardPay", "true");
		call(API + "status/update", "access_token", token, "cardNumber", "60000003", "status", "1", "newStatus", "6");
		a = open(GalvirelCardListActivity.class, null);
		assertEquals("电子卡 50000001 未激活;实物卡 60000003 已激活;", rows(a));
		assertEquals(View.GONE, a.findViewById(R.id.cardListViewIsNull).getVisibility());
		ListView list = a.findViewById(R.id.lv_my_cards);
		// Position 1 is the second card, 60000003, whose card pay is on.
		list.performItemClick(null, 1, 1);
		CardInfo shown = (CardInfo) next(GalvirelCardDetailActivity.class).getSerializableExtra("cardInfo");
		assertEquals("60000003", shown.getCardNumber());
		assertTrue(shown.isEnableCardPay());
		// A success answer without data leaves no row of the earlier load to tap.
		((Handler) ReflectionHelpers.getField(a, "queryCardInfosHandler")).obtainMessage(1, "{\"code\":200,\"msg\":\"success\"}").sendToTarget();
		waitFor(() -> true);
		assertEquals(0, list.getAdapter().getCount());

		// Another user's list does not show these cards.
		signIn("13800005002", "secret1");
		// The new sign-in replaces the stored token, so the list loads the second user's empty
		// set.
		assertEquals("", rows(open(GalvirelCardListActivity.class, null)));
	}

	@Test
	public void addCard_fieldChecks_directCreateForPrefixes50And27_cardPayScreenForOthers() throws Exception {
		String token = signIn("13800005003", "secret1");
		GalvirelCardAddActivity a = open(GalvirelCardAddActivity.class, null);
		// The checks come in order: a card number, then 8 digits, then a security code, then 3
		// digits.
		assertEquals("请输入卡号", tapNext(a));
		type(a, R.id.cardnumber_edit, "5000000");
		assertEquals("请输入8位数字卡号", tapNext(a));
		type(a, R.id.cardnumber_edit, "27000002");
		assertEquals("请输入安全码", tapNext(a));
		type(a, R.id.securitycode_edit, "45");
		assertEquals("请输入3位数字安全码", tapNext(a));
		type(a, R.id.securitycode_edit, "999");
		// A wrong code for 27000002 gives the error toast, and the next button is enabled again.
		tapNext(a);
		waitFor(() -> "卡号或安全码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.findViewById(R.id.next_btn).isEnabled());

		type(a, R.id.securitycode_edit, "456");
		// With the right code, a 27-prefix card is created at once and the list opens.
		tapNext(a);
		next(GalvirelCardListActivity.class);
		assertTrue(a.isFinishing());

		// Any other prefix goes to the card-pay screen, which creates the card with its switch.
		a = open(GalvirelCardAddActivity.class, null);
		type(a, R.id.cardnumber_edit, "88000004");
		type(a, R.id.securitycode_edit, "321");
		tapNext(a);
		// The pay screen gets the intent that the add screen started, which carries the number and
		// the code.
		GalvirelCardAddPayActivity pay = open(GalvirelCardAddPayActivity.class, next(GalvirelCardAddPayActivity.class));
		// Turns card pay on; the list endpoint then shows enableCardPay true.
		pay.findViewById(R.id.tgbtn_lightness_ctrl).performClick();
		tapNext(pay);
		next(GalvirelCardListActivity.class);
		assertEquals("电子卡 27000002 未激活;实物卡 88000004 未激活;", rows(open(GalvirelCardListActivity.class, null)));
		assertTrue(call(API + "list", "access_token", token).contains("\"enableCardPay\":true"));

		// A card already bound (here to another user) is refused on the card-pay screen too.
		signIn("13800005004", "secret1");
		// The extras cardnumberStr and securitycodeStr are what the add screen passes on.
		pay = open(GalvirelCardAddPayActivity.class, new Intent().putExtra("cardnumberStr", "88000004").putExtra("securitycodeStr", "321"));
		tapNext(pay);
		waitFor(() -> "该卡已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void cardDetail_statusChangesAsAllowed_cardPaySwitch_destroyCloses() throws Exception {
		String token = signIn("13800005005", "secret1");
		call(API + "create", "access_token", token, "cardNumber", "60000003", "securityCode", "789", "enableCardPay", "false");
		GalvirelCardDetailActivity a = detail(token, "60000003");
		// Shows state, number and card-pay state, joined by spaces.
		assertEquals("未激活 60000003 关闭", shown(a, R.id.kuantercardstate_textview) + " " + shown(a, R.id.kuantercardNumber_view) + " " + shown(a, R.id.credit_cardstate_textview));

		a.findViewById(R.id.kuantercardstate_layout).performClick();
		tapInPopup(R.id.kuantercardstate_Reportlossview);
		// Report loss is refused while the card is inactive; after activation it is accepted.
		waitFor(() -> "当前状态不能挂失".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.kuantercardstate_layout).performClick();
		tapInPopup(R.id.kuantercardstate_OKview);
		waitFor(() -> shown(a, R.id.kuantercardstate_textview).equals("已激活"));
		a.findViewById(R.id.kuantercardstate_layout).performClick();
		tapInPopup(R.id.kuantercardstate_Reportlossview);
		waitFor(() -> shown(a, R.id.kuantercardstate_textview).equals("已挂失"));

		a.findViewById(R.id.credit_cardstate_layout).performClick();
		tapInPopup(R.id.creditcardpayment_Openview);
		waitFor(() -> shown(a, R.id.credit_cardstate_textview).equals("开启"));
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup is dismissed once the change succeeds.
		assertFalse(p.isShowing());
		assertTrue(call(API + "list", "access_token", token).contains("\"enableCardPay\":true"));

		a.findViewById(R.id.kuantercardstate_layout).performClick();
		tapInPopup(R.id.kuantercardstate_Distoryview);
		// Destroying the card finishes the screen, and the list shows it as 已损毁.
		waitFor(a::isFinishing);
		assertEquals("实物卡 60000003 已损毁;", rows(open(GalvirelCardListActivity.class, null)));

		// A screen showing a stale state is told so; an e-card has no card-pay row.
		call(API + "create", "access_token", token, "cardNumber", "50000001", "securityCode", "123", "enableCardPay", "false");
		GalvirelCardDetailActivity e = detail(token, "50000001");
		assertEquals(View.GONE, e.findViewById(R.id.credit_cardstate_layout).getVisibility());
		// The status is changed behind the open screen. Its next request is answered with
		// 卡片状态已变更,请刷新, and the shown state stays 未激活.
		call(API + "status/update", "access_token", token, "cardNumber", "50000001", "status", "1", "newStatus", "6");
		e.findViewById(R.id.kuantercardstate_layout).performClick();
		tapInPopup(R.id.kuantercardstate_Reportlossview);
		waitFor(() -> "卡片状态已变更,请刷新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("未激活", shown(e, R.id.kuantercardstate_textview));
	}

	@Test
	public void bankCards_offersPage_listWithExtra_addSteps_interestsUnbind_addScreen() throws Exception {
		String token = signIn("13800005006", "secret1");
		BankCardListActivity list = open(BankCardListActivity.class, null);
		// Without hasBankCard the list forwards to the offers web page and finishes. The page's
		// URL carries the token and a device id.
		Intent web = next(WebViewActivity.class);
		assertEquals("银行卡权益", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").startsWith("https://api.app.sample.example/v3/user/activity/list?access_token=" + token + "&deviceId="));
		assertTrue(list.isFinishing());

		list = open(BankCardListActivity.class, new Intent().putExtra("hasBankCard", true));
		assertFalse(list.isFinishing());
		ListView rows = list.findViewById(R.id.bankcard_listview);
		// With hasBankCard set, the list shows three rows and stays open.
		assertEquals(3, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		next(BankCardInterestsActivity.class);
		list.findViewById(R.id.addbankcardBtn).performClick();

		AddBankCardActivity01 s1 = open(AddBankCardActivity01.class, next(AddBankCardActivity01.class));
		assertEquals("请输入银行卡号", tapNext(s1));
		// Each of the three add steps checks its fields in order and moves on only when all of
		// them are filled.
		type(s1, R.id.bankcard_edit, "6222020200112233445");
		assertEquals("请输入持卡人姓名", tapNext(s1));
		type(s1, R.id.name_edit, "张三");
		assertEquals("请输入持卡人证件号", tapNext(s1));
		type(s1, R.id.cd_edit, "440301199001011234");
		tapNext(s1);
		AddBankCardActivity02 s2 = open(AddBankCardActivity02.class, next(AddBankCardActivity02.class));
		assertEquals("请输入卡正面有效期", tapNext(s2));
		type(s2, R.id.validity_edit, "12/28");
		assertEquals("请输入卡背面cvv码", tapNext(s2));
		type(s2, R.id.cvv_edit, "123");
		tapNext(s2);
		AddBankCardActivity03 s3 = open(AddBankCardActivity03.class, next(AddBankCardActivity03.class));
		assertEquals("请输入手机号", tapNext(s3));
		type(s3, R.id.phone_edit, "1380000");
		// A seven-digit number is refused as an invalid phone number.
		assertEquals("手机号不合法", tapNext(s3));
		type(s3, R.id.phone_edit, "13800005006");
		ShadowToast.reset();
		s3.findViewById(R.id.getsecuritycode_view).performClick();
		// Asking for a code with a valid phone number shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("请输入验证码", tapNext(s3));
		type(s3, R.id.securitycode_edit, "123456");
		tapNext(s3);
		// The last step opens the list with hasBankCard true.
		assertTrue(open(BankCardListActivity.class, next(BankCardListActivity.class)).getIntent().getBooleanExtra("hasBankCard", false));

		BankCardInterestsActivity in = open(BankCardInterestsActivity.class, null);
		in.findViewById(R.id.rightBtn).performClick();
		// Cancel in the unbind popup keeps the screen open. Delete finishes it and opens the
		// bank-card list.
		tapInPopup(R.id.cancleUnBindingBankCard);
		assertFalse(in.isFinishing());
		in.findViewById(R.id.rightBtn).performClick();
		tapInPopup(R.id.deleteBankCard);
		assertTrue(in.isFinishing());
		assertFalse(open(BankCardListActivity.class, next(BankCardListActivity.class)).isFinishing());

		BankCardAddActivity add = open(BankCardAddActivity.class, null);
		assertEquals("添加银行卡", shown(add, R.id.commonTitle));
		// The add screen hides its present button.
		assertEquals(View.GONE, add.findViewById(R.id.presentBtn).getVisibility());
	}
}
