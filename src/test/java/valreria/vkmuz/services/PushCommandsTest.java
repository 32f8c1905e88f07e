/*
 * Delivers pushes by starting MyPushService with one JSON payload as an intent extra, then checks
 * what each command leaves behind: notifications under ids 88 to 90, the ads and app configs kept
 * in preferences, and a rich push page built from a cached layout description. Payloads come in
 * two forms: short keys c and b under the extra "title", and commandName and commandBody under
 * "u". Only pushCommands calls AppStart.prepare and sets up LoginActivity before pushing.
 */
package valreria.vkmuz.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import com.arellomobile.android.push.PushWebview;
import com.arellomobile.android.push.utils.rich.LayoutCache;
import com.arellomobile.android.push.utils.rich.RichPushUtils;
import com.arellomobile.android.push.utils.rich.WebImageView;

import java.util.Arrays;

import stubserver.StubServer;
import valreria.funtools.admob.AdsConfig;
import valreria.funtools.appconfig.AppConfig;
import valreria.funtools.appconfig.AppConfigManager;
import valreria.funtools.behavior.BehaviorUtil;
import valreria.funtools.utils.PrefUtil;
import valreria.vkmuz.AppStart;
import valreria.vkmuz.activities.LoginActivity;
import valreria.vkmuz.activities.VKMuz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushCommandsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private void push(String key, String json) {
		// Each push gets a new service instance, created and given one start command that carries
		// the payload under key.
		Robolectric.buildService(MyPushService.class, new Intent().putExtra(key, json)).create().startCommand(0, 1);
	}

	private static String title(Notification n) {
		// String.valueOf turns a missing title into "null", so the callers' equals checks fail
		// rather than throw.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private Intent opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void pushCommands() throws Exception {
		AppStart.prepare();
		Robolectric.buildActivity(LoginActivity.class).setup();
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		push("title", "{\"c\":\"forceUpdate\",\"b\":{\"vc\":11,\"ti\":\"Update\"}}");
		push("title", "{\"c\":\"showPromoteAppNotif\",\"b\":{\"pa\":\"valreria.vkmuz\",\"ti\":\"Try\"}}");
		// Neither short-form push above posts a notification.
		assertEquals(0, notes.size());
		push("u", "{\"commandName\":\"forceUpdate\",\"commandBody\":{\"actualVerCode\":12,\"title\":\"Update\",\"text\":\"New\"}}");
		// The update command posts under id 90 and opens the store page of the app's own package.
		Notification update = notes.getNotification(90);
		assertEquals("Update", title(update));
		assertEquals("market://details?id=valreria.vkmuz", opens(update).getDataString());
		push("u", "{\"commandName\":\"showPromoteAppNotif\",\"commandBody\":{\"appPackage\":\"com.other.app\",\"title\":\"Try\"}}");
		// The promotion posts under id 89 and opens the store page of the appPackage given in the
		// payload.
		assertEquals("market://details?id=com.other.app", opens(notes.getNotification(89)).getDataString());

		push("u", "{\"commandName\":\"wakeUp\"}");
		push("title", "{\"c\":\"newAdsConfig\",\"b\":{\"interstitialAudioClickCount\":4,\"interstitialCanRepeat\":true}}");
		// The short form does reach the ads config: both fields of its body are stored.
		AdsConfig ads = AdsConfig.getCurrentConfig(app);
		assertEquals(4, ads.getInterstitialAudioClickCount());
		assertTrue(ads.isInterstitialCanRepeat());
		push("u", "{\"commandName\":\"newAppConfig\",\"commandBody\":{\"actualAppPackage\":\"com.other.app\",\"actualAppVersionCode\":3}}");
		// The app config is read back raw from preferences and parsed again, so the check covers
		// what was stored.
		AppConfig config = AppConfig.parseJson(PrefUtil.getString(app, AppConfigManager.PREF_CAT, AppConfigManager.KEY_APP_CONFIG));
		assertEquals("com.other.app", config.getActualApppackage());
		assertEquals(3, config.getActualAppVersionCode());

		// a random one of the first friends; Gleb has no audio, so his pick shows nothing
		for (int i = 0; i < 20 && notes.getNotification(88) == null; i++) {
			push("u", "{\"commandName\":\"notifyAboutFriendAudios\",\"commandBody\":{\"title\":\"#name# listens\",\"minTimeAfterLaunch\":0}}");
			AppStart.idleUntil(() -> notes.getNotification(88) != null, 1000);
		}
		Notification friend = notes.getNotification(88);
		String title = title(friend);
		assertTrue(title, title.equals("Boris Ivanov listens") || title.equals("Vera Smirnova listens"));
		Intent open = opens(friend);
		assertEquals(VKMuz.class.getName(), open.getComponent().getClassName());
		// The uid under args, then showfriend, must belong to the friend named in the title: 101
		// for one, 102 for the other.
		assertEquals(title.startsWith("Boris") ? 101 : 102, open.getBundleExtra("args").getBundle("showfriend").getLong("uid"));
	}

	@Test
	public void malformedOrEarlyPushesChangeNothing() {
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		push("title", "{\"c\":\"newAdsConfig\",\"b\":{\"interstitialAudioClickCount\":5}}");
		// A body that is a string, truncated JSON, an unknown command and an update without
		// actualVerCode must all pass without throwing, and the count of 5 set just before must
		// survive them.
		push("title", "{\"c\":\"newAdsConfig\",\"b\":\"oops\"}");
		push("u", "{\"commandName\":");
		push("u", "{\"commandName\":\"unknown\"}");
		push("u", "{\"commandName\":\"forceUpdate\",\"commandBody\":{\"title\":\"Update\"}}");
		assertEquals(5, AdsConfig.getCurrentConfig(app).getInterstitialAudioClickCount());
		// Records activity now, so a minTimeAfterLaunch of 3600000 ms (one hour) has not yet
		// passed and the friend-audio push stays silent.
		BehaviorUtil.logActiveAction(app);
		push("u", "{\"commandName\":\"notifyAboutFriendAudios\",\"commandBody\":{\"minTimeAfterLaunch\":3600000}}");
		// No push in this test posts anything, the valid ads config included.
		assertEquals(0, notes.size());
	}

	@Test
	public void richPushPageRendersFromTheLayoutCache() throws Exception {
		// Points the property that RequestManager.getBseUrl reads at the loopback StubServer's
		// port.
		System.setProperty("push.base.url", "http://127.0.0.1:" + StubServer.getShared().getPort());
		PushWebview page = Robolectric.buildActivity(PushWebview.class).setup().get();
		LinearLayout root = new LinearLayout(page);
		View header = new View(page);
		TextView text = new TextView(page);
		Button ok = new Button(page);
		Button close = new Button(page);
		Button json = new Button(page);
		WebImageView image = new WebImageView(page, null);
		// Pairs of a view and its tag; the tags are the element keys of the description below, and
		// root comes first so it is not added to itself.
		Object[] tags = {root, "rich_push_element_main_container", header, "rich_push_element_header_block", text, "text", ok, "ok", close, "close", json, "json", image, "img"};
		for (int i = 0; i < tags.length; i += 2) {
			((View) tags[i]).setTag(tags[i + 1]);
			if (i > 0) root.addView((View) tags[i]);
		}
		page.setContentView(root);
		final String url = "http://127.0.0.1/page/1";
		// As the assertions below read these colours, "#f00" is opaque red, and "0,0,255,255" is
		// red, green, blue and alpha, giving opaque blue. "#8f0a" doubles each digit into
		// 0x88ff00aa, with alpha first.
		final byte[] desc = ("{\"g\":{\"type\":\"global\",\"background\":\"#f00\",\"headerBackground\":\"0,0,255,255\"},"
				+ "\"text\":{\"type\":\"lineText\",\"content\":\"<b>Hi</b>\",\"color\":\"#8f0a\",\"fontSize\":\"20\"},"
				+ "\"ok\":{\"type\":\"btn\",\"content\":\"Open\",\"url\":\"http://127.0.0.1/x\"},"
				+ "\"close\":{\"type\":\"btn\",\"content\":\"Close\"},"
				+ "\"json\":{\"type\":\"btn\",\"url\":\"false\",\"json\":\"{}\"},"
				+ "\"img\":{\"type\":\"img\",\"url\":\"/covers/red.png\"}}").getBytes("UTF-8");
		new LayoutCache(page).put(url, desc);
		// a new cache (as in the next process) finds the page on disk once it is written
		assertTrue(AppStart.idleUntil(() -> Arrays.equals(desc, new LayoutCache(page).get(url)), 5000));
		// The page is built from what a fresh cache reads back, not from desc itself.
		RichPushUtils.setRichPush(page, root, new String(new LayoutCache(page).get(url), "UTF-8"));

		assertEquals(Color.RED, ((ColorDrawable) root.getBackground()).getColor());
		assertEquals(Color.BLUE, ((ColorDrawable) header.getBackground()).getColor());
		assertEquals("Hi", text.getText().toString());
		assertEquals(0x88ff00aa, text.getCurrentTextColor());
		assertEquals(20f, text.getTextSize(), 0.01f);
		assertEquals("Open", ok.getText().toString());
		ok.performClick();
		// The ok button starts an activity whose data is its url.
		assertEquals("http://127.0.0.1/x", shadowOf(page).getNextStartedActivity().getDataString());
		json.performClick();
		// The json button, whose url is "false", must leave the page open; the close button must
		// finish it.
		assertFalse(page.isFinishing());
		close.performClick();
		assertTrue(page.isFinishing());
		// The image is fetched on a thread of its own, so its drawable is awaited.
		assertTrue(AppStart.idleUntil(() -> image.getDrawable() != null, 5000));
	}
}
