/*
 * Checks that the stubbed sign-in lands VKMuz on the visible audio pager, with the My Audio title
 * in the action bar.
 */
package valreria.vkmuz.activities;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.R;
import valreria.vkmuz.fragments.PagerAudioFragment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void signInLandsOnMainScreenWithMyAudio() throws Exception {
		AppStart.prepare();
		VKMuz vkMuz = AppStart.signInAndOpen();
		// The fragment is looked up by container id, so whatever screen the start put there is
		// what gets checked.
		Fragment shown = vkMuz.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(shown instanceof PagerAudioFragment);
		assertTrue(shown.isVisible());
		assertEquals(PagerAudioFragment.getMyAudioTitle(), vkMuz.getSupportActionBar().getTitle());
	}
}
