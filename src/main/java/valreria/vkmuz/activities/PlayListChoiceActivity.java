/*
 * Lets the user choose playlists for a set of audio items passed in the "idslist" extra, then
 * rewrites those items' playlist membership. All playlists from the ContractsPlist provider appear
 * in a multiple-choice list, and a dialog can create a new playlist. When the user taps done, each
 * audio item's existing playlist links are deleted and one link is inserted for each checked
 * playlist. The changes are sent as a batch of ContentProviderOperations, followed by a change
 * notification, and the activity then finishes. The adapter owns the playlists cursor, which is
 * released in onDestroy.
 */
package valreria.vkmuz.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import valreria.vkmuz.DB.contentprovider.ContractsPlist;
import valreria.vkmuz.DB.contentprovider.ContractsPlistToItem;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.adapters.CachedPlayListactivityAdapter;
import valreria.vkmuz.common.CommonUtils;

import java.util.ArrayList;

public class PlayListChoiceActivity extends ListActivity {
    
    private static final String TAG = "PlayListChoiceActivity";
    
    private static boolean DEBUG = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_list);
        View done = findViewById(R.id.plist_done);
        // The caller must supply this extra, because the done handler iterates over it directly.
        final ArrayList<Integer> idslist = getIntent().getIntegerArrayListExtra("idslist");
        
        ContentResolver contentResolver = getContentResolver();
        // Queries every playlist with no projection, selection or sort order.
        Cursor cursor = contentResolver.query(ContractsPlist.CONTENT_URI,
                                   null, null, null, null);
        CursorAdapter adapter = new CachedPlayListactivityAdapter(this, cursor, true);
        setListAdapter(adapter);
        
        findViewById(R.id.addnewplaylist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogAdd();
            }
        });
        
        // Multiple-choice mode lets the done handler read back every checked row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        done.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The sparse array can hold keys for rows that were unchecked, stored with a false
                // value, so each value is tested before use.
                SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();
                ArrayList<Integer> listids = new ArrayList<Integer>();
                for(int i = 0; i < checkedItemPositions.size(); i++) {
                    int absPos = checkedItemPositions.keyAt(i);
                    if(checkedItemPositions.get(absPos)) {
                        Object item = getListAdapter().getItem(absPos);
                        if(item != null) {
                            // For this adapter, getItem returns an ItemHolder whose id is the
                            // playlist id.
                            CachedPlayListactivityAdapter.ItemHolder holder = (CachedPlayListactivityAdapter.ItemHolder) item;
                            listids.add(Integer.valueOf(holder.id));
                            Log.v(TAG, "" + holder.id);
                        }
                    }
                }
                
                // Each audio item gets one delete that removes all of its links, followed by one
                // insert per checked playlist. For example, 2 items and 3 checked playlists give 2
                // × (1 + 3) = 8 operations. Because each delete comes before that item's inserts,
                // links are replaced rather than duplicated. If nothing is checked, the items are
                // left in no playlist.
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for(Integer audioID : idslist) {
                    ContentProviderOperation opr = ContentProviderOperation.newDelete(ContractsPlistToItem.CONTENT_URI)
                    .withSelection("audioitemid = ? ", new String[] {String.valueOf(audioID)})
                    .build();
                    ops.add(opr);
                    
                    for(Integer plistid : listids) {
                        ContentValues val = new ContentValues();
                        val.put("plistid", plistid);
                        val.put("audioitemid", audioID);
                        ContentProviderOperation op = ContentProviderOperation.newInsert(ContractsPlistToItem.CONTENT_URI)
                        .withValues(val)
                        .build();
                        ops.add(op);
                    }
                }
                try {
                    // Passes the operations to CommonUtils with a chunk size of 100, then notifies
                    // observers of the link table so that lists showing it can refresh.
                    CommonUtils.applyBigTransactionPartially(ops, 100, MuzApplication.getInstance());
                    MuzApplication.getInstance().getContentResolver().notifyChange(ContractsPlistToItem.CONTENT_URI, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                // Finishes whether or not the batch succeeded; failures are only printed.
                finish();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        // closes the playlists' cursor and drops its observer
        ((CursorAdapter) getListAdapter()).changeCursor(null);
        super.onDestroy();
    }

    /**
     * Prompts for a name and, on OK, inserts a playlist row with that text exactly as typed,
     * including an empty string.
     */
    private void showDialogAdd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.enterplaylistname));

        // Set up the input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s = input.getText().toString();
                ContentResolver contentResolver = getContentResolver();
                ContentValues val = new ContentValues();
                val.put("name", s);
                contentResolver.insert(ContractsPlist.CONTENT_URI, val);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog without inserting anything.
                dialog.cancel();
            }
        });

        builder.show();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Checking is handled by the ListView's choice mode, so a click needs no extra work here.
        super.onListItemClick(l, v, position, id);

    }
}
