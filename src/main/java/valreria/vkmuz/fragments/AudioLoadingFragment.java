/*
 * Shows the download queue as a list backed by a cursor over the downloads content provider,
 * updates each visible row's progress bar from broadcasts, and lets the user check rows and delete
 * them. onCreateView queries the provider, builds QueueAdapter, wires the list to ModeCallback and
 * registers the progress receiver; onDestroyView undoes these steps. Each row carries an
 * ItemHolder tag whose aid is how broadcasts find the row. Deletion turns checked positions into
 * aids on the main thread, then deletes the matching rows in batches on a background executor and
 * notifies observers of both download URIs.
 */
package valreria.vkmuz.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import valreria.vkmuz.DB.contentprovider.ContractsDownloads;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.common.ActionModeController;
import valreria.vkmuz.common.CommonModeCallback;
import valreria.vkmuz.common.CommonUtils;
import valreria.vkmuz.thread.BackgroundTasksExecutor;

import java.util.ArrayList;
import java.util.List;

public class AudioLoadingFragment extends VKFragment {
    private static final String TAG = "AudioLoadingFragment";
    /**
     * Action the progress receiver listens for; intents carry the "aid", "downloaded" and "length"
     * long extras.
     */
    public static final String ACTION_UPDATED_PROGRESS = "LOADING_UPDATED_PROGRESS";
    /**
     * REMOVE and ALL are numeric shortcuts used to tell menu items apart, since the delete item
     * has an empty title.
     */
    private static final char REMOVE='R';
    private static final char ALL='A';
    private Handler handler;
    private ListView listView;
    private QueueAdapter adapter;

    /**
     * Per-row view cache stored as the row view's tag by newView and filled by bindView; aid links
     * the row to progress broadcasts.
     */
    private class ItemHolder {
        public TextView artist;
        public TextView title;
        public ProgressBar progressBar;
        public long aid;
    }

    /**
     * Called by the adapter with the row count when it is built and again on each content change.
     */
    private void updateLeftCount(int itemsCount) {
    }

    @Override
    public String getTitle() {
        return MuzApplication.getInstance().getString(R.string.slide_menu_cache_queue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void registerReceiver()
    {
        // Registered in onCreateView and unregistered in onDestroyView, so the two must stay
        // paired; unregistering a receiver that is not registered throws IllegalArgumentException.
        getAppCompatActivity().registerReceiver(receiver, new IntentFilter(ACTION_UPDATED_PROGRESS));
    }

    private void unregisterReceiver()
    {
        getAppCompatActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio_list, container, false);
        ContentResolver contentResolver = getAppCompatActivity().getApplicationContext().getContentResolver();

        String[] projection = new String[]{
                "_id",
                "artist",
                "title",
                "duration",
                "downloaded",
                "aid",
                "length",
        };
        // No selection, so every queued download is listed, in _id order; the projection must
        // include _id because CursorAdapter needs that column.
        Cursor cursor = contentResolver.query(ContractsDownloads.CONTENT_URI, projection, null, null, "_id");
        // The two-argument CursorAdapter constructor turns on auto-requery, so changes to the
        // cursor's data reach onContentChanged; the constructor also reads the cursor's count, so
        // the query must not return null.
        adapter = new QueueAdapter(getAppCompatActivity().getApplicationContext(), cursor);

        listView = (ListView) v.findViewById(R.id.results_list);
        // In multiple-modal mode, checking any row starts the action mode that ModeCallback
        // drives.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        ActionModeController actionModeController = ((VKMuz)getActivity()).getActionModeController();
        listView.setMultiChoiceModeListener(new ModeCallback(actionModeController));
        listView.setAdapter(adapter);
        handler = new Handler(getAppCompatActivity().getMainLooper());
        registerReceiver();
        initActionBar();
        return v;
    }

    private void initActionBar() {
        getAppCompatActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getAppCompatActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
    }


    @Override
    public void onDestroyView() {
        unregisterReceiver();
        // Detaching the adapter first keeps the list from reading the cursor after
        // changeCursor(null) closes it.
        listView.setAdapter(null);
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete icon is recognised by its shortcut, not its title; checking the first row
        // opens the selection mode.
        if (item.getNumericShortcut() == REMOVE) {
            // checking an item starts the multi-choice action mode
            listView.setItemChecked(0, true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add("").setIcon(R.drawable.deletelight).setNumericShortcut(REMOVE).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An absent length defaults to 1 so the percentage below never divides by zero; an
            // absent aid is 0.
            long aid = intent.getLongExtra("aid", 0);
            long downloaded = intent.getLongExtra("downloaded", 0);
            long length = intent.getLongExtra("length", 1);
            if (listView != null) {
                // Only rows currently on screen are updated; rows scrolled into view get their
                // progress from bindView.
                int childs = listView.getChildCount();
                for (int i = 0; i < childs; i++) {
                    View v = listView.getChildAt(i);
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof ItemHolder) {
                        ItemHolder holder = (ItemHolder) tag;
                        if (holder.aid == aid) {
                            // Example: downloaded 2500 of length 10000 gives 100.0 * 2500 / 10000
                            // = 25.
                            holder.progressBar.setProgress((int) (100.0 * downloaded / length));
                        }
                    }
                }
            }
        }
    };

    private class QueueAdapter extends CursorAdapter {
        private final Context context;

        public QueueAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            this.context = context;
            // Gives the initial row count; a null cursor here would throw NullPointerException.
            updateLeftCount(cursor.getCount());
        }

        @Override
        protected void onContentChanged() {
            super.onContentChanged();
            // Runs when the auto-requery observer reports a change, such as the notifyChange after
            // a deletion.
            updateLeftCount(getCount());
        }


        @Override
        public Object getItem(int position) {
            // Positions past the end yield null, which doneClicked skips.
            if (position >= getCount()) {
                return null;
            }
            Cursor c = (Cursor) super.getItem(position);
            // A valid row yields its aid as a Long, which is what doneClicked casts to.
            return c != null ? (Number) Long.valueOf(c.getLong(c.getColumnIndex("aid"))) : Integer.valueOf(0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ItemHolder holder = (ItemHolder) view.getTag();
            holder.artist.setText(cursor.getString(cursor.getColumnIndex("artist")));
            holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
            long duration = cursor.getLong(cursor.getColumnIndex("duration"));

            // The percentage is computed on a 0–100 scale against a max of 99; ProgressBar clamps
            // values above max, so 100 shows a full bar.
            holder.progressBar.setMax(99);
            long downloaded = cursor.getLong(cursor.getColumnIndex("downloaded"));
            long length = cursor.getLong(cursor.getColumnIndex("length"));
            // If length is 0 the double division gives Infinity, or NaN when downloaded is also 0,
            // and the int cast turns these into Integer.MAX_VALUE or 0.
            holder.progressBar.setProgress((int) (100.0 * downloaded / length));
            // Stored so the broadcast receiver can match this row to its progress updates.
            holder.aid = cursor.getLong(cursor.getColumnIndex("aid"));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View res = i.inflate(R.layout.download_audio_list_item, null);
            ItemHolder holder = new ItemHolder();
            holder.artist = (TextView) res.findViewById(R.id.download_item_artist);
            holder.title = (TextView) res.findViewById(R.id.download_item_title);
            holder.progressBar = (ProgressBar) res.findViewById(R.id.download_progress_load);
            // The holder is the tag that both bindView and the receiver read back.
            res.setTag(holder);
            return res;
        }
    }

    private class ModeCallback extends CommonModeCallback {

        private ModeCallback(ActionModeController actionModeController) {
            super(actionModeController);
        }

        @Override
        public void initMenu(ActionMode mode, Menu menu) {
            mode.setTitle(getString(R.string.remove_items));
            menu.add(getString(R.string.check_all)).setNumericShortcut(ALL).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add("").setIcon(R.drawable.deletelight).setNumericShortcut(REMOVE).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Sets the subtitle straight away, because the first checked row is already counted
            // when the menu is built.
            setSubtitle(mode);
        }
        private void doneClicked() {
            final AppCompatActivity appCompatActivity = getAppCompatActivity();
            if (appCompatActivity != null) {
                final ContentResolver contentResolver = appCompatActivity.getContentResolver();
                final List<Long> list = new ArrayList<Long>();
                // The array can keep entries whose value is false for rows that were unchecked, so
                // each entry's value is tested, not just its key.
                final SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
                for (int i = 0; i < checkedItemPositions.size(); ++i) {
                    int absPos = checkedItemPositions.keyAt(i);
                    if (checkedItemPositions.get(absPos)) {
                        // Positions are turned into aids here, before the background task runs,
                        // because positions stop being valid once rows are deleted and the cursor
                        // requeries.
                        final Long item = (Long) listView.getAdapter().getItem(absPos);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                }
                BackgroundTasksExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        for (Long aid : list)
                            if (aid != 0) {
                                String selection = "aid = ?";
                                String[] selectionArgs = new String[]{String.valueOf(aid)};
                                operations.add(ContentProviderOperation.newDelete(ContractsDownloads.CONTENT_URI).withSelection(selection, selectionArgs).build());
                            }
                        try {
                            // Operations are applied in batches of at most 100.
                            CommonUtils.applyBigTransactionPartially(operations, 100, contentResolver);
                            // The notification on CONTENT_URI makes the adapter's observer
                            // requery, so deleted rows drop from the list.
                            contentResolver.notifyChange(ContractsDownloads.CONTENT_URI, null);
                            contentResolver.notifyChange(ContractsDownloads.CONTENT_URI_PROGRESS, null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Checks every row, which updates the subtitle through onItemCheckedStateChanged for
            // each one.
            if (item.getNumericShortcut() == ALL) {
                int count = listView.getCount();
                for (int i = 0; i < count; i++) {
                    listView.setItemChecked(i, true);
                }
            }
            if (item.getNumericShortcut() == REMOVE) {
                doneClicked();
            }
            // Returns true for any item, marking the click handled; the action mode is not
            // finished here.
            return true;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            setSubtitle(mode);
        }

        private void setSubtitle(ActionMode mode) {
            final int checkedCount = listView.getCheckedItemCount();
            // Example: with 3 rows checked, the default branch shows "3 " followed by the
            // elements_checked string.
            switch (checkedCount) {
                case 0:
                    mode.setSubtitle(null);
                    break;
                case 1:
                    mode.setSubtitle(getString(R.string.one_element_checked));
                    break;
                default:
                    mode.setSubtitle("" + checkedCount + " " + getString(R.string.elements_checked));
                    break;
            }
        }
    }
}
