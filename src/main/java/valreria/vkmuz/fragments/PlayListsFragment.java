/*
 * Lists a user's or group's saved playlists from the local content provider. It fetches them over
 * the network only when none are stored or when refresh is tapped. The owner arrives as a bundle
 * through VKFragment's readBundle hooks. processUid reloads only when the owner or group flag
 * changes. Rows are keyed by user id, with groups stored under the negated id. Tapping a row opens
 * a PlayListPagerFragment in the parent fragment's container and pushes it on the back stack.
 */
package valreria.vkmuz.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import valreria.vkmuz.DB.contentprovider.ContractsUserPlaylists;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.thread.Worker;

public class PlayListsFragment extends VKFragment {

    /**
     * Marks the refresh item through its numeric shortcut, which is how onOptionsItemSelected
     * recognises it.
     */
    private static final char REFRESH = 'R';
    ListView listView;

    protected long uid = 0;
    protected boolean group = true;
    /**
     * View tag key under which bindView stores the album title; the plain tag holds the album id.
     */
    private static final int titletag = 1236512346;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = view.getTag();
            Object tag1 = view.getTag(titletag);
            String title = "";
            if (tag1 != null) {
                title = (String) tag1;
            }
            if (tag != null) {
                // bindView stores the id as a boxed Long, so this cast unboxes it.
                long aid = (long) tag;
                PlayListPagerFragment fragment = new PlayListPagerFragment();
                Bundle b = new Bundle();
                b.putLong("uid", uid);
                b.putLong("aid", aid);
                b.putBoolean("group", group);
                fragment.setArguments(b);
                Fragment parentFragment = getParentFragment();
                // The parent must be a PagerAudioFragment, or this cast throws.
                PagerAudioFragment audioFragment = (PagerAudioFragment) parentFragment;
                if (!TextUtils.isEmpty(title)) {
                    audioFragment.setPlayListTitle(title);
                    getAppCompatActivity().getSupportActionBar().setTitle(title);
                }

                parentFragment
                        .getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .addToBackStack("")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
            }
        }
    };

    /**
     * With the defaults of uid 0 and group true, a bundle carrying those same values loads
     * nothing. For uid 42 and group true, rows for -42 are queried, and if none exist
     * LoadUserPlaylists(-42) runs on the Worker.
     */
    private void processUid(long uid, boolean group) {
        if (uid != this.uid || group != this.group) {
            this.uid = uid;
            this.group = group;

            if (loadAdapter(group ? -uid : uid) < 1) {
                Worker.getInstance().execute(new LoadUserPlaylists(group ? -uid : uid));
            }
        }
    }

    private void forceRefreshPlaysits() {
        Worker.getInstance().execute(new LoadUserPlaylists(group ? -uid : uid));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getNumericShortcut() == REFRESH) {
            forceRefreshPlaysits();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu
                .add(getString(R.string.Refresh))
                .setIcon(R.drawable.refresh)
                .setNumericShortcut(REFRESH)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    public void readbundle(Bundle b) {
        // Null or empty bundles are ignored; missing keys fall back to 0 and false.
        if (b != null && b.size() > 0) {
            final long uid = b.getLong("uid");
            final boolean group = b.getBoolean("group");
            processUid(uid, group);
        }
    }

    @Override
    protected void readBundleOnViewCreated(Bundle bundle) {
        readbundle(bundle);
    }

    @Override
    protected void readBundleOnViewReady(Bundle bundle) {
        readbundle(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_playlists, container, false);

        listView = (ListView) v.findViewById(R.id.playlists_list);
        listView.setOnItemClickListener(onItemClickListener);
        // Called after listView is set because the base class may deliver a pending bundle here,
        // which reaches loadAdapter through processUid.
        super.onCreateView(inflater, container, savedInstanceState);

        // Loads from the provider again for the current owner even if the bundle path above
        // already did.
        loadAdapter(group ? -uid : uid);
        return v;
    }

    @Override
    public void onDestroyView() {
        ((CursorAdapter) listView.getAdapter()).changeCursor(null);
        super.onDestroyView();
    }

    /**
     * Queries the playlists stored for the given signed owner id and shows them in a new
     * AlbumAdapter. It returns the row count, which processUid uses to decide whether to fetch.
     */
    private int loadAdapter(long uid) {
        final String selection = "userid = ?";
        String[] selectionArgs = {String.valueOf(uid)};

        ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
        Cursor query = contentResolver.query(ContractsUserPlaylists.CONTENT_URI, null, selection, selectionArgs, null);
        int result = query.getCount();
        AlbumAdapter adapter = new AlbumAdapter(getActivity(), query);
        // The previous adapter's cursor is closed before the new adapter replaces it.
        if (listView.getAdapter() != null) ((CursorAdapter) listView.getAdapter()).changeCursor(null);
        listView.setAdapter(adapter);
        return result;
    }

    private class AlbumAdapter extends CursorAdapter {

        private AlbumAdapter(Context context, Cursor c) {
            super(context, c);
        }

        private AlbumAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        private AlbumAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater i = LayoutInflater.from(context);
            return i.inflate(R.layout.album_item, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView name = (TextView) view.findViewById(R.id.album_name);
            String titile = cursor.getString(cursor.getColumnIndex("title"));
            long aid = cursor.getLong(cursor.getColumnIndex("albumid"));
            name.setText(titile);
            view.setTag(aid);
            // The title is kept on the row so the click listener can set the action bar title
            // without reading the cursor.
            view.setTag(titletag, titile);
        }
    }
}
