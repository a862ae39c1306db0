/*
 * Drives the shop search, shop detail, navigation and chauffeur screens under Robolectric against
 * the stub backend, checking what each screen shows and which activity it starts next. Each test
 * builds an activity and waits with waitFor until its asynchronous work settles, usually the
 * loading flag dropping or a toast appearing. It then taps views and reads the started intent from
 * the application shadow through next. MerchantQueryActivity keeps its map view, popup views and
 * shop lists in static fields, so the tests read those directly. resetStatics clears the shared
 * lists, the located city name and the backend.data property after each test so one test's shops
 * cannot leak into the next.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galvirel.kuanterauto.activity.BNavigatorActivity;
import com.galvirel.kuanterauto.activity.GalvirelDrivingActivity;
import com.galvirel.kuanterauto.activity.MerchantDetailActivity;
import com.galvirel.kuanterauto.activity.MerchantQueryActivity;
import com.galvirel.kuanterauto.activity.MoreActivity;
import com.galvirel.kuanterauto.model.ShopInfo;
import com.galvirel.kuanterauto.stub.BackendStub;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.view.GalvirelOverlays;
import com.galvirel.kuanterauto.view.LineView;
import com.galvirel.kuanterauto.view.PollListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

/** Shop search on the map or in the list, its filters, shop detail with route, and the chauffeur hotline. */
public class ShopJobsTest extends AppTestCase {
	/**
	 * The Robolectric application, used for shared preferences, the connectivity service and the
	 * shadow that records started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The located city name and the two shop lists are static, so they outlive any one activity;
	 * without this a later test would begin with an earlier test's shops. backend.data is cleared
	 * because listModePagesAndSwitchesToMap points the stub at a temporary data file.
	 */
	@After
	public void resetStatics() {
		GalvirelAutoApplication.locationCityName = "";
		MerchantQueryActivity.currentShopData.clear();
		MerchantQueryActivity.mapData.clear();
		System.clearProperty("backend.data");
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so consecutive calls
	 * give successive starts, and it returns null once none are left.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The city-switch prompt, if one is showing. */
	private static AlertDialog prompt() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is also an AlertDialog, so it is excluded along with a missing or
		// dismissed dialog; callers wait for a non-null result to know the city prompt is up.
		return d instanceof ProgressDialog || d == null || !d.isShowing() ? null : d;
	}

	/**
	 * Builds every adapter row with no view to reuse and joins the site names, each followed by a
	 * semicolon. Five shops give five entries and an empty list gives the empty string, so a whole
	 * order is checked in one assertion.
	 */
	private static String names(MerchantQueryActivity a) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.listViewSiteAdapter.getCount(); i++) {
			View row = a.listViewSiteAdapter.getView(i, null, a.list_modern);
			s.append(shown(row, R.id.site_name)).append(';');
		}
		return s.toString();
	}

	/**
	 * The saved city Shenzhen with rotate status -1 is what these tests use to have the search
	 * open on its list. The wait also covers the service and area lists that the filter popups
	 * need, not just the first rows.
	 */
	private MerchantQueryActivity openInList() throws Exception {
		SharePrefenceUtil.setCity(app, "深圳市");
		SharePrefenceUtil.setRotateStatus(app, -1);
		MerchantQueryActivity a = Robolectric.buildActivity(MerchantQueryActivity.class).setup().get();
		waitFor(() -> !a.loading && a.listViewSiteAdapter.getCount() > 0 && a.galvirelServiceList != null
				&& a.areaList != null);
		return a;
	}

	/** The search opened without a location fix, in the saved city Shenzhen, once the failed fix is told. */
	private MerchantQueryActivity openWithoutFix() throws Exception {
		// Clearing the longitude property leaves the location source without a fix, and the
		// located city name is preset to the same city as the saved one.
		System.clearProperty("location.longitude");
		GalvirelAutoApplication.locationCityName = "深圳市";
		SharePrefenceUtil.setCity(app, "深圳市");
		MerchantQueryActivity a = Robolectric.buildActivity(MerchantQueryActivity.class).setup().get();
		// The 定位失败 toast marks that the failed fix has been handled, so callers start from a
		// settled screen.
		waitFor(() -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	@Test
	public void searchOnMapThenRouteAndDetail() throws Exception {
		// The controller is kept so the activity can be paused and resumed later, as a return from
		// the detail screen.
		ActivityController<MerchantQueryActivity> ctl = Robolectric.buildActivity(MerchantQueryActivity.class).setup();
		MerchantQueryActivity a = ctl.get();
		// With no saved city set here, the located city Shenzhen is offered; accepting it saves
		// the city and its ID 440300, checked below.
		waitFor(() -> prompt() != null);
		AlertDialog prompt = prompt();
		assertEquals("系统定位您在深圳市,是否切换 ?", shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> MerchantQueryActivity.mapData.size() > 0 && !a.loading);
		assertEquals("440300", SharePrefenceUtil.getCityID(app));
		// Keeps the last GalvirelOverlays among the map's overlays; that overlay holds one marker
		// per shop, five for the stub's Shenzhen data.
		GalvirelOverlays marks = null;
		for (Overlay o : MerchantQueryActivity.mMapView.getOverlays()) {
			marks = o instanceof GalvirelOverlays ? (GalvirelOverlays) o : marks;
		}
		assertEquals(5, marks.size());
		ShopInfo shop = MerchantQueryActivity.mapData.get(2);
		MerchantQueryActivity.windowWidth = 900;
		// Tapping at the third shop's own point opens the bubble over that shop, anchored
		// bottom-centre, with its name, address and recent order count as 最近N单.
		marks.onTap(shop.getPoint(), MerchantQueryActivity.mMapView);
		assertEquals(View.VISIBLE, MerchantQueryActivity.mPopView.getVisibility());
		assertEquals(MapView.LayoutParams.BOTTOM_CENTER, ((MapView.LayoutParams) MerchantQueryActivity.mPopView.getLayoutParams()).gravity);
		assertEquals(shop.getName(), MerchantQueryActivity.popviewTitle.getText().toString());
		assertEquals(shop.getAddress(), MerchantQueryActivity.addressTv.getText().toString());
		assertEquals("最近" + shop.getOrderCount() + "单", MerchantQueryActivity.orderQuality.getText().toString());

		// The route button starts the navigator, whose end point shows the shop's E6 coordinates
		// divided by 1E6; for example a longitudeE6 of 114057900 reads 114.0579.
		MerchantQueryActivity.gotoRoute.performClick();
		Intent nav = next();
		assertEquals(BNavigatorActivity.class.getName(), nav.getComponent().getClassName());
		BNavigatorActivity navi = Robolectric.buildActivity(BNavigatorActivity.class, nav).setup().get();
		assertEquals("终点:  " + shop.getPoint().getLongitudeE6() / 1E6 + "," + shop.getPoint().getLatitudeE6() / 1E6, shown(navi, R.id.endPointTv));

		// Opening the detail from the map bubble passes who_in -300, as opposed to -100 from a
		// list row and -400 in shopDetailFromAnOrder.
		a.findViewById(R.id.gotomerchan).performClick();
		Intent detail = next();
		assertEquals(-300, detail.getIntExtra("who_in", 0));
		MerchantDetailActivity d = Robolectric.buildActivity(MerchantDetailActivity.class, detail).setup().get();
		assertEquals(shop.getName(), shown(d, R.id.merchanName));
		// The service list arrives asynchronously; the route button on the detail also leads to
		// the navigator.
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.shop_service)).getChildCount() > 0);
		d.findViewById(R.id.bt_webSite_getRoute).performClick();
		assertEquals(BNavigatorActivity.class.getName(), next().getComponent().getClassName());
		// back from the detail on Wi-Fi, with no offline map to offer: the bubble is taken down and the markers rebuilt
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ctl.pause().resume();
		// After the resume the bubble has no parent view, and assertNotSame shows the markers live
		// in a new overlay object that still holds five shops.
		assertNull(MerchantQueryActivity.mPopView.getParent());
		assertNotSame(marks, a.mGalvirelWebSits);
		assertEquals(5, a.mGalvirelWebSits.size());

		// a short move of the map asks nothing, a far one asks again (here the backend is unreachable)
		waitFor(() -> !a.loading);
		System.setProperty("http.proxyPort", "1");
		GeoPoint c = MerchantQueryActivity.mMapView.getMapCenter();
		// 5000 in E6 units is 0.005 degrees of latitude, about 550 m; 50000 is 0.05 degrees, about
		// 5.5 km. Only the far move sends a query.
		MerchantQueryActivity.mMapView.getController().animateTo(new GeoPoint(c.getLatitudeE6() + 5000, c.getLongitudeE6()));
		// The trivially true wait serves as a pause before checking that no toast came from the
		// short move.
		waitFor(() -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
		MerchantQueryActivity.mMapView.getController().animateTo(new GeoPoint(c.getLatitudeE6() + 50000, c.getLongitudeE6()));
		waitFor(() -> "服务器异常,或已断开与服务器的连接,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed query the switch button is enabled again, so the user can still change
		// mode.
		assertTrue(a.switchMapListBtn.isEnabled());
	}

	@Test
	public void listModePagesAndSwitchesToMap() throws Exception {
		// Reads the stub's data file and appends 15 copies that cycle over the first five shops,
		// with ids 2000 to 2014 and names 分店0 to 分店14. The five original shops make 20 in all, the
		// count the test reaches at the end.
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8"));
		JSONArray shops = data.getJSONArray("shops");
		for (int i = 0; i < 15; i++) {
			JSONObject copy = (JSONObject) shops.getJSONObject(i % 5).clone();
			copy.put("id", 2000 + i);
			copy.put("name", "分店" + i);
			shops.add(copy);
		}
		// The enlarged data goes to a temporary file named by backend.data, and the stub is
		// restarted on port 0 so the new file is used; the proxy port then follows the restarted
		// stub.
		File f = File.createTempFile("shops", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), data.toJSONString().getBytes("UTF-8"));
		System.setProperty("backend.data", f.getPath());
		backend.stop();
		backend = BackendStub.start(0);
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));

		MerchantQueryActivity a = openInList();
		// The first request brought 15 shops and the adapter shows 10 of them. The first scroll to
		// the end reveals the other 5 at once, without a wait. The second fetches the rest, 20 in
		// all, and the status then reads 数据加载完毕.
		assertEquals(15, MerchantQueryActivity.getCurrentData().size());
		assertEquals(10, a.listViewSiteAdapter.getCount());
		scrollToEnd(a.list_modern);
		assertEquals(15, a.listViewSiteAdapter.getCount());
		scrollToEnd(a.list_modern);
		waitFor(() -> a.listViewSiteAdapter.getCount() == 20);
		assertEquals("数据加载完毕", a.tv_status.getText().toString());

		View row = a.listViewSiteAdapter.getView(3, null, a.list_modern);
		// A tapped list row opens the detail with who_in -100, and the detail shows the same name
		// as the row.
		a.list_modern.performItemClick(row, 3, 0);
		Intent detail = next();
		assertEquals(-100, detail.getIntExtra("who_in", 0));
		MerchantDetailActivity d = Robolectric.buildActivity(MerchantDetailActivity.class, detail).setup().get();
		assertEquals(shown(row, R.id.site_name), shown(d, R.id.merchanName));

		// Switching to the map relabels the button 列表 and puts all 20 held shops on the map.
		a.switchMapListBtn.performClick();
		waitFor(() -> !a.loading);
		assertEquals("列表", a.switchMapListBtn.getText().toString());
		assertEquals(20, MerchantQueryActivity.mapData.size());
	}

	@Test
	public void filtersRequeryTheList() throws Exception {
		MerchantQueryActivity a = openInList();
		// The five Shenzhen shops in their default order, before any filter.
		assertEquals("快洁洗车(华强北店);快洁洗车(车公庙店);东门车之家;途安汽车美容(科技园店);蛇口海湾洗车;", names(a));
		a.findViewById(R.id.re_distanse_click).performClick();
		// The first area is 全城; the test looks up 南山区 by name rather than assuming its index.
		assertEquals("全城", a.areaList.get(0).getName());
		int nanshan = 0;
		while (!"南山区".equals(a.areaList.get(nanshan).getName())) {
			nanshan++;
		}
		final int n = nanshan;
		// The district's circle list loads asynchronously, so it must be present before the
		// district is picked; picking it fills the second list with its three circles.
		waitFor(() -> a.areaList.get(n).getCircleList() != null);
		View pop = a.mPopWindow_distance.getContentView();
		pick(pop, R.id.list_service_type, nanshan);
		assertEquals(3, ((ListView) pop.findViewById(R.id.list_service)).getCount());
		pick(pop, R.id.list_service, 0);
		waitFor(() -> !a.loading);
		// Picking the first circle relabels the distance filter 南山区附近 and leaves the two shops of
		// that district.
		assertEquals("南山区附近", a.chosed_distance.getText().toString());
		assertEquals("途安汽车美容(科技园店);蛇口海湾洗车;", names(a));

		a.findViewById(R.id.re_sort_click).performClick();
		// Sort option 1, 价格最低, reorders the same two shops.
		pick(a.mPopWindow_sort.getContentView(), R.id.list_sort, 1);
		waitFor(() -> !a.loading);
		assertEquals("价格最低", a.chosed_sort.getText().toString());
		assertEquals("蛇口海湾洗车;途安汽车美容(科技园店);", names(a));

		a.findViewById(R.id.re_condiction_click).performClick();
		pop = a.mPopWindow_condition.getContentView();
		// Service type 2 with its first service narrows to 小保养 and a single shop, on top of the
		// district and sort already chosen.
		pick(pop, R.id.list_service_type, 2);
		pick(pop, R.id.list_service, 0);
		waitFor(() -> !a.loading);
		assertEquals("小保养", a.chosedServiceTypeName.getText().toString());
		assertEquals("途安汽车美容(科技园店);", names(a));
		// a choice nothing matches empties the list and says so
		a.findViewById(R.id.re_condiction_click).performClick();
		pop = a.mPopWindow_condition.getContentView();
		pick(pop, R.id.list_service_type, 3);
		pick(pop, R.id.list_service, 1);
		waitFor(() -> !a.loading);
		assertEquals("", names(a));
		assertEquals("没有符合查询条件的数据!", a.tv_status.getText().toString());
		// a server that answers success with no list at all: the same
		HttpServer bare = proxyAnswering("{\"code\":200,\"msg\":\"success\"}");
		a.findViewById(R.id.re_sort_click).performClick();
		pick(a.mPopWindow_sort.getContentView(), R.id.list_sort, 0);
		waitFor(() -> !a.loading);
		// The proxy goes back to the stub backend once the bare answer has been served, before the
		// assertions and any later request.
		backToBackend(bare);
		assertEquals("", names(a));
		assertEquals("没有符合查询条件的数据!", a.tv_status.getText().toString());
	}

	@Test
	public void noFixLeavesTheScreenUsable() throws Exception {
		MerchantQueryActivity a = openWithoutFix();
		// Without a fix the screen ends idle, and the switch button stays enabled.
		assertFalse(a.loading);
		assertTrue(a.switchMapListBtn.isEnabled());
		a.switchMapListBtn.performClick();
		// Tapping the switch without a fix first tells 正在定位，请稍后 and tries again, which fails again
		// here.
		assertEquals("正在定位，请稍后", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));
		// a.dingwei shows a progress dialog while it tries for a fix and takes it down when the
		// attempt ends, even on failure.
		a.dingwei.performClick();
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
		// the fix comes back: the button finds it, then switches to the list, which loads
		setLocation("114.0579", "22.5431", "广东省", "深圳市", "福田区", "广东省深圳市福田区福华路");
		// With a location available, the first tap only obtains the fix (定位成功); the second tap
		// switches to the list, whose five shops load and whose button then reads 地图.
		a.switchMapListBtn.performClick();
		waitFor(() -> "定位成功".equals(ShadowToast.getTextOfLatestToast()));
		a.switchMapListBtn.performClick();
		waitFor(() -> !a.loading && a.listViewSiteAdapter.getCount() == 5);
		assertEquals("地图", a.switchMapListBtn.getText().toString());
	}

	@Test
	public void cityPrompt() throws Exception {
		// located in a city the backend does not serve: no prompt, the saved city's shops still come
		SharePrefenceUtil.setCity(app, "广州市");
		setLocation("121.47", "31.23", "上海市", "上海市", "黄浦区", "上海市黄浦区");
		MerchantQueryActivity a = Robolectric.buildActivity(MerchantQueryActivity.class).setup().get();
		waitFor(() -> !a.loading && MerchantQueryActivity.mapData.size() > 0);
		assertNull(prompt());
		// The saved city's shop is shown, and no prompt appears for a city the backend does not
		// serve.
		assertEquals("天河车爽洗车", MerchantQueryActivity.mapData.get(0).getName());
		// located in another served city: the prompt; 取消 keeps the saved city
		GalvirelAutoApplication.locationCityName = "";
		setLocation("114.0579", "22.5431", "广东省", "深圳市", "福田区", "广东省深圳市福田区福华路");
		MerchantQueryActivity b = Robolectric.buildActivity(MerchantQueryActivity.class).setup().get();
		waitFor(() -> prompt() != null);
		prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !b.loading && MerchantQueryActivity.mapData.size() > 0);
		assertEquals("广州市", SharePrefenceUtil.getCity(app));
		assertEquals("440100", SharePrefenceUtil.getCityID(app));
		// Refusing keeps Guangzhou, ID 440100, and its single shop on the map.
		assertEquals(1, MerchantQueryActivity.mapData.size());
	}

	@Test
	public void shopDetailFromAnOrder() throws Exception {
		// A shop detail opened by siteID with who_in -400 loads the shop's own data instead of
		// taking it from the search list.
		Intent in = new Intent(app, MerchantDetailActivity.class).putExtra("siteID", "1003").putExtra("who_in", -400);
		MerchantDetailActivity d = Robolectric.buildActivity(MerchantDetailActivity.class, in).setup().get();
		ViewGroup services = (ViewGroup) d.findViewById(R.id.shop_service);
		waitFor(() -> services.getChildCount() > 0);
		assertEquals("途安汽车美容(科技园店)", shown(d, R.id.merchanName));
		assertEquals("深圳市南山区科技园南区高新南七道8号", shown(d, R.id.tv_webSite_address));
		// Score, order count and opening hours are joined with spaces into one string, so the
		// whole header is checked at once.
		assertEquals("4.9分 158单 09:00-20:00", shown(d, R.id.scoreTv) + " " + shown(d, R.id.orderQuantity) + " " + shown(d, R.id.bussinessTime));
		ViewGroup wash = (ViewGroup) services.getChildAt(0);
		assertEquals("洗车", shown(wash, R.id.tv_merchan_service_category));
		ViewGroup first = (ViewGroup) ((ViewGroup) wash.findViewById(R.id.tv_merchant_service_list)).getChildAt(0);
		// The first wash service shows its name, then the cash price, then the face price, each
		// with ￥ and one decimal.
		assertEquals("标准洗车 ￥30.0 ￥45.0", shown(first, R.id.tv_merchan_service) + " " + shown(first, R.id.tv_merchan_service_cash_price)
				+ " " + shown(first, R.id.tv_merchan_service_face_price));
		assertEquals(6, services.getChildCount());

		// The call button asks for confirmation with the shop's number, and only the positive
		// button starts an ACTION_CALL to tel: plus that number.
		d.findViewById(R.id.bt_webSite_call).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打电话：0755-26710003", shadowOf(call).getMessage());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent dial = next();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:0755-26710003", dial.getDataString());

		// a shop no longer served closes the page
		in.putExtra("siteID", "999");
		// The same intent is reused with only siteID changed to 999, keeping who_in -400.
		MerchantDetailActivity gone = Robolectric.buildActivity(MerchantDetailActivity.class, in).setup().get();
		waitFor(() -> gone.isFinishing());
		assertEquals("网点已经下线", ShadowToast.getTextOfLatestToast());

		// only a siteID while the search list holds shops: the detail is fetched
		MerchantQueryActivity.currentShopData.add(new ShopInfo());
		// The intent carries no who_in this time; the detail is still fetched by siteID.
		MerchantDetailActivity plain = open(MerchantDetailActivity.class, new Intent(app, MerchantDetailActivity.class).putExtra("siteID", "1003"));
		waitFor(() -> ((ViewGroup) plain.findViewById(R.id.shop_service)).getChildCount() > 0);
		assertEquals("途安汽车美容(科技园店)", shown(plain, R.id.merchanName));
	}

	@Test
	public void mapQueryAfterAFreshFix() throws Exception {
		// no fix at the start; the next far move of the map fixes first, then asks for the saved city's standard wash
		MerchantQueryActivity a = openWithoutFix();
		setLocation("114.0579", "22.5431", "广东省", "深圳市", "福田区", "广东省深圳市福田区福华路");
		GeoPoint c = MerchantQueryActivity.mMapView.getMapCenter();
		// The far move is 0.05 degrees of latitude north of the current centre, which sends a
		// query.
		MerchantQueryActivity.mMapView.getController().animateTo(new GeoPoint(c.getLatitudeE6() + 50000, c.getLongitudeE6()));
		waitFor(() -> !a.loading && MerchantQueryActivity.mapData.size() > 0);
		// The query returns the five shops of the saved city Shenzhen.
		assertEquals(5, MerchantQueryActivity.mapData.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lineViewDrawsOverItsBackground() {
		LineView line = new LineView(app);
		line.setBackgroundColor(Color.BLACK);
		// Two points at y 10 run from x 0 to x 40 in a 50 by 20 view, so pixel (20, 10) lies on
		// the line; finding it white shows the line is drawn over the black background.
		LineView.Po from = new LineView.Po(), to = new LineView.Po();
		from.y = to.y = 10;
		to.x = 40;
		line.setListPoints(Arrays.asList(from, to));
		line.layout(0, 0, 50, 20);
		Bitmap b = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
		line.draw(new Canvas(b));
		assertEquals(Color.WHITE, b.getPixel(20, 10));
	}

	@Test
	public void chauffeurHotline() throws Exception {
		// The chauffeur entry on the More screen opens the driving screen titled 代驾.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.galvirel_chauffeurdriveLayout).performClick();
		Intent in = next();
		assertEquals(GalvirelDrivingActivity.class.getName(), in.getComponent().getClassName());
		GalvirelDrivingActivity g = Robolectric.buildActivity(GalvirelDrivingActivity.class, in).setup().get();
		assertEquals("代驾", shown(g, R.id.commonTitle));
		// Unlike the shop call, no confirmation dialog is tapped here; the button itself starts an
		// ACTION_CALL to tel:4000000000.
		g.findViewById(R.id.callDrivingBtn).performClick();
		Intent dial = next();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	/**
	 * Calls the list's own scroll callbacks as if rows 0 to n-1 of n were all visible, then
	 * reports the scroll stopping; that pair is what makes PollListView show or load more rows.
	 */
	private static void scrollToEnd(PollListView l) {
		int n = l.getAdapter().getCount();
		l.onScroll(l, 0, n, n);
		l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * No row view is passed, so the list's item listener gets null for the view and has only the
	 * position to act on.
	 */
	private static void pick(View pop, int list, int position) {
		((ListView) pop.findViewById(list)).performItemClick(null, position, 0);
	}
}
