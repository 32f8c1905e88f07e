/*
 * Drives the settings screen and the ad rules through Robolectric, starting each UI test with
 * AppStart.prepare and signInAndOpen. Screens are reached through the drawer or built directly,
 * and results are read from started intents, view state and the shared MuzApplication instance.
 * Membership in Config.VIP_GROUP_ID, set on the shared VK API object, is what turns an account
 * VIP, which the settings title, the banners and a stored check time then reflect. The last two
 * tests step InterstitialHandler through its answers, first via list clicks and a pushed config,
 * then by direct calls.
 */
package valreria.vkmuz.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdView;
import com.perm.kate.api.Api;

import valreria.funtools.admob.AdsConfig;
import valreria.funtools.admob.InterstitialHandler;
import valreria.funtools.utils.PrefUtil;
import valreria.vkmuz.AppStart;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.common.Config;
import valreria.vkmuz.common.Extension;
import valreria.vkmuz.connection.Account;
import valreria.vkmuz.services.MyPushService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAdsTest {

	/**
	 * Opens Settings from the drawer, then builds SettingsActivity from the intent VKMuz just
	 * started, so each call yields a freshly built fragment that reads the current account state.
	 */
	private SettingsFragment openSettings(VKMuz vk) {
		AppStart.drawer(vk, MainMenuAdapter.ItemMenu.SETTINGS.ordinal());
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(vk).getNextStartedActivity()).setup().get();
		return (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * Fires the preference's own click listener instead of a view click, and returns the activity
	 * that listener started, or null if it started none.
	 */
	private static Intent click(SettingsFragment f, String key) {
		Preference p = f.findPreference(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		return shadowOf(f.getActivity()).getNextStartedActivity();
	}

	@Test
	public void settingsScreen() throws Exception {
		AppStart.prepare();
		VKMuz vk = AppStart.signInAndOpen();
		final SettingsFragment f = openSettings(vk);
		assertEquals("id100", f.findPreference("userid").getSummary());
		assertEquals("11", f.findPreference("buildnum").getSummary());
		assertEquals(Extension.getAudioFolderPath(), f.findPreference("key_dir").getSummary());
		assertEquals(EqualizerActivity.class.getName(), click(f, "equalizer").getComponent().getClassName());
		assertEquals(FolderPickerActivity.class.getName(), click(f, "key_dir").getComponent().getClassName());
		assertEquals("http://vk.com/club87252349", click(f, "gosocial").getDataString());
		assertEquals("market://details?id=valreria.vkmuz", click(f, "rateapp").getDataString());
		assertEquals("mailto", click(f, "sendfeedback").getData().getScheme());
		assertEquals("Реклама включена", f.findPreference("offadskey").getTitle());
		assertEquals(HowDisableAdsActivity.class.getName(), click(f, "offadskey").getComponent().getClassName());

		// Joining the VIP group is what turns the ads preference off; a second settings screen is
		// opened so the check runs on a newly built fragment.
		MuzApplication.getInstance().getVkApi().setMember(Config.VIP_GROUP_ID, true);
		final SettingsFragment vip = openSettings(vk);
		// The title changes only after a background check, hence the wait of up to 5 seconds; once
		// VIP, the preference has no click listener at all.
		assertTrue(AppStart.idleUntil(() -> "Реклама отключена".equals(vip.findPreference("offadskey").getTitle()), 5000));
		assertNull(vip.findPreference("offadskey").getOnPreferenceClickListener());

		// Logout must restart at the login screen with the task cleared, and drop the account from
		// stored state and from the application, API object included.
		Intent login = click(vip, "logout");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(Account.getRestored(vk).isLogined());
		assertFalse(MuzApplication.getInstance().getAccount().isLogined());
		assertNull(MuzApplication.getInstance().getVkApi());
	}

	@Test
	public void vipHidesBannersAndOneClickAsksToJoin() throws Exception {
		AppStart.prepare();
		VKMuz vk = AppStart.signInAndOpen();
		AdView banner = (AdView) vk.findViewById(R.id.adView2);
		// onAdLoaded is called by hand because no ad is fetched in the test; for a non-VIP user
		// the banner becomes visible.
		banner.getAdListener().onAdLoaded();
		assertEquals(View.VISIBLE, banner.getVisibility());

		HowDisableAdsActivity how = Robolectric.buildActivity(HowDisableAdsActivity.class).setup().get();
		how.findViewById(R.id.gotogroup).performClick();
		assertEquals("http://vk.com/club87252349", shadowOf(how).getNextStartedActivity().getDataString());
		assertTrue(how.isFinishing());
		Api api = MuzApplication.getInstance().getVkApi();
		// The wall post count before the one-click join, so exactly one added post can be checked.
		int posts = api.getWallMessages(100, 100, 0).size();
		how.findViewById(R.id.by_one_click).performClick();
		assertTrue(AppStart.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertEquals(posts + 1, api.getWallMessages(100, 100, 0).size());
		// The one-click path leaves membership unchanged, so the new wall post is its only checked
		// effect.
		assertFalse(api.isMember(String.valueOf(Config.VIP_GROUP_ID)));

		api.setMember(Config.VIP_GROUP_ID, true);
		// A new VKMuz built from the same intent runs the VIP check again; lastchecktime rising
		// above 0 marks that the check finished.
		VKMuz again = Robolectric.buildActivity(VKMuz.class, vk.getIntent()).setup().get();
		assertTrue(AppStart.idleUntil(() -> PrefUtil.getLong(vk, "VIP_USER", "lastchecktime", 0) > 0, 5000));
		// A condition that never holds just runs queued work for the full 100 ms, so the check's
		// result reaches the new screen before its banner is tested.
		AppStart.idleUntil(() -> false, 100);
		banner = (AdView) again.findViewById(R.id.adView2);
		banner.getAdListener().onAdLoaded();
		assertEquals(View.GONE, banner.getVisibility());
		Activity lyrics = Robolectric.buildActivity(LyricsActivity.class).setup().get();
		banner = (AdView) lyrics.findViewById(R.id.lyrics_ad_banner);
		banner.getAdListener().onAdLoaded();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void interstitialOnAudioClick() throws Exception {
		AppStart.prepare();
		VKMuz vk = AppStart.signInAndOpen();
		final ListView list = (ListView) vk.findViewById(R.id.results_list);
		assertTrue(AppStart.idleUntil(() -> list.getCount() >= 5, 5000));
		// the handler built at the first click takes a config pushed while the app runs
		list.performItemClick(null, 0, 0);
		// The push arrives as JSON in the title extra, with c naming the command and b its body:
		// an interstitial every 2 audio clicks, allowed to repeat.
		Robolectric.buildService(MyPushService.class, new Intent().putExtra("title",
				"{\"c\":\"newAdsConfig\",\"b\":{\"interstitialAudioClickCount\":2,\"interstitialCanRepeat\":true}}")).create().startCommand(0, 1);
		InterstitialHandler handler = MuzApplication.getInstance().getInterstitialHandler();
		// the second click is answered SHOW, so the next click asks for a reload
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		assertEquals(InterstitialHandler.Response.RELOAD, handler.wantShowOnAudioClick());
		// VKMuz reloads on RELOAD, which starts the count again
		list.performItemClick(null, 2, 0);
		assertEquals(InterstitialHandler.Response.DONT_SHOW, handler.wantShowOnAudioClick());
	}

	@Test
	public void interstitialRules() {
		Context app = RuntimeEnvironment.getApplication();
		// A config that is not JSON is saved so the handler runs on its defaults.
		AdsConfig.saveNewAdsConfig(app, "not json");
		// by default audio clicks show no interstitial
		assertEquals(InterstitialHandler.Response.DONT_SHOW, new InterstitialHandler(app).wantShowOnAudioClick());
		AdsConfig.saveNewAdsConfig(app, "{\"interstitialAudioClickCount\":1}");
		// With a count of 1 the very first audio-click query answers SHOW.
		InterstitialHandler h = new InterstitialHandler(app);
		assertEquals(InterstitialHandler.Response.SHOW, h.wantShowOnAudioClick());
		h.setShown();
		// no repeat by default
		assertEquals(InterstitialHandler.Response.DONT_SHOW, h.wantShowOnAudioClick());
		// reloaded alone does not bring SHOW back, since the last SHOW was just now.
		h.reloaded();
		// a minute's cool-down after the last SHOW
		assertEquals(InterstitialHandler.Response.DONT_SHOW, h.wantShowOnAudioClick());
	}
}
