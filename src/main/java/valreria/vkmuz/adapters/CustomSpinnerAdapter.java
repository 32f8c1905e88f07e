/*
 * Backs a spinner with a fixed array of strings. The closed spinner and each drop-down row show
 * the string at the same position, and an item's id is simply its index.
 */
package valreria.vkmuz.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import valreria.vkmuz.R;

/**
 * One entry per string, shown like CustomSpinnerAdapterWithAlbums shows its fixed modes.
 */
public class CustomSpinnerAdapter extends BaseAdapter {

    /**
     * Kept as given, not copied. Its length is the item count and positions index it directly, so
     * a position outside the array throws.
     */
    private final String[] strings;

    public CustomSpinnerAdapter(String[] strings) {
        this.strings = strings;
    }

    public int getCount() {
        return strings.length;
    }

    public Object getItem(int position) {
        return strings[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater i = LayoutInflater.from(parent.getContext());
        View view = i.inflate(R.layout.spinner_item, parent, false);
        // The cast needs spinner_item's root view to be the TextView itself. The drop-down layout
        // is instead searched for spinner_text_view.
        TextView text = (TextView) view;
        text.setText(strings[position]);
        return view;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater i = LayoutInflater.from(parent.getContext());
        View view = i.inflate(R.layout.spinner_drop_down_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.spinner_text_view);
        text.setText(strings[position]);
        return view;
    }
}
