/*
 * Drives the More, Settings, feedback and web view screens by clicks and checks what each one
 * starts. Activity intents come off the application's queue one at a time through next() and
 * nextClass(). Dialogs and toasts are read from Robolectric shadows, and feedback is read back
 * from what FeedbackAgent stores. Each test builds its own screens and signs nobody in.
 */
package com.galvirel.kuanterauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvirel.kuanterauto.activity.*;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** More, Settings, feedback and the web pages, through the screens and the Umeng stand-ins. */
public class MoreJobsTest extends AppTestCase {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Takes the oldest started activity intent off the queue; a second call for the same click
	 * gets the following intent or null.
	 */
	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	String nextClass() {
		Intent i = next();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void moreRows() throws Exception {
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		a.findViewById(R.id.galvirel_chauffeurdriveLayout).performClick();
		assertEquals(GalvirelDrivingActivity.class.getName(), nextClass());
		a.findViewById(R.id.galvirel_customerserviceLayout).performClick();
		// The dialog shows the dashed service number, and nothing starts before the dialog is
		// answered.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("400-0123-456"));
		assertNull(next());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// The positive button starts ACTION_CALL with a tel: URI of the number's digits only,
		// without the dashes.
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000123456", call.getDataString());
		a.findViewById(R.id.galvirel_customerserviceLayout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button closes the dialog without starting a call.
		assertNull(next());
		a.findViewById(R.id.aboutLayout).performClick();
		assertEquals(SettingActivity.class.getName(), nextClass());
	}

	@Test
	public void settingsRows() throws Exception {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("1.0", shown(a, R.id.versionTv));
		a.findViewById(R.id.userAgreementLayout).performClick();
		Intent web = next();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("服务协议", web.getStringExtra("title"));
		assertEquals("file:///android_asset/www/privacy.html", web.getStringExtra("url"));
		a.findViewById(R.id.feedBackLayout).performClick();
		assertEquals(SettingFeedbackActivity.class.getName(), nextClass());

		// With checkActivities(true), starting an intent that no activity resolves fails. Rating
		// without a market app therefore shows the toast and starts nothing.
		shadowOf(app).checkActivities(true);
		a.findViewById(R.id.giveMarkLayout).performClick();
		assertEquals("Couldn't launch the market !", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		// Registers an activity for ACTION_VIEW on market: URIs in the default category. The same
		// click then starts the details page for the app's package.
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addDataScheme("market");
		market.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName store = new ComponentName("com.market", "com.market.Details");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
		a.findViewById(R.id.giveMarkLayout).performClick();
		assertEquals("market://details?id=com.galvirel.kuanterauto", next().getDataString());
		// Turns the check off again, so later clicks do not need a resolving activity.
		shadowOf(app).checkActivities(false);

		a.findViewById(R.id.checkUpdateLayout).performClick();
		waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		a.findViewById(R.id.welcomeLayout).performClick();
		Intent intro = next();
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
		// Settings pass isLauncher as false. The default of true used here would show if the extra
		// were missing.
		assertFalse(intro.getBooleanExtra("isLauncher", true));
		// From the settings the intro's last page only closes it; from the first launch it leads to the main screen.
		for (Intent opened : new Intent[] { intro, new Intent(app, IntroActivity.class) }) {
			// The second intent has no isLauncher extra and acts as a first launch, so its last
			// page opens MainSlidingActivity.
			IntroActivity i = Robolectric.buildActivity(IntroActivity.class, opened).setup().get();
			ViewPager pager = (ViewPager) i.findViewById(R.id.introPager);
			assertEquals(5, pager.getAdapter().getCount());
			pager.setCurrentItem(4, false);
			waitFor(() -> true);
			// Only the last page's start button is visible, so the loop clicks it wherever the
			// pager placed that page among its children.
			for (int c = 0; c < pager.getChildCount(); c++) {
				View start = pager.getChildAt(c).findViewById(R.id.introStartBtn);
				if (start.getVisibility() == View.VISIBLE) {
					start.performClick();
				}
			}
			assertTrue(i.isFinishing());
			assertEquals(opened == intro ? null : MainSlidingActivity.class.getName(), nextClass());
		}
	}

	@Test
	public void feedback() throws Exception {
		SettingFeedbackActivity a = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
		TextView contact = (TextView) a.findViewById(R.id.feedbackContactEt), msg = (TextView) a.findViewById(R.id.feedbackContent);
		msg.setText("洗车排队太久");
		a.findViewById(R.id.submitBtn).performClick();
		assertEquals("请您检查必填的内容", ShadowToast.getTextOfLatestToast());
		// With text but no contact, the required-field toast shows. "abc", a 7-digit number and
		// "a@b" each fail the contact check.
		for (String bad : new String[] { "abc", "1380000", "a@b" }) {
			contact.setText(bad);
			a.findViewById(R.id.submitBtn).performClick();
			assertEquals("请输入正确的联系方式", ShadowToast.getTextOfLatestToast());
		}
		contact.setText("");
		msg.setText("");
		// An 11-digit phone and a full e-mail both pass. On success both fields are cleared, the
		// agent holds the contact under "plain", and the text is its last reply.
		for (String good : new String[] { "13800000001", "me@example.com" }) {
			contact.setText(good);
			msg.setText("反馈" + good);
			a.findViewById(R.id.submitBtn).performClick();
			waitFor(() -> "谢谢您的反馈,我们将会及时处理.".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("", contact.getText().toString());
			assertEquals("", msg.getText().toString());
			FeedbackAgent agent = new FeedbackAgent(app);
			assertEquals(good, agent.getUserInfo().getContact().get("plain"));
			List<Reply> replies = agent.getDefaultConversation().getReplyList();
			assertEquals("反馈" + good, replies.get(replies.size() - 1).content);
			// Both rounds give the same thanks toast. Without this reset, the second waitFor would
			// already match the first round's toast.
			ShadowToast.reset();
		}
	}

	@Test
	public void webPages() throws Exception {
		String[][] pages = { { "服务协议", "file:///android_asset/www/privacy.html" },
				{ "银行卡权益", "http://api.app.carservice.example/v3/user/activity/list?access_token=t&deviceId=d&timestamp=1" } };
		for (String[] page : pages) {
			WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
					new Intent().putExtra("title", page[0]).putExtra("url", page[1])).setup().get();
			assertEquals(page[0], shown(a, R.id.commonTitle));
			// The web view loads the url extra exactly as given, both for an asset and for an http
			// address.
			assertEquals(page[1], shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		}
		// What the two pages load: the asset the agreement names, and the offers page through the proxy setting.
		try (InputStream in = app.getAssets().open("www/privacy.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
		}
		assertTrue(call(pages[1][1], (String[]) null).contains("银行卡"));
	}
}
