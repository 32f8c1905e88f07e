/*
 * Shows the same filtered friends as FriendsAdapter, but as square grid cells. getView inflates
 * the grid layout and, on every bind, sizes the cell with getSize. getSize fits as many
 * default-size columns as the screen width allows and spreads the leftover pixels over them.
 * Filtering, locking and image loading are inherited unchanged.
 */
package valreria.vkmuz.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import valreria.funtools.imageloader.thread.ImageLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.core.FriendItemInfo;

import java.util.List;

public class FriendsAdapterGrid extends FriendsAdapter {

    private static boolean DEBUG = true;
    private static final String TAG = "FriendsAdapterGrid";

    /**
     * Takes the other adapter's full list, not its filtered one, so any active filter is dropped.
     */
    public FriendsAdapterGrid(FriendsAdapter adapter, ImageLoader loader) {
        super(adapter.list, loader);

    }

    public FriendsAdapterGrid(ImageLoader loader) {
        super(loader);
    }

    public FriendsAdapterGrid(List<FriendItemInfo> list, ImageLoader loader) {
        super(list, loader);
    }

    /**
     * Cell edge in pixels from the full display width. Example: width 720, item 100, spacing 10
     * gives 720 / 110 = 6 columns and a leftover of 720 - 600 - 50 = 70; 70 / 6 = 11, so cells are
     * 111 px. A display narrower than one item plus one spacing gives 0 columns, and the division
     * throws ArithmeticException.
     */
    private int getSize() {
        Context context = MuzApplication.getInstance();

        final float defaultSize = context.getResources().getDimension(R.dimen.friends_grid_item_size);
        final float spacing = context.getResources().getDimension(R.dimen.friends_grid_spacing);
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        final int gridWidth = metrics.widthPixels;
        int imageWidth = (int) defaultSize;
        int numColumns = gridWidth / (imageWidth + (int) spacing);
        // spread the leftover width evenly over the columns
        int chunkSize = (gridWidth - numColumns * imageWidth - (int) (spacing * (numColumns - 1)))
                / numColumns;
        return imageWidth + chunkSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        lock.lock();
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) MuzApplication.getInstance().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.friend_grid_item, null);
            ViewHolder holder = new ViewHolder();
            holder.friend = (TextView) convertView.findViewById(R.id.friend_name);
            holder.image = (ImageView) convertView.findViewById(R.id.itemcover);
            convertView.setTag(holder);
        }
        // Applied on every bind, recycled cells too, so each cell stays square at the computed
        // size.
        int size = getSize();
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(size, size);
        convertView.setLayoutParams(params);

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.item = filteredList.get(position);
        holder.friend.setText(holder.item.title);

        holder.image.setImageResource(R.drawable.user_placeholder_profile);
        loader.load(holder.item.photoUrl, holder.image, null);
        lock.unlock();
        return convertView;
    }

}
