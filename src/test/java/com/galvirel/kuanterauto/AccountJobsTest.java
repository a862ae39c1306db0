/*
 * Robolectric tests that drive the account screens as a user would and check the outcome on both
 * sides: the toasts, dialogs and next started activity in the app, and the stored login data and
 * the backend's own answers. Most tests first call signIn for a number, then build an activity,
 * type into fields with text(), tap buttons and wait for the asynchronous reply. sms() and token()
 * query the backend directly for the last code sent and for a fresh token. Countdowns run on the
 * main looper, so idle() moves its clock forward, and the GalvirelAutoApplication statics these
 * screens touch are cleared after each test.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvirel.kuanterauto.activity.*;
import com.galvirel.kuanterauto.model.AppLocationConfigInfo;
import com.galvirel.kuanterauto.service.WebsitChargingService;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.MD5;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Login, SMS login, registration, the profile, its editors and logout, through the screens and the backend stand-in. */
public class AccountJobsTest extends AppTestCase {
	/**
	 * In registerStepOne, signIn(OTHER) is what makes OTHER a taken number, while PHONE goes on to
	 * the next step.
	 */
	static final String PHONE = "13800000001", OTHER = "13900000002";
	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void resetStatics() {
		GalvirelAutoApplication.mAppLocationConfigInfo = null;
		GalvirelAutoApplication.mGCJ02Location = null;
		GalvirelAutoApplication.regist_refuse = false;
	}

	String next() {
		// Robolectric hands out each started intent once, so each call consumes one; null means
		// nothing more was started.
		Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static String sms(String mobile) throws Exception {
		// Reads the last verification code the backend sent to this number, so a test can type a
		// valid one.
		return call("http://sms.backend.example/last?mobile=" + mobile, (String[]) null);
	}

	static String token(String mobile, String password) throws Exception {
		// Hashes the password with the same MD5 helper the app uses; the reply holds access_token
		// on success and invalid_grant for a wrong password.
		return call("http://api.carwash.example/v3/user/oauth/token", "grant_type", "password", "username", mobile,
				"password", MD5.GetMD5Code(password));
	}

	SharedPreferences user() {
		// The app's user info preferences; profileFromLeftMenu waits for the mobile entry to
		// appear here.
		return app.getSharedPreferences(SharePrefenceUtil.USERINFO, Context.MODE_PRIVATE);
	}

	static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static void tapSave(Object o) {
		// Walks the view tree depth first from the window's decor view and clicks every TextView
		// whose text is 保存, so a screen with two such views gets both clicked.
		View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
		if (v instanceof TextView && "保存".contentEquals(((TextView) v).getText())) {
			v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			tapSave(((ViewGroup) v).getChildAt(i));
		}
	}

	static void idle(int seconds) {
		// Moves the main looper's clock ahead, running what falls due in that span, such as each
		// tick of a countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Taps with the proxy answering every request with a web page, as a portal or error page does. */
	void tapOnPage(View v) throws Exception {
		HttpServer page = proxyAnswering("<html><body>维护中</body></html>");
		v.performClick();
		waitFor(() -> "获取验证码失败".equals(toast()));
		// After the failure, requests go back to the backend; the button must still be enabled,
		// meaning no countdown started.
		backToBackend(page);
		assertTrue(v.isEnabled());
	}

	static boolean dialogUp() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is checked; no dialog at all counts as not showing.
		return d != null && d.isShowing();
	}

	@Test
	public void passwordLogin() throws Exception {
		// Signing in and then clearing the login data leaves an account with password 123456 and a
		// logged-out app.
		signIn(PHONE, "123456");
		SharePrefenceUtil.clearLoginData(app);
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		View login = a.findViewById(R.id.login_btn);
		// Checks come in screen order: empty number, too-short number, missing password, wrong
		// password, unreachable server, then success.
		login.performClick();
		assertEquals("请输入正确的手机号", toast());
		text(a, R.id.account_number, "1380000");
		login.performClick();
		assertEquals("请输入正确的手机号", toast());
		text(a, R.id.account_number, PHONE);
		login.performClick();
		assertEquals("请输入数字密码", toast());
		text(a, R.id.password_et, "654321");
		login.performClick();
		waitFor(() -> "登录失败,用户名或者密码错误!".equals(toast()));
		assertFalse(dialogUp());
		// Pointing the proxy at port 1 makes the request fail to connect, which the screen reports
		// as 服务器异常; the next step points it back at the backend.
		System.setProperty("http.proxyPort", "1");
		login.performClick();
		waitFor(() -> toast().startsWith("服务器异常"));
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		text(a, R.id.password_et, "1234567");
		login.performClick();
		// A successful login finishes the screen, opens the main screen and stores a 32-character
		// access token.
		waitFor(() -> a.isFinishing());
		assertEquals(MainSlidingActivity.class.getName(), next());
		assertEquals(32, AccessTokenUtil.getAccessToken(app).length());
	}

	@Test
	public void smsLogin() throws Exception {
		signIn(PHONE, "123456");
		SharePrefenceUtil.clearLoginData(app);
		UserSmsLoginActivity a = Robolectric.buildActivity(UserSmsLoginActivity.class).setup().get();
		TextView getCode = a.findViewById(R.id.getValidCodeBtn);
		View login = a.findViewById(R.id.login_btn);
		// Validation order: empty number, bad format, login without a valid number, an
		// unregistered number, a missing code, an HTML reply, then a real send.
		getCode.performClick();
		assertEquals("手机号不许为空", toast());
		text(a, R.id.userPhoneNo, "12345");
		getCode.performClick();
		assertEquals("手机号输入格式不正确", toast());
		login.performClick();
		assertEquals("请输入正确的手机号", toast());
		text(a, R.id.userPhoneNo, OTHER);
		getCode.performClick();
		waitFor(() -> "该手机号尚未注册".equals(toast()));
		assertTrue(getCode.isEnabled());
		text(a, R.id.userPhoneNo, PHONE);
		login.performClick();
		assertEquals("请输入验证码", toast());
		tapOnPage(getCode);
		getCode.performClick();
		// A sent code starts a 120-second countdown, shown as 119 after the first tick, during
		// which the button is disabled; idle(120) runs it out.
		waitFor(() -> getCode.getText().toString().equals("119秒后重新获取"));
		assertFalse(getCode.isEnabled());
		idle(120);
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isEnabled());
		String code = sms(PHONE);
		// Appending a digit makes the code wrong.
		text(a, R.id.validateCode, code + "9");
		login.performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse("the verify dialog is closed on a non-200 reply", dialogUp());
		assertTrue(getCode.isEnabled());
		text(a, R.id.validateCode, code);
		login.performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(MainSlidingActivity.class.getName(), next());
		assertEquals(32, AccessTokenUtil.getAccessToken(app).length());
	}

	@Test
	public void registerStepOne() throws Exception {
		// Signing in OTHER makes it a registered number, so the first attempt with it is refused.
		signIn(OTHER, "123456");
		SharePrefenceUtil.clearLoginData(app);
		UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		View nextBtn = a.findViewById(R.id.nextr_btn);
		nextBtn.performClick();
		assertEquals("请输入正确的手机号", toast());
		text(a, R.id.userPhoneNo, OTHER);
		nextBtn.performClick();
		waitFor(() -> "该手机号已注册".equals(toast()));
		// The config loaded for that request sets the location option to none; the test then
		// switches it to block.
		assertEquals("none", GalvirelAutoApplication.mAppLocationConfigInfo.getRegistLocationOption());
		// "block": without GPS the tips are shown and nothing is sent; with it a fix is taken and submitted first
		GalvirelAutoApplication.mAppLocationConfigInfo.setRegistLocationOption(AppLocationConfigInfo.location_option_block);
		text(a, R.id.userPhoneNo, PHONE);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		nextBtn.performClick();
		assertTrue(dialogUp());
		ShadowDialog.getLatestDialog().dismiss();
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		nextBtn.performClick();
		waitFor(() -> a.isFinishing());
		// Reaching step two stores the location submit's reply, which holds a code field, and the
		// city of the fix taken.
		assertTrue(SharePrefenceUtil.getBannerData(app).contains("code"));
		assertEquals("深圳市", GalvirelAutoApplication.mGCJ02Location.getCity());
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(UserNextRegisterActivity.class.getName(), i.getComponent().getClassName());
		// The number travels to step two in the phoneCode extra.
		assertEquals(PHONE, i.getStringExtra("phoneCode"));
	}

	@Test
	public void registerStepTwo() throws Exception {
		// Requests a code for PHONE directly before opening step two with the number in phoneCode.
		call("http://api.carwash.example/v3/user/register/verifyCode", "mobile", PHONE);
		ActivityController<UserNextRegisterActivity> c = Robolectric.buildActivity(UserNextRegisterActivity.class,
				new Intent(app, UserNextRegisterActivity.class).putExtra("phoneCode", PHONE)).setup();
		UserNextRegisterActivity a = c.get();
		TextView resend = a.findViewById(R.id.obtain_securitycode_view);
		View ok = a.findViewById(R.id.ok_btn);
		assertEquals(PHONE, shown(a, R.id.security_code_phone));
		// The screen starts its own 120-second countdown on opening.
		assertEquals("119秒后重发", resend.getText().toString());
		// Checks come in screen order: code present, password present, password at least six long,
		// then a wrong code judged by the backend.
		ok.performClick();
		assertEquals("请输入正确的验证码", toast());
		text(a, R.id.securitycode_edit, "1");
		ok.performClick();
		assertEquals("请输入登录密码", toast());
		text(a, R.id.registerloginpsw_edit, "123");
		ok.performClick();
		assertEquals("您的登录密码长度少于六位.", toast());
		text(a, R.id.registerloginpsw_edit, "123456");
		ok.performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		idle(120);
		assertEquals("获取验证码", resend.getText().toString());
		tapOnPage(resend);
		resend.performClick();
		waitFor(() -> resend.getText().toString().equals("119秒后重发"));
		text(a, R.id.securitycode_edit, sms(PHONE));
		ok.performClick();
		waitFor(() -> "注册成功,请登录!".equals(toast()));
		assertEquals(UserLoginActivity.class.getName(), next());
		// The registered password now gets a token from the backend.
		assertTrue(token(PHONE, "123456").contains("access_token"));
		// closed, the screen stops its countdown
		c.pause().stop().destroy();
		String shown = resend.getText().toString();
		idle(5);
		assertEquals(shown, resend.getText().toString());
	}

	@Test
	public void profileFromLeftMenu() throws Exception {
		signIn(PHONE, "123456");
		Activity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		main.findViewById(R.id.headerLeftMenu).performClick();
		waitFor(() -> PHONE.equals(user().getString("mobile", null)));
		main.findViewById(R.id.userInfoLayout).performClick();
		assertEquals(UserInfoActivity.class.getName(), next());
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// A new account shows an empty name, 保密 as gender and 到期优先 as pay mode.
		assertEquals("", shown(a, R.id.userName));
		assertEquals("保密", shown(a, R.id.userGener));
		assertEquals(PHONE, shown(a, R.id.userPhoneNo));
		assertEquals("到期优先", shown(a, R.id.payModeTv));
		// Pairs of a row id and the editor class that tapping that row must start.
		Object[] rows = { R.id.userNameInfoLayout, UserModifyNameActivity.class, R.id.userSexInfoLayout, UserModifyGenderActivity.class,
				R.id.userPayModeLayout, UserModifyPayModeActivity.class, R.id.modify_password_btn, UserModifyPasswordActivity.class,
				R.id.userPhoneNoInfoLayout, UserModifyPhoneNoActivity.class };
		for (int i = 0; i < rows.length; i += 2) {
			a.findViewById((Integer) rows[i]).performClick();
			assertEquals(((Class<?>) rows[i + 1]).getName(), next());
		}
	}

	@Test
	public void nameGenderPayModeEditorsKeepTheChange() throws Exception {
		String token = signIn(PHONE, "123456");
		UserModifyNameActivity name = Robolectric.buildActivity(UserModifyNameActivity.class).setup().get();
		// A single space is refused with the length message.
		text(name, R.id.userName, " ");
		tapSave(name);
		waitFor(() -> "昵称长度为1-20个字".equals(toast()));
		text(name, R.id.userName, "李四");
		tapSave(name);
		waitFor(() -> name.isFinishing());
		UserModifyGenderActivity gender = Robolectric.buildActivity(UserModifyGenderActivity.class).setup().get();
		gender.findViewById(R.id.femaleLayout).performClick();
		tapSave(gender);
		// Saving the gender stores 女 in the user preferences.
		waitFor(() -> "女".equals(user().getString("gender", null)));
		UserModifyPayModeActivity payMode = Robolectric.buildActivity(UserModifyPayModeActivity.class).setup().get();
		payMode.findViewById(R.id.payMode2Tv).performClick();
		tapSave(payMode);
		waitFor(() -> "修改成功!".equals(toast()));
		assertTrue(payMode.findViewById(R.id.payMode2Iv).isSelected());
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("李四", shown(info, R.id.userName));
		assertEquals("女", shown(info, R.id.userGener));
		assertEquals("省钱优先", shown(info, R.id.payModeTv));
		String server = call("http://api.carwash.example/v3/user/get", "access_token", token);
		// The backend holds the same change: gender 2 for 女 and payMode 2 for 省钱优先.
		assertTrue(server, server.contains("\"name\":\"李四\"") && server.contains("\"gender\":2") && server.contains("\"payMode\":2"));
	}

	@Test
	public void passwordEditorChecksThenChanges() throws Exception {
		signIn(PHONE, "123456");
		UserModifyPasswordActivity a = Robolectric.buildActivity(UserModifyPasswordActivity.class).setup().get();
		// Local checks come first: new password empty, confirmation empty, mismatch, and new equal
		// to old; only then does the backend judge the old password.
		tapSave(a);
		assertEquals("新密码不许为空", toast());
		text(a, R.id.newUserPassword, "654321");
		tapSave(a);
		assertEquals("新密码确认不许为空", toast());
		text(a, R.id.confirmNewUserPassword, "654320");
		tapSave(a);
		assertEquals("新密码与确认新密码不一致", toast());
		text(a, R.id.confirmNewUserPassword, "654321");
		text(a, R.id.oldUserPassword, "654321");
		tapSave(a);
		assertEquals("请输入不同的新密码", toast());
		text(a, R.id.oldUserPassword, "111111");
		tapSave(a);
		waitFor(() -> "原密码错误".equals(toast()));
		assertTrue("a wrong old password changes nothing", token(PHONE, "123456").contains("access_token"));
		text(a, R.id.oldUserPassword, "123456");
		tapSave(a);
		waitFor(() -> a.isFinishing());
		// sent upper-case, the new hash logs in as the login screen sends it (lower case)
		assertTrue(token(PHONE, "654321").contains("access_token"));
		// The old password no longer works.
		assertTrue(token(PHONE, "123456").contains("invalid_grant"));
	}

	@Test
	public void phoneEditorChangesThenAsksForLogin() throws Exception {
		signIn(PHONE, "123456");
		UserModifyPhoneNoActivity a = Robolectric.buildActivity(UserModifyPhoneNoActivity.class).setup().get();
		TextView getCode = a.findViewById(R.id.getUpdatePhoneValidCode);
		getCode.performClick();
		assertEquals("新手机号不许为空", toast());
		text(a, R.id.newUserPhoneNo, "123");
		getCode.performClick();
		assertEquals("新手机号输入格式不正确", toast());
		text(a, R.id.newUserPhoneNo, PHONE);
		// With a number typed but no code, saving is refused at once.
		tapSave(a);
		assertEquals("验证码不许为空", toast());
		getCode.performClick();
		// PHONE belongs to the signed-in account and is refused as taken; the button stays
		// enabled.
		waitFor(() -> "该手机号已注册".equals(toast()));
		assertTrue(getCode.isEnabled());
		text(a, R.id.newUserPhoneNo, OTHER);
		tapOnPage(getCode);
		getCode.performClick();
		// This screen's countdown runs 60 seconds, shown as 59 after the first tick.
		waitFor(() -> getCode.getText().toString().equals("59秒后重发"));
		idle(60);
		assertEquals("获取验证码", getCode.getText().toString());
		text(a, R.id.validCode, "x");
		tapSave(a);
		waitFor(() -> "验证码错误".equals(toast()));
		text(a, R.id.validCode, sms(OTHER));
		tapSave(a);
		waitFor(() -> "修改成功,需要重新登录".equals(toast()));
		assertEquals(UserLoginActivity.class.getName(), next());
		// The change logs the app out, and OTHER now signs in with the old password, so the
		// account moved to the new number.
		assertEquals("", AccessTokenUtil.getAccessToken(app));
		assertTrue(token(OTHER, "123456").contains("access_token"));
	}

	@Test
	public void logoutClearsLoginAndClosesOnlyTheProfile() throws Exception {
		signIn(PHONE, "123456");
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
		c.get().findViewById(R.id.login_out_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals(32, AccessTokenUtil.getAccessToken(app).length());
		c.get().findViewById(R.id.login_out_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("", AccessTokenUtil.getAccessToken(app));
		assertTrue(c.get().isFinishing());
		// Logging out stops WebsitChargingService and starts the main screen.
		assertEquals(WebsitChargingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(MainSlidingActivity.class.getName(), i.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainSlidingActivity.class, i).setup().get();
		// Destroying the profile after the main screen is up must leave the main screen running.
		c.pause().stop().destroy();
		assertFalse(main.isFinishing());
	}
}
