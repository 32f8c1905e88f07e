/*
 * Covers three things: equalizer settings saved from the equalizer screen and reapplied on the
 * next track, the player for file intents from other apps, and the spectrum view's repainting. The
 * DeviceEqualizer shadow records every Equalizer created, which lets tests inspect the newest one
 * and count how many are still unreleased.
 */
package valreria.vkmuz.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static valreria.vkmuz.services.PlaybackTest.*;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.R;
import valreria.vkmuz.media.EqSaver;
import valreria.vkmuz.view.EquelizerView;

/**
 * The equalizer screen, opened from the player panel and from settings, and the player for audio
 * files other apps open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerAndExternalTest.DeviceEqualizer.class)
public class EqualizerAndExternalTest {

	/**
	 * The device's equalizer: Robolectric's has no presets or level range and fails to read a band
	 * level nobody set, so this one answers as a device does: levels -1500..1500 mB, all at 0 at
	 * first, and two presets.
	 */
	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		/**
		 * Each shadow is appended when it is built, so list order is creation order and the last
		 * entry is the newest equalizer.
		 */
		static final List<DeviceEqualizer> made = new ArrayList<>();
		@RealObject Equalizer real;

		public DeviceEqualizer() {
			made.add(this);
		}

		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
			// Replies use native byte order, matching the order in which the key is read.
			ByteBuffer v = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
			// The parameter id is the key's first int. duplicate keeps the caller's buffer order
			// and position unchanged, and the absolute getInt does not move the position either.
			switch (key.duplicate().order(ByteOrder.nativeOrder()).getInt(0)) {
				case 1: // level range
					// flip sets the limit to the four bytes written: the minimum and the maximum
					// level.
					return Optional.of(v.putShort((short) -1500).putShort((short) 1500).flip());
				case 2: // band level
					// Every band reads 0 until it is set.
					return Optional.of(v.putShort((short) 0).flip());
				case 7: // number of presets
					return Optional.of(v.putShort((short) 2).flip());
				case 8: // preset name
					// Both presets get the same NUL-terminated name.
					return Optional.of(v.put("Rock".getBytes()).put((byte) 0).flip());
			}
			// Every other parameter id is answered by Robolectric's shadow.
			return super.getDefaultParameter(key);
		}
	}

	private static EqualizerActivity open(Intent i) {
		// Waits up to 3 s for the band rows to be filled in; a screen that never fills is returned
		// anyway.
		EqualizerActivity eq = Robolectric.buildActivity(EqualizerActivity.class, i).setup().get();
		AppStart.idleUntil(() -> ((LinearLayout) eq.findViewById(R.id.eq_container)).getChildCount() > 0, 3000);
		return eq;
	}

	/** The equalizer made last, as the player attaches it on each start. */
	private static Equalizer lastEqualizer() {
		// Throws if no equalizer has been made yet.
		return DeviceEqualizer.made.get(DeviceEqualizer.made.size() - 1).real;
	}

	/** Equalizers made and not released: a released one refuses every call. */
	private static long liveEqualizers() {
		// getEnabled is only used as a probe; any call on a released equalizer throws
		// IllegalStateException.
		return DeviceEqualizer.made.stream().filter(e -> {
			try {
				e.real.getEnabled();
				return true;
			} catch (IllegalStateException released) {
				return false;
			}
		}).count();
	}

	@Test
	public void equalizerSavesLevelsForTheNextStart() throws Exception {
		VKMuz a = playFirstRow();
		a.findViewById(R.id.player_eq).performClick();
		EqualizerActivity eq = open(shadowOf(a).getNextStartedActivity());
		LinearLayout bands = (LinearLayout) eq.findViewById(R.id.eq_container);
		// Five band rows, and two presets in the spinner, which DeviceEqualizer reports.
		assertEquals(5, bands.getChildCount());
		assertEquals(2, ((Spinner) eq.findViewById(R.id.genre_spinner)).getAdapter().getCount());
		// Each band row holds its seek bar as its second child. The maximum progress is saved as
		// 1500 mB, the top of the shadow's range, as the assertion below shows.
		SeekBar band = (SeekBar) ((LinearLayout) bands.getChildAt(1)).getChildAt(1);
		band.setProgress(band.getMax());
		SeekBar bass = (SeekBar) eq.findViewById(R.id.bass_seek_bar);
		bass.setProgress(600);
		// Letting go of the bass bar is what saves the settings, as the EqSaver check confirms.
		shadowOf(bass).getOnSeekBarChangeListener().onStopTrackingTouch(bass);
		// letting go again and again keeps one equalizer of this screen alive
		long live = liveEqualizers();
		shadowOf(bass).getOnSeekBarChangeListener().onStopTrackingTouch(bass);
		shadowOf(bass).getOnSeekBarChangeListener().onStopTrackingTouch(bass);
		assertEquals(live, liveEqualizers());
		EqSaver saved = EqSaver.load(a);
		assertEquals(600, saved.bassBoost);
		assertEquals(1500, saved.bandlevels[1]);
		// Snapshot of the count, so the next track's new equalizer can be detected.
		int made = DeviceEqualizer.made.size();
		a.findViewById(R.id.player_next_button).performClick();
		AppStart.deliverCommands();
		assertTrue(AppStart.idleUntil(() -> playing("Bohemian Rhapsody"), 5000));
		assertTrue(DeviceEqualizer.made.size() > made);
		// The new equalizer receives the saved band level when the player starts the next track.
		assertEquals(1500, lastEqualizer().getBandLevel((short) 1));
		// Settings' "equalizer" preference opens the same screen, which must read the saved bass
		// value.
		AppStart.drawer(a, MainMenuAdapter.ItemMenu.SETTINGS.ordinal());
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		Preference p = ((SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference("equalizer");
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		eq = open(shadowOf(settings).getNextStartedActivity());
		assertEquals(600, ((SeekBar) eq.findViewById(R.id.bass_seek_bar)).getProgress());
		// a picked preset is saved as its levels: this screen's equalizer shows 0 at band 1
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((Spinner) eq.findViewById(R.id.genre_spinner)).setSelection(1);
		// The second idle lets the posted selection callbacks run. The shadow reports level 0 for
		// preset 1, so saving the preset stores 0 for band 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, EqSaver.load(a).bandlevels[1]);
	}

	@Test
	public void externalPlayOfAFile() throws Exception {
		// prepare supplies the 215000 ms media info behind the "3:35" shown below.
		AppStart.prepare();
		File f = new File("stubs/data/media/sample.mp3").getAbsoluteFile();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "audio/mpeg");
		// A file URI with an audio type resolves to ExternalPlayActivity, while a content URI
		// resolves to nothing.
		assertEquals(ExternalPlayActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Intent content = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/audio/media/1"), "audio/mpeg");
		assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(content, 0));
		ActivityController<ExternalPlayActivity> shown = Robolectric.buildActivity(ExternalPlayActivity.class, view).setup();
		ExternalPlayActivity ext = shown.get();
		assertTrue(AppStart.idleUntil(() -> text(ext, R.id.ext_player_time_to).equals("3:35"), 5000));
		assertEquals(f.getPath(), text(ext, R.id.ext_player_title));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ext.player).getState());
		assertEquals(R.drawable.player_pause, icon(ext, R.id.ext_player_play_button));
		// a dragged thumb stays put until it is let go, then the player seeks there
		SeekBar bar = (SeekBar) ext.findViewById(R.id.ext_player_seek_bar);
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		// Progress is in seconds: 100 turns into a position of at least 100000 ms once the thumb
		// is let go.
		bar.setProgress(100);
		// Pumps for 1.2 s, giving the player's progress updates time to run; they must not move a
		// thumb that is still being dragged.
		AppStart.idleUntil(() -> false, 1200);
		assertEquals(100, bar.getProgress());
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(AppStart.idleUntil(() -> shadowOf(ext.player).getCurrentPositionRaw() >= 100000, 3000));
		ext.findViewById(R.id.ext_player_play_button).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(ext.player).getState());
		// The reference is kept because destroying the activity must release this player, leaving
		// it in END.
		MediaPlayer player = ext.player;
		shown.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void spectrumViewRepaintsOnlyWhileAttached() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		EquelizerView spectrum = new EquelizerView(host);
		// Attach and then detach, so the view starts out not attached.
		host.setContentView(spectrum);
		((ViewGroup) spectrum.getParent()).removeView(spectrum);
		shadowOf(spectrum).clearWasInvalidated();
		// No invalidation may happen during 100 ms while detached; after reattaching, one must
		// happen within 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(shadowOf(spectrum).wasInvalidated());
		host.setContentView(spectrum);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(shadowOf(spectrum).wasInvalidated());
	}
}
