/*
 * Robolectric test of the launch path: with the stored VERSION_KEY equal to the current
 * versionCode, SplashActivity must start MainSlidingActivity. The config, image base address and
 * banners fetched along the way must land in GalvirelAutoApplication and the preferences. The main
 * screen is then built from the captured intent, its banner pager checked, and its visible texts
 * printed for inspection.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvirel.kuanterauto.activity.MainSlidingActivity;
import com.galvirel.kuanterauto.activity.SplashActivity;
import com.galvirel.kuanterauto.api.BaseApi;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher screen loads the config and the banners and runs its course to the main screen, which is then printed. */
public class AppStartTest extends AppTestCase {

	@Test
	public void splashLeadsToMainScreen() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("VERSION_KEY", GalvirelAutoApplication.versionCode).commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		final Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep the intent it pulls, since each intent comes out
		// of the queue only once.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(MainSlidingActivity.class.getName(), next[0].getComponent().getClassName());
		// the config and the banners of the location submit are cached for the main screen
		waitFor(() -> GalvirelAutoApplication.indexBanners.size() == 2 && GalvirelAutoApplication.forceRefreshTime == 60);
		assertEquals("http://img.carwash.example/", BaseApi.image_url);
		assertEquals(1800000, GalvirelAutoApplication.mAppLocationConfigInfo.getLocationDataCacheTimeMillis());
		assertEquals(3L, (long) GalvirelAutoApplication.rechargeBannerInfo.getId());
		assertEquals(4L, (long) GalvirelAutoApplication.paymentBannerInfo.getId());
		assertEquals(GalvirelAutoApplication.submitTime, SharePrefenceUtil.getLocationSubmitTime(RuntimeEnvironment.getApplication()));
		Activity main = Robolectric.buildActivity(MainSlidingActivity.class, next[0]).setup().get();
		waitFor(() -> true);
		// One pager page for each of the two index banners.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
		StringBuilder shown = new StringBuilder();
		dump(main.getWindow().getDecorView(), shown);
		System.out.println("Main screen shows:\n" + shown);
	}

	private static void dump(View v, StringBuilder out) {
		// Skips invisible or gone views together with everything inside them; every visible
		// TextView with text, buttons included, adds a line with its class name.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("  ").append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
