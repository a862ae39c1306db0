package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvirel.kuanterauto.model.AccessToken;
import com.galvirel.kuanterauto.stub.BackendStub;
import com.galvirel.kuanterauto.utils.MD5;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend stand-in on a free loopback port for each test, points the proxy setting at it and puts the
 * location stand-in in Shenzhen, one of the backend's cities.
 */
@RunWith(KuanterTestRunner.class)
public abstract class AppTestCase {
	protected BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		backend = BackendStub.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		setLocation("114.0579", "22.5431", "广东省", "深圳市", "福田区", "广东省深圳市福田区福华路");
	}

	@After
	public void stopBackend() {
		backend.stop();
		for (String key : new String[] { "http.proxyHost", "http.proxyPort", "location.longitude", "location.latitude",
				"location.province", "location.city", "location.district", "location.address" }) {
			System.clearProperty(key);
		}
	}

	protected static void setLocation(String lon, String lat, String province, String city, String district, String address) {
		System.setProperty("location.longitude", lon);
		System.setProperty("location.latitude", lat);
		System.setProperty("location.province", province);
		System.setProperty("location.city", city);
		System.setProperty("location.district", district);
		System.setProperty("location.address", address);
	}

	/** Points the proxy setting at a server that answers every request with this body, until backToBackend. */
	protected static HttpServer proxyAnswering(String body) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
		return s;
	}

	protected void backToBackend(HttpServer s) {
		s.stop(0);
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
	}

	/** A form POST (GET when params is null) through the proxy setting, as the app and the payment providers send. */
	protected static String call(String url, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; params != null && i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (params != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers the phone with the backend stand-in (code from its SMS hook) and keeps the token as the app's login does. */
	protected static String signIn(String mobile, String password) throws Exception {
		String hash = MD5.GetMD5Code(password);
		call("http://api.carwash.example/v3/user/register/verifyCode", "mobile", mobile);
		String code = call("http://sms.backend.example/last?mobile=" + mobile, (String[]) null);
		call("http://api.carwash.example/v3/user/register", "mobile", mobile, "verifyCode", code, "password", hash);
		AccessToken token = JSON.parseObject(call("http://api.carwash.example/v3/user/oauth/token",
				"grant_type", "password", "username", mobile, "password", hash), AccessToken.class);
		SharePrefenceUtil.saveAccessToken(token, RuntimeEnvironment.getApplication());
		return token.getAccess_token();
	}

	/** The text of the TextView with this id in a screen or a view. */
	protected static String shown(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent i) {
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Waits for the next screen started and checks that it is this one. */
	protected static Intent next(Class<?> screen) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The data of a backend reply. */
	protected static JSONObject data(String reply) {
		return JSON.parseObject(reply).getJSONObject("data");
	}

	/**
	 * Runs the main looper, its clock 100 ms on at each turn, and lets the background requests answer, until the
	 * condition holds (about 10 s of real time at most; the sandbox's own clock is fake).
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met within 10 s");
	}
}
