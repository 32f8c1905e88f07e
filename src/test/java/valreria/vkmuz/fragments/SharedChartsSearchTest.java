/*
 * Robolectric UI tests that drive the signed-in main activity through its drawer, search bar, row
 * popups and player panel, then check what the results list shows. The public static helpers are
 * shared with other test classes. open taps a drawer row and then calls rows, which waits up to 15
 * s for the results list to reach an exact count. Any step after a navigation or a query should
 * therefore pass through rows before it reads items. Each test starts from AppStart.prepare and a
 * freshly signed-in activity held in the field a.
 */
package valreria.vkmuz.fragments;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.perm.kate.api.Audio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedChartsSearchTest {
	/**
	 * Activity under test, replaced before every test by start.
	 */
	VKMuz a;

	@Before
	public void start() throws Exception {
		// prepare is called before signInAndOpen here and in the other test classes that use these
		// helpers.
		AppStart.prepare();
		a = AppStart.signInAndOpen();
	}

	/** Drawer rows, in MainMenuAdapter.ItemMenu's order. */
	public static final int OTHERLIKE = 4, BILLBOARD = 5, SEARCH = 8, VIDEO = 9;

	/** Taps the drawer row of the item and waits until the list shows n rows. */
	public static ListView open(VKMuz a, int item, int n) {
		AppStart.drawer(a, item);
		return rows(a, n);
	}

	/**
	 * Waits for an exact count, not a minimum, so a list that grows past n also fails. The result
	 * of idleUntil is ignored here, so the assertEquals after it is what reports a timeout.
	 */
	public static ListView rows(final VKMuz a, final int n) {
		// list(a) is looked up again on every poll because navigation can replace the fragment,
		// and with it the ListView.
		AppStart.idleUntil(() -> list(a) != null && list(a).getCount() == n, 15000);
		assertEquals(n, list(a).getCount());
		return list(a);
	}

	/**
	 * Not cached in a field, since each screen shows its own results_list view.
	 */
	static ListView list(VKMuz a) {
		return (ListView) a.findViewById(R.id.results_list);
	}

	/**
	 * Builds a fresh row view with no recycled view, so it reflects item i even when that row is
	 * off screen, and clicks on it reach whatever listeners the adapter attached.
	 */
	public static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	/** Opens row i's popup and picks the menu entry at index item. */
	public static void popup(ListView l, int i, int item) {
		row(l, i).findViewById(R.id.item_popup_btn).performClick();
		// Reads the application shadow's most recent popup window, so this must come straight
		// after the click that opened it.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The menu index serves as both the position and the id of the picked entry.
		menu.performItemClick(null, item, item);
	}

	/**
	 * The cast assumes the adapter holds Audio items; on a video list it would throw
	 * ClassCastException.
	 */
	static String artist(ListView l, int i) {
		return ((Audio) l.getItemAtPosition(i)).artist;
	}

	@Test
	public void sharedByPeopleAndTheirAudio() {
		ListView l = open(a, OTHERLIKE, 2);
		assertEquals("Queen", artist(l, 0));
		// The row's added-by label is itself clickable and opens that user's own audio, a four-row
		// list titled with the name, whose last row belongs to owner 101.
		TextView by = (TextView) row(l, 0).findViewById(R.id.result_item_added_user);
		assertEquals("Boris Ivanov", by.getText().toString());
		by.performClick();
		l = rows(a, 4);
		assertEquals("Boris Ivanov", a.getSupportActionBar().getTitle());
		assertEquals(101, ((Audio) l.getItemAtPosition(3)).owner_id);
	}

	@Test
	public void chartFoundThroughSearch() {
		// The chart screen fills with five rows; the first and fourth artists are checked.
		ListView l = open(a, BILLBOARD, 5);
		assertEquals("Adele", artist(l, 0));
		assertEquals("The Weeknd", artist(l, 3));
	}

	/** Submits the query in the action bar's SearchView. */
	public static void type(VKMuz a, String query) {
		// The SearchView is reached through the toolbar menu's action_search item; setQuery with
		// submit true runs the query as if the user had pressed enter.
		Toolbar bar = (Toolbar) a.findViewById(R.id.toolbar);
		((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
	}

	@Test
	public void searchTypedByRowAndByPlayer() {
		// The search screen opens empty, so rows waits for zero rows before a query is typed.
		open(a, SEARCH, 0);
		type(a, "hello");
		rows(a, 2).performItemClick(null, 0, 0);
		// idleUntil with a condition that is never true acts as a plain 300 ms wait, letting the
		// tap's posted work run before deliverCommands.
		AppStart.idleUntil(() -> false, 300);
		AppStart.deliverCommands();
		TextView singer = (TextView) a.findViewById(R.id.play_audio_singer);
		assertTrue(AppStart.idleUntil(() -> "Adele".equals(singer.getText().toString()), 5000));
		type(a, "rhapsody");
		// Picking the first popup entry on the first rhapsody result leads to a four-row list
		// whose fourth row is by the expected artist.
		popup(rows(a, 2), 0, 0);
		assertEquals("Queen", artist(rows(a, 4), 3));
		open(a, OTHERLIKE, 2);
		// Tapping the player's singer label while another screen is shown switches the list to
		// that artist's tracks; the wait checks both the count and the new first row, because the
		// screen shown before had a different count.
		singer.performClick();
		AppStart.idleUntil(() -> list(a).getCount() == 4 && "Adele".equals(artist(list(a), 0)), 5000);
		assertEquals("Adele", artist(rows(a, 4), 3));
	}

	/** A list loaded again within a day shows its stored rows, and paging goes on after them. */
	@Test
	public void listsReusedWithinADayDoNotRepeat() {
		open(a, SEARCH, 0);
		type(a, "hello");
		rows(a, 2);
		type(a, "rhapsody");
		rows(a, 2);
		type(a, "hello");
		// A one-second pause lets the repeated query settle, and it must still show the same two
		// stored rows.
		AppStart.idleUntil(() -> false, 1000);
		assertEquals("Hello", ((Audio) rows(a, 2).getItemAtPosition(1)).title);
		// the chart's second entry has no match: charts load afresh, the bar keeps the shown chart
		open(a, BILLBOARD, 5);
		// Picking the chart bar's second entry gives a list with no rows.
		a.getSupportActionBar().setSelectedNavigationItem(1);
		rows(a, 0);
		open(a, OTHERLIKE, 2);
		// Coming back to the chart screen loads it afresh with no rows, yet the bar still shows
		// entry 1.
		open(a, BILLBOARD, 0);
		assertEquals(1, AppStart.navigationPick(a));
		a.getSupportActionBar().setSelectedNavigationItem(0);
		// Scrolling to the fifth and last row is where paging would add more; the count must then
		// stay at five for a full second, so no rows are added.
		rows(a, 5).setSelection(4);
		assertFalse(AppStart.idleUntil(() -> list(a).getCount() != 5, 1000));
	}
}
