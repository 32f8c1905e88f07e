/*
 * Shows one playlist's audios from a content-provider cursor and pages in more through an
 * AdapterLoader; subclasses supply the playlist id and the ContentLoader. setAdapterLoaderInternal
 * either reuses rows cached within the last day, resuming the loader at their count, or clears
 * them and loads from the start; reaching the list's end requests the next page. Tapping a row
 * plays it, then rebuilds the play queue table from this playlist on a worker thread. A receiver
 * registered in onCreateView and removed in onDestroyView pushes loaded covers into visible rows.
 * A modal multi-choice action mode lets the user check rows and download them.
 */
package valreria.vkmuz.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import valreria.funtools.admob.InterstitialHandler;
import valreria.funtools.loader.AdapterLoader;
import valreria.funtools.loader.ContentLoader;
import valreria.vkmuz.DB.contentprovider.ContractsAudioView;
import valreria.vkmuz.DB.contentprovider.ContractsCopyPlayList;
import valreria.vkmuz.DB.contentprovider.ContractsPlayList;
import valreria.vkmuz.DB.contentprovider.ContractsPlaylistSession;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.ToastUtil;
import valreria.vkmuz.activities.LyricsActivity;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.adapters.AllAudiosCursorLoaderAdapter;
import valreria.vkmuz.analitika.EventSender;
import valreria.vkmuz.common.ActionModeController;
import valreria.vkmuz.common.CommonModeCallback;
import valreria.vkmuz.common.CommonUtils;
import valreria.vkmuz.common.AndroidUtils;
import valreria.vkmuz.common.CursorUtils;
import valreria.vkmuz.thread.Worker;

import com.perm.kate.api.Audio;

import java.util.ArrayList;

/**
 * The playlist id from getPlayListId keys both the session row that decides cache freshness and
 * the audio rows shown, so subclasses must return the same id for the same list.
 */
public abstract class AbstractAudioListFragment extends VKFragment {
	private ListView listView;
	private static final String TAG = "AbstractAudiolist";
	private AdapterLoader adapterLoader;
	private AllAudiosCursorLoaderAdapter actualAdapter;
	private String playListId;
	private long setadaptertime;
	/**
	 * These chars are set as the menu items' numeric shortcuts and compared again in the click
	 * handlers, so they identify the items in place of menu ids.
	 */
	private static final char LOAD = 'L';
	private static final char REFRESH = 'R';
	private static final char ALL = 'A';
	public ListAdapter getActualAdapter() {
		return actualAdapter;
	}

	public ListView getListView() {
		return listView;
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// True once the last row is visible, e.g. first 40 + visible 10 == total 50; it is
			// checked on every scroll callback while the end stays in view.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (adapterLoader != null) {
					Log.v(TAG, "scroll invoke loadnext");
					adapterLoader.loadNext();
				}
			}
		}
	};
	@Override
	public void onDestroyView() {
		// unregister must pair with register() in onCreateView, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		listView.setAdapter(null);
		unregister();
		super.onDestroyView();
	}
	private void initViews(View v) {
		listView = (ListView) v.findViewById(R.id.results_list);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Checking a row starts the action mode handled by ModeCallback; listView is already set
		// here because onCreateView runs before onActivityCreated.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		ActionModeController actionModeController = ((VKMuz) getActivity()).getActionModeController();
		listView.setMultiChoiceModeListener(new ModeCallback(actionModeController)); 
	}

	/**
	 * Returns true only when a session row exists for the playlist and its lasttime is under a day
	 * old, e.g. 2 hours ago gives true, 25 hours ago gives false; with no row it returns false.
	 */
	private boolean hasValidListInDB(String plistId) {
		boolean res = false;
		String selection = "playlistid = ? ";
		String[] selargs = { plistId };
		ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
		Cursor cursor = contentResolver.query(
				ContractsPlaylistSession.CONTENT_URI, null, selection, selargs,
				null);
		if ( !CursorUtils.isEmpty(cursor) ) {
			long lastUp = cursor.getLong(cursor
					.getColumnIndex("lasttime"));
			cursor.getString(cursor
					.getColumnIndex("seskey"));
			long now = System.currentTimeMillis();
			long diff = now - lastUp;
			// cached list is valid for one day
			if (diff < DateUtils.DAY_IN_MILLIS) {
				res = true;
			}
		}
		CursorUtils.safeClose(cursor);
		return res;
	}

	
	protected void setAdapterLoader() {
		setAdapterLoaderInternal(false);
	}
	/**
	 * A subclass returning false makes every load clear the cached rows and start over.
	 */
	protected boolean canUseCache(){
		return true;
	}
	/**
	 * force is true only for Refresh; it skips both the freshness check and the reuse of cached
	 * rows.
	 */
	private void setAdapterLoaderInternal(boolean force) {

		playListId = getPlayListId();

		boolean hasPl = false;
		if(!force)
			hasPl = hasValidListInDB(playListId);

		ContentLoader loader = getContentLoader();

		AllAudiosCursorLoaderAdapter adapter;
		ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
		String selection = "playlistid = ? ";
		String[] selargs = { playListId };
		Cursor query = contentResolver.query(ContractsAudioView.CONTENT_URI, null, selection, selargs, "_id");
		// Cached rows are reused only when all four hold; an empty cursor falls through to a full
		// reload even when the session is fresh.
		if (hasPl && !CursorUtils.isEmpty(query) && !force && canUseCache()) {
			adapter = new AllAudiosCursorLoaderAdapter(getActivity(),
					query, playListId, popupListener);
			Bundle bundle = new Bundle();
			// The loader resumes after the cached rows, e.g. 200 cached rows make the next page
			// start at offset 200, and nothing more loads until the user scrolls to the end.
			bundle.putInt("offset", query.getCount());
			loader.restoreState(bundle);
			adapterLoader = new AdapterLoader(adapter, loader);
		} else {
			// The first cursor is closed because it is replaced; the query after clear gives the
			// adapter a cursor over this playlist's rows once the old ones are removed.
			CursorUtils.safeClose(query);
			AllAudiosCursorLoaderAdapter.clear(playListId, MuzApplication.getInstance());
			query = contentResolver.query(ContractsAudioView.CONTENT_URI, null, selection, selargs, "_id");

			adapter = new AllAudiosCursorLoaderAdapter(getActivity(),
					query, playListId, popupListener);
			adapterLoader = new AdapterLoader(adapter,
					loader);
			// The first page is requested at once instead of waiting for a scroll callback.
			adapterLoader.loadNext();
		}
		// the replaced adapter's cursor is closed
		if (actualAdapter != null)
			actualAdapter.changeCursor(null);
		if (adapter != null)
			setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Refresh rebuilds from scratch; Load checks the first row, which in modal multi-choice
		// mode opens the action mode whose Load item downloads the checked rows.
		if (item.getNumericShortcut() == REFRESH) {
			setAdapterLoaderInternal(true);
		}
		if(item.getNumericShortcut() == LOAD){
			ListAdapter adapter = listView.getAdapter();
			if(adapter != null && adapter.getCount()>0){
				listView.setItemChecked(0, true);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add("Load");
		item.setIcon(R.drawable.download).setNumericShortcut(LOAD).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItem item2 = menu.add(MuzApplication.getInstance().getString(R.string.Refresh));
		item2.setIcon(R.drawable.refresh).setNumericShortcut(REFRESH).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
	

	/**
	 * The cast means only AllAudiosCursorLoaderAdapter instances may be passed; the scroll
	 * listener that drives paging is attached again each time.
	 */
	protected void setAdapter(ListAdapter adapter) {
		actualAdapter = (AllAudiosCursorLoaderAdapter) adapter;
		actualAdapter.setCurrentListView(listView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
	    setadaptertime=System.currentTimeMillis();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			// Playback starts before the queue table is rebuilt, since copyToPlayList only
			// schedules the copy on the Worker.
			Audio a = (Audio) parent.getItemAtPosition(position);
			MuzApplication.getInstance().getServiceHelper().playWebAudio(a, a.coverPath);
			copyToPlayList();
			InterstitialHandler.Response response = MuzApplication.getInstance().getInterstitialHandler().wantShowOnAudioClick();
			FragmentActivity activity = getActivity();
			// The activity can be null once the fragment is detached; the interstitial response is
			// then dropped.
			if (activity != null) {
				((VKMuz)activity).handleInterstitialHandlerResponse (response);
			}
		}
	};
	
	BroadcastReceiver receiver;
	/**
	 * COVER_LOADED carries an audio id and a cover path; the adapter keeps the cover for later
	 * binds, and visible rows whose holder aid matches are updated at once, so rows already on
	 * screen show it without a rebind.
	 */
	private void register() {
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing id reads as 0.
				int id = intent.getIntExtra("id", 0);
				String path = intent.getStringExtra("path");
                
				if(actualAdapter != null){
					actualAdapter.addCover(id, path);
					int childs = listView.getChildCount();
					for (int i = 0; i < childs; i++) {
						View childAt = listView.getChildAt(i);
						if(childAt != null){
							// Each child's tag is taken to be the adapter's ViewHolder.
							AllAudiosCursorLoaderAdapter.ViewHolder holder = (AllAudiosCursorLoaderAdapter.ViewHolder) childAt.getTag();
							if(id == holder.aid){
								actualAdapter.setCover(holder, path);
							}
						}
					}
					
				}
			}
		};
		getActivity().registerReceiver(receiver,
				new IntentFilter("COVER_LOADED"));
	}
	private void unregister(){
		getActivity().unregisterReceiver(receiver);
	}
	protected abstract String getPlayListId();

	protected abstract ContentLoader getContentLoader();
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_audio_list, container, false);
		initViews(v);
		listView.setOnItemClickListener(itemClickListener);
		register();

		// The class name is sent, so each subclass is reported as its own screen.
		EventSender.get().sendScreenEvent(this.getClass().getName());
		super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	private View.OnClickListener popupListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tapped view's tag carries the row's ViewHolder; with no tag no popup is shown.
			final AllAudiosCursorLoaderAdapter.ViewHolder holder = (AllAudiosCursorLoaderAdapter.ViewHolder) v.getTag();
			if(holder != null){
				PopupMenu popup = new PopupMenu(getActivity(), v, Gravity.RIGHT);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.listitempopup, popup.getMenu());
				// The artist is appended to the title, e.g. "<search title> (Artist)".
				popup.getMenu().findItem(R.id.popup_action_search_by_singer).setTitle(getString(R.string.popup_search_by_artist) + " (" + holder.artistText.getText().toString() + ")");
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Every id is tested on its own, and true is returned for any item, so the
						// click always counts as handled.
						int id = item.getItemId();
						if(id == R.id.popup_action_search_by_singer){
							VKMuz activity = (VKMuz)getActivity();
							if(activity != null){
								activity.startSearchByArtist(holder.artistText.getText().toString());
							}
						}
						if(id == R.id.popup_action_add_to_my){
							// The track is identified by its aid and owner_id.
							MuzApplication.getInstance().getServiceHelper().addToMyAudios(holder.aid, holder.owner_id);
						}
						if(id == R.id.popup_action_posh_on_wall){
							// Posts to the wall with an empty message.
							MuzApplication.getInstance().getServiceHelper().addToMyWall(holder.aid, holder.owner_id, "");
						}
						if(id == R.id.popup_action_lyrics){
							FragmentActivity activity = getActivity();
							if(activity != null){
								Intent i = new Intent(activity, LyricsActivity.class);
								i.putExtra("aid", holder.aid);
								i.putExtra("oid", holder.owner_id);
								activity.startActivity(i);
							}
						}
						return true;
					}
				});
				popup.show();
			}
		}
	};

	/**
	 * Adds Check all and Load to the action mode and keeps its subtitle in step with the number of
	 * checked rows.
	 */
	private class ModeCallback extends CommonModeCallback {
		
		
		
		private ModeCallback(ActionModeController actionModeController) {
			super(actionModeController);
		}
		public void initMenu(ActionMode mode, Menu menu){
			Log.v("ac", "create");
			mode.setTitle(getString(R.string.cache_items));
			MenuItem item = menu.add(getString(R.string.check_all));
			item.setNumericShortcut(ALL).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			MenuItem item2 = menu.add("Load");
			item2.setIcon(R.drawable.download).setNumericShortcut(LOAD).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			setSubtitle(mode);
		}
		/**
		 * getCheckedItemPositions may also hold unchecked positions with false, hence the valueAt
		 * test. The mode is finished and the toast shown only when at least one Audio was
		 * gathered; with none the mode stays open.
		 */
		private void loadItems(ActionMode mode){
			SparseBooleanArray checkedItemPositions = listView
					.getCheckedItemPositions();
			ArrayList<Audio> items = new ArrayList<Audio>();
			for (int i = 0; i < checkedItemPositions.size(); i++) {
				if (checkedItemPositions.valueAt(i)) {
					Object item = actualAdapter.getItem(checkedItemPositions
							.keyAt(i));
					if (item != null) {
						Audio a = (Audio) item;
						if (a != null) {
							items.add(a);
						}
					}
				}

			}
			if (items.size() >= 1) {
				MuzApplication.getInstance().getServiceHelper().downloadAudioPack(items);
				mode.finish();
				ToastUtil.showStartLoading();
			}
		}
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if(item.getNumericShortcut() == ALL){
				// The live count is checked again each step, and the loop returns as soon as the
				// adapter holds fewer than i+1 rows; exceptions are only logged.
				int count = actualAdapter.getCount();
				try {
					for(int i=0;i<count;i++){
						if(actualAdapter.getCount()>i){
							listView.setItemChecked(i, true);
						}else{
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			if(item.getNumericShortcut() == LOAD){
				loadItems(mode);
			}
			// Returning true marks every action item click as handled.
			return true;
		}
		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			setSubtitle(mode);
		}
		/**
		 * 0 checked clears the subtitle, 1 uses the singular string, and e.g. 5 gives "5 " plus
		 * the plural string.
		 */
		private void setSubtitle(ActionMode mode) {
			final int checkedCount = listView.getCheckedItemCount();
			switch (checkedCount) {
			case 0:
				mode.setSubtitle(null);
				break;
			case 1:
				mode.setSubtitle(getString(R.string.one_element_checked));
				break;
			default:
				mode.setSubtitle("" + checkedCount + " "
						+ getString(R.string.elements_checked));
				break;
			}
		}
		
	}

	private boolean initDoneButton(final View root, final View.OnClickListener listener) {
	    final int doneButtonId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
	    root.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                View done = root.findViewById(doneButtonId);
	                if(done != null) {
	                    done.setOnClickListener(listener);
	                }
	            }
	        }, 500);
	    return true;
	}
	/* copy audios to play list table */
	private void copyToPlayList() {
		// Runs on the Worker: first deletes every play queue row (null selection), then an update
		// on the copy URI whose selection carries an INSERT ... SELECT of this playlist's audio
		// rows. The delete is placed first so the queue holds only this playlist.
		Worker.getInstance().execute(new Runnable(){
			public void run(){
				
		       // playListId is read when the task runs, e.g. "12_x_false" gives " ='12_x_false'".
		       String playListCondition = " ='"+playListId + "'";
               
               ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(2);
               operations.add(ContentProviderOperation.newDelete(ContractsPlayList.CONTENT_URI).withSelection(null, null).build());
               operations.add(
            		   ContentProviderOperation.newUpdate(ContractsCopyPlayList.CONTENT_URI)
                        .withSelection
                        ("INSERT INTO playlist ( aid, ownerid, duration, title, path, artist ) SELECT audio.aid, audio.ownerid, audio.duration, audio.title, url, audio.artist FROM audio WHERE playlistid" + playListCondition + " ;", null)
                        .withValue("val", null)
                        .build());
			try {
				// On either exception the shuffle below is skipped and the error is only logged.
				CommonUtils.applyBigTransactionPartially(operations,10,MuzApplication.getInstance());
				// a random play order for shuffle mode, as the cached lists give their queues
				AndroidUtils.shuffePlayList(MuzApplication.getInstance());
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu would not be called and Load and Refresh would not
		// appear.
		setHasOptionsMenu(true);
	}

}
