/*
 * Tests, against the backend that AppTestCase starts, the shared plumbing the screens rely on. A
 * DataLoader call ends in a handler message with what 1 and the raw reply body, or what -1 once
 * the server is gone. The application's location request posts a success with the city name, or a
 * single failure. The ticket sound must play through SoudEffectsUtil's static SoundPool.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.galvirel.kuanterauto.api.UserInfoApi;
import com.galvirel.kuanterauto.model.UserInfo;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.SoudEffectsUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** DataLoader's reply contract and the location fix, on which every screen stands; the ticket sound. */
public class BaseClassesTest extends AppTestCase {
	/**
	 * Filled on the main thread by the handler below and polled through waitFor. It is cleared
	 * between the two halves of a test, so index 0 is always the next reply.
	 */
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message is copied because the looper recycles the one passed to handleMessage
			// once it returns, which would clear what and obj before the assertions read them.
			got.add(Message.obtain(msg));
		}
	};

	@Test
	public void apiReplyReachesHandlerAsBodyOrAsFailure() throws Exception {
		String token = signIn("13800000002", "123456");
		UserInfoApi.getUserInfo(token, new DataLoader(RuntimeEnvironment.getApplication()), handler);
		waitFor(() -> !got.isEmpty());
		// obj holds the whole reply as a string; its data field is parsed again into UserInfo.
		assertEquals(1, got.get(0).what);
		UserInfo user = JSON.parseObject(JSON.parseObject((String) got.get(0).obj).getString("data"), UserInfo.class);
		assertEquals("13800000002", user.getMobile());

		got.clear();
		// With the backend stopped, the same call must still reach the handler, now as what -1.
		backend.stop();
		UserInfoApi.getUserInfo(token, new DataLoader(RuntimeEnvironment.getApplication()), handler);
		waitFor(() -> !got.isEmpty());
		assertEquals(-1, got.get(0).what);
	}

	@Test
	public void locationFixOrFailure() throws Exception {
		// The fix comes from the location.* properties set before each test: Shenzhen at latitude
		// 22.5431.
		GalvirelAutoApplication.getInstance().startRequest(handler);
		waitFor(() -> !got.isEmpty());
		assertEquals(GalvirelAutoApplication.location_success, got.get(0).what);
		assertEquals("深圳市", got.get(0).obj);
		assertEquals("深圳市", GalvirelAutoApplication.locationCityName);
		assertEquals(22.5431, GalvirelAutoApplication.getInstance().locationData.latitude, 1e-6);

		got.clear();
		// Without a longitude the fix fails; the size check shows the failure is posted once, with
		// no success after it.
		System.clearProperty("location.longitude");
		GalvirelAutoApplication.getInstance().startRequest(handler);
		waitFor(() -> !got.isEmpty());
		assertEquals(GalvirelAutoApplication.location_fail, got.get(0).what);
		assertTrue(got.size() == 1);
	}

	@Test
	public void ticketSoundPlaysALoadedSound() {
		SoudEffectsUtil.getInstance(RuntimeEnvironment.getApplication()).playTicketSound();
		// The pool is a private static field, so it is read by reflection; its shadow records
		// which resource ids were played.
		SoundPool pool = ReflectionHelpers.getStaticField(SoudEffectsUtil.class, "mSoundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.camera_click));
	}
}
