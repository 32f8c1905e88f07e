/*
 * Shows the cached audio files in a list, either all of them or one playlist picked from the
 * action bar drop-down, and lets the user play, search, share, delete or add rows to a playlist.
 * The list adapter gets its rows from a CurrentCursorGetter. That getter is rebuilt when the
 * playlist changes and on each search filter run. LoadPlayList reuses it after a tap, so the play
 * queue is built from the same query the list shows. The static spinnerpos and playlistId are
 * shared between the drop-down and the list, so a recreated fragment reopens on the last chosen
 * playlist. Long-press multi-choice actions go through ModeCallback, which reads the checked rows
 * back as CachedItemInfoHolder items from the adapter.
 */
package valreria.vkmuz.fragments;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import valreria.funtools.imageloader.thread.ImageLoader;
import valreria.vkmuz.DB.contentprovider.ContractsCached;
import valreria.vkmuz.DB.contentprovider.ContractsCachedView;
import valreria.vkmuz.DB.contentprovider.ContractsPlayList;
import valreria.vkmuz.DB.contentprovider.ContractsPlist;
import valreria.vkmuz.DB.contentprovider.ContractsPlistToItem;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.PlayListChoiceActivity;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.adapters.CachedPlayListSpinnerAdapter;
import valreria.vkmuz.common.ActionModeController;
import valreria.vkmuz.common.AndroidUtils;
import valreria.vkmuz.common.BitrateUtil;
import valreria.vkmuz.common.CommonModeCallback;
import valreria.vkmuz.common.CommonUtils;
import valreria.vkmuz.common.CursorUtils;
import valreria.vkmuz.services.modules.PlayerInfoHolder;
import valreria.vkmuz.thread.BackgroundTasksExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CachedListFragment extends VKFragment {

	/**
	 * Menu items are told apart by these numeric shortcut chars rather than by ids. The options
	 * menu and the action-mode menu use the same values, so a shortcut means the same action in
	 * both.
	 */
	private static final char REMOVE = 'R';
	private static final char ALL = 'A';
	private static final char SHARE = 'S';
	private static final char PLAYLIST = 'P';
	private ListView listView;
	/**
	 * Static, so the drop-down position and playlist survive the fragment being recreated. A
	 * playlistId of -1 selects the full cached list instead of one playlist.
	 */
	private static int spinnerpos = 0;
	private static int playlistId = -1;
	/**
	 * Stays false until the navigation listener has run once after initActionBar resets it.
	 */
	private boolean firespinner = false;
	/**
	 * Kept so the drop-down's cursor can be closed when initActionBar replaces the adapter and
	 * again in onDetach.
	 */
	private CursorAdapter spinnerAdapter;
	/**
	 * Holds the query that matches what the list currently shows. LoadPlayList reads it on a
	 * background thread to rebuild the play queue.
	 */
	private CurrentCursorGetter currentCursorGetter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is not called and the search view and action icons are
		// not added.
		setHasOptionsMenu(true);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// In this mode a long press, or setItemChecked from onOptionsItemSelected, starts the
		// action mode handled by ModeCallback.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		ActionModeController actionModeController = ((VKMuz) getActivity()).getActionModeController();
		listView.setMultiChoiceModeListener(new ModeCallback(actionModeController));

		// onActivityCreated runs after onCreateView, so listView is already set here. The static
		// playlistId reopens the last chosen playlist.
		setPlayListAudiosAdapter(playlistId);

	}

	private interface CurrentCursorGetter {
		Cursor getCurrentCursor();
	}

	/**
	 * A negative id queries the whole cached view. Any other id queries the playlist-to-item URI
	 * with the id as the only selection argument and no selection text, so the provider decides
	 * how the id narrows the rows. Rows are ordered newest first by _id.
	 */
	private void setPlayListAudiosAdapter(final int playlistID) {
		currentCursorGetter = new CurrentCursorGetter() {

			@Override
			public Cursor getCurrentCursor() {
				Cursor cursor;
				if (playlistID < 0) {
					ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
					cursor = contentResolver.query(ContractsCachedView.CONTENT_URI, null, null, null, BaseColumns._ID + " DESC");
				} else {
					String[] sel = { String.valueOf(playlistID) };
					ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
					cursor = contentResolver.query(ContractsPlistToItem.CONTENT_URI, null, null, sel, BaseColumns._ID + " DESC");
				}

				return cursor;
			}
		};
		// The first cursor comes from the getter that was just set up. Because autoRequery is on,
		// the adapter refreshes when the content changes.
		final CachedAudiosListAdapter adapter = new CachedAudiosListAdapter(getAppCompatActivity(), currentCursorGetter.getCurrentCursor());
		adapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(final CharSequence constraint) {
				// Each filter run replaces the shared getter. A later tap then fills the play
				// queue from the filtered query, not from the unfiltered one.
				currentCursorGetter = new CurrentCursorGetter() {

					@Override
					public Cursor getCurrentCursor() {
						Cursor cursor;
						ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
						// quotes are doubled so the text stays inside the SQL string literal
						String escaped = String.valueOf(constraint).replace("'", "''");
						// For the constraint rock, the selection becomes UPPER(artist) LIKE
						// UPPER('%rock%') OR UPPER(title) LIKE UPPER('%rock%'). That gives a
						// case-insensitive substring match on either column.
						String selection = " UPPER(artist) LIKE UPPER('%" + escaped + "%') OR " + "UPPER(title) LIKE UPPER('%" + escaped + "%')";
						// For an empty or null constraint, the selection is discarded and the full
						// list is returned. This also covers String.valueOf(null), which would
						// otherwise have produced the text null.
						if (TextUtils.isEmpty(constraint))
							selection = null;
						if (playlistID < 0) {
							cursor = contentResolver.query(ContractsCachedView.CONTENT_URI, null, selection, null, BaseColumns._ID + " DESC");
						} else {
							String[] selectionArgs = { String.valueOf(playlistID) };
							cursor = contentResolver.query(ContractsPlistToItem.CONTENT_URI, null, selection, selectionArgs, BaseColumns._ID + " DESC");
						}

						return cursor;
					}
				};
				return currentCursorGetter.getCurrentCursor();
			}
		});
		// changeCursor(null) closes the old adapter's cursor before the adapter is swapped, so the
		// previous query's cursor is not left open.
		if (listView.getAdapter() != null) ((CursorAdapter) listView.getAdapter()).changeCursor(null);
		listView.setAdapter(adapter);
	}

	@Override
	public String getTitle() {
		return MuzApplication.getInstance().getString(R.string.slide_menu_cached_audio);
	}

	/**
	 * Caches a row's child views together with the PlayerInfoHolder built in bindView. The item
	 * click listener reads that holder to start playback.
	 */
	private class ViewHolder {
		public TextView title;
		public TextView artist;
		public TextView duration;
		public TextView bitrate;
		public long aid;
		public ImageView cover;
		public long aidPlay;
		public long oidPlay;
		public View playAnimlayout;

		public PlayerInfoHolder playerHolder;
	}

	/**
	 * A copy of one row's columns, returned by the adapter's getItem. Delete, playlist and share
	 * all work from it.
	 */
	public class CachedItemInfoHolder {
		public long aid;
		public int _id;
		public String path;
		public String title;
	}

	@SuppressWarnings("deprecation")
	private class CachedAudiosListAdapter extends CursorAdapter {

		private ImageLoader imageLoader;

		public CachedAudiosListAdapter(Context context, Cursor cursor) {
			// Passing true for autoRequery (the deprecated constructor, hence the suppression)
			// makes the adapter requery when notifyChange fires on its URI. Deleted rows drop out
			// that way.
			super(context, cursor, true);
			imageLoader = MuzApplication.getInstance().getImageLoader();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or beyond getCount return null, and every caller skips null items.
			if (position < getCount()) {
				Cursor c = (Cursor) super.getItem(position);
				CachedItemInfoHolder res = null;
				if (c != null) {
					res = new CachedItemInfoHolder();
					res.aid = c.getLong(c.getColumnIndex("aid"));
					res._id = c.getInt(c.getColumnIndex(BaseColumns._ID));
					res.path = c.getString(c.getColumnIndex("path"));
					res.title = c.getString(c.getColumnIndex("title"));
				}
				return res;
			}

			return null;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The tag is the ViewHolder set in newView, so the views are not looked up again for
			// each bind.
			final ViewHolder holder = (ViewHolder) view.getTag();

			holder.aid = cursor.getLong(cursor.getColumnIndex("aid"));
			final String artist = cursor.getString(cursor.getColumnIndex("artist"));
			final String title = cursor.getString(cursor.getColumnIndex("title"));
			final String source = cursor.getString(cursor.getColumnIndex("path"));

			holder.title.setText(title);
			holder.artist.setText(artist);
			final long duration = cursor.getLong(cursor.getColumnIndex("duration"));
			// A fresh holder is built on each bind, so the click listener always plays the data of
			// the row it is currently showing.
			PlayerInfoHolder info = new PlayerInfoHolder();
			info.aid = holder.aid;
			info.ownerId = cursor.getLong(cursor.getColumnIndex("ownerid"));
			info.title = cursor.getString(cursor.getColumnIndex("title"));
			info.artist = cursor.getString(cursor.getColumnIndex("artist"));

			final String coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
			// A non-null palyerpath value marks a row that is playing. For that row the three bar
			// animations are shown and started.
			final String playerPath = cursor.getString(cursor.getColumnIndex("palyerpath"));

			if (playerPath != null) {

				holder.playAnimlayout.setVisibility(View.VISIBLE);
				ImageView p1 = (ImageView) holder.playAnimlayout.findViewById(R.id.playAnimPalka1);
				ImageView p2 = (ImageView) holder.playAnimlayout.findViewById(R.id.playAnimPalka2);
				ImageView p3 = (ImageView) holder.playAnimlayout.findViewById(R.id.playAnimPalka3);
				AnimationDrawable anim1;
				AnimationDrawable anim2;
				AnimationDrawable anim3;

				anim1 = (AnimationDrawable) p1.getBackground();
				anim2 = (AnimationDrawable) p2.getBackground();
				anim3 = (AnimationDrawable) p3.getBackground();

				// setOneShot(false) makes the bars loop. They stop only by being hidden when the
				// row is rebound with a null palyerpath.
				anim1.setOneShot(false);
				anim2.setOneShot(false);
				anim3.setOneShot(false);

				anim1.start();
				anim2.start();
				anim3.start();

			} else {
				holder.playAnimlayout.setVisibility(View.GONE);
			}
			info.coverPath = coverPath;
			info.duration = duration;
			info.source = source;
			info.isCached = true;

			holder.playerHolder = info;
			long bitrate = cursor.getLong(cursor.getColumnIndex("cached_bitrate"));
			// A stored bitrate of 0 shows an empty label instead of a formatted rate.
			if (bitrate > 0) {
				holder.bitrate.setText(BitrateUtil.formatBitrateToString(bitrate));
			} else {
				holder.bitrate.setText("");
			}
			holder.duration.setText(valreria.funtools.utils.TextUtils.formatTimeToMinutesText(duration));
			// Cancelling first stops a late image, requested for the row this recycled view showed
			// before, from replacing the placeholder or the new cover.
			imageLoader.cancelForce(holder.cover);
			holder.cover.setImageResource(R.drawable.nocover);
			if (coverPath != null)
				imageLoader.load(coverPath, holder.cover, null);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = getAppCompatActivity().getLayoutInflater();
			View v = inflater.inflate(R.layout.audio_list_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.title = (TextView) v.findViewById(R.id.result_item_title);
			holder.cover = (ImageView) v.findViewById(R.id.itemcover);
			holder.playAnimlayout = v.findViewById(R.id.playAnimLay);
			holder.artist = (TextView) v.findViewById(R.id.result_item_artist);
			holder.bitrate = (TextView) v.findViewById(R.id.bitrate_text);
			holder.duration = (TextView) v.findViewById(R.id.duration_text);
			// The per-row popup button is hidden here because row actions are offered only through
			// the multi-choice action mode.
			v.findViewById(R.id.item_popup_btn).setVisibility(View.GONE);
			v.setTag(holder);
			return v;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cachedlist, container, false);
		listView = (ListView) v.findViewById(R.id.cached_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				ViewHolder holder = (ViewHolder) v.getTag();

				MuzApplication.getInstance().getServiceHelper().playCachedAudio(holder.playerHolder);
				// LoadPlayList runs the current getter's query again, so the queue matches the
				// playlist and search filter visible at the time of the tap.
				BackgroundTasksExecutor.getInstance().execute(new LoadPlayList(MuzApplication.getInstance()));
			}

		});

		// This runs before onActivityCreated sets the list adapter. It only sets up the action bar
		// drop-down.
		initActionBar();
		return v;
	}

	/**
	 * Switches the action bar to list navigation and fills it with the playlists from
	 * ContractsPlist. Choosing one rebuilds the list adapter for that playlist.
	 */
	private void initActionBar() {
		// Reset on every view creation so the set-up call made by the new callbacks is skipped
		// again.
		firespinner = false;
		getAppCompatActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ContentResolver contentResolver = getAppCompatActivity().getContentResolver();
		Cursor cursor = contentResolver.query(ContractsPlist.CONTENT_URI, null, null, null, null);
		final CursorAdapter adapter = new CachedPlayListSpinnerAdapter(getAppCompatActivity(), cursor, true);
		// the bar's previous choice list is replaced below, so its cursor is closed
		if (spinnerAdapter != null) spinnerAdapter.changeCursor(null);
		spinnerAdapter = adapter;

		getAppCompatActivity().getSupportActionBar().setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// the first call comes from setting up the navigation and is skipped
				if (firespinner) {
					spinnerpos = itemPosition;

					// setPlayListAudiosAdapter runs before playlistId is stored, and both take the
					// id of the chosen drop-down row.
					CachedPlayListSpinnerAdapter.ItemHolder holder = (CachedPlayListSpinnerAdapter.ItemHolder) adapter.getItem(itemPosition);
					setPlayListAudiosAdapter(holder.id);
					playlistId = holder.id;

				}
				firespinner = true;

				return true;
			}
		});
		// Restores the stored position. In a new process spinnerpos starts at 0, the first
		// drop-down row.
		getAppCompatActivity().getSupportActionBar().setSelectedNavigationItem(spinnerpos);
		getAppCompatActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);

	}

	/**
	 * Closes the list's cursor when the view goes away. The next onActivityCreated builds a new
	 * adapter with a new cursor.
	 */
	@Override
	public void onDestroyView() {
		((CursorAdapter) listView.getAdapter()).changeCursor(null);
		super.onDestroyView();

	}

	@Override
	public void onDetach() {
		// The drop-down cursor is closed on detach as well as on replacement in initActionBar.
		if (spinnerAdapter != null) spinnerAdapter.changeCursor(null);
		super.onDetach();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Checking row 0 in CHOICE_MODE_MULTIPLE_MODAL starts the action mode. The actual remove,
		// share or playlist action then runs from ModeCallback once the user confirms there.
		if (item.getNumericShortcut() == REMOVE) {
			listView.setItemChecked(0, true);
		}
		if (item.getNumericShortcut() == SHARE) {
			listView.setItemChecked(0, true);
		}
		if (item.getNumericShortcut() == PLAYLIST) {
			listView.setItemChecked(0, true);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.actions, menu);

		final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				CursorAdapter adapter = (CursorAdapter) listView.getAdapter();

				if (adapter != null) {
					if (TextUtils.isEmpty(newText)) {
						// Passing an empty string makes runQuery drop its selection, which
						// restores the full list for the current playlist.
						adapter.getFilter().filter("");
						adapter.notifyDataSetChanged();
					} else {
						adapter.getFilter().filter(newText);
						adapter.notifyDataSetChanged();
					}
				}
				return false;
			}
		});
		// The two icon-only items have empty titles. Only their shortcut chars identify them in
		// onOptionsItemSelected.
		menu.add("").setIcon(R.drawable.playlisticon).setNumericShortcut(PLAYLIST).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("").setIcon(R.drawable.ic_action_share).setNumericShortcut(SHARE).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("Remove").setIcon(R.drawable.deletelight).setNumericShortcut(REMOVE).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

	}

	// Replaces the play queue with the current list in random order
	private class LoadPlayList implements Runnable {

		/**
		 * The application instance is passed in, so the task does not hold the activity while it
		 * runs in the background.
		 */
		private final Context context;

		public LoadPlayList(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			ContentResolver contentResolver = context.getContentResolver();
			// The old queue is cleared first. If there is no getter or no rows, the queue is left
			// empty.
			contentResolver.delete(ContractsPlayList.CONTENT_URI, null, null);

			if (currentCursorGetter != null) {
				Cursor c = currentCursorGetter.getCurrentCursor();
				if (c != null) {
					int count = c.getCount();
					// Holds one value per row, used as that row's playorder. Each row takes the
					// front value and removes it, so for three rows the first row gets the first
					// value, the second row the next, and so on.
					ArrayList<Integer> list = CommonUtils.makeRandomList(count);
					ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
					if (!CursorUtils.isEmpty(c)) {
						while (!c.isAfterLast()) {
							ContentValues val = new ContentValues();
							val.put("playorder", list.get(0));
							list.remove(0);
							val.put("aid", c.getLong(c.getColumnIndex("aid")));
							val.put("ownerid", c.getLong(c.getColumnIndex("ownerid")));

							val.put("duration", c.getLong(c.getColumnIndex("duration")));
							val.put("title", c.getString(c.getColumnIndex("title")));
							val.put("path", c.getString(c.getColumnIndex("path")));
							val.put("artist", c.getString(c.getColumnIndex("artist")));
							val.put("iscached", 1);
							operations.add(ContentProviderOperation.newInsert(ContractsPlayList.CONTENT_URI).withValues(val).build());
							c.moveToNext();
						}
						try {
							// The inserts are applied in batches of 50. notifyChange then tells
							// observers of the queue URI to reload.
							CommonUtils.applyBigTransactionPartially(operations, 50, context);
							MuzApplication.getInstance().getContentResolver().notifyChange(ContractsPlayList.CONTENT_URI, null);
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (OperationApplicationException e) {
							e.printStackTrace();
						}
					}
					// The cursor is closed whether or not it held rows.
					CursorUtils.safeClose(c);
				}
			}
		}
	}

	/**
	 * Starts the playlist chooser only when at least one _id was collected, passing the ids under
	 * the idslist extra.
	 */
	private void showPlayListChoiceActivity(ArrayList<Integer> list) {
		if (list.size() > 0) {
			Intent i = new Intent(getAppCompatActivity(), PlayListChoiceActivity.class);
			i.putIntegerArrayListExtra("idslist", list);
			startActivity(i);
		}
	}

	private class ModeCallback extends CommonModeCallback {

		public ModeCallback(ActionModeController actionModeController) {
			super(actionModeController);
		}

		@Override
		public void initMenu(ActionMode mode, Menu menu) {
			menu.add("PlayList").setNumericShortcut(PLAYLIST).setIcon(R.drawable.playlisticon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("Share").setNumericShortcut(SHARE).setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("Remove").setNumericShortcut(REMOVE).setIcon(R.drawable.ic_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// The check-all title comes from resources, while the other three items use fixed
			// titles.
			menu.add(CachedListFragment.this.getString(R.string.check_all)).setNumericShortcut(ALL).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			setSubtitle(mode);
		}

		/**
		 * Collects the checked rows on the UI thread while the adapter is still valid. A
		 * background task then deletes their ContractsCached rows by aid and deletes their files.
		 */
		private void doneClicked() {

			// Delete marked audios
			final ContentResolver contentResolver = getAppCompatActivity().getContentResolver();
			final List<CachedItemInfoHolder> list = new ArrayList<CachedItemInfoHolder>();
			// The array can keep entries for positions that were checked and then unchecked, so
			// each entry's value is tested and not just its key.
			final SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
			for (int i = 0; i < checkedItemPositions.size(); i++) {
				final int absPos = checkedItemPositions.keyAt(i);
				if (checkedItemPositions.get(absPos)) {
					Object adapterItem = listView.getAdapter().getItem(absPos);
					if (adapterItem != null) {
						CachedItemInfoHolder cachedItem = (CachedItemInfoHolder) adapterItem;
						list.add(cachedItem);
					}
				}
			}

			BackgroundTasksExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

					for (final CachedItemInfoHolder holder : list) {
						// A row with aid 0 gets no database delete, but its file is still removed
						// if it exists.
						if (holder.aid != 0) {
							final String where = "aid = ?";
							String[] selectionArgs = { String.valueOf(holder.aid) };
							operations.add(ContentProviderOperation.newDelete(ContractsCached.CONTENT_URI).withSelection(where, selectionArgs).build());

						}
						if (holder.path != null) {
							File f = new File(holder.path);
							if (f.exists()) {
								f.delete();
							}

						}
					}

					try {
						CommonUtils.applyBigTransactionPartially(operations, 100, contentResolver);
						// These three URIs are notified so the auto-requerying list adapter and
						// any playlist views reload without the removed rows.
						contentResolver.notifyChange(ContractsCached.CONTENT_URI, null);
						contentResolver.notifyChange(ContractsCachedView.CONTENT_URI, null);
						contentResolver.notifyChange(ContractsPlistToItem.CONTENT_URI, null);

					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}

				}
			});

		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			if (item.getNumericShortcut() == ALL) {

				final int count = listView.getCount();
				for (int i = 0; i < count; i++) {
					// Each setItemChecked call fires onItemCheckedStateChanged, which keeps the
					// action mode title in step with the count.
					listView.setItemChecked(i, true);
				}
			}
			if (item.getNumericShortcut() == REMOVE) {
				doneClicked();
				// The mode ends right away while the deletion runs in the background. The list
				// updates later through the notifyChange calls.
				mode.finish();
			}
			if (item.getNumericShortcut() == PLAYLIST) {
				final ArrayList<Integer> list = new ArrayList<Integer>();
				final SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
				for (int i = 0; i < checkedItemPositions.size(); i++) {
					final int absPos = checkedItemPositions.keyAt(i);
					if (checkedItemPositions.get(absPos)) {
						Object adapterItem = listView.getAdapter().getItem(absPos);
						if (adapterItem != null) {
							CachedItemInfoHolder cachedItem = (CachedItemInfoHolder) adapterItem;
							if (item != null) {
								// The row _id values are collected here, and
								// PlayListChoiceActivity receives them.
								list.add(cachedItem._id);
							}
						}
					}
				}
				showPlayListChoiceActivity(list);
				mode.finish();
			}
			if (item.getNumericShortcut() == SHARE) {

				final List<CachedItemInfoHolder> list = new ArrayList<CachedItemInfoHolder>();
				final SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
				for (int i = 0; i < checkedItemPositions.size(); i++) {
					final int absPos = checkedItemPositions.keyAt(i);
					if (checkedItemPositions.get(absPos)) {
						Object adapterItem = listView.getAdapter().getItem(absPos);
						if (adapterItem != null) {
							CachedItemInfoHolder cachedItem = (CachedItemInfoHolder) adapterItem;
							if (item != null) {
								list.add(cachedItem);
							}
						}
					}
				}

				ArrayList<Uri> uris = new ArrayList<Uri>();

				for (final CachedItemInfoHolder i : list) {
					Uri fileUri = Uri.fromFile(new File(i.path));
					uris.add(fileUri);
				}

				if (uris.size() > 0) {
					Intent shareIntent = AndroidUtils.getShareIntent(uris);
					startActivity(Intent.createChooser(shareIntent, getAppCompatActivity().getString(R.string.share_audio)));
				}
				mode.finish();
			}
			return true;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

			setSubtitle(mode);
		}

		private void setSubtitle(ActionMode mode) {
			// Zero checked rows clear the title, one uses the single-item string, and for example
			// 3 rows give "3 " followed by the elements_checked string.
			final int checkedCount = listView.getCheckedItemCount();
			mode.setSubtitle("");
			switch (checkedCount) {
				case 0:
				mode.setTitle(null);
				break;
				case 1:
				mode.setTitle(CachedListFragment.this.getString(R.string.one_element_checked));
				break;
				default:
				mode.setTitle(checkedCount + " " + CachedListFragment.this.getString(R.string.elements_checked));
				break;
			}
		}

	}

}
