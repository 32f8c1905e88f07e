/*
 * Tests the friends and groups grids and the popular list, with helpers for opening a drawer row,
 * reaching the toolbar menu and waiting on a grid's count. A grid tap leads to the AUDIO pager,
 * and tapAndOpenAudio then uses MyAudioListsTest's openTab, shows and text to read that owner's
 * tracks. Group membership on the shared VK API decides which groups a refreshed grid shows.
 */
package valreria.vkmuz.fragments;

import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static valreria.vkmuz.fragments.MyAudioListsTest.*;

/**
 * Jobs 6-7: the friends and groups grids, whose tap opens that owner's audio, and popular by genre.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndPopularTest {

	@Before
	public void prepare() throws Exception {
		AppStart.prepare();
	}

	/**
	 * Signs in first, then hands the new VKMuz to the overload below.
	 */
	static VKMuz openFromDrawer(int item) {
		return openFromDrawer(AppStart.signInAndOpen(), item);
	}

	static VKMuz openFromDrawer(VKMuz vkMuz, int item) {
		AppStart.drawer(vkMuz, item);
		// Idling runs the fragment transaction the drawer queued, so the new screen is in place on
		// return.
		shadowOf(Looper.getMainLooper()).idle();
		return vkMuz;
	}

	static Menu menu(VKMuz vkMuz) {
		return ((Toolbar) vkMuz.findViewById(R.id.toolbar)).getMenu();
	}

	/**
	 * The adapter check lets it keep waiting while the grid has none yet; up to 15 seconds in all.
	 */
	static boolean grid(AdapterView grid, int count) {
		return AppStart.idleUntil(() -> grid.getAdapter() != null && grid.getCount() == count, 15000);
	}

	/**
	 * Taps a cell and waits out its fade; AUDIO then shows that owner's tracks.
	 */
	static ListView tapAndOpenAudio(VKMuz vkMuz, AdapterView grid, int cell) {
		// The cell view comes straight from the adapter, so a cell that is not laid out can still
		// be clicked.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return openTab(audioScreen(vkMuz), 0);
	}

	@Test
	public void friendsGridFiltersAndOpensAFriendsAudio() {
		VKMuz vkMuz = openFromDrawer(1);
		PagerFriendsFragment screen = (PagerFriendsFragment) vkMuz.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		AdapterView friends = ((FriendsFragment) screen.fragments.get(0)).adapterView;
		assertTrue(grid(friends, 3));
		((SearchView) menu(vkMuz).findItem(R.id.action_search).getActionView()).setQuery("ve", false);
		assertEquals(1, friends.getCount());
		ListView audio = tapAndOpenAudio(vkMuz, friends, 0);
		assertEquals("Vera Smirnova", vkMuz.getSupportActionBar().getTitle());
		assertTrue(shows(audio, 3));
		assertEquals("Let It Be", text(audio, 0, R.id.result_item_title));
	}

	@Test
	public void friendsListOpensAFriendsAudio() {
		VKMuz vkMuz = openFromDrawer(1);
		// The friends fragment goes straight into the container without the pager, and pending
		// transactions run so its adapterView exists before use.
		FriendsFragment friends = new FriendsFragment();
		vkMuz.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, friends).commit();
		vkMuz.getSupportFragmentManager().executePendingTransactions();
		assertTrue(grid(friends.adapterView, 3));
		// Cell 1 of the unfiltered three is the same friend the filter found in the test above.
		ListView audio = tapAndOpenAudio(vkMuz, friends.adapterView, 1);
		assertEquals("Vera Smirnova", vkMuz.getSupportActionBar().getTitle());
		assertTrue(shows(audio, 3));
	}

	@Test
	public void groupsGridRefreshesAndOpensAGroupsAudio() throws Exception {
		VKMuz vkMuz = openFromDrawer(1);
		PagerFriendsFragment screen = (PagerFriendsFragment) vkMuz.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		screen.pager.setCurrentItem(1);
		AdapterView groups = ((FriendsFragment) screen.fragments.get(1)).adapterView;
		assertTrue(grid(groups, 2));
		// Leaving group 2000 drops it from the grid, but only once the grid is refreshed.
		MuzApplication.getInstance().getVkApi().setMember(2000, false);
		Menu menu = menu(vkMuz);
		for (int i = 0; i < menu.size(); i++) {
			// The refresh entry is found by its numeric shortcut 'R' and fired through MenuBuilder
			// as a tap would.
			if (menu.getItem(i).getNumericShortcut() == 'R') {
				((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
			}
		}
		assertTrue(grid(groups, 1));
		ListView audio = tapAndOpenAudio(vkMuz, groups, 0);
		assertEquals("VK Music Player", vkMuz.getSupportActionBar().getTitle());
		assertTrue(shows(audio, 1));
		assertEquals("Sorry", text(audio, 0, R.id.result_item_title));
	}

	@Test
	public void popularListsByTheChosenGenre() {
		VKMuz vkMuz = openFromDrawer(3);
		PopularListFragment popular = (PopularListFragment) vkMuz.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(shows(popular.getListView(), 13));
		assertEquals("Hello", text(popular.getListView(), 0, R.id.result_item_title));
		// the genre list tells its choices on layout: let the frames run before and after a pick
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		vkMuz.getSupportActionBar().setSelectedNavigationItem(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shows(popular.getListView(), 1));
		assertEquals("Hotline Bling", text(popular.getListView(), 0, R.id.result_item_title));
		// back on Popular, the bar names the shown genre and picking the first one reloads
		openFromDrawer(vkMuz, 2);
		openFromDrawer(vkMuz, 3);
		assertTrue(shows(popular.getListView(), 1));
		assertEquals(3, AppStart.navigationPick(vkMuz));
		// The same one-second idles as above let the genre list lay out before and after the pick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		vkMuz.getSupportActionBar().setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shows(popular.getListView(), 13));
	}
}
