/*
 * Drives the car screens end to end against the backend, with a user signed in before each test so
 * the screens find a stored token. Cars are seeded and checked through direct calls to the vehicle
 * endpoints, and cars() lists what is stored. The screens are driven by clicks, synthetic swipes
 * and Robolectric's records of started activities. Each screen is built on its own from the intent
 * its caller started, so results are handed back with answer(). Failures are forced by deleting
 * data behind a screen's back, by pointing the proxy at port 1, or by clearing the login.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvirel.kuanterauto.activity.*;
import com.galvirel.kuanterauto.model.VehicleBrand;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.view.SwipeListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** My cars: the list with detail and swipe-delete, adding a car, the brand/model picker and the plate screens. */
public class CarJobsTest extends AppTestCase {
	/**
	 * Its shadow records the activities started from screens that are not kept as variables, such
	 * as the menu and the list rows.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	String token;

	@Before
	public void login() throws Exception {
		// A new backend is started before each test, and carListFailures expects this user to
		// begin with no cars.
		token = signIn("13800000014", "123456");
	}

	/**
	 * Reads the stored list straight from the backend, past the screens, to check what a delete or
	 * an add really changed.
	 */
	String cars() throws Exception {
		return call("http://api.carwash.example/v3/user/vehicle/list", "access_token", token);
	}

	/**
	 * Returns the resource id that the ImageView's drawable was created from, so a brand logo can
	 * be compared with an R.drawable id. The view must be an ImageView set from a resource.
	 */
	static int icon(Object a, int id) {
		View v = a instanceof Activity ? ((Activity) a).findViewById(id) : ((View) a).findViewById(id);
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Builds a drag at the row's vertical middle from width minus 10 to x 10: one DOWN, two MOVEs
	 * and one UP, 20 ms apart, all sharing down time t. For a 480-wide list that gives x 470, 420,
	 * 50 and 10. It is sent to the list, not to the row, because the list handles the gesture.
	 */
	static void swipeLeft(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		int w = list.getWidth();
		float[] xs = { w - 10, w - 60, 50, 10 };
		for (int i = 0; i < xs.length; i++) {
			// The first point is DOWN, the last is UP, and the ones between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
		}
	}

	/** Hands a finished screen's result back to the screen that asked for it. */
	static void answer(Activity asker, IntentForResult asked, Activity answerer) {
		// receiveResult matches the intent from the for-result record to find the request code.
		// The answerer must already have called setResult.
		shadowOf(asker).receiveResult(asked.intent, shadowOf(answerer).getResultCode(), shadowOf(answerer).getResultIntent());
	}

	@Test
	public void carListFromTheMenuWithDetailAndSwipeDelete() throws Exception {
		// Two cars of different brands are seeded, so the rows show different logos and texts.
		call("http://api.carwash.example/v3/user/vehicle/add", "access_token", token, "brand", "宝马", "model", "3系", "plateNumber", "粤B12345");
		call("http://api.carwash.example/v3/user/vehicle/add", "access_token", token, "brand", "丰田", "model", "卡罗拉", "plateNumber", "粤B54321");
		Activity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		// The menu entry only starts CarListActivity; the test then builds that screen itself.
		main.findViewById(R.id.myCarLayout).performClick();
		assertEquals(CarListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		CarListActivity a = Robolectric.buildActivity(CarListActivity.class).setup().get();
		assertEquals("我的车辆", shown(a, R.id.commonTitle));
		SwipeListView list = a.findViewById(R.id.myCarListView);
		// Rows appear only once the background load has answered.
		waitFor(() -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		// The row joins brand and model with two spaces.
		assertEquals("宝马  3系", shown(row, R.id.car_brand_and_model_tv));
		assertEquals("粤B12345", shown(row, R.id.licensePlateNumber_tv));
		assertEquals(R.drawable.baoma, icon(row, R.id.brand_logo_iv));
		assertEquals(R.drawable.fengtian, icon(list.getChildAt(1), R.id.brand_logo_iv));

		// The left part of a row opens the detail screen, which is built from the started intent
		// so it gets the car's extras.
		row.findViewById(R.id.item_left).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		CarDetailActivity d = Robolectric.buildActivity(CarDetailActivity.class, detail).setup().get();
		assertEquals("宝马", shown(d, R.id.brandTv));
		assertEquals("3系", shown(d, R.id.modelTv));
		assertEquals("粤B12345", shown(d, R.id.plateNoTv));
		assertEquals(R.drawable.baoma, icon(d, R.id.brandIconIv));

		// After a full swipe, the row is scrolled by exactly the list's right-view width, which
		// uncovers the delete button.
		swipeLeft(list, row);
		assertEquals(list.getRightViewWidth(), row.getScrollX());
		row.findViewById(R.id.delete_car).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirmation names brand and model with no space between them, wrapped in newlines.
		assertEquals("\n确定删除宝马3系吗?\n", shadowOf(ask).getMessage().toString());
		// The first delete is cancelled. Only the second tap, confirmed, removes the car, after
		// which the adapter holds one row and the backend keeps only the 丰田 car.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		row.findViewById(R.id.delete_car).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertFalse(cars().contains("宝马"));
		assertTrue(cars().contains("丰田"));

		a.findViewById(R.id.rightOptBtn).performClick();
		// The add button starts CarAddActivity for a result, not as a plain start.
		assertEquals(CarAddActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void carListFailures() throws Exception {
		// The controller is kept so pause and resume can make the screen load again.
		ActivityController<CarListActivity> c = Robolectric.buildActivity(CarListActivity.class).setup();
		CarListActivity a = c.get();
		SwipeListView list = a.findViewById(R.id.myCarListView);
		// With no cars, the empty view shows and the loading view is hidden.
		waitFor(() -> a.findViewById(R.id.myCarListViewIsNull).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.common_list_load).getVisibility());
		JSONObject car = JSON.parseObject(call("http://api.carwash.example/v3/user/vehicle/add", "access_token", token,
				"brand", "大众", "model", "朗逸", "plateNumber", "粤B11111")).getJSONObject("data");
		// Resuming reloads the list, which now finds the one car just added.
		c.pause().resume();
		waitFor(() -> list.getChildCount() == 1);
		// deleted elsewhere meanwhile: the server's message, the row stays
		call("http://api.carwash.example/v3/user/vehicle/delete", "access_token", token, "id", car.getString("id"));
		// The car is already gone on the server, so the confirmed delete shows the server's
		// message and the adapter keeps its row.
		list.getChildAt(0).findViewById(R.id.delete_car).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "车辆不存在".equals(toast()));
		assertEquals(1, list.getAdapter().getCount());
		// With the proxy at port 1 the reload fails at the connection, which gives the 服务器异常 toast
		// rather than a server message.
		System.setProperty("http.proxyPort", "1");
		c.pause().resume();
		waitFor(() -> toast().startsWith("服务器异常"));
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		// Without a stored login, the reload ends in the 获取车辆信息失败. toast and the adapter is
		// emptied.
		SharePrefenceUtil.clearLoginData(app);
		c.pause().resume();
		waitFor(() -> "获取车辆信息失败.".equals(toast()));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void addCarThroughThePickerAndThePlateScreen() throws Exception {
		CarAddActivity a = Robolectric.buildActivity(CarAddActivity.class).setup().get();
		View save = a.findViewById(R.id.saveCarBtn);
		// Save checks the brand and model before the plate.
		save.performClick();
		assertEquals("请选择品牌型号", toast());
		a.findViewById(R.id.brandModelLayout).performClick();
		// The test waits for the picker's for-result record before reading it.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		// On a first pick the request carries position -1.
		assertEquals(-1, asked.intent.getIntExtra("position", 0));
		CarChooseBrandActivity brands = Robolectric.buildActivity(CarChooseBrandActivity.class, asked.intent).setup().get();
		ExpandableListView groups = brands.findViewById(R.id.brandExpandableListView);
		// Child 0 of group 1 is 宝马 in the backend's brand list. getFlatListPosition turns the
		// packed group and child into the list index that performItemClick needs.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		ListView models = brands.findViewById(R.id.lv_childxh);
		waitFor(() -> models.getAdapter() != null);
		// Model row 1 is 5系.
		models.performItemClick(null, 1, 1);
		answer(a, asked, brands);
		assertEquals("宝马  5系", shown(a, R.id.brandModelTv));
		assertEquals(R.drawable.baoma, icon(a, R.id.brandIconIv));
		save.performClick();
		assertEquals("请填写车牌号", toast());

		a.findViewById(R.id.plateNoLayout).performClick();
		asked = shadowOf(a).getNextStartedActivityForResult();
		ChoosePlateNOActivity plate = Robolectric.buildActivity(ChoosePlateNOActivity.class, asked.intent).setup().get();
		((TextView) plate.findViewById(R.id.plateNoEt)).setText("b12345");
		plate.findViewById(R.id.confirmPlateNoBtn).performClick();
		answer(a, asked, plate);
		assertEquals("粤B12345", shown(a, R.id.plateNoTv));
		save.performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("添加成功", toast());
		// The stored car carries the brand image path as the backend gives it; its backslashes
		// appear escaped in the JSON.
		assertTrue(cars(), cars().contains("\"brand\":\"宝马\",\"model\":\"5系\",\"plateNumber\":\"粤B12345\",\"brandImage\":\"upload\\\\brand\\\\2.png\""));

		CarAddActivity again = Robolectric.buildActivity(CarAddActivity.class).setup().get();
		// Results are injected directly this time. Code 1 is what the brand picker sets, as
		// brandsByInitialThenModels shows, and the plate is the one just saved.
		shadowOf(again).receiveResult(new Intent(app, CarChooseBrandActivity.class), 1,
				new Intent().putExtra("pp", "宝马").putExtra("img", "").putExtra("xh", "3系"));
		shadowOf(again).receiveResult(new Intent(app, ChoosePlateNOActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("plateNo", "粤B12345"));
		again.findViewById(R.id.saveCarBtn).performClick();
		// A duplicate plate is refused by the server. The screen stays open and the save button is
		// enabled again for another try.
		waitFor(() -> "该车牌已添加".equals(toast()));
		assertFalse(again.isFinishing());
		assertTrue(again.findViewById(R.id.saveCarBtn).isEnabled());
	}

	@Test
	public void brandsByInitialThenModels() throws Exception {
		JSONObject json = JSON.parseObject(call("http://api.carwash.example/v3/user/vehicle/brand/list", "access_token", token));
		// The extra brand has a lower-case initial and an id the backend knows nothing of. It
		// should group under R, and its models request should fail.
		json.getJSONArray("data").add(JSON.parseObject("{\"id\":99,\"name\":\"荣威\",\"icon\":\"\",\"initial\":\"r\"}"));
		Intent in = new Intent(app, CarChooseBrandActivity.class).putExtra("brandListJson", json.toJSONString()).putExtra("position", -1);
		CarChooseBrandActivity a = Robolectric.buildActivity(CarChooseBrandActivity.class, in).setup().get();
		ExpandableListView groups = a.findViewById(R.id.brandExpandableListView);
		ExpandableListAdapter ad = groups.getExpandableListAdapter();
		// There are 22 groups although only six letters hold brands, so letters without brands add
		// nothing to seen.
		assertEquals(22, ad.getGroupCount());
		StringBuilder seen = new StringBuilder();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			assertTrue(groups.isGroupExpanded(g));
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				seen.append(ad.getGroup(g)).append(((VehicleBrand) ad.getChild(g, c)).getName()).append(' ');
			}
		}
		assertEquals("A奥迪 B宝马 B奔驰 B本田 B比亚迪 D大众 F丰田 F福特 R日产 R荣威 X现代 ", seen.toString());
		// the letter bar moves the list to the touched letter's group
		View bar = a.findViewById(R.id.letter_view);
		long t = SystemClock.uptimeMillis();
		// The touch is at 15.5/22 of the bar's height, the middle of slot 15 of 22 equal slots.
		// For a bar 440 px high that is y 310, with 20 px per slot, so 310 / 20 = 15.5 gives slot
		// 15.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 15.5f / 22, 0));
		waitFor(() -> groups.getFirstVisiblePosition() == groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(15)));

		// Child 0 of group 1 is 宝马, which has three models.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		View panel = a.findViewById(R.id.rl_childxh);
		ListView models = a.findViewById(R.id.lv_childxh);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("宝马", shown(a, R.id.tv_childpp));
		assertEquals(3, models.getAdapter().getCount());
		// a failed load keeps the brand and the models on screen
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(15, 1)), 0);
		waitFor(() -> "品牌不存在".equals(toast()));
		// A connection failure while loading another brand's models must also leave the shown
		// brand as it was.
		System.setProperty("http.proxyPort", "1");
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		waitFor(() -> toast().startsWith("服务器异常"));
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		assertEquals("宝马", shown(a, R.id.tv_childpp));
		assertEquals(3, models.getAdapter().getCount());
		assertEquals("5系", shown(models.getChildAt(1), R.id.tv_pp));

		// Row 2 is X3. Picking it finishes the screen with result code 1 and the brand, image path
		// and model in the extras pp, img and xh.
		models.performItemClick(null, 2, 2);
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("宝马|upload\\brand\\2.png|X3", r.getStringExtra("pp") + "|" + r.getStringExtra("img") + "|" + r.getStringExtra("xh"));
	}

	@Test
	public void plateWithProvince() throws Exception {
		ChoosePlateNOActivity p = Robolectric.buildActivity(ChoosePlateNOActivity.class).setup().get();
		p.findViewById(R.id.provinceTv).performClick();
		// The province picker is started for a result, and its answer is handed back with
		// answer().
		IntentForResult asked = shadowOf(p).getNextStartedActivityForResult();
		ChooseCarNoProvinceActivity province = Robolectric.buildActivity(ChooseCarNoProvinceActivity.class, asked.intent).setup().get();
		// The Beijing row sets 京 as the province extra in the result.
		province.findViewById(R.id.rl_beijing).performClick();
		assertEquals("京", shadowOf(province).getResultIntent().getStringExtra("province"));
		answer(p, asked, province);
		assertEquals("京", shown(p, R.id.provinceTv));
		// the back button leaves the province as it was
		ChooseCarNoProvinceActivity back = Robolectric.buildActivity(ChooseCarNoProvinceActivity.class, asked.intent).setup().get();
		back.findViewById(R.id.backToHomeBtn).performClick();
		assertTrue(back.isFinishing());
		answer(p, asked, back);
		assertEquals("京", shown(p, R.id.provinceTv));

		TextView number = p.findViewById(R.id.plateNoEt);
		// Rejected inputs are empty, too short, starting with a digit, and ending with a dash.
		// Each keeps the screen open, and the bad input is used as the assertion message to show
		// which one failed.
		for (String bad : new String[] { "", "B1234", "1B2345", "B1234-" }) {
			number.setText(bad);
			p.findViewById(R.id.confirmPlateNoBtn).performClick();
			assertEquals(bad, "请输入正确的车牌号", toast());
			assertFalse(p.isFinishing());
		}
		// A letter among the digits is accepted; the screen upper-cases it and puts the chosen 京
		// in front.
		number.setText("b12a45");
		p.findViewById(R.id.confirmPlateNoBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals("京B12A45", shadowOf(p).getResultIntent().getStringExtra("plateNo"));
	}
}
