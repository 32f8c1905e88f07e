/*
 * Shows one owner's locally cached audio tracks in a list, with search, multi-select share and
 * remove, and click-to-play. The owner id comes from the fragment arguments, negated for groups,
 * and goes to setPlayListAudiosAdapter. That method builds a CurrentCursorGetter query and a
 * CursorAdapter whose filter provider swaps the getter for a search query. A row click plays the
 * row's PlayerInfoHolder, then LoadPlayList rewrites the playlist table in the background from
 * whatever query the getter holds at that moment. Share and remove run in the modal ActionMode of
 * ModeCallback, which reads checked rows from the adapter as CachedItemInfoHolder snapshots.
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
import android.widget.AbsListView;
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
import valreria.vkmuz.DB.contentprovider.ContractsPlistToItem;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.PlayListChoiceActivity;
import valreria.vkmuz.common.AndroidUtils;
import valreria.vkmuz.common.BitrateUtil;
import valreria.vkmuz.common.CommonUtils;
import valreria.vkmuz.common.CursorUtils;
import valreria.vkmuz.connection.Account;
import valreria.vkmuz.services.modules.PlayerInfoHolder;
import valreria.vkmuz.thread.BackgroundTasksExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CachedListPagerFragment extends VKFragment {

    /**
     * Menu items are added without ids, so these characters, set as numeric shortcuts, are how the
     * click handlers tell the items apart.
     */
    private static final char   SHARE          = 'S';
    private static final char   ALL            = 'A';
    private static final char   REMOVE         = 'R';

    private ListView listView;

    /**
     * Raw owner id from the arguments; it stays 0 when no arguments are given, which makes the
     * query also include the logged-in account's rows.
     */
    protected long uid;
    protected boolean group;

    /**
     * Holds the query recipe that is currently in effect. The filter provider replaces it on every
     * search, so LoadPlayList builds the playlist from the filtered rows the user sees.
     */
    private CurrentCursorGetter currentCursorGetter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Rebuilds the adapter only when the owner or the group flag differs from the stored pair. A
     * repeated bundle for the same owner therefore keeps the existing cursor and the current
     * search.
     */
    private void processUid(long uid,boolean group) {
        if (uid != this.uid || group != this.group){
            this.uid = uid;
            this.group = group;
            setPlayListAudiosAdapter(group ? -uid : uid);
        }
    }

    @Override
    protected void readBundleOnViewReady(Bundle bundle) {
        readbundle(bundle);
    }

    @Override
    protected void readBundleOnViewCreated(Bundle bundle) {
        readbundle(bundle);
    }

    /**
     * An empty or null bundle is ignored, so the previous owner stays shown.
     */
    public void readbundle(Bundle b){
        if (b!=null && b.size()>0){
            long uid =b.getLong("uid");
            boolean group = b.getBoolean("group");
            processUid(uid, group);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In MULTIPLE_MODAL mode, checking any row starts the ActionMode handled by ModeCallback;
        // both onOptionsItemSelected and long-press rely on this.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new ModeCallback());

        Bundle b = getArguments();

        if (b!=null && b.size()>0){
            long uid =b.getLong("uid");
            boolean group = b.getBoolean("group");
            if (uid != this.uid || group != this.group){
                this.uid = uid;
                this.group = group;
            }
        }

        // Unlike processUid, this always builds a fresh adapter, even when uid and group did not
        // change. Example: uid 42 with group true queries ownerid -42.
        setPlayListAudiosAdapter(group ? -uid : uid);
    }

    /**
     * Builds the owner clause. For uid 5 it gives "(ownerid = ? )". For uid 0 it adds a second
     * placeholder, giving "(ownerid = ?  OR ownerid = ?)". The parentheses let the search query
     * AND it safely.
     */
    private String getSelection(long uid){
        String selection = "ownerid = ? ";
        if (uid == 0){
            selection += " OR ownerid = ?";
        }
        selection = "(" + selection + ")";
        return selection;
    }

    /**
     * Produces exactly as many values as getSelection has placeholders. uid 5 gives ["5"]. uid 0
     * with account user 123 gives ["0","123"]; with no account it gives ["0","0"].
     */
    private String [] getArgs(long uid){
        String [] args;
        if (uid != 0){
            args = new String[]{String.valueOf(uid)};
        }
        else{
            Account account = MuzApplication.getInstance().getAccount();
            long accountUid = 0;
            if (account != null){
                accountUid = account.user_id;
            }
            args = new String[]{String.valueOf(uid),String.valueOf(accountUid)};
        }
        return args;
    }

    private void setPlayListAudiosAdapter(final long uid) {

        // Each call runs a new query and returns a new cursor that the caller must close or hand
        // to the adapter.
        currentCursorGetter = new CurrentCursorGetter() {
            @Override
            public Cursor getCurrentCursor() {
                String selection = getSelection(uid);
                String [] args = getArgs(uid);
                ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
                return contentResolver.query(ContractsCachedView.CONTENT_URI,null,selection,args ,"_id DESC");

            }
        };

        // The adapter takes ownership of this first cursor; the final constructor argument turns
        // on auto-requery when the content changes.
        CachedAudiosListAdapter adapter = new CachedAudiosListAdapter(getAppCompatActivity(), currentCursorGetter.getCurrentCursor());
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(final CharSequence constraint) {
                // Replacing the field here, rather than only returning a cursor, means later
                // playlist builds reuse the same search constraint.
                currentCursorGetter = new CurrentCursorGetter() {
                    @Override
                    public Cursor getCurrentCursor() {
                        ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
                        String selection = getSelection(uid);
                        String [] args = getArgs(uid);
                        if (!TextUtils.isEmpty(constraint)){
                            // search text is passed as arguments, owner arguments follow
                            selection = " (UPPER(artist) LIKE UPPER(?) OR " +
                                    "UPPER(title) LIKE UPPER(?)) " + " AND "+
                                    getSelection(uid);
                            // Example: constraint "abc" with uid 5 gives args
                            // ["%abc%","%abc%","5"]. The two search values fill the LIKE
                            // placeholders, and the owner values follow in clause order.
                            String pattern = "%" + String.valueOf(constraint) + "%";
                            String [] ownerArgs = args;
                            args = new String[ownerArgs.length + 2];
                            args[0] = pattern;
                            args[1] = pattern;
                            System.arraycopy(ownerArgs, 0, args, 2, ownerArgs.length);
                        }
                        return contentResolver.query(ContractsCachedView.CONTENT_URI, null, selection,args, "_id DESC");
                    }
                };
                return currentCursorGetter.getCurrentCursor();
            }
        });

        // CursorAdapter.changeCursor closes the old cursor, so the previous adapter's query is
        // released before the new adapter replaces it.
        if (listView.getAdapter() != null) ((CursorAdapter) listView.getAdapter()).changeCursor(null);
        listView.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cachedlist,container,false);

        listView = (ListView) v.findViewById(R.id.cached_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tag is the ViewHolder created in newView. Its playerHolder was filled in the
                // latest bindView for this row.
                ViewHolder holder = (ViewHolder) view.getTag();
                MuzApplication.getInstance().getServiceHelper().playCachedAudio(holder.playerHolder);
                // Runs after playback is requested. It rebuilds the whole playlist table off the
                // UI thread from the current, possibly filtered, query.
                BackgroundTasksExecutor.getInstance().execute(new LoadPlayList(MuzApplication.getInstance()));

            }
        });

        initActionBar();

        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    private void initActionBar() {
        getAppCompatActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getAppCompatActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onDestroyView() {
        ((CursorAdapter) listView.getAdapter()).changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Checking row 0 opens the modal ActionMode, where Remove and Share actually run on the
        // checked rows.
        if (item.getNumericShortcut() == REMOVE){
            listView.setItemChecked(0,true);
        }

        if (item.getNumericShortcut() == SHARE){
            listView.setItemChecked(0,true);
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

                // Filtering goes through the FilterQueryProvider set in setPlayListAudiosAdapter,
                // which runs the new query and swaps the adapter's cursor.
                CursorAdapter adapter = (CursorAdapter) listView.getAdapter();
                if (adapter != null){
                    // An empty text filters with "", which the provider treats as no constraint
                    // and so restores the full owner query.
                    if (TextUtils.isEmpty(newText)){
                        adapter.getFilter().filter("");
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        adapter.getFilter().filter(newText);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        menu.add("").setIcon(R.drawable.ic_action_share).setNumericShortcut(SHARE).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("Remove").setIcon(R.drawable.deletelight).setNumericShortcut(REMOVE).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    private void showPlayListChoiceActivity(ArrayList<Integer> list) {
        if (list.size() > 0) {
            Intent i = new Intent(getAppCompatActivity(), PlayListChoiceActivity.class);
            i.putIntegerArrayListExtra("idslist", list);
            startActivity(i);
        }
    }

    private class ModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            menu.add("Share").setNumericShortcut(SHARE).setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add("Remove").setNumericShortcut(REMOVE).setIcon(R.drawable.ic_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(getString(R.string.check_all)).setNumericShortcut(ALL).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            setSubtitle(mode);
            return true;
        }

        /**
         * Reads the checked rows on the UI thread before the background work starts. The caller
         * finishes the ActionMode right after this returns, and that clears the list's checked
         * positions.
         */
        private void doneClicked(){

            final ContentResolver contentResolver = getAppCompatActivity().getContentResolver();
            final List<CachedItemInfoHolder> list = new ArrayList<>();

            SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
            // The checked-positions array can hold positions that were unchecked (value false), so
            // each entry's value is tested before use.
            for (int i = 0; i < checkedItemPositions.size(); i++) {
                int absPos = checkedItemPositions.keyAt(i);
                if (checkedItemPositions.get(absPos)) {
                    CachedItemInfoHolder item = (CachedItemInfoHolder) listView.getAdapter().getItem(absPos);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }

            BackgroundTasksExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    for (CachedItemInfoHolder holder : list) {
                        // Rows with aid 0 get no database delete, but their file is still removed
                        // when a path is present.
                        if (holder.aid != 0) {
                            String selection = "aid = ?";
                            String[] selectionArgs = new String[]{String.valueOf(holder.aid)};
                            ContentProviderOperation operation = ContentProviderOperation.newDelete(ContractsCached.CONTENT_URI).withSelection(selection, selectionArgs).build();
                            operations.add(operation);
                        }
                        if (holder.path != null) {
                            File f = new File(holder.path);
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    }

                    try {
                        // Deletes are applied together through CommonUtils, with 100 passed as its
                        // size argument. The notifications then let auto-requerying cursors on
                        // those URIs refresh. If applying fails, the stack trace is printed and no
                        // notification is sent.
                        CommonUtils.applyBigTransactionPartially(operations, 100, contentResolver);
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
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Checking each position fires onItemCheckedStateChanged, so the title count updates
            // as rows are checked.
            if (item.getNumericShortcut() == ALL){
                int count = listView.getCount();
                for (int i = 0; i < count; i++){
                    listView.setItemChecked(i,true);
                }
            }

            if (item.getNumericShortcut() == REMOVE){
                doneClicked();
                mode.finish();
            }

            // Builds file URIs from the stored paths. If no row is checked, no chooser opens, but
            // the ActionMode still ends.
            if (item.getNumericShortcut() == SHARE){
                List<CachedItemInfoHolder> list = new ArrayList<>();

                SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
                for (int i = 0; i < checkedItemPositions.size(); i++) {
                    int absPos = checkedItemPositions.keyAt(i);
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


                ArrayList<Uri> uris = new ArrayList<>();
                for (CachedItemInfoHolder i : list){
                    Uri fileUri = Uri.fromFile(new File(i.path));
                    uris.add(fileUri);
                }

                if (uris.size()>0){
                    Intent shareIntent = AndroidUtils.getShareIntent(uris);
                    startActivity(Intent.createChooser(shareIntent,getAppCompatActivity().getString(R.string.share_audio)));
                }
                mode.finish();
            }


            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            setSubtitle(mode);
        }

        /**
         * Example: 0 checked sets no title, 1 sets the single-item string, and 3 sets "3 "
         * followed by the elements-checked string. The subtitle is always blanked.
         */
        private void setSubtitle(ActionMode mode) {
            final int checkedCount = listView.getCheckedItemCount();
            mode.setSubtitle("");
            switch (checkedCount) {
                case 0:
                    mode.setTitle(null);
                    break;
                case 1:
                    mode.setTitle(getString(R.string.one_element_checked));
                    break;
                default:
                    mode.setTitle(checkedCount + " " + getString(R.string.elements_checked));
                    break;
            }
        }
    }

    /**
     * A snapshot of one cursor row, copied out so it stays valid after the cursor moves or closes,
     * including on the background delete thread.
     */
    public class CachedItemInfoHolder{
        public long aid;
        public int _id;
        public String title;
        public String path;
    }



    private class CachedAudiosListAdapter extends CursorAdapter{

        private ImageLoader imageLoader = MuzApplication.getInstance().getImageLoader();

        public CachedAudiosListAdapter(Context context, Cursor cursor) {
            super(context, cursor, true);
        }

        /**
         * Returns a CachedItemInfoHolder instead of the cursor; positions at or past the count
         * give null. super.getItem moves the shared cursor to the position before the columns are
         * read.
         */
        @Override
        public Object getItem(int position) {
            CachedItemInfoHolder res = null;
            if (position < getCount()){
                Cursor c = (Cursor) super.getItem(position);
                if (c != null){
                    res = new CachedItemInfoHolder();
                    res.aid  = c.getLong(c.getColumnIndex("aid"));
                    res._id  = c.getInt(c.getColumnIndex("_id"));
                    res.path  = c.getString(c.getColumnIndex("path"));
                    res.title  = c.getString(c.getColumnIndex("title"));
                }
            }
            return res;
        }

        /**
         * Views are recycled, so every branch below sets each visible field again, including empty
         * bitrate text and GONE for the animation, or an old row's values would remain.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.aid = cursor.getLong(cursor.getColumnIndex("aid"));

            String artist = cursor.getString(cursor.getColumnIndex("artist"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String source = cursor.getString(cursor.getColumnIndex("path"));

            holder.title.setText(title);
            holder.artist.setText(artist);


            long duration = cursor.getLong(cursor.getColumnIndex("duration"));

            PlayerInfoHolder info = new PlayerInfoHolder();

            info.aid = holder.aid;
            info.ownerId = cursor.getLong(cursor.getColumnIndex("ownerid"));
            info.title = cursor.getString(cursor.getColumnIndex("title"));
            info.artist = cursor.getString(cursor.getColumnIndex("artist"));
            String coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
            // "palyerpath" is the column name as queried. A non-null value is taken to mean this
            // row is playing and shows the looping bar animation.
            String playerPath = cursor.getString(cursor.getColumnIndex("palyerpath"));


            if (playerPath != null){
                holder.playAnimlayout.setVisibility(View.VISIBLE);

                ImageView p1 = (ImageView)holder.playAnimlayout.findViewById(R.id.playAnimPalka1);
                ImageView p2 = (ImageView)holder.playAnimlayout.findViewById(R.id.playAnimPalka2);
                ImageView p3 = (ImageView)holder.playAnimlayout.findViewById(R.id.playAnimPalka3);

                AnimationDrawable anim1 = (AnimationDrawable) p1.getBackground();
                AnimationDrawable anim2 = (AnimationDrawable) p2.getBackground();
                AnimationDrawable anim3 = (AnimationDrawable) p3.getBackground();
                anim1.setOneShot(false);
                anim2.setOneShot(false);
                anim3.setOneShot(false);

                anim1.start();
                anim2.start();
                anim3.start();
            }
            else{
                holder.playAnimlayout.setVisibility(View.GONE);
            }

            info.coverPath = coverPath;
            info.duration = duration;
            info.source = source;
            info.isCached = true;

            // The click listener reads this object to start playback; it is rebuilt on every bind,
            // so it always matches the row now shown.
            holder.playerHolder = info;

            long cachedBitrate = cursor.getLong(cursor.getColumnIndex("cached_bitrate"));
            if (cachedBitrate > 0){
                String bitrate = BitrateUtil.formatBitrateToString(cachedBitrate);
                holder.bitrate.setText(bitrate);
            }
            else{
                holder.bitrate.setText("");
            }

            holder.duration.setText( valreria.funtools.utils.TextUtils.formatTimeToMinutesText(duration));


            imageLoader.cancelForce(holder.cover);

            // The placeholder is set before any load, so a row with a null coverPath never keeps a
            // previous row's cover.
            holder.cover.setImageResource(R.drawable.nocover);
            if (coverPath != null){
                imageLoader.load(coverPath, holder.cover,null);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater i = getAppCompatActivity().getLayoutInflater();
            View v = i.inflate(R.layout.audio_list_item,parent,false);

            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.result_item_title);
            holder.cover = (ImageView) v.findViewById(R.id.itemcover);
            holder.playAnimlayout = v.findViewById(R.id.playAnimLay);

            holder.artist = (TextView) v.findViewById(R.id.result_item_artist);
            holder.bitrate = (TextView) v.findViewById(R.id.bitrate_text);
            holder.duration = (TextView) v.findViewById(R.id.duration_text);
            v.findViewById(R.id.item_popup_btn).setVisibility(View.GONE);

            v.setTag(holder);

            return v;
        }
    }

    /**
     * Caches one row's child views along with the player data that a click needs.
     */
    private class ViewHolder {
        public TextView title;
        public TextView artist;
        public TextView bitrate;
        public TextView duration;
        public ImageView cover;
        public View playAnimlayout;
        public long aid;
        public long aidPlay;
        public long oidPlay;
        public PlayerInfoHolder playerHolder;
    }

    /**
     * A stored query recipe; each call returns a new cursor owned by the caller.
     */
    private interface CurrentCursorGetter{
        public Cursor getCurrentCursor();
    }

    private class LoadPlayList implements Runnable{

        private final Context context;

        public LoadPlayList(Context context) {
            this.context = context;
        }

        /**
         * Clears the playlist table and inserts one row per current cursor row. The playorder
         * value comes from the head of CommonUtils.makeRandomList(count), which is removed after
         * use. Inserts go through CommonUtils with 50 as its size argument, and the cursor is
         * closed afterwards.
         */
        @Override
        public void run() {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(ContractsPlayList.CONTENT_URI,null,null);
            if (currentCursorGetter != null){
                Cursor c = currentCursorGetter.getCurrentCursor();
                if (c!=null){
                    int count = c.getCount();
                    ArrayList<Integer> list = CommonUtils.makeRandomList(count);
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                    if (!CursorUtils.isEmpty(c)){
                        // The loop starts at the cursor's current position and stops after the
                        // last row; each pass advances by one row.
                        while (!c.isAfterLast()){
                            ContentValues val = new ContentValues();
                            val.put("playorder",list.get(0));
                            list.remove(0);
                            val.put("aid",c.getLong(c.getColumnIndex("aid")));
                            val.put("ownerid",c.getLong(c.getColumnIndex("ownerid")));
                            val.put("duration",c.getLong(c.getColumnIndex("duration")));
                            val.put("title",c.getString(c.getColumnIndex("title")));
                            val.put("path",c.getString(c.getColumnIndex("path")));
                            val.put("artist",c.getString(c.getColumnIndex("artist")));
                            val.put("iscached",1);
                            ContentProviderOperation operation = ContentProviderOperation.newInsert(ContractsPlayList.CONTENT_URI).withValues(val).build();
                            operations.add(operation);
                            c.moveToNext();
                        }
                        try {
                            CommonUtils.applyBigTransactionPartially(operations, 50, context);
                            MuzApplication.getInstance().getContentResolver().notifyChange(ContractsPlayList.CONTENT_URI,null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }
                    CursorUtils.safeClose(c);
                }
            }
        }
    }
}
