/*
 * Lists playlists from a cursor, each row showing the name column and a remove control. Clicking
 * remove deletes, through the playlist content URI, the row whose _id the view was last bound
 * with. getItem wraps the row's _id in an ItemHolder.
 */
package valreria.vkmuz.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import valreria.vkmuz.DB.contentprovider.ContractsPlist;
import valreria.vkmuz.R;

public class CachedPlayListactivityAdapter extends CursorAdapter {

    public CachedPlayListactivityAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    /**
     * Moves to the row through CursorAdapter and reads only _id; the caller gets no name.
     */
    public Object getItem(int position) {
        ItemHolder res = new ItemHolder();

        Cursor c = (Cursor) super.getItem(position);
        res.id = c.getInt(c.getColumnIndex("_id"));


        return res;
    }

    private class ViewHolder {
        public TextView name;
        public View remove;
        public int id;
    }

    public class ItemHolder {
        public int id;
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        LayoutInflater i = LayoutInflater.from(parent.getContext());
        // Inflated with no parent, so the root's layout_ attributes are not applied.
        View  view = i.inflate(R.layout.playlistchoice_item, null);
        TextView text = (TextView) view.findViewById(R.id.plistchoice_name);
        holder.name = text;
        holder.remove = view.findViewById(R.id.plistchoice_remove);
        view.setTag(holder);
        return view;
    }

    public void bindView(View view, final Context context, Cursor cursor) {

        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.id = cursor.getInt(cursor.getColumnIndex("_id"));
        holder.name.setText(cursor.getString(cursor.getColumnIndex("name")));

        // The listener reads holder.id when clicked, not at bind time, so a recycled view deletes
        // the playlist it currently shows.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              ContentResolver contentResolver =   context.getContentResolver();
                String[] sel = {String.valueOf(holder.id)};
                String selection = "_id = ? ";

              contentResolver.delete(ContractsPlist.CONTENT_URI,selection,sel);

            }
        });
    }
}
