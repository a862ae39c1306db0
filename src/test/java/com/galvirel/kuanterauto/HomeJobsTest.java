/*
 * Runs the home flows of the app under Robolectric: splash and intro, the sliding main screen with
 * its left menu, banners and city header, the pay-code panel, the poll of WebsitChargingService,
 * and the shortcut rows. Most tests call home() first, which keeps the activity controller in
 * main. The text, click, tapPanel, wheels and payCodeBand helpers read that field, so they work
 * only after home(). Started activities are taken one at a time off the application's queue
 * through next(). resetStatics runs around every test because the application and fragment statics
 * keep their values between tests.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galvirel.kuanterauto.activity.*;
import com.galvirel.kuanterauto.entity.PaymentCodeExpTime;
import com.galvirel.kuanterauto.fragment.HomeFragment;
import com.galvirel.kuanterauto.model.*;
import com.galvirel.kuanterauto.service.WebsitChargingService;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;

import java.time.Duration;
import java.util.List;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Start, first run, main shell, left menu, home banners, city choice, pay code, payment poll, shortcuts. */
public class HomeJobsTest extends AppTestCase {
	/**
	 * The test's Robolectric application; its shadow keeps the queues of started activities and
	 * services that next() and the service assertions read, one entry per call.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by home(). JUnit makes a new instance per test, so this is null until home() runs and
	 * the helpers would throw a NullPointerException. A second home() replaces it, and the helpers
	 * then act on the new screen.
	 */
	private ActivityController<MainSlidingActivity> main;

	/**
	 * Runs before and after every test, because these statics live on classes rather than on an
	 * activity. Banners, location config, refusals and retry counters set by one test would
	 * otherwise reach the next. The city test also calls it midway to start a second screen from
	 * the same state.
	 */
	@Before
	@After
	public void resetStatics() {
		GalvirelAutoApplication.indexBanners.clear();
		GalvirelAutoApplication.mAppLocationConfigInfo = null;
		GalvirelAutoApplication.forceRefreshTime = 0;
		GalvirelAutoApplication.submitTime = 0;
		GalvirelAutoApplication.locationCityName = "";
		GalvirelAutoApplication.mGCJ02Location = null;
		GalvirelAutoApplication.home_refuse = GalvirelAutoApplication.search_refuse = false;
		GalvirelAutoApplication.payment_code_refuse = false;
		HomeFragment.tryTimes = SplashActivity.tryTimes = 0;
		// The activity is only built, never created, so no lifecycle method runs; the instance
		// serves just to reset the city list cache with null.
		Robolectric.buildActivity(ChooseCityActivity.class).get().cacheCityListData(null);
	}

	private Activity home() throws Exception {
		main = Robolectric.buildActivity(MainSlidingActivity.class).setup();
		// Waits until the right header shows a city name; the city test expects 深圳市 there on a
		// first start.
		waitFor(() -> text(R.id.headerRightMenu).length() > 0);
		return main.get();
	}

	/**
	 * Advances the main looper's clock by ms and runs every task that falls due in that span; the
	 * banner cycling and pay-code countdown checks rely on it.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) main.get().findViewById(id)).getText().toString();
	}

	private void click(int id) {
		main.get().findViewById(id).performClick();
	}

	/**
	 * Takes the oldest started activity off the queue, so each intent is returned once; null means
	 * nothing more was started.
	 */
	private String next() {
		Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** The page a FragmentPagerAdapter made for a position. */
	private static Fragment page(FragmentActivity a, int pagerId, int position) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", and the
		// item id is the position by default; a page not yet instantiated gives null.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}

	/**
	 * Only the three option strings vary. The shop-search tip set here is the message the
	 * shortcuts test expects in its location prompt.
	 */
	private static AppLocationConfigInfo option(String home, String payCode, String search) {
		AppLocationConfigInfo c = new AppLocationConfigInfo();
		c.setHomeLocationOption(home);
		c.setPaymentCodeLocationOption(payCode);
		c.setPaymentCodeLocationTips("开启定位可以更快完成支付");
		c.setShopSearchLocationOption(search);
		c.setShopSearchLocationTips("开启定位可以查找附近的网点");
		c.setLocationDataCacheTimeMillis(1800000);
		return c;
	}

	private void gps(boolean on) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	@Test
	public void startWithoutBackendToastsAndStillReachesMain() throws Exception {
		// With http.proxyPort at 1, the start's backend requests fail; the test expects the
		// network-error toast and an empty banner list.
		System.setProperty("http.proxyPort", "1");
		// Storing the current versionCode under VERSION_KEY makes the splash skip the intro. In
		// the next test nothing is stored, and IntroActivity starts instead.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("VERSION_KEY", GalvirelAutoApplication.versionCode).commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		String[] started = new String[1];
		// A one-element array lets the lambda keep the class name, because next() consumes the
		// intent and cannot return it twice.
		waitFor(() -> (started[0] = next()) != null);
		assertEquals("网络连接错误,服务器异常,或已断开与服务器的连接,请稍后再试!", ShadowToast.getTextOfLatestToast());
		assertEquals(MainSlidingActivity.class.getName(), started[0]);
		assertTrue(GalvirelAutoApplication.indexBanners.isEmpty());
	}

	@Test
	public void firstRunShowsIntroWhoseLastPageLeadsToMain() throws Exception {
		// Only create() runs; by then the splash has already started IntroActivity and is
		// finishing.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		assertEquals(IntroActivity.class.getName(), next());
		assertTrue(splash.isFinishing());
		for (boolean launcher : new boolean[] { true, false }) {
			Activity intro = Robolectric.buildActivity(IntroActivity.class, new Intent().putExtra("isLauncher", launcher)).setup().get();
			((ViewPager) intro.findViewById(R.id.introPager)).setCurrentItem(4);
			waitFor(() -> true);
			// Item 4 is the last of the intro's five pages, and its start button ends the intro.
			page((FragmentActivity) intro, R.id.introPager, 4).getView().findViewById(R.id.introStartBtn).performClick();
			assertTrue(intro.isFinishing());
			// Only the launcher intro opens the main screen. The loop that follows drains any
			// further intents, so the second round starts with an empty queue.
			assertEquals(launcher ? MainSlidingActivity.class.getName() : null, next());
			while (next() != null);
		}
	}

	@Test
	public void menuShowsSavedUserAtOnceThenBackendDataAndBackKeyExits() throws Exception {
		signIn("13800000001", "secret1");
		// The saved name is expected in the menu as soon as it opens, before any backend reply.
		app.getSharedPreferences(SharePrefenceUtil.USERINFO, Context.MODE_PRIVATE).edit().putString("name", "老王").putString("mobile", "13800000001").commit();
		home();
		click(R.id.headerLeftMenu);
		assertEquals("老王", text(R.id.userNameTv));
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.showLayout).getVisibility());
		// The balance gains its ￥ sign only once the backend reply is shown; the coupon and
		// consumption rows come from the same reply.
		waitFor(() -> text(R.id.balanceTv).startsWith("￥"));
		assertEquals("￥0.00", text(R.id.balanceTv));
		assertEquals("0张", text(R.id.couponTv));
		assertEquals("已消费0次", text(R.id.consumptionTv));
		// Reads the name the backend holds for this token; the menu must replace the saved 老王 with
		// it.
		String name = JSON.parseObject(call("http://api.carwash.example/v3/user/get", "access_token",
				SharePrefenceUtil.getAccessToken(app).getAccess_token())).getJSONObject("data").getString("name");
		waitFor(() -> text(R.id.userNameTv).equals(name));
		click(R.id.showLayout);
		assertEquals(View.GONE, main.get().findViewById(R.id.showLayout).getVisibility());

		// Back does not finish the main screen at once: it shows an exit dialog, and only that
		// dialog's sure button finishes it.
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getWindow().findViewById(R.id.btnSure).performClick();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void rejectedTokenClearsLogin() throws Exception {
		// A token the backend rejects. Opening the menu sends it, and the saved login must then be
		// cleared.
		app.getSharedPreferences(SharePrefenceUtil.SHAREPREFENCE_NAME, Context.MODE_PRIVATE).edit().putString("access_token", "expired").commit();
		home();
		click(R.id.headerLeftMenu);
		waitFor(() -> !SharePrefenceUtil.checkLogin(app));
	}

	@Test
	public void leftMenuRowsOpenTheirScreensOrLogin() throws Exception {
		home();
		int[] rows = { R.id.userInfoLayout, R.id.balanceLayout, R.id.luckMoneyLayout, R.id.couponLayout, R.id.myOrderLayout,
				R.id.myCarLayout, R.id.myCardLayout, R.id.moreLayout };
		Class<?>[] screens = { UserInfoActivity.class, RechargeActivity.class, LuckMoneyAndCouponListActivity.class,
				LuckMoneyAndCouponListActivity.class, MyOrderActivity.class, CarListActivity.class, GalvirelCardListActivity.class,
				MoreActivity.class };
		assertEquals("未登录", text(R.id.userNameTv));
		// Before login, every row except index 7 (moreLayout) leads to UserLoginActivity. After
		// signIn, each row opens the class at the same index of screens, and both the lucky-money
		// row and the coupon row open LuckMoneyAndCouponListActivity.
		for (int i = 0; i < rows.length; i++) {
			click(rows[i]);
			assertEquals((i == 7 ? MoreActivity.class : UserLoginActivity.class).getName(), next());
		}
		signIn("13800000002", "secret2");
		for (int i = 0; i < rows.length; i++) {
			click(rows[i]);
			assertEquals(screens[i].getName(), next());
		}
	}

	@Test
	public void homeBannersRefreshAfterLocationSubmitAndOpenTheirPage() throws Exception {
		// With home option "warning" and GPS on, the location is submitted, so submitTime becomes
		// non-zero, and the banners refresh to two.
		GalvirelAutoApplication.mAppLocationConfigInfo = option("warning", "none", "none");
		gps(true);
		home();
		ViewPager pager = main.get().findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter().getCount() == 2);
		assertTrue(GalvirelAutoApplication.submitTime > 0);
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.indicator).getVisibility());
		// Seven seconds of looper time must move the two-banner pager off item 0 without any
		// touch.
		idle(7000);
		assertNotEquals(0, pager.getCurrentItem());
		for (int i = 0; i < 2; i++) {
			Fragment f = page(main.get(), R.id.pager, i);
			// The banner with id 2 is found by its "data" argument rather than by page order, and
			// its first child takes the click.
			if (((BannerInfo) f.getArguments().getSerializable("data")).getId() == 2) {
				((android.view.ViewGroup) f.getView()).getChildAt(0).performClick();
			}
		}
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.carwash.example/act/2", page.getStringExtra("url"));

		// one banner: no indicator, no cycling
		GalvirelAutoApplication.mAppLocationConfigInfo = null;
		// The next home() builds its pager from the static indexBanners. Removing item 1 leaves
		// one banner, so the indicator is gone and the pager stays on item 0.
		GalvirelAutoApplication.indexBanners.subList(1, 2).clear();
		home();
		ViewPager single = main.get().findViewById(R.id.pager);
		assertEquals(View.GONE, main.get().findViewById(R.id.indicator).getVisibility());
		idle(7000);
		assertEquals(0, single.getCurrentItem());
	}

	@Test
	public void cityIsChosenFromTheBackendListAndShownOnReturn() throws Exception {
		home();
		assertEquals("深圳市", text(R.id.headerRightMenu));
		click(R.id.headerRightMenu);
		// The city screen is built from the intent the header click started, so it receives the
		// same extras.
		Activity city = Robolectric.buildActivity(ChooseCityActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = city.findViewById(R.id.list_city);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("深圳市", ((TextView) city.findViewById(R.id.current_city)).getText().toString());
		int beijing = -1;
		for (int i = 0; i < 3; i++) {
			if (JSON.toJSONString(list.getAdapter().getItem(i)).contains("北京市")) {
				beijing = i;
			}
		}
		list.performItemClick(null, beijing, 0);
		assertTrue(city.isFinishing());
		// Choosing the row stores Beijing's ID, 110100, and finishes the screen.
		assertEquals("110100", SharePrefenceUtil.getCityID(app));
		// A pause and resume of the main screen brings the newly stored city into the header.
		main.pause().resume();
		waitFor(() -> true);
		assertEquals("北京市", text(R.id.headerRightMenu));

		// located before the list is in: the located city is shown all the same
		resetStatics();
		// After resetStatics no city list is cached, yet current_city is visible and shows 深圳市
		// once the three rows have loaded.
		Activity early = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		ListView rows = early.findViewById(R.id.list_city);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, early.findViewById(R.id.current_city).getVisibility());
		assertEquals("深圳市", shown(early, R.id.current_city));

		resetStatics();
		System.setProperty("http.proxyPort", "1");
		Robolectric.buildActivity(ChooseCityActivity.class).setup();
		waitFor(() -> "获取城市列表失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cityFixWithoutSignalIsRetriedThreeTimesThenLeft() throws Exception {
		home();
		// Clearing location.longitude leaves the location request without a fix, so the handler is
		// expected to retry.
		System.clearProperty("location.longitude");
		// Starts a city location request whose receiver is the home fragment's private
		// mLocationCityHandler, read by reflection.
		GalvirelAutoApplication.getInstance().startRequest(ReflectionHelpers.getField(
				main.get().getSupportFragmentManager().findFragmentById(R.id.main_center_frame), "mLocationCityHandler"));
		// Runs main-looper tasks one at a time, with a cap of 100 so the loop ends even if tasks
		// keep posting more. The assertions then require an idle looper and tryTimes back at 0.
		for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		assertEquals(0, HomeFragment.tryTimes);
	}

	private void tapPanel() {
		View panel = main.get().findViewById(R.id.hidenContent);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make one tap on hidenContent; each tap
		// opens or closes the pay-code panel.
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private String wheels() {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.payCodeNo1, R.id.payCodeNo2, R.id.payCodeNo3, R.id.payCodeNo4, R.id.payCodeNo5, R.id.payCodeNo6 }) {
			s.append(text(id));
		}
		return s.toString();
	}

	/** On screen, less the frame's top: the wheels' top, the countdown's bottom and the panel's top. */
	private int[] payCodeBand() {
		// Collects screen y values: the first digit's top, the countdown notice's bottom (its top
		// plus its height), and the panel's top.
		int[] band = new int[3], at = new int[2];
		View[] views = { main.get().findViewById(R.id.payCodeNo1), main.get().findViewById(R.id.expTimeNotice), main.get().findViewById(R.id.hidenContent) };
		for (int i = 0; i < 3; i++) {
			views[i].getLocationOnScreen(at);
			band[i] = at[1] + (i == 1 ? views[i].getHeight() : 0);
		}
		((View) main.get().findViewById(R.id.numberContent).getParent()).getLocationOnScreen(at);
		// Subtracting the top of numberContent's parent makes the values relative to that frame: 0
		// is its top edge, and a negative value lies above it.
		return new int[] { band[0] - at[1], band[1] - at[1], band[2] - at[1] };
	}

	private PaymentCodeExpTime stored() {
		return SharePrefenceUtil.getPaymentCodeExpTime(app);
	}

	private void age(int seconds) {
		PaymentCodeExpTime t = stored();
		// Moves the stored creation time back; age(250) on a code created now leaves a createTime
		// 250000 ms in the past.
		t.setCreateTime(t.getCreateTime() - seconds * 1000L);
		SharePrefenceUtil.setPaymentCodeExpTime(app, t);
		// 1100 ms of looper time lets work due within the next second run and read the aged
		// creation time.
		idle(1100);
	}

	@Test
	public void payCodeShowsSixDigitsWithCountdownIsReusedRefreshedAndExpires() throws Exception {
		home();
		tapPanel();
		assertEquals("未登录无法获取用户数据,请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLoginActivity.class.getName(), next());

		signIn("13800000003", "secret3");
		// With 60 here, a code aged 250 s is expected to offer the forced refresh below.
		GalvirelAutoApplication.forceRefreshTime = 60;
		idle(1000); // the start's own slide is over
		tapPanel();
		// The notice must read 4 minutes and 50 to 59 seconds, and the wheels must match the
		// stored code; the charging service is started with it.
		waitFor(() -> text(R.id.expTimeNotice).matches("支付码有效期4分5\\d秒") && wheels().equals(stored().getCode()));
		assertEquals(WebsitChargingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		String serial = stored().getSerialNumber();
		idle(600); // open: the code fills the band above the panel
		int[] band = payCodeBand();
		// Open means the digits' top is at or below the frame's top and the notice's bottom is no
		// lower than the panel's top.
		assertTrue(band[0] >= 0 && band[1] <= band[2]);

		tapPanel(); // close, then open again: the live code is shown again, no new one asked
		idle(600);
		assertTrue(payCodeBand()[1] <= 0); // closed: above the frame, clipped
		tapPanel();
		waitFor(() -> true);
		// An unchanged serial number shows that the live code was reused.
		assertEquals(serial, stored().getSerialNumber());

		age(250); // the app reads the time left from the stored creation time
		assertTrue(text(R.id.expTimeNotice).endsWith("点击强制刷新"));
		click(R.id.numberContent);
		// A click on the number area while the refresh prompt shows brings a new code, seen as a
		// new serial number.
		waitFor(() -> !serial.equals(stored().getSerialNumber()));

		age(301);
		assertEquals("支付码已过期", text(R.id.expTimeNotice));
		assertEquals(WebsitChargingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void payCodeRulesNearExpiryAndAfterFailedFix() throws Exception {
		signIn("13800000004", "secret4");
		home();
		PaymentCodeExpTime old = new PaymentCodeExpTime();
		old.setCode("123456");
		old.setExpireIn(300);
		old.setSerialNumber("1");
		old.setState(2);
		// Created 298500 ms ago with expireIn 300 s, the code has 300000 − 298500 = 1500 ms left,
		// so the tap must bring a new serial.
		old.setCreateTime(System.currentTimeMillis() - 298500);
		SharePrefenceUtil.setPaymentCodeExpTime(app, old);
		tapPanel(); // 1.5 s left: not reused
		waitFor(() -> !"1".equals(stored().getSerialNumber()));
		idle(1000);
		tapPanel(); // close
		idle(1000);

		// the pay-code option blocks without GPS: the fix is retried for the code itself
		GalvirelAutoApplication.mAppLocationConfigInfo = option("none", "block", "none");
		gps(false);
		String serial = stored().getSerialNumber();
		PaymentCodeExpTime dead = stored();
		// The stored code's state becomes 9, and the tap below is expected to request a new code.
		dead.setState(9);
		SharePrefenceUtil.setPaymentCodeExpTime(app, dead);
		System.clearProperty("location.longitude");
		tapPanel();
		// Runs tasks until the first retry is counted or nothing is left, so the assertion sees
		// tryTimes right after the first failed fix.
		while (HomeFragment.tryTimes == 0 && !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(1, HomeFragment.tryTimes); // the first fix failed; the retry gets a fix
		setLocation("114.0579", "22.5431", "广东省", "深圳市", "福田区", "广东省深圳市福田区福华路");
		waitFor(() -> !serial.equals(stored().getSerialNumber()));
	}

	@Test
	public void pollOpensPlanChoiceWhenShopChargesThenResultWhenPaid() throws Exception {
		// A recharge of 50 is created and then notified as paid, so the wallet covers the 30
		// charged below.
		String token = signIn("13800000005", "secret5");
		String tn = JSON.parseObject(call("http://api.carwash.example/v3/user/trade/recharge/create", "access_token", token,
				"orderAmount", "50", "payMethod", "1")).getJSONObject("data").getString("tn");
		call("http://pay.provider.example/notify", "payload", tn);
		home();
		tapPanel();
		waitFor(() -> !stored().getSerialNumber().isEmpty() && wheels().equals(stored().getCode()));
		// Reports MainSlidingActivity as the top activity of the only running task, as
		// ActivityManager.getRunningTasks returns it.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, MainSlidingActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
		// The service is built from the intent the pay-code panel started, then started with flags
		// 0 and startId 1. A second startCommand with startId 2 follows the confirm.
		ServiceController<WebsitChargingService> poll = Robolectric.buildService(WebsitChargingService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		// The shop charges 30 with the code on the wheels. The poll must then open the plan choice
		// with state 3, the same state stored for the code.
		assertTrue(call("http://shop.backend.example/charge", "code", wheels(), "amount", "30", "shopId", "1001").contains("\"code\":200"));
		Intent[] opened = new Intent[1];
		waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(PaymentPlanChooseActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(3, ((PaymentPlan) opened[0].getSerializableExtra("ChoosePayScheme")).getState());
		assertEquals(3, stored().getState());

		call("http://api.carwash.example/v3/user/trade/consumption/confirm", "access_token", token, "serialNumber",
				stored().getSerialNumber(), "payList", "[{\"type\":1,\"fee\":30}]");
		// After the confirm, the next start must open the payment result with state 8 and stop the
		// service.
		poll.startCommand(0, 2);
		waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(PaymentResultDetailActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(8, ((PaymentPlan) opened[0].getSerializableExtra("ChoosePayScheme")).getState());
		assertTrue(shadowOf(poll.get()).isStoppedBySelf());

		// This one is started with no intent. With the code aged past 301 s, it stops itself
		// within three seconds and opens nothing.
		ServiceController<WebsitChargingService> late = Robolectric.buildService(WebsitChargingService.class).create().startCommand(0, 1);
		age(301); // an expired code is not polled
		idle(3000);
		assertTrue(shadowOf(late.get()).isStoppedBySelf());
		assertNull(next());
	}

	@Test
	public void shortcutsOpenTheirScreensTheLastThreeOnlyLoggedIn() throws Exception {
		home();
		click(R.id.washCarWebsit);
		assertEquals(MerchantQueryActivity.class.getName(), next());
		for (int id : new int[] { R.id.moneyAccount, R.id.discountTicket, R.id.bankCard }) {
			click(id);
			assertEquals(UserLoginActivity.class.getName(), next());
		}
		String token = signIn("13800000006", "secret6");
		click(R.id.moneyAccount);
		assertEquals(RechargeActivity.class.getName(), next());
		click(R.id.discountTicket);
		assertEquals(VoucherExchangeListActivity.class.getName(), next());
		click(R.id.bankCard);
		Intent bank = shadowOf(app).getNextStartedActivity();
		assertEquals("银行卡权益", bank.getStringExtra("title"));
		// The bank-card URL is https and carries the signed-in token as access_token directly
		// after the path.
		assertTrue(bank.getStringExtra("url").startsWith("https://api.app.carservice.example/v3/user/activity/list?access_token=" + token));
		// the stand-in speaks plain http only: the same page through it
		assertTrue(call(bank.getStringExtra("url").replaceFirst("https", "http"), (String[]) null).contains("<html"));

		// shop search with the location option "warning" and GPS off: the prompt first, a refusal still opens the search
		GalvirelAutoApplication.mAppLocationConfigInfo = option("none", "none", "warning");
		// With shop-search option "warning" and GPS off, the click only shows the prompt, and
		// nothing starts until it is answered.
		gps(false);
		click(R.id.washCarWebsit);
		assertNull(next());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("开启定位可以查找附近的网点", shadowOf(prompt).getMessage().toString());
		// The negative button refuses location. After the looper idles, the search opens,
		// search_refuse is set and the prompt is closed.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MerchantQueryActivity.class.getName(), next());
		assertTrue(GalvirelAutoApplication.search_refuse);
		assertFalse(prompt.isShowing());
	}
}
