/*
 * Lets the user browse the device's directories and return one chosen path to the caller. onCreate
 * picks a start directory (root, the saved audio folder if it exists, or a path passed in the
 * intent) and wires up the buttons. Nothing is listed until onResume calls refreshFilesList, which
 * reloads mFiles from mDirectory and refreshes the adapter and the path label. Every navigation
 * step (the header row, the back key, a list tap) only replaces mDirectory and calls
 * refreshFilesList, so mDirectory is the one piece of state the whole screen reads.
 */
package valreria.vkmuz.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import valreria.vkmuz.R;
import valreria.vkmuz.common.Extension;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderPickerActivity extends ListActivity {
    /**
     * Key under which a starting path may be passed in, and under which the chosen absolute path
     * is returned with RESULT_OK.
     */
    public static final String EXTRA_FILE_PATH = "file_path";

    private static final String DEFAULT_INITIAL_DIRECTORY = "/";

    /**
     * Shared with mAdapter by reference: refreshFilesList changes this same list in place, so
     * reassigning the field would leave the adapter showing the old list.
     */
    protected ArrayList<File> mFiles;

    protected File mDirectory;
    protected FolderPickerListAdapter mAdapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_picker);

        pathView = (TextView) findViewById(R.id.friend_search_path_text);

        // Root is the fallback; it is replaced only when the saved audio folder path is non-empty
        // and exists on disk.
        mDirectory = new File(DEFAULT_INITIAL_DIRECTORY);
        String audioFolderPath = Extension.getAudioFolderPath();
        if(!TextUtils.isEmpty(audioFolderPath)){
            File f = new File(audioFolderPath);
            if(f.exists()){
                mDirectory = new File(audioFolderPath);
            }
        }

        mFiles = new ArrayList<File>();
        mAdapter = new FolderPickerListAdapter(this, mFiles);

        // Header row for moving up one level; as a header it takes list position 0, so folder rows
        // start at position 1.
        final View goBack = getLayoutInflater().inflate(R.layout.folder_picker_item, null);
        TextView tv = (TextView)goBack.findViewById(R.id.folder_item_text);
        tv.setText("../");
        goBack.setClickable(true);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the filesystem root getParentFile returns null, so the tap does nothing
                // there.
                if(mDirectory.getParentFile()!=null){
                    goToParentDir();
                }
            }
        });
        // Added before setListAdapter, because older platform versions require headers to be added
        // first.
        getListView().addHeaderView(goBack);

        setListAdapter(mAdapter);


        // A path from the intent overrides both defaults; if it isn't a readable directory,
        // listFiles returns null and the list shows empty.
        if(getIntent().hasExtra(EXTRA_FILE_PATH)) {
            mDirectory = new File(getIntent().getStringExtra(EXTRA_FILE_PATH));
        }

        Button ok = (Button)findViewById(R.id.folder_choose_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent extra = new Intent();
                extra.putExtra(FolderPickerActivity.EXTRA_FILE_PATH, mDirectory.getAbsolutePath());
                setResult(RESULT_OK, extra);
                finish();
            }
        });

        Button cancel = (Button)findViewById(R.id.folder_choose_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        Button newdir = (Button)findViewById(R.id.folder_create_dir);
        newdir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater factory = LayoutInflater.from(FolderPickerActivity.this);
                final View textEntryView = factory.inflate(R.layout.enter_folder_name, null);
                AlertDialog dialog = new AlertDialog.Builder(FolderPickerActivity.this)
                    .setIcon(R.drawable.new_folder)
                    .setTitle(Extension.getResource(FolderPickerActivity.this, R.string.enterfoldername))
                    .setView(textEntryView)
                    .setPositiveButton("OK",   new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                            String dirname = ((EditText)textEntryView.findViewById(R.id.folder_text)).getText().toString();
                            if(!TextUtils.isEmpty(dirname)){
                                // The name is appended to the current path and mkdirs creates any
                                // intermediate folders, so entering "a/b" while in /sdcard yields
                                // /sdcard/a/b.
                                File f = new File(mDirectory.getAbsolutePath()+File.separator+dirname);
                                if(!f.exists()){
                                    f.mkdirs();
                                }
                            }
                            // Runs even for an empty name or a failed mkdirs, so the list reflects
                            // what is actually on disk.
                            refreshFilesList();
                        }
                    })
                    .setNegativeButton(Extension.getResource(FolderPickerActivity.this, R.string.cancel),  new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                        }
                    })
                    .create();
                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        // The first listing happens here rather than in onCreate, and coming back to the screen
        // also picks up folders changed elsewhere.
        refreshFilesList();
        super.onResume();
    }

    protected void refreshFilesList(){
        mFiles.clear();
        // listFiles returns null when mDirectory is not a directory or cannot be read; the list is
        // then left empty.
        File[] files = mDirectory.listFiles();
        if(files != null && files.length > 0) {
            for(File f : files) {
                if(f.isDirectory()) {
                    mFiles.add(f);
                }
            }
            Collections.sort(mFiles, new FileComparator());
        }
        // Called even when the list ended up empty, so the adapter drops the rows of the previous
        // directory.
        mAdapter.notifyDataSetChanged();

        pathView.setText(mDirectory.getAbsolutePath());
    }

    @Override
    public void onBackPressed() {
        // Back moves up one level per press and only leaves the screen, without a result, once the
        // root is reached.
        if(mDirectory.getParentFile()!=null){
            goToParentDir();
        }else {
            super.onBackPressed();
        }
    }

    private void goToParentDir() {
        mDirectory = mDirectory.getParentFile();
        refreshFilesList();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // getItemAtPosition goes through the header-wrapping adapter, so the position is already
        // offset past the "../" row.
        File newFile = (File)l.getItemAtPosition(position);
        if(newFile.isDirectory()) {
            mDirectory = newFile;
            refreshFilesList();
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Adapter over the activity's mFiles; each row shows only the folder's name, not its full
     * path.
     */
    private class FolderPickerListAdapter extends BaseAdapter {
        private Context context;
        private List<File> mObjects;

        public FolderPickerListAdapter(Context context, List<File> objects) {
            this.mObjects = objects;
            this.context = context;
        }

        @Override
        public int getCount() {
            return mObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return mObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then recycled; the ViewHolder kept in the tag saves a
            // findViewById on every rebind.
            if(convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.folder_picker_item, null);
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView)convertView.findViewById(R.id.folder_item_text);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();
            File object = mObjects.get(position);

            holder.text.setText(object.getName());

            return convertView;
        }

        private class ViewHolder {
            public TextView text;
        }
    }

    /**
     * Puts directories before files, then orders by name ignoring case. Since refreshFilesList
     * keeps only directories, in practice only the name comparison decides: "audio", "Music",
     * "zeta" sort in that order.
     */
    private class FileComparator implements Comparator<File> {

        @Override
        public int compare(File f1, File f2) {
            if(f1 == f2) {
                return 0;
            }
            if(f1.isDirectory() && f2.isFile()) {
                // Show directories above files
                return -1;
            }
            if(f1.isFile() && f2.isDirectory()) {
                // Show files below directories
                return 1;
            }
            // Sort alphabetically by name, ignoring case
            return f1.getName().compareToIgnoreCase(f2.getName()) ;
        }

    }

}
