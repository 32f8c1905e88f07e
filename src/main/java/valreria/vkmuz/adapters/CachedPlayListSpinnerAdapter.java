/*
 * Spinner adapter over a playlist cursor with a synthetic "All" entry in front. Every position
 * above 0 maps to cursor row position minus one in getView, getDropDownView, getItem and
 * getItemId, while position 0 is built directly with the label All and id -1. Closed and drop-down
 * rows use separate layouts but the same ViewHolder, whose name view bindView fills from the name
 * column. For a cursor of two playlists the count is 3 and position 2 shows cursor row 1.
 */
package valreria.vkmuz.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import valreria.vkmuz.R;

public class CachedPlayListSpinnerAdapter extends CursorAdapter {

    public CachedPlayListSpinnerAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    // one extra leading "All" entry before the cursor rows
    public int getCount() {
        return super.getCount() + 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 never reaches the cursor; a recycled view is reused as is, which relies on
        // its tag being this adapter's ViewHolder.
        if (position == 0) {
            if (convertView == null) {
                convertView = getNew(parent);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.name.setText("All");
        } else {
            // CursorAdapter moves the cursor to position - 1 and creates or binds the view through
            // newView and bindView.
            convertView = super.getView(position - 1, convertView, parent);
        }
        return convertView;
    }

    private View getNew(ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        LayoutInflater i = LayoutInflater.from(parent.getContext());
        View view = i.inflate(R.layout.playlist_spinner_choice_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.plist_spinner_choice_name);
        holder.name = text;
        view.setTag(holder);
        return view;
    }

    private View getNewDrop(ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        LayoutInflater i = LayoutInflater.from(parent.getContext());
        View view = i.inflate(R.layout.playlist_choice_spinner_drop_down_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.playlist_choice_spinner_drop_down_text_view);
        holder.name = text;
        view.setTag(holder);
        return view;


    }

    /**
     * Returned by getItem with the playlist _id, or -1 for All.
     */
    public class ItemHolder {
        public int id;
    }

    public Object getItem(int position) {
        ItemHolder res = new ItemHolder();

        if (position == 0) {
            res.id = -1;
        } else {
            Cursor c = (Cursor) super.getItem(position - 1);
            res.id = c.getInt(c.getColumnIndex("_id"));
        }

        return res;
    }

    /**
     * Same one-position shift as getItem: "All" gives -1.
     */
    public long getItemId(int position) {
        return position == 0 ? -1 : super.getItemId(position - 1);
    }

    private class ViewHolder {
        public TextView name;
    }


    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return getNew(parent);
    }

    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(cursor.getString(cursor.getColumnIndex("name")));

    }


    /**
     * Used by CursorAdapter for drop-down rows of real playlists; position 0 gets its view from
     * getNewDrop in getDropDownView.
     */
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return getNewDrop(parent);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (position == 0) {
            if (convertView == null) {
                convertView = getNewDrop(parent);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.name.setText("All");
        } else {
            convertView = super.getDropDownView(position - 1, convertView, parent);
        }
        return convertView;
    }
}
