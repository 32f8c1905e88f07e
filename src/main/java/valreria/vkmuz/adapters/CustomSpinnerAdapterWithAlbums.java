/*
 * Spinner adapter whose first three entries are fixed modes and whose remaining entries are
 * albums. Positions 0 to 2 take ContextMode by ordinal (ALL, WALL, RECOMENDATIONS) and their
 * labels from strings; position 3 and up map to albums at position minus 3, with mode ALBUM, the
 * pair's second value as albumid and its first as label. For two albums the count is 5 and
 * position 4 gives the second album.
 */
package valreria.vkmuz.adapters;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import valreria.vkmuz.R;

import java.util.List;
import java.util.Vector;

public class CustomSpinnerAdapterWithAlbums extends BaseAdapter {

    /**
     * Filled from the constructor's list, so later changes to that list do not show here.
     */
    private Vector<Pair<String, Integer>> albums = new Vector<Pair<String, Integer>>();

    public static class InfoWrapper {
        public ContextMode mode;
        public int albumid;
    }

    /**
     * Labels for the three fixed entries; must hold at least three elements.
     */
    private final String[] strings;

    public CustomSpinnerAdapterWithAlbums(String[] strings, List<Pair<String, Integer>> albums) {
        this.strings = strings;
        this.albums.addAll(albums);
    }

    public enum ContextMode {ALL, WALL, RECOMENDATIONS, ALBUM}

    // the first three entries are the fixed modes, albums follow
    public int getCount() {
        return albums.size() + 3;
    }

    public Object getItem(int position) {
        InfoWrapper ret = new InfoWrapper();
        // Fixed modes leave albumid at 0.
        ret.mode = ContextMode.ALBUM;

        // Relies on enum order: ALL, WALL and RECOMENDATIONS must stay the first three constants,
        // with ALBUM after them.
        if (position < 3) {
            ret.mode = ContextMode.values()[position];
        }

        if (position >= 3)
            ret.albumid = albums.get(position - 3).second;

        return ret;
    }

    public long getItemId(int position) {
        return position;
    }

    private String getText(int position) {

        return position < 3 ? strings[position] : albums.get(position - 3).first;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        LayoutInflater i = LayoutInflater.from(parent.getContext());
        View view = i.inflate(R.layout.spinner_item, parent, false);
        TextView text = (TextView) view;
        text.setText(getText(position));
        return view;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater i = LayoutInflater.from(parent.getContext());
        View view = i.inflate(R.layout.spinner_drop_down_item, parent, false);
        // Here the text is a child with id spinner_text_view, while the closed layout's root is
        // itself the TextView.
        TextView text = (TextView) view.findViewById(R.id.spinner_text_view);
        text.setText(getText(position));
        return view;
    }
}
